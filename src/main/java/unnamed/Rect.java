/*
 * Integer rectangle; paint draws its outline, as the hole chart's cursor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void paint(Graphics g) {
        g.setColor(0xCC0000);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }
}
