/*
 * Reads the paged text of one volume and turns a single page's bytes into menu items for display.
 * The constructor loads a page index of offset and size pairs plus a 256-entry character table
 * from the page archive. seekPage then positions a resource stream at the requested page, reads
 * its bytes and hands them to parsePage, which fills header and items. The stream and position
 * persist between calls, so forward seeks continue from the last read while backward seeks reopen
 * the stream.
 */
package net.melsafen.ertebat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.melsafen.AlignedText;
import net.melsafen.TextGroup2;
import net.melsafen.MenuItem;
import net.melsafen.Page;
import net.melsafen.Paragraph;
import net.melsafen.StringUtils;
import net.melsafen.TextBlock2;
import net.melsafen.TextStyle;

public class PageResourceReader extends Page {
	/**
	 * Parallel to sizes and indexed by page number: byte offset and length of each page within the
	 * volume resource.
	 */
	public int[] offsets;
	private int[] sizes;
	private int volumeId;

	/**
	 * Byte offset of the stream's read point, advanced by each skip and by each page read.
	 */
	private int position;
	private DataInputStream stream;
	public int pageIndex;
	private char[] charTable;

	private String title;

	public TextStyle style;

	public PageResourceReader(int volume, String title) {
		this.volumeId = volume;
		int pageCount = 0;
		DataInputStream input = null;
		try {
			try {
				// The index holds a short page count followed by one int offset and one int size
				// per page.
				input = new DataInputStream(ErtebatMidlet.getPageArchive().open(strings[0] + volume + strings[1]));
				pageCount = input.readShort();
				offsets = new int[pageCount];
				sizes = new int[pageCount];
				for (int i = 0; i < pageCount; i++) {
					offsets[i] = input.readInt();
					sizes[i] = input.readInt();
				}
			} finally {
				if (input != null)
					input.close();
			}

			try {
				// Read with readChar, so the table holds 256 two-byte UTF-16 units, one for each
				// possible byte value.
				charTable = new char[256];
				input = new DataInputStream(ErtebatMidlet.getPageArchive().open(strings[2]));
				for (int i = 0; i < charTable.length; i++) {
					charTable[i] = input.readChar();
				}
			} finally {
				input.close();
			}
		} catch (IOException e) {
		}
		position = 0;
		stream = null;

		this.title = title;
		// -1 means no page has been loaded yet.
		pageIndex = -1;
	}

	private void parsePage(byte[] bytes, int start, int end) {
		DataInputStream input = null;
		try {
			input = new DataInputStream(new ByteArrayInputStream(bytes));
			// A missing 'C' marker raises a RuntimeException, which the IOException handler below
			// does not catch.
			if (input.readByte() != 'C') {
				throw new RuntimeException(strings[3]);
			}

			short count = input.readShort();

			int i;
			short length;

			header = input.readUTF();
			// For start 4 and end 6 the header becomes the title, "5", a separator and "6"; when
			// end is start + 1 only "5" is shown.
			if (start + 1 != end)
				header = title + " " + StringUtils.formatNumber(start + 1) + strings[4]
						+ StringUtils.formatNumber(end);
			else
				header = title + " " + StringUtils.formatNumber(start + 1);

			MenuItem[] elements = items = new MenuItem[count];
			// Every string is copied into this shared 30 KB buffer before mapping, so each record
			// length has to fit within it.
			byte[] buffer = new byte[30 * 1024];
			for (i = 0; i < count; i++) {
				switch (input.readByte()) {
				case 'R':
					length = input.readShort();
					input.readFully(buffer, 0, length);
					elements[i] = new AlignedText(
							(short) 0,
							decodeString(buffer, 0, length));
					elements[i].style = style;
					break;
				case 'T':
					length = input.readShort();
					input.readFully(buffer, 0, length);
					elements[i] = new AlignedText(
							(short) 1,
							decodeString(buffer, 0, length));
					elements[i].style = style;
					break;
				case 'O':
					elements[i] = new Paragraph();
					elements[i].style = style;
					Paragraph paragraph = (Paragraph) elements[i];
					length = input.readShort();
					paragraph.lines = new String[length];
					for (int j = 0; j < paragraph.lines.length; j++) {
						length = input.readShort();
						input.readFully(buffer, 0, length);
						paragraph.lines[j] = decodeString(
								buffer, 0, length);
					}
					break;
				case 'P':
					elements[i] = new TextGroup2();
					elements[i].style = style;
					TextGroup2 group = (TextGroup2) elements[i];
					length = input.readShort();
					group.items = new TextBlock2[length];
					for (int j = 0; j < group.items.length; j++) {
						// Inside a 'P' group, the 'A' and 'F' tags choose TextBlock2 kind 0 or 1,
						// just as 'R' and 'T' choose the AlignedText kind above.
						switch (input.readByte()) {
						case 'A':
							length = input.readShort();
							input.readFully(buffer, 0, length);
							group.items[j] = new TextBlock2(
									(short) 0,
									decodeString(buffer, 0, length));
							break;
						case 'F':
							length = input.readShort();
							input.readFully(buffer, 0, length);
							group.items[j] = new TextBlock2(
									(short) 1,
									decodeString(buffer, 0, length));
							break;
						}
					}
					break;
				}
			}

		} catch (IOException e) {
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
		System.gc();
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error so it can be called inline.
	 */
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


	// maps each signed byte through the 256-entry character table; the offset argument is not used
	private String decodeString(byte[] bytes, int offset, int length) {
		char[] chars = new char[length];
		for (int i = 0; i < chars.length; i++) {
			// Signed bytes span -128 to 127, so adding 128 gives an index from 0 to 255: byte -128
			// maps to charTable[0] and byte 0 to charTable[128].
			chars[i] = charTable[bytes[i] + 128];
		}
		return new String(chars);
	}

	public final void seekPage(int page) {
		// Out-of-range requests are clamped, so with 10 pages a request for page 15 loads page 9.
		if (page >= offsets.length) {
			pageIndex = offsets.length - 1;
		} else
			pageIndex = page;

		try {
			// The stream only moves forward, so a target before the current position means
			// reopening it from the start.
			if (stream == null || position > offsets[pageIndex]) {
				if (stream != null)
					stream.close();
				stream = new DataInputStream(
						(resourceClass == null ? (resourceClass = classForName(strings[6]))
								: resourceClass).getResourceAsStream(strings[0]
								+ volumeId + strings[5]));
				position = 0;
			}

			// skip may skip fewer bytes than requested, so it repeats until the offset is reached.
			while (offsets[pageIndex] - position > 0)
				position += stream.skip(offsets[pageIndex] - position);

			byte[] bytes = new byte[sizes[pageIndex]];
			stream.readFully(bytes);

			// pages sharing the same offset are shown together as a range
			int end = pageIndex;
			int endOffset = offsets[end];
			// end ends up one past the last page sharing this offset and start at the first. With
			// offsets {0,0,0,50}, seeking page 1 gives start 0 and end 3.
			for (; end < offsets.length
					&& endOffset == offsets[end]; end++)
				;

			int start = pageIndex;
			int startOffset = offsets[start];
			for (; start > 0 && startOffset == offsets[start - 1]; start--)
				;

			parsePage(bytes, start, end);
			// Moves the recorded position past this page, so the next forward seek only skips the
			// remaining gap.
			position += sizes[pageIndex];
		} catch (IOException e) {
		}
	}

	/**
	 * Resolved on the first seek and reused afterwards.
	 */
	private static Class resourceClass;

	private static final String[] strings = {
			decode(""),
			decode(""),
			decode("7\007"),
			decode(""),
			decode(""),
			decode(""),
			decode(":\017\036hC1\006\031'H1\004D#\\ \017\010'Zz:\013!K\006\017\031)[&\011\017\024K5\016\0174") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) (chars[i] ^ keyAt(i));
			i++;
		}
		return new String(chars).intern();
	}

	private static int keyAt(int index) {
		switch (index % 5) {
		case 0:
			return 84;
		case 1:
			return 106;
		case 2:
			return 106;
		case 3:
			return 70;
		default:
			return 46;
		}
	}
}
