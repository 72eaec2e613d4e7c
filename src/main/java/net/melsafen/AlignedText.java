package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AlignedText extends DisplayItem {
	public final void paint(Graphics g, int x, int y) {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(decodedText);
		int i = 0;
		do {
			if (i >= fragments.size())
				break;
			PositionedWord word;
			word = (PositionedWord) fragments.elementAt(i);
			int x1, y1;
			x1 = x + word.x;
			y1 = y + word.y;
			if (y1 > -word.font.height())
				if (y1 < 320) {
					word.font.drawStyledLocalizedText(word.text, g, x1, y1, 20, style.color);
					if (flag) {
						i = fragments.size();
					}
				} else {
					i = fragments.size();
				}
			if (flag)
				break;
			i++;
		} while (!flag);
	}

	public final String label() {
		return text;
	}

	public final void update() {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(decodedText);
		fragments = new Vector();
		Vector vector = new Vector();
		Vector words = TextUtil.split(TextUtil.normalize(text), " ");
		int j = 0;
		StringBuffer buffer = new StringBuffer();
		int k = 0;
		int space = style.font.stringWidth(" ");

		layout: switch (alignment) {
		case 0:
		case 1: {
			int x = 0;
			int l = 0;
			while (true) {
				if (l < words.size()) {
					String s = (String) words.elementAt(l);
					boolean flag2 = TextUtil.isPunctuation(s);
					if (flag)
						break;
					if (!flag2)
						s = TextUtil.stripPunctuation(s);
					int l1 = style.font.stringWidth(s);
					if (k + l1 > style.spacing) {
						vector.addElement(buffer.toString().trim());
						buffer = new StringBuffer();
						buffer.append(s).append(" ");
						k = l1 + space;
						if (flag) {
							buffer.append(s).append(" ");
							k += l1 + space;
						}
					} else {
						buffer.append(s).append(" ");
						k += l1 + space;
					}
					l++;
					continue;
				}
				vector.addElement(buffer.toString().trim());
				x = style.spacing;
				break;
			}
			// Words are placed from the right edge towards the left.
			for (int i1 = 0; i1 < vector.size(); i1++) {
				String line = (String) vector.elementAt(i1);
				Vector vector1 = TextUtil.split(line, " ");
				short word = 0;
				if (flag)
					break layout;
				if (style.shadowed && vector1.size() > 1)
					word = (short) ((style.spacing - style.font
							.stringWidth(line)) / (vector1
							.size() - 1));
				for (int k2 = 0; k2 < vector1.size(); k2++) {
					PositionedWord word2 = new PositionedWord();
					word2.text = (String) vector1.elementAt(k2);
					if (k2 != vector1.size() - 1)
						word2.text = new StringBuffer().append(word2.text)
								.append(" ").toString();
					word2.font = style.font;
					word2.wordWidth = word2.font.stringWidth(word2.text);
					word2.height = word2.wordWidth;
					word2.x = x - word2.height;
					word2.y = j;
					if (style.shadowed && vector1.size() > 1
							&& k2 != vector1.size() - 1
							&& i1 != vector.size() - 1)
						word2.wordWidth += word;
					fragments.addElement(word2);
					x -= word2.wordWidth;
					if (flag)
						break;
				}

				x = style.spacing;
				j += style.font.height() + style.font.height() / 10 + 1;
				if (flag)
					break;
			}
			priority = j;
			break;
		}

		case 2: {
			int x = 0;
			int j1 = 0;
			while (true) {
				if (j1 < words.size()) {
					String s1 = (String) words.elementAt(j1);
					boolean flag3 = TextUtil.isPunctuation(s1);
					if (flag)
						break;
					if (!flag3)
						s1 = TextUtil.stripPunctuation(s1);
					int i2 = style.font.stringWidth(s1);
					if (k + i2 > style.spacing) {
						vector.addElement(buffer.toString().trim());
						buffer = new StringBuffer();
						buffer.append(s1).append(" ");
						k = i2 + space;
						if (flag) {
							buffer.append(s1).append(" ");
							k += i2 + space;
						}
					} else {
						buffer.append(s1).append(" ");
						k += i2 + space;
					}
					j1++;
					continue;
				}
				vector.addElement(buffer.toString().trim());
				x = 0;
				break;
			}
			// Words are placed from the left edge towards the right.
			for (int i1 = 0; i1 < vector.size(); i1++) {
				String line = (String) vector.elementAt(i1);
				Vector vector2 = TextUtil.split(line, " ");
				short word1 = 0;
				if (flag)
					break layout;
				if (style.shadowed && vector2.size() > 1)
					word1 = (short) ((style.spacing - style.font
							.stringWidth(line)) / (vector2
							.size() - 1));
				for (int l2 = 0; l2 < vector2.size(); l2++) {
					PositionedWord word3 = new PositionedWord();
					word3.text = (String) vector2.elementAt(l2);
					if (l2 != vector2.size() - 1)
						word3.text = new StringBuffer().append(word3.text)
								.append(" ").toString();
					word3.font = style.font;
					word3.wordWidth = word3.font.stringWidth(word3.text);
					word3.height = word3.wordWidth;
					word3.x = x;
					word3.y = j;
					if (style.shadowed && vector2.size() > 1
							&& l2 != vector2.size() - 1
							&& i1 != vector.size() - 1)
						word3.wordWidth += word1;
					fragments.addElement(word3);
					x += word3.wordWidth;
					if (flag)
						break;
				}

				x = 0;
				j += style.font.height() + style.font.height() / 10 + 1;
				if (flag)
					break;
			}
			priority = j;
			break;
		}

		default:
			priority = j;
			break;
		}
		text = null;
		if (BaseCanvas.flag)
			DisplayItem.flag = !flag;
	}

	public AlignedText(short s, String s1) {
		alignment = s;
		text = s1;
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
				key = 73;
				break;
			case 1:
				key = 76;
				break;
			case 2:
				key = 104;
				break;
			case 3:
				key = 52;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	public short alignment;
	
	private static final String decodedText = decode("");

	private String text;
	private Vector fragments;
}
