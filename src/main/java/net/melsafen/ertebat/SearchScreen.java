/*
 * Implements a search screen with three states: 0 for multi-tap query entry and browsing the
 * results list, 1 after a SearchWorker has been started on the query, and 2 for a result count
 * with an OK button. Key codes and touch regions both drive state and selection. keyPressed calls
 * selectRegions after every state change so the active touch regions match what is drawn. In
 * states 0 and 1 paint composes the frame in the off-screen buffer before copying it out, and
 * state 2 draws its overlay over that same buffer. run is a separate cursor-blink loop that ends
 * once stopped is set.
 */
package net.melsafen.ertebat;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Polygon;
import net.melsafen.StringUtils;
import net.melsafen.TouchCanvas;

public final class SearchScreen extends TouchCanvas implements Runnable {

	public Image background, frameImage, overlay;

	public ImageRegion[][] sprites;
    public ImageRegion cursorSprite, selectionSprite, okButtonSprite;

    /**
     * 0 is entry and browsing, 1 follows starting a search, 2 shows the result count; volatile so
     * a write on one thread is seen by the paint and blink threads.
     */
    public volatile short state = 0;
    public BitmapFont font, smallFont;
    /**
     * selected is an absolute index into results, and scrollTop is the index of the first visible
     * row; navigation keeps selected inside the visibleRows-long window that starts at scrollTop.
     */
    int selected = 0;
    int scrollTop = 0;
    public int visibleRows;
    private boolean cursorVisible = false;
    /**
     * inputText holds the typed characters, and queryText is reassigned to it after each edit;
     * queryText is what paint draws and what the worker is given.
     */
    public String queryText, inputText;
    /**
     * Multi-tap state: lastKey and lastKeyTime detect a repeat of the same key within 1000 ms, and
     * tapIndex counts those repeats to pick the next character from that key's keyMap row.
     */
    public int tapIndex, lastKey;
    public long lastKeyTime;
    /**
     * keyPressed ignores every key while ready is false; it is cleared while a result is being
     * opened in the reader.
     */
    public volatile boolean ready;
    private long lastPressTime;
    public volatile boolean stopped = false;
    public Vector results;
    /**
     * A progressMax of 0 hides the progress bar; it is set when a search starts.
     */
    private int progressMax;
    public int progress;
    private boolean leftKeyFlash, rightKeyFlash, fireKeyFlash;
    public Image buffer;
    public Graphics bufferGraphics;
    private ItemList normalLayout, resultsLayout;
    private Polygon[] rowAreas;
    private Polygon listArea;
    public int language;
    private static final String[] STRINGS;

    static {
        // strings are stored XOR-masked with a 5-char repeating key
        String[] strings = new String[] { "", "", "" };
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 54;
                    break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes each decoded entry the shared canonical instance of that string.
            strings[n] = new String(chars).intern();
        }
        STRINGS = strings;
    }

    public SearchScreen() {
        super(false);
    }

    public final void paint(Graphics g) {
        boolean debug = GameScreen2.debugFlag;
        try {
            // Centers the fixed screenWidth by screenHeight area in the canvas; for example, a
            // 240-wide canvas with screenWidth 176 shifts x by 32.
            g.translate(getWidth() / 2 - ErtebatMidlet.screenWidth / 2,
                    getHeight() / 2 - ErtebatMidlet.screenHeight / 2);
            g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
            switch (state) {
			case 0:
			case 1: {
                bufferGraphics.drawImage(background, 0, 0, Graphics.TOP
                        | Graphics.LEFT);
                // Each sprites row holds a normal frame at index 0 and a pressed frame at index 1,
                // chosen by the matching flash flag.
                sprites[2][leftKeyFlash ? 1 : 0].draw(bufferGraphics, 0, 0, ErtebatMidlet.screenHeight,
                        Graphics.BOTTOM | Graphics.LEFT);
                switch (state) {
				case 0: {
                    sprites[5][rightKeyFlash ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth,
                            ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    // The fire-key sprite appears only when there is at least one result to open.
                    if (results != null && results.size() > 0) {
                        sprites[1][fireKeyFlash ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth / 2,
                                ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
                        if (debug) {
							sprites[9][rightKeyFlash ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth,
									ErtebatMidlet.screenHeight,
									Graphics.BOTTOM | Graphics.RIGHT);
						}
                    }
                    break;
                }
				case 1: {
                    sprites[9][rightKeyFlash ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth,
                            ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
                default: {
					break;
				}
                }
                // The text is anchored on its right edge at titleX, so the cursor drawn at titleX
                // minus the text width sits at the text's left end.
                font.drawLocalizedText(queryText, bufferGraphics, ErtebatMidlet.layout.titleX,
                        ErtebatMidlet.layout.titleY, Graphics.BASELINE | Graphics.RIGHT);
                if (cursorVisible) {
                    cursorSprite.draw(bufferGraphics, 0, ErtebatMidlet.layout.titleX
                            - font.measureText(queryText),
                            ErtebatMidlet.layout.titleY, Graphics.VCENTER | Graphics.RIGHT);
                }
                progressBar: {
                    int progressWidth;
                    rows: {
                        if (results != null && results.size() > 0) {
                            int rowY = ErtebatMidlet.layout.listY;

                            // Draws at most visibleRows rows starting at scrollTop and stops early
                            // at the end of results.
                            for (int j = scrollTop; j < scrollTop + visibleRows; j++) {
                                if (debug) {
                                    progressWidth = j / results.size();
                                    break rows;
                                }
                                if (j >= results.size()) {
                                    break;
                                }
                                SearchHit hit = (SearchHit) results.elementAt(j);
                                if (j == selected) {
                                    selectionSprite.draw(bufferGraphics, 0,
                                            ErtebatMidlet.layout.listX, rowY, Graphics.TOP | Graphics.LEFT);
                                }
                                smallFont.drawLocalizedText(hit.label, bufferGraphics,
                                        ErtebatMidlet.layout.nameX, rowY,
                                        Graphics.TOP | Graphics.HCENTER);
                                smallFont.drawLocalizedText(StringUtils
                                        .formatInt(hit.entry), bufferGraphics,
                                        ErtebatMidlet.layout.valueX, rowY,
                                        Graphics.TOP | Graphics.HCENTER);
                                // Rows are spaced by the small font's height, not by the selection
                                // sprite's height.
                                rowY += smallFont.getHeight2();
                            }
                        }
                        bufferGraphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
                        if (results != null && results.size() > visibleRows) {
                            int top, height;
                            // The thumb is sized by the visible fraction and placed by the scroll
                            // fraction; with visibleRows 5, 20 results and a 100-pixel track,
                            // height is 25, and scrollTop 15 gives top 15*75/15 = 75, the bottom
                            // of the track. The size > visibleRows guard keeps the divisor
                            // positive.
                            height = visibleRows
                                    * ErtebatMidlet.layout.scrollRect.height
                                    / results.size();
                            top = scrollTop
                                    * (ErtebatMidlet.layout.scrollRect.height - height)
                                    / (results.size() - visibleRows);
                            // With many results the integer division can give 0, so the thumb is
                            // kept at least one pixel tall.
                            if (height == 0) {
								height = 1;
							}
                            bufferGraphics.setColor(54, 55, 55);
                            bufferGraphics.fillRect(ErtebatMidlet.layout.scrollRect.x,
                                    ErtebatMidlet.layout.scrollRect.y + top, ErtebatMidlet.layout.scrollRect.width,
                                    height);
                        }
                        if (progressMax == 0) {
                            break progressBar;
                        }
                        // Bar width scales linearly; for example, progress equal to half of
                        // progressMax on a 200-pixel rect draws 100 pixels.
                        progressWidth = progress
                                * ErtebatMidlet.layout.progressRect.width
                                / progressMax;
                    }
                    bufferGraphics.setColor(54, 55, 55);
                    bufferGraphics.fillRect(ErtebatMidlet.layout.progressRect.x,
                            ErtebatMidlet.layout.progressRect.y, progressWidth,
                            ErtebatMidlet.layout.progressRect.height);
                }
                // Copies the composed buffer to the screen in one draw.
                g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				if (!debug) {
					break;
				}
            }
			// State 2 reuses the last composed buffer as its background, then draws the backdrop,
			// the centered overlay, the result count and the OK button over it.
			case 2: {
				g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0,
						Graphics.TOP | Graphics.LEFT);
				g
						.drawImage(overlay, ErtebatMidlet.screenWidth / 2,
								ErtebatMidlet.screenHeight / 2, Graphics.VCENTER
										| Graphics.HCENTER);
				font.drawLocalizedText(StringUtils.formatInt(results.size()), g,
						ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.resultCountY,
						Graphics.TOP | Graphics.HCENTER);
				okButtonSprite.draw(g, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.statusY,
						Graphics.TOP | Graphics.HCENTER);
				break;
			}
            default: {
				break;
			}
            }
			// The debug readout shows used and total heap in KB, separated by STRINGS[2].
			if (ErtebatMidlet.showMemory) {
				g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
				g.setColor(0, 0, 0);
				long total = Runtime.getRuntime().totalMemory();
				long free = Runtime.getRuntime().freeMemory();
				g.drawString(((total - free) / 1024L) + STRINGS[2] + (total / 1024L)
						+ "", 0, 0, Graphics.TOP | Graphics.LEFT);
				paintItems(g);
			}
        } catch (Throwable t) {
        }
        return;
    }

    protected final void keyPressed(int keyCode) {
        boolean debug = GameScreen2.debugFlag;
        try {
            // Input is dropped while ready is false or within 400 ms of the last soft-key or fire
            // action, which sets lastPressTime.
            if (ready
                    && System.currentTimeMillis() - lastPressTime > 400) {
                switch (state) {
                case 1:
					// In state 1 the -7 key moves to the result-count view, the same code the
					// right touch strip carries.
					if (keyCode == -7 && inputText.length() > 1) {
						lastPressTime = System.currentTimeMillis();
						flashRightKey();
						state = 2;
						selectRegions();
						if (!debug)
							return;
					}
					switch (getGameAction(keyCode)) {
					case UP:
						// UP moves the selection one row and scrolls the window up only when the
						// selection leaves its top.
						if (selected > 0) {
							selected--;
							if (selected < scrollTop) {
								scrollTop--;
							}
						}
						repaint();
						if (!debug)
							return;
					case DOWN:
						// DOWN scrolls only when the selection passes the window's bottom and a
						// further row exists beyond it.
						if (selected < results.size() - 1) {
							selected++;
							if (selected >= scrollTop + visibleRows
									&& scrollTop + 1 + visibleRows <= results
											.size())
								scrollTop++;
						}
						repaint();
						if (!debug)
							return;
					case LEFT:
						// LEFT pages forward: with 12 results, visibleRows 5, selected 8 and
						// scrollTop 5, selected becomes 13 and is clamped to 11, and scrollTop
						// becomes 10 and is clamped to 12 - 5 = 7.
						selected = selected + visibleRows;
						if (selected >= results.size())
							selected = results.size() - 1;
						scrollTop = scrollTop + visibleRows;
						if (scrollTop > results.size() - visibleRows) {
							scrollTop = results.size() - visibleRows;
							if (scrollTop < 0) {
								scrollTop = 0;
							}
						}
						repaint();
						if (!debug)
							return;
					case RIGHT:
						// RIGHT pages back by visibleRows, clamping both indexes at 0.
						selected = selected - visibleRows;
						if (selected < 0)
							selected = 0;
						scrollTop = scrollTop - visibleRows;
						if (scrollTop < 0) {
							scrollTop = 0;
						}
						repaint();
					}
					if (!debug)
						return;
                case 2:
                    // FIRE on the count view returns to state 0 with the same results kept for
                    // browsing.
                    if (getGameAction(keyCode) == FIRE) {
                        state = 0;
                        selectRegions();
                        repaint();
                    }
                    return;

				case 0:
                    // Starting a search needs at least two typed characters; it resets results,
                    // the selection and the scroll before the worker starts.
                    if (keyCode == -7
                            && inputText.length() > 1) {
                        lastPressTime = System.currentTimeMillis();
                        flashRightKey();
                        state = 1;
                        selectRegions();
						results = new Vector();
						scrollTop = selected = 0;
                        // Setting stopped ends the cursor-blink loop in run; the 500 ms pause is
                        // longer than that loop's 400 ms sleep.
                        stopped = true;
						try {
							Thread.sleep(500);
							Thread.yield();
						} catch (InterruptedException e1) {
						}
						progressMax = 6236;
                        // The worker gets this screen, the current query and the language.
                        new Thread(new SearchWorker(this, queryText, language)).start();
                        repaint();
                        return;
                    }
                    // The -6 key, also carried by the left touch strip, flashes its sprite for 200
                    // ms, stops the blink loop and returns to the menu.
                    if (keyCode == -6) {
                        lastPressTime = System.currentTimeMillis();
                        leftKeyFlash = true;
                        repaint();
                        serviceRepaints();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        leftKeyFlash = false;
                        stopped = true;
                        ErtebatMidlet.instance.showMenu();
                        return;
                    }
                    // -8 or KEY_NUM1 deletes the last character, so KEY_NUM1 never types.
                    if ((keyCode == -8 || keyCode == KEY_NUM1)
                            && inputText.length() > 0) {
                        inputText = inputText.substring(0,
                                inputText.length() - 1);
                        queryText = inputText;
                        repaint();
                        if (!debug)
							return;
                    }
                    switch (keyCode) {
                    case KEY_NUM0:
                    case KEY_NUM2:
                    case KEY_NUM3:
                    case KEY_NUM4:
                    case KEY_NUM5:
                    case KEY_NUM6:
                    case KEY_NUM7:
                    case KEY_NUM8:
                    case KEY_NUM9:
                    	// Input is capped at 17 characters; a key pressed at the cap is ignored.
                    	if (inputText.length() >= 17)
                    		break;
                    	typing: {
							// A repeat of the same key within 1000 ms replaces the last character
							// with the next one in that key's row, wrapping by modulo; with a
							// 3-character row, four quick presses show indexes 0, 1, 2, then 3 % 3
							// = 0. Otherwise the row's first character is appended and tapIndex
							// restarts at 0.
							if (lastKey == keyCode && System.currentTimeMillis() - lastKeyTime < 1000) {
								inputText = inputText.substring(0, inputText.length() - 1)
										+ ErtebatMidlet.instance.keyMap[keyCode - KEY_NUM0][++tapIndex % ErtebatMidlet.instance.keyMap[keyCode - KEY_NUM0].length];
								if (!debug)
									break typing;
							}
							inputText += ErtebatMidlet.instance.keyMap[keyCode - KEY_NUM0][tapIndex = 0];
                    	}
    					queryText = inputText;
                        lastKeyTime = System.currentTimeMillis();
                        lastKey = keyCode;
                        // Hiding the cursor on every typed character keeps it off until run sees a
                        // full second without typing.
                        cursorVisible = false;
						if (!debug)
							break;
                    // The star key uses keyMap row 10 and the pound key row 11, after the digit
                    // rows 0 to 9.
                    case KEY_STAR:
                    	if (inputText.length() >= 17)
                    		break;
                    	typing: {
							if (lastKey == keyCode && System.currentTimeMillis() - lastKeyTime < 1000) {
								inputText = inputText.substring(0, inputText.length() - 1)
										+ ErtebatMidlet.instance.keyMap[10][++tapIndex % ErtebatMidlet.instance.keyMap[10].length];
								if (!debug)
									break typing;
							}
							inputText += ErtebatMidlet.instance.keyMap[10][tapIndex = 0];
                    	}
    					queryText = inputText;
                        lastKeyTime = System.currentTimeMillis();
                        lastKey = keyCode;
                        cursorVisible = false;
						if (!debug)
							break;
                    case KEY_POUND:
                    	if (inputText.length() >= 17)
                    		break;
                    	typing: {
							if (lastKey == keyCode && System.currentTimeMillis() - lastKeyTime < 1000) {
								inputText = inputText.substring(0, inputText.length() - 1)
										+ ErtebatMidlet.instance.keyMap[11][++tapIndex % ErtebatMidlet.instance.keyMap[11].length];
								if (!debug)
									break typing;
							}
							inputText += ErtebatMidlet.instance.keyMap[11][tapIndex = 0];
                    	}
    					queryText = inputText;
                        lastKeyTime = System.currentTimeMillis();
                        lastKey = keyCode;
                        cursorVisible = false;
						if (!debug)
							break;
					default:
						// Any other key in state 0 browses the results with the same UP, DOWN,
						// LEFT and RIGHT rules as state 1, and FIRE opens the selected hit.
						if (results != null) switch (getGameAction(keyCode)) {
						case UP:
							if (selected > 0) {
								selected--;
								if (selected < scrollTop) {
									scrollTop--;
								}
							}
							repaint();
							if (!debug)
								break;
						case DOWN:
							if (selected < results.size() - 1) {
								selected++;
								if (selected >= scrollTop + visibleRows
										&& scrollTop + 1 + visibleRows <= results
												.size())
									scrollTop++;
							}
							repaint();
							if (!debug)
								break;
						case LEFT:
							selected = selected + visibleRows;
							if (selected >= results.size())
								selected = results.size() - 1;
							scrollTop = scrollTop + visibleRows;
							if (scrollTop > results.size() - visibleRows) {
								scrollTop = results.size() - visibleRows;
								if (scrollTop < 0) {
									scrollTop = 0;
								}
							}
							repaint();
							if (!debug)
								break;
						case RIGHT:
							selected = selected - visibleRows;
							if (selected < 0)
								selected = 0;
							scrollTop = scrollTop - visibleRows;
							if (scrollTop < 0) {
								scrollTop = 0;
							}
							repaint();
							if (!debug)
								break;
						case FIRE:
							if (results.size() > 0) {
								lastPressTime = System.currentTimeMillis();
								fireKeyFlash = true;
								repaint();
								serviceRepaints();
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								fireKeyFlash = false;
								// ready stays false while the reader opens, so keys arriving
								// during the switch are dropped.
								ready = false;
								repaint();
								serviceRepaints();
								// The search language is stored before the reader is shown at the
								// hit's chapter and entry.
								LanguageSetting.set(language);
								ErtebatMidlet.instance
										.showReader(
												((SearchHit) results.elementAt(selected)).chapter,
												((SearchHit) results.elementAt(selected)).entry);
								ready = true;
							}
						}
					}
					break;
                default:
					return;
                }
                // Cases that fall out of the switch instead of returning end with one more
                // repaint.
                repaint();
            }
        } catch (Throwable t) {
        }
    }

    public final void run() {
        boolean debug = GameScreen2.debugFlag;
        new StringBuffer().append(STRINGS[1]).append(Thread.currentThread()).toString();
        // Runs every 400 ms until stopped is set, toggling the cursor and repainting.
        while (!stopped) {
            try {
                Thread.sleep(400);
				Thread.yield();
				if (debug)
					return;
            } catch (InterruptedException e) {
            }
            // The cursor blinks only in state 0 and only after 1000 ms without a typed key;
            // otherwise it is forced off.
            cursorVisible = System.currentTimeMillis() - lastKeyTime >= 1000
                    && state == 0 && !cursorVisible;
            repaint();
			if (debug)
				break;
        }
        new StringBuffer().append(Thread.currentThread()).append(STRINGS[0]).toString();
    }

    protected final void keyRepeated(int keyCode) {
        // Held keys take the same path as presses, so they are throttled by the same ready flag
        // and 400 ms check.
        keyPressed(keyCode);
    }

    /**
     * Shows the pressed right-key frame for 200 ms, blocking the calling thread so the flash is
     * visible before the caller changes state.
     */
    private void flashRightKey() {
        rightKeyFlash = true;
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        rightKeyFlash = false;
    }

    public void buildRegions() {
        boolean debug = GameScreen2.debugFlag;
		// Regions are built only on pointer-capable canvases, after okButtonSprite,
		// selectionSprite, visibleRows and the layout are set.
		if (!isPointerUsable())
			return;
        normalLayout = new ItemList();
        resultsLayout = new ItemList();
        // The bottom 20 pixels split into three equal strips carrying -6, 1077 and -7 from left to
        // right; for a 240-wide screen they span 0 to 80, 80 to 160 and 160 to 240.
        Polygon leftKeyArea = new Polygon(new int[] {
				0,
				ErtebatMidlet.screenWidth / 3,
				ErtebatMidlet.screenWidth / 3, 0 }, new int[] {
				ErtebatMidlet.screenHeight - 20,
				ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, -6);
        Polygon rightKeyArea = new Polygon(new int[] { ErtebatMidlet.screenWidth / 3 << 1,
				ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth / 3 << 1 }, new int[] {
				ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, -7);
        Polygon middleKeyArea = new Polygon(new int[] {
				ErtebatMidlet.screenWidth / 3,
				ErtebatMidlet.screenWidth / 3 << 1,
				ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth / 3 }, new int[] { ErtebatMidlet.screenHeight - 20,
				ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, 1077);
        // The OK button region is centered horizontally at statusY and carries the same code as
        // the middle strip.
        Polygon status = new Polygon(ErtebatMidlet.screenWidth / 2
                - okButtonSprite.width / 2, ErtebatMidlet.layout.statusY,
                okButtonSprite.width, okButtonSprite.height, 1077);

		// listArea covers the scrollbar track and is matched in onPress and onDrag for jump
		// scrolling.
		listArea = new Polygon(ErtebatMidlet.layout.scrollRect.x, ErtebatMidlet.layout.scrollRect.y,
				ErtebatMidlet.layout.scrollRect.width, ErtebatMidlet.layout.scrollRect.height);

        normalLayout.add(listArea);
        normalLayout.add(leftKeyArea);
        normalLayout.add(rightKeyArea);
        normalLayout.add(middleKeyArea);

        // The result-count view has only the OK button as a touch region.
        resultsLayout.add(status);
        rowAreas = new Polygon[visibleRows];
        // One row region per visible row, stacked from listY by the selection sprite's height.
        for (int i = 0, rowTop = ErtebatMidlet.layout.listY; i < rowAreas.length; i++, rowTop += selectionSprite.height) {
            rowAreas[i] = new Polygon(ErtebatMidlet.layout.listX, rowTop, selectionSprite.width,
                    selectionSprite.height);
            normalLayout.add(rowAreas[i]);
			if (debug)
				break;
        }
    }

    /**
     * Must follow every state change; states 0 and 1 share the normal regions, state 2 uses the
     * results layout, and any other state clears them.
     */
    public void selectRegions() {
        if (!isPointerUsable())
			return;
        switch (state) {
        case 0:
            activeRegions = normalLayout;
            break;
        case 1:
            activeRegions = normalLayout;
            break;
        case 2:
            activeRegions = resultsLayout;
            break;
        default:
            activeRegions = null;
        }
    }

    protected final boolean onDrag(Polygon area) {
        switch (state) {
        case 0:
        case 1:
            // In states 0 and 1, dragging on the track jumps the selection when the list is longer
            // than the window, and the drag is reported as handled.
            if (area.equals(listArea) && results != null && results.size() > visibleRows) {
                // Maps the pointer's position on the track to a result index; with track y 50,
                // height 100, 40 results and pointerY 75, the index is 25*40/100 = 10.
                setSelected((area.pointerY - ErtebatMidlet.layout.scrollRect.y) * results.size()
						/ ErtebatMidlet.layout.scrollRect.height);
                repaint();
                return true;
            }
            break;
        default:
			break;
        }
        return false;
    }

    /**
     * In state 0 row presses select or activate rows and track presses jump, always returning
     * false; every other state returns true at once.
     */
    protected final boolean onPress(Polygon area) {
        boolean debug = GameScreen2.debugFlag;
        switch (state) {
        case 0:
            boolean matched;
            rows: {
                for (int i = 0; i < visibleRows; i++) {
                	matched = area.equals(rowAreas[i]);
					if (debug)
						break rows;
					if (matched && results != null) {
                        // Tapping the row that is already selected passes the same code as the
                        // middle strip to keyPressed.
                        if (selected == scrollTop + i) {
							keyPressed(1077);
							return false;
						}

                        // Tapping another row selects it, but only if a result exists at that
                        // position.
                        if (scrollTop + i < results.size()) {
							selected = scrollTop + i;
							repaint();
							return false;
						}
					}
                }
                // A press that hit no row is checked against the track next.
                matched = area.equals(listArea);
            }
            if (matched && results != null && results.size() > visibleRows) {
                setSelected((area.pointerY - ErtebatMidlet.layout.scrollRect.y) * results.size()
						/ ErtebatMidlet.layout.scrollRect.height);
                repaint();
                return false;
            }
            return false;
        default:
			return true;
        }
    }

    /**
     * Clamps the index to 0 through results.size() - 1, then makes it the window's top row unless
     * the window would overrun the end.
     */
    private void setSelected(int selected) {
        this.selected = selected;
        clamp: {
            if (this.selected < 0) {
                this.selected = 0;
                if (!GameScreen2.flipped)
                    break clamp;
            }
			if (this.selected > results.size() - 1)
				this.selected = results.size() - 1;
        }
        scrollTop = this.selected;
        // With 40 results and visibleRows 5, index 37 gives 37 + 5 > 39, so scrollTop becomes 35
        // and the last five rows show.
        if (scrollTop + visibleRows > results.size() - 1) {
            scrollTop = results.size() - visibleRows;
        }
    }
}
