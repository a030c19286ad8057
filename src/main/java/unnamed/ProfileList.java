/*
 * The profile screens: the list of profiles to select (11), rename (12) or delete (13), and name
 * entry (17) for a new profile, a renamed one or a tournament player. A slot is in use once a name
 * was accepted for it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ProfileList {
    static boolean refresh;
    Game game;
    GameScreen screen;
    byte[] profileIds = new byte[0];
    byte selected;
    int rowHeight;
    Rect selectionBox;
    Rect inputBox;
    int inputColor = 0x0050A0;
    Sprite[] inputFont;
    NameField nameField = new NameField();
    long blinkTimer;
    boolean cursorVisible;
    private int returnState;

    ProfileList(Game game, GameScreen screen) {
        this.game = game;
        this.screen = screen;
        inputFont = game.normalFont;
        rowHeight = Game.fontHeight + 8;
        selectionBox = new Rect(Game.screenWidth - 40, rowHeight);
        selectionBox.x = 20;
        inputBox = new Rect(Game.screenWidth - 40, rowHeight);
        inputBox.x = 20;
        inputBox.y = Game.screenHeight - rowHeight >> 1;
    }

    private int top() {
        return Game.headerHeight + 20;
    }

    final void select(int index) {
        selected = (byte) index;
        selectionBox.y = top() + index * rowHeight;
    }

    /**
     * returnState is where name entry leads: -1 for the first profile, 14 after creating, 12 after
     * renaming, 20 for a tournament player.
     */
    final void beginNameEntry(int returnState) {
        this.returnState = returnState;
        nameField.text = "";
    }

    final void accept() {
        int state = GameScreen.state;
        if (state == 12 || state == 13) {
            // Renaming and deleting are confirmed first; yes leads on to the state itself.
            screen.messageBox.setMessage(game.getString(state == 12 ? 21 : 22) + ": " + Game.profiles[profileIds[selected]].name, 3);
            screen.messageBox.setSoftKeys(3, 4);
            screen.messageBox.setTargets(state, 14);
            return;
        }
        if (state == 11) {
            Game.currentProfile = profileIds[selected];
            Game.profileUpdated = true;
            GameScreen.state = 32;
        } else if (state == 17) {
            String name = nameField.text;
            if (name.length() == 0)
                return;
            if (returnState == 20) {
                Game.players[GameScreen.roundNumber - 1].setName(name);
                GameScreen.state = GameScreen.roundNumber < GameScreen.playerCount ? 21 : 22;
            } else {
                Pet profile = Game.profiles[profileIds[selected]];
                profile.setName(name);
                if (returnState != 12) {
                    profile.inUse = true;
                    --Game.emptySlotCount;
                    Game.currentProfile = profile.slot;
                }
                profile.saveState();
                Game.profileUpdated = returnState != -1;
                GameScreen.state = returnState == -1 ? 0 : 32;
            }
        }
        if (Game.currentProfile != -1)
            Game.profiles[Game.currentProfile].saveSettings();
        screen.stateChanged = true;
    }

    final void cancel() {
        if (GameScreen.state == 17) {
            GameScreen.state = returnState == 12 ? 14 : returnState;
            screen.stateChanged = true;
        }
    }

    final void dispose() {
        profileIds = null;
        nameField = null;
    }

    final void paint(Graphics g) {
        game.setFont(game.titleFont);
        game.drawString(g, screen.title, Game.screenWidth >> 1, Game.fontHeight, Graphics.TOP | Graphics.HCENTER);
        if (GameScreen.state == 17)
            return;
        g.setColor(0xFFE070);
        g.fillRect(selectionBox.x, selectionBox.y, selectionBox.width, selectionBox.height);
        game.setFont(game.normalFont);
        for (int i = 0; i < profileIds.length; i++)
            game.drawString(g, Game.profiles[profileIds[i]].name, Game.screenWidth >> 1, top() + i * rowHeight + 4, Graphics.TOP | Graphics.HCENTER);
    }
}
