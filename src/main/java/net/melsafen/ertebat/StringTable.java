package net.melsafen.ertebat;

public class StringTable {

    public StringTable() {
    }

    public static final String strings[];
    public static final int flags[] = { 0, 0, 0, 1 };
    public static boolean loaded;

    private static char[] xorToChars(java.lang.String str) {
        char[] chars = str.toCharArray();
        // only single-character strings get this extra mask
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 101);

        return chars;
    }

    private static java.lang.String xorToString(char[] arr) {
        char[] chars =  arr;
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
        String as[] = new String[4];
        String table[] = null;
        java.lang.String s = "";
        int i = -1;
        // only the first table is kept; the two tables after it are decoded and dropped
        decode:
        do {
            java.lang.String t = xorToString(xorToChars(s));
            switch (i) {
            default:
                as[0] = t;
                s = "&";
                i = 0;
                break;

            case 0:
                as[1] = t;
                s = "";
                i = 1;
                break;

            case 1:
                as[2] = t;
                s = "";
                i = 2;
                break;

            case 2:
                as[3] = t;
                table = as;

                as = new String[4];

                s = "";
                i = 3;
                break;

            case 3:
                as[0] = t;
                s = "";
                i = 4;
                break;

            case 4:
                as[1] = t;
                s = "";
                i = 5;
                break;

            case 5:
                as[2] = t;
                s = "";
                i = 6;
                break;

            case 6:
                as[3] = t;
                as = new String[4];
                s = "";
                i = 7;
                break;

            case 7:
                as[0] = t;
                s = "";
                i = 8;
                break;

            case 8:
                as[1] = t;
                s = "";
                i = 9;
                break;

            case 9:
                as[2] = t;
                s = "";
                i = 10;
                break;

            case 10:
                as[3] = t;
                break decode;
            }
        } while (true);
        strings = table;
    }
}
