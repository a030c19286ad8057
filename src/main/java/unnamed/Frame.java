/*
 * A measured frame. A frame from FrameLoader is a region of a sheet image, the image resource
 * whose id is the frame set's sheet key; setValues takes its columns: x and y offset, x and y in
 * the sheet, width and height. A frame built by GameCanvas holds a glyph's bounding box and draws
 * that glyph.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Frame extends Sprite {
    private Image sheet;
    private int sheetX;
    private int sheetY;
    private GameCanvas owner;
    private int index;

    public Frame() {
    }

    public Frame(GameCanvas owner, int index, int[] bounds) {
        this.owner = owner;
        this.index = index;
        x = bounds[0];
        y = bounds[1];
        width = bounds[2];
        height = bounds[3];
    }

    static void init(Frame[] frames, char sheetKey) {
        Image image = FrameLoader.loadImage(sheetKey);
        for (int i = 0; i < frames.length; i++)
            frames[i].sheet = image;
    }

    final void setValues(short[] values) {
        x = values[0];
        y = values[1];
        sheetX = values[2];
        sheetY = values[3];
        width = values[4];
        height = values[5];
    }

    public final int getX(int frame) {
        return x;
    }

    public final int getY(int frame) {
        return y;
    }

    public final void draw(Graphics g, int x, int y, int flags) {
        if (owner != null) {
            owner.drawGlyph(g, index, x, y, flags);
        } else if (width > 0 && height > 0) {
            // Flags 1, 2 and 3 are the MIDP transforms MIRROR_ROT180, MIRROR and ROT180.
            int left = (flags & 2) == 0 ? this.x : -(this.x + width);
            int top = (flags & 1) == 0 ? this.y : -(this.y + height);
            g.drawRegion(sheet, sheetX, sheetY, width, height, flags & 3, x + left, y + top, Graphics.TOP | Graphics.LEFT);
        }
    }
}
