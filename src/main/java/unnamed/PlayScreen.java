/*
 * The play screen, screen 2: the holes of the selected course in the current game mode. Left and
 * right turn the aim, FIRE starts the power meter and FIRE again strikes. The ball rolls in fixed
 * point, slows by friction, bounces off the walls and drops into the cup when it reaches it slowly
 * enough. Each holed ball is stored in the player's course entry; between holes the score card
 * shows, FIRE goes on and the right soft key leads back to the menus at any time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PlayScreen extends BaseScreen {
    /** Friction per frame (0.96), the speed below which the ball stops and the cup's catch. */
    private static final int FRICTION = 3932;
    private static final int STOP_SPEED = 600;
    private static final int CUP_RADIUS = 6;
    private static final int CUP_SPEED = 5 << 12;

    private Game game;
    private Ball[] walls;
    private int par;
    private int teeX;
    private int teeY;
    private int cupX;
    private int cupY;
    /** Ball position in fixed-point pixels, its velocity in fixed-point pixels per frame. */
    private int x;
    private int y;
    private int vx;
    private int vy;
    private int strokeX;
    private int strokeY;
    private int aim;
    /** -1 while the power meter is off, else 0 to 100. */
    private int power = -1;
    private int powerStep = 5;
    private int strokes;
    private int lastHole;
    private ResultPanel card;
    private boolean showingCard;
    private long clock;
    private long holeStart;

    PlayScreen(Game game) {
        this.game = game;
    }

    private Pet player() {
        return Game.gameMode == 3 ? Game.players[Game.currentPlayer] : Game.profiles[Game.currentProfile];
    }

    /**
     * A resume keeps the music off, as on every screen but the main menu.
     */
    protected final void loadStep(boolean resume) {
        if (resume) {
            MusicPlayer.stop();
        } else {
            startRound();
            loading = false;
        }
    }

    /**
     * Modes 0, 1 and 3 start at Game.startHole, a time trial at hole 0. A tournament's front nine
     * ends at hole 8.
     */
    private void startRound() {
        int hole = Game.gameMode == 2 || Game.startHole >= Game.levelCount ? 0 : Game.startHole;
        lastHole = Game.gameMode == 3 && Game.holeSelection == 0 ? 8 : Game.levelCount - 1;
        if (Game.gameMode == 3) {
            for (int i = 0; i < GameScreen.playerCount; i++)
                Game.players[i].pushRecord((byte) hole);
            Game.currentPlayer = 0;
        } else {
            Pet profile = player();
            if (Game.gameMode == 1)
                profile.resumeCourse = Game.selectedCourse;
            else if (Game.gameMode == 2)
                profile.practiceCourse = Game.selectedCourse;
            profile.ensureEntry();
            profile.pushRecord((byte) hole);
        }
        Game.level = (byte) hole;
        clock = 0;
        game.cardMinutes[1] = game.cardSeconds[1] = game.cardMillis[1] = 0;
        setupHole();
    }

    private void setupHole() {
        String line = Game.holes[Game.level];
        int[] values = new int[line.length() / 2 + 1];
        int count = 0;
        for (int start = 0; start < line.length(); ) {
            int end = line.indexOf(' ', start);
            if (end < 0)
                end = line.length();
            // Holes are laid out on a 240x320 field and scaled to the screen.
            int value = Integer.parseInt(line.substring(start, end));
            values[count] = count == 0 ? value : count % 2 == 1 ? value * Game.screenWidth / 240 : value * Game.screenHeight / 320;
            ++count;
            start = end + 1;
        }
        par = values[0];
        teeX = values[1];
        teeY = values[2];
        cupX = values[3];
        cupY = values[4];
        walls = new Ball[(count - 5) / 4];
        for (int i = 0; i < walls.length; i++) {
            walls[i] = new Ball();
            walls[i].setEndpoints(values[5 + 4 * i], values[6 + 4 * i], values[7 + 4 * i], values[8 + 4 * i]);
        }
        teeOff();
        holeStart = clock;
    }

    private void teeOff() {
        x = FixedMath.toFixed(teeX);
        y = FixedMath.toFixed(teeY);
        vx = vy = 0;
        strokes = 0;
        power = -1;
        Ball line = new Ball();
        line.setEndpoints(teeX, teeY, cupX, cupY);
        aim = line.getAngle();
    }

    private boolean moving() {
        return vx != 0 || vy != 0;
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == 29) {
            leave(false);
        } else if (showingCard) {
            if (keyCode == 1 || keyCode == 18)
                card.confirm(true);
            else if (keyCode == 6 || keyCode == 24)
                card.confirm(false);
            else if (keyCode == 8 || keyCode == 21 || keyCode == 27)
                nextHole();
        } else if (!moving()) {
            if (keyCode == 2 || keyCode == 20)
                aim = (aim + 5) % 360;
            else if (keyCode == 5 || keyCode == 22)
                aim = (aim + 355) % 360;
            else if (keyCode == 8 || keyCode == 21 || keyCode == 27)
                fire();
        }
    }

    private void fire() {
        if (power < 0) {
            power = 0;
            powerStep = 5;
            return;
        }
        // A full meter sends the ball 16 pixels a frame.
        int speed = FixedMath.toFixed(1) + FixedMath.toFixed(15) * power / 100;
        vx = FixedMath.mul(FixedMath.cos(FixedMath.toFixed(aim)), speed);
        vy = -FixedMath.mul(FixedMath.sin(FixedMath.toFixed(aim)), speed);
        strokeX = x;
        strokeY = y;
        power = -1;
        ++strokes;
    }

    protected final void update() {
        if (showingCard)
            return;
        if (Game.gameMode == 2) {
            clock += game.clock.delta;
            Game.minutes = (int) (clock / 60000);
            Game.seconds = (int) (clock / 1000 % 60);
            Game.millis = (int) (clock % 1000);
        }
        if (power >= 0) {
            power += powerStep;
            if (power >= 100 || power <= 0)
                powerStep = -powerStep;
        }
        if (moving())
            roll();
    }

    private int speed() {
        return FixedMath.sqrt((long) FixedMath.mul(vx, vx) + FixedMath.mul(vy, vy));
    }

    /**
     * One frame of motion: the path is a segment; where it crosses a wall the ball bounces off at
     * the angle bounceAngle gives, losing a fifth of its speed.
     */
    private void roll() {
        Ball path = new Ball();
        path.setEndpoints(FixedMath.toInt(x), FixedMath.toInt(y), FixedMath.toInt(x + vx), FixedMath.toInt(y + vy));
        Ball hitWall = null;
        long nearest = Long.MAX_VALUE;
        for (int i = 0; i < walls.length; i++) {
            Point p = Ball.intersect(path, walls[i]);
            if (p.x == -1 && p.y == -1)
                continue;
            long dx = p.x - path.startPoint.x;
            long dy = p.y - path.startPoint.y;
            if (dx * dx + dy * dy < nearest) {
                nearest = dx * dx + dy * dy;
                hitWall = walls[i];
            }
        }
        int speed = speed();
        if (hitWall != null && speed > 0) {
            // The ball stays where the frame began, on its own side of the wall, and turns.
            int angle = Ball.bounceAngle(hitWall, path);
            speed = speed * 4 / 5;
            vx = FixedMath.mul(FixedMath.cos(FixedMath.toFixed(angle)), speed);
            vy = -FixedMath.mul(FixedMath.sin(FixedMath.toFixed(angle)), speed);
        } else {
            x += vx;
            y += vy;
        }
        vx = FixedMath.mul(vx, FRICTION);
        vy = FixedMath.mul(vy, FRICTION);
        int px = FixedMath.toInt(x);
        int py = FixedMath.toInt(y);
        if (px < 0 || py < 0 || px > Game.screenWidth || py > Game.screenHeight) {
            // Out of the field: back to where the stroke was played.
            x = strokeX;
            y = strokeY;
            vx = vy = 0;
        } else if ((px - cupX) * (px - cupX) + (py - cupY) * (py - cupY) <= CUP_RADIUS * CUP_RADIUS && speed() < CUP_SPEED) {
            holed();
        } else if (speed() < STOP_SPEED) {
            vx = vy = 0;
        }
    }

    /**
     * Medal 0 under par, 1 on par, 2 one over, 100 none.
     */
    private byte medal() {
        return (byte) (strokes < par ? 0 : strokes == par ? 1 : strokes == par + 1 ? 2 : 100);
    }

    private void holed() {
        vx = vy = 0;
        int hole = Game.level;
        Pet player = player();
        if (Game.gameMode == 2) {
            TimeRecord entry = (TimeRecord) player.stack.peek();
            int[] split = Game.splitTime(clock - holeStart);
            entry.splitMinutes[hole] = (byte) split[0];
            entry.splitSeconds[hole] = (byte) split[1];
            entry.splitMillis[hole] = (short) split[2];
            entry.lastIndex = (byte) hole;
        } else {
            ScoreRecord entry = (ScoreRecord) player.stack.peek();
            entry.holeStrokes[hole] = (byte) strokes;
            entry.holeOverPar[hole] = (byte) (strokes - par);
            entry.holeMedals[hole] = medal();
            entry.lastIndex = (byte) hole;
        }
        if (Game.gameMode == 3 && ++Game.currentPlayer < GameScreen.playerCount) {
            teeOff();
            return;
        }
        Game.currentPlayer = 0;
        if (Game.gameMode == 2) {
            TimeRecord entry = (TimeRecord) player.stack.peek();
            int[] time = Game.splitTime(clock);
            game.cardMinutes[0] = time[0];
            game.cardSeconds[0] = time[1];
            game.cardMillis[0] = time[2];
            if (hole == 8) {
                // The front nine's time is carried in elapsed and in index 1 for the card; the
                // clock restarts for the back nine.
                entry.elapsedMinutes = (byte) (game.cardMinutes[1] = time[0]);
                entry.elapsedSeconds = (byte) (game.cardSeconds[1] = time[1]);
                entry.elapsedMillis = (short) (game.cardMillis[1] = time[2]);
                clock = 0;
                Game.minutes = Game.seconds = Game.millis = 0;
            }
            if (hole == lastHole) {
                // The last hole pushes no record, so its end time is set here as pushRecord sets it.
                int[] end = Game.splitTime(clock + Game.combineTime(entry.elapsedMinutes, entry.elapsedSeconds, entry.elapsedMillis));
                entry.endMinutes = (byte) end[0];
                entry.endSeconds = (byte) end[1];
                entry.endMillis = (short) end[2];
            }
        }
        Pet[] entries = Game.gameMode == 3 ? Game.players : new Pet[] {player};
        for (int i = 0; i < entries.length; i++) {
            if (hole < lastHole)
                entries[i].pushRecord((byte) (hole + 1));
            if (Game.gameMode != 2)
                entries[i].updateTotals((ScoreRecord) entries[i].stack.peek());
        }
        if (hole == lastHole)
            finishCourse(player);
        if (Game.gameMode != 3) {
            player.saveSlot(Game.gameMode, Game.selectedCourse);
            player.saveState();
        }
        showCard();
    }

    /**
     * Gives the course medal and award, keeps the best result and opens the next course.
     */
    private void finishCourse(Pet profile) {
        int course = Game.selectedCourse;
        int next = course < 2 ? course + 1 : course;
        switch (Game.gameMode) {
            case 0: {
                ScoreRecord entry = (ScoreRecord) profile.stack.peek();
                int overPar = entry.strokeTotal - entry.parTotal;
                byte medal = (byte) (overPar < 0 ? 0 : overPar == 0 ? 1 : 2);
                entry.courseMedal = medal;
                if (profile.award == 100 || medal < profile.award)
                    profile.setAward(medal);
                profile.saveLimits(0, course);
                profile.newGameHoles[course] = (byte) Game.levelCount;
                if (profile.newGameHoles[next] == 100)
                    profile.newGameHoles[next] = 0;
                profile.newGameCourse = (byte) next;
                break;
            }
            case 1: {
                ScoreRecord entry = (ScoreRecord) profile.stack.peek();
                int medals = 0;
                for (int i = 0; i < Game.levelCount; i++)
                    if (entry.holeMedals[i] <= 1)
                        ++medals;
                profile.setAward((byte) (medals == Game.levelCount ? 0 : medals * 2 >= Game.levelCount ? 1 : 2));
                profile.resumeHoles[course] = 0;
                break;
            }
            case 2:
                profile.saveLimits(2, course);
                profile.practiceHoles[course] = 0;
                if (profile.practiceHoles[next] == 100)
                    profile.practiceHoles[next] = 0;
                if (profile.practiceUnlocked < next)
                    profile.practiceUnlocked = (byte) next;
                break;
            default:
                break;
        }
        Game.gameFinished = true;
    }

    private void showCard() {
        if (card == null)
            card = new ResultPanel(game);
        if (Game.gameMode == 2) {
            // The card's best time is the one kept for the course.
            Pet profile = player();
            TimeRecord entry = (TimeRecord) profile.stack.peek();
            profile.loadLimits(2, Game.selectedCourse);
            entry.markMinutes = profile.bestMinutes;
            entry.markSeconds = profile.bestSeconds;
            entry.markMillis = profile.bestMillis;
        }
        card.setup(2, Game.gameMode == 3 ? Game.players : Game.profiles, Game.gameMode == 3 ? 0 : Game.currentProfile);
        showingCard = true;
    }

    private void nextHole() {
        if (Game.level >= lastHole) {
            leave(true);
            return;
        }
        showingCard = false;
        ++Game.level;
        setupHole();
    }

    private void leave(boolean finished) {
        Game.gameFinished = finished;
        game.nextScreenId = 1;
        game.changeScreen();
    }

    protected final void setActive(boolean active) {
    }

    protected final void onShow() {
    }

    protected final void paint(Graphics g) {
        g.setColor(0x2E8B57);
        g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        for (int i = 0; i < walls.length; i++)
            walls[i].draw(g, 0, 0);
        g.setColor(0x000000);
        g.fillArc(cupX - CUP_RADIUS, cupY - CUP_RADIUS, 2 * CUP_RADIUS, 2 * CUP_RADIUS, 0, 360);
        int px = FixedMath.toInt(x);
        int py = FixedMath.toInt(y);
        if (!moving()) {
            g.setColor(0xFFFF00);
            g.drawLine(px, py, px + FixedMath.toInt(30 * FixedMath.cos(FixedMath.toFixed(aim))), py - FixedMath.toInt(30 * FixedMath.sin(FixedMath.toFixed(aim))));
        }
        g.setColor(0xFFFFFF);
        g.fillArc(px - 3, py - 3, 7, 7, 0, 360);
        if (power >= 0) {
            g.setColor(0xFFFFFF);
            g.drawRect(20, Game.screenHeight - 34, Game.screenWidth - 41, 8);
            g.setColor(0xFF3000);
            g.fillRect(21, Game.screenHeight - 33, (Game.screenWidth - 42) * power / 100, 7);
        }
        StringBuffer line = new StringBuffer().append(game.getString(128)).append(' ').append(Game.level + 1)
                .append("  ").append(game.getString(77)).append(' ').append(par)
                .append("  ").append(game.getString(140)).append(' ').append(strokes);
        if (Game.gameMode == 2)
            line.append("  ").append(ResultPanel.formatTime(Game.minutes, Game.seconds, Game.millis));
        else if (Game.gameMode == 3)
            line.append("  ").append(Game.players[Game.currentPlayer].name);
        game.setFont(game.normalFont);
        game.drawString(g, line.toString(), 4, 4, Graphics.TOP | Graphics.LEFT);
        if (showingCard)
            card.paint(g);
        game.drawSoftKeys(37, 38, g, game.normalFont);
    }
}
