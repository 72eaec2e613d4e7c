/*
 * Holds a bitmap font's sorted character table and per-glyph metrics, and turns strings into
 * widths and draw calls. The public measure and draw methods first pass text through
 * TextUtil.prepare with the ligatures flag. They then either sum glyph advances or hand the
 * prepared string to the subclass's drawGlyphs. A subclass must fill chars, glyphs, glyphCount,
 * lineHeight and baseline before any lookup, and all fonts share one static resource loader.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public abstract class BitmapFont1  {


    /**
     * Sorted ascending over the first glyphCount entries; findGlyphIndex binary-searches it, and
     * the same index selects the matching row in glyphs.
     */
    protected char[] chars;
    /**
     * Per-glyph metric rows; index 1 is the advance width added for each character.
     */
    protected short[][] glyphs;
    protected int lineHeight;

    public boolean ligatures;

    protected int baseline;

    protected short glyphCount;

    protected String fontName;

    /**
     * Shared by every font; while it is null, ImageFont reads from classpath resources instead.
     */
    protected static PackedResources packedReader;

    public static void setLoader(PackedResources resources){
        packedReader = resources;
    }

    private static final String[] STRINGS;

    /**
     * Prints a prefix and then each character's hex code; measureChars calls it when measuring
     * fails.
     */
    private static void dumpChars(String str) {

        System.out.print(STRINGS[3]);

        for (int i = 0; i < str.length(); i++) {
            System.out.print(STRINGS[2] + Integer.toHexString(str.charAt(i)));

            if (Rect.flag)
                return;
        }

    }

    /**
     * Returns the index of target in chars, or -1. The loop stops once left meets right, so that
     * last candidate is checked afterwards. For chars A, B, C and target C, mid 1 moves left to 2,
     * the loop ends, and chars[2] matches, giving 2. With glyphCount 0, right is -1 and the result
     * is -1.
     */
    protected final int findGlyphIndex(char target) {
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

    public final int measureText(String text) {
        return measureChars(TextUtil.prepare(text, ligatures), (short) 0, (short) 32767);
    }

    public final int measureRaw(String text) {
        return measureChars(text, (short) 0, (short) 32767);
    }

    /**
     * Sums the advance widths of up to maxLength characters from index 0; start is not read. A
     * character with no glyph makes findGlyphIndex return -1, so the array access throws, and the
     * catch prints the character codes and returns 0.
     */
    private int measureChars(String text, short start, short maxLength) {
        int result = 0;
        try {
            if (text != null) {
                for (int i = 0; i < maxLength; i++) {
                    if (Rect.flag)
                        return i;

                    if (i >= text.length())
                        break;

                    short[] glyph = glyphs[findGlyphIndex(text.charAt(i))];
                    result += glyph[1]; // advance width
                }
                return result;
            }
            new StringBuffer().append(STRINGS[0]).append(text).toString();
            dumpChars(text);
        } catch (Exception e) {
            new StringBuffer().append(STRINGS[1]).append(text).toString();
            dumpChars(text);
        }

        return 0;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final void drawText(String text, Graphics g, int x, int y, int anchor) {
        drawGlyphs(TextUtil.prepare(text, ligatures), g, x, y, anchor, null);
    }

    public final void drawTextTinted(String text, Graphics g, int x, int y, int anchor, Color tint) {
        drawGlyphs(TextUtil.prepare(text, ligatures), g, x, y, anchor, tint);
    }

    public abstract void drawGlyphs(String text, Graphics g, int x, int y, int anchor, Color tint);

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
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
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };
        packedReader = null;
    }
}
