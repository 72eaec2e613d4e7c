package net.melsafen.ertebat;

public final class ResourceLoader {

    public static boolean enabled;
    private static int value;

    public ResourceLoader() {
    }

    public static int getValue() {
        return value;
    }

    public static void setValue(int i) {
        value = i;
    }

    static {
        enabled = false;
    }
}
