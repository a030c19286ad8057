/*
 * Input setting shared by the keypad text entry: with numericMode on, digit keys type digits.
 */
package unnamed;

public final class Settings {
    public static boolean numericMode;
}
