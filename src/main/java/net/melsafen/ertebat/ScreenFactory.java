/*
 * Builds and caches two save-data slots sized from ErtebatMidlet.layout. Each of the two getters
 * creates its slot on the first call through load with a name from texts, then replaces labels,
 * options and title, and returns the cached object afterwards; the other three getters return
 * null.
 */
package net.melsafen.ertebat;

import net.melsafen.Color;
import net.melsafen.SaveData;
import net.melsafen.SlotStore;

public final class ScreenFactory extends SlotStore {

	public static ScreenFactory instance;

	private static final String[] texts;

	static {
		texts = new String[] { decode(""), decode(""), decode(""),
				decode("") };
	}

	// Reverses the XOR obfuscation applied to the string literals
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			// Position modulo 5 picks one of five keys, and XOR with the same key restores the
			// input.
			switch (n % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 121;
				break;
			case 3:
				key = 115;
				break;
			default:
				key = 47;
				break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

	public final SaveData getFirstSlot() {
		// The slot name is texts[1] and the title texts[0]; only this slot gets font, color and
		// picker position before load.
		if (firstSlot == null) {
			String slotName = texts[1];
			SaveData data = new SaveData(
					(short) (ErtebatMidlet.layout.pickerArea.height - 2));
			data.fontFace = 1;
			data.fontSize = 0;
			data.color = new Color(16, 28, 115);
			data.pickerX = 0;
			data.pickerY = (short) (ErtebatMidlet.layout.pickerArea.height - 2);

			firstSlot = load(slotName, data);
			// Assigned after load, so these replace whatever load left in the returned object.
			firstSlot.labels = new String[] { SaveData.stringA,
					SaveData.stringB };
			firstSlot.options = new String[] { SaveData.stringF,
					SaveData.stringG };

			firstSlot.title = texts[0];
		}
		return firstSlot;
	}

	public final SaveData getSecondSlot() {
		if (secondSlot == null) {
			secondSlot = load(texts[2], new SaveData(
					(short) (ErtebatMidlet.layout.pickerArea.height - 2)));
			secondSlot.labels = new String[] { SaveData.stringC,
					SaveData.stringB };
			secondSlot.options = new String[] { SaveData.stringF,
					SaveData.stringG };
			secondSlot.title = texts[3];
		}
		return secondSlot;
	}

	public final SaveData getThirdSlot() {
		return null;
	}

	public final SaveData getFourthSlot() {
		return null;
	}

	public final SaveData getFifthSlot() {
		return null;
	}

}
