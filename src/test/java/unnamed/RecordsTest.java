/*
 * Plays holes in modes 0 and 1, then walks into the Records menu to read the profile screen's
 * table fields and message box. It reuses PlayTest's putt and finishCourse so that the recorded
 * strokes are known in advance.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Test;

/** The record tables of modes 0 and 1 after played holes, and the refusal where a mode has none. */
public class RecordsTest {
    @After
    public void stop() {
        Emulator.stop();
    }

    static Object panel() throws Exception {
        return get(game(), "screen", "profileScreen");
    }

    /** From the main menu to the Records menu. */
    static void records() throws Exception {
        // From state 0, this key path ends in state 18.
        keys(DOWN, FIRE, DOWN, DOWN, FIRE);
        assertTrue(inState(18));
    }

    @Test
    public void coursePlayTableShowsTheStrokesOfThePlayedCourse() throws Exception {
        startWithBob("records0");
        keys(FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        PlayTest.finishCourse();
        keys(FIRE);
        assertTrue(until(() -> message() != null));
        keys(SOFT_RIGHT);
        assertTrue(inState(0));
        records();
        keys(DOWN, DOWN, FIRE);
        // No time trial was played, so that row is refused with string 96.
        assertEquals("no time trial yet", string(96), message());
        keys(SOFT_RIGHT, UP, UP, FIRE);
        assertTrue(inState(23));
        assertTrue("gold award", until(() -> string(93).equals(message())));
        keys(FIRE);
        // All 18 holes in one stroke give 18 for the played course; the two unplayed courses read
        // 100.
        assertArrayEquals("strokes per course", new int[] {18, 100, 100}, (int[]) get(panel(), "secondValues"));
        assertEquals("gold medal", 0, ((int[]) get(panel(), "thirdValues"))[0]);
    }

    @Test
    public void holeByHoleTableShowsEachPlayedHole() throws Exception {
        startWithBob("records1");
        keys(FIRE, DOWN, FIRE, FIRE, FIRE);
        assertTrue(until(PlayTest::playing));
        PlayTest.putt(2);
        keys(FIRE);
        PlayTest.putt(4);
        keys(SOFT_RIGHT);
        assertTrue(inState(0));
        records();
        keys(DOWN, FIRE);
        assertTrue(inState(28));
        keys(DOWN, FIRE);
        assertEquals("closed course", string(149), message());
        keys(FIRE, UP, FIRE);
        assertTrue(inState(24));
        // The record is waited for rather than read at once after the state change. Strokes 2 and
        // 4 on the first two holes must sum to 6.
        assertTrue(until(() -> get(panel(), "scoreRecord") != null));
        Object row = get(panel(), "scoreRecord");
        assertEquals(2, ((byte[]) get(row, "holeStrokes"))[0]);
        assertEquals(4, ((byte[]) get(row, "holeStrokes"))[1]);
        assertEquals(6, get(row, "strokeTotal"));
    }
}
