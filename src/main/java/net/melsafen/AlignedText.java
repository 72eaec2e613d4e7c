/*
 * Wraps a string into lines of PositionedWord fragments and draws them. update needs style: it
 * splits the normalized text on spaces, wraps tokens against style.width, then places each line's
 * words from the right edge leftwards (alignment 0 or 1) or from the left edge rightwards
 * (alignment 2), with optional justification padding. paint draws the stored fragments from a
 * caller-given origin, and update sets height to the sum of the line advances.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class AlignedText extends DisplayItem {
	/**
	 * fragments is only assigned by update, so update must run before paint.
	 */
	public final void paint(Graphics g, int x, int y) {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(noStyleMessage);
		int i = 0;
		do {
			if (i >= fragments.size())
				break;
			PositionedWord word = (PositionedWord) fragments.elementAt(i);
			int wordX = x + word.x;
			int wordY = y + word.y;
			// A fragment is drawn only when its top lies between minus its font height and 320;
			// the first one at 320 or below ends the loop, since later fragments never have a
			// smaller y.
			if (wordY > -word.font.height())
				if (wordY < 320) {
					word.font.drawStyledLocalizedText(word.text, g, wordX, wordY, Graphics.TOP | Graphics.LEFT, style.color);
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

	/**
	 * Returns null once update has run, because update clears text.
	 */
	public final String label() {
		return text;
	}

	public final void update() {
		boolean flag = DisplayItem.flag;
		if (style == null)
			throw new RuntimeException(noStyleMessage);
		fragments = new Vector();
		Vector lines = new Vector();
		Vector words = TextUtil.split(TextUtil.normalize(text), " ");
		int y = 0;
		StringBuffer buffer = new StringBuffer();
		int lineWidth = 0;
		int spaceWidth = style.font.stringWidth(" ");

		layout: switch (alignment) {
		case 0:
		case 1: {
			int x = 0;
			int tokenIndex = 0;
			while (true) {
				if (tokenIndex < words.size()) {
					String token = (String) words.elementAt(tokenIndex);
					// Tokens made only of punctuation stay whole; other tokens lose their
					// punctuation before they are measured.
					boolean onlyPunctuation = TextUtil.isPunctuation(token);
					if (flag)
						break;
					if (!onlyPunctuation)
						token = TextUtil.stripPunctuation(token);
					int tokenWidth = style.font.stringWidth(token);
					// With style.width 100, a space width of 4 and tokens 40, 30 and 50 wide, the
					// running width goes to 44 and then 78; 78 + 50 = 128 > 100 closes the line
					// and restarts at 54. A first token wider than the limit pushes an empty line
					// first.
					if (lineWidth + tokenWidth > style.width) {
						lines.addElement(buffer.toString().trim());
						buffer = new StringBuffer();
						buffer.append(token).append(" ");
						lineWidth = tokenWidth + spaceWidth;
						if (flag) {
							buffer.append(token).append(" ");
							lineWidth += tokenWidth + spaceWidth;
						}
					} else {
						buffer.append(token).append(" ");
						lineWidth += tokenWidth + spaceWidth;
					}
					tokenIndex++;
					continue;
				}
				// The last line is flushed once tokens run out, and x then starts at the right
				// edge.
				lines.addElement(buffer.toString().trim());
				x = style.width;
				break;
			}
			// Words are placed from the right edge towards the left.
			for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
				String line = (String) lines.elementAt(lineIndex);
				Vector lineWords = TextUtil.split(line, " ");
				short extraSpace = 0;
				if (flag)
					break layout;
				// Spare width is split over the gaps and truncated: width 100, an 82-wide line and
				// four words give 18 / 3 = 6 per gap.
				if (style.justified && lineWords.size() > 1)
					extraSpace = (short) ((style.width - style.font
							.stringWidth(line)) / (lineWords
							.size() - 1));
				for (int wordIndex = 0; wordIndex < lineWords.size(); wordIndex++) {
					PositionedWord word = new PositionedWord();
					word.text = (String) lineWords.elementAt(wordIndex);
					if (wordIndex != lineWords.size() - 1)
						word.text = new StringBuffer().append(word.text)
								.append(" ").toString();
					word.font = style.font;
					word.wordWidth = word.font.stringWidth(word.text);
					word.textWidth = word.wordWidth;
					// The left edge sits the word's own width left of the cursor, but the cursor
					// moves by wordWidth, which can include padding.
					word.x = x - word.textWidth;
					word.y = y;
					// Padding goes only between words and never on the last line, so that line
					// stays ragged.
					if (style.justified && lineWords.size() > 1
							&& wordIndex != lineWords.size() - 1
							&& lineIndex != lines.size() - 1)
						word.wordWidth += extraSpace;
					fragments.addElement(word);
					x -= word.wordWidth;
					if (flag)
						break;
				}

				x = style.width;
				// Each line advances by the font height plus a tenth of it plus one: a 16-high
				// font gives 18, so three lines make height 54.
				y += style.font.height() + style.font.height() / 10 + 1;
				if (flag)
					break;
			}
			height = y;
			break;
		}

		// Same wrapping, but each word starts where the previous word's padded width ended,
		// beginning at x 0.
		case 2: {
			int x = 0;
			int tokenIndex = 0;
			while (true) {
				if (tokenIndex < words.size()) {
					String token = (String) words.elementAt(tokenIndex);
					boolean onlyPunctuation = TextUtil.isPunctuation(token);
					if (flag)
						break;
					if (!onlyPunctuation)
						token = TextUtil.stripPunctuation(token);
					int tokenWidth = style.font.stringWidth(token);
					if (lineWidth + tokenWidth > style.width) {
						lines.addElement(buffer.toString().trim());
						buffer = new StringBuffer();
						buffer.append(token).append(" ");
						lineWidth = tokenWidth + spaceWidth;
						if (flag) {
							buffer.append(token).append(" ");
							lineWidth += tokenWidth + spaceWidth;
						}
					} else {
						buffer.append(token).append(" ");
						lineWidth += tokenWidth + spaceWidth;
					}
					tokenIndex++;
					continue;
				}
				lines.addElement(buffer.toString().trim());
				x = 0;
				break;
			}
			// Words are placed from the left edge towards the right.
			for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
				String line = (String) lines.elementAt(lineIndex);
				Vector lineWords = TextUtil.split(line, " ");
				short extraSpace = 0;
				if (flag)
					break layout;
				if (style.justified && lineWords.size() > 1)
					extraSpace = (short) ((style.width - style.font
							.stringWidth(line)) / (lineWords
							.size() - 1));
				for (int wordIndex = 0; wordIndex < lineWords.size(); wordIndex++) {
					PositionedWord word = new PositionedWord();
					word.text = (String) lineWords.elementAt(wordIndex);
					if (wordIndex != lineWords.size() - 1)
						word.text = new StringBuffer().append(word.text)
								.append(" ").toString();
					word.font = style.font;
					word.wordWidth = word.font.stringWidth(word.text);
					word.textWidth = word.wordWidth;
					word.x = x;
					word.y = y;
					if (style.justified && lineWords.size() > 1
							&& wordIndex != lineWords.size() - 1
							&& lineIndex != lines.size() - 1)
						word.wordWidth += extraSpace;
					fragments.addElement(word);
					x += word.wordWidth;
					if (flag)
						break;
				}

				x = 0;
				y += style.font.height() + style.font.height() / 10 + 1;
				if (flag)
					break;
			}
			height = y;
			break;
		}

		// Other alignments give no fragments and a height of 0.
		default:
			height = y;
			break;
		}
		text = null;
		if (BaseCanvas.flag)
			DisplayItem.flag = !flag;
	}

	public AlignedText(short align, String content) {
		alignment = align;
		text = content;
	}

	// Undoes the XOR masking of a string constant; the first character is
	// processed only when the string is not empty.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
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

	/**
	 * Picks the update branch: 0 and 1 place words right to left, 2 left to right.
	 */
	public short alignment;
	
	/**
	 * Exception message used when no style is set.
	 */
	private static final String noStyleMessage = decode("");

	private String text;
	/**
	 * Built by update and read by paint; offsets are relative to the paint origin.
	 */
	private Vector fragments;
}
