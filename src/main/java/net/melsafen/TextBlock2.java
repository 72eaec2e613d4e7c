package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock2 extends DisplayItem {
	public final void update() {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(decodedText);
		fragments = new Vector();
		Vector vector = new Vector();
		Vector words = TextUtil.split(TextUtil.normalize(text), " ");
		StringBuffer stringbuffer = new StringBuffer();
		int i = 0;
		int j = style.font.stringWidth(" ");
		int i1 = 0;
		int k1;
		// Break the words into lines no wider than maxWidth.
		while (true) {
			if (i1 < words.size()) {
				String s = (String) words.elementAt(i1);
				int l = style.font.textWidth(s);
				k1 = i + l;
				if (flag)
					break;
				if (k1 > style.spacing) {
					vector.addElement(stringbuffer.toString().trim());
					stringbuffer = new StringBuffer();
					stringbuffer.append(s).append(" ");
					i = l + j;
					if (flag) {
						BaseCanvas.flag = !BaseCanvas.flag;
						stringbuffer.append(s).append(" ");
						i += l + j;
					}
				} else {
					stringbuffer.append(s).append(" ");
					i += l + j;
				}
				i1++;
				continue;
			}
			vector.addElement(stringbuffer.toString().trim());
			i1 = style.spacing;
			k1 = 0;
			break;
		}
		int j1 = i1;
		int l1 = 0;
		// Lay out each line from the right edge towards the left.
		while (true) {
			if (l1 < vector.size()) {
				String line = (String) vector.elementAt(l1);
				Vector vector1 = TextUtil.split(line, " ");
				short word = 0;
				if (flag)
					break;
				if (style.shadowed && vector1.size() > 1)
					word = (short) ((style.spacing - style.font
							.textWidth(line)) / (vector1
							.size() - 1));
				for (int j2 = 0; j2 < vector1.size(); j2++) {
					PositionedWord word1 = new PositionedWord();
					word1.text = (String) vector1.elementAt(j2);
					if (j2 != vector1.size() - 1)
						word1.text = new StringBuffer().append(word1.text)
								.append(" ").toString();
					word1.font = style.font;
					word1.wordWidth = word1.font.textWidth(word1.text);
					if (style.shadowed && vector1.size() > 1
							&& j2 != vector1.size() - 1
							&& l1 != vector.size() - 1)
						word1.wordWidth += word;
					word1.x = j1;
					word1.y = k1;
					fragments.addElement(word1);
					j1 -= word1.wordWidth;
					if (flag)
						break;
				}

				j1 = style.spacing;
				k1 += style.font.height();
				l1++;
				continue;
			}
			priority = k1;
			break;
		}
		text = null;
	}

	public TextBlock2(short short1, String text) {
		this.text = text;
	}

	public final void paint(Graphics g, int x, int y) {
		boolean _flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(decodedText);
		int i = 0;
		do {
			if (i >= fragments.size())
				break;
			PositionedWord word = (PositionedWord) fragments.elementAt(i);
			int x1 = x + word.x;
			int y1 = y + word.y;
			if (y1 > -word.font.height() && y1 < 320)
				word.font.drawStyledLocalizedText(word.text, g, x1, y1, 24, style.color);
			if (_flag)
				break;
			i++;
		} while (!_flag);
	}

	public final String label() {
		return text;
	}

	// Undoes the XOR masking of a string constant; the first character is
	// processed only when the string is not empty.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int key;
			switch (i % 5) {
			case 0:
				key = 65;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 123;
				break;
			default:
				key = 36;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	private static final String decodedText = decode("");

	private String text;
	private Vector fragments;
}
