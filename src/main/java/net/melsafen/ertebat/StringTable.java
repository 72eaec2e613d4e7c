/*
 * Base class holding two static tables that every subclass, such as PackageHeader and TextEntry,
 * inherits: four strings and a four-value direction table. The strings are produced once at class
 * initialization. Each masked literal goes through xorToChars and then xorToString, and a state
 * machine decides which results are kept.
 */
package net.melsafen.ertebat;

public class StringTable {

    public StringTable() {
    }

    public static final String strings[];
    /**
     * Only index 3 holds 1; the other three hold 0.
     */
    public static final int textDirection[] = { 0, 0, 0, 1 };
    public static boolean loaded;

    /**
     * A one-character input gets XOR 101 here and then XOR 33 from xorToString's index-0 key, so
     * it is masked twice. Longer inputs pass through unchanged.
     */
    private static char[] xorToChars(String masked) {
        char[] chars = masked.toCharArray();
        // only single-character strings get this extra mask
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 101);

        return chars;
    }

    /**
     * Changes the array in place with a key picked by i % 5. The default branch is never reached,
     * because i % 5 is always 0 to 4 for non-negative i.
     */
    private static String xorToString(char[] chars) {
        for(int i = 0; i < chars.length; i++)
            switch(i % 5) {
            case 1: chars[i] = (char) (chars[i] ^ 91); break;
            case 2: chars[i] = (char) (chars[i] ^ 17); break;
            case 3: chars[i] = (char) (chars[i] ^ 32); break;
            case 4: chars[i] = (char) (chars[i] ^ 101); break;
            case 0: chars[i] = (char) (chars[i] ^ 33); break;
            default: break;
            }
        return (new String(chars)).intern();
    }

    static {
        // Each case stores one result and sets the next input and step. Step -1 is handled by the
        // default case, which fills current[0].
        String current[] = new String[4];
        String table[] = null;
        String masked = "";
        int step = -1;
        // only the first table is kept; the two tables after it are decoded and dropped
        decode:
        do {
            String plain = xorToString(xorToChars(masked));
            switch (step) {
            default:
                current[0] = plain;
                // The second input is one character long, so it takes xorToChars's extra mask.
                masked = "&";
                step = 0;
                break;

            case 0:
                current[1] = plain;
                masked = "";
                step = 1;
                break;

            case 1:
                current[2] = plain;
                masked = "";
                step = 2;
                break;

            case 2:
                current[3] = plain;
                table = current;

                // A fresh array is needed here because table now refers to the old one. Without
                // it, the later steps would overwrite the kept entries.
                current = new String[4];

                masked = "";
                step = 3;
                break;

            case 3:
                current[0] = plain;
                masked = "";
                step = 4;
                break;

            case 4:
                current[1] = plain;
                masked = "";
                step = 5;
                break;

            case 5:
                current[2] = plain;
                masked = "";
                step = 6;
                break;

            case 6:
                current[3] = plain;
                current = new String[4];
                masked = "";
                step = 7;
                break;

            case 7:
                current[0] = plain;
                masked = "";
                step = 8;
                break;

            case 8:
                current[1] = plain;
                masked = "";
                step = 9;
                break;

            case 9:
                current[2] = plain;
                masked = "";
                step = 10;
                break;

            case 10:
                current[3] = plain;
                break decode;
            }
        } while (true);
        // Four entries, all set by steps -1 through 2.
        strings = table;
    }
}
