/*
 * A screen that Game runs: while loading is set Game calls loadStep once a frame, afterwards
 * update, paint and keyPressed with the game's key codes. setActive(false) tells the screen that
 * Game leaves it, and onShow that loading has ended.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen {
    boolean stateChanged;
    int loadCounter;
    boolean initialized;
    boolean loading = true;

    protected abstract void keyPressed(int keyCode);

    protected abstract void setActive(boolean active);

    protected abstract void loadStep(boolean resume);

    protected abstract void update();

    protected abstract void onShow();

    protected abstract void paint(Graphics g);
}
