/*
 * Hands the more-games address to the phone's browser, and ends the MIDlet when the platform must
 * close it first.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

final class LoadTask implements Runnable {
    private GameScreen screen;

    LoadTask(GameScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            if (screen.game.midlet.platformRequest(main.PuttPuttGolfMIDlet.unityGameCatalog)) {
                screen.game.changeState(3);
                screen.game.midlet.notifyDestroyed();
            }
        } catch (ConnectionNotFoundException e) {
        }
    }
}
