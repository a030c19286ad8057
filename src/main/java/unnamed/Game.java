/*
 * The game's Canvas. It runs the game loop on its own thread: each frame it hands queued key
 * presses, turned into the codes the screens handle, to the current screen, lets that screen load
 * a step or update, and repaints. Screen 1 is GameScreen, the menus. Game also holds the state the
 * screens share, reads the settings record (0) and the four profiles at start, and ends the MIDlet
 * when the quit prompt is answered yes (state -2). Times are held as minutes, seconds and
 * milliseconds.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import main.PuttPuttGolfMIDlet;

public final class Game extends Storage implements Runnable {
    static Game instance;

    public static boolean bypassEnterName;
    static Pet[] profiles;
    static byte currentProfile = -1;
    static int emptySlotCount;
    static boolean profileDeleted;
    static boolean profileUpdated;
    static boolean gameFinished;
    static boolean continueGame;
    static boolean showLoading;
    static boolean isMultiplayer;
    static boolean settingEnabled;
    static boolean feedbackEnabled;
    static boolean feedbackSupported;
    static byte gameMode = -1;
    static byte selectedCourse;
    static byte level;
    static byte startHole;
    static byte holeSelection;
    /** Par of each hole of the selected course, and the course's lines, one per hole. */
    static byte[] levelPars;
    static String[] holes;
    static int levelCount;
    static int minutes;
    static int seconds;
    static int millis;
    static Pet[] players;
    static int currentPlayer;
    static Tournament tournament = new Tournament();
    static MusicPlayer soundPlayer = new MusicPlayer();
    static int screenWidth;
    static int screenHeight;
    static int fontHeight;
    static int smallFontHeight;
    static int headerHeight;
    static int visibleRows;
    static int chartCursorRow;
    static int chartScrollOffset;
    static int pageNumber;

    final PuttPuttGolfMIDlet midlet;
    final Clock clock = new Clock();
    Sprite[] normalFont;
    Sprite[] titleFont;
    Sprite[] medalSprites;
    int nextScreenId = 1;
    int pendingAction;
    /** The code of the key being handled, read by MessageBox. */
    int lastKey;
    int topMargin;
    int rowCount;
    int scrollPos;
    int totalRows;
    boolean canScrollUp;
    boolean canScrollDown;
    /** Index 0 holds the clock, index 1 the carried front-nine time. */
    int[] cardMinutes = new int[2];
    int[] cardSeconds = new int[2];
    int[] cardMillis = new int[2];

    private BaseScreen screen;
    private Thread thread;
    private volatile boolean running;
    private int[] keys = new int[16];
    private int keyCount;
    private int loadedCourse = -1;

    public Game(PuttPuttGolfMIDlet midlet) {
        this.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
    }

    /**
     * Runs after startApp has read the properties, on the game thread.
     */
    private void init() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        normalFont = titleFont = FrameLoader.loadFrames(1028);
        setFonts(normalFont);
        fontHeight = smallFontHeight = measureFontHeight(normalFont);
        headerHeight = fontHeight << 1;
        topMargin = fontHeight + 6;
        medalSprites = FrameLoader.loadFrames(2054);
        String lang = PuttPuttGolfMIDlet.currentLang;
        loadStrings(PuttPuttGolfMIDlet.langBaseFor(lang != null ? lang : (String) PuttPuttGolfMIDlet.languages.elementAt(0)));
        feedbackSupported = Display.getDisplay(midlet).vibrate(0);
        profiles = new Pet[4];
        for (int i = 0; i < 4; i++) {
            profiles[i] = new Pet((byte) i);
            profiles[i].loadFromStorage();
        }
        readPos = 0;
        readBuffer = loadRecord(0);
        if (readBuffer != null) {
            currentProfile = readByte();
            MusicPlayer.enabled = readBoolean();
            feedbackEnabled = readBoolean();
            for (int i = 0; i < 4; i++)
                profiles[i].inUse = readBoolean();
        } else if (bypassEnterName) {
            // The first profile takes its preset name, and no name is asked for.
            currentProfile = 0;
            profiles[0].inUse = true;
            profiles[0].saveState();
            profiles[0].saveSettings();
        }
        for (int i = 0; i < 4; i++)
            if (!profiles[i].inUse)
                ++emptySlotCount;
        screen = new GameScreen(this);
    }

    public final void run() {
        init();
        while (running) {
            long start = System.currentTimeMillis();
            clock.tick();
            if (loadedCourse != selectedCourse)
                loadCourse();
            // One key a frame, so that the screen enters the state a key leads to before the next.
            int key = 0;
            synchronized (keys) {
                if (keyCount > 0 && !screen.loading) {
                    key = keys[0];
                    System.arraycopy(keys, 1, keys, 0, --keyCount);
                }
            }
            if (key != 0) {
                lastKey = toCode(key);
                if (lastKey != 0)
                    screen.keyPressed(lastKey);
            }
            if (screen.loading) {
                screen.loadStep(false);
                if (!screen.loading)
                    screen.onShow();
            }
            if (!screen.loading)
                screen.update();
            if (GameScreen.state == -2) {
                changeState(3);
                midlet.notifyDestroyed();
                return;
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(Math.max(10, 50 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Game actions UP, DOWN, LEFT, RIGHT and FIRE give 1, 6, 2, 5 and 8, keypad 2, 4, 5, 6 and 8
     * give 18, 20, 21, 22 and 24, the left soft key 27, the right soft key and clear 29. During
     * name entry digits, * and # keep their own codes for the keypad text input.
     */
    private int toCode(int key) {
        boolean moto = PuttPuttGolfMIDlet.motoKeysEnabled;
        if (key == (moto ? -21 : -6))
            return 27;
        if (key == (moto ? -22 : -7) || key == -8)
            return 29;
        if (key == 42 || key == 35 || key >= 48 && key <= 57) {
            if (screen instanceof GameScreen && GameScreen.state == 17)
                return key;
            if (key == 50 || key == 52 || key == 53 || key == 54 || key == 56)
                return key - 32;
        }
        switch (getGameAction(key)) {
            case UP:
                return 1;
            case DOWN:
                return 6;
            case LEFT:
                return 2;
            case RIGHT:
                return 5;
            case FIRE:
                return 8;
            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        synchronized (keys) {
            if (keyCount < keys.length)
                keys[keyCount++] = keyCode;
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0x9ACD32);
        g.fillRect(0, 0, getWidth(), getHeight());
        BaseScreen current = screen;
        if (current != null && !current.loading) {
            current.paint(g);
        } else if (current != null) {
            g.setColor(0xFFFFFF);
            g.fillRect(20, getHeight() >> 1, (getWidth() - 40) * current.loadCounter / 11, 6);
        }
    }

    public final void showNotify() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        } else if (screen != null) {
            soundPlayer.play(0);
            screen.loadStep(true);
        }
    }

    /**
     * State 3 stops the game: the loop ends, the music stops and the settings are saved.
     */
    public final void changeState(int state) {
        if (state == 3) {
            running = false;
            MusicPlayer.stop();
            if (currentProfile != -1)
                profiles[currentProfile].saveSettings();
        }
    }

    final void changeScreen() {
        screen.setActive(false);
        screen = nextScreenId == 1 ? (BaseScreen) new GameScreen(this) : new PlayScreen(this);
    }

    final void requestRepaint() {
        repaint();
    }

    /**
     * Reads the selected course: each line is a hole and starts with its par.
     */
    private void loadCourse() {
        loadedCourse = selectedCourse;
        holes = readLines(3072 + selectedCourse);
        levelCount = holes.length;
        totalRows = levelCount;
        levelPars = new byte[levelCount];
        for (int i = 0; i < levelCount; i++)
            levelPars[i] = (byte) (holes[i].charAt(0) - '0');
    }

    static void resetCourse() {
        level = 0;
    }

    final int measureFontHeight(Sprite[] font) {
        return font[0].getHeight(0);
    }

    final void playFeedback() {
        Display.getDisplay(midlet).vibrate(300);
    }

    /**
     * Phase 0 scrolls the score card so that hole level is its last row, or as far as it goes;
     * phase 1 scrolls it up a row, phase 2 down.
     */
    final void setPhase(int phase) {
        if (phase == 0)
            scrollPos = Math.max(0, Math.min(level - rowCount + 1, totalRows - rowCount));
        else if (phase == 1 && scrollPos > 0)
            --scrollPos;
        else if (phase == 2 && scrollPos < totalRows - rowCount)
            ++scrollPos;
        canScrollUp = scrollPos > 0;
        canScrollDown = scrollPos < totalRows - rowCount;
    }

    static long combineTime(byte minutes, byte seconds, short millis) {
        return (minutes * 60L + seconds) * 1000L + millis;
    }

    static int[] splitTime(long millis) {
        return new int[] {(int) (millis / 60000), (int) (millis / 1000 % 60), (int) (millis % 1000)};
    }

    static int applyOffset(int value, int offset) {
        return value + offset;
    }

    /**
     * Shows the hole on the chart, scrolling as little as possible.
     */
    static void focusHole(byte hole) {
        chartScrollOffset = Math.max(0, Math.min(hole, levelCount - visibleRows));
        chartCursorRow = hole - chartScrollOffset + 1;
    }

    /**
     * Moves the chart cursor one hole up (1) or down (2), scrolling at the edges.
     */
    static void moveChartCursor(int direction) {
        int hole = chartCursorRow - 1 + chartScrollOffset;
        if (direction == 1 && hole > 0)
            --hole;
        else if (direction == 2 && hole < levelCount - 1)
            ++hole;
        focusHole((byte) hole);
    }

    final void drawSoftKeys(int left, int right, Graphics g, Sprite[] font) {
        setFont(font);
        if (left != 37)
            drawString(g, getString(left), 3, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        if (right != 37)
            drawString(g, getString(right), screenWidth - 3, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    static void drawPanel(Graphics g, Rect rect, int color) {
        g.setColor(0xFFFFFF);
        g.fillRect(rect.x, rect.y, rect.width, rect.height);
        g.setColor(color);
        g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
        g.drawRect(rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
    }

    static void drawDivider(Graphics g, int y, int color) {
        g.setColor(color);
        g.drawLine(0, y, screenWidth, y);
    }

    /**
     * A band across the screen just below y.
     */
    final void drawBanner(Graphics g, int y, int offset) {
        g.setColor(0x01B9FF);
        g.fillRect(0, y - offset, screenWidth, 3);
    }
}
