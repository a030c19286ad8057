/*
 * A titled page of text, wrapped to the screen width, for help and credits; up and down scroll a
 * page that is longer than the panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class TextPanel {
    private Game game;
    private String title;
    private Vector lines;
    private int first;

    TextPanel(Game game) {
        this.game = game;
    }

    /**
     * Splits text at its line breaks, then between words so that no line is wider than width.
     */
    static Vector wrap(Screen screen, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = "";
            int from = start;
            while (from < end) {
                int space = text.indexOf(' ', from);
                if (space < 0 || space > end)
                    space = end;
                String word = text.substring(from, space);
                String joined = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && screen.stringWidth(joined) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = joined;
                }
                from = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    final void setText(String text, String title) {
        this.title = title;
        lines = wrap(game, text, Game.screenWidth - 32);
        first = 0;
    }

    final void showPage(int id, String title) {
        setText(game.getString(id), title);
    }

    private int visibleLines() {
        return (Game.screenHeight - Game.headerHeight - 2 * Game.fontHeight - 24) / (Game.fontHeight + 2);
    }

    final void scroll(boolean up) {
        if (up && first > 0)
            --first;
        else if (!up && first + visibleLines() < lines.size())
            ++first;
    }

    final void paint(Graphics g) {
        Rect panel = new Rect(Game.screenWidth - 16, Game.screenHeight - Game.fontHeight - 20);
        panel.x = 8;
        panel.y = 8;
        Game.drawPanel(g, panel, 0x0050A0);
        game.setFont(game.titleFont);
        game.drawString(g, title, Game.screenWidth >> 1, panel.y + 6, Graphics.TOP | Graphics.HCENTER);
        game.setFont(game.normalFont);
        int y = panel.y + Game.headerHeight + 4;
        for (int i = first; i < lines.size() && i < first + visibleLines(); i++) {
            game.drawString(g, (String) lines.elementAt(i), panel.x + 8, y, Graphics.TOP | Graphics.LEFT);
            y += Game.fontHeight + 2;
        }
    }
}
