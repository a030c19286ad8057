/*
 * Turns phone keypad presses into text by multi-tap. Repeated presses of one digit key within a
 * second cycle through that key's letters, * toggles shiftMode and # gives a space. handleKey
 * stores the resulting character as pending and returns 0 when it used the key; commit then moves
 * the pending character into the current one that getCurrentChar reports. reset must run first,
 * because keys are ignored until it marks the input active, and key state is changed only under
 * lock.
 */
package unnamed;

public final class MultiTapInput {
    /**
     * Letters for each digit key end with the digit itself, so a full cycle reaches the digit
     * before wrapping.
     */
    private static final String[] keyLetters;
    private Object lock;
    private volatile boolean active;
    private int lastKey;
    private int pressCount;
    private int prevKey;
    private int shiftMode;
    private char pendingChar;
    private boolean pendingFlag;
    private char currentChar;
    private boolean currentFlag;
    /**
     * Updated on a timeout and on every letter key press.
     */
    private long lastKeyTime;
    private boolean timeoutFlag;

    public MultiTapInput() {
        this.lock = new Object();
        this.active = false;
        this.lastKeyTime = System.currentTimeMillis();
        this.timeoutFlag = false;
    }

    public final void reset() {
        this.active = true;
        synchronized (this.lock) {
            this.lastKey = 0;
            this.pressCount = 0;
            this.prevKey = 0;
            this.shiftMode = 0;
            this.pendingChar = '\0';
            this.pendingFlag = false;
            this.currentChar = '\0';
            this.currentFlag = false;
        }
    }

    public final char getCurrentChar() {
        return this.currentChar;
    }

    public final boolean getCurrentFlag() {
        return this.currentFlag;
    }

    public final void resetShift() {
        synchronized (this.lock) {
            this.shiftMode = 1;
        }
    }

    public final void commit() {
        if (this.active) {
            synchronized (this.lock) {
                this.currentChar = this.pendingChar;
                this.pendingChar = '\0';
                this.currentFlag = this.pendingFlag;
                this.pendingFlag = false;
                this.prevKey = this.lastKey;
            }
        }
    }

    /**
     * Returns 0 when the key was used as a toggle or turned into a pending character; other codes
     * come back unchanged. A gap of more than 1000 ms since lastKeyTime breaks any running cycle
     * and clears Settings.numericMode.
     */
    public final int handleKey(int keyCode) {
        int result = keyCode;
        if (keyCode != 0 && this.active) {
            synchronized (this.lock) {
                this.timeoutFlag = false;
                if (System.currentTimeMillis() - this.lastKeyTime > 1000L) {
                    this.lastKeyTime = System.currentTimeMillis();
                    this.timeoutFlag = true;
                    Settings.numericMode = false;
                }
                if (keyCode == 42) {
                    // Flips between 0 and 1 and clears the cycle, so the next digit starts fresh.
                    ++this.shiftMode;
                    if (this.shiftMode > 1) {
                        this.shiftMode = 0;
                    }
                    result = 0;
                    this.pressCount = 0;
                    this.lastKey = 0;
                }
                else if (keyCode == 35) {
                    result = 32;
                    this.pressCount = 0;
                    this.lastKey = 0;
                }
                else if (keyCode >= 48 && keyCode <= 57 && !Settings.numericMode) {
                    final String letters = MultiTapInput.keyLetters[keyCode - 48];
                    // e.g. three quick presses of key 2 give a, b, c; a fourth gives 2 and a fifth
                    // wraps back to a. pendingFlag is set when the repeated key is also the one
                    // recorded at the last commit.
                    if (keyCode == this.lastKey && !this.timeoutFlag) {
                        this.lastKeyTime = System.currentTimeMillis();
                        ++this.pressCount;
                        if (this.pressCount >= letters.length()) {
                            this.pressCount = 0;
                        }
                        if (this.prevKey == keyCode) {
                            this.pendingFlag = true;
                        }
                    }
                    else {
                        this.lastKeyTime = System.currentTimeMillis();
                        this.lastKey = keyCode;
                        this.pressCount = 0;
                    }
                    result = letters.charAt(this.pressCount);
                }
                else {
                    // Other keys, including digits in numeric mode, pass on as their own code.
                    this.pressCount = 0;
                    this.lastKey = 0;
                    result = keyCode;
                }
                // Printable ASCII, backspace and newline become the pending character; anything
                // else goes back to the caller.
                if ((result >= 32 && result <= 127) || result == '\b' || result == '\n') {
                    this.pendingChar = (char)result;
                    result = 0;
                }
            }
        }
        return result;
    }

    static {
        keyLetters = new String[] { "0", "*#1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    }
}
