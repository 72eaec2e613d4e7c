/*
 * Loads a table of strings from a packed resource. The file holds a count as a short followed by
 * that many UTF strings, read in order into entries. An I/O failure is swallowed, leaving entries
 * null or with trailing null slots. The path is a fixed prefix plus the first of ErtebatMidlet's
 * suffixes.
 */
package net.melsafen;

import java.io.DataInputStream;
import java.io.IOException;

import net.melsafen.ertebat.ErtebatMidlet;

public final class TextTable {
	public TextTable() {
		boolean armed = Rect.armed;

		try {
			DataInputStream input;
			// The count is a signed short, so a negative value makes the array allocation throw.
			int count = (input = new DataInputStream(ErtebatMidlet.resources.getInputStream(new StringBuffer().append(
					prefix).append(ErtebatMidlet.suffixes[0]).toString()))).readShort();
			entries = new String[count];
			for (int i = 0; i < entries.length; i++) {
				entries[i] = input.readUTF();

				if (armed)
					break;
			}
		} catch (IOException e) {
		}
	}

	public String[] entries;

	private static final String prefix;

	// reverses the XOR masking of the embedded string
	static {
		char[] data = "".toCharArray();
		for (int i = 0; i < data.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 42;
				break;
			case 3:
				key = 72;
				break;
			default:
				key = 63;
				break;
			}
			data[i] = (char) (data[i] ^ key);
		}
		prefix = new String(data).intern();
	}
}
