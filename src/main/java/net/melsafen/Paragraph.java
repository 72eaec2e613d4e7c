/*
 * Lays out text as right-aligned word labels. update wraps each entry of lines to style.width and
 * turns every word into a TextLabel placed relative to the paragraph's top-right corner, then
 * stores the total height. paint draws those labels offset by the given origin. update must run
 * before paint, which iterates the wrappedItems that update creates. update also clears lines as
 * it goes, so a second call passes null entries to StringUtils.normalize.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Paragraph extends MenuItem {
    public String[] lines;
    /**
     * Labels from every row of every line, in layout order, built by update and drawn by paint.
     */
    private Vector wrappedItems;
    private static final String errorMessage;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Undo the XOR mask of the stored text.
        if (chars.length > 0) do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 124;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        errorMessage = new String(chars).intern();
    }

    // Wraps each line into rows laid out from the right edge and records the total height.
    public final void update() {
        boolean flag = debugMode;
        if (this.style == null) {
            throw new RuntimeException(errorMessage);
        }

        this.wrappedItems = new Vector();
        // x is the right edge of the next label; labels are placed right to left, and paint
        // anchors each one with Graphics.RIGHT.
        int x = this.style.width;
        int y = 0;

        for (int lineIndex = 0; lineIndex < this.lines.length; lineIndex++) {
            String text = StringUtils.normalize(this.lines[lineIndex]);
            Vector rows = new Vector();
            Vector words = StringUtils.split(text, " ");
            StringBuffer buffer = new StringBuffer();
            int rowWidth = 0;
            int spaceWidth = this.style.font.measureRawText(" ");
            if (flag) {
                return;
            }

            for (int i = 0; i < words.size(); i++) {
                String word = (String) words.elementAt(i);
                int wordWidth = this.style.font.stringWidth(word);
                // rowWidth includes a trailing space after each word but the check adds only the
                // new word's width. Example: width 100, space 5, words 40, 40, 30; after two words
                // rowWidth is 90, 90 + 30 > 100, so a new row starts with rowWidth 35. If the
                // first word is wider than the row, an empty row is added first.
                if (rowWidth + wordWidth > this.style.width) {
                    rows.addElement(buffer.toString().trim());
                    (buffer = new StringBuffer()).append(word).append(" ");
                    rowWidth = wordWidth + spaceWidth;
                } else {
                    buffer.append(word).append(" ");
                    rowWidth += wordWidth + spaceWidth;
                }
            }
            // The final row is always added, even when it is empty.
            rows.addElement(buffer.toString().trim());

            for (int row = 0; row < rows.size(); row++) {
                String rowText = (String) rows.elementAt(row);
                Vector rowWords = StringUtils.split(rowText, " ");
                short extra = 0;
                if (this.style.justified && rowWords.size() > 1) {
                    // Spreads the leftover width evenly over the gaps, rounding down. Example:
                    // width 100, row text 80 wide, 3 words gives 10 extra per gap.
                    extra = (short) ((this.style.width - this.style.font.stringWidth(rowText)) / (rowWords.size() - 1));
                }

                for (int i = 0; i < rowWords.size(); i++) {
                    TextLabel label = new TextLabel();
                    label.text = (String) rowWords.elementAt(i);
                    // Every word except the last keeps its following space.
                    if (i != rowWords.size() - 1) {
                        label.text = new StringBuffer().append(label.text).append(" ").toString();
                    }
                    label.font = this.style.font;
                    label.width = label.font.stringWidth(label.text);
                    // Justified rows spread the free space over the gaps, except on the last row.
                    if (this.style.justified && rowWords.size() > 1 && i != rowWords.size() - 1 && row != rows.size() - 1) {
                        label.width += extra;
                    }
                    label.originX = x;
                    label.originY = y;
                    this.wrappedItems.addElement(label);
                    // Moves left by the label's width, including any justification extra.
                    x -= label.width;
                }

                // Each row restarts at the right edge one font height lower.
                x = this.style.width;
                y += this.style.font.getHeight();
            }

            this.lines[lineIndex] = null;
        }

        // The height is the number of rows times the font height, summed over all lines.
        this.height = y;
    }

    public final void paint(Graphics graphics, int x, int y) {
        boolean flag = debugMode;
        if (this.style == null) {
            throw new RuntimeException(errorMessage);
        }

        for (int i = 0; i < this.wrappedItems.size(); i++) {
            TextLabel label = (TextLabel) this.wrappedItems.elementAt(i);
            int drawX = x + label.originX;
            int drawY = y + label.originY;
            // Skips labels entirely above the top or at or below the hard-coded 320.
            if (drawY > -label.font.getHeight() && drawY < 320) {
                label.font.drawStyledLocalizedText(label.text, graphics, drawX, drawY, Graphics.TOP | Graphics.RIGHT, this.style.color);
            }
            if (flag) {
                break;
            }
        }
    }
}
