/*
 * Shows a scrollable list of 114 titled entries on a canvas, composed in an offscreen buffer and
 * centred on the screen. Key and touch handlers move selectedIndex and topIndex and call repaint.
 * paint reads them, and run, on its own thread, scrolls an over-wide selected title by shrinking
 * scrollOffset once scrollDelay has counted down. Confirming an entry or pressing a soft key sets
 * loading, so paint shows a rotating spinner; it also ends the run loop and starts an ActionTask
 * thread with action 0 or 1. initRegions needs visibleRows and the layout set first, because it
 * sizes the row touch regions from them.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Polygon;
import net.melsafen.StringUtils;
import net.melsafen.TouchCanvas;

public final class ItemListScreen
        extends TouchCanvas
        implements Runnable {

    public short state;
    public TextBundle items;
    /**
     * Index of the first visible row. The handlers keep it within 0 to 114 - visibleRows, so the
     * visible window stays inside the list.
     */
    private int topIndex = 0;
    /**
     * Highlighted entry, clamped by the handlers here to 0..113.
     */
    int selectedIndex = 0;
    /**
     * Number of rows drawn at once. It is also the size of itemRegions and the page step for LEFT
     * and RIGHT.
     */
    public int visibleRows;
    /**
     * Set before leaving the screen. The run loop checks it on each pass and exits.
     */
    public boolean stopped;
    /**
     * Run-loop ticks of 150 ms left before a long selected title starts to scroll. Each navigation
     * key resets it to 5, about 750 ms.
     */
    private short scrollDelay;
    /**
     * Width of the selected row's label as last measured by paint. The run thread compares it with
     * the row's inner width to decide whether to scroll.
     */
    private short labelWidth;
    /**
     * Pixel shift of the selected label. The run thread lowers it by 4 per tick and navigation
     * resets it to 0.
     */
    private int scrollOffset;
    public Image background;
    public Image frame;
    /**
     * Offscreen image that paint composes the whole list into before copying it to the screen in
     * one draw.
     */
    public Image bufferImage;
    public Graphics bufferGraphics;
    public BitmapFont font;
    public ImageRegion topBar;
    public ImageRegion scrollThumb;
    public ImageRegion cursor;
    public ImageRegion rowEdge;
    /**
     * Cleared when an action is chosen, so further key presses are ignored while the screen is
     * leaving.
     */
    public volatile boolean inputEnabled;
    /**
     * Time of the last left soft key press, read by the 250 ms gap check in keyPressed.
     */
    public long lastKeyTime;
    /**
     * Button images indexed [button][state], where state 1 is the pressed look. paint uses rows 2,
     * 4 and 1 for left, fire and right.
     */
    public ImageRegion[][] buttons;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean firePressed;
    /**
     * All touch polygons built by initRegions: the scroll track, both arrows, the three bottom
     * button areas and one polygon per visible row.
     */
    public ItemList hitRegions;
    public Polygon[] itemRegions;
    public Polygon scrollRegion;
    public Polygon upRegion;
    public Polygon downRegion;
    /**
     * Flags that the arrow press handlers wait to see set. onRelease clears both.
     */
    volatile boolean scrollingDown;
    volatile boolean scrollingUp;
    /**
     * While true, paint draws the spinner instead of the list and onPress returns at once.
     */
    volatile boolean loading;
    /**
     * Makes the first loading frame draw the backdrop image. paint clears it straight after.
     */
    private boolean splashPending;
    /**
     * Frame counter for the spinner, which paint takes modulo 12.
     */
    volatile int animFrame;
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters and is chosen by the position modulo 5. XOR
            // with the same key twice gives back the input, so this one routine both masks and
            // unmasks.
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


    public ItemListScreen() {
        super(false);
    }


    // -------------------------------------------------------------------------
    // Item list paint

    public final void paint(Graphics graphics) {
        boolean branchFlag = GameScreen2.branchFlag;
        // Any exception while drawing is caught and ignored, so that frame is simply left
        // incomplete.
        try {
            // Centres a screenWidth by screenHeight area in the canvas, so all later coordinates
            // are relative to that area's top-left corner. For example, a 240-wide canvas and a
            // 176-wide screen shift x by 32.
            graphics.translate(getWidth() / 2 - ErtebatMidlet.screenWidth / 2, getHeight() / 2 - ErtebatMidlet.screenHeight / 2);
            graphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
            // First row's y, chosen to centre the block of visible rows inside the list area. With
            // chapterListY 40, chapterListHeight 200 and 6 rows of height 30, rowY is 40 + (100 -
            // 90) = 50.
            int rowY = ErtebatMidlet.layout.chapterListY + (ErtebatMidlet.layout.chapterListHeight / 2 - visibleRows * ErtebatMidlet.layout.chapterRowRect.height / 2);
            // Vertical inset that centres a line of the font in a row, used by the rows drawn
            // top-aligned. A 30-pixel row and a 14-pixel font give 8.
            int textOffsetY = (ErtebatMidlet.layout.chapterRowRect.height - font.getHeight2()) / 2;
            if (!loading) {
                // The background is redrawn first each frame because the buffer still holds the
                // previous frame's pixels.
                bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                bufferGraphics.setColor(0, 0, 0);
                int row;
                int thumbOffset;
                // 114 is the fixed number of list entries
                if (TextEntry.textDirection[LanguageSetting.get()] == 0) {
                    // Rows topIndex up to topIndex + visibleRows - 1 are drawn downward, stopping
                    // early at the end of the list. Each row first resets the clip to the list
                    // column.
                    for (row = topIndex; row < topIndex + visibleRows; ++row) {
                        if (branchFlag) break;
                        if (row >= 114) break;
                        bufferGraphics.setClip(ErtebatMidlet.layout.chapterListX, 0, ErtebatMidlet.layout.chapterListWidth, ErtebatMidlet.screenHeight);
                        if (row == selectedIndex) {
                            cursor.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.scrollBarRect.width, rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (row == selectedIndex) {
                            // The selected title is clipped to the row width minus padding on both
                            // sides, so a scrolled title cannot spill onto the scroll bar or past
                            // the list.
                            bufferGraphics.setClip(ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.scrollBarRect.width + ErtebatMidlet.layout.padding, 0,
                                    ErtebatMidlet.layout.chapterRowRect.width - (ErtebatMidlet.layout.padding << 1), ErtebatMidlet.screenHeight);
                            // Stored for the run thread, which scrolls the title only when this
                            // width exceeds the clip width.
                            labelWidth = (short) font.measureText(items.entries[row].title);
                            // An over-wide title is right-aligned and moves right by -scrollOffset
                            // as scrollOffset becomes negative. A title that fits is centred in
                            // the row.
                            if (labelWidth > ErtebatMidlet.layout.chapterRowRect.width - (ErtebatMidlet.layout.padding << 1)) {
                                font.drawStyledText(items.entries[row].title, bufferGraphics, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.chapterListWidth - ErtebatMidlet.layout.padding - scrollOffset, rowY + ErtebatMidlet.layout.chapterRowRect.height / 2, Graphics.BASELINE | Graphics.RIGHT, null);
                            } else {
                                font.drawStyledText(items.entries[row].title, bufferGraphics, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.scrollBarRect.width + ErtebatMidlet.layout.chapterRowRect.width / 2, rowY + ErtebatMidlet.layout.chapterRowRect.height / 2, Graphics.BASELINE | Graphics.HCENTER, null);
                            }
                        } else {
                            // Unselected rows show the 1-based number, strings[1] and the title,
                            // right-aligned and clipped. rowEdge is then drawn over each of them
                            // at the list's left edge.
                            bufferGraphics.setClip(ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.scrollBarRect.width, 0, ErtebatMidlet.layout.chapterListWidth - ErtebatMidlet.layout.padding, ErtebatMidlet.screenHeight);
                            font.drawStyledText(StringUtils.formatNumber(row + 1) + strings[1] + items.entries[row].title, bufferGraphics, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.chapterListWidth - ErtebatMidlet.layout.padding, rowY + ErtebatMidlet.layout.chapterRowRect.height / 2, Graphics.BASELINE | Graphics.RIGHT, null);
                            rowEdge.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX, rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        rowY += ErtebatMidlet.layout.chapterRowRect.height;
                    }
                    bufferGraphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
                    // topBar and the thumb are drawn last, with the full clip restored, so they
                    // sit over the rows.
                    topBar.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX, ErtebatMidlet.layout.chapterListY, Graphics.TOP | Graphics.LEFT);
                    // The thumb position maps topIndex onto the track between the arrows, less the
                    // thumb height. With scroll bar height 200, arrowHeight 20, thumb height 16
                    // and 6 visible rows, topIndex 10 gives 10 * 144 / 108 = 13 pixels.
                    thumbOffset = topIndex * (ErtebatMidlet.layout.scrollBarRect.height - (ErtebatMidlet.layout.arrowHeight << 1) - ErtebatMidlet.layout.thumbRect.height) / (114 - visibleRows);
                    scrollThumb.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX, ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.arrowHeight + thumbOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Mirrored layout: the cursor starts at the list's left edge and rows are
                    // left-aligned. rowEdge, topBar and the thumb are anchored to the right edge.
                    for (row = topIndex; row < topIndex + visibleRows; ++row) {
                        if (branchFlag) break;
                        if (row >= 114) break;
                        bufferGraphics.setClip(ErtebatMidlet.layout.chapterListX, 0, ErtebatMidlet.layout.chapterListWidth, ErtebatMidlet.screenHeight);
                        if (row == selectedIndex) {
                            cursor.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX, rowY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (row == selectedIndex) {
                            // Here the measured label includes the row number. The selected label
                            // stays left-aligned and moves left by scrollOffset, with no centring
                            // when it fits.
                            labelWidth = (short) font.measureRawText(row + 1 + strings[1] + items.entries[row].title);
                            font.drawStyledText(row + 1 + strings[1] + items.entries[row].title, bufferGraphics, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.padding + scrollOffset, rowY + textOffsetY, Graphics.TOP | Graphics.LEFT, null);
                        } else {
                            bufferGraphics.setClip(ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.padding, 0, ErtebatMidlet.layout.chapterListWidth - ErtebatMidlet.layout.scrollBarRect.width, ErtebatMidlet.screenHeight);
                            font.drawStyledText(row + 1 + strings[1] + items.entries[row].title, bufferGraphics, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.padding, rowY + textOffsetY, Graphics.TOP | Graphics.LEFT, null);
                            // TRANS_MIRROR flips the edge image so it fits the right side of the
                            // row.
                            rowEdge.draw(bufferGraphics, Sprite.TRANS_MIRROR, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.chapterListWidth, rowY, Graphics.TOP | Graphics.RIGHT);
                        }
                        rowY += ErtebatMidlet.layout.chapterRowRect.height;
                    }
                    bufferGraphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
                    topBar.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.chapterListWidth, ErtebatMidlet.layout.chapterListY, Graphics.TOP | Graphics.RIGHT);
                    thumbOffset = topIndex * (ErtebatMidlet.layout.scrollBarRect.height - (ErtebatMidlet.layout.arrowHeight << 1) - ErtebatMidlet.layout.thumbRect.height) / (114 - visibleRows);
                    scrollThumb.draw(bufferGraphics, 0, ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.chapterListWidth, ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.arrowHeight + thumbOffset, Graphics.TOP | Graphics.RIGHT);
                }
                // Each of the three bottom buttons shows its pressed image while keyPressed holds
                // the matching flag.
                buttons[2][leftPressed ? 1 : 0].draw(bufferGraphics, 0,
                        0, ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                buttons[4][firePressed ? 1 : 0].draw(bufferGraphics, 0,
                        ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                buttons[1][rightPressed ? 1 : 0].draw(bufferGraphics, 0,
                        ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // Only now does the finished frame reach the screen, so a half-drawn list is never
                // shown.
                graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // The backdrop is drawn only on the first loading frame. Later frames draw just
                // the spinner.
                if (splashPending) {
                    graphics.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                splashPending = false;
                // The spinner image is a strip of square cells whose side equals the image height.
                int logoSize = ErtebatMidlet.instance.spinnerImage.getHeight();
                // Frames cycle through 12 steps: frameIndex / 3 picks a quarter-turn rotation and
                // frameIndex % 3 picks one of three cells. animFrame 17 gives step 5, a 90-degree
                // turn and the cell at x = 2 * logoSize.
                int frameIndex = animFrame % 12;
                int transform = 0;
                switch (frameIndex / 3) {
                    case 0:
                        transform = Sprite.TRANS_NONE;
                        break;
                    case 1:
                        transform = Sprite.TRANS_ROT90;
                        break;
                    case 2:
                        transform = Sprite.TRANS_ROT180;
                        break;
                    case 3:
                        transform = Sprite.TRANS_ROT270;
                }
                graphics.drawRegion(ErtebatMidlet.instance.spinnerImage, frameIndex % 3 * logoSize, 0, logoSize, logoSize, transform, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            // Optional overlay of used and total heap in kilobytes, where used is total minus
            // free. It is drawn straight to the screen after the frame.
            if (ErtebatMidlet.showMemory) {
                graphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
                graphics.setColor(0, 0, 0);
                long totalMemory = Runtime.getRuntime().totalMemory();
                long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
                graphics.drawString(usedMemory / 1024L + strings[0] + totalMemory / 1024L + "", 0, 0, Graphics.TOP | Graphics.LEFT);
                paintItems(graphics);
            }
        } catch (Exception e) {
        }
    }


    // -------------------------------------------------------------------------
    // Item list input handlers

    protected final void keyRepeated(int keyCode) {
        // Held keys are handled exactly like fresh presses, so holding a direction keeps moving
        // the selection.
        keyPressed(keyCode);
    }

    protected final void keyPressed(int keyCode) {
        // Ignored once an action has started, so one confirm cannot start two transitions.
        if (inputEnabled) {
            // Presses closer than 250 ms to lastKeyTime are dropped. Only the left soft key
            // updates lastKeyTime.
            if (System.currentTimeMillis() - lastKeyTime > 250l) {
                if (keyCode == -6) {
                    lastKeyTime = System.currentTimeMillis();
                    leftPressed = true;
                    // repaint plus serviceRepaints draws the pressed button before the 200 ms
                    // pause, so the press is visible before the screen changes.
                    this.repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(200l);
                    } catch (InterruptedException e) {
                    }
                    leftPressed = false;
                    // Input is disabled and the run loop stopped before loading begins. Action 1
                    // then starts on its own thread.
                    inputEnabled = false;
                    stopped = true;
                    beginLoading();
                    startTransition((short) 1);
                    return;
                }

                // Key code -7 shows the right button pressed, then leaves with action 0 through
                // shutdown, the same way as FIRE.
                if (keyCode == -7) {
                    inputEnabled = false;
                    rightPressed = true;
                    this.repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(200l);
                    } catch (InterruptedException e) {
                    }
                    rightPressed = false;
                    shutdown();
                    return;
                }

                switch (getGameAction(keyCode)) {
                    case Canvas.UP: // previous item
                        // Moving up scrolls the window by one only when the selection leaves its
                        // top.
                        if (selectedIndex > 0) {
                            --selectedIndex;
                            if (selectedIndex < topIndex) {
                                --topIndex;
                            }
                        }
                        // Any move puts the title back at its rest position and gives 5 run-loop
                        // ticks before it scrolls again.
                        scrollOffset = 0;
                        scrollDelay = 5;
                        this.repaint();
                        return;
                    case Canvas.LEFT: // page forward or back, depending on text direction
                        // With text direction 0, LEFT pages forward: selection and window both
                        // move by visibleRows and are clamped. With 6 rows, selection 110 and top
                        // 108 become 113 and 108.
                        if (TextEntry.textDirection[LanguageSetting.get()] == 0) {
                            selectedIndex += visibleRows;
                            if (selectedIndex >= 114) {
                                selectedIndex = 113;
                            }

                            topIndex += visibleRows;
                            if (topIndex > 114 - visibleRows) {
                                topIndex = 114 - visibleRows;
                                if (topIndex < 0) {
                                    topIndex = 0;
                                }
                            }
                        } else {
                            // Otherwise LEFT pages back, with both values clamped at 0.
                            selectedIndex -= visibleRows;
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }

                            topIndex -= visibleRows;
                            if (topIndex < 0) {
                                topIndex = 0;
                            }
                        }
                        scrollOffset = 0;
                        scrollDelay = 5;
                        this.repaint();
                        return;
                    case Canvas.RIGHT: // page back or forward, depending on text direction
                        // RIGHT mirrors LEFT: it pages back with direction 0 and forward
                        // otherwise.
                        if (TextEntry.textDirection[LanguageSetting.get()] == 0) {
                            selectedIndex -= visibleRows;
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }

                            topIndex -= visibleRows;
                            if (topIndex < 0) {
                                topIndex = 0;
                            }
                        } else {
                            selectedIndex += visibleRows;
                            if (selectedIndex >= 114) {
                                selectedIndex = 113;
                            }

                            topIndex += visibleRows;
                            if (topIndex > 114 - visibleRows) {
                                topIndex = 114 - visibleRows;
                                if (topIndex < 0) {
                                    topIndex = 0;
                                }
                            }
                        }
                        scrollOffset = 0;
                        scrollDelay = 5;
                        this.repaint();
                        return;
                    case Canvas.DOWN: // next item
                        // The window scrolls by one only when the selection passes its last row
                        // and another row exists beyond it.
                        if (selectedIndex < 113) {
                            ++selectedIndex;
                            if (selectedIndex >= topIndex + visibleRows && topIndex + 1 + visibleRows <= 114) {
                                ++topIndex;
                            }
                        }
                        scrollOffset = 0;
                        scrollDelay = 5;
                        this.repaint();
                        return;
                    case Canvas.FIRE: // select item, go to next screen
                        // FIRE confirms the selected entry: the pressed image shows for 200 ms,
                        // then shutdown starts action 0.
                        inputEnabled = false;
                        firePressed = true;
                        this.repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(200l);
                        } catch (InterruptedException e) {
                        }
                        firePressed = false;
                        shutdown();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    // -------------------------------------------------------------------------
    // Item list run (scroll animation)

    public final void run() {
        boolean branchFlag = GameScreen2.branchFlag;
        new StringBuffer().append(strings[3]).append(Thread.currentThread()).toString();
        // Loops until stopped, one tick per 150 ms. While scrollDelay is above zero it counts
        // down. After that, if the measured label is wider than the row's inner width,
        // scrollOffset drops by 4 pixels per tick and a repaint shows the move.
        while (!stopped) {
            if (branchFlag) return;
            if (scrollDelay == 0) {
                if (labelWidth > ErtebatMidlet.layout.chapterRowRect.width - (ErtebatMidlet.layout.padding << 1)) {
                    scrollOffset -= 4;
                    this.repaint();
                    if (branchFlag) {
                        --scrollDelay;
                        this.repaint();
                    }
                }
            } else {
                --scrollDelay;
                this.repaint();
            }
            try {
                Thread.sleep(150l);
                Thread.yield();
            } catch (InterruptedException e) {
                if (!branchFlag) continue;
                break;
            }
        }
        new StringBuffer().append(Thread.currentThread()).append(strings[2]).toString();
    }

    private void shutdown() {
        // Leaves with action 0: shows the spinner, requests garbage collection, ends the run loop,
        // then starts the transition thread.
        beginLoading();
        Runtime.getRuntime().gc();
        stopped = true;
        startTransition((short) 0);
    }


    // -------------------------------------------------------------------------
    // Item list touch handlers


    protected final boolean onDrag(Polygon polygon) {
        // Dragging on the scroll track jumps the selection to the matching fraction of the list.
        // With a 160-pixel track, a point 80 pixels below the up arrow gives 80 * 114 / 160 = 57.
        // Other drags return false.
        if (!loading && polygon.equals(scrollRegion)) {
            setSelectedIndex((polygon.pointerY - (ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.arrowHeight))
                    * 114 / (ErtebatMidlet.layout.scrollBarRect.height - (ErtebatMidlet.layout.arrowHeight << 1)));
            repaint();
            return true;
        }
        return false;
    }

    protected final boolean onPress(Polygon polygon) {
        boolean branchFlag = GameScreen2.branchFlag;
        boolean regionFound;
        // While loading, every touch is ignored and true is returned.
        if (!loading) {
            int i = 0;
            // Checks the row polygons in order. Tapping the highlighted row confirms it with
            // action 0, and tapping another row that holds an entry selects it. After the last
            // row, regionFound tells whether the scroll track was hit.
            do {
                if (i >= visibleRows) {
                    regionFound = polygon.equals(scrollRegion);
                    break;
                }
                regionFound = polygon.equals(itemRegions[i]);
                if (branchFlag) break;
                if (regionFound) {
                    if (selectedIndex == topIndex + i) {
                        inputEnabled = false;
                        shutdown();
                        return false;
                    } else {
                        if (topIndex + i < 114) {
                            selectedIndex = topIndex + i;
                            repaint();
                            return false;
                        }
                    }
                }
                ++i;
            } while (!branchFlag);

            // A tap on the scroll track jumps the selection as in onDrag.
            if (regionFound) {
                setSelectedIndex((polygon.pointerY - (ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.arrowHeight))
                        * 114 / (ErtebatMidlet.layout.scrollBarRect.height - (ErtebatMidlet.layout.arrowHeight << 1)));
                repaint();
                return false;
            }
            // The up arrow starts a ScrollRunner thread, and this handler then polls every 50 ms
            // until scrollingUp is set.
            if (polygon.equals(upRegion)) {
                Thread scrollThread = new Thread(new ScrollRunner(this, true));
                scrollThread.start();
                try {
                    do {
                        if (scrollingUp) {
                            return false;
                        }
                        Thread.sleep(50l);
                    } while (!branchFlag);
                } catch (InterruptedException e) {
                }
                return false;
            }

            // The down arrow does the same through startDownScroll.
            if (polygon.equals(downRegion)) {
                startDownScroll();
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

    void setSelectedIndex(int index) {
        // Clamps the index to 0..113 and puts it at the top of the window unless that would run
        // past the end. With 6 visible rows, index 110 gives topIndex 108, while 50 gives 50.
        selectedIndex = index;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex > 113) {
            selectedIndex = 113;
        }

        topIndex = selectedIndex;
        if (topIndex + visibleRows > 113) {
            topIndex = 114 - visibleRows;
        }
    }

    protected final void onRelease() {
        // Lifting the pointer clears both arrow scrolling flags.
        scrollingDown = false;
        scrollingUp = false;
    }

    public void initRegions() {
        boolean branchFlag = GameScreen2.branchFlag;
        // Touch regions are built only when the pointer is usable. Otherwise hitRegions and
        // itemRegions stay as they were.
        if (!isPointerUsable()) {
            return;
        }
        hitRegions = new ItemList();
        new ItemList();

        // The bottom 20 pixels are split into thirds tagged -6, -7 and 1077. On a 240-pixel-wide
        // screen these span x 0 to 80, 160 to 240 and 80 to 160.
        Polygon leftPoly = new Polygon(new int[]{0, ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3, 0}, new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -6);
        Polygon rightPoly = new Polygon(new int[]{2 * (ErtebatMidlet.screenWidth / 3), ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth, 2 * (ErtebatMidlet.screenWidth / 3)}, new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -7);
        Polygon middlePoly = new Polygon(new int[]{ErtebatMidlet.screenWidth / 3, 2 * (ErtebatMidlet.screenWidth / 3), 2 * (ErtebatMidlet.screenWidth / 3), ErtebatMidlet.screenWidth / 3}, new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, 1077);
        // The scroll track lies between the two arrow areas, which take arrowHeight at the top and
        // bottom of the scroll bar.
        scrollRegion = new Polygon(ErtebatMidlet.layout.chapterListX, ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.arrowHeight, ErtebatMidlet.layout.scrollBarRect.width, ErtebatMidlet.layout.scrollBarRect.height - (ErtebatMidlet.layout.arrowHeight << 1));
        upRegion = new Polygon(ErtebatMidlet.layout.chapterListX, ErtebatMidlet.layout.chapterListY, ErtebatMidlet.layout.scrollBarRect.width, ErtebatMidlet.layout.arrowHeight);
        downRegion = new Polygon(ErtebatMidlet.layout.chapterListX, ErtebatMidlet.layout.chapterListY + ErtebatMidlet.layout.scrollBarRect.height - ErtebatMidlet.layout.arrowHeight, ErtebatMidlet.layout.scrollBarRect.width, ErtebatMidlet.layout.arrowHeight);
        hitRegions.add(scrollRegion);
        hitRegions.add(upRegion);
        hitRegions.add(downRegion);
        hitRegions.add(leftPoly);
        hitRegions.add(rightPoly);
        hitRegions.add(middlePoly);

        itemRegions = new Polygon[visibleRows];
        // Row polygons start at the same centred y as paint's rows and sit right of the scroll
        // bar, so a tap lines up with the drawn row.
        int rowY = ErtebatMidlet.layout.chapterListY + (ErtebatMidlet.layout.chapterListHeight / 2 - visibleRows * ErtebatMidlet.layout.chapterRowRect.height / 2);

        for (int i = 0; i < itemRegions.length; ++i) {
            itemRegions[i] = new Polygon(ErtebatMidlet.layout.chapterListX + ErtebatMidlet.layout.scrollBarRect.width, rowY, ErtebatMidlet.layout.chapterRowRect.width, ErtebatMidlet.layout.chapterRowRect.height);
            rowY += ErtebatMidlet.layout.chapterRowRect.height;
            hitRegions.add(itemRegions[i]);
            if (branchFlag) return;
        }
    }

    private void startDownScroll() {
        boolean branchFlag = GameScreen2.branchFlag;
        // Runs a ScrollRunner for downward scrolling on its own thread, then waits, polling every
        // 50 ms, until scrollingDown is set.
        Thread scrollThread = new Thread(new ScrollRunner(this, false));
        scrollThread.start();
        try {
            do {
                if (scrollingDown) {
                    return;
                }
                Thread.sleep(50l);
            } while (!branchFlag);
        } catch (InterruptedException e) {
        }
    }

    private void beginLoading() {
        // Switches paint to the spinner, asks for the backdrop on the first loading frame, and
        // starts a RepaintLoop3 thread.
        loading = true;
        splashPending = true;
        Thread loaderThread = new Thread(new RepaintLoop3(this));
        loaderThread.start();
    }

    private void startTransition(short action) {
        // Each transition runs on its own thread and carries the action code. This screen uses 0
        // and 1.
        Thread transitionThread = new Thread(new ActionTask(this, action));
        transitionThread.start();
    }
}
