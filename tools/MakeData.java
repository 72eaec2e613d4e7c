import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Makes the shipped resource files from the plain sources tools/data.txt and tools/book.txt.
 *
 * Run from the repository root with JDK 17, after a build (it shapes the chapter titles with the
 * program's compiled net.melsafen.StringUtils):  java -cp target/classes tools/MakeData.java
 * (it sets java.awt.headless itself; it needs a TrueType font with Arabic, by default DejaVu Sans).
 *
 * Output, under src/main/resources/net/melsafen/:
 *   ARCHIVE and ARCHIVE0  the resource archive (index, data file 0) as PackedResources reads it:
 *                         an all-zero 256-byte key, the entry block, the "not compressed" flag;
 *                         members are stored as they are
 *   ertebat/VOL           raw page data of chapter VOL, read beside the page-data class
 * Members: config header, string table, weight table, font metrics (JBF 3, Huffman-coded with the
 * weight table) and glyph pages, chapter titles, chapter header records, chapter files, page index
 * per chapter, char map, and placeholder images; see tools/data.txt.
 */
public class MakeData {

	/**
	 * Key to values in file order; a key on several lines collects one value per line.
	 */
	static final Map<String, List<String>> data = new LinkedHashMap<>();
	/**
	 * Sorted by name, which the archive index relies on; put rejects a name used twice.
	 */
	static final Map<String, byte[]> members = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		// The first argument, if given, is the repository root.
		File root = new File(args.length > 0 ? args[0] : ".");
		readData(new File(root, "tools/data.txt"));
		Book book = Book.read(new File(root, "tools/book.txt"));
		File out = new File(root, one("out"));
		File pageDir = new File(root, one("pageDir"));

		// config header, as ErtebatMidlet.startApp reads it
		ByteArrayOutputStream cfg = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(cfg);
		List<String> sizes = list("config.sizes");
		// Exactly nine sizes; each is written as a 16-bit value.
		if (sizes.size() != 9)
			throw new IllegalStateException("config.sizes needs 9 numbers");
		for (String s : sizes)
			d.writeShort(Integer.parseInt(s));
		d.writeByte(num("config.deviceType"));
		d.writeBoolean(Boolean.parseBoolean(one("config.mirrored")));
		d.writeShort(num("config.variant"));
		d.writeShort(num("config.optionMask"));
		d.writeShort(num("config.itemMask"));
		d.writeShort(num("config.levelMask"));
		d.writeBoolean(Boolean.parseBoolean(one("config.settingsPage")));
		d.writeShort(num("config.searchScopes"));
		List<String> suffixes = list("config.suffixes");
		d.writeShort(suffixes.size());
		for (String s : suffixes)
			d.writeUTF(s);
		d.writeBoolean(Boolean.parseBoolean(one("config.splash")));
		put(one("name.config"), cfg.toByteArray());

		// string table: s16 count, count x UTF (TextTable)
		List<String> texts = new ArrayList<>();
		for (String s : data.get("text"))
			texts.add(s);
		// Stored under the first suffix's name, so config.suffixes needs at least one entry.
		put(suffixes.get(0), utfTable(texts, true));

		// chapter titles: 114 x UTF, no count (TextBundle). The chapter list draws them raw (unshaped), so
		// they are stored in drawing form: shaped by the program's own StringUtils, as the font draws them
		boolean ligatures = (num("font.options") & 1) != 0;
		List<String> titles = new ArrayList<>();
		for (Chapter c : book.chapters)
			titles.add(net.melsafen.StringUtils.normalize(c.title, ligatures));
		put(one("name.titles"), utfTable(titles, false));

		// chapter header records: {UTF name; s8 kind; s16 entries; s16 first entry} (PackageHeader)
		ByteArrayOutputStream hdr = new ByteArrayOutputStream();
		d = new DataOutputStream(hdr);
		// Entries are numbered through the whole book from 1; e.g. if chapter 1 has 7 entries,
		// chapter 2 starts at 8.
		int first = 1;
		for (Chapter c : book.chapters) {
			d.writeUTF(c.title);
			d.writeByte(c.kind);
			d.writeShort(c.entries.size());
			d.writeShort(first);
			first += c.entries.size();
		}
		put(one("name.header"), hdr.toByteArray());

		// chapter files "<i>.<suffix>", one per text language: UTF title; s16 count; s16 (unused); count x
		// UTF entry (SearchItem). Language 0 is the book; the others are put together from data.txt's
		// second.* sentences, with the same entry count, so that the reader's place carries over
		List<String> chapterSuffixes = list("name.chapterSuffix");
		List<String> second = data.get("second");
		for (int lang = 0; lang < chapterSuffixes.size(); lang++) {
			String suffix = name(chapterSuffixes.get(lang));
			for (Chapter c : book.chapters) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				d = new DataOutputStream(b);
				// The chapter number is put in by String.format, then turned into Arabic-Indic
				// digits.
				d.writeUTF(lang == 0 ? c.title : arabicDigits(String.format(one("second.title"), c.number)));
				d.writeShort(c.entries.size());
				d.writeShort(0);
				for (int k = 0; k < c.entries.size(); k++)
					d.writeUTF(lang == 0 ? c.entries.get(k).text
							: k == 0 ? arabicDigits(String.format(one("second.first"), c.number))
									: second.get((c.number + k) % second.size()));
				put(c.number + "." + suffix, b.toByteArray());
			}
		}

		// char map: 256 chars; a page byte b stands for map[b + 128]
		TreeSet<Character> used = new TreeSet<>();
		// Space is always mapped; it also fills the unused slots.
		used.add(' ');
		for (Chapter c : book.chapters)
			for (Entry e : c.entries)
				for (String s : e.strings())
					for (char ch : s.toCharArray())
						used.add(ch);
		// A page byte has only 256 values.
		if (used.size() > 256)
			throw new IllegalStateException("the book uses more than 256 characters");
		char[] map = new char[256];
		Arrays.fill(map, ' ');
		// Indexed by char. Only characters collected into used get a real code, and every entry
		// string was collected above.
		int[] code = new int[65536];
		int k = 0;
		for (char ch : used) {
			map[k] = ch;
			// Slot k is coded as the signed byte k - 128 (slot 0 is -128, slot 200 is 72), which
			// the reader turns back with map[b + 128].
			code[ch] = k - 128;
			k++;
		}
		ByteArrayOutputStream cm = new ByteArrayOutputStream();
		d = new DataOutputStream(cm);
		for (char ch : map)
			d.writeChar(ch);
		put(one("name.charmap"), cm.toByteArray());

		// pages: raw file per chapter beside the page-data class; page index member "<vol>"
		pageDir.mkdirs();
		for (Chapter c : book.chapters) {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			ByteArrayOutputStream idx = new ByteArrayOutputStream();
			DataOutputStream di = new DataOutputStream(idx);
			// Index: entry count, then the offset in the raw file and the length of each page
			// record.
			di.writeShort(c.entries.size());
			for (Entry e : c.entries) {
				byte[] rec = e.pageRecord(c.title, code);
				di.writeInt(raw.size());
				di.writeInt(rec.length);
				raw.write(rec);
			}
			write(new File(pageDir, one("name.pagePrefix") + c.number + one("name.pageSuffix")), raw.toByteArray());
			put(one("name.pagePrefix") + c.number + one("name.indexSuffix"), idx.toByteArray());
		}

		// font: JBF 3 metrics coded with the weight table, glyph pages as PNG strips
		StringBuilder extra = new StringBuilder();
		// Every character the program draws must be in the font; Fonts.make throws on one it
		// cannot show.
		for (String s : texts)
			extra.append(s);
		for (String s : titles)
			extra.append(s);
		for (char ch : used)
			extra.append(ch);
		Fonts.make(extra.toString());

		// placeholder images
		for (String spec : data.get("image"))
			Images.make(spec);

		// the archive
		writeArchive(out, one("archive"));
		System.out.println(members.size() + " members in " + new File(out, one("archive")) + ", "
				+ book.chapters.size() + " chapters in " + pageDir);
	}

	// ---------------------------------------------------------------- archive

	static void writeArchive(File dir, String name) throws IOException {
		dir.mkdirs();
		// members with equal bytes share one range of the data file
		ByteArrayOutputStream dataFile = new ByteArrayOutputStream();
		Map<String, int[]> ranges = new LinkedHashMap<>();
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(block);
		// the index is searched with String.compareTo, which is the TreeMap order
		for (Map.Entry<String, byte[]> m : members.entrySet()) {
			// Equal contents give equal keys, so duplicate members point at one offset and length.
			String key = Arrays.toString(m.getValue());
			int[] r = ranges.get(key);
			if (r == null) {
				r = new int[] { dataFile.size(), m.getValue().length };
				ranges.put(key, r);
				dataFile.write(m.getValue());
			}
			b.writeUTF(m.getKey());
			b.writeShort(0);
			b.writeInt(r[0]);
			b.writeInt(r[1]);
		}
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(index);
		i.write(new byte[256]); // all-zero key: enciphering is the identity
		// Member count and block size come before the entries, with the flag after them.
		i.writeShort(members.size());
		i.writeInt(block.size());
		i.write(block.toByteArray());
		i.writeBoolean(false); // not compressed
		write(new File(dir, name), index.toByteArray());
		write(new File(dir, name + "0"), dataFile.toByteArray());
	}

	static void put(String name, byte[] bytes) {
		if (members.containsKey(name))
			throw new IllegalStateException("member name used twice: \"" + name + "\"");
		members.put(name, bytes);
	}

	static void write(File f, byte[] bytes) throws IOException {
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		}
	}

	static byte[] utfTable(List<String> list, boolean counted) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		if (counted)
			d.writeShort(list.size());
		for (String s : list)
			d.writeUTF(s);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- plain source

	static void readData(File f) throws IOException {
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String t = line.trim();
			// Blank lines and lines starting with # are skipped.
			if (t.isEmpty() || t.startsWith("#"))
				continue;
			// The key runs up to the first space; a line with only a key gets an empty value.
			int sp = t.indexOf(' ');
			String key = sp < 0 ? t : t.substring(0, sp);
			String value = sp < 0 ? "" : t.substring(sp + 1).trim();
			if (value.equals("-"))
				value = ""; // "-" stands for an empty value
			data.computeIfAbsent(key, x -> new ArrayList<>()).add(value);
		}
	}

	static String one(String key) {
		List<String> v = data.get(key);
		// The key must occur on exactly one line; missing or repeated keys stop the run.
		if (v == null || v.size() != 1)
			throw new IllegalStateException("tools/data.txt needs one line \"" + key + " ...\"");
		return v.get(0);
	}

	static int num(String key) {
		return Integer.parseInt(one(key));
	}

	/** A name in a list of data.txt: "-" is the empty name. */
	static String name(String s) {
		return s.equals("-") ? "" : s;
	}

	static String arabicDigits(String s) {
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < b.length(); i++)
			if (b.charAt(i) >= '0' && b.charAt(i) <= '9')
				b.setCharAt(i, (char) (b.charAt(i) - '0' + '\u0660'));
		return b.toString();
	}

	static List<String> list(String key) {
		// Splits at whitespace; an empty value, including "-", gives an empty list.
		return Arrays.asList(one(key).isEmpty() ? new String[0] : one(key).split("\\s+"));
	}

	// ---------------------------------------------------------------- book

	static final class Entry {
		/**
		 * Each item's type letter comes first, then its parts.
		 */
		final List<String[]> items = new ArrayList<>(); // {type, text...}
		String text = "";

		List<String> strings() {
			List<String> l = new ArrayList<>();
			for (String[] it : items)
				for (int i = 1; i < it.length; i++)
					l.add(it[i]);
			return l;
		}

		/** Page record: s8 'C'; s16 count; UTF header; items (PageResourceReader.parsePage). */
		byte[] pageRecord(String title, int[] code) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeByte('C');
			d.writeShort(items.size());
			d.writeUTF(title);
			for (String[] it : items) {
				char type = it[0].charAt(0);
				d.writeByte(type);
				switch (type) {
				case 'T':
				case 'R':
					mapped(d, it[1], code);
					break;
				case 'O':
					// O: the number of parts, then each part.
					d.writeShort(it.length - 1);
					for (int i = 1; i < it.length; i++)
						mapped(d, it[i], code);
					break;
				case 'P':
					d.writeShort(it.length - 1);
					for (int i = 1; i < it.length; i++) {
						// "A" parts and "F" parts alternate, starting with "A"
						d.writeByte(i % 2 == 1 ? 'A' : 'F');
						mapped(d, it[i], code);
					}
					break;
				default:
					throw new IllegalStateException("unknown item type " + type);
				}
			}
			return b.toByteArray();
		}

		static void mapped(DataOutputStream d, String s, int[] code) throws IOException {
			// Length in chars, then one mapped byte per char.
			d.writeShort(s.length());
			for (char ch : s.toCharArray())
				d.writeByte(code[ch]);
		}
	}

	static final class Chapter {
		int number;
		String title;
		byte kind;
		final List<Entry> entries = new ArrayList<>();
	}

	static final class Book {
		final List<Chapter> chapters = new ArrayList<>();

		/**
		 * "= N | title | kind" starts chapter N; each following line "T: text" (or R:, O:, P: with
		 * parts separated by " / ") is an item; a blank line ends an entry (one page).
		 */
		static Book read(File f) throws IOException {
			Book book = new Book();
			Chapter c = null;
			Entry e = null;
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String t = line.trim();
				// The comment check comes before the blank check, so a comment line does not end
				// an entry.
				if (t.startsWith("#"))
					continue;
				if (t.isEmpty()) {
					e = null;
					continue;
				}
				if (t.startsWith("=")) {
					// A chapter line needs three |-separated fields: number, title and kind.
					String[] p = t.substring(1).split("\\|");
					c = new Chapter();
					c.number = Integer.parseInt(p[0].trim());
					c.title = p[1].trim();
					c.kind = (byte) p[2].trim().charAt(0);
					// Chapters must be numbered 1, 2, 3 and so on, in file order.
					if (c.number != book.chapters.size() + 1)
						throw new IllegalStateException("chapter " + c.number + " out of order");
					book.chapters.add(c);
					e = null;
					continue;
				}
				// An item line must follow a chapter line; the first item after a blank line
				// starts a new entry.
				if (e == null) {
					e = new Entry();
					c.entries.add(e);
				}
				// "T: text": the type is the first char, and the parts start after the colon.
				String type = t.substring(0, 1);
				String[] parts = t.substring(2).trim().split(" / ");
				String[] item = new String[parts.length + 1];
				item[0] = type;
				for (int i = 0; i < parts.length; i++)
					item[i + 1] = parts[i].trim();
				e.items.add(item);
				// The entry's search text is the first T or R item's text, or else the first
				// item's parts joined by spaces; later items never change it.
				if (e.text.isEmpty() && (type.equals("T") || type.equals("R")))
					e.text = item[1];
				else if (e.text.isEmpty())
					e.text = String.join(" ", Arrays.copyOfRange(item, 1, item.length));
			}
			// Exactly 114 chapters, the count the titles member is stored for.
			if (book.chapters.size() != 114)
				throw new IllegalStateException("the book needs 114 chapters, has " + book.chapters.size());
			return book;
		}
	}

	// ---------------------------------------------------------------- Huffman (HuffmanTree order)

	static final class Node {
		final int value, weight;
		final Node left, right;

		Node(int value, int weight) {
			this.value = value;
			this.weight = weight;
			left = right = null;
		}

		Node(Node l, Node r) {
			value = 0;
			weight = l.weight + r.weight;
			left = l;
			right = r;
		}
	}

	/** Codes of the tree HuffmanTree builds from W: leaf i is byte (i - 128). */
	static String[] huffmanCodes(int[] w) {
		// Stable insertion: a leaf goes before the first node of strictly greater weight, so equal
		// weights keep byte order. This must match HuffmanTree, or the reader decodes different
		// bits.
		List<Node> nodes = new ArrayList<>();
		for (int i = 0; i < 256; i++) {
			Node leaf = new Node((byte) (i - 128), w[i]);
			int at = nodes.size();
			for (int j = 0; j < nodes.size(); j++)
				if (nodes.get(j).weight > w[i]) {
					at = j;
					break;
				}
			nodes.add(at, leaf);
		}
		List<Node> queue = new ArrayList<>(nodes);
		while (queue.size() > 1) {
			// Joins the two lightest nodes; the parent goes after existing nodes of equal weight.
			Node p = new Node(queue.remove(0), queue.remove(0));
			int at = queue.size();
			for (int j = 0; j < queue.size(); j++)
				if (queue.get(j).weight > p.weight) {
					at = j;
					break;
				}
			queue.add(at, p);
		}
		String[] codes = new String[256];
		// Left is 0 and right is 1.
		walk(queue.get(0), "", codes);
		return codes;
	}

	static void walk(Node n, String path, String[] codes) {
		if (n.left == null && n.right == null) {
			// Leaf values are signed bytes, so codes are indexed by unsigned byte: byte 0 is leaf
			// 128 and byte -1 is leaf 127.
			codes[n.value & 0xFF] = path;
			return;
		}
		walk(n.left, path + "0", codes);
		walk(n.right, path + "1", codes);
	}

	/** s32 length, then the codes MSB first, zero-padded (HuffmanInputStream). */
	static byte[] huffmanEncode(byte[] plain, int[] w) throws IOException {
		String[] codes = huffmanCodes(w);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The length counts plain bytes, not bits.
		new DataOutputStream(b).writeInt(plain.length);
		int acc = 0, bits = 0;
		for (byte x : plain) {
			for (char bit : codes[x & 0xFF].toCharArray()) {
				acc = (acc << 1) | (bit - '0');
				if (++bits == 8) {
					b.write(acc);
					acc = 0;
					bits = 0;
				}
			}
		}
		if (bits > 0)
			b.write(acc << (8 - bits));
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- fonts

	static final class Fonts {
		static void make(String textChars) throws Exception {
			Font base = Font.createFont(Font.TRUETYPE_FONT, new File(one("font.file")));
			TreeSet<Character> chars = new TreeSet<>();
			for (String range : data.get("font.chars")) {
				String[] p = range.split("-");
				// A range is "from-to" or a single code, in hex, e.g. "41-43" or "41".
				int from = Integer.parseInt(p[0], 16), to = Integer.parseInt(p[p.length - 1], 16);
				for (int c = from; c <= to; c++)
					if (base.canDisplay(c) || Character.getType(c) == Character.FORMAT)
						chars.add((char) c);
			}
			for (char c : textChars.toCharArray())
				if (c >= ' ') {
					if (!base.canDisplay(c) && Character.getType(c) != Character.FORMAT)
						throw new IllegalStateException("font lacks U+" + Integer.toHexString(c));
					chars.add(c);
				}

			// metrics and pages of every font ("font NAME SIZE HEIGHT")
			Map<String, byte[]> metrics = new LinkedHashMap<>();
			Map<String, BufferedImage[]> pages = new LinkedHashMap<>();
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String spec : data.get("font")) {
				String[] p = spec.split("\\s+");
				String name = name(p[0]);
				BufferedImage[] pg = render(base.deriveFont(Float.parseFloat(p[1])), Integer.parseInt(p[2]), chars,
						all, name);
				// One stream for all fonts, so its bytes are copied and it is reset for each font.
				metrics.put(name, all.toByteArray());
				all.reset();
				pages.put(name, pg);
			}

			// the weight table: byte frequencies of all metrics, W[u ^ 0x80] for byte u
			int[] w = new int[256];
			for (byte[] m : metrics.values())
				for (byte x : m)
					w[(x & 0xFF) ^ 0x80]++;
			ByteArrayOutputStream wt = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(wt);
			for (int v : w)
				d.writeInt(v);
			put(one("name.weights"), wt.toByteArray());

			for (String name : metrics.keySet()) {
				put(name + one("name.fontSuffix"), huffmanEncode(metrics.get(name), w));
				BufferedImage[] pg = pages.get(name);
				for (int k = 0; k < pg.length; k++)
					put(name + pagePad(k), png(pg[k]));
			}
		}

		/** Lays the glyphs out in strips, draws them, writes the JBF 3 metrics to out. */
		static BufferedImage[] render(Font font, int height, TreeSet<Character> chars, ByteArrayOutputStream out,
				String name) throws IOException {
			FontRenderContext frc = new FontRenderContext(null, true, true);
			LineMetrics lm = font.getLineMetrics("Aa\u0628", frc);
			// BitmapFont draws a top-anchored line 4/10 of the height above y: the pages keep that room above the letters
			int pad = (height * 4 + 9) / 10;
			int baseline = pad + (int) Math.ceil(lm.getAscent());
			int maxPage = num("font.pageWidth");
			List<int[]> glyphs = new ArrayList<>(); // char, srcX, advance, width, xOff, page
			List<Integer> pageWidths = new ArrayList<>();
			int page = 0, x = 0;
			for (char c : chars) {
				int advance, left, right;
				// Format or undrawable: zero advance and a one-pixel empty cell.
				if (Character.getType(c) == Character.FORMAT || !font.canDisplay(c)) {
					advance = 0;
					left = 0;
					right = 1;
				} else {
					GlyphVector gv = font.createGlyphVector(frc, String.valueOf(c));
					advance = (int) Math.round(gv.getGlyphMetrics(0).getAdvanceX());
					Rectangle2D r = gv.getPixelBounds(frc, 0, 0).getBounds2D();
					// The cell covers both the pen advance and the ink: left is at most 0, right
					// at least advance.
					left = Math.min(0, (int) Math.floor(r.getMinX()));
					right = Math.max(advance, (int) Math.ceil(r.getMaxX()));
					if (right - left < 1)
						right = left + 1;
				}
				int w = right - left;
				// A glyph that would pass the page width starts a new page at x 0.
				if (x + w > maxPage) {
					pageWidths.add(x);
					page++;
					x = 0;
				}
				glyphs.add(new int[] { c, x, advance, w, left, page });
				x += w;
			}
			pageWidths.add(x);
			// pagePad gives page numbers two characters, and the reader expects at most 10 pages.
			if (pageWidths.size() > 10)
				throw new IllegalStateException("more than 10 font pages; raise font.pageWidth");

			BufferedImage[] pages = new BufferedImage[pageWidths.size()];
			Graphics2D[] gs = new Graphics2D[pages.length];
			for (int p = 0; p < pages.length; p++) {
				pages[p] = new BufferedImage(pageWidths.get(p), height + pad, BufferedImage.TYPE_INT_ARGB);
				gs[p] = pages[p].createGraphics();
				gs[p].setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				gs[p].setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
						RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				gs[p].setColor(Color.BLACK);
				gs[p].setFont(font);
			}
			for (int[] m : glyphs) {
				if (m[2] == 0 && m[3] == 1)
					continue; // format character: an empty cell
				Graphics2D g = gs[m[5]];
				// The clip keeps antialiased overhang out of the neighbouring cells.
				g.setClip(m[1], 0, m[3], height + pad);
				// xOff is at most 0, so the origin moves right and left overhang lands inside the
				// cell.
				g.drawGlyphVector(font.createGlyphVector(frc, String.valueOf((char) m[0])), m[1] - m[4], baseline);
			}

			DataOutputStream d = new DataOutputStream(out);
			d.writeBytes("JBF");
			d.writeShort(3);
			d.writeByte(pages.length);
			d.writeShort(glyphs.size());
			d.writeInt(num("font.options"));
			d.writeShort(height);
			d.writeShort(baseline);
			for (int[] m : glyphs) {
				d.writeChar(m[0]);
				d.writeShort(m[1]);
				d.writeShort(m[2]);
				d.writeShort(m[3]);
				// xOff and the page number are each written as one byte.
				d.writeByte(m[4]);
				d.writeByte(m[5]);
			}
			System.out.println("font \"" + name + "\": " + glyphs.size() + " glyphs, height " + height + ", baseline "
					+ baseline + ", " + pages.length + " pages");
			return pages;
		}

		static String pagePad(int p) {
			String s = one("font.pagePad") + p;
			// The last two chars of the pad plus the page number; e.g. pad "0" and page 3 give
			// "03".
			return s.substring(s.length() - 2);
		}
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	// ---------------------------------------------------------------- placeholder images

	static final class Images {
		/** "NAME W H STYLE [x y w h]"; NAME "-" is the empty name. */
		static void make(String spec) throws IOException {
			String[] p = spec.split("\\s+");
			String name = name(p[0]);
			int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			switch (p[3]) {
			case "white": // an opaque blank screen or page
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
				break;
			case "sheet": // a sprite sheet: light and half transparent, so cut pieces show as boxes
				g.setColor(new Color(0x40, 0x60, 0x90, 0x30));
				g.fillRect(0, 0, w, h);
				break;
			case "bar": // a highlight bar
				g.setColor(new Color(0x40, 0x60, 0x90, 0x60));
				g.fillRect(0, 0, w, h);
				break;
			case "panel": // a blank panel with a thin frame
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
				g.setColor(new Color(0xA0A0A0));
				g.drawRect(0, 0, w - 1, h - 1);
				break;
			case "logo": // three square frames side by side
				g.setColor(new Color(0xA0A0A0));
				for (int i = 0; i < 3; i++)
					g.fillRect(i * h + h / 4, h / 4, h / 2, h / 2);
				break;
			case "marker": // a small cross for touch calibration
				g.setColor(Color.BLACK);
				g.fillRect(w / 2, 0, 1, h);
				g.fillRect(0, h / 2, w, 1);
				break;
			case "palette": // a blank screen with a colour area at x y w h
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, w, h);
				// Any number of areas in groups of four; an incomplete trailing group is ignored.
				for (int i = 4; i + 3 < p.length; i += 4) {
					int ax = Integer.parseInt(p[i]), ay = Integer.parseInt(p[i + 1]);
					int aw = Integer.parseInt(p[i + 2]), ah = Integer.parseInt(p[i + 3]);
					for (int yy = 0; yy < ah; yy++)
						for (int xx = 0; xx < aw; xx++) {
							// Hue runs across x; brightness falls from 1 at the top toward 0 at
							// the bottom.
							float hue = xx / (float) aw;
							float bright = 1f - yy / (float) ah;
							img.setRGB(ax + xx, ay + yy, Color.HSBtoRGB(hue, 1f, bright) | 0xFF000000);
						}
				}
				break;
			default:
				throw new IllegalStateException("unknown image style " + p[3]);
			}
			g.dispose();
			put(name, png(img));
		}
	}
}
