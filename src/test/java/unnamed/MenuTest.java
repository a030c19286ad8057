/*
 * Drives the real MIDlet through Phone's key presses and reflection to check each menu's behaviour
 * against the game's static and instance fields. Each test starts on its own record store folder.
 * `restart` stops the MIDlet and starts it again on that same folder, which shows what was saved.
 * The @After hook stops the emulator and resets the shared platform-request answer, because both
 * live in static state that outlasts a single test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The menus: options, help and about, profiles, language, more games, pause and resume, JAD switches. */
public class MenuTest {
    @After
    public void stop() {
        // This is reset because moreGamesHandsTheAddressToThePhone sets the static answer to true,
        // and left set it would carry into later tests' platform requests.
        Emulator.platformRequestAnswer = false;
        Emulator.stop();
    }

    /**
     * Reads the game's static MusicPlayer.player field; the tests treat null as no tune loaded.
     */
    private static Object player() throws Exception {
        return get("unnamed.MusicPlayer", "player");
    }

    @Test
    public void soundAndVibrationSurviveRestart() throws Exception {
        startWithBob("options");
        // MicroEmulator has no vibrator; the row appears where the device reports one.
        set("unnamed.Game", "feedbackSupported", true);
        keys(DOWN, FIRE);
        assertTrue(inState(3));
        assertEquals(52, labels()[0]);
        // These toggles leave feedback on and music off with no player. The next FIRE turns music
        // on and creates a player, and the last FIRE turns it off again, so the restart must
        // reload music off and feedback on.
        keys(FIRE, DOWN, FIRE);
        assertEquals(true, get("unnamed.Game", "feedbackEnabled"));
        assertEquals(false, get("unnamed.MusicPlayer", "enabled"));
        assertNull(player());
        keys(FIRE);
        assertNotNull("tune 1 plays", player());
        keys(FIRE);
        restart(jad(), "options");
        assertEquals(false, get("unnamed.MusicPlayer", "enabled"));
        assertEquals(true, get("unnamed.Game", "feedbackEnabled"));
    }

    @Test
    public void helpPagesCycleAndScrollAndAboutHasTwoPages() throws Exception {
        startWithBob("help");
        keys(DOWN, DOWN, FIRE);
        assertTrue(inState(4));
        keys(DOWN);
        assertEquals(1, get(get(game(), "screen", "textPanel"), "first"));
        int[] pages = new int[5];
        // The page number is recorded before each FIRE, giving 1, 2, 3, 4 and then 1 again, which
        // shows the fourth page wraps to the first.
        for (int i = 0; i < 5; i++) {
            pages[i] = (Integer) get("unnamed.Game", "pageNumber");
            keys(FIRE);
        }
        assertEquals("[1, 2, 3, 4, 1]", Arrays.toString(pages));
        // SOFT_RIGHT backs out, and the next row opens state 5, whose two pages alternate 1, 2, 1.
        keys(SOFT_RIGHT, DOWN, FIRE);
        assertTrue(inState(5));
        assertEquals(1, get("unnamed.Game", "pageNumber"));
        keys(FIRE);
        assertEquals(2, get("unnamed.Game", "pageNumber"));
        keys(FIRE);
        assertEquals(1, get("unnamed.Game", "pageNumber"));
    }

    @Test
    public void profileRefusals() throws Exception {
        startWithBob("refusals");
        // With bob as the only profile, this path is refused with string 137 and the next path
        // with string 90; ids are compared, not wording.
        keys(DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals(string(137), message());
        keys(SOFT_RIGHT, DOWN, DOWN, FIRE);
        assertEquals(string(90), message());
        keys(SOFT_RIGHT, SOFT_RIGHT, SOFT_RIGHT, UP);
        assertTrue(inState(0));
        createProfile('2');
        createProfile('3');
        createProfile('4');
        // Bob plus three new profiles leaves no empty slot, so the create path is then refused
        // with string 89.
        assertEquals(0, get("unnamed.Game", "emptySlotCount"));
        keys(DOWN, FIRE, DOWN, FIRE, FIRE);
        assertEquals(string(89), message());
    }

    @Test
    public void createSelectRenameDeleteSurviveRestart() throws Exception {
        startWithBob("profiles");
        createProfile('2');
        assertEquals((byte) 1, get("unnamed.Game", "currentProfile"));
        keys(DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, UP, FIRE);
        assertEquals((byte) 0, get("unnamed.Game", "currentProfile"));
        keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE);
        assertTrue(inState(17));
        // On the standard keypad, key 5 pressed three times gives l and key 4 pressed three times
        // gives i, so the rename yields li, checked after the restart.
        type('5', 3, '4', 3);
        keys(FIRE);
        restart(jad(), "profiles");
        assertEquals("li", get(profile(0), "name"));
        assertEquals((byte) 0, get("unnamed.Game", "currentProfile"));

        keys(DOWN, FIRE, DOWN, FIRE, DOWN, DOWN, DOWN, FIRE, FIRE, FIRE);
        assertEquals(string(189), message());
        assertEquals((byte) 1, get("unnamed.Game", "currentProfile"));
        // Reads record 0 straight from Storage before any restart, so the delete must already be
        // written. Per the assertion's message, byte 0 holds the current profile and byte 3 holds
        // slot 0's state.
        java.lang.reflect.Method load = type("unnamed.Storage").getDeclaredMethod("loadRecord", int.class);
        load.setAccessible(true);
        byte[] settings = (byte[]) load.invoke(null, 0);
        assertEquals("record 0 right after the delete: current profile 1, slot 0 free", "1 0", settings[0] + " " + settings[3]);
        restart(jad(), "profiles");
        assertFalse((Boolean) get(profile(0), "inUse"));
        assertTrue((Boolean) get(profile(1), "inUse"));
        assertEquals((byte) 1, get("unnamed.Game", "currentProfile"));
        assertEquals(3, get("unnamed.Game", "emptySlotCount"));
    }

    @Test
    public void aNewLetterKeyRestartsTheRepeatWindowAndAnArrowEndsTheCycle() throws Exception {
        start(jad(), freshRms("cycle"));
        // Trace: 2 gives a. After 600 ms, the new key 3 starts d. Another 600 ms later, 3 still
        // cycles d to e, so the repeat window restarted at the first 3 rather than at 2, which was
        // 1200 ms earlier. UP ends that letter, so the last 3 starts a fresh d, giving aed.
        keys('2');
        Thread.sleep(600);
        keys('3');
        Thread.sleep(600);
        keys('3', UP, '3');
        assertEquals("aed", get(game(), "screen", "profileList", "nameField", "text"));
    }

    @Test
    public void languageRowSwitchesTextsAndIsAbsentWithOneLanguage() throws Exception {
        start(jad("LangList", "en-GB, fr-FR, it-IT, de-DE, es-ES", "BYPASS_ENTER_NAME", "TRUE"), freshRms("language"));
        keys(DOWN, FIRE, UP);
        assertEquals(58, labels()[3]);
        keys(FIRE);
        assertTrue(inState(15));
        // There is one row per LangList entry, ids 59 to 63. The fourth row picks de-DE, and
        // string 10 comes back in German.
        assertEquals("[59, 60, 61, 62, 63]", Arrays.toString(labels()));
        keys(DOWN, DOWN, DOWN, FIRE);
        assertTrue(inState(3));
        assertEquals("Spielen", string(10));
        restart(jad("BYPASS_ENTER_NAME", "TRUE"), "language");
        keys(DOWN, FIRE);
        // With LangList back to en-GB alone, the options list has three rows and string 58 is
        // gone.
        assertEquals("[16, 50, 11]", Arrays.toString(labels()));
    }

    @Test
    public void moreGamesHandsTheAddressToThePhone() throws Exception {
        String address = "http://localhost/games";
        start(jad("UNITYGAMECATALOG", address, "BYPASS_ENTER_NAME", "TRUE"), freshRms("more"));
        keys(UP);
        assertEquals(172, labels()[4]);
        keys(FIRE);
        assertEquals(string(173), message());
        keys(FIRE);
        // Confirming hands the JAD address to a platform request. While the emulator answers
        // false, the MIDlet keeps running.
        assertTrue(Emulator.waitFor(() -> Emulator.platformRequests.contains(address), 2000));
        assertFalse(Emulator.midletDestroyed());
        Emulator.platformRequestAnswer = true;
        keys(FIRE, FIRE);
        assertTrue(Emulator.waitFor(Emulator::midletDestroyed, 2000));
    }

    @Test
    public void pauseKeepsMusicOffOutsideTheMainMenuAndDestroyStopsTheGame() throws Exception {
        startWithBob("pause");
        Object midlet = Emulator.midlet();
        keys(DOWN, FIRE);
        assertTrue(inState(3));
        call(midlet, "pauseApp");
        call(midlet, "startApp");
        Thread.sleep(200);
        assertNull(player());
        keys(SOFT_RIGHT);
        assertTrue(inState(0));
        // In state 0 a player exists: pauseApp moves it to state 300 and startApp brings it back
        // to 400.
        call(midlet, "pauseApp");
        assertEquals(300, call(player(), "getState"));
        call(midlet, "startApp");
        Thread.sleep(200);
        assertEquals(400, call(player(), "getState"));
        // The game object is taken before stop, because game() resolves its class through the
        // running MIDlet's class loader; running must read false once the MIDlet is destroyed.
        Object game = game();
        Emulator.stop();
        assertEquals(false, get(game, "running"));
    }

    @Test
    public void bypassSkipsNameEntryAndMotoSoftKeysWork() throws Exception {
        start(jad("BYPASS_ENTER_NAME", "TRUE", "MOTO_KEYS", "yes"), freshRms("bypass"));
        assertTrue(inState(0));
        assertEquals("Buster", get(profile(0), "name"));
        call(Emulator.current(), "keyPressed", -22);
        assertTrue(until(() -> string(15).equals(message()), 2000));
        call(Emulator.current(), "keyPressed", -21);
        assertTrue(Emulator.waitFor(Emulator::midletDestroyed, 2000));
    }
}
