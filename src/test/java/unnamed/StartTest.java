package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** First start asks for a name, which leads to the main menu; quitting ends the MIDlet; a restart keeps the profile. */
public class StartTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static Map<String, String> jad() {
        Map<String, String> p = new HashMap<>();
        p.put("LangList", "en-GB");
        return p;
    }

    static File freshRms(String name) {
        File dir = new File("target/rms-" + name);
        File[] old = dir.listFiles();
        if (old != null)
            for (File f : old)
                f.delete();
        return dir;
    }

    /** Types a word by multi-tap: each element is a key and how often it is pressed. */
    static void type(int... keysAndCounts) throws InterruptedException {
        for (int i = 0; i < keysAndCounts.length; i += 2) {
            for (int n = 0; n < keysAndCounts[i + 1]; n++)
                Emulator.key(keysAndCounts[i]);
            Thread.sleep(1100);
        }
    }

    /** A static field of the running game's copy of a class (a restart loads fresh classes). */
    static Object field(String cls, String name) throws Exception {
        java.lang.reflect.Field f = Emulator.midlet().getClass().getClassLoader().loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static String profileName(int slot) throws Exception {
        Object profile = ((Object[]) field("unnamed.Game", "profiles"))[slot];
        return (String) profile.getClass().getField("name").get(profile);
    }

    static boolean inState(int state) {
        return Emulator.waitFor(() -> {
            try {
                return field("unnamed.GameScreen", "menu") != null && (Integer) field("unnamed.GameScreen", "state") == state;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }

    @After
    public void stop() {
        Emulator.stop();
    }

    @Test
    public void firstStartAsksNameThenMenuAndQuitAndRestart() throws Exception {
        File rms = freshRms("start");
        Emulator.start("main.PuttPuttGolfMIDlet", jad(), rms, true);
        assertTrue("name entry", inState(17));
        type('2', 2, '6', 3, '2', 2);
        Emulator.key(FIRE);
        assertTrue("main menu", inState(0));
        assertEquals("bob", profileName(0));
        Emulator.key(SOFT_RIGHT);
        Emulator.key(FIRE);
        assertTrue("quit", Emulator.waitFor(Emulator::midletDestroyed, 3000));

        Emulator.start("main.PuttPuttGolfMIDlet", jad(), rms, true);
        assertTrue("straight to the main menu", inState(0));
        assertEquals("bob", profileName(0));
    }
}
