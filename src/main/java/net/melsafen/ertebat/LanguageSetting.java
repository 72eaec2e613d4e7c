package net.melsafen.ertebat;

public final class LanguageSetting {

    public static boolean enabled;
    private static int value;

    public LanguageSetting() {
    }

    public static int get() {
        return value;
    }

    public static void set(int i) {
        value = i;
    }

    static {
        enabled = false;
    }
}
