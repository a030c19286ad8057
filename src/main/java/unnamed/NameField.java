/*
 * The text of a name being typed. Keypad keys go through MultiTapInput: a quick repeat of a key
 * replaces the letter it typed, and code 29 deletes the last letter.
 */
package unnamed;

final class NameField {
    String text = "";
    private MultiTapInput input = new MultiTapInput();

    NameField() {
        input.reset();
    }

    final void handleKey(int keyCode) {
        if (keyCode == 29) {
            text = text.substring(0, text.length() - 1);
            input.reset();
        } else if (input.handleKey(keyCode) == 0) {
            input.commit();
            char c = input.getCurrentChar();
            if (c != 0) {
                if (input.getCurrentFlag() && text.length() > 0)
                    text = text.substring(0, text.length() - 1);
                text += c;
            }
        }
    }
}
