/*
 * Draws the rows of a Sequence model that fit in the panel, starting at topRow, with each row made
 * of SpriteInfo fragments laid side by side.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrollable list panel that displays multi-styled text rows.
 * The visible portion of the list is controlled by scrollOffset
 * and visible count.
 */
public final class ScrollList extends Panel {

	public int topRow = 0;
	public int visibleCount;
	public boolean needsRedraw;

	public ScrollList(Rect rect, BitmapFont metrics, short alignment) {
		super(rect, metrics, alignment);
		// Counts only whole rows: a height of 100 with 12-pixel rows gives 8.
		this.visibleCount = rect.height / metrics.getHeight2();
	}

	public final void draw(Graphics g) {
		g.setClip(rect.x, rect.y, rect.width, rect.height);
		int xPos = 0;
		int yPos = 0;

		int endIndex = topRow + visibleCount;
		for (int i = topRow; (i < (endIndex) && (i < model.getCount())); i++) {
			Vector fragments = model.getList(i);
			for (int j = 0; j < fragments.size(); j++) {
				SpriteInfo fragment = (SpriteInfo) fragments.elementAt(j);

				// alignment 0 lays the row out from the right edge, anything else from the left edge
				if(alignment==0){
					if (fragment.kind == 0) {
						fragment.font.drawStyledLocalizedText(StringUtils.toDisplayText(fragment.text), g, rect.x + rect.width-xPos, rect.y + yPos, Graphics.RIGHT | Graphics.TOP, fragment.color);
					}
					else
						fragment.font.drawStyledText(StringUtils.toDisplayText(fragment.text), g, rect.x + rect.width-xPos, rect.y + yPos, Graphics.RIGHT | Graphics.TOP, fragment.color);
				}
				else{
					if (fragment.kind == 0) {
						fragment.font.drawStyledText(StringUtils.toDisplayText(fragment.text), g, rect.x + xPos, rect.y + yPos, Graphics.LEFT | Graphics.TOP, fragment.color);
					}
					else{
						fragment.font.drawStyledText(fragment.text, g, rect.x + xPos, rect.y + yPos, Graphics.LEFT | Graphics.TOP, fragment.color);
					}
				}
				
				// The advance uses the raw text width plus the fragment's gap; with right
				// alignment the first fragment is the rightmost.
				xPos += fragment.font.measureText(fragment.text) + fragment.gap;
			}
			xPos = 0;
			// Row pitch comes from the panel font, not from each fragment's font.
			yPos += font.getHeight2();
		}
	}

	public final void scrollTo(int offset) {
		// Clamps so the last page stays full: 20 rows, 8 visible and offset 15 give 12; with fewer
		// rows than visibleCount the result is 0.
		topRow = offset;
		if(topRow + visibleCount>model.getCount())
			topRow = model.getCount()-visibleCount;
		if(topRow<0)
			topRow = 0;
	}
}
