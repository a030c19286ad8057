/*
 * Runs the front-end menus as a state machine keyed by the static state number. Setting
 * stateChanged makes the next update() clear the row lists and call enterState(), which refills
 * nextStates with each row's target state plus a trailing back target, and labelIds with each
 * row's string id. keyPressed moves the 1-based selectedIndex or passes keys to the profile list,
 * text panel or result panel. activateSelected pushes the row onto stateStack and moves on, and
 * popState goes back and restores that row. loadStep must pass through counter steps 2 to 6 before
 * steps 7 to 10, and paint draws the state's view with any visible message box on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PuttPuttGolfMIDlet;

/**
 * State is split between static fields, which outlive any one instance, and instance fields that
 * enterState rebuilds on every state change; setActive(false) clears the background and the
 * per-visit objects.
 */
public final class GameScreen extends BaseScreen {
    
    /**
     * Supplies strings, fonts, the clock, soft-key drawing and the screen switch used when a game
     * starts.
     */
    Game game;
    
    /**
     * Current menu screen number. Assigning it alone changes nothing on screen until stateChanged
     * is set or a path calls enterState directly, as update does for state 32.
     */
    public static int state;
    /**
     * Set to selectedIndex + 1 in state 20, so rows 1 to 3 give 2 to 4 players; entering state 20
     * resets it to 0.
     */
    public static int playerCount = 0;
    /**
     * Counts passes through state 21, which shows it in that state's title; states 20, 30 and 31
     * reset it to 0.
     */
    public static int roundNumber = 0;
    
    /**
     * Parallel to labelIds: entry i is the target of row i + 1, and one extra last entry is the
     * back target read by popState. Activation requires selectedIndex < count, so that last entry
     * is never picked as a row.
     */
    ByteList nextStates;
    
    /**
     * 1-based row number. Key handling wraps it between 1 and labelIds.count, and every forward
     * move resets it to 1 after pushing the old value onto stateStack.
     */
    byte selectedIndex = 1;
    
    /**
     * String ids of the visible rows, in order. Besides being drawn, the ids decide toggles in
     * state 3, the game mode in state 18 and the course in state 28.
     */
    private ByteList labelIds;
    
    /**
     * Y positions per row from menuRenderer.layout, indexed by row; paintMenu and
     * MenuRenderer.highlight both read it, so it must be relaid whenever labelIds changes.
     */
    private int[] labelOffsets;
    
    /**
     * String id of the current help page, kept between 64 and 67.
     */
    private byte helpPage;
    
    /**
     * String id drawn as the left soft key; 37 also disables the accept keys in keyPressed.
     */
    private int leftSoftKey;
    
    /**
     * String id drawn as the right soft key; 37 also disables the back key in keyPressed.
     */
    private int rightSoftKey;
    
    /**
     * Heading passed to the text panel and drawn over the hole chart.
     */
    String title;
    
    /**
     * Result panel for states 23 to 25 and 30, created on first use and kept afterwards.
     */
    private ResultPanel profileScreen;
    
    /**
     * Name-entry and profile-pick list. Created on demand by several states, and disposed and
     * nulled when popState returns to state 0 or when state 31 starts a game.
     */
    private ProfileList profileList;
    
    /**
     * Copied from Game.screenWidth at load step 2 and used to centre the title and chart cursor.
     */
    private int screenWidth;
    
    /**
     * Frame of the hole chart, rebuilt each time state 29 is entered and dropped by
     * setActive(false).
     */
    private Rect dialogBox;
    
    /**
     * Highlight bar of the hole chart; its width is fixed on entry and paint moves its y to the
     * cursor row.
     */
    private Rect cursor;
    
    /**
     * Help and about page view, created on first use and dropped when the menu returns to state 0
     * or a game starts.
     */
    private TextPanel textPanel;
    
    /**
     * Static background image loaded at load step 7 only while null, so it survives between visits
     * until setActive(false) clears it.
     */
    public static Image background;
    
    /**
     * Lays out and paints the plain list menus of states 3, 14 and 15, and supplies layout offsets
     * for every list.
     */
    private MenuRenderer menuRenderer;
    
    /**
     * Static menu sprite built once at load step 8; setState receives the current moveBlocked
     * value after each move.
     */
    public static SpriteMenu menu;
    
    /**
     * String id of the current about page, 69 or 72.
     */
    private byte aboutPage;
    
    /**
     * Modal message used for confirmations, refusals and results. Created at load step 4; several
     * paths recreate it when null before use.
     */
    MessageBox messageBox;
    /**
     * 1 when the highlighted row cannot be chosen, 0 otherwise. Set by row moves in states 22, 27
     * and 28 and reset by enterState.
     */
    public static int moveBlocked = 0;
    /**
     * True only after the result state 7 saw a known game mode. applyGameMode reads it to decide
     * whether mode 1 resumes and whether mode 2 takes the practice course; state 0 and load step 2
     * clear it.
     */
    private boolean selectedSlotValid;
    /**
     * Set by states 23 to 25 when an award message is prepared, so paint shows the box before
     * drawing the panel.
     */
    private boolean showingMessage;
    /**
     * Set when a locked-course refusal is prepared in states 18 and 28, so paint shows the box
     * after the menu has been drawn once.
     */
    private boolean showingError;
    /**
     * When true, enterState resets moveBlocked; a key press while a message box is visible clears
     * it, and popState sets it.
     */
    private boolean needsRedraw;
    /**
     * Set when the LoadTask thread starts, so the next entry into state 0 skips the menu music
     * once.
     */
    private boolean skipIntroMusic;
    /**
     * Row numbers of earlier menus, one pushed per forward step, popped by popState and
     * processPendingState to restore the highlight on return.
     */
    ByteList stateStack;
    
    /**
     * Timer queue of capacity 10; load step 9 adds its one entry.
     */
    private IntQueue timers;
    
    /**
     * Static per-row records; enterState clears them on every state except 6, and paintMenu looks
     * up the entry of the selected row.
     */
    public static ObjectList scoreRecords;

    
    /**
     * Only stores game; the lists, message box and other objects exist only after loadStep has run
     * counter steps 3 and 4.
     */
    public GameScreen(Game game) {
        this.game = game;
    }
    
    /**
     * Finishes an action confirmed in a message box. keyPressed calls it after copying
     * MessageBox.resultState into state, so state here is the box's accept target.
     */
    private void processPendingState() {
        switch (state) {
            // Target 12 opens name entry tagged 12 and switches to the name-entry state 17 without
            // a rebuild, because keyPressed sets stateChanged afterwards.
            case 12:
                this.profileList.beginNameEntry(12);
                state = 17;
                return;
            // Target 13 marks the selected profile deleted. In multiplayer the profile is made
            // current and reset at once; the rest of the deletion runs in update() once state 32
            // has turned into 14.
            case 13:
                if (Game.isMultiplayer) {
                    byte profileId;
                    Game.currentProfile = profileId = this.profileList.profileIds[this.profileList.selected];
                    Game.profiles[profileId].loadFromStorage();
                    Game.profiles[profileId].reset();
                    Game.profiles[profileId].saveState();
                    Game.profiles[profileId].saveSettings();
                }
                
                Game.profileDeleted = true;
                // Restores the highlighted row from the stack top, the same way popState does, but
                // the next state is fixed at 32 instead of the back target.
                this.selectedIndex = (byte) this.stateStack.items[this.stateStack.count - 1];
                this.stateStack.remove(this.stateStack.count - 1);
                state = 32;
                break;
            // Target 20 rebuilds the path main menu row 1 to state 8 row 4. Row 4 of state 8 is
            // the mode-3 row, and the single stack entry 1 makes the back key from state 8 land on
            // main menu row 1.
            case 20:
                this.selectedIndex = 4;
                this.stateStack.count = 0;
                this.stateStack.add(1);
                state = 8;
                return;
            default:
                break;
        }
    }
    
    /**
     * Handles one key. While a message box is visible the key only resolves the box; otherwise
     * name entry in state 17 takes the keys, and every other state dispatches on the key code
     * first and the state second.
     */
    protected final void keyPressed(int keyCode) {
        if (this.messageBox.visible) {
            this.needsRedraw = false;
            
            // The box result is read before closed is tested; keys that do not close the box
            // change nothing else.
            int selectedAction = this.messageBox.getResult();
            if (this.messageBox.closed) {
                // A result of -5 is the cancel target passed to setTargets in several places; it
                // keeps the current state instead of adopting resultState.
                if (selectedAction != -5) {
                    switch (keyCode) {
                        // Accept keys adopt the box's accept target. Target 9 starts a LoadTask
                        // thread and returns to the main menu with skipIntroMusic set, so
                        // enterState(0) does not restart the music for that visit.
                        case 8:
                        case 21:
                        case 27:
                            state = MessageBox.resultState;
                            System.out.println("state=" + state);
                            if (state == 9) {
                                (new Thread(new LoadTask(this))).start();
                                this.skipIntroMusic = true;
                                state = 0;
                                processPendingState();
                                this.stateChanged = true;
                                return;
                            }
                            processPendingState();
                            this.stateChanged = true;
                            return;
                        // Key 29 also adopts resultState; returning to name entry clears the field
                        // so typing starts from an empty name.
                        case 29:
                            if ((state = MessageBox.resultState) == 17) {
                                this.profileList.nameField.text = "";
                            }
                            
                            this.stateChanged = true;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // On cancel the menu is not rebuilt. The main menu's quit prompt stopped the music
                // before opening, so the cancel path in state 0 plays sound 0 again.
                this.stateChanged = false;
                if (state == 0) {
                    Game.soundPlayer.play(0);
                    return;
                }
            }
        } else {
            switch (state) {
                // Name entry: keys 27 and 8 accept, while 21 goes to the text field here unlike in
                // the menus. Key 29 edits the field while it holds text; with empty text it
                // cancels only when a current profile exists, and otherwise does nothing.
                case 17: {
                    ProfileList list = this.profileList;
                    if (keyCode != 27 && keyCode != 8) {
                        if (keyCode == 29) {
                            if (list.nameField.text.length() > 0) {
                                list.nameField.handleKey(keyCode);
                                return;
                            }
                            if (Game.currentProfile != -1) {
                                list.cancel();
                                return;
                            }
                        } else if (list.nameField != null && state == 17) {
                            list.nameField.handleKey(keyCode);
                        }
                        return;
                    }
                    list.accept();
                    return;
                }
                default:
                    // Key codes are grouped by effect: 1/18 and 6/24 move the row back or forward,
                    // 2/20 and 5/22 only move the profile list in state 10, 8/21/27 accept, and 29
                    // goes back.
                    switch (keyCode) {
                        // Steps one row back in list menus, scrolls the text panel with
                        // scroll(true), moves up in profile lists, or passes confirm(true) to the
                        // result panel.
                        case 1:
                        case 18:
                            switch (state) {
                                case 0:
                                case 3:
                                case 8:
                                case 14:
                                case 15:
                                case 18:
                                case 20:
                                case 22:
                                case 27:
                                case 28:
                                    // Wraps from the first row to the last: with 4 rows, row 1
                                    // goes to row 4.
                                    --this.selectedIndex;
                                    if (this.selectedIndex <= 0) {
                                        this.selectedIndex = (byte) this.labelIds.count;
                                    }
                                    
                                    // Rows past the profile's last open course are blocked in
                                    // states 22 and 28. For example, with course 1 open, rows 1
                                    // and 2 are open and row 3 is blocked. In state 27 below
                                    // level 9, only the row labelled 54 is open.
                                    if (state != 22 && state != 28) {
                                        if (state == 27) {
                                            if (Game.profiles[Game.currentProfile].getLevel() < 9) {
                                                if (this.labelIds.items[this.selectedIndex - 1] != 54) {
                                                    moveBlocked = 1;
                                                } else {
                                                    moveBlocked = 0;
                                                }
                                            } else {
                                                moveBlocked = 0;
                                            }
                                        }
                                    } else if ((byte) (this.selectedIndex - 1) > Game.profiles[Game.currentProfile].getLastOpenCourse()) {
                                        moveBlocked = 1;
                                    } else {
                                        moveBlocked = 0;
                                    }
                                    
                                    // Moves the highlight bar to the new row's offset, then passes
                                    // the blocked flag to the menu sprite when it exists.
                                    MenuRenderer.highlight(this.labelOffsets, this.selectedIndex);
                                    if (menu != null) {
                                        menu.setState(moveBlocked);
                                        return;
                                    }
                                    break;
                                // Help and about pages scroll instead of changing rows.
                                case 4:
                                case 5:
                                    this.textPanel.scroll(true);
                                    return;
                                case 10:
                                case 11:
                                case 12:
                                // Profile pick lists wrap and move selectionBox by whole rows.
                                // With 3 profiles, moving back from index 0 selects index 2 and
                                // moves the box down by 2 row heights.
                                case 13: {
                                    ProfileList list = this.profileList;
                                    switch (state) {
                                        case 11:
                                        case 12:
                                        case 13:
                                            if (list.profileIds.length > 0) {
                                                if (list.selected > 0) {
                                                    --list.selected;
                                                    list.selectionBox.y -= list.rowHeight;
                                                    return;
                                                }
                                                list.selected = (byte) (list.profileIds.length - 1);
                                                list.selectionBox.y += list.rowHeight * (list.profileIds.length - 1);
                                            }
                                            break;
                                        case 17:
                                            return;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                // Result panels take the move as confirm(true); forward moves pass
                                // false.
                                case 23:
                                case 24:
                                case 25:
                                case 30:
                                    this.profileScreen.confirm(true);
                                    return;
                                // Hole chart: moveChartCursor(1) here, 2 for forward moves, and 0
                                // once when the chart is entered.
                                case 29:
                                    Game.moveChartCursor(1);
                                    break;
                                default:
                                    break;
                            }
                            return;
                        // Only state 10 reacts: list.selected drops by one and stays at 0 or
                        // above.
                        case 2:
                        case 20:
                            switch (state) {
                                case 10: {
                                    ProfileList list = this.profileList;
                                    switch (state) {
                                        case 10:
                                            if (list.selected > 0) {
                                                --list.selected;
                                            }
                                            return;
                                        case 17:
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                default:
                                    break;
                            }
                            return;
                        // Only state 10 reacts: list.selected rises by one and stays at 4 or
                        // below.
                        case 5:
                        case 22:
                            switch (state) {
                                case 10: {
                                    ProfileList list = this.profileList;
                                    switch (state) {
                                        case 10:
                                            if (list.selected < 4) {
                                                ++list.selected;
                                            }
                                            return;
                                        case 17:
                                            return;
                                        default:
                                            return;
                                    }
                                }
                                default:
                                    break;
                            }
                            return;
                        // Mirrors the backward move: one row forward, text scroll(false), profile
                        // list down, or confirm(false).
                        case 6:
                        case 24:
                            switch (state) {
                                case 0:
                                case 3:
                                case 8:
                                case 14:
                                case 15:
                                case 18:
                                case 20:
                                case 22:
                                case 27:
                                case 28:
                                    // Wraps from the last row to the first: with 4 rows, row 4
                                    // goes to row 1.
                                    ++this.selectedIndex;
                                    if (this.selectedIndex > this.labelIds.count) {
                                        this.selectedIndex = 1;
                                    }
                                    
                                    // Applies the same blocking rules as the backward move to the
                                    // new row.
                                    if (state != 22 && state != 28) {
                                        if (state == 27) {
                                            if (Game.profiles[Game.currentProfile].getLevel() < 9) {
                                                if (this.labelIds.items[this.selectedIndex - 1] != 54) {
                                                    moveBlocked = 1;
                                                } else {
                                                    moveBlocked = 0;
                                                }
                                            } else {
                                                moveBlocked = 0;
                                            }
                                        }
                                    } else if ((byte) (this.selectedIndex - 1) > Game.profiles[Game.currentProfile].getLastOpenCourse()) {
                                        moveBlocked = 1;
                                    } else {
                                        moveBlocked = 0;
                                    }
                                    
                                    MenuRenderer.highlight(this.labelOffsets, this.selectedIndex);
                                    if (menu != null) {
                                        menu.setState(moveBlocked);
                                        return;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    this.textPanel.scroll(false);
                                    return;
                                case 10:
                                case 11:
                                case 12:
                                case 13: {
                                    ProfileList list = this.profileList;
                                    switch (state) {
                                        case 11:
                                        case 12:
                                        case 13:
                                            // Wraps from the last profile to index 0, moving the
                                            // box up by length - 1 rows; with 3 profiles, 2 rows.
                                            if (list.profileIds.length > 0) {
                                                if (list.selected < list.profileIds.length - 1) {
                                                    ++list.selected;
                                                    list.selectionBox.y += list.rowHeight;
                                                    return;
                                                }
                                                list.selected = 0;
                                                list.selectionBox.y -= list.rowHeight * (list.profileIds.length - 1);
                                            }
                                            break;
                                        case 17:
                                            return;
                                        default:
                                            break;
                                    }
                                    return;
                                }
                                case 23:
                                case 24:
                                case 25:
                                case 30:
                                    this.profileScreen.confirm(false);
                                    return;
                                case 29:
                                    Game.moveChartCursor(2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Accept keys run activateSelected unless the state turned the left soft
                        // key off.
                        case 8:
                        case 21:
                        case 27:
                            // A leftSoftKey of 37 turns the accept keys off for this state.
                            if (this.leftSoftKey != 37) {
                                this.activateSelected();
                                return;
                            }
                            break;
                        case 29:
                            // A rightSoftKey of 37 turns the back key off for this state.
                            if (this.rightSoftKey != 37) {
                                switch (state) {
                                    // The main menu opens the quit prompt (string 15) with targets
                                    // -2 and -5 rather than calling popState; the cancel branch
                                    // above restarts the music that this stops.
                                    case 0:
                                        MusicPlayer.stop();
                                        this.messageBox.setMessage(this.game.getString(15), 3);
                                        this.messageBox.setSoftKeys(3, 4);
                                        this.messageBox.setTargets(-2, -5);
                                        return;
                                    // Profile states cancel the list and then also run popState
                                    // after the switch.
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 17:
                                        this.profileList.cancel();
                                        break;
                                    case 18:
                                        this.popState();
                                        return;
                                    // In mode 3 the course menu's back target would be the
                                    // player-count state 20; this returns to the game mode menu at
                                    // row 4 with stack [1] instead, the same rebuild as
                                    // processPendingState target 20.
                                    case 22:
                                        if (Game.gameMode == 3) {
                                            this.selectedIndex = 4;
                                            this.stateStack.count = 0;
                                            this.stateStack.add(1);
                                            state = 8;
                                            this.stateChanged = true;
                                            this.needsRedraw = true;
                                            return;
                                        }
                                        this.popState();
                                        return;
                                    default:
                                        break;
                                }
                                this.popState();
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }
    
    /**
     * Accepts the highlighted row. The common pattern is: state becomes nextStates[selectedIndex -
     * 1], the row is pushed onto stateStack, selectedIndex resets to 1 and stateChanged asks
     * update() to rebuild.
     */
    private void activateSelected() {
        switch (state) {
            case 0:
                // The < count test excludes the trailing back target, so only labelled rows lead
                // forward.
                if (this.selectedIndex < this.nextStates.count) {
                    switch (state = this.nextStates.items[this.selectedIndex - 1]) {
                        // Target 9 is not entered directly. State returns to 0 and a confirmation
                        // (string 173) is shown with targets 9 and -5; accepting it runs
                        // keyPressed's LoadTask branch.
                        case 9:
                            state = 0;
                            MusicPlayer.stop();
                            this.messageBox.dismissable = false;
                            this.messageBox.modal = false;
                            this.messageBox.setMessage(this.game.getString(173), 3);
                            this.messageBox.setSoftKeys(3, 4);
                            this.messageBox.setTargets(9, -5);
                            return;
                        default:
                            this.stateChanged = true;
                            this.stateStack.add(this.selectedIndex);
                            this.selectedIndex = 1;
                            return;
                    }
                }
                break;
            // Options rows labelled 16, 51 and 52 toggle a flag in place without leaving the menu.
            // Turning music on plays sound 1 and turning it off stops playback; turning feedback
            // on plays a sample.
            case 3:
                if (this.labelIds.get(this.selectedIndex - 1) == 16) {
                    if (!MusicPlayer.enabled) {
                        MusicPlayer.enabled = true;
                        Game.soundPlayer.play(1);
                        return;
                    }
                    MusicPlayer.enabled = false;
                    MusicPlayer.stop();
                    return;
                }
                if (this.labelIds.get(this.selectedIndex - 1) == 51) {
                    if (!Game.settingEnabled) {
                        Game.settingEnabled = true;
                        return;
                    }
                    Game.settingEnabled = false;
                    return;
                }
                if (this.labelIds.get(this.selectedIndex - 1) == 52) {
                    if (!Game.feedbackEnabled) {
                        Game.feedbackEnabled = true;
                        this.game.playFeedback();
                        return;
                    }
                    Game.feedbackEnabled = false;
                    return;
                }
                // Any other options row navigates to its target.
                if (this.selectedIndex < this.nextStates.size()) {
                    state = this.nextStates.get(this.selectedIndex - 1);
                    this.stateChanged = true;
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                    return;
                }
                break;
            case 4:
                // helpPage is the string id of the help page, stepped 64 to 67. For example,
                // pressing on 67 wraps to 64 and page 1.
                ++this.helpPage;
                ++Game.pageNumber;
                if (this.helpPage > 67) {
                    this.helpPage = 64;
                    Game.pageNumber = 1;
                }
                this.textPanel.showPage(this.helpPage, this.title);
                return;
            case 5: {
                // aboutPage is a string id. 69 + 3 = 72 shows page 2. The next press gives 75,
                // which wraps to 69 and rebuilds the first page the same way enterState does.
                this.aboutPage += 3;
                String text;
                if (this.aboutPage <= 72) {
                    Game.pageNumber = 2;
                    text = this.game.getString(72);
                } else {
                    Game.pageNumber = 1;
                    this.aboutPage = 69;
                    text = (new StringBuffer()).append("PuttPuttGolf\n").append(this.game.getString(69)).append("\n").append(this.game.getString(70)).append("1.0.0").append("\n").append(this.game.getString(71)).toString();
                }
                this.textPanel.setText(text, this.title);
                return;
            }
            case 8:
                if (this.selectedIndex < this.nextStates.size()) {
                    // The mode is the row index: rows 1 to 4 give modes 0 to 3. Row 4 gives mode
                    // 3, whose target 20 is the player-count menu.
                    Game.gameMode = (byte) (this.selectedIndex - 1);
                    state = this.nextStates.get(this.selectedIndex - 1);
                    this.stateChanged = true;
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                    return;
                }
                break;
            // Every profile state, including name entry, delegates accept to the list.
            case 10:
            case 11:
            case 12:
            case 13:
            case 17:
                this.profileList.accept();
                return;
            case 15: {
                // The language row's string base is looked up by its 0-based index and the strings
                // reloaded before popState returns to the options menu.
                int langBase = PuttPuttGolfMIDlet.lookupLangBase(this.labelIds, this.selectedIndex - 1);
                this.game.loadStrings(langBase);
                popState();
            }
            // falls through to case 14
            case 14:
                // Profile menu checks use a fresh empty-slot count. The new-profile row (label 19)
                // is refused with string 89 when no slot is empty; rows 20 and 22 are refused with
                // strings 137 and 90 when 3 of the 4 slots are empty, that is with one profile.
                if ((Game.emptySlotCount = countEmptySlots()) == 0 && this.labelIds.get(this.selectedIndex - 1) == 19) {
                    this.messageBox.setMessage(this.game.getString(89), 3);
                    this.messageBox.setSoftKeys(37, 7);
                    this.messageBox.setTargets(-1, 14);
                    this.stateChanged = true;
                    return;
                }
                if (this.labelIds.get(this.selectedIndex - 1) == 20 && Game.emptySlotCount == 3) {
                    this.messageBox.setMessage(this.game.getString(137), 3);
                    this.messageBox.setSoftKeys(37, 7);
                    this.messageBox.setTargets(-1, 14);
                    this.stateChanged = true;
                    return;
                }
                if (this.labelIds.get(this.selectedIndex - 1) == 22 && Game.emptySlotCount == 3) {
                    this.messageBox.setMessage(this.game.getString(90), 3);
                    this.messageBox.setSoftKeys(37, 7);
                    this.messageBox.setTargets(-1, 14);
                    return;
                }
                // Otherwise ProfileList.refresh is set before moving to the chosen list state.
                if (this.selectedIndex < this.nextStates.size()) {
                    ProfileList.refresh = true;
                    state = this.nextStates.get(this.selectedIndex - 1);
                    this.stateChanged = true;
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                    return;
                }
                break;
            // Play menu: the mode is the row's label minus 25, so labels 25, 26 and 27 give modes
            // 0, 1 and 2. Rows other than 26 are refused with string 96 while the selected course
            // is locked; showingError makes paint show that box after the menu.
            case 18:
                this.showingError = false;
                if (this.messageBox == null) {
                    this.messageBox = new MessageBox(this.game);
                }
                
                this.messageBox.dismissable = false;
                this.messageBox.modal = false;
                Game.gameMode = (byte) (this.labelIds.items[this.selectedIndex - 1] - 25);
                if (this.labelIds.items[this.selectedIndex - 1] != 26
                        && !Game.profiles[Game.currentProfile].isCourseUnlocked(Game.selectedCourse)) {
                    this.messageBox.setMessage(this.game.getString(96), 3);
                    this.messageBox.setSoftKeys(37, 7);
                    this.messageBox.setTargets(-1, 18);
                    this.game.clock.reset();
                    this.showingError = true;
                    return;
                }
                if (this.selectedIndex < this.nextStates.count) {
                    state = this.nextStates.items[this.selectedIndex - 1];
                    this.stateChanged = true;
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                }
                this.messageBox.show();
                return;
            case 20:
                if (this.nextStates.size() > 0) {
                    // Row 1 gives 2 players; every row leads to the first target, state 21.
                    playerCount = this.selectedIndex + 1;
                    state = this.nextStates.get(0);
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                    this.stateChanged = true;
                    return;
                }
                break;
            case 22: {
                boolean accepted = false;
                // Course rows above the last open course are refused with string 149. An accepted
                // row becomes the course, 0-based.
                if ((byte) (this.selectedIndex - 1) <= Game.profiles[Game.currentProfile].getLastOpenCourse()) {
                    accepted = true;
                    Game.selectedCourse = (byte) (this.selectedIndex - 1);
                    this.stateStack.add(this.selectedIndex);
                    this.selectedIndex = 1;
                    this.stateChanged = true;
                    Game.resetCourse();
                }
                if (accepted) {
                    // After acceptance the mode picks the next step: mode 1 goes to the hole chart
                    // 29, mode 2 starts play through 31, mode 3 goes to the hole-set menu 27.
                    switch (Game.gameMode) {
                        case 1:
                            state = this.nextStates.get(0);
                            return;
                        case 2:
                            state = 31;
                            return;
                        case 3:
                            state = 27;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // A refused course shows warning string 149 and leaves state and row unchanged.
                if (this.messageBox == null) {
                    this.messageBox = new MessageBox(this.game);
                }
                
                this.messageBox.setType(1);
                this.messageBox.reset();
                this.messageBox.setWarning(true);
                this.messageBox.setMessage(this.game.getString(149), 2);
                return;
            }
            case 27:
                if (this.nextStates.size() > 0) {
                    boolean accepted = false;
                    
                    // Row 1 starts at hole 0. Rows 2 and 3 need a level above 8: row 2 starts at
                    // hole 9 and row 3 at hole 0. This matches the blocked marking, where below
                    // level 9 only the row labelled 54 is open.
                    Game.holeSelection = (byte) (this.selectedIndex - 1);
                    byte level = Game.profiles[Game.currentProfile].getLevel();
                    switch (Game.holeSelection) {
                        case 0:
                            Game.startHole = 0;
                            accepted = true;
                            break;
                        case 1:
                            if (level > 8) {
                                Game.startHole = 9;
                                accepted = true;
                            }
                            break;
                        case 2:
                            if (level > 8) {
                                Game.startHole = 0;
                                accepted = true;
                            }
                            break;
                        default:
                            break;
                    }
                    
                    if (accepted) {
                        state = this.nextStates.get(0);
                        this.stateStack.add(this.selectedIndex);
                        this.selectedIndex = 1;
                        this.stateChanged = true;
                        return;
                    }
                    // A refused hole set shows warning string 150 and stays in state 27.
                    this.messageBox.setType(1);
                    this.messageBox.reset();
                    this.messageBox.setWarning(true);
                    this.messageBox.setMessage(this.game.getString(150), 2);
                    return;
                }
                break;
            case 28:
                // Mode 1 course menu: an open row labelled 43, 44 or 45 picks course 0, 1 or 2. A
                // locked course shows string 96 through showingError; otherwise state 24 shows the
                // result panel.
                Game.gameMode = 1;
                if ((byte) (this.selectedIndex - 1) <= Game.profiles[Game.currentProfile].getLastOpenCourse()) {
                    if (this.labelIds.items[this.selectedIndex - 1] == 43) {
                        Game.selectedCourse = 0;
                    } else if (this.labelIds.get(this.selectedIndex - 1) == 44) {
                        Game.selectedCourse = 1;
                    } else if (this.labelIds.get(this.selectedIndex - 1) == 45) {
                        Game.selectedCourse = 2;
                    }
                    
                    this.showingError = false;
                    if (this.messageBox == null) {
                        this.messageBox = new MessageBox(this.game);
                    }
                    
                    this.messageBox.reset();
                    this.messageBox.setWarning(false);
                    if (!Game.profiles[Game.currentProfile].isCourseUnlocked(Game.selectedCourse)) {
                        this.messageBox.setMessage(this.game.getString(96), 3);
                        this.messageBox.setSoftKeys(37, 7);
                        this.messageBox.setTargets(-1, 28);
                        this.game.clock.reset();
                        this.showingError = true;
                        return;
                    }
                    state = 24;
                    this.stateStack.add(this.selectedIndex);
                    this.stateChanged = true;
                    this.selectedIndex = 1;
                    return;
                }
                // Rows past the last open course are refused with warning string 149, as in state
                // 22.
                if (this.messageBox == null) {
                    this.messageBox = new MessageBox(this.game);
                }
                
                this.messageBox.setType(1);
                this.messageBox.reset();
                this.messageBox.setWarning(true);
                this.messageBox.setMessage(this.game.getString(149), 2);
                return;
            case 29:
                // The start hole is 0-based: cursor row 2 with scroll offset 3 gives hole 4. In
                // mode 1 it is also stored as the course's resume hole.
                Game.startHole = (byte) (Game.chartCursorRow - 1 + Game.chartScrollOffset);
                if (Game.gameMode == 1) {
                    Game.profiles[Game.currentProfile].resumeHoles[Game.selectedCourse] = Game.startHole;
                }
                
                state = this.nextStates.get(0);
                this.stateChanged = true;
                return;
            case 30:
                // The result panel's accept leaves for screen 2 with the round counter cleared.
                this.game.nextScreenId = 2;
                roundNumber = 0;
                this.game.changeScreen();
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns to the back target, the last nextStates entry, and restores the row saved when this
     * menu was entered. Returning to the main menu drops the text panel and disposes the profile
     * list, so later states recreate them.
     */
    private void popState() {
        state = this.nextStates.items[this.nextStates.count - 1];
        this.stateChanged = true;
        // With an empty stack the current row number is kept.
        if (this.stateStack.count > 0) {
            this.selectedIndex = (byte) this.stateStack.items[this.stateStack.count - 1];
            this.stateStack.remove(this.stateStack.count - 1);
        }
        
        this.needsRedraw = true;
        if (state == 0) {
            if (this.textPanel != null) {
                this.textPanel = null;
            }
            
            if (this.profileList != null) {
                this.profileList.dispose();
                this.profileList = null;
            }
        }
    }
    
    /**
     * Deactivation stops music, drops the background and chart rectangles, nulls the stack and
     * sets stateChanged so the next update rebuilds the menu. Activation does nothing here.
     */
    protected final void setActive(boolean active) {
        if (!active) {
            MusicPlayer.stop();
            background = null;
            this.selectedIndex = 1;
            if (this.stateStack != null) {
                this.stateStack.count = 0;
            }
            
            this.stateStack = null;
            this.stateChanged = true;
            this.cursor = null;
            this.dialogBox = null;
        }
    }
    
    /**
     * Runs one load step per call and advances loadCounter. Steps 2 to 6 run only while
     * initialized is false, and step 6 sets it, so later calls run steps 7 to 10; other counter
     * values only advance. A resume call just repaints and, outside the main menu, stops music
     * without advancing.
     */
    protected final void loadStep(boolean resume) {
        this.game.requestRepaint();
        if (resume) {
            switch (state) {
                case 0:
                    return;
                default:
                    MusicPlayer.stop();
                    return;
            }
        }
        if (!this.initialized) {
            switch (this.loadCounter) {
                // Step 2 clears the per-visit flags and takes the screen width.
                case 2:
                    this.selectedSlotValid = false;
                    this.skipIntroMusic = false;
                    Game.continueGame = false;
                    this.needsRedraw = true;
                    this.stateChanged = true;
                    this.screenWidth = Game.screenWidth;
                    break;
                case 3:
                    this.menuRenderer = new MenuRenderer();
                    this.nextStates = new ByteList();
                    this.labelIds = new ByteList();
                    this.stateStack = new ByteList();
                    break;
                // Step 4 sets both soft keys to 37 so no key acts until enterState assigns real
                // ones.
                case 4:
                    this.timers = new IntQueue(10);
                    scoreRecords = new ObjectList(5, (byte) 0);
                    this.rightSoftKey = 37;
                    this.leftSoftKey = 37;
                    this.messageBox = new MessageBox(this.game);
                    this.labelOffsets = new int[5];
                    break;
                // Step 5 picks the first state: a finished game with a profile shows result 7, no
                // profile opens profile creation 9, and otherwise the main menu 0.
                case 5:
                    if (Game.currentProfile != -1 && Game.gameFinished) {
                        state = 7;
                        break;
                    }
                    if (Game.currentProfile == -1) {
                        state = 9;
                        break;
                    }
                    state = 0;
                    break;
                case 6:
                    Game.gameFinished = false;
                    this.initialized = true;
                    break;
                default:
                    break;
            }
            
            ++this.loadCounter;
            return;
        }
        switch (this.loadCounter) {
            case 7:
                // Step 7 loads the static background only once.
                if (background == null) {
                    background = FrameLoader.loadImage(1029);
                }
                break;
            case 8:
                // Step 8 builds the static menu sprite once, attaching frames 1026 to model 1024,
                // and gives it the current blocked flag.
                if (menu == null) {
                    Frame[] frames = FrameLoader.loadFrames(1026);
                    GameCanvas bundle;
                    (bundle = FrameLoader.loadModel(1024)).setParts(frames);
                    (menu = new SpriteMenu()).sprite = bundle;
                    menu.setState(moveBlocked);
                }
                break;
            case 9: {
                // Step 9 queues one timer entry; with a screen width of 176, values[1] is 88 + 10
                // = 98.
                int[] values = new int[5];
                values[1] = (this.screenWidth >> 1) + 10;
                values[3] = 52;
                values[4] = 38;
                this.timers.add(12, values);
                break;
            }
            case 10:
                // Step 10 ends loading for both the game and this screen.
                Game.showLoading = false;
                this.loading = false;
                break;
            default:
                break;
        }
        
        ++this.loadCounter;
    }
    
    /**
     * Called every tick with three jobs in priority order: rebuild after a state change, resolve
     * the state-32 message into state 14 or 0, and persist pending profile changes in states 0 and
     * 14. Each returns, so only one runs per tick.
     */
    protected final void update() {
        if (this.stateChanged) {
            // State 6 keeps the previous lists so paintMenu can still draw the earlier menu under
            // its message.
            if (state != 6) {
                if (this.nextStates != null) {
                    this.nextStates = new ByteList();
                }
                
                if (this.labelIds != null) {
                    this.labelIds = new ByteList();
                }
                
                this.nextStates.count = 0;
                this.labelIds.count = 0;
            }
            
            this.enterState();
            this.stateChanged = false;
            this.game.requestRepaint();
            return;
        }
        // On the tick after the state-32 message is built, a deletion leads to the profile menu 14
        // and an update to the main menu 0; enterState is called directly without setting
        // stateChanged.
        if (state == 32) {
            if (Game.profileDeleted) {
                state = 14;
            } else if (Game.profileUpdated) {
                state = 0;
            }
            
            this.enterState();
            this.stateChanged = false;
            return;
        }
        // The main menu saves settings once for a pending update and clears the flag.
        if (state == 0) {
            if (Game.profileUpdated) {
                Game.profiles[Game.currentProfile].saveSettings();
            }
            
            Game.profileUpdated = false;
            return;
        }
        if (state == 14) {
            // Completes a deletion unless only one profile is left (3 empty slots). If the deleted
            // profile was current, the current profile moves to the first other id in the list;
            // the slot is then reset and saved, and the empty count grows by one.
            if (Game.profileDeleted && Game.emptySlotCount < 3) {
                byte profileId;
                if ((profileId = this.profileList.profileIds[this.profileList.selected]) == Game.currentProfile) {
                    // move the current profile to another remaining one
                    for (int i = 0; i < this.profileList.profileIds.length; ++i) {
                        if (profileId != this.profileList.profileIds[i]) {
                            Game.currentProfile = this.profileList.profileIds[i];
                            break;
                        }
                    }
                }
                
                ++Game.emptySlotCount;
                Game.profiles[profileId].loadFromStorage();
                Game.profiles[profileId].reset();
                Game.profiles[profileId].saveState();
                Game.profiles[profileId].saveSettings();
            }
            
            Game.profileDeleted = false;
        }
    }
    
    protected final void onShow() {
    }
    
    /**
     * Lays out offsets for the current row count; must follow any change to labelIds.
     */
    private void updateLabels() {
        this.labelOffsets = this.menuRenderer.layout(this.labelIds.count);
    }
    
    /**
     * Builds the view of the current state: first the music, then the row lists, title and soft
     * keys, then label layout and highlight, and last the blocked-flag reset when no message box
     * is up.
     */
    private void enterState() {
        if (state != 6) {
            scoreRecords.clear();
        }
        
        switch (state) {
            case 0:
                // The main menu plays its music unless LoadTask just started; the result state 7
                // leaves music alone and every other state stops it.
                if (!this.skipIntroMusic) {
                    Game.soundPlayer.play(0);
                }
                
                this.skipIntroMusic = false;
                break;
            case 7:
                break;
            default:
                MusicPlayer.stop();
                break;
        }
        
        switch (state) {
            // Main menu: rows lead to 8, 3, 4, 5 and optionally 9, and -1 closes the list. Back in
            // state 0 opens the quit prompt rather than calling popState.
            case 0:
                this.selectedSlotValid = false;
                Game.gameMode = -1;
                this.title = this.game.getString(38);
                this.nextStates.add(8);
                this.nextStates.add(3);
                this.nextStates.add(4);
                this.nextStates.add(5);
                // The extra row (label 172, target 9) appears only when the catalog string is
                // non-null and differs from a single space; the same test guards both lists so
                // they stay aligned.
                if (PuttPuttGolfMIDlet.unityGameCatalog != null && PuttPuttGolfMIDlet.unityGameCatalog.compareTo(" ") != 0) {
                    this.nextStates.add(9);
                }
                
                this.nextStates.add(-1);
                this.labelIds.add(10);
                this.labelIds.add(12);
                this.labelIds.add(13);
                this.labelIds.add(14);
                if (PuttPuttGolfMIDlet.unityGameCatalog != null && PuttPuttGolfMIDlet.unityGameCatalog.compareTo(" ") != 0) {
                    this.labelIds.add(172);
                }
                
                // Entering the main menu forgets all saved rows.
                this.stateStack.clear();
                this.rightSoftKey = 9;
                this.leftSoftKey = 5;
                break;
            // Options: the optional feedback row (label 52) and language row (label 58, target 15)
            // are added to both lists under the same conditions, keeping each label opposite its
            // target.
            case 3:
                this.title = this.game.getString(12);
                if (Game.feedbackSupported) {
                    this.nextStates.add(16);
                }
                
                this.nextStates.add(16);
                this.nextStates.add(14);
                this.nextStates.add(18);
                if (PuttPuttGolfMIDlet.currentLang == null) {
                    this.nextStates.add(15);
                }
                
                this.nextStates.add(0);
                if (Game.feedbackSupported) {
                    this.labelIds.add(52);
                }
                
                this.labelIds.add(16);
                this.labelIds.add(50);
                this.labelIds.add(11);
                if (PuttPuttGolfMIDlet.currentLang == null) {
                    this.labelIds.add(58);
                }
                
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                ScoreRecord.focusIndex = -1;
                break;
            case 4:
                // Help opens on page 1, string 64, with the page count reset.
                Game.pageNumber = 1;
                this.title = this.game.getString(13);
                this.nextStates.add(0);
                if (this.textPanel == null) {
                    this.textPanel = new TextPanel(this.game);
                }
                
                this.helpPage = 64;
                this.textPanel.showPage(64, this.title);
                this.rightSoftKey = 38;
                this.leftSoftKey = 30;
                break;
            case 5: {
                // About page 1 is built from the game name, strings 69 to 71 and the version text,
                // the same text activateSelected rebuilds when the pages wrap.
                Game.pageNumber = 1;
                this.title = this.game.getString(14);
                this.nextStates.add(0);
                if (this.textPanel == null) {
                    this.textPanel = new TextPanel(this.game);
                }
                
                String text = (new StringBuffer()).append("PuttPuttGolf\n").append(this.game.getString(69)).append("\n").append(this.game.getString(70)).append("1.0.0").append("\n").append(this.game.getString(71)).toString();
                this.textPanel.setText(text, this.title);
                this.aboutPage = 69;
                this.rightSoftKey = 38;
                this.leftSoftKey = 30;
                break;
            }
            case 6:
                // Quit prompt over the previous menu, with targets -2 and 0.
                this.title = this.game.getString(9);
                this.nextStates.add(0);
                this.messageBox.setMessage(this.game.getString(15), 3);
                this.messageBox.setSoftKeys(3, 4);
                this.messageBox.setTargets(-2, 0);
                break;
            case 7: {
                // Result message: a greeting with the profile name, then a line chosen by mode
                // (strings 25 to 27), or for other modes a win or tie line in multiplayer.
                this.nextStates.add(0);
                this.nextStates.add(31);
                String name = Game.profiles[Game.currentProfile].name;
                byte[] record = new byte[2];
                Game.profiles[Game.currentProfile].copyValues(Game.gameMode, record);
                String header = (new StringBuffer()).append(this.game.getString(131)).append(" ").append(name).append("!\n").append(this.game.getString(133)).append("\n").toString();
                String text;
                switch (Game.gameMode) {
                    case 0:
                        text = (new StringBuffer()).append(header).append(this.game.getString(25)).append("\n").toString();
                        break;
                    case 1:
                        text = (new StringBuffer()).append(header).append(this.game.getString(26)).append("\n").toString();
                        break;
                    case 2:
                        text = (new StringBuffer()).append(header).append(this.game.getString(27)).append("\n").toString();
                        break;
                    default:
                        if (Game.isMultiplayer) {
                            if (Game.tournament.isTied()) {
                                text = (new StringBuffer()).append(this.game.getString(132)).append(" ").append(name).append("!").toString();
                                break;
                            }
                            text = (new StringBuffer()).append(this.game.getString(131)).append(" ").append(name).append("!").toString();
                            break;
                        }
                        text = (new StringBuffer()).append(this.game.getString(131)).append(" ").append(Game.profiles[Game.currentProfile].name).append("!").toString();
                        break;
                }
                
                byte medal;
                // With record {1, 2}, the text adds string 44, string 128 and the 1-based number
                // 3.
                if (Game.gameMode != -1 && (medal = record[0]) != -1) {
                    text = (new StringBuffer()).append(text).append(this.game.getString(medal + 43)).append(" ").append(this.game.getString(128)).append(" ").append(record[1] + 1).toString();
                }
                
                this.messageBox.reset();
                this.messageBox.setMessage(text, 2);
                // A known mode offers targets 31 and 0 and marks selectedSlotValid, so
                // applyGameMode resumes from the stored slot; otherwise only one soft key is
                // drawn.
                if (Game.gameMode != -1) {
                    this.messageBox.setSoftKeys(49, 38);
                    this.messageBox.setTargets(31, 0);
                    this.selectedSlotValid = true;
                    break;
                }
                this.messageBox.setSoftKeys(49, 37);
                this.messageBox.setTargets(0, 7);
                this.selectedSlotValid = false;
                break;
            }
            case 8:
                // Game mode menu: rows 25 to 28 lead to 31, 22, 22 and 20; the course resets to 0
                // on every entry.
                this.title = this.game.getString(37);
                this.nextStates.add(31);
                this.nextStates.add(22);
                this.nextStates.add(22);
                this.nextStates.add(20);
                this.nextStates.add(0);
                this.labelIds.add(25);
                this.labelIds.add(26);
                this.labelIds.add(27);
                this.labelIds.add(28);
                Game.selectedCourse = 0;
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 9:
                // First profile creation: the id array is sized by the empty count but only index
                // 0 is filled, with the slot named "new profile" in any case. The state then jumps
                // to name entry 17 tagged -1, without a rebuild.
                this.title = this.game.getString(19);
                if (this.profileList == null) {
                    this.profileList = new ProfileList(this.game, this);
                }
                
                if (Game.emptySlotCount > 0) {
                    this.profileList.profileIds = new byte[Game.emptySlotCount];
                    for (int i = 0; i < 4; ++i) {
                        if (Game.profiles[i].name.toLowerCase().compareTo("new profile") == 0) {
                            this.profileList.profileIds[0] = Game.profiles[i].slot;
                            break;
                        }
                    }
                }
                
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                this.profileList.select(0);
                state = 17;
                this.profileList.beginNameEntry(-1);
                break;
            case 10:
                // New profile from the profile menu: as above, but the first unused slot is taken
                // and name entry is tagged 14, the profile menu.
                this.title = this.game.getString(19);
                this.nextStates.add(14);
                if (this.profileList == null) {
                    this.profileList = new ProfileList(this.game, this);
                }
                
                if (Game.emptySlotCount > 0) {
                    this.profileList.profileIds = new byte[Game.emptySlotCount];
                    for (int i = 0; i < 4; ++i) {
                        if (!Game.profiles[i].inUse) {
                            this.profileList.profileIds[0] = Game.profiles[i].slot;
                            break;
                        }
                    }
                }
                
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                this.profileList.select(0);
                state = 17;
                this.profileList.beginNameEntry(14);
                break;
            case 11:
            case 12:
            case 13: {
                // Titles: 12 uses string 21, 11 uses 20, and 13 uses 23 in multiplayer or 22
                // otherwise.
                int selection = 0;
                if (state == 12) {
                    this.title = this.game.getString(21);
                } else if (state == 11) {
                    this.title = this.game.getString(20);
                } else if (Game.isMultiplayer) {
                    this.title = this.game.getString(23);
                } else {
                    this.title = this.game.getString(22);
                }
                
                this.nextStates.add(14);
                if (this.profileList == null) {
                    this.profileList = new ProfileList(this.game, this);
                }
                
                // In-use profiles are listed in slot order, with the current one preselected. With
                // none, leftSoftKey 37 blocks accept.
                int usedCount = 4 - Game.emptySlotCount;
                this.profileList.profileIds = new byte[usedCount];
                if (usedCount > 0) {
                    int index = 0;
                    for (int slot = 0; slot < 4; ++slot) {
                        if (Game.profiles[slot].inUse) {
                            this.profileList.profileIds[index] = Game.profiles[slot].slot;
                            if (Game.currentProfile == Game.profiles[slot].slot) {
                                selection = index;
                            }
                            ++index;
                        }
                    }
                    
                    this.rightSoftKey = 7;
                    this.leftSoftKey = 5;
                } else {
                    this.rightSoftKey = 7;
                    this.leftSoftKey = 37;
                }
                
                this.profileList.select(selection);
                break;
            }
            case 14:
                // Profile menu: multiplayer omits the new-profile row, so its three rows lead to
                // 11, 12 and 13; single play has four rows leading to 10 to 13. Back goes to
                // options 3.
                this.title = this.game.getString(50);
                if (Game.isMultiplayer) {
                    this.nextStates.add(11);
                    this.nextStates.add(12);
                    this.nextStates.add(13);
                } else {
                    this.nextStates.add(10);
                    this.nextStates.add(11);
                    this.nextStates.add(12);
                    this.nextStates.add(13);
                }
                
                this.nextStates.add(3);
                if (Game.isMultiplayer) {
                    this.labelIds.add(20);
                    this.labelIds.add(21);
                    this.labelIds.add(23);
                } else {
                    this.labelIds.add(19);
                    this.labelIds.add(20);
                    this.labelIds.add(21);
                    this.labelIds.add(22);
                }
                
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                ScoreRecord.focusIndex = -1;
                break;
            case 15:
                // Language list: labels come from the language table and back returns to options.
                this.nextStates.add(3);
                PuttPuttGolfMIDlet.applyLanguageStrings(this.labelIds);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 18:
                // Play menu rows 25 to 27 lead to 23, 28 and 25, with back to options.
                this.title = this.game.getString(11);
                this.nextStates.add(23);
                this.nextStates.add(28);
                this.nextStates.add(25);
                this.nextStates.add(3);
                this.labelIds.add(25);
                this.labelIds.add(26);
                this.labelIds.add(27);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 20:
                // Player count: rows 40 to 42 lead to round setup 21, and any earlier players and
                // counters are cleared.
                this.title = this.game.getString(13);
                this.nextStates.add(21);
                this.nextStates.add(8);
                this.labelIds.add(40);
                this.labelIds.add(41);
                this.labelIds.add(42);
                playerCount = 0;
                roundNumber = 0;
                Game.players = null;
                Game.currentPlayer = 0;
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 21:
                // Each pass increments the round shown in the title and reopens name entry tagged
                // 20.
                ++roundNumber;
                this.title = (new StringBuffer()).append(this.game.getString(121)).append(roundNumber).toString();
                // Players are created once per setup, because state 20 nulls the array; in
                // multiplayer each takes the name of the profile with the same index.
                if (Game.players == null) {
                    Game.players = new Pet[playerCount];
                    
                    for (int i = 0; i < playerCount; ++i) {
                        Game.players[i] = new Pet((byte) i);
                        if (Game.isMultiplayer) {
                            Game.players[i].setName(Game.profiles[i].getName());
                        }
                    }
                }
                
                if (this.profileList == null) {
                    this.profileList = new ProfileList(this.game, this);
                }
                
                this.profileList.select(0);
                this.profileList.beginNameEntry(20);
                state = 17;
                break;
            case 22:
                // Course menu with no title: row targets begin with the chart 29, and the back
                // target is 20 in mode 3 or 8 in modes 0 to 2.
                this.title = "";
                this.nextStates.add(29);
                if (Game.gameMode == 3) {
                    this.nextStates.add(20);
                } else if (Game.gameMode == 0 || Game.gameMode == 1 || Game.gameMode == 2) {
                    this.nextStates.add(8);
                }
                
                this.labelIds.add(43);
                this.labelIds.add(44);
                this.labelIds.add(45);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 23:
            case 24:
            case 25:
                // The state sets the mode: 23 gives mode 0 and 25 mode 2, both backing to 18; 24
                // gives mode 1, backing to the course menu 28.
                if (state == 23) {
                    Game.gameMode = 0;
                    this.nextStates.add(18);
                } else if (state == 25) {
                    Game.gameMode = 2;
                    this.nextStates.add(18);
                } else {
                    Game.gameMode = 1;
                    this.nextStates.add(28);
                }
                
                if (this.profileScreen == null) {
                    this.profileScreen = new ResultPanel(this.game);
                }
                
                Game.profiles[Game.currentProfile].loadFromStorage();
                this.profileScreen.setup(1, Game.profiles, Game.currentProfile);
                this.showingMessage = false;
                if (this.messageBox == null) {
                    this.messageBox = new MessageBox(this.game);
                }
                
                this.messageBox.reset();
                this.messageBox.setWarning(false);
                switch (Game.gameMode) {
                    case 0:
                        // An award of 100 means no message. Values 0 to 2 pick strings 93 to 95.
                        if (Game.profiles[Game.currentProfile].award != 100) {
                            this.showingMessage = true;
                            switch (Game.profiles[Game.currentProfile].award) {
                                case 0:
                                    this.messageBox.setMessage(this.game.getString(93), 3);
                                    break;
                                case 1:
                                    this.messageBox.setMessage(this.game.getString(94), 3);
                                    break;
                                case 2:
                                    this.messageBox.setMessage(this.game.getString(95), 3);
                                    break;
                                default:
                                    break;
                            }
                            this.game.clock.reset();
                        }
                        break;
                    case 1: {
                        byte award;
                        // An award of 100 means no message. Values 0 to 2 pick strings 110 to 112.
                        if ((award = Game.profiles[Game.currentProfile].getAward()) != 100) {
                            this.showingMessage = true;
                            switch (award) {
                                case 0:
                                    this.messageBox.setMessage(this.game.getString(110), 3);
                                    break;
                                case 1:
                                    this.messageBox.setMessage(this.game.getString(111), 3);
                                    break;
                                case 2:
                                    this.messageBox.setMessage(this.game.getString(112), 3);
                                    break;
                                default:
                                    break;
                            }
                            this.game.clock.reset();
                        }
                        break;
                    }
                    default:
                        break;
                }
                
                // Accept is off; the result panel takes the row keys through confirm instead.
                this.rightSoftKey = 7;
                this.leftSoftKey = 37;
                break;
            case 27:
                // Hole-set menu: rows 54 to 56 all lead to 31 when accepted, with back to the
                // course menu.
                this.nextStates.add(31);
                this.nextStates.add(22);
                this.labelIds.add(54);
                this.labelIds.add(55);
                this.labelIds.add(56);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 28:
                // Course menu for mode 1: accepted rows go straight to 24 in activateSelected;
                // back leads to the play menu.
                this.nextStates.add(24);
                this.nextStates.add(18);
                this.labelIds.add(43);
                this.labelIds.add(44);
                this.labelIds.add(45);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                break;
            case 29:
                // Hole chart with 5 visible rows. In mode 1 the stored slot is loaded here, and
                // the chart starts at the course's resume hole, or hole 0 when 100 marks none.
                this.title = this.game.getString(130);
                this.nextStates.add(31);
                this.nextStates.add(22);
                this.labelIds.add(128);
                Game.visibleRows = 5;
                if (Game.gameMode == 1) {
                    Game.profiles[Game.currentProfile].loadFromStorage();
                    Game.profiles[Game.currentProfile].popEntry();
                    Game.profiles[Game.currentProfile].loadSlot(Game.gameMode, Game.selectedCourse);
                    if (Game.profiles[Game.currentProfile].resumeHoles[Game.selectedCourse] != 100) {
                        Game.startHole = Game.profiles[Game.currentProfile].resumeHoles[Game.selectedCourse];
                    } else {
                        Game.startHole = 0;
                    }
                }
                
                Game.chartScrollOffset = 0;
                Game.focusHole(Game.startHole);
                this.rightSoftKey = 7;
                this.leftSoftKey = 5;
                if (this.dialogBox != null) {
                    this.dialogBox = null;
                }
                
                if (this.cursor == null) {
                    this.cursor = null;
                }
                
                // With a 176 by 208 screen and font height 14, the frame is 156 by 162 at x 10 and
                // y (208 - 162 - 14) / 2 = 16.
                this.dialogBox = new Rect(Game.screenWidth - 20, Game.screenHeight - Game.fontHeight - 32);
                this.dialogBox.x = Game.screenWidth - this.dialogBox.width >> 1;
                this.dialogBox.y = Game.screenHeight - this.dialogBox.height - Game.fontHeight >> 1;
                // The bar is 8 pixels narrower than the frame and one and a half text lines tall;
                // with the numbers above, 148 by 21 at x 14.
                this.cursor = new Rect(this.dialogBox.width - 8, Game.fontHeight + (Game.fontHeight >> 1));
                this.cursor.x = this.screenWidth - this.cursor.width >> 1;
                Game.moveChartCursor(0);
                break;
            case 31:
                // Starting play drops the menu-only objects, settles course and hole through
                // applyGameMode and switches to screen 2.
                if (this.textPanel != null) {
                    this.textPanel = null;
                }
                
                if (this.profileList != null) {
                    this.profileList.dispose();
                    this.profileList = null;
                }
                
                this.applyGameMode();
                this.game.nextScreenId = 2;
                if (Game.gameMode == 3) {
                    // In mode 3 each player gets an entry before the switch; the round counter is
                    // cleared in both branches.
                    for (int i = 0; i < playerCount; ++i) {
                        Game.players[i].ensureEntry();
                    }
                    
                    roundNumber = 0;
                } else {
                    roundNumber = 0;
                }
                this.game.changeScreen();
                break;
            case 32:
                // Profile change notice: string 189 after a deletion, string 188 after an update;
                // update() moves on from state 32 on the next tick.
                if (this.messageBox == null) {
                    this.messageBox = new MessageBox(this.game);
                }
                
                this.messageBox.reset();
                this.messageBox.setWarning(false);
                if (Game.profileDeleted) {
                    this.messageBox.setMessage(this.game.getString(189), 2);
                    break;
                }
                if (Game.profileUpdated) {
                    this.messageBox.setMessage(this.game.getString(188), 2);
                }
                break;
            default:
                break;
        }
        
        // The chart draws its own rows, so only other states with rows get a layout and highlight.
        if (state != 29 && this.labelIds.size() > 0) {
            this.updateLabels();
            MenuRenderer.highlight(this.labelOffsets, this.selectedIndex);
        }
        
        // Without a visible message box, a pending redraw clears the blocked flag on the menu
        // sprite, and later entries do the same.
        if (!this.messageBox.visible) {
            if (this.needsRedraw) {
                moveBlocked = 0;
                if (menu != null) {
                    menu.setState(moveBlocked);
                }
            }
            
            this.needsRedraw = true;
        }
    }
    
    /**
     * Settles course and start hole for modes 0 to 2 from the profile and loads that slot. Mode 0
     * uses the new-game course and its stored hole. Mode 1 resumes only when selectedSlotValid,
     * otherwise returning and keeping the values state 29 set and loaded. Mode 2 loads and takes
     * the practice course only when selectedSlotValid. Other modes return without loading.
     */
    private void applyGameMode() {
        switch (Game.gameMode) {
        case 0:
            Game.profiles[Game.currentProfile].loadFromStorage();
            Game.profiles[Game.currentProfile].popEntry();
            Game.gameMode = 0;
            Game.selectedCourse = Game.profiles[Game.currentProfile].newGameCourse;
            Game.startHole = Game.profiles[Game.currentProfile].newGameHoles[Game.selectedCourse];
            break;
        case 1:
            if (this.selectedSlotValid) {
                Game.continueGame = true;
                Game.profiles[Game.currentProfile].loadFromStorage();
                Game.profiles[Game.currentProfile].popEntry();
                Game.gameMode = 1;
                Game.selectedCourse = Game.profiles[Game.currentProfile].resumeCourse;
                Game.startHole = Game.profiles[Game.currentProfile].resumeHoles[Game.selectedCourse];
                break;
            }
            return;
        case 2:
            Game.profiles[Game.currentProfile].loadFromStorage();
            Game.profiles[Game.currentProfile].popEntry();
            Game.gameMode = 2;
            if (this.selectedSlotValid) {
                Game.selectedCourse = Game.profiles[Game.currentProfile].practiceCourse;
            }
            break;
        default:
            return;
        }
        
        Game.profiles[Game.currentProfile].loadSlot(Game.gameMode, Game.selectedCourse);
    }
    
    /**
     * Counts the 4 profile slots minus those in use; 3 in use gives 1.
     */
    private static int countEmptySlots() {
        int emptyCount = 4;
        
        for (int i = 0; i < 4; ++i) {
            if (Game.profiles[i].inUse) {
                --emptyCount;
            }
        }
        return emptyCount;
    }
    
    /**
     * Draws the background, then the state's view, then any visible message box on top.
     */
    protected final void paint(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        switch (state) {
            case 0:
            case 8:
            case 18:
            case 20:
            case 22:
            case 27:
            case 28:
            case 32:
                this.paintMenu(g);
                // A refusal prepared by activateSelected is shown only after the menu has been
                // drawn, and the soft keys are hidden while a box is visible.
                if (this.showingError && !this.messageBox.visible) {
                    this.showingError = false;
                    this.messageBox.show();
                }
                
                if (!this.messageBox.visible) {
                    this.game.drawSoftKeys(this.leftSoftKey, this.rightSoftKey, g, this.game.normalFont);
                }
                break;
            case 3:
            case 14:
            case 15:
                this.menuRenderer.paint(g, this.labelIds, this.labelOffsets, this.selectedIndex);
                if (!this.messageBox.visible) {
                    this.game.drawSoftKeys(this.leftSoftKey, this.rightSoftKey, g, this.game.normalFont);
                }
                break;
            case 4:
            case 5:
                this.game.drawSoftKeys(this.leftSoftKey, this.rightSoftKey, g, this.game.normalFont);
                // Help and about draw their soft keys first and the page over them.
                this.textPanel.paint(g);
                break;
            case 6:
                this.paintMenu(g);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 17: {
                ProfileList list = this.profileList;
                // States 10 to 13 draw the list and, without a message box, the screen's soft
                // keys.
                switch (state) {
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        list.paint(g);
                        if (!list.screen.messageBox.visible) {
                            list.game.drawSoftKeys(list.screen.leftSoftKey, list.screen.rightSoftKey, g, list.game.normalFont);
                        }
                        break;
                    case 17: {
                        list.paint(g);
                        // blink the text cursor once per second
                        list.blinkTimer += list.game.clock.delta;
                        // The caret is hidden for the first 500 ms of each second and shown for
                        // the rest, then the timer resets at 1000 ms.
                        if (list.blinkTimer > 500L && list.blinkTimer < 1000L) {
                            list.cursorVisible = true;
                        }
                        if (list.blinkTimer >= 1000L) {
                            list.blinkTimer = 0L;
                            list.cursorVisible = false;
                        }
                        Game.drawPanel(g, list.inputBox, list.inputColor);
                        list.game.setFont(list.inputFont);
                        if (list.cursorVisible && !list.screen.messageBox.visible) {
                            // The caret sits 3 pixels past the typed text, which itself starts 3
                            // pixels inside the box, both vertically centred using the small font
                            // height.
                            list.game.drawString(g, "|", list.inputBox.x + list.game.stringWidth(list.nameField.text) + 3,
                                    list.inputBox.y + (list.inputBox.height - Game.smallFontHeight >> 1), Graphics.TOP | Graphics.LEFT);
                        }
                        list.game.drawString(g, list.nameField.text, list.inputBox.x + 3, list.inputBox.y + (list.inputBox.height - Game.smallFontHeight >> 1), Graphics.TOP | Graphics.LEFT);
                        // The left key is always 48. The right key is 47 while text is typed; with
                        // empty text, mode 3 shows 7 on round 1 and 8 later, other modes show 7
                        // when a profile exists and 37 when none exists, matching the ignored back
                        // key.
                        if (!list.screen.messageBox.visible) {
                            if (Game.gameMode == 3) {
                                if (list.nameField.text.length() != 0) {
                                    list.game.drawSoftKeys(48, 47, g, list.game.normalFont);
                                } else if (roundNumber == 1) {
                                    list.game.drawSoftKeys(48, 7, g, list.game.normalFont);
                                } else {
                                    list.game.drawSoftKeys(48, 8, g, list.game.normalFont);
                                }
                            } else if (list.nameField.text.length() != 0) {
                                list.game.drawSoftKeys(48, 47, g, list.game.normalFont);
                            } else if (Game.currentProfile != -1) {
                                list.game.drawSoftKeys(48, 7, g, list.game.normalFont);
                            } else if (Game.currentProfile == -1) {
                                list.game.drawSoftKeys(48, 37, g, list.game.normalFont);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 23:
            case 24:
            case 25:
            case 30:
                // A pending award message replaces the panel for that frame; the panel draws once
                // the box is up.
                if (this.showingMessage) {
                    if (!this.messageBox.visible) {
                        this.showingMessage = false;
                        this.messageBox.show();
                    }
                    break;
                }
                this.profileScreen.paint(g);
                this.game.drawSoftKeys(this.leftSoftKey, this.rightSoftKey, g, this.game.normalFont);
                break;
            case 29: {
                Game.drawPanel(g, this.dialogBox, 16);
                this.game.setFont(this.game.titleFont);
                this.game.drawString(g, this.title, this.screenWidth >> 1, this.dialogBox.y + (Game.headerHeight >> 1), Graphics.TOP | Graphics.HCENTER);
                this.game.setFont(this.game.normalFont);
                // With font height 14 the row height is 21 and the bar is lifted (21 - 14) / 2 + 1
                // = 4 pixels so the row text sits centred in it.
                int rowHeight = Game.fontHeight + (Game.fontHeight >> 1);
                this.cursor.y = this.dialogBox.y + Game.headerHeight + rowHeight * Game.chartCursorRow - (this.cursor.height - Game.fontHeight >> 1) - 1;
                this.cursor.paint(g);
                int textX = this.dialogBox.x + (this.dialogBox.width >> 4);
                
                for (byte row = 0; row < Game.visibleRows; ++row) {
                    // Row 0 sits one row below the header; with scroll offset 3 it is labelled
                    // with the number 4 and shows the medal for hole index 3.
                    int rowY = this.dialogBox.y + Game.headerHeight + rowHeight * (row + 1);
                    this.game.drawString(g, (new StringBuffer()).append(this.game.getString(this.labelIds.items[0])).append(" ").append(row + Game.chartScrollOffset + 1).toString(), textX, rowY, Graphics.TOP | Graphics.LEFT);
                    byte level;
                    // A medal value of 100 draws nothing; other values pick a sprite aligned
                    // right, one sixteenth of the frame width in from its edge.
                    if ((level = Game.profiles[Game.currentProfile].getHoleMedal((byte) (row + Game.chartScrollOffset))) != 100) {
                        this.game.medalSprites[level].draw(g, this.dialogBox.x + this.dialogBox.width - (this.dialogBox.width >> 4) - this.game.medalSprites[level].getWidth(0), rowY, 0);
                    }
                }
                
                this.game.drawSoftKeys(this.leftSoftKey, this.rightSoftKey, g, this.game.normalFont);
                Game.drawDivider(g, this.dialogBox.y + this.dialogBox.height, 0);
                break;
            }
            default:
                break;
        }
        
        if (this.messageBox.visible) {
            this.messageBox.paint(g);
        }
        
    }
    
    /**
     * Draws the menu sprite and the selected row's record under the title font, then every label
     * centred horizontally at its laid-out y offset.
     */
    private void paintMenu(Graphics g) {
        MenuRenderer renderer = this.menuRenderer;
        ByteList labels = this.labelIds;
        int[] offsets = this.labelOffsets;
        byte selected = this.selectedIndex;
        renderer.game.setFont(renderer.game.titleFont);
        if (menu != null) {
            menu.paint(g);
        }
        
        int recordIndex;
        if (scoreRecords != null && menu != null && (recordIndex = selected - 1) < scoreRecords.count) {
            int[] record = (int[]) scoreRecords.get(recordIndex);
            ((Frame) null).draw(g, Game.applyOffset(record[1], -25), menu.top - 5 - record[2], 0);
        }
        
        for (int i = 0; i < labels.count; ++i) {
            int labelId = labels.items[i];
            // The x is half of the free width: with area width 176 and text width 60, x is 58.
            renderer.game.drawString(g, renderer.game.getString(labelId), renderer.area.width - renderer.game.stringWidth(renderer.game.getString(labelId)) >> 1, offsets[i], Graphics.TOP | Graphics.LEFT);
        }
    }
}
