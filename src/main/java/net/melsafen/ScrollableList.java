/*
 * Vertical scrolling viewport over a page's items, stacked top to bottom by their heights. update
 * re-lays out each item and sums the heights of visible ones into height; the scrolling methods
 * then clamp scrollOffset to the range 0 to height minus viewport height. paint clips to the
 * viewport and draws the items overlapping the visible range. run performs the layout, scrolls to
 * startIndex and then calls callback, so it suits a background thread.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class ScrollableList extends DisplayItem implements Runnable {

	public Rect viewport;

	public Page content;

	/**
	 * Index of the item whose selection getSelectionOffset keeps in view.
	 */
	private int focusIndex = 0;

	/**
	 * Item that run scrolls to once layout is done.
	 */
	public int startIndex;

	/**
	 * Pixels of content hidden above the top of the viewport.
	 */
	public int scrollOffset;

	public CompletionListener callback;

	private static final String[] errorMessages = (new String[] {
			unmask(""), unmask("") });

	// Strings are stored XOR-masked with a five-value key
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 22;
				break;
			case 2:
				key = 36;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 67;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public ScrollableList(Rect viewport, Page content) {
		this.viewport = viewport;
		this.content = content;
	}

	public void update() {
		boolean flag = DisplayItem.flag;
		this.height = 0;
		this.scrollOffset = 0;
		this.focusIndex = 0;
		boolean interrupted = false;
		// Each item lays itself out first, so its height is current before the total is summed.
		for (int i = 0; i < this.content.items.length && !interrupted; i++) {
			this.content.items[i].update();
			interrupted = flag;
		}
		if (!interrupted)
			computeTotalHeight();
		// Guarded because index 0 of an empty item array would throw.
		if (this.content.items.length > 0) {
			this.content.items[this.focusIndex].getSelectionOffset();
		}
		String description = errorMessages[1] + this.height;
	}

	public void computeTotalHeight() {
		boolean flag = DisplayItem.flag;
		this.height = 0;
		for (int i = 0; i < this.content.items.length; i++) {
			if (this.content.items[i].visible)
				this.height += this.content.items[i].height;
			if (flag)
				break;
		}
	}

	public void paint(Graphics g, int x, int y) {
		boolean flag = DisplayItem.flag;
		g.setClip(this.viewport.x - 1, this.viewport.y - 1,
				this.viewport.width + 1, this.viewport.height + 1);
		// Top of the current item in content coordinates; invisible items take no space.
		int itemTop = 0;
		for (int i = 0; i < this.content.items.length; i++) {
			if (this.content.items[i].visible) {
				int itemBottom = itemTop + this.content.items[i].height;
				// items lying wholly above the viewport are skipped
				if (this.scrollOffset < itemBottom) {
					// Drawn when the item starts at or above the offset, ends inside the view, or
					// spans it; e.g. offset 100, viewport 50, item 120 to 140 is drawn at
					// viewport.y + 20.
					if (!(this.scrollOffset < itemTop)
							|| ((this.scrollOffset + this.viewport.height > itemTop)
									&& ((this.scrollOffset + this.viewport.height) <= itemBottom))
							|| ((this.scrollOffset < itemTop) && ((this.scrollOffset
									+ this.viewport.height > itemBottom)))) {
						this.content.items[i].paint(g, this.viewport.x, itemTop
								+ this.viewport.y - this.scrollOffset);
					} else if ((this.scrollOffset + this.viewport.height < itemTop)) {
						return;
					}
				}
				itemTop += this.content.items[i].height;
			}
			if (flag)
				break;
		}
	}

	public String label() {
		throw new RuntimeException(errorMessages[0]);
	}

	public void scrollUp() {
		this.scrollOffset -= 15;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
	}

	public void scrollDown() {
		this.scrollOffset += 15;
		// Clamp to the last full view, then to 0 when the content is shorter than the viewport;
		// e.g. height 300, viewport 200, offset 95 becomes 110 and is clamped to 100.
		if ((this.scrollOffset > this.height - this.viewport.height))
			this.scrollOffset = this.height - this.viewport.height;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
	}

	public void pageDown() {
		// A page is the viewport height less 15 pixels, so part of the old view stays visible;
		// e.g. a 200-pixel viewport moves by 185.
		this.scrollOffset += (this.viewport.height - 15);
		if ((this.scrollOffset > this.height - this.viewport.height))
			this.scrollOffset = this.height - this.viewport.height;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
	}

	public void pageUp() {
		this.scrollOffset -= (this.viewport.height - 15);
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
	}

	public void run() {
		// Any Exception during layout is swallowed so that callback still receives onFinished.
		try {
			update();
			this.scrollOffset = 0;
			scrollToItem(this.startIndex);
		} catch (Exception e) {
		}

		this.callback.onFinished();
		System.gc();
	}

	/**
	 * The offset becomes the summed heights of visible items before index, then clamped; e.g.
	 * visible heights 40 and 60 with index 2 give 100.
	 */
	public void scrollToItem(int index) {
		boolean flag = DisplayItem.flag;
		this.scrollOffset = 0;
		for (int i = 0; i < index; i++) {
			if (flag)
				break;
			if (this.content.items[i].visible)
				this.scrollOffset += this.content.items[i].height;
		}
		if ((this.scrollOffset > this.height - this.viewport.height))
			this.scrollOffset = this.height - this.viewport.height;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
	}

	/**
	 * Scrolls so the focused item's selection has 26 pixels of room above the view's bottom; it
	 * returns 0 in every case.
	 */
	public int getSelectionOffset() {
		boolean flag = DisplayItem.flag;
		int selectionOffset;
		// move focus forward to the first item that reports a selection
		while ((selectionOffset = this.content.items[this.focusIndex]
				.getSelectionOffset()) == Integer.MIN_VALUE) {
			// Wraps around to the first item after the last.
			int nextIndex = (this.focusIndex + 1)
					% this.content.items.length;
			if (flag) {
				selectionOffset = nextIndex;
				break;
			}
			this.focusIndex = nextIndex;
		}
		int totalOffset = 0;
		// This sum includes every item before the focus, visible or not.
		for (int i = 0; i < this.focusIndex; i++) {
			totalOffset += this.content.items[i].height;
			if (flag)
				break;
		}

        totalOffset+=selectionOffset;

		// Already in view: the selection lies at or below the offset and its bottom plus 26 is
		// above the view's bottom, so nothing moves.
		if (totalOffset + 26 < this.scrollOffset + this.viewport.height
				&& totalOffset >= this.scrollOffset)
			return 0;
		// Aligns selection plus 26 with the view's bottom; e.g. selection at 300 and viewport 200
		// give offset 126, before clamping.
		this.scrollOffset = totalOffset - this.viewport.height + 26;

		if ((this.height - this.scrollOffset < this.viewport.height))
			this.scrollOffset = this.height - this.viewport.height;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
		return 0;
	}

	public void scrollToPosition(int position, Rect track) {
		// Maps a track position proportionally; e.g. track y 10, track height 100, position 60,
		// content 500 and viewport 200 give 50 * 300 / 100 = 150.
		this.scrollOffset = (position - track.y) * (this.height - this.viewport.height)
				/ track.height;
		if ((this.scrollOffset < 0))
			this.scrollOffset = 0;
		if ((this.height - this.scrollOffset < this.viewport.height))
			this.scrollOffset = this.height - this.viewport.height;
	}
}
