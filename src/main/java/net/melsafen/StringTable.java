/*
 * Loads a list of strings from a resource laid out as a short count followed by that many strings
 * in the format DataOutputStream.writeUTF produces.
 */
package net.melsafen;

import java.io.DataInputStream;
import java.io.IOException;

import net.melsafen.ertebat.ErtebatMidlet;

public final class StringTable {
	public String[] entries;

	public StringTable() {
		boolean flag = Rect.flag;
		try {
			DataInputStream input = new DataInputStream(ErtebatMidlet.resources
					.openResource(root + ErtebatMidlet.suffixes[0]));
			int count = input.readShort();
			entries = new String[count];
			for (int i = 0; i < count; i++) {
				entries[i] = input.readUTF();
				if (flag)
					break;
			}
		} catch (IOException e) {
		}
	}

	private static final String root;

	static {
		char[] chars = "".toCharArray();
		int keyIndex = 0;
		while (keyIndex < chars.length) {
			int key;
			switch (keyIndex % 5) {
			case 0:
				key = 103;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 33;
				break;
			default:
				key = 6;
			}
			chars[keyIndex] = (char) (chars[keyIndex] ^ key);
			keyIndex++;
		}
		root = new String(chars).intern();
	}
}
