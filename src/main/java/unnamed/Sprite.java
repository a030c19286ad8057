/*
 * A drawable piece of art: x and y offset it from the point it is drawn at, width and height are
 * its size. Draw flags: bit 1 mirrors horizontally, bit 0 vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x;
    public int y;
    public int width;
    public int height;

    public abstract void draw(Graphics g, int x, int y, int flags);

    public final int getWidth(int frame) {
        return width;
    }

    public final int getHeight(int frame) {
        return height;
    }
}
