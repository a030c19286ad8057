/*
 * A message over the current screen. setMessage shows it. A prompt with soft keys closes with an
 * accept key (8, 21, 27) towards its first target or with back (29) towards its second, unless
 * that soft key is 37, no key; a notice without soft keys closes with any key. The chosen target
 * is the result and resultState; -5, the default target, only closes the box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class MessageBox {
    static int resultState;
    boolean visible;
    boolean closed;
    boolean dismissable;
    boolean modal;
    private Game game;
    private String text;
    private Vector lines;
    private int style;
    private int type;
    private boolean warning;
    private int leftKey;
    private int rightKey;
    private int yesTarget;
    private int noTarget;

    MessageBox(Game game) {
        this.game = game;
        reset();
    }

    final void reset() {
        visible = false;
        closed = false;
        text = null;
        warning = false;
        leftKey = rightKey = -1;
        yesTarget = noTarget = -5;
    }

    final void setType(int type) {
        this.type = type;
    }

    final void setWarning(boolean warning) {
        this.warning = warning;
    }

    /**
     * Style 3 is a prompt, style 2 a notice.
     */
    final void setMessage(String text, int style) {
        this.text = text;
        this.style = style;
        lines = TextPanel.wrap(game, text, Game.screenWidth - 46);
        closed = false;
        visible = true;
    }

    final void setSoftKeys(int left, int right) {
        leftKey = left;
        rightKey = right;
    }

    final void setTargets(int yes, int no) {
        yesTarget = yes;
        noTarget = no;
    }

    final void show() {
        if (text != null) {
            closed = false;
            visible = true;
        }
    }

    /**
     * Reads the key being handled; returns 0 while the box stays open.
     */
    final int getResult() {
        int key = game.lastKey;
        if (leftKey == -1)
            resultState = yesTarget;
        else if ((key == 8 || key == 21 || key == 27) && leftKey != 37)
            resultState = yesTarget;
        else if (key == 29 && rightKey != 37)
            resultState = noTarget;
        else
            return 0;
        closed = true;
        visible = false;
        text = null;
        return resultState;
    }

    final void paint(Graphics g) {
        int lineHeight = Game.fontHeight + 2;
        Rect box = new Rect(Game.screenWidth - 30, lines.size() * lineHeight + 16);
        box.x = 15;
        box.y = Game.screenHeight - box.height >> 1;
        Game.drawPanel(g, box, warning ? 0xCC0000 : 0x0050A0);
        game.setFont(game.normalFont);
        for (int i = 0; i < lines.size(); i++)
            game.drawString(g, (String) lines.elementAt(i), Game.screenWidth >> 1, box.y + 8 + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
        if (leftKey != -1)
            game.drawSoftKeys(leftKey, rightKey, g, game.normalFont);
    }
}
