/*
 * Wraps a string into lines and draws it anchored on the right. update splits the normalized text
 * on spaces, wraps words against style.width and lays each line out from the right edge leftwards,
 * storing each word's right edge as its x. paint draws with a top-right anchor so those x values
 * line up. Unlike AlignedText, words keep their punctuation, widths come from textWidth and lines
 * sit exactly one font height apart.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock2 extends DisplayItem {
	public final void update() {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(errorMessage);
		fragments = new Vector();
		Vector lines = new Vector();
		Vector words = TextUtil.split(TextUtil.normalize(text), " ");
		StringBuffer currentLine = new StringBuffer();
		int lineWidth = 0;
		int spaceWidth = style.font.stringWidth(" ");
		int wordIndex = 0;
		int extent;
		// Break the words into lines no wider than maxWidth.
		while (true) {
			if (wordIndex < words.size()) {
				String word = (String) words.elementAt(wordIndex);
				int wordWidth = style.font.textWidth(word);
				extent = lineWidth + wordWidth;
				if (flag)
					break;
				// The running width already counts a space after each earlier word; going past
				// style.width starts a new line.
				if (extent > style.width) {
					lines.addElement(currentLine.toString().trim());
					currentLine = new StringBuffer();
					currentLine.append(word).append(" ");
					lineWidth = wordWidth + spaceWidth;
					if (flag) {
						BaseCanvas.flag = !BaseCanvas.flag;
						currentLine.append(word).append(" ");
						lineWidth += wordWidth + spaceWidth;
					}
				} else {
					currentLine.append(word).append(" ");
					lineWidth += wordWidth + spaceWidth;
				}
				wordIndex++;
				continue;
			}
			lines.addElement(currentLine.toString().trim());
			// wordIndex and extent are reused: x starts at the right edge, and extent becomes the
			// first line's y.
			wordIndex = style.width;
			extent = 0;
			break;
		}
		int x = wordIndex;
		int lineIndex = 0;
		// Lay out each line from the right edge towards the left.
		while (true) {
			if (lineIndex < lines.size()) {
				String line = (String) lines.elementAt(lineIndex);
				Vector lineWords = TextUtil.split(line, " ");
				short extraSpace = 0;
				if (flag)
					break;
				// Truncated spare width per gap, added to each word's advance except a line's last
				// word and on the last line.
				if (style.justified && lineWords.size() > 1)
					extraSpace = (short) ((style.width - style.font
							.textWidth(line)) / (lineWords
							.size() - 1));
				for (int k = 0; k < lineWords.size(); k++) {
					PositionedWord fragment = new PositionedWord();
					fragment.text = (String) lineWords.elementAt(k);
					if (k != lineWords.size() - 1)
						fragment.text = new StringBuffer().append(fragment.text)
								.append(" ").toString();
					fragment.font = style.font;
					fragment.wordWidth = fragment.font.textWidth(fragment.text);
					if (style.justified && lineWords.size() > 1
							&& k != lineWords.size() - 1
							&& lineIndex != lines.size() - 1)
						fragment.wordWidth += extraSpace;
					// With the right edge at 120 and words 20 and 15 wide, the first word ends at
					// 120 and the second at 100, so the first word is rightmost.
					fragment.x = x;
					fragment.y = extent;
					fragments.addElement(fragment);
					x -= fragment.wordWidth;
					if (flag)
						break;
				}

				x = style.width;
				// height ends as the line count times the font height.
				extent += style.font.height();
				lineIndex++;
				continue;
			}
			height = extent;
			break;
		}
		text = null;
	}

	/**
	 * The kind argument is not stored.
	 */
	public TextBlock2(short kind, String text) {
		this.text = text;
	}

	public final void paint(Graphics g, int x, int y) {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(errorMessage);
		int i = 0;
		do {
			if (i >= fragments.size())
				break;
			PositionedWord word = (PositionedWord) fragments.elementAt(i);
			int wordX = x + word.x;
			int wordY = y + word.y;
			// Fragments outside the band are skipped, but the loop still visits every fragment.
			if (wordY > -word.font.height() && wordY < 320)
				word.font.drawStyledLocalizedText(word.text, g, wordX, wordY, Graphics.TOP | Graphics.RIGHT, style.color);
			if (flag)
				break;
			i++;
		} while (!flag);
	}

	/**
	 * Null once update has run, because update clears text.
	 */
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

	private static final String errorMessage = decode("");

	private String text;
	private Vector fragments;
}
