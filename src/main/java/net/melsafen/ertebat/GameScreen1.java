/*
 * Drives a family of menu screens for a fixed-size logical display, chosen by the `state` number.
 * `keyPressed` and `allowsPress` move the selection indexes and switch `state`. `paint` turns the
 * current `state` and indexes into a frame. Most menu states first compose a background and cursor
 * into the shared `buffer` and then copy it to the screen. Choosing an action calls
 * `startTransition`, which sets `loading` so `paint` shows a rotating spinner, and then
 * `startTask`, which runs a numbered `PhaseTask` on its own thread. `loadResources` must run
 * before any painting or input, because it supplies the buffer, sprite regions and images that
 * later calls use without checking.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import net.melsafen.BaseCanvas;
import net.melsafen.ItemList;
import net.melsafen.PointerCanvas;
import net.melsafen.PolygonShape;
import net.melsafen.SpriteRegion;

/**
 * This class is responsible for drawing the main menu
 */
public final class GameScreen1 extends PointerCanvas {


	/**
	 * Current screen number. `paint`, `keyPressed`, `allowsPress` and `selectRegions` each switch
	 * on it, so a new screen needs a case in all four.
	 */
	private short state;

	private Image panelImage;
	private Image ringImage;
	private Image boxImage;
	private Image bannerImage;
	private Image arrowImage;
	private Image iconImage;
	private Image menuItemImage;
	private Image selectorImage;

	private Image overlayImage;
	private Image footerImage;

	private Image sheetImage;
	private SpriteRegion topMenu;
	private SpriteRegion middleMenu;
	private SpriteRegion bottomMenu;
	/**
	 * `starHeld` and `hashHeld` are true while `*` or `#` is down. Pressing one while the other is
	 * held flips `ErtebatMidlet.showMemory`, and `keyReleased` clears them.
	 */
	private boolean starHeld = false;
	private boolean hashHeld = false;
	/**
	 * Cursor for states 0 and 10. Its remainder modulo the item count picks the entry.
	 */
	private int menuIndex;
	/**
	 * Cursor for states 1 to 5 and 11, read modulo 4 or 5. It is seeded with a large multiple of
	 * both (4000 or 5000) so that stepping up wraps through the remainders instead of going
	 * negative. For example, 4000 minus 1 is 3999, and 3999 % 4 is 3, the last entry.
	 */
	private int rowIndex;
	/**
	 * Two-entry cursor for states 6, 7 and 8, read as `listIndex % 2` and seeded with 2000 so it
	 * starts on entry 0.
	 */
	int listIndex;

	/**
	 * Off-screen image shared with the midlet. Menu states draw into it through `bufferGraphics`
	 * and then copy it to the screen in one call.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Vertical offset of the overlay image in states 9 and 12. It stays at 0 or below, so the
	 * image only ever slides upward.
	 */
	private int scrollOffset;
	/**
	 * `keyPressed` and `allowsPress` ignore input until more than 350 ms have passed since this
	 * time. Screen changes refresh it so that one press does not also act on the next screen.
	 */
	public long lastKeyTime; // key repeat throttle
	volatile boolean loading; // special drawing for Loading screen
	/**
	 * Set together with `loading` by `startTransition`. It makes the first loading frame repaint
	 * the background, and `paint` clears it right after.
	 */
	private boolean transitioning;
	volatile int animTick;
	
	// pointer regions
	private ItemList cellAreas;
	private ItemList overlayAreas; // entire screen
	private ItemList mainListAreas;
	private ItemList subListAreas;
	
	private PolygonShape[] cellRegions;
	private PolygonShape[] mainListRegions;
	private PolygonShape[] subListRegions;
	private ItemList itemAreas;
	/**
	 * Five equal rectangles, one for each list entry, built by `buildRegions` and shared by states
	 * 1 to 5.
	 */
	private PolygonShape[] itemRegions;

	/** Creates a new instance of GameScreen1 */
	public GameScreen1() {
		super(false);
		// The first screen shown is state 2, with `rowIndex` 4000, and 4000 % 5 is 0, so the first
		// entry is selected.
		this.state = 2;
		rowIndex = 4000;
	}

	/**
	 * Static counter shared by every instance. `releaseResources` increments it only while
	 * `BaseCanvas.flag` is true, and `loadResources` flips that flag whenever it reads a nonzero
	 * value here.
	 */
	public static int guard;
	public final void loadResources() {
		int guardValue = guard;
		// The buffer and its `Graphics` come from the midlet, so every menu state draws into the
		// same image.
		buffer = ErtebatMidlet.instance.buffer;
		bufferGraphics = buffer.getGraphics();
		sheetImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[2]);
		// `sheetImage` is loaded first because all three sprite regions cut their frames out of
		// it.
		middleMenu = new SpriteRegion(sheetImage, ErtebatMidlet.layout.middleMenuFrame);
		bottomMenu = new SpriteRegion(sheetImage, ErtebatMidlet.layout.bottomMenuFrame);
		// `menuItemImage` has to be loaded before `buildRegions`, which sizes the item regions
		// from its width and height.
		menuItemImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[0]);
		selectorImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[1]);
		topMenu = new SpriteRegion(sheetImage, ErtebatMidlet.layout.topMenuFrame);
		animTick = 0;
		loading = false;
		// `buildRegions` has to come before `selectRegions`, because `selectRegions` assigns the
		// lists that `buildRegions` creates.
		buildRegions();
		this.selectRegions();
		// The value is read at entry, so a `guard` change made during loading does not affect this
		// call.
		if (guardValue != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
		}
	}

	public final void paint(Graphics g) {
		
		try {
			// Centres the logical screen in the real canvas. For example, a canvas 240 wide with
			// `screenWidth` 176 shifts drawing right by 120 - 88 = 32.
			g.translate(this.getWidth() / 2 - (ErtebatMidlet.screenWidth / 2),
					this.getHeight() / 2 - (ErtebatMidlet.screenHeight / 2));
			// Limits drawing to the logical screen so that nothing spills into the margins left by
			// the translation.
			g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
			if (!loading) {
				switch (state) {
				case 0:
					bufferGraphics.drawImage(null, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(menuItemImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.itemListY
							+ (this.menuIndex % 6) * ErtebatMidlet.layout.itemStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;

				case 1: {
					// Each menu state loads its background the first time it is painted and keeps
					// it until `releaseResources` clears the field.
					if (this.ringImage == null)
						this.ringImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[6]);
					bufferGraphics.drawImage(this.ringImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					// The selector moves down one `optionStep` for each entry. With `rowIndex`
					// 4002, 4002 % 4 is 2, so it sits at `optionListY` + 2 × `optionStep`.
					bufferGraphics.drawImage(selectorImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.optionListY + (this.rowIndex % 4)
							* ErtebatMidlet.layout.optionStep, Graphics.HCENTER | Graphics.TOP);
					// The buffer is copied to the screen only after both layers are drawn into it,
					// so the screen never shows a background without its cursor.
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

					break;
				}

				case 2: {
					if (this.bannerImage == null)
						this.bannerImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[8]);
					bufferGraphics.drawImage(this.bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(menuItemImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.itemListY
							+ (this.rowIndex % 5) * ErtebatMidlet.layout.itemStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 3: {
					if (this.boxImage == null)
						this.boxImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[5]);
					bufferGraphics.drawImage(this.boxImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(selectorImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.optionListY + (this.rowIndex % 4)
							* ErtebatMidlet.layout.optionStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

					break;
				}
				case 4: {
					if (this.arrowImage == null)
						this.arrowImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[7]);
					bufferGraphics.drawImage(this.arrowImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(selectorImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.optionListY + (this.rowIndex % 4)
							* ErtebatMidlet.layout.optionStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 5: {
					if (this.iconImage == null)
						this.iconImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[4]);
					bufferGraphics.drawImage(this.iconImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(selectorImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.optionListY + (this.rowIndex % 4)
							* ErtebatMidlet.layout.optionStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;
				}
				case 6:
				case 7:
					// List states draw the buffer, the midlet background and then a centred menu
					// frame. The bottom frame marks the chosen row, moved down one `regionHeight`
					// when `listIndex` is odd.
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(ErtebatMidlet.instance.background, 0, 0, Graphics.TOP | Graphics.LEFT);
					topMenu.draw(g, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.HCENTER
							| Graphics.VCENTER);
					bottomMenu.draw(g, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.subListY + listIndex % 2
							* bottomMenu.regionHeight, Graphics.HCENTER | Graphics.TOP);
					break;
				case 8:
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(ErtebatMidlet.instance.background, 0, 0, Graphics.TOP | Graphics.LEFT);
					middleMenu.draw(g, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.HCENTER
							| Graphics.VCENTER);
					bottomMenu.draw(g, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.mainListY + listIndex % 2
							* bottomMenu.regionHeight, Graphics.HCENTER | Graphics.TOP);
					break;
				case 9:
				case 12:
					// States 9 and 12 show a single tall image, moved up by `scrollOffset` (0 or
					// below) so that its lower part comes into view.
					g.drawImage(this.getOverlayImage(), 0, this.scrollOffset, Graphics.TOP | Graphics.LEFT);
					break;
				case 10:
					bufferGraphics.drawImage(null, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(menuItemImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.itemListY
							+ (this.menuIndex % 5) * ErtebatMidlet.layout.itemStep, Graphics.HCENTER | Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;
				case 11: {
					if (this.footerImage == null)
						this.footerImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[9]);
					bufferGraphics.drawImage(this.footerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					bufferGraphics.drawImage(selectorImage, ErtebatMidlet.screenWidth
							/ 2, ErtebatMidlet.layout.optionListY + (this.rowIndex % 5) * ErtebatMidlet.layout.optionStep, Graphics.HCENTER
							| Graphics.TOP);
					g.drawImage(this.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
					break;
				}
				default:
					break;
				}
			} else {
				// The background is drawn only on the first loading frame, and later frames draw
				// just the spinner over it.
				if (transitioning) {
					g.drawImage(ErtebatMidlet.instance.background, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				transitioning = false;
				int logoSize = ErtebatMidlet.instance.spinner.getHeight();
			
				// The tick cycles through 0 to 11. `tick / 3` picks one of four rotations, and
				// `tick % 3` picks one of three frames. For example, tick 7 gives the 180-degree
				// rotation and frame 1.
				int tick = this.animTick % 12;
				// rotate the logo frame by 0, 90, 180 or 270 degrees
				int transform = 0;
				switch (tick / 3) {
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
					break;
				default:
					break;
				}
				// The spinner image holds three square frames side by side, each as wide as the
				// image is high, so frame n starts at x = n × `logoSize`.
				g.drawRegion(ErtebatMidlet.instance.spinner, tick % 3 * logoSize, 0, logoSize, logoSize, transform, ErtebatMidlet.screenWidth / 2,
						ErtebatMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
			
			// The clip is reset here because the debug text and pointer areas are drawn over
			// whatever the state left behind.
			if (ErtebatMidlet.showMemory) { // debug overlay: memory usage
				g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
				g.setColor(0, 0, 0);
				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
				// Prints used and total heap in kilobytes, joined by `resourcePaths[3]`.
				g.drawString(new StringBuffer().append(usedMemory / 1024L).append(resourcePaths[3]).append(
						totalMemory / 1024L).append("").toString(), 0, 0, Graphics.TOP
						| Graphics.LEFT);
			
				paintAreas(g);
			}
		} catch (Exception ex) {
			// Any exception raised while painting ends the frame here without being reported.
			;
		}
	}

	protected final void keyPressed(int key) {
		
		try {
		// While `loading` is set, or within 350 ms of the last accepted action, a press does
		// nothing except the repaint at the end.
		if (!loading && System.currentTimeMillis() - lastKeyTime > 350L) {
			switch (this.state) {
			case 0:
				// `*` and `#` are checked as raw characters before game actions, so in states 0
				// and 10 these two keys never move the cursor.
				if (key == '*') {
					starHeld = true;
					if (hashHeld) {
						ErtebatMidlet.showMemory = (ErtebatMidlet.showMemory == false);
					}
				} else if (key == '#') {
					hashHeld = true;
					if (starHeld) {
						ErtebatMidlet.showMemory = (ErtebatMidlet.showMemory == false);
					}
				} else {
					switch (getGameAction(key)) {
					case Canvas.UP:
						menuIndex--;
						break;
					case Canvas.DOWN:
						menuIndex++;
						break;
					case Canvas.FIRE:
						// Seven choices. Entries 0 to 4 open a sub-menu with `rowIndex` reset to
						// 4000, entry 5 opens the scrolling overlay from its top, and entry 6
						// exits the application.
						switch (menuIndex % 7) {
						case 0:
							this.lastKeyTime = System.currentTimeMillis();
							// The sub-menu opens on entry 0, because 4000 is divisible by both 4
							// and 5.
							rowIndex = 4000;
							state = 1;
							this.selectRegions();
							break;
						case 1:
							this.lastKeyTime = System.currentTimeMillis();
							rowIndex = 4000;
							state = 3;
							this.selectRegions();
							break;
						case 2:
							this.lastKeyTime = System.currentTimeMillis();
							rowIndex = 4000;
							state = 4;
							this.selectRegions();
							break;
						case 3:
							this.lastKeyTime = System.currentTimeMillis();
							rowIndex = 4000;
							state = 2;
							this.selectRegions();
							break;
						case 4:
							this.lastKeyTime = System.currentTimeMillis();
							rowIndex = 4000;
							state = 5;
							this.selectRegions();
							break;
						case 5:
							this.lastKeyTime = System.currentTimeMillis();
							this.scrollOffset = 0;
							state = 9;
							this.selectRegions();
							break;
						case 6:
						    ErtebatMidlet.instance.exitApp();
						    break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				repaint();
				break;
			case 10:
				if (key == '*') {
					starHeld = true;
					if (hashHeld) {
						ErtebatMidlet.showMemory = (ErtebatMidlet.showMemory == false);
					}
				} else if (key == '#') {
					hashHeld = true;
					if (starHeld) {
						ErtebatMidlet.showMemory = (ErtebatMidlet.showMemory == false);
					}
				} else {
					switch (getGameAction(key)) {
					case Canvas.UP:
						menuIndex--;
						break;
					case Canvas.DOWN:
						menuIndex++;
						break;
					case Canvas.FIRE:
						switch (menuIndex % 5) {
						case 0:
							this.lastKeyTime = System.currentTimeMillis();
							// `startTransition` runs before `startTask`, so `loading` is already
							// true when the task thread starts and no key can act on this screen
							// in the meantime.
							startTransition();
							startTask((short) 0);
							break;
						case 1:
							this.lastKeyTime = System.currentTimeMillis();
							state = 8;
							this.selectRegions();
							// 2000 % 2 is 0, so the list opens on its first row.
							listIndex = 2000;
							break;
						case 2:
							this.lastKeyTime = System.currentTimeMillis();
							startTransition();
							startTask((short) 2);
							break;
						case 3:
							this.lastKeyTime = System.currentTimeMillis();
							// State 11 reads `rowIndex` modulo 5, and 5000 % 5 is 0, so it starts
							// on entry 0.
							rowIndex = 5000;
							state = 11;
							this.selectRegions();
							break;
						case 4:
							ErtebatMidlet.instance.exitApp();
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
				}
				repaint();
				break;
			case 1:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					// In states 1, 3, 4 and 5, the last of the four entries returns to state 2
					// without updating `lastKeyTime`.
					switch (rowIndex % 4) {
					case 0:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 0);
						break;
					case 1:
						this.lastKeyTime = System.currentTimeMillis();
						state = 8;
						this.selectRegions();
						listIndex = 3000;
						break;
					case 2:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 2);
						break;
					case 3:
						state = 2;
						this.selectRegions();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 8:
				// Code -6 is the code given to the left bottom pointer region.
				if (key == -6) {
					this.selectRegions();
				} else {
					switch (getGameAction(key)) {
					case Canvas.UP:
						listIndex--;
						break;
					case Canvas.DOWN:
						listIndex++;
						break;
					case Canvas.FIRE:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 1);
						break;
					default:
						break;
					}
				}
				break;
			case 3:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					switch (rowIndex % 4) {
					case 0:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 3);
						break;
					case 1:
						this.lastKeyTime = System.currentTimeMillis();
						state = 6;
						this.selectRegions();
						listIndex = 2000;
						break;
					case 2:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 5);
						break;
					case 3:
						state = 2;
						this.selectRegions();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					// State 2 has five entries. The first three start tasks 9, 10 and 11, the
					// fourth opens the scrolling overlay, and the fifth exits.
					switch (rowIndex % 5) {
					case 0:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 9);
						break;
					case 1:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 10);
						break;
					case 2:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 11);
						break;
					case 3:
						this.lastKeyTime = System.currentTimeMillis();
						this.scrollOffset = 0;
						state = 9;
						this.selectRegions();
						break;
					case 4:
						ErtebatMidlet.instance.exitApp();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					switch (rowIndex % 4) {
					case 0:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 12);
						break;
					case 1:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 13);
						break;
					case 2:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 14);
						break;
					case 3:
						state = 2;
						this.selectRegions();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					switch (rowIndex % 4) {
					case 0:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 6);
						break;
					case 1:
						this.lastKeyTime = System.currentTimeMillis();
						state = 7;
						this.selectRegions();
						listIndex = 2000;
						break;
					case 2:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 8);
						break;
					case 3:
						state = 2;
						this.selectRegions();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 6:
				if (key == -6) {
					state = 3;
					this.selectRegions();
				} else {
					switch (getGameAction(key)) {
					case Canvas.UP:
						listIndex--;
						break;
					case Canvas.DOWN:
						listIndex++;
						break;
					case Canvas.FIRE:
						// The task starts first and `state` is set back to 3 afterwards, so the
						// menu that reappears after loading is the one this list was opened from.
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 4);
						state = 3;
						break;
					default:
						break;
					}
				}
				break;
			case 7:
				if (key == -6) {
					state = 4;
					this.selectRegions();
				} else {
					switch (getGameAction(key)) {
					case Canvas.UP:
						listIndex--;
						break;
					case Canvas.DOWN:
						listIndex++;
						break;
					case Canvas.FIRE:
						this.lastKeyTime = System.currentTimeMillis();
						startTransition();
						startTask((short) 7);
						state = 4;
						break;
					default:
						break;
					}
				}
				break;
			case 9:
				switch (getGameAction(key)) {
				case Canvas.UP:
					// Moves the image down by 16 only while it is above its resting position, so
					// the offset stays a non-positive multiple of 16 and stops at 0.
					scrollOffset += (scrollOffset < 0 ? 16 : 0);
					break;
				case Canvas.DOWN:
					int overlayHeight = this.getOverlayImage().getHeight();
					// Moves up by 16 only while the image still extends below the screen. For
					// example, with height 400 and `screenHeight` 208, it stops at -192, where 208
					// + 192 is no longer less than 400.
					scrollOffset -= (overlayHeight > ErtebatMidlet.screenHeight - scrollOffset ? 16 : 0);
					break;
				default:
					// Any key that is not UP or DOWN leaves the overlay for state 2. It also drops
					// the image so that `getOverlayImage` loads it again next time.
					this.lastKeyTime = System.currentTimeMillis();
					state = 2;
					this.selectRegions();
					overlayImage = null;
					break;
				}
				repaint();
				break;
			case 11:
				switch (getGameAction(key)) {
				case Canvas.UP:
					rowIndex--;
					break;
				case Canvas.DOWN:
					rowIndex++;
					break;
				case Canvas.FIRE:
					switch (rowIndex % 5) {
					case 0:
						this.scrollOffset = 0;
						// Each of the first four entries loads a different overlay and reuses the
						// same scrolling screen, state 12, which returns here to state 11.
						overlayImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[11]);
						state = 12;
						this.selectRegions();
						break;
					case 1:
						this.scrollOffset = 0;
						state = 12;
						overlayImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[12]);
						this.selectRegions();
						break;
					case 2:
						this.scrollOffset = 0;
						state = 12;
						overlayImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[13]);
						this.selectRegions();
						break;
					case 3:
						this.scrollOffset = 0;
						state = 12;
						overlayImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getPathPrefix() + resourcePaths[14]);
						this.selectRegions();
						break;
					case 4:
						this.lastKeyTime = System.currentTimeMillis();
						state = 2;
						this.selectRegions();
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				repaint();
				break;
			case 12:
				switch (getGameAction(key)) {
				case Canvas.UP:
					// Same scrolling rules as state 9, in steps of 8.
					scrollOffset += (scrollOffset < 0 ? 8 : 0);
					break;
				case Canvas.DOWN:
					int overlayHeight = this.getOverlayImage().getHeight();
					scrollOffset -= (overlayHeight > ErtebatMidlet.screenHeight - scrollOffset ? 8 : 0);
					break;
				default:
					this.lastKeyTime = System.currentTimeMillis();
					state = 11;
					this.selectRegions();
					overlayImage = null;
					break;
				}
				repaint();
				break;
			default:
				break;
			}
		}
		// Runs on every press, including throttled ones and presses made during loading.
		repaint();
		
		} catch (Exception ex) {;}
	}

	protected final void keyRepeated(int key) {
		// Repeats go through the same throttle as presses, so holding a key moves the cursor at
		// most once per 350 ms after each accepted action.
		this.keyPressed(key);
	}
	
	/**
	 * Loads the overlay on first use. State 11 may already have set a different image, and in that
	 * case it is kept.
	 */
	private Image getOverlayImage() {
		if (overlayImage == null)
			overlayImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getFullPrefix() + resourcePaths[10]);
		return overlayImage;
	}

	protected final void keyReleased(int key) {
		// Clearing the flags here means the memory toggle needs both keys down at the same moment.
		switch (key) {
		case '#':
			hashHeld = false;
			this.repaint();
			break;
		case '*':
			starHeld = false;
			this.repaint();
			break;
		default:
			break;
		}
	}

	/**
	 * Drops references to this screen's images, regions and buffer so they can be collected.
	 * Images that `paint` loads lazily are fetched again when next needed, but `loadResources`
	 * must run before the screen is used again.
	 */
	public final void releaseResources() {
		
		int guardValue = guard;
		// release the images in this screen
		panelImage = null;
		ringImage = null;
		boxImage = null;
		bannerImage = null;
		arrowImage = null;
		iconImage = null;
		menuItemImage = null;
		selectorImage = null;
		sheetImage = null;
		overlayImage = null;
		buffer = null;
		topMenu = null;
		middleMenu = null;
		bottomMenu = null;
		bufferGraphics = null;
		cellAreas = null;
		overlayAreas = null;
		mainListAreas = null;
		cellRegions = null;
		mainListRegions = null;
		// Asks the VM to collect now that the images are unreachable from this screen.
		System.gc();
		if (BaseCanvas.flag) {
			guardValue++;
			guard = guardValue;
		}
	}


  /**
   * Handles a touch on one of the active regions. It finds the touched region in the current
   * state's array, moves that state's cursor to it, paints once so the highlight shows, and then
   * replays code 1077 through `keyPressed`. It returns false when a region matched and true
   * otherwise.
   */
  protected final boolean allowsPress(PolygonShape region) {
	  
      boolean allowed = true;
      // Uses the same loading and 350 ms checks as `keyPressed`, so touches are not counted while
      // keys would be ignored.
      if (!loading && System.currentTimeMillis() - lastKeyTime > 350L) {
          switch (this.state) {
          case 0:
          case 10:
        	  for(int i=0; i<cellRegions.length; ++i) {
        		  if(cellRegions[i].equals(region)) {
        			  // Adds a multiple of 1000 × length so that the later modulo still yields
        			  // `i`. For example, with 5 regions and i = 2, 5002 % 5 is 2.
        			  this.menuIndex = cellRegions.length * 1000 + i;
        			  repaint();
        			  serviceRepaints();
        			  // `serviceRepaints` runs first, so the highlight is drawn before the action
        			  // runs.
        			  keyPressed(1077);
        			  // `x ^= x` is always false, and that value is returned once a region has
        			  // been handled.
        			  return allowed ^= allowed;
        		  }
        	  }
        	  break;
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
        	  for(int i=0; i<itemRegions.length; ++i) {
        		  if(itemRegions[i].equals(region)) {
        			  // With five item regions, the index becomes 5000 + i. That works for both
        			  // the modulo-4 and modulo-5 states, because 5000 is divisible by both.
        			  this.rowIndex = itemRegions.length * 1000 + i;
        			  repaint();
        			  serviceRepaints();
        			  keyPressed(1077);
        			  return allowed ^= allowed;
        		  }
        	  }
        	  break;
          case 6:
          case 7:
        	  for(int i=0; i<subListRegions.length; ++i) {
        		  if(subListRegions[i].equals(region)) {
        			  // These lists are read modulo 2, so 2000 + i selects row i.
        			  this.listIndex = i + 2000;
        			  repaint();
        			  serviceRepaints();
        			  keyPressed(1077);
        			  return allowed ^= allowed;
        		  }
        	  }
        	  break;
          case 8:
        	  for(int i=0; i<mainListRegions.length; ++i) {
        		  if(mainListRegions[i].equals(region)) {
        			  this.listIndex = i + 2000;
        			  repaint();
        			  serviceRepaints();
        			  keyPressed(1077);
        			  return allowed ^= allowed;
        		  }
        	  }
        	  break;
          case 11:
        	  for(int i=0; i<cellRegions.length; ++i) {
        		  if(cellRegions[i].equals(region)) {
        			  this.rowIndex = cellRegions.length * 1000 + i;
        			  repaint();
        			  serviceRepaints();
        			  keyPressed(1077);
        			  return allowed ^= allowed;
        		  }
        	  }
        	  break;
          default:
        	  break;
          }
      }
      // Still true here when nothing matched, or when input is currently blocked.
      return allowed ;
	}

  
	/**
	 * Builds the touch regions once for each `loadResources` call, and does nothing on devices
	 * without pointer input.
	 */
	private void buildRegions() {
			if(!usesPointer())
				return;
					
			cellAreas = new ItemList();
			overlayAreas = new ItemList();
			mainListAreas = new ItemList();
			subListAreas = new ItemList();
			
			// softkeys
			PolygonShape left = new PolygonShape(new int[] {0, ErtebatMidlet.screenWidth/3, ErtebatMidlet.screenWidth/3, 0},
					new int[] {ErtebatMidlet.screenHeight-20, ErtebatMidlet.screenHeight-20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -6);
			// The bottom 20 pixels are split into thirds, and the left and middle thirds carry
			// codes -6 and 1077. With a 240 × 320 screen, these are x 0–80 and 80–160, over y
			// 300–320.
			PolygonShape right = new PolygonShape(new int[] {ErtebatMidlet.screenWidth/3, 2*(ErtebatMidlet.screenWidth/3),
					2*(ErtebatMidlet.screenWidth/3), ErtebatMidlet.screenWidth/3},
					new int[] {ErtebatMidlet.screenHeight-20, ErtebatMidlet.screenHeight-20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, 1077);
			// The top half of the screen carries code 1074.
			PolygonShape upper = new PolygonShape(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight/2, 1074);
			// The lower half stops 20 pixels short of the bottom, so it ends where the bottom
			// strip begins. On a 320-high screen it covers y 160 to 300.
			PolygonShape lower = new PolygonShape(0, ErtebatMidlet.screenHeight/2, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight/2-20, 1080);
			overlayAreas.add(left);
			overlayAreas.add(right);
			overlayAreas.add(upper);
			overlayAreas.add(lower);
			
			// items
			this.itemAreas = new ItemList();
			// Five rectangles the size of `menuItemImage`, centred horizontally and spaced by
			// `itemStep` from `itemListY`. These are the positions where state 2 paints its
			// highlight.
			itemRegions = new PolygonShape[5];
			int itemWidth = menuItemImage.getWidth(), itemHeight = menuItemImage.getHeight();
			// Integer division centres the item. With a screen 240 wide and an item 100 wide, it
			// starts at x 70.
			int startX = (ErtebatMidlet.screenWidth - itemWidth)/2;
			int startY = ErtebatMidlet.layout.itemListY;
			for (int i = 0; i < itemRegions.length; ++i) {
				itemRegions[i] = new PolygonShape(new int[] {startX, startX+itemWidth, startX+itemWidth, startX},
						new int[] {startY, startY, startY+itemHeight, startY+itemHeight});
				itemAreas.add(itemRegions[i]);
				startY += ErtebatMidlet.layout.itemStep;
			}
			
				// Two rows matching where state 8 draws `bottomMenu` from `mainListY`, one
				// `regionHeight` apart.
				this.mainListRegions = new PolygonShape[2];
				for(int i=0; i < mainListRegions.length; ++i) {
					mainListRegions[i] = new PolygonShape((ErtebatMidlet.screenWidth/2) - bottomMenu.regionWidth/2,
							ErtebatMidlet.layout.mainListY+i*bottomMenu.regionHeight,
							bottomMenu.regionWidth, bottomMenu.regionHeight);
					mainListAreas.add(mainListRegions[i]);
				}
				// Two rows matching where states 6 and 7 draw `bottomMenu` from `subListY`.
				this.subListRegions = new PolygonShape[2];
				for(int i=0; i < subListRegions.length; ++i) {
					subListRegions[i] = new PolygonShape((ErtebatMidlet.screenWidth/2) - bottomMenu.regionWidth/2,
							ErtebatMidlet.layout.subListY+i*bottomMenu.regionHeight,
							bottomMenu.regionWidth, bottomMenu.regionHeight);
					subListAreas.add(subListRegions[i]);
				}

	}
	
	
	/**
	 * Each call starts a new thread, and the number passed selects the work that `PhaseTask` does.
	 */
	private void startTask(short phase) {
		(new Thread(new PhaseTask(this, phase))).start();
	}
	/**
	 * Both flags are set before the repaint thread starts, so its first frame already shows the
	 * loading view.
	 */
	private void startTransition() {
		loading = true;
		transitioning = true;
		(new Thread(new RepaintLoop1(this))).start();
	}
	
	
	// activate the necessary regions from the list
	private void selectRegions() {
		// Without pointer input the region lists were never built, so `areas` is left as it was.
		if(!usesPointer())
			return;

		// Must be called after every change to `state`, so that touches are tested against the
		// regions of the screen being shown.
		switch(state) {
		case 0: 
		case 10:
		case 11:
			this.areas = cellAreas; break;
		case 1: 
		case 2:
		case 3:
		case 4:
		case 5:
			this.areas = itemAreas; break;
		case 6: 
		case 7:
			this.areas = subListAreas; break;
		case 8:
			this.areas = mainListAreas; break;
		case 9:
		case 12:
			this.areas = overlayAreas; break;
		// For a state not listed here, no regions are active.
		default: this.areas = null; break;
		}
	}

	/**
	 * Paths and text pieces used throughout the class by index, filled once when the class is
	 * loaded.
	 */
	private static final String[] resourcePaths;
  static {
	  // string table, each entry XOR-decoded with a repeating 5-value key
	  String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	  // One output slot for each input entry, so every index valid in `encoded` is valid in
	  // `resourcePaths`.
	  String[] results = new String[encoded.length];
	  for (int index = 0; index < encoded.length; index++) {
		  char[] value = encoded[index].toCharArray();
		  for (int i = 0; i < value.length; i++) {
			  int key;
			  // The key depends only on the character's position, so character i uses the value
			  // for i % 5, and the pattern starts again at index 5.
			  switch (i % 5) {
			  case 0:
				  key = 115;
				  break;
			  case 1:
				  key = 59;
				  break;
			  case 2:
				  key = 14;
				  break;
			  case 3:
				  key = 33;
				  break;
			  default:
				  key = 7;
				  break;
			  }
			  value[i] = (char) (value[i] ^ key);
		  }
		  // Interning lets equal decoded strings share one instance.
		  results[index] = new String(value).intern();
	  }
	  // The array is published only after every entry is decoded.
	  resourcePaths = results;
	}

};
