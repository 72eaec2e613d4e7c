/*
 * Loads a bitmap font from a binary description plus numbered strip images, and draws text with
 * it, optionally tinted. load returns one cached instance per name. The constructor reads the
 * header and glyph table, optionally through a Huffman decoder, then sizes the image array from
 * the count it read. getImage fetches strip images lazily, from classpath resources or from the
 * shared packed loader. drawGlyphs positions text by its anchor flags, then copies each glyph's
 * region from its strip image, either directly or as tinted RGB pixels.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageFont extends BitmapFont1 {

    private Image[] images;
    private int imageCount;

    private static final Hashtable cache = new Hashtable();
    private static final String[] STRINGS;

    private ImageFont(String name, HuffmanTree decoder) {
        new StringBuffer().append(STRINGS[3]).append(name).toString();
        // Must run before images is allocated, since imageCount comes from the file.
        readFontData(new StringBuffer().append(name).append(STRINGS[4]).toString(), decoder);
        images = new Image[imageCount];
        fontName = name;
    }

    /**
     * A font already cached under this name is returned as it is, and decoder is then ignored.
     */
    public static ImageFont load(String name, HuffmanTree decoder) {
        return getOrLoad(name, decoder, true);
    }

    private static ImageFont getOrLoad(String name, HuffmanTree decoder, boolean returnDefault) {
        ImageFont font;
        synchronized (cache) {
            font = (ImageFont) cache.get(name);
        }
        if (font == null) {
            font = new ImageFont(name,   decoder);
            synchronized (cache) {
                cache.put(name, font);
            }
        }
        return font;
    }

    /**
     * Reads 3 magic bytes, a short version that must be 4, a byte image count, a short glyph
     * count, an int of options (bit 0 sets ligatures), a short line height and a short baseline.
     * It then reads 9 bytes per glyph: a char, a short source x and five signed bytes. Any
     * exception is swallowed, leaving the fields as far as they were read.
     */
    private void readFontData(String name, HuffmanTree decoder) {
        InputStream is = null;
        DataInputStream dis = null;
        try {
            try {
                if (packedReader == null) {
                    is = Thread.currentThread().getClass().getResourceAsStream(new StringBuffer().append(STRINGS[1]).append(name).toString());
                } else {
                    is = packedReader.openResource(new StringBuffer().append(STRINGS[1]).append(name).toString());
                }

                // With a decoder, the whole stream is decoded into memory first, so the parser
                // then reads from a byte array.
                if (decoder != null) {
                    HuffmanInputStream1 huffmanInput = new HuffmanInputStream1(is, decoder);
                    dis = new DataInputStream(new ByteArrayInputStream(huffmanInput.readAll()));
                    System.gc();
                } else {
                    dis = new DataInputStream(is);
                }

                byte[] header = new byte[3];
                dis.readFully(header);
                if (header[0] != 'J' || header[1] != 'B' || header[2] != 'F') {
                    throw new RuntimeException(STRINGS[2]);
                }
                short version = dis.readShort();
                if (version != 4) {
                    throw new RuntimeException(STRINGS[0]);
                }
                imageCount = dis.readByte();
                glyphCount = dis.readShort();
                int options = dis.readInt();
                ligatures = (options & 0x01) != 0;

                lineHeight = dis.readShort();
                baseline = dis.readShort();

                chars = new char[glyphCount];
                glyphs = new short[glyphCount][];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = dis.readChar();
                    // Row layout: 0 is source x in the strip image, 1 advance, 2 width, 3 and 4
                    // drawing offsets, 5 strip image index. The byte fields range from -128 to
                    // 127.
                    glyphs[i] = new short[6];
                    glyphs[i][0] = dis.readShort();
                    glyphs[i][1] = (short) dis.readByte();
                    glyphs[i][2] = (short) dis.readByte();
                    glyphs[i][3] = (short) dis.readByte();
                    glyphs[i][4] = (short) dis.readByte();
                    glyphs[i][5] = (short) dis.readByte();
                    if (Rect.flag)
                        return;
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forces every strip image to load now instead of on its first draw.
     */
    public final void loadImages() {
        for (short i = 0; i < images.length; i++) {
            getImage(i);

            if (Rect.flag)
                return;
        }
    }

    /**
     * Loads strip image imageId on first use and keeps it; the path is a prefix, the font name, a
     * two-digit id and a suffix. If loading throws, the slot stays null and the next call tries
     * again.
     */
    private Image getImage(short imageId) {
        if (images[imageId] == null) {
            try {
                if (packedReader == null) {
                    images[imageId] = Image.createImage(new StringBuffer().append(STRINGS[1]).append(fontName).append(twoDigits(imageId)).append(STRINGS[5]).toString());
                    if (!Rect.flag)
                        return images[imageId];
                }

                images[imageId] = packedReader.loadImage(new StringBuffer().append(STRINGS[1]).append(fontName).append(twoDigits(imageId)).append(STRINGS[5]).toString());

            } catch (Exception e) {
            }
        }
        return images[imageId];
    }

    /**
     * Keeps only the last two characters of the padded decimal, so an id of 123 yields 23.
     */
    private static String twoDigits(int value) {
        String padded = new StringBuffer().append(STRINGS[6]).append(String.valueOf(value)).toString();
        return padded.substring(padded.length() - 2);
    }

    public final void drawPlain(String text, Graphics g, int x, int y, int position) {
        drawGlyphs(TextUtil.prepare(text, ligatures), g, x, y, position, null);
    }

    /**
     * Ignores position and always anchors at the top and the horizontal center.
     */
    public final void drawCenteredTinted(String text, Graphics g, int x, int y, int position, Color tint) {
        drawGlyphs(TextUtil.prepare(text, ligatures), g, x, y, Graphics.TOP | Graphics.HCENTER, tint);
    }

    public final void drawGlyphs(String text, Graphics g, int x, int y, int position, Color tint) {
        // near-black tints draw the glyphs unchanged
        if (tint != null && tint.red <= 20 && tint.green <= 20 && tint.blue <= 20) {
            tint = null;
        }
        // By default the top of the text sits four tenths of the line height above y; lineHeight
        // 20 gives y - 8.
        int newY = y - (lineHeight << 2) / 10;
        int newX = x;
        // BOTTOM, VCENTER and BASELINE are checked in that order, and while Rect.flag is false the
        // first match leaves the block.
        vertical: {
            if ((position & Graphics.BOTTOM) != 0) {
                newY = y - lineHeight;
                if (!Rect.flag)
                    break vertical;
                BaseCanvas.flag = !BaseCanvas.flag;
            }
            if ((position & Graphics.VCENTER) != 0) {
                newY = y - lineHeight / 2;
                if (!Rect.flag)
                    break vertical;
            }
            if ((position & Graphics.BASELINE) != 0) {
                newY = y - baseline;
            }
        }
        if ((position & Graphics.RIGHT) != 0) {
            newX = x - measureRaw(text);
        }
        // Checked after RIGHT, so HCENTER wins when both are set; text 50 wide at x 100 starts at
        // 75.
        if ((position & Graphics.HCENTER) != 0) {
            newX = x - measureRaw(text) / 2;
        }

        if (tint == null) {
            for (int i = 0; i < text.length(); i++) {
                short[] glyph;
                // A null row is skipped for characters below '!', such as space; any other
                // character raises an exception carrying its code.
                if ((glyph = glyphs[findGlyphIndex(text.charAt(i))]) != null) {
                    // Copies a slice glyph[2] wide and the full strip height, starting at source x
                    // glyph[0], placed with offsets glyph[3] and glyph[4].
                    g.drawRegion(
                            getImage(glyph[5]),                         // img
                            glyph[0], 0,                                // xFrom, yFrom
                            glyph[2], getImage(glyph[5]).getHeight(),   // width, height
                            Sprite.TRANS_NONE,                           // trans
                            newX + glyph[3],                            // dx
                            newY + glyph[4],                            // dy
                            Graphics.TOP | Graphics.LEFT                // position
                    );
                    newX += glyph[1];
                } else if (text.charAt(i) >= '!')
                    throw new RuntimeException(new StringBuffer().append(STRINGS[7]).append((int) text.charAt(i)).toString());

                if (Rect.flag)
                    return;
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                short[] glyph;
                if ((glyph = glyphs[findGlyphIndex(text.charAt(i))]) != null) {
                    // Reads the glyph's pixels as ARGB so the tint can be merged in before
                    // drawing.
                    int[] rgb = new int[(glyph[2] * getImage(glyph[5]).getHeight())];
                    getImage(glyph[5]).getRGB(rgb, 0, glyph[2], glyph[0], 0, glyph[2], getImage(glyph[5]).getHeight());
                    // Characters in untintedChars keep their pixels; all others get the tint ORed
                    // in, which can only raise channels. Opaque black 0xFF000000 with tint
                    // 0x00FF8000 becomes 0xFFFF8000, while white stays white.
                    if (!TextUtil.untintedChars.contains(new Character((text.charAt(i))))) {
                        for (int j = 0; j < rgb.length; j++) {
                            rgb[j] |= tint.rgb;

                            if (Rect.flag)
                                return;
                        }
                    }
                    // processAlpha is true, so the alpha channel read from the strip image is
                    // honored.
                    g.drawRGB(rgb, 0, glyph[2], newX + glyph[3], newY + glyph[4], glyph[2], getImage(glyph[5]).getHeight(), true);

                    newX += glyph[1];
                } else if (text.charAt(i) >= '!')
                    throw new RuntimeException(new StringBuffer().append(STRINGS[7]).append((int) text.charAt(i)).toString());

                if (Rect.flag)
                    return;
            }
        }
    }

    /**
     * Fonts compare equal by name alone.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof ImageFont && ((ImageFont) obj).fontName.equals(fontName)) {
            return true;
        }
        return false;
    }

    /**
     * Later loads build fresh instances; fonts already handed out keep working.
     */
    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decode(String masked) {
        char[] array = masked.toCharArray();
        for (int n = 0; n < array.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 59;
                    break;

                case 1:
                    key = 113;
                    break;

                case 2:
                    key = 16;
                    break;

                case 3:
                    key = 10;
                    break;

                default:
                    key = 105;
                    break;
            }
            array[n] = (char) (array[n] ^ key);
        }
        return new String(array).intern();
    }

    static {
        STRINGS = new String[] { decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode("") };
    }

}
