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

	private char[] charMap;
	public String description;

	public TextStyle imageStyle;
	public TextStyle textStyle;
	public TextStyle labelStyle;
	public TextStyle listStyle;

	public static int loadFlag;

	private static final String message;

	static {
		message = decode("");
	}

	// Reverses the XOR obfuscation applied to the string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			char key;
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

		int flag1 = loadFlag;
		try {
			charMap = new char[256];
			DataInputStream dataInputStream = new DataInputStream(resources
					.openResource(fontDefFile));
			int t = 0;
			for (; t < charMap.length; t++) {
				charMap[t] = dataInputStream.readChar();

				if (flag1 != 0)
					break;
			}
		} catch (IOException e) {
		}
	}

	public final void loadResource(int i, String nodeName, String extension,
			PackedResources resources) {

		int flag1 = loadFlag;

		try {

			DataInputStream dataInputStream = null;
			try {

				dataInputStream = new DataInputStream(resources
						.openResource(new StringBuffer().append(nodeName).append(i).append("")
								.append(extension).toString()));

				if (dataInputStream.readByte() != 'C') {
					throw new RuntimeException(message);
				}

				int c = dataInputStream.readShort();

				header = dataInputStream.readUTF();
				description = dataInputStream.readUTF();
				items = new DisplayItem[c];

				final byte[] obj = new byte[30720];

				for (int index = 0; index < c; index++) {

					if (flag1 != 0)
						break;

					switch (dataInputStream.readByte()) {

					case 'T': {

						short v = dataInputStream.readShort();

						dataInputStream.readFully(obj, 0, v);

						items[index] = new AlignedText((short) 1,
								decodeBytes(obj, 0, v));
						items[index].style = imageStyle;
						break;
					}

					case 'R': {

						short v = dataInputStream.readShort();

						dataInputStream.readFully(obj, 0, v);

						items[index] = new AlignedText((short) 0,
								decodeBytes(obj, 0, v));
						items[index].style = labelStyle;
						break;
					}

					case 'O': {

						items[index] = new TextBlock();
						((TextBlock) items[index]).lines = new String[dataInputStream
								.readShort()];

						for (int v = 0; v < ((TextBlock) items[index]).lines.length; v++) {

							short v1 = dataInputStream.readShort();

							dataInputStream.readFully(obj, 0, v1);

							((TextBlock) items[index]).lines[v] = decodeBytes(obj,
									0, v1);

							items[index].style = listStyle;

							if (flag1 != 0)
								break;
						}
						break;
					}

					case 'P': {
						items[index] = new TextGroup();
						((TextGroup) items[index]).children = new TextBlock2[dataInputStream
								.readShort()];

						for (int t = 0; t < ((TextGroup) items[index]).children.length; t++) {
							byte kind = dataInputStream.readByte();

							if (flag1 != 0)
								break;

							short v;

							switch (kind) {

							case 'A':

								v = dataInputStream.readShort();

								dataInputStream.readFully(obj, 0, v);

								((TextGroup) items[index]).children[t] = new TextBlock2(
										(short) 0, decodeBytes(obj, 0, v));
								items[index].style = textStyle;
								break;

							case 'F':

								v = dataInputStream.readShort();

								dataInputStream.readFully(obj, 0, v);

								((TextGroup) items[index]).children[t] = new TextBlock2(
										(short) 1, decodeBytes(obj, 0, v));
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

	private String decodeBytes(byte[] obj, int i, int len) {

		int flag = loadFlag;

		char[] chars = new char[len];
		int flag1 = 0;

		while (flag1 < len) {

			chars[flag1] = charMap[obj[flag1] + 128];
			flag1++;
			if (flag != 0)
				break;
		}

		return new String(chars);

	}

}
