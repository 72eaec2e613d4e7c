/*
 * Scrolls a vertical stack of content items within viewport. update lays out every item and sums
 * the heights of visible ones. paint clips to the viewport and draws only the items that overlap
 * the window starting at scrollOffset. The scroll methods keep scrollOffset between 0 and height -
 * viewport.height. run, which lets this class be handed to a Thread, lays out the content,
 * positions at item startIndex and calls listener.onFinished. getSelectionOffset brings the
 * selected item's reported position into view with a 26-pixel margin.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class ScrollableView extends MenuItem implements Runnable {
    public Rect viewport;
    public Page content;
    public Tickable listener;
    /**
     * Index into content.items of the item getSelectionOffset keeps in view; update resets it to
     * 0.
     */
    private int selectedIndex = 0;
    public int startIndex;
    /**
     * Distance in pixels from the top of the content to the top of the viewport.
     */
    public int scrollOffset;
    private static final String labelText;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Undo the XOR mask of the stored text.
        if (chars.length > 0) do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        labelText = new String(chars).intern();
    }

    public ScrollableView(Rect viewport, Page content) {
        this.viewport = viewport;
        this.content = content;
    }

    public final void update() {
        boolean flag = debugMode;
        this.height = 0;
        this.scrollOffset = 0;
        this.selectedIndex = 0;

        // Every item is laid out before heights are summed, because the sum reads each item's new
        // height.
        for (int i = 0; i < this.content.items.length; i++) {
            if (flag) {
                break;
            }
            this.content.items[i].update();
        }

        this.height = 0;
        int count = this.content.items.length;
        for (int i = 0; i < this.content.items.length; i++) {
            // Hidden items add no height.
            int visible = this.content.items[i].visible ? 1 : 0;
            if (flag) {
                count = visible;
                break;
            }
            if (visible != 0) {
                this.height += this.content.items[i].height;
            }
        }

        if (count > 0) {
            // Called on item 0 only when the content has items; its result is discarded.
            this.content.items[this.selectedIndex].getSelectionOffset();
        }

        new StringBuffer().append(labelText).append(this.height).toString();
        if (BaseCanvas.enabled) {
            debugMode = !flag;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        boolean flag = debugMode;
        // The clip extends one pixel left and up of the viewport and ends at its right and bottom
        // edges.
        graphics.setClip(this.viewport.x - 1, this.viewport.y - 1, this.viewport.width + 1, this.viewport.height + 1);
        // Running top of each visible item in content coordinates.
        int top = 0;

        for (int i = 0; i < this.content.items.length; i++) {
            if (this.content.items[i].visible) {
                int bottom = top + this.content.items[i].height;
                check: {
                    if (this.scrollOffset < bottom) {
                        // Draws the item if the window top lies inside it, the window bottom lies
                        // inside it, or the item lies wholly inside the window. Example: viewport
                        // height 100 and scrollOffset 50 draw items spanning 0..80 and 80..200.
                        if (this.scrollOffset >= top
                                || this.scrollOffset + this.viewport.height > top && this.scrollOffset + this.viewport.height <= bottom
                                || this.scrollOffset < top && this.scrollOffset + this.viewport.height > bottom) {
                            // Converts from content coordinates to screen coordinates by
                            // subtracting scrollOffset and adding the viewport origin.
                            this.content.items[i].paint(graphics, this.viewport.x, top - this.scrollOffset + this.viewport.y);
                            if (!flag) {
                                break check;
                            }
                        }
                        // Once an item starts below the window, all later items are too, so
                        // painting stops.
                        if (this.scrollOffset + this.viewport.height < top) {
                            return;
                        }
                    }
                }
                top += this.content.items[i].height;
            }
            if (flag) {
                break;
            }
        }
    }

    public final void scrollUp() {
        // Moves 15 pixels per step and clamps at the top.
        this.scrollOffset -= 15;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    public final void scrollDown() {
        this.scrollOffset += 15;
        // The upper clamp runs first so that content shorter than the viewport ends at 0. Example:
        // height 50 and viewport 100 give -50, then 0.
        if (this.scrollOffset > this.height - this.viewport.height) {
            this.scrollOffset = this.height - this.viewport.height;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    // Lays out the content, scrolls to item startIndex and notifies the listener.
    public final void run() {
        boolean flag = debugMode;

        try {
            // Any exception in layout or positioning is swallowed, but listener.onFinished is
            // still called.
            this.update();
            this.scrollOffset = 0;
            int targetIndex = this.startIndex;
            this.scrollOffset = 0;
            int current = 0;
            int i = 0;
            // Offset of item startIndex is the sum of the visible item heights before it. An
            // out-of-range startIndex throws here, leaving the partial sum unclamped.
            for (; i < targetIndex; i++) {
                current = this.content.items[i].visible ? 1 : 0;
                if (flag) {
                    break;
                }
                if (current != 0) {
                    this.scrollOffset += this.content.items[i].height;
                }
            }
            if (i >= targetIndex) {
                current = this.scrollOffset;
            }

            // Clamps so the window never runs past the end of the content.
            if (current > this.height - this.viewport.height) {
                this.scrollOffset = this.height - this.viewport.height;
            }
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
            }
        } catch (Exception ignored) {
        }

        this.listener.onFinished();
        System.gc();
    }

    // Skips items that report Integer.MIN_VALUE, then scrolls the reported position into view.
    public final int getSelectionOffset() {
        boolean flag = debugMode;
        int position;

        // An item returning Integer.MIN_VALUE is passed over, and selection moves to the next
        // item, wrapping to 0 after the last.
        while (true) {
            int result = this.content.items[this.selectedIndex].getSelectionOffset();
            if (result == Integer.MIN_VALUE) {
                int next = (this.selectedIndex + 1) % this.content.items.length;
                if (flag) {
                    position = next;
                    break;
                }
                this.selectedIndex = next;
                continue;
            }
            position = result;
            break;
        }

        // Sums the heights of all items before the selected one, including hidden ones, unlike
        // paint.
        int top = 0;
        int i = 0;
        while (true) {
            if (i < this.selectedIndex) {
                top += this.content.items[i].height;
                i++;
                if (flag) {
                    break;
                }
                continue;
            }
            int cursor = top + position;
            // Counts as in view when the position and the 26 pixels below it fit inside the
            // window; in that case scrollOffset is left alone. Both return paths give 0.
            if (cursor + 26 < this.scrollOffset + this.viewport.height && cursor >= this.scrollOffset) {
                return 0;
            }
            // Aligns the position plus 26 pixels with the window bottom. Example: viewport 100 and
            // cursor 200 give scrollOffset 126.
            this.scrollOffset = cursor - this.viewport.height + 26;
            break;
        }

        if (this.height - this.scrollOffset < this.viewport.height) {
            this.scrollOffset = this.height - this.viewport.height;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        return 0;
    }

    public final void scrollToPosition(int position, Rect track) {
        // Maps a point on the track proportionally onto the content. Example: track y 20 and
        // height 200 with content height 1000 map position 120 to 500.
        this.scrollOffset = (position - track.y) * this.height / track.height;
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        if (this.height - this.scrollOffset < this.viewport.height) {
            this.scrollOffset = this.height - this.viewport.height;
        }
    }
}
