/*
 * Holds the selected language index in a static field, which SearchItem reads to pick the chapter
 * file.
 */
package net.melsafen.ertebat;

public final class LanguageSetting {

    public static boolean enabled;
    private static int language;

    public LanguageSetting() {
    }

    public static int get() {
        return language;
    }

    public static void set(int index) {
        language = index;
    }

    static {
        // enabled starts false.
        enabled = false;
    }
}
