package net.melsafen;

import javax.microedition.lcdui.Graphics;

public abstract class BitmapFont1  {


    protected char[] chars;
    protected short[][] glyphs;
    protected int lineHeight;

    public boolean flagBit;

    protected int baseline;

    protected short glyphCount;

    protected String fontName;

    protected static PackedResources packedReader;

    public static void setLoader(PackedResources resources){
        packedReader = resources;
    }

    private static final String[] STRINGS;

    private static void dumpChars(String str) {

        System.out.print(STRINGS[3]);

        for (int i = 0; i < str.length(); i++) {
            System.out.print(STRINGS[2] + Integer.toHexString(str.charAt(i)));

            if (Rect.flag)
                return;
        }

    }

    protected final int findGlyphIndex(char presented) {
        final char target = presented;
        int i = -1;

        int left = 0;
        int right = glyphCount - 1;
        while (i == -1 && left < right) {
            int mid = (left + right) / 2;
            if (target > chars[mid]) {
                left = mid + 1;
                continue;
            }
            if (target < chars[mid]) {
                right = mid - 1;
                continue;
            }
            i = mid;
        }
        if (left == right && chars[left] == target) {
            i = left;
        }

        return i < 0 ? -1 : i;
    }

    public final int measureText(String presented) {
        return measureChars(TextUtil.prepare(presented, flagBit), (short) 0, (short) 32767);
    }

    public final int measureRaw(String presented) {
        return measureChars(presented, (short) 0, (short) 32767);
    }

    private int measureChars(String presented, short start, short maxLength) {
        int result = 0;
        try {
            if (presented != null) {
                for (int i = 0; i < maxLength; i++) {
                    if (Rect.flag)
                        return i;

                    if (i >= presented.length())
                        break;

                    short[] glyph = glyphs[findGlyphIndex(presented.charAt(i))];
                    result += glyph[1]; // advance width
                }
                return result;
            }
            new StringBuffer().append(STRINGS[0]).append(presented).toString();
            dumpChars(presented);
        } catch (Exception e) {
            new StringBuffer().append(STRINGS[1]).append(presented).toString();
            dumpChars(presented);
        }

        return 0;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final void drawText(String s, Graphics g, int x, int y, int position) {
        drawGlyphs(TextUtil.prepare(s, flagBit), g, x, y, position, null);
    }

    public final void drawTextTinted(String s, Graphics g, int x, int y, int position, Color tint) {
        drawGlyphs(TextUtil.prepare(s, flagBit), g, x, y, position, tint);
    }

    public abstract void drawGlyphs(String s, Graphics g, int x, int y, int position, Color tint);

    private static String decode(String s) {
        char[] array = s.toCharArray();
        for (int n = 0; n < array.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 102;
                    break;

                case 1:
                    key = 4;
                    break;

                case 2:
                    key = 127;
                    break;

                case 3:
                    key = 126;
                    break;

                default:
                    key = 113;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }

    static {
        STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };
        packedReader = null;
    }
}
