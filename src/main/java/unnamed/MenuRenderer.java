/*
 * Lays out menu rows down the middle of the screen and paints the option menus; highlight keeps
 * the y of the selected row, where the menu sprite is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuRenderer {
    static int highlightY;
    Game game = Game.instance;
    Rect area = new Rect(Game.screenWidth, Game.screenHeight);

    static void highlight(int[] offsets, int selected) {
        highlightY = offsets[selected - 1];
    }

    final int[] layout(int count) {
        int[] offsets = new int[count];
        int step = Game.fontHeight + 12;
        int top = area.height - count * step >> 1;
        for (int i = 0; i < count; i++)
            offsets[i] = top + i * step;
        return offsets;
    }

    final void paint(Graphics g, ByteList labels, int[] offsets, byte selected) {
        GameScreen.menu.paint(g);
        game.setFont(game.normalFont);
        for (int i = 0; i < labels.count; i++)
            game.drawString(g, game.getString(labels.items[i]), area.width >> 1, offsets[i], Graphics.TOP | Graphics.HCENTER);
    }
}
