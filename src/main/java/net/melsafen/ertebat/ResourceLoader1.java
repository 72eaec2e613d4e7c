/*
 * Turns packed binary resources into a page of display items. The constructor reads a 256-entry
 * character table from a font definition resource. loadResource then opens a numbered resource,
 * checks its leading 'C' byte, reads a header, a description and a list of tagged items, and
 * builds aligned texts, text blocks or text groups from them. Every string is a run of single
 * bytes that decodeBytes maps through that table. The four public styles are attached as items are
 * built, so callers set them before loadResource.
 */
package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.IOException;

import net.melsafen.AlignedText;
import net.melsafen.TextStyle;
import net.melsafen.DisplayItem;
import net.melsafen.Page;
import net.melsafen.PackedResources;
import net.melsafen.TextBlock;
import net.melsafen.TextBlock2;
import net.melsafen.TextGroup;

public final class ResourceLoader1 extends Page {

	/**
	 * Indexed by a signed byte plus 128, so entries 0 to 255 cover bytes -128 to 127.
	 */
	private char[] charMap;
	public String description;

	public TextStyle imageStyle;
	public TextStyle textStyle;
	public TextStyle labelStyle;
	public TextStyle listStyle;

	/**
	 * Read once at the start of each method; any non-zero value makes every read loop stop after
	 * its first pass.
	 */
	public static int loadFlag;

	private static final String message;

	static {
		message = decode("");
	}

	// Reverses the XOR obfuscation applied to the string literal
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			char key;
			// Position modulo 5 picks one of five keys, so positions 0, 5 and 10 share a key;
			// running the method twice returns the input.
			switch (n % 5) {
			case 0:
				key = '1';
				break;
			case 1:
				key = 'V';
				break;
			case 2:
				key = 'q';
				break;
			case 3:
				key = '\u001a';
				break;
			default:
				key = 'Q';
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

	public ResourceLoader1(String fontDefFile, PackedResources resources) {
		super();

		int guard = loadFlag;
		try {
			charMap = new char[256];
			DataInputStream dataInputStream = new DataInputStream(resources
					.openResource(fontDefFile));
			int i = 0;
			for (; i < charMap.length; i++) {
				charMap[i] = dataInputStream.readChar();

				if (guard != 0)
					break;
			}
		} catch (IOException e) {
		}
	}

	public final void loadResource(int number, String namePrefix, String extension,
			PackedResources resources) {

		int guard = loadFlag;

		try {

			DataInputStream dataInputStream = null;
			try {

				// The name joins prefix, number and extension: prefix "p", number 3 and extension
				// ".dat" open "p3.dat".
				dataInputStream = new DataInputStream(resources
						.openResource(new StringBuffer().append(namePrefix).append(number).append("")
								.append(extension).toString()));

				// The RuntimeException is not caught by the IOException handler, so it reaches the
				// caller after the finally block closes the stream.
				if (dataInputStream.readByte() != 'C') {
					throw new RuntimeException(message);
				}

				int itemCount = dataInputStream.readShort();

				header = dataInputStream.readUTF();
				description = dataInputStream.readUTF();
				items = new DisplayItem[itemCount];

				// One buffer is reused for every string, so each length read below must lie
				// between 0 and 30720.
				final byte[] buffer = new byte[30720];

				for (int index = 0; index < itemCount; index++) {

					if (guard != 0)
						break;

					// An unknown tag leaves its slot null and reads nothing more, so the next byte
					// is taken as the following item's tag.
					switch (dataInputStream.readByte()) {

					case 'T': {

						short length = dataInputStream.readShort();

						dataInputStream.readFully(buffer, 0, length);

						// 'T' and 'R' items differ only in the first argument, 1 or 0, and the
						// style they get.
						items[index] = new AlignedText((short) 1,
								decodeBytes(buffer, 0, length));
						items[index].style = imageStyle;
						break;
					}

					case 'R': {

						short length = dataInputStream.readShort();

						dataInputStream.readFully(buffer, 0, length);

						items[index] = new AlignedText((short) 0,
								decodeBytes(buffer, 0, length));
						items[index].style = labelStyle;
						break;
					}

					case 'O': {

						items[index] = new TextBlock();
						((TextBlock) items[index]).lines = new String[dataInputStream
								.readShort()];

						for (int line = 0; line < ((TextBlock) items[index]).lines.length; line++) {

							short length = dataInputStream.readShort();

							dataInputStream.readFully(buffer, 0, length);

							((TextBlock) items[index]).lines[line] = decodeBytes(buffer,
									0, length);

							// Set once per line, so a block with zero lines keeps a null style.
							items[index].style = listStyle;

							if (guard != 0)
								break;
						}
						break;
					}

					case 'P': {
						items[index] = new TextGroup();
						((TextGroup) items[index]).children = new TextBlock2[dataInputStream
								.readShort()];

						for (int child = 0; child < ((TextGroup) items[index]).children.length; child++) {
							byte kind = dataInputStream.readByte();

							if (guard != 0)
								break;

							short length;

							// The group's style is reset for each child, so the last 'A' or 'F'
							// child decides it; any other kind leaves that child null.
							switch (kind) {

							case 'A':

								length = dataInputStream.readShort();

								dataInputStream.readFully(buffer, 0, length);

								((TextGroup) items[index]).children[child] = new TextBlock2(
										(short) 0, decodeBytes(buffer, 0, length));
								items[index].style = textStyle;
								break;

							case 'F':

								length = dataInputStream.readShort();

								dataInputStream.readFully(buffer, 0, length);

								((TextGroup) items[index]).children[child] = new TextBlock2(
										(short) 1, decodeBytes(buffer, 0, length));
								items[index].style = imageStyle;
								break;
							}
						}
						break;
					}
					}
				}

			} finally {

				if (dataInputStream != null) {

					dataInputStream.close();
				}
			}

		} catch (IOException e) {

		}

		System.gc();

	}

	private String decodeBytes(byte[] bytes, int offset, int len) {

		int guard = loadFlag;

		char[] chars = new char[len];
		int index = 0;

		while (index < len) {

			// Adding 128 shifts the byte into 0 to 255: byte -128 reads charMap[0], byte 65 reads
			// charMap[193]. Reads start at bytes[0], and every caller passes offset 0.
			chars[index] = charMap[bytes[index] + 128];
			index++;
			if (guard != 0)
				break;
		}

		return new String(chars);

	}

}
