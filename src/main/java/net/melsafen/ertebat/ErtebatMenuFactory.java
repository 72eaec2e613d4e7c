package net.melsafen.ertebat;

import net.melsafen.BaseCanvas;
import net.melsafen.Menu;

public final class ErtebatMenuFactory extends Menu {

	// counter paired with BaseCanvas.enabled
	public static int counter;

	private static final String[] strings = {decode("L\u0004V]\u000fz"), decode("l\021\010"), decode("\u0659\u0620\u0673\u066b\u0624?\u0697"), decode("l\021\011"), decode("\u0659\u0620\u0673\u066b\u0624?\u0694"),
        decode("l\021\012")};

	public ErtebatMenuFactory() {
		super((short) (ErtebatMidlet.layout.colorAreaRect.height - 2)); // the picker starts at the bottom of the colour area
	}

	public final Menu createAlternateStyle() {
		final int savedCounter = counter;
		ErtebatMenuFactory menu = (ErtebatMenuFactory) load(strings[1], newInstance());
		menu.faceNames = new String[] {levelKey, livesKey};
		menu.sizeNames = new String[] {goldKey, stateKey};
		menu.title = strings[0];
		if (savedCounter != 0)
			BaseCanvas.enabled = !BaseCanvas.enabled;
		return menu;
	}

	public final Menu createStyle() {
		final int savedCounter = counter;
		ErtebatMenuFactory menu = (ErtebatMenuFactory) load(strings[3], newInstance());
		menu.faceNames = new String[] {scoreKey, saveKey};
		menu.sizeNames = new String[] {goldKey, stateKey};
		menu.title = strings[2];
		if (BaseCanvas.enabled)
			counter = savedCounter + 1;
		return menu;
	}

	public final Menu createPrimaryStyle() {
		ErtebatMenuFactory menu = (ErtebatMenuFactory) load(strings[5], newInstance());
		menu.faceNames = new String[] {defaultName, saveKey};
		menu.sizeNames = new String[] {goldKey, stateKey};
		menu.title = strings[4];
		return menu;
	}

	private static Menu newInstance() {
		return new ErtebatMenuFactory();
	}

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
			return 31;
		case 1:
			return 101;
		case 2:
			return 59;
		case 3:
			return 45;
		default:
			return 99;
		}
	}
}
