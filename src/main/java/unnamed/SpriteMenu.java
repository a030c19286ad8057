/*
 * The sprite drawn behind the selected menu row: glyph 0 of its model for an open row, glyph 1 for
 * a blocked one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SpriteMenu {
    GameCanvas sprite;
    int top;
    private int state;

    final void setState(int state) {
        this.state = state;
    }

    final void paint(Graphics g) {
        top = MenuRenderer.highlightY;
        sprite.drawGlyph(g, state, Game.screenWidth >> 1, top, 0);
    }
}
