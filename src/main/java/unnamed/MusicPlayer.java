/*
 * Plays the game's tunes through MMAPI: tune n is the MIDI resource n; tune 0, the menu music,
 * loops. One tune plays at a time, and nothing plays while enabled is off.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static boolean enabled = true;
    private static Player player;

    public final void play(int tune) {
        stop();
        if (enabled) {
            try {
                player = Manager.createPlayer(FrameLoader.openStream(tune), "audio/midi");
                player.setLoopCount(tune == 0 ? -1 : 1);
                player.start();
            } catch (Exception e) {
                player = null;
            }
        }
    }

    public static void pause() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
