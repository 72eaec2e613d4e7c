/*
 * Loads a bitmap font from a binary descriptor and measures or draws strings with it one glyph at
 * a time. Fonts come from getFontCached, which looks the path up in a shared Hashtable cache and,
 * on a miss, builds a font. Building reads the descriptor, optionally through a Huffman decoder,
 * into a sorted character table and a parallel array of glyph records. Page images load lazily on
 * first use through getPage, from the classpath or from the installed PackedResources loader.
 * Measuring and drawing look each character up by binary search in findGlyph and advance the pen
 * by that glyph's advance value.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * The loader is static and shared by every font. readFontFile and getPage check at call time
	 * whether it is null to choose their source, so set it before fonts or pages are read.
	 */
	public static void setResourceLoader(PackedResources access) {
		resourceLoader = access;
	}

	private BitmapFont(String path, HuffmanTree huffmanTree) {
		String filePrefix = new StringBuffer().append(strings[1]).append(path).toString();
		// The descriptor must be read before pages is allocated, because pageCount comes from the
		// file. If reading fails, pageCount stays 0 and pages is empty.
		readFontFile(new StringBuffer().append(path).append(strings[0]).toString(), huffmanTree);
		pages = new Image[pageCount];
		name = path;
	}

	public static BitmapFont getFont(String path, HuffmanTree huffmanTree) {
		return getFontCached(path, huffmanTree, true);
	}

	public static BitmapFont load(String path, HuffmanTree huffmanTree) {
		return getFont(path, huffmanTree);
	}

	public static BitmapFont create(String path, HuffmanTree huffmanTree) {
		return getFont(path, huffmanTree);
	}

	public static BitmapFont create(String path, HuffmanTree huffmanTree, boolean useCache) {
		return getFontCached(path, huffmanTree, useCache);
	}

	/**
	 * Lookup and insert are separate synchronized blocks, so two threads that both miss can each
	 * build the font, and the later put wins. The key is the path alone, so a second request with
	 * another HuffmanTree gets the font built first. With useCache false, a cached font is still
	 * returned, but a newly built one is not stored.
	 */
	public static BitmapFont getFontCached(String path, HuffmanTree huffmanTree, boolean useCache) {
		BitmapFont font = null;

		synchronized (cache) {
			font = (BitmapFont) cache.get(path);
		}
		if (font == null) {
			font = new BitmapFont(path, huffmanTree);

			if (useCache) {
				synchronized (cache) {
					cache.put(path, font);
				}
			}
		}
		return font;
	}

	/**
	 * Every exception, including a bad signature or version, is swallowed. Fields keep whatever
	 * was read so far, so glyphCount can stay 0 and chars null.
	 */
	private void readFontFile(String fontPath, HuffmanTree huffmanTree) {
		boolean armed = Rect.armed;
		InputStream fontStream = null;

		try {
			DataInputStream dataInput = null;

			try {
				if (resourceLoader == null) {
					fontStream = Thread.currentThread().getClass().getResourceAsStream(
							new StringBuffer().append(strings[11]).append(fontPath).toString());

				} else {
					fontStream = resourceLoader.getInputStream(new StringBuffer().append(strings[11]).append(fontPath)
							.toString());
				}

				if (huffmanTree != null) {
					HuffmanInputStream huffmanInput = new HuffmanInputStream(fontStream, huffmanTree);
					// With a tree, the whole file is decoded into memory and then read from a byte
					// array. System.gc then asks the VM to collect the intermediate buffers.
					dataInput = new DataInputStream(new ByteArrayInputStream(huffmanInput.readAll()));
					System.gc();
				} else {
					dataInput = new DataInputStream(fontStream);
				}
				// font files start with the "JBF" signature followed by format version 3
				byte[] signature = new byte[3];
				dataInput.readFully(signature);
				if (signature[0] != 74 || signature[1] != 66 || signature[2] != 70) {
					throw new RuntimeException(strings[13]);
				}
				short version;
				if ((version = dataInput.readShort()) != 3) {
					throw new RuntimeException(strings[14]);
				}
				// The page count is a signed byte and the glyph count a signed short, so values
				// above 127 or 32767 read as negative.
				pageCount = dataInput.readByte();
				glyphCount = dataInput.readShort();
				// Only bit 0 of the flags word is used. It sets ligatures, which is passed to
				// StringUtils.normalize when measuring or drawing normalized text.
				ligatures = (dataInput.readInt() & 1) != 0;
				height = dataInput.readShort();
				baseline = dataInput.readShort();
				chars = new char[glyphCount];
				glyphs = new short[glyphCount][];
				// findGlyph's binary search relies on the characters being stored in ascending
				// order.
				for (int i = 0; i < chars.length; i++) {
					chars[i] = dataInput.readChar();
					// page x, advance, width, x offset, page index
					glyphs[i] = new short[] { dataInput.readShort(), dataInput.readShort(),
							dataInput.readShort(), (short) dataInput.readByte(), (short) dataInput.readByte() };
					if (armed)
						break;
				}
			} finally {
				if (dataInput != null)
					dataInput.close();
				if (fontStream != null)
					fontStream.close();
			}

		} catch (Exception e) {
		}
	}

	public final void preloadPages() {
		boolean armed = Rect.armed;
		// Loads every page up front so later draws do not wait on storage.
		for (short index = 0; index < pages.length; index = (short) (index + 1)) {
			getPage(index);
			if (armed) {
				break;
			}
		}
	}

	/**
	 * A failed load is swallowed and leaves the slot null, so the next request tries again. The
	 * path is a fixed prefix, the font name, a two-character page suffix and a fixed extension.
	 */
	private Image getPage(short index) {
		boolean armed = Rect.armed;
		if (pages[index] == null)
			try {
				if (resourceLoader == null) {
					pages[index] = Image.createImage(new StringBuffer().append(strings[11]).append(name)
							.append(pageSuffix(index)).append(strings[10]).toString());
					if (!armed)
						return pages[index];
				}
				pages[index] = resourceLoader.getImage(new StringBuffer().append(strings[11]).append(name).append(
						pageSuffix(index)).append(strings[10]).toString());

			} catch (Exception e) {
			}
		return pages[index];
	}

	/**
	 * Appends the page number to a fixed prefix and keeps the last two characters. Page 12 gives
	 * "12", page 123 gives "23", and a one-digit page keeps the prefix's final character before
	 * the digit.
	 */
	private static String pageSuffix(int page) {
		String pageString = new StringBuffer().append(strings[12]).append(String.valueOf(page)).toString();
		return pageString.substring(pageString.length() - 2);
	}

	/**
	 * Normalizes with the font's ligature flag, then sums the advance (g[1]) of each glyph found.
	 * Missing characters add nothing, so glyphs with advances 5 and 7 plus one missing character
	 * give 12. Failure paths return 0.
	 */
	public final int measureText(String text) {
		boolean armed = Rect.armed;
		String normalized = StringUtils.normalize(text, ligatures);
		try {
			if (normalized != null) {
				int width = 0;
				for (int i = 0; i < normalized.length(); i++) {
					short[] g;
					if ((g = findGlyph(normalized.charAt(i))) != null)
						width += g[1];
					else
						new StringBuffer().append(strings[8]).append(
								Integer.toHexString(normalized.charAt(i))).toString();
					if (armed)
						break;
				}
				return width;
			}
			new StringBuffer().append(strings[7]).append(text).toString();
			logMissing(text);
		} catch (Exception e) {
			new StringBuffer().append(strings[9]).append(text).toString();
			logMissing(text);
		}

		return 0;
	}

	public final int measureRtl(String text) {
		return measureText(text);
	}

	public final int stringWidth(String text) {
		return measureText(text);
	}

	public final int textWidth(String text) {
		return measureText(text);
	}

	/**
	 * Uses raw measuring, which matches what drawText draws, while measureText measures the
	 * normalized form.
	 */
	public final int measureLtr(String text) {
		return measureRawText(text);
	}

	/**
	 * Measures the string as given, without normalization.
	 */
	public final int measureRawText(String text) {
		boolean armed = Rect.armed;
		try {
			if (text != null) {
				int width = 0;
				for (int i = 0; i < text.length(); i++) {
					short[] glyph = findGlyph(text.charAt(i));
					int w = glyph == null ? 0 : glyph[1];
					if (armed)
						return w;
					// Only positive advances are added here, while measureText also adds zero or
					// negative ones.
					if (w > 0) {
						width += glyph[1];
					}
					if (armed)
						break;
				}
				return width;
			}
			new StringBuffer().append(strings[2]).append(text).toString();
			logMissing(text);
		} catch (Exception e) {
			new StringBuffer().append(strings[3]).append(text).toString();
			logMissing(text);
		}

		return 0;
	}

	/**
	 * Prints a fixed header and then each character as hex with a fixed prefix, with no trailing
	 * newline. text must not be null.
	 */
	private static void logMissing(String text) {
		boolean armed = Rect.armed;

		System.out.print(strings[6]);

		for (int i = 0; i < text.length(); i++) {
			System.out.print(new StringBuffer().append(strings[5]).append(Integer.toHexString(text.charAt(i)))
					.toString());
			if (armed) {
				break;
			}
		}
	}

	public final void drawText(String text, Graphics graphics, int x, int y, int align) {
		drawStyledText(text, graphics, x, y, align, null);
	}

	public final void drawLtr(String text, Graphics graphics, int x, int y, int align) {
		drawText(text, graphics, x, y, align);
	}

	/**
	 * When armed is false, the first vertical flag matched wins, in the order BOTTOM, VCENTER,
	 * BASELINE. Without one, the top sits 40% of the height above y; height 20 gives y - 8.
	 * Horizontal alignment uses measureText, and when RIGHT and HCENTER are both set, HCENTER wins
	 * because it is checked last.
	 */
	public final void drawStyledText(String text, Graphics graphics, int x, int y, int align, Color tint) {
		boolean armed = Rect.armed;

		// very dark tints are drawn as plain text
		Color activeTint = null;
		if (tint != null && (tint.red > 20 || tint.green > 20 || tint.blue > 20)) {
			activeTint = tint;
		}
		int outputX = x;
		int outputY = y - (height * 4) / 10;
		positioning: {
			if ((align & Graphics.BOTTOM) != 0) {
				outputY = y - height;
				if (!armed)
					break positioning;
				BaseCanvas.enabled = !BaseCanvas.enabled;
			}
			if ((align & Graphics.VCENTER) != 0) {
				outputY = y - height / 2;
				if (!armed)
					break positioning;
			}
			if ((align & Graphics.BASELINE) != 0)
				outputY = y - baseline;
		}
		if ((align & Graphics.RIGHT) != 0)
			outputX = x - measureText(text);
		if ((align & Graphics.HCENTER) != 0)
			outputX = x - measureText(text) / 2;
		// Each glyph is cut from its page at column g[0], width g[2] and full page height, then
		// drawn at outputX + g[3]. A character with no glyph below '!' (space or control) is
		// skipped without advancing the pen. Any other missing glyph throws.
		if (activeTint == null)
			for (int i = 0; i < text.length(); i++) {
				short[] g;
				if ((g = findGlyph(text.charAt(i))) != null) {
					graphics.drawRegion(getPage(g[4]), g[0], 0, g[2], getPage(g[4]).getHeight(), 0, outputX + g[3],
							outputY, Graphics.TOP | Graphics.LEFT);

					outputX += g[1];
				} else if (text.charAt(i) >= '!')
					throw new RuntimeException(new StringBuffer().append(strings[4]).append((int) text.charAt(i))
							.toString());
				if (armed)
					break;
			}
		else
			for (int i = 0; i < text.length(); i++) {
				short[] g;
				if ((g = findGlyph(text.charAt(i))) != null) {
					// Copies the glyph's pixels and ORs the tint's rgb into each one, unless the
					// character is in StringUtils.plainChars. The result becomes a new image with
					// alpha. OR only sets bits, so 0xFF000000 with 0x00FF0000 becomes 0xFFFF0000.
					// A buffer and an image are allocated per glyph on every draw.
					int[] pixels = new int[g[2] * getPage(g[4]).getHeight()];
					getPage(g[4]).getRGB(pixels, 0, g[2], g[0], 0, g[2], getPage(g[4]).getHeight());
					if (!StringUtils.plainChars.contains(new Character(text.charAt(i)))) {
						for (int k = 0; k < pixels.length; k++) {
							pixels[k] |= activeTint.rgb;
							if (armed)
								break;
						}
					}
					graphics.drawImage(Image.createRGBImage(pixels, g[2], getPage(g[4]).getHeight(), true), outputX + g[3], outputY, Graphics.TOP | Graphics.LEFT);

					outputX += g[1];
				} else if (text.charAt(i) >= '!')
					throw new RuntimeException(new StringBuffer().append(strings[4]).append((int) text.charAt(i))
							.toString());
				if (armed)
					break;
			}
	}

	/**
	 * Normalizes with the ligature flag before drawing, the same form measureText measures.
	 */
	public final void drawLocalizedText(String text, Graphics graphics, int x, int y, int align) {
		drawText(StringUtils.normalize(text, ligatures), graphics, x, y, align);
	}

	public final void drawRtl(String text, Graphics graphics, int x, int y, int align) {
		drawLocalizedText(text, graphics, x, y, align);
	}

	public final void drawStyledLocalizedText(String text, Graphics graphics, int x, int y, int align, Color tint) {
		drawStyledText(StringUtils.normalize(text, ligatures), graphics, x, y, align, tint);
	}

	public final int getHeight2() {
		return height;
	}

	public final int getHeight() {
		return height;
	}

	public final int height() {
		return height;
	}

	public final int getLineHeight() {
		return height;
	}

	/**
	 * Two fonts are equal when their names, which are the load paths and cache keys, match.
	 */
	public final boolean equals(Object other) {
		if (other instanceof BitmapFont && ((BitmapFont) other).name.equals(name))
			return true;
		return false;
	}

	/**
	 * Fonts already handed out stay usable, and the next getFont for a path builds a new one.
	 */
	public static void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	// binary search over the sorted character table
	private short[] findGlyph(char ch) {
		boolean armed = Rect.armed;

		// The range narrows until a match or min >= max, then a single remaining candidate is
		// checked. With chars {a,c,e}, searching 'e' gives mid 1 ('c'), min 2, loop exit, and
		// chars[2] == 'e' returns glyphs[2]. Searching 'b' gives max 0, and chars[0] != 'b'
		// returns null. With glyphCount 0, max is -1 and the result is null.
		int min = 0;
		int max = glyphCount - 1;

		int index = -1;
		while (index == -1) {
			if (armed) {
				break;
			}
			if (min >= max)
				break;
			int mid = (min + max) / 2;
			if (ch > chars[mid]) {
				min = mid + 1;
				if (!armed)
					continue;
			}
			if (ch < chars[mid]) {
				max = mid - 1;
				if (!armed)
					continue;
			}
			index = mid;
			if (!armed)
				continue;
			break;
		}
		if (min == max && chars[min] == ch)
			index = min;
		if (index < 0)
			return null;
		return glyphs[index];
	}

	/**
	 * Indexed by the page byte of each glyph record and filled lazily by getPage.
	 */
	private Image[] pages;
	private int pageCount;
	private String name;
	/**
	 * Shared by all fonts, keyed by path, and guarded by synchronizing on itself.
	 */
	private final static Hashtable cache = new Hashtable();
	public boolean ligatures;
	private char[] chars;
	/**
	 * Parallel to chars: glyphs[i] is the record for chars[i].
	 */
	private short[][] glyphs;
	private short glyphCount;
	private int height;
	private int baseline;

	/**
	 * Fixed path parts and message fragments, built once when the class loads.
	 */
	private final static String[] strings;

	static {
		strings = new String[] { decode("6"), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("@"), decode(""),
				decode("") };
		resourceLoader = null;
	}

	// reverses the XOR masking of the embedded strings
	private static String decode(String masked) {
		// The key repeats every five characters, so position 5 uses the same key as position 0.
		// Interning lets equal results share one instance.
		char[] data = masked.toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 58;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 40;
				break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		return new String(data).intern();
	}

	private static PackedResources resourceLoader;
}
