package net.melsafen.ertebat;

import java.util.Vector;

import net.melsafen.BitmapFont;
import net.melsafen.ScrollList;
import net.melsafen.Sequence;
import net.melsafen.SpriteInfo;
import net.melsafen.StringUtils;

// Lays the entries of a chapter out into rows of text fragments in a background thread and
// reports each laid-out entry to the reader through onProgress.
final class ListModel implements Sequence, Runnable {

	public Vector positions = new Vector(); // Integer: the first row of each entry
	public volatile boolean cancelled;

	private final Vector rows = new Vector();
	private final SearchItem item;
	private final ScrollList view;
	private final GameScreen2 owner;

	/**
	 * view.model is set before the worker starts, so the view can already query the list while
	 * rows are still being added.
	 */
	ListModel(SearchItem item, ScrollList view, GameScreen2 owner) {
		this.item = item;
		this.view = view;
		this.owner = owner;
		view.model = this;
		// Layout runs on its own thread from the moment of construction. The UI reads rows and
		// positions while they grow, which the synchronized Vector methods allow.
		new Thread(this).start();
	}

	public final Vector getList(int row) {
		return (Vector) rows.elementAt(row);
	}

	public final int getCount() {
		return rows.size();
	}

	public final void run() {
		int total = item.header.itemCount;
		for (int i = 0; i < total; i++) {
			// stop once the reader is left or has replaced this list
			if (cancelled || GameScreen2.getListView(owner) != view)
				return;
			// Recorded before addEntry, so entry i's first row is rows.size() at this point.
			positions.addElement(new Integer(rows.size()));
			addEntry(i, item.header.hadiths[i]);
			// Reports a 1-based count, for example 3 of 10 after the third entry.
			owner.onProgress(i + 1, total);
			Thread.yield();
		}
	}

	// wraps one entry, its number first, into rows no wider than the view
	private void addEntry(int index, String text) {
		BitmapFont font = view.font;
		int width = view.rect.width;
		int spaceWidth = font.measureText(" ");
		Vector row = new Vector();
		SpriteInfo number = fragment(StringUtils.formatNumber(index + 1), (short) 1);
		row.addElement(number);
		int rowWidth = font.measureText(number.text);
		Vector words = StringUtils.split(StringUtils.normalize(text), " ");
		for (int i = 0; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			int wordWidth = font.measureText(word);
			SpriteInfo last = (SpriteInfo) row.lastElement();
			// Example with width 100, space 4 and a row at 10: a 90-wide word gives 104, so it
			// starts a new row. A word wider than the view still gets a row to itself.
			if (rowWidth + spaceWidth + wordWidth > width) {
				rows.addElement(row);
				row = new Vector();
				rowWidth = 0;
			} else {
				// The gap goes on the preceding fragment only when the word stays on the same row.
				// The last fragment of a wrapped row keeps gap 0.
				last.gap = (short) spaceWidth;
				rowWidth += spaceWidth;
			}
			row.addElement(fragment(word, (short) 0));
			rowWidth += wordWidth;
		}
		// The final row is always added, so an entry with no words still yields one row holding
		// its number.
		rows.addElement(row);
	}

	// kind 0 = shaped text, 1 = drawn as given; gap = the space after the fragment
	private SpriteInfo fragment(String text, short kind) {
		SpriteInfo info = new SpriteInfo();
		info.text = text;
		info.font = view.font;
		info.kind = kind;
		info.gap = 0;
		info.color = owner.menuFactory.color;
		return info;
	}
}
