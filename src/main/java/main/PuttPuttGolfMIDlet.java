/*
 * Starts the game as a MIDlet. On first start it builds the Game screen, reads the LangList,
 * BYPASS_ENTER_NAME, MOTO_KEYS and UNITYGAMECATALOG application properties into static fields, and
 * shows the screen; later starts only call showNotify. Language codes are kept in languages in
 * property order. applyLanguageStrings must run after startApp, because it writes into
 * langFontIds, which startApp sizes, index for index with languages. Pausing pauses music, and
 * destroying passes state 3 to the screen's changeState.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ByteList;
import unnamed.Game;
import unnamed.MusicPlayer;
import unnamed.Storage;

public class PuttPuttGolfMIDlet extends MIDlet {
    private Storage gameCanvas;
    /**
     * Null until a language is chosen; startApp sets it itself only when exactly one language is
     * listed.
     */
    public static String currentLang;
    public static Vector languages;
    public static int[] langFontIds;
    private static String motoKeysProp;
    public static boolean motoKeysEnabled = false;
    public static String unityGameCatalog;

    public void startApp() {
        // The null check separates the first start from a resume after pauseApp; only the first
        // start builds the screen and reads the properties.
        if (this.gameCanvas == null) {
            this.gameCanvas = new Game(this);
            currentLang = null;
            String langList;
            Vector codes = new Vector();
            // A missing LangList gives the single entry en-GB. Otherwise entries are split on
            // commas and trimmed, e.g. "en-GB, fr-FR" gives en-GB then fr-FR.
            if ((langList = this.getAppProperty("LangList")) == null) {
                codes.addElement("en-GB");
            } else {
                int comma;
                do {
                    String entry;
                    if ((comma = langList.indexOf(",")) < 0) {
                        entry = langList.substring(0).trim();
                    } else {
                        entry = langList.substring(0, comma).trim();
                    }
                    codes.addElement(entry);
                    // The loop goes on only while a comma follows at least one character; with no
                    // comma left, the last entry is the rest of the string.
                    if (comma > 0) {
                        langList = langList.substring(comma + 1);
                    }
                } while (comma > 0);
            }
            PuttPuttGolfMIDlet.languages = codes;
            final String bypassProp;
            if ((bypassProp = this.getAppProperty("BYPASS_ENTER_NAME")) != null) {
                // Only a normalized value equal to TRUE turns the bypass on; any other value, or a
                // missing property, leaves it false.
                if (Storage.normalizeFlag(bypassProp).compareTo("TRUE") == 0) {
                    Game.bypassEnterName = true;
                } else {
                    Game.bypassEnterName = false;
                }
            } else {
                Game.bypassEnterName = false;
            }
            if (PuttPuttGolfMIDlet.languages.size() == 1 && PuttPuttGolfMIDlet.currentLang == null) {
                PuttPuttGolfMIDlet.currentLang = (String)PuttPuttGolfMIDlet.languages.elementAt(0);
            }
            // One slot per language, all 0 until applyLanguageStrings writes them.
            PuttPuttGolfMIDlet.langFontIds = new int[PuttPuttGolfMIDlet.languages.size()];
            // Only the exact values yes and YES turn motoKeysEnabled on; every other value, empty
            // or missing, turns it off.
            if ((PuttPuttGolfMIDlet.motoKeysProp = this.getAppProperty("MOTO_KEYS")) != null && !PuttPuttGolfMIDlet.motoKeysProp.equals("") && (PuttPuttGolfMIDlet.motoKeysProp.equals("yes") || PuttPuttGolfMIDlet.motoKeysProp.equals("YES"))) {
                PuttPuttGolfMIDlet.motoKeysEnabled = true;
            } else {
                PuttPuttGolfMIDlet.motoKeysEnabled = false;
            }
            if ((PuttPuttGolfMIDlet.unityGameCatalog = this.getAppProperty("UNITYGAMECATALOG")) != null && !PuttPuttGolfMIDlet.unityGameCatalog.equals("")) {}
            Display.getDisplay(this).setCurrent(this.gameCanvas);
        } else {
            // On resume the existing screen is notified instead of being rebuilt.
            this.gameCanvas.showNotify();
        }
    }

    public void destroyApp(final boolean unconditional) {
        this.gameCanvas.changeState(3);
    }

    public void pauseApp() {
        MusicPlayer.pause();
    }

    /**
     * Empties the list, then appends one string id per known language code (59 to 63) and stores a
     * font id (183 to 187) at the same index of langFontIds. A code outside the five known ones
     * adds nothing and leaves its langFontIds slot unchanged, so list positions line up with
     * languages only when every code is known.
     */
    public static void applyLanguageStrings(final ByteList list) {
        list.count = 0;
        for (int i = 0; i < PuttPuttGolfMIDlet.languages.size(); ++i) {
            final String code;
            if ((code = (String)PuttPuttGolfMIDlet.languages.elementAt(i)).equals("en-GB")) {
                list.add(59);
                PuttPuttGolfMIDlet.langFontIds[i] = 183;
            } else if (code.equals("fr-FR")) {
                list.add(60);
                PuttPuttGolfMIDlet.langFontIds[i] = 184;
            } else if (code.equals("it-IT")) {
                list.add(61);
                PuttPuttGolfMIDlet.langFontIds[i] = 185;
            } else if (code.equals("de-DE")) {
                list.add(62);
                PuttPuttGolfMIDlet.langFontIds[i] = 186;
            } else if (code.equals("es-ES")) {
                list.add(63);
                PuttPuttGolfMIDlet.langFontIds[i] = 187;
            }
        }
    }

    /**
     * Maps the string id at position index of the list back to its language base, matching what
     * langBaseFor gives for that code; e.g. 60, from fr-FR, yields 52224. Any other id yields the
     * en-GB base 51200. index must be a valid index into list.items.
     */
    public static int lookupLangBase(final ByteList list, final int index) {
        int base = 51200;
        if (list.items[index] == 59) {
            base = 51200;
        } else if (list.items[index] == 60) {
            base = 52224;
        } else if (list.items[index] == 63) {
            base = 55296;
        } else if (list.items[index] == 62) {
            base = 53248;
        } else if (list.items[index] == 61) {
            base = 54272;
        }
        return base;
    }

    /**
     * Same bases as lookupLangBase, keyed by code instead of by id; the five bases lie 1024 apart,
     * and an unknown code falls back to 51200 like en-GB.
     */
    public static int langBaseFor(final String code) {
        int base = 51200;
        if (code.equals("en-GB")) {
            base = 51200;
        } else if (code.equals("fr-FR")) {
            base = 52224;
        } else if (code.equals("it-IT")) {
            base = 54272;
        } else if (code.equals("de-DE")) {
            base = 53248;
        } else if (code.equals("es-ES")) {
            base = 55296;
        }
        return base;
    }
}
