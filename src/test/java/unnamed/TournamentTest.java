/*
 * Drives the emulated game by key presses to start a two-player tournament, plays the front nine
 * with each player putting in turn, and checks each hole's strokes and the running totals in each
 * player's current entry before the closing message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.After;
import org.junit.Test;

/** A tournament: two players named in turn, the front nine, turns on each hole and the score grid. */
public class TournamentTest {
    @After
    public void stop() {
        Emulator.stop();
    }

    /**
     * Indexes the Game's players array, so 0 is the first player, and returns that player's
     * current score entry.
     */
    static Object entry(int player) throws Exception {
        return call(((Object[]) get("unnamed.Game", "players"))[player], "currentEntry");
    }

    @Test
    public void twoPlayersTakeTurnsOnTheFrontNine() throws Exception {
        startWithBob("tournament");
        keys(FIRE, UP, FIRE);
        assertTrue(inState(20));
        keys(FIRE);
        assertTrue(inState(17));
        type('2', 1, '5', 3);
        keys(FIRE);
        // Waits until the round number reaches 2, once the second player's name is submitted.
        assertTrue(until(() -> (Integer) get("unnamed.GameScreen", "roundNumber") == 2));
        type('6', 3);
        keys(FIRE);
        assertTrue(inState(22));
        keys(FIRE);
        assertTrue(inState(27));
        keys(DOWN, FIRE);
        assertEquals("back nine refused", string(150), message());
        keys(FIRE, UP, FIRE);
        assertTrue(until(PlayTest::playing));
        for (int hole = 0; hole < 9; hole++) {
            PlayTest.putt(3);
            assertEquals("second player's turn", 1, get("unnamed.Game", "currentPlayer"));
            PlayTest.putt(2);
            assertEquals(3, ((byte[]) get(entry(0), "holeStrokes"))[hole]);
            assertEquals(2, ((byte[]) get(entry(1), "holeStrokes"))[hole]);
            // The second player takes two strokes per hole, so after hole index 4 the total is 2 ×
            // 5 = 10.
            assertEquals("grid total", 2 * (hole + 1), get(entry(1), "strokeTotal"));
            keys(FIRE);
        }
        assertTrue(until(() -> message().startsWith(string(131) + " bob!")));
        assertEquals("al", get(((Object[]) get("unnamed.Game", "players"))[0], "name"));
        // Three strokes on each of nine holes gives 27.
        assertEquals(27, get(entry(0), "strokeTotal"));
    }
}
