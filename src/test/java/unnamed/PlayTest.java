/*
 * Plays real holes on the play screen by writing the ball's position, aim, power and stroke count,
 * then pressing FIRE so the game's own physics sinks the putt. Reading the profile's stack entry
 * and limit fields checks the strokes, medals, split and end times kept for each mode.
 * `finishCourse` reuses `putt` to run out a course, and RecordsTest calls both.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Test;

/** Golf on the play screen in modes 0, 1 and 2: holes, strokes, medals, times, saved progress. */
public class PlayTest {
    @After
    public void stop() {
        Emulator.stop();
    }

    static Object play() throws Exception {
        return get(game(), "screen");
    }

    static boolean playing() throws Exception {
        // playing becomes true once Game's screen object is of a class named PlayScreen.
        return play().getClass().getSimpleName().equals("PlayScreen");
    }

    static boolean onCard() throws Exception {
        return (Boolean) get(play(), "showingCard");
    }

    /** Holes the ball with this many strokes: a gentle putt from 15 pixels below the cup, the meter held still. */
    static void putt(int strokes) throws Exception {
        // Settling first ensures no earlier key is still queued when the fields below are written.
        settle();
        // Positions are fixed point with 12 fractional bits: for cupY 100, (100 + 15) << 12 =
        // 471040, since + binds before <<. Aim 90 with power 10 and powerStep 0 gives a short shot
        // with the meter frozen. Strokes is set one short, so the FIRE shot becomes the given
        // stroke.
        Object screen = play();
        // The current player is noted so that the wait also ends when play passes to another
        // player instead of showing a card.
        int player = (Integer) get("unnamed.Game", "currentPlayer");
        set(screen, "x", (Integer) get(screen, "cupX") << 12);
        set(screen, "y", (Integer) get(screen, "cupY") + 15 << 12);
        set(screen, "aim", 90);
        set(screen, "strokes", strokes - 1);
        set(screen, "power", 10);
        set(screen, "powerStep", 0);
        keys(FIRE);
        assertTrue("holed", until(() -> onCard() || (Integer) get("unnamed.Game", "currentPlayer") != player));
    }

    static Object profileEntry() throws Exception {
        return call(get(profile(0), "stack"), "peek");
    }

    static byte[] bytes(Object entry, String field) throws Exception {
        return (byte[]) get(entry, field);
    }

    /** The start of the message at the end of a round in modes 0-2: string 131 with the name, then the mode's line. */
    static String roundEnd(int modeLabel) throws Exception {
        return string(131) + " bob!\n" + string(133) + "\n" + string(modeLabel) + "\n";
    }

    /** A time kept in three fields, as minutes, seconds and milliseconds, in milliseconds. */
    static long millis(Object owner, String minutes, String seconds, String millis) throws Exception {
        // Example: 1 minute, 2 seconds and 345 ms give 60000 + 2000 + 345 = 62345.
        return ((Number) get(owner, minutes)).longValue() * 60000 + ((Number) get(owner, seconds)).longValue() * 1000 + ((Number) get(owner, millis)).longValue();
    }

    /** The Time on the time trial's card, in milliseconds. */
    static long cardTime() throws Exception {
        int[] card = (int[]) get(play(), "card", "timeParts");
        // 1000L makes the sum a long; parts 1, 2, 345 give 62345 ms.
        return (card[0] * 60 + card[1]) * 1000L + card[2];
    }

    static int level() throws Exception {
        // level is zero-based here: the test that resumes at hole 3 reads level 2.
        return (Byte) get("unnamed.Game", "level");
    }

    /** Plays the rest of the course, each hole in one stroke, and stays on its last card. */
    static void finishCourse() throws Exception {
        putt(1);
        // FIRE leaves each hole's card for the next hole. No FIRE follows the last putt, so the
        // caller still sees that card.
        while (level() < (Integer) get(play(), "lastHole")) {
            keys(FIRE);
            putt(1);
        }
    }

    @Test
    public void coursePlaySavesEachHoleResumesAfterRestartAndOpensTheNextCourse() throws Exception {
        startWithBob("mode0");
        keys(FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        putt(3);
        assertEquals(3, bytes(profileEntry(), "holeStrokes")[0]);
        assertEquals("bronze, one over par 2", 2, bytes(profileEntry(), "holeMedals")[0]);
        keys(DOWN);
        assertEquals(1, get(game(), "scrollPos"));
        keys(FIRE);
        assertEquals(1, level());
        putt(2);
        keys(SOFT_RIGHT);
        assertTrue(inState(0));

        // Leaving after hole 2 and restarting must resume at level 2, with hole 1's strokes still
        // stored.
        restart(jad(), "mode0");
        keys(FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        assertEquals("resumes at hole 3", 2, level());
        assertEquals(3, bytes(profileEntry(), "holeStrokes")[0]);
        finishCourse();
        keys(FIRE);
        assertTrue(until(() -> message().startsWith(roundEnd(25)) && message().contains(string(44))));
        assertEquals((byte) 1, get(profile(0), "newGameCourse"));
        call(profile(0), "loadLimits", 0, 0);
        // 3 strokes on hole 1, 2 on hole 2 and one on each of the 16 remaining holes make 21.
        assertEquals(3 + 2 + 16, get(profile(0), "bestStrokes"));
    }

    @Test
    public void holeByHoleStartsOnTheChartHoleOfAnOpenCourseAndTheChartShowsItsMedal() throws Exception {
        startWithBob("mode1");
        // The second course is closed (string 149), so UP picks the first course and its chart
        // opens in state 29; DOWN twice then starts at level 2.
        keys(FIRE, DOWN, FIRE);
        assertTrue(inState(22));
        keys(DOWN, FIRE);
        assertEquals(string(149), message());
        keys(FIRE, UP, FIRE);
        assertTrue(inState(29));
        keys(DOWN, DOWN, FIRE);
        assertTrue(until(PlayTest::playing));
        assertEquals(2, level());
        putt(1);
        keys(SOFT_RIGHT);
        assertTrue(inState(0));
        keys(FIRE, DOWN, FIRE, FIRE);
        assertTrue(inState(29));
        // chartCursorRow - 1 + chartScrollOffset must reach 3, one past the putted level 2.
        assertTrue("cursor on the next hole", until(() -> (Integer) get("unnamed.Game", "chartCursorRow") - 1 + (Integer) get("unnamed.Game", "chartScrollOffset") == 3));
        assertEquals("gold on the chart", (byte) 0, call(profile(0), "getHoleMedal", (byte) 2));
    }

    @Test
    public void timeTrialKeepsSplitsFrontNineAndBestTime() throws Exception {
        startWithBob("mode2");
        keys(FIRE, DOWN, DOWN, FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        // Ten holes are played at two strokes each. The 100 ms pause before each putt keeps hole
        // 1's split at or above 100 ms. No FIRE follows hole 10, so its card stays up for the
        // checks.
        for (int hole = 0; hole < 10; hole++) {
            Thread.sleep(100);
            putt(2);
            if (hole < 9)
                keys(FIRE);
        }
        Object entry = profileEntry();
        assertTrue("split of hole 1", (Short) ((short[]) get(entry, "splitMillis"))[0] + 1000 * ((byte[]) get(entry, "splitSeconds"))[0] >= 100);
        long front = millis(entry, "elapsedMinutes", "elapsedSeconds", "elapsedMillis");
        assertNotEquals("front nine carried", 0, front);
        // The card time must equal the carried front-nine time plus the screen's clock.
        assertEquals("card time after hole 10", front + (Long) get(play(), "clock"), cardTime());
        keys(FIRE);
        finishCourse();
        long time = cardTime();
        assertEquals("end time on the last card", time, millis(profileEntry(), "endMinutes", "endSeconds", "endMillis"));
        keys(FIRE);
        assertTrue(until(() -> message().startsWith(roundEnd(27))));
        call(profile(0), "loadLimits", 2, 0);
        assertEquals("best time kept", time, millis(profile(0), "bestMinutes", "bestSeconds", "bestMillis"));
        assertEquals((byte) 1, get(profile(0), "practiceUnlocked"));
    }

    @Test
    public void obliqueShotFromTheTeeBouncesOffTheWallsAndStaysInsideTheCourse() throws Exception {
        startWithBob("bounce");
        keys(FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        // Four steps right (63 degrees) and the meter held one step short of full: off the right wall, then up.
        keys(RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        Object screen = play();
        set(screen, "powerStep", 0);
        set(screen, "power", 95);
        keys(FIRE);
        // A full-power roll takes about six seconds.
        assertTrue("comes to rest", until(() -> !(Boolean) call(screen, "moving"), 10000));
        // Shifting right by 12 drops the fixed-point fraction, leaving pixels.
        int x = (Integer) get(screen, "x") >> 12;
        int y = (Integer) get(screen, "y") >> 12;
        assertTrue("inside the first hole's outer walls, x 42-203 and y 28-292: " + x + " " + y, x > 42 && x < 203 && y > 28 && y < 292);
    }
}
