/*
 * Text drawing and strings. Text is drawn with a bitmap font, a frame set whose frame n is the
 * character 32 + n, or 160 + n - 95 for Latin-1 letters. Strings come from the current
 * language's string file, where string n is line n.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class Screen extends Canvas {
    String[] strings;
    private Sprite[] fonts;

    public final String getString(int id) {
        return strings[id - 1];
    }

    public final void setFonts(Sprite[] fonts) {
        this.fonts = fonts;
    }

    private Sprite glyph(char c) {
        if (c >= 32 && c < 127)
            return fonts[c - 32];
        if (c >= 160 && c < 256)
            return fonts[c - 65];
        return fonts['?' - 32];
    }

    public final int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
            width += glyph(text.charAt(i)).width;
        return width;
    }

    /**
     * Anchors as in Graphics.drawString; the baseline lies four fifths down the font height.
     */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= stringWidth(text) >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= stringWidth(text);
        int height = fonts[0].height;
        if ((anchor & Graphics.BASELINE) != 0)
            y -= height * 4 / 5;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= height;
        for (int i = 0; i < text.length(); i++) {
            Sprite sprite = glyph(text.charAt(i));
            sprite.draw(g, x, y, 0);
            x += sprite.width;
        }
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }
}
