package net.melsafen.ertebat;

import net.melsafen.BaseCanvas;
import net.melsafen.Menu;

public final class ErtebatMenuFactory extends Menu {

	// counter paired with BaseCanvas.enabled
	public static int counter;

	private static final String[] strings = {decode(""), decode(""), decode(""), decode(""), decode(""),
        decode("")};

	public ErtebatMenuFactory() {
		super((short) (ErtebatMidlet.gameConfig.screen.height - 2)); // adjust a little
	}

	public final Menu createSettings() {
		final int isParentButton = counter;
		ErtebatMenuFactory lM = (ErtebatMenuFactory) load(strings[1], newInstance());
		lM.labels = new String[] {settingsLabel, settingsSecondLabel};
		lM.keyLabels = new String[] {leftKeyLabel, rightKeyLabel};
		lM.title = strings[0];
		if (isParentButton != 0)
			BaseCanvas.enabled = !BaseCanvas.enabled;
		return lM;
	}

	public final Menu createNewGame() {
		final int isParentButton = counter;
		ErtebatMenuFactory lM = (ErtebatMenuFactory) load(strings[3], newInstance());
		lM.labels = new String[] {newGameLabel, secondLabel};
		lM.keyLabels = new String[] {leftKeyLabel, rightKeyLabel};
		lM.title = strings[2];
		if (BaseCanvas.enabled)
			counter = isParentButton + 1;
		return lM;
	}

	public final Menu createResume() {
		ErtebatMenuFactory lM = (ErtebatMenuFactory) load(strings[5], newInstance());
		lM.labels = new String[] {resumeLabel, secondLabel};
		lM.keyLabels = new String[] {leftKeyLabel, rightKeyLabel};
		lM.title = strings[4];
		return lM;
	}

	private static Menu newInstance() {
		return new ErtebatMenuFactory();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		do {
			chars[i] = (char) (chars[i] ^ keyAt(i));
			i++;
		} while (i < chars.length);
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
