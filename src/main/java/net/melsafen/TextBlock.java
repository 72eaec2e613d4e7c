/*
 * Lays out paragraphs as right-aligned lines and paints them. update wraps each entry of lines at
 * style.width and builds a PositionedWord for each word. It places each word at a right-edge x
 * that moves left by each word's width, and it sums the line heights into height. paint draws each
 * word anchored at its right edge, at the block position plus the stored offsets. update sets each
 * entry of lines to null as it goes, so label afterwards sees null in those places.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextBlock extends DisplayItem {

	public String[] lines;

	private Vector words;

	private static final String errorMessage = unmask("");

	// Strings are stored XOR-masked with a five-value key
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 102;
				break;
			case 1:
				key = 15;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 120;
				break;
			default:
				key = 94;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public void update() {
		boolean flag = DisplayItem.flag;
		// Layout needs the style for its width, font, colour and justification.
		if (this.style == null) {
			throw new RuntimeException(errorMessage);
		}
		this.words = new Vector();
		int xOffset = this.style.width;
		int lineYOffset = 0;
		for (int index = 0; index < this.lines.length; index++) {
			String paragraph = TextUtil.normalize(this.lines[index]);
			Vector wrappedLines = new Vector();
			Vector paragraphWords = TextUtil.split(paragraph, " ");
			StringBuffer currentLine = new StringBuffer();
			int lineWidth = 0;
			// Wrapping counts one raw-measured space after every word.
			int spaceWidth = this.style.font.measureRawText(" ");
			if (flag)
				return;
			// wrap the paragraph into lines that fit the cell width
			for (int wordIndex = 0; wordIndex < paragraphWords.size(); wordIndex++) {
				String word = (String) paragraphWords.elementAt(wordIndex);
				int wordWidth = this.style.font.measureText(word);
				// On overflow the current line is closed and the word starts a new one; e.g. width
				// 100, line at 70 and word 40 breaks. A first word that is too wide emits an empty
				// line before itself.
				if (lineWidth + wordWidth > this.style.width) {
					wrappedLines.addElement(currentLine.toString().trim());
					currentLine = new StringBuffer();
					currentLine.append(word).append(" ");
					lineWidth = wordWidth + spaceWidth;
					continue;
				}
				currentLine.append(word).append(" ");
				lineWidth += wordWidth + spaceWidth;
			}
			// The last line is always kept, so each paragraph adds at least one line of height.
			wrappedLines.addElement(currentLine.toString().trim());
			// lay out the words of each line from right to left
			for (int lineIndex = 0; lineIndex < wrappedLines.size(); lineIndex++) {
				String line = (String) wrappedLines.elementAt(lineIndex);
				Vector lineWords = TextUtil.split(line, " ");
				short extraSpace = 0;
				if (this.style.justified && lineWords.size() > 1)
					extraSpace = (short) ((this.style.width - this.style.font
							.measureText(line)) / (lineWords.size() - 1));
				for (int wordIndex = 0; wordIndex < lineWords.size(); wordIndex++) {
					PositionedWord aWord = new PositionedWord();
					aWord.text = (String) lineWords.elementAt(wordIndex);
					if (wordIndex != lineWords.size() - 1)
						aWord.text += " ";
					aWord.font = this.style.font;
					aWord.wordWidth = aWord.font.measureText(aWord.text);
					// Extra spacing skips the last word of each line and the whole last line of
					// the paragraph, which stays ragged.
					if (this.style.justified && lineWords.size() > 1
							&& wordIndex != lineWords.size() - 1
							&& lineIndex != wrappedLines.size() - 1)
						aWord.wordWidth += extraSpace;
					// x is the word's right edge and moves left by the word's width, so the first
					// word sits rightmost.
					aWord.x = xOffset;
					aWord.y = lineYOffset;
					this.words.addElement(aWord);
					xOffset -= aWord.wordWidth;
				}
				xOffset = this.style.width;
				lineYOffset += this.style.font.getLineHeight();
			}
			this.lines[index] = null;
		}
		this.height = lineYOffset;
	}

	public void paint(Graphics g, int anchorX, int anchorY) {
		boolean flag = DisplayItem.flag;
		if (this.style == null) {
			throw new RuntimeException(errorMessage);
		}
		for (int i = 0; i < this.words.size(); i++) {
			PositionedWord word = (PositionedWord) this.words.elementAt(i);
			int cx = anchorX + word.x;
			int cy = anchorY + word.y;
			// A word is skipped when its line lies wholly above 0 or starts at or below 320.
			if (cy > -word.font.getLineHeight() && cy < 320)
				word.font.drawStyledLocalizedText(word.text, g, cx, cy, Graphics.TOP
						| Graphics.RIGHT, this.style.color);
			if (flag)
				break;
		}
	}

	public String label() {
		String retVal = "";
		boolean flag = DisplayItem.flag;
		for (int n = 0; n < this.lines.length; n++) {
			retVal += this.lines[n];
			// Even-indexed entries end with a space and odd ones with a newline, so each output
			// line joins two entries.
			retVal += (n % 2 == 0) ? " " : "\n";
			if (flag)
				break;
		}
		return retVal;
	}

}
