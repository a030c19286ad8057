package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void stop() {
        Emulator.stop();
    }

    /** First start asks for a name, which leads to the main menu; quitting ends the MIDlet; a restart keeps the profile. */
    @Test
    public void firstStartAsksNameThenMenuAndQuitAndRestart() throws Exception {
        File rms = Phone.freshRms("start");
        Phone.start(Phone.jad(), rms);
        assertTrue("name entry", Phone.inState(17));
        Phone.type('2', 2, '6', 3, '2', 2);
        Phone.keys(Phone.FIRE);
        assertTrue("main menu", Phone.inState(0));
        assertEquals("bob", Phone.get(Phone.profile(0), "name"));
        Phone.quit();
        assertTrue("quit", Emulator.midletDestroyed());

        Phone.start(Phone.jad(), rms);
        assertTrue("straight to the main menu", Phone.inState(0));
        assertEquals("bob", Phone.get(Phone.profile(0), "name"));
    }
}
