package net.melsafen.ertebat;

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
	public int[] offsets;
	private int[] sizes;
	private int volumeId;

	private int position;
	private DataInputStream stream;
	public int pageIndex;
	private char[] charTable;

	private String title;

	public TextStyle parent;

	public PageResourceReader(int volume, String title) {
		this.volumeId = volume;
		int files = 0;
		DataInputStream dataInputStream = null;
		try {
			try {
				dataInputStream = new DataInputStream(ErtebatMidlet.getGameResource().open(strings[0] + volume + strings[1]));
				files = dataInputStream.readShort();
				offsets = new int[files];
				sizes = new int[files];
				for (int i = 0; i < files; i++) {
					offsets[i] = dataInputStream.readInt();
					sizes[i] = dataInputStream.readInt();
				}
			} finally {
				if (dataInputStream != null)
					dataInputStream.close();
			}

			try {
				charTable = new char[256];
				dataInputStream = new DataInputStream(ErtebatMidlet.getGameResource().open(strings[2]));
				for (int i = 0; i < charTable.length; i++) {
					charTable[i] = dataInputStream.readChar();
				}
			} finally {
				dataInputStream.close();
			}
		} catch (IOException exception) {
		}
		position = 0;
		stream = null;

		this.title = title;
		pageIndex = -1;
	}

	private void parsePage(byte[] bytes, int start, int end) {
		java.io.DataInputStream dis = null;
		try {
			dis = new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes));
			if (dis.readByte() != 'C') {
				throw new java.lang.RuntimeException(strings[3]);
			}

			short count = dis.readShort();

			int i;
			short s;

			header = dis.readUTF();
			if (start + 1 != end)
				header = title + " " + StringUtils.formatNumber(start + 1) + strings[4]
						+ StringUtils.formatNumber(end);
			else
				header = title + " " + StringUtils.formatNumber(start + 1);

			MenuItem[] elements = items = new MenuItem[count];
			byte[] temp = new byte[30 * 1024];
			for (i = 0; i < count; i++) {
				switch (dis.readByte()) {
				case 'R':
					s = dis.readShort();
					dis.readFully(temp, 0, s);
					elements[i] = new AlignedText(
							(short) 0,
							decodeString(temp, 0, s));
					elements[i].style = parent;
					break;
				case 'T':
					s = dis.readShort();
					dis.readFully(temp, 0, s);
					elements[i] = new AlignedText(
							(short) 1,
							decodeString(temp, 0, s));
					elements[i].style = parent;
					break;
				case 'O':
					elements[i] = new Paragraph();
					elements[i].style = parent;
					Paragraph wB = (Paragraph) elements[i];
					s = dis.readShort();
					wB.lines = new String[s];
					for (int j = 0; j < wB.lines.length; j++) {
						s = dis.readShort();
						dis.readFully(temp, 0, s);
						wB.lines[j] = decodeString(
								temp, 0, s);
					}
					break;
				case 'P':
					elements[i] = new TextGroup2();
					elements[i].style = parent;
					TextGroup2 fI = (TextGroup2) elements[i];
					s = dis.readShort();
					fI.items = new TextBlock2[s];
					for (int j = 0; j < fI.items.length; j++) {
						switch (dis.readByte()) {
						case 'A':
							s = dis.readShort();
							dis.readFully(temp, 0, s);
							fI.items[j] = new TextBlock2(
									(short) 0,
									decodeString(temp, 0, s));
							break;
						case 'F':
							s = dis.readShort();
							dis.readFully(temp, 0, s);
							fI.items[j] = new TextBlock2(
									(short) 1,
									decodeString(temp, 0, s));
							break;
						}
					}
					break;
				}
			}

		} catch (IOException ex) {
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (IOException e) {
			}
		}
		java.lang.System.gc();
	}

	private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}


	// maps each signed byte through the 256-entry character table; the offset argument is not used
	private String decodeString(byte[] temp, int s, int s1) {
		char[] chars = new char[s1];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = charTable[(int) (temp[i] + 128)];
		}
		return new String(chars);
	}

	public final void seekPage(int p) {
		if (p >= offsets.length) {
			pageIndex = offsets.length - 1;
		} else
			pageIndex = p;

		try {
			if (stream == null || position > offsets[pageIndex]) {
				if (stream != null)
					stream.close();
				stream = new DataInputStream(
						(resourceClass == null ? (resourceClass = classForName(strings[6]))
								: resourceClass).getResourceAsStream(strings[0]
								+ volumeId + strings[5]));
				position = 0;
			}

			while (offsets[pageIndex] - position > 0)
				position += stream.skip(offsets[pageIndex] - position);

			byte[] bytes = new byte[sizes[pageIndex]];
			stream.readFully(bytes);

			// pages sharing the same offset are shown together as a range
			int end = pageIndex;
			int endOffset = offsets[end];
			for (; end < offsets.length
					&& endOffset == offsets[end]; end++)
				;

			int start = pageIndex;
			int startOffset = offsets[start];
			for (; start > 0 && startOffset == offsets[start - 1]; start--)
				;

			parsePage(bytes, start, end);
			position += sizes[pageIndex];
		} catch (IOException e) {
		}
	}

	private static java.lang.Class resourceClass;

	private static final String[] strings = {
			decode(""),
			decode(""),
			decode("7\007"),
			decode(""),
			decode(""),
			decode(""),
			decode(":\017\036hC1\006\031'H1\004D#\\ \017\010'Zz:\013!K\006\017\031)[&\011\017\024K5\016\0174") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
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
