/*
 * Holds one slot's saved display settings (font face and size, an RGB color and a picker position)
 * plus the record store name they are saved under, and fills seven shared strings once when the
 * class loads.
 */
package net.melsafen;

public final class SaveData {
	public String storeName;
	public short fontFace = 0;
	public short fontSize = 0;
	public Color color = new Color(0, 0, 0);
	public short pickerX = 0;
	public short pickerY;
	public String title;
	public String[] options;
	public String[] labels;
	public static String stringA;
	public static String stringB;
	public static String stringC;
	public static String stringD;
	public static String stringE;
	public static String stringF;
	public static String stringG;

	/**
	 * Only pickerY is set here; storeName stays null until load assigns it, and the other settings
	 * keep their zero defaults until then.
	 */
	public SaveData(short pickerY) {
		this.pickerY = pickerY;
	}

	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] strings = new String[7];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int keyIndex = 0;
			while (keyIndex < chars.length) {
				int key;
				// Each char is XORed with a key picked by its position modulo 5, so the five keys
				// repeat every five chars.
				switch (keyIndex % 5) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 60;
				}
				chars[keyIndex] = (char) (chars[keyIndex] ^ key);
				keyIndex++;
			}
			strings[index] = new String(chars).intern();
		}
		stringA = strings[0];
		stringB = strings[1];
		stringC = strings[2];
		stringD = strings[3];
		stringE = strings[4];
		stringF = strings[5];
		stringG = strings[6];
	}
}
