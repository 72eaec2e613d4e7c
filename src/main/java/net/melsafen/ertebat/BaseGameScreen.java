/*
 * Runs a style-picker screen where the user sets a font face, a font size and a colour, using keys
 * or touch regions; subclasses supply the per-page content, the preview font and the page
 * sequence. start() loads images, resets focus and picker state and builds touch regions, and a
 * subclass must assign style afterwards. paint() composes each frame in the shared back buffer and
 * then copies it to the screen. Key and touch handlers change style's fields and sample the picked
 * colour back out of that buffer. The left soft action saves the style and goes to the menu; the
 * right one saves it and calls nextPage().
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.BaseCanvas;
import net.melsafen.BitmapFont;
import net.melsafen.Color;
import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Polygon;
import net.melsafen.Menu;
import net.melsafen.TouchCanvas;

public abstract class BaseGameScreen extends TouchCanvas {
	private Image background;
	protected Image spriteSheet;
	private ImageRegion arrowSprite;
	private ImageRegion cursorSprite;
	private ImageRegion hintSprite;
	protected Menu style;
	/**
	 * Current page index, assigned and switched on by the subclass.
	 */
	protected short page;
	/**
	 * When true, the direction keys move the colour picker instead of changing focus or options,
	 * and paint draws the picker ring.
	 */
	private boolean pickingColour;
	/**
	 * Counter whose value mod 3 picks the focused row; starting at 3000 (row 0) lets UP decrement
	 * many times without going negative, e.g. 3000 gives 2999 % 3 = 2, the colour area.
	 */
	private int focusRow;
	/**
	 * Volatile because key events and page changes may run on different threads; cleared while a
	 * page loads and when leaving for the menu.
	 */
	private volatile boolean inputEnabled;
	/**
	 * Keys arriving within 250 ms of this time are dropped; only start and the soft-key actions
	 * update it.
	 */
	private long lastActionTime;
	/**
	 * Shared back buffer from the midlet; sampleCursorColor reads pixels from it, so it must hold
	 * the last painted frame.
	 */
	private Image backBuffer;
	private Graphics bufferGraphics;
	/**
	 * Tile rows 6, 8 and 10 are the left, right and fire buttons; column 0 is the normal image and
	 * column 1 the pressed one.
	 */
	private ImageRegion[][] spriteGrid;
	private boolean pressedLeft;
	private boolean pressedRight;
	private boolean pressedFire;
	private ItemList touchRegions;
	/**
	 * Two rows (face, size) of three buttons: decrease, label, increase. The row index matches
	 * focusRow % 3.
	 */
	private Polygon[][] buttonRegions;
	private Polygon colourRegion;
	private BitmapFont optionFont;
	public BitmapFont previewFont;
	public static boolean flowFlag;
	/**
	 * Entry 0 separates the memory figures, and entries 1 and 2 complete the background and sprite
	 * sheet resource names.
	 */
	private static final String[] strings;

	// Decodes the XOR-encoded string table.
	static {
		String[] decoded = new String[3];
		String[] encoded = {"", "#", "8"};
		for (int index = 0; index < encoded.length; index++) {
			char[] cs = encoded[index].toCharArray();
			int position = 0;
			while (position < cs.length) {
				int key;
				// The key cycles through five fixed values, so character i is XORed with value i %
				// 5.
				switch (position % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 62;
					break;
				}
				cs[position] = (char) (cs[position] ^ key);
				position++;
			}
			decoded[index] = (new String(cs)).intern();
		}
		strings = decoded;
	}

	/**
	 * The argument is ignored; TouchCanvas always receives false.
	 */
	protected BaseGameScreen(boolean bool) {
		super(false);
	}

	/**
	 * Called from the right soft action after the style is saved, focus is reset and input is
	 * disabled.
	 */
	protected abstract void nextPage();

	/**
	 * Draws into the back buffer after the background and soft buttons, and before the option
	 * labels, swatch and focus marks.
	 */
	protected abstract void drawContent(Graphics graphics);

	/**
	 * Must run before any paint or key handling. It leaves style unset, so the subclass must
	 * assign it before the first frame.
	 */
	public void start() {
		boolean flow = flowFlag;
		BitmapFont.clearCache();
		background = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + strings[1]);
		spriteSheet = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + strings[2]);
		// Tiles come from the midlet's sprite sheet, not from the spriteSheet loaded just above.
		spriteGrid = ErtebatMidlet.instance.spriteSheet.tiles;
		backBuffer = ErtebatMidlet.instance.backBuffer;
		bufferGraphics = backBuffer.getGraphics();
		arrowSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.rowCursorFrame);
		cursorSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.colorAreaBadgeFrame);
		hintSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.swatchFrame);
		focusRow = 3000;
		inputEnabled = true;
		pickingColour = false;
		pressedLeft = false;
		pressedRight = false;
		pressedFire = false;
		// Loaded after BitmapFont.clearCache(), so it is not dropped by that clear.
		optionFont = BitmapFont.getFont(ErtebatMidlet.layout.optionFontName, ErtebatMidlet.loadScoreTable());
		initRegions();
		// initRegions leaves touchRegions null without a usable pointer, so the regions are
		// installed only in that case.
		if (isPointerUsable())
			activeRegions = touchRegions;
		// Setting this here also ignores keys for the first 250 ms.
		lastActionTime = System.currentTimeMillis();
		if (flow)
			BaseCanvas.enabled = !BaseCanvas.enabled;
	}

	public void paint(Graphics graphics) {
		boolean flow = flowFlag;
		try {
			// Centres the fixed logical screen in the canvas, e.g. a 240-wide canvas with a
			// 176-wide screen is offset by 120 - 88 = 32.
			graphics.translate(getWidth() / 2 - ErtebatMidlet.screenWidth / 2,
					getHeight() / 2 - ErtebatMidlet.screenHeight / 2);
			graphics.setClip(0, 0, ErtebatMidlet.screenWidth,
					ErtebatMidlet.screenHeight);
			bufferGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			hintSprite.draw(bufferGraphics, 0, ErtebatMidlet.layout.swatchFrameX,
					ErtebatMidlet.layout.swatchFrameY, Graphics.TOP | Graphics.LEFT);
			// The pressed column shows only during the 200 ms feedback pause in keyPressed.
			spriteGrid[6][pressedLeft ? 1 : 0].draw(bufferGraphics, 0, 0,
					ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			spriteGrid[8][pressedRight ? 1 : 0].draw(bufferGraphics,
					0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
			drawContent(bufferGraphics);
			optionFont.drawLocalizedText(style.faceNames[style.fontFace],
					bufferGraphics, ErtebatMidlet.layout.optionRowX,
					ErtebatMidlet.layout.faceRowY, Graphics.TOP | Graphics.HCENTER);
			optionFont.drawLocalizedText(style.sizeNames[style.fontSize],
					bufferGraphics, ErtebatMidlet.layout.optionRowX,
					ErtebatMidlet.layout.sizeRowY, Graphics.TOP | Graphics.HCENTER);
			bufferGraphics
					.setColor(style.color.red, style.color.green, style.color.blue);
			bufferGraphics.fillRect(ErtebatMidlet.layout.swatchRect.x,
					ErtebatMidlet.layout.swatchRect.y, ErtebatMidlet.layout.swatchRect.width,
					ErtebatMidlet.layout.swatchRect.height);
			// focusRow % 3 selects the active row: 0 and 1 are the text rows, 2 is the colour area
			switch (focusRow % 3) {
			case 0:
				arrowSprite.draw(bufferGraphics, 0, ErtebatMidlet.layout.optionRowX,
						ErtebatMidlet.layout.faceRowY, Graphics.TOP | Graphics.HCENTER);
				if (!flow)
					break;
			case 1:
				arrowSprite.draw(bufferGraphics, 0, ErtebatMidlet.layout.optionRowX,
						ErtebatMidlet.layout.sizeRowY, Graphics.TOP | Graphics.HCENTER);
				if (!flow)
					break;
			case 2:
				spriteGrid[10][pressedFire ? 1 : 0].draw(bufferGraphics, 0,
						ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
				// The badge marks a focused colour area that is not yet in picking mode.
				if (!pickingColour)
					cursorSprite.draw(bufferGraphics, 0,
							ErtebatMidlet.layout.colorAreaRect.x + 2, ErtebatMidlet.layout.colorAreaRect.y + 2,
							Graphics.TOP | Graphics.LEFT);
				break;
			}
			graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The ring is drawn on the screen after the copy, not in the back buffer, so
			// sampleCursorColor never reads its white pixels.
			if (pickingColour) {
				graphics.setClip(ErtebatMidlet.layout.colorAreaRect.x,
						ErtebatMidlet.layout.colorAreaRect.y, ErtebatMidlet.layout.colorAreaRect.width,
						ErtebatMidlet.layout.colorAreaRect.height);
				graphics.setColor(255, 255, 255);
				// A 5x5 arc box starting 2 pixels up and left centres the ring on the sampled
				// pixel at the area origin plus the picker offset.
				graphics.drawArc(
                        ErtebatMidlet.layout.colorAreaRect.x - 2 + style.pickerX,
                        ErtebatMidlet.layout.colorAreaRect.y - 2 + style.pickerY, 5, 5,
                        0, 360);
            }
			if (ErtebatMidlet.showMemory) {
				graphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
				graphics.setColor(0, 0, 0);
                long totalMemory = Runtime.getRuntime().totalMemory();
                long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
                // Shows used and total heap in KB, e.g. 2,048,000 total and 1,024,000 free bytes
                // give 1000 and 2000.
                graphics.drawString(new StringBuffer().append(usedMemory / 1024L)
						.append(strings[0]).append(totalMemory / 1024L)
						.append("").toString(), 0, 0, Graphics.TOP | Graphics.LEFT);
                paintItems(graphics);
            }
        } catch (Throwable t) {
		}
	}

	/**
	 * Clears image, buffer and region references before System.gc() so they can be collected.
	 */
	public void release() {
		boolean flow = flowFlag;
		background = null;
		spriteSheet = null;
		arrowSprite = null;
		cursorSprite = null;
		style = null;
		backBuffer = null;
		bufferGraphics = null;
		spriteGrid = null;
		touchRegions = null;
		buttonRegions = null;
		colourRegion = null;
		previewFont = null;
		System.gc();
		if (BaseCanvas.enabled)
			flowFlag = !flow;
	}

    /**
     * Reads a single pixel of the last painted frame at the colour area origin plus the picker
     * offset, e.g. area x 20 and pickerX 10 read column 30, and stores it as the style colour.
     */
    private void sampleCursorColor() {
        int[] pixel = new int[1];
        backBuffer.getRGB(pixel, 0, 1,
                ErtebatMidlet.layout.colorAreaRect.x + style.pickerX,
                ErtebatMidlet.layout.colorAreaRect.y + style.pickerY, 1, 1);
        style.color = new Color(pixel[0]);
    }

    /**
     * A held key acts as repeated presses and is filtered the same way.
     */
    @Override
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected final void returnToMenu() {
		// Cleared first so keys that arrive during the menu switch are ignored.
		inputEnabled = false;
		ErtebatMidlet.instance.showMenu();
	}

	protected void keyPressed(int keyCode) {
		boolean flow = flowFlag;
		if (!inputEnabled)
			return;
		if (System.currentTimeMillis() - lastActionTime <= 250L)
			return;
		// Code -6 is the one the bottom-left touch region reports. The flag is set, the frame is
		// forced out with serviceRepaints, and after 200 ms it is cleared before saving.
		if (keyCode == -6) {
			lastActionTime = System.currentTimeMillis();
			pressedLeft = true;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
			pressedLeft = false;
			style.save();
			returnToMenu();
		} else if (keyCode == -7) {
			lastActionTime = System.currentTimeMillis();
			pressedRight = true;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
			pressedRight = false;
			inputEnabled = false;
			style.save();
			focusRow = 3000;
			pickingColour = false;
			nextPage();
			inputEnabled = true;
			lastActionTime = System.currentTimeMillis();
			repaint();
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				if (!pickingColour) {
					// Moves focus up one row cyclically; in picking mode the picker instead moves
					// up 2 pixels, clamped at 0.
					focusRow--;
					if (!flow)
						break;
				}
				style.pickerY-=2;
				if (style.pickerY < 0)
					style.pickerY = 0;
				sampleCursorColor();
				break;
			case LEFT:
				if (!pickingColour) {
					switch (focusRow
							% 3) {
						case 0:
							// Adding 1 mod 2 toggles between 0 and 1, so LEFT and RIGHT have the
							// same effect. The preview font is reloaded because its name depends
							// on face and size.
							style.fontFace = (short) ((style.fontFace + 1) % 2);
							loadPreviewFont();
							if (flow) {
								style.fontSize = (short) ((style.fontSize + 1) % 2);
								loadPreviewFont();
								break;
							}
							break;
						case 1:
							style.fontSize = (short) ((style.fontSize + 1) % 2);
							loadPreviewFont();
							break;
						// On the colour row, left and right do nothing until picking mode is on.
						default:
							break;
					}
					if (!flow)
						break;
				}
				style.pickerX-=2;
				if (style.pickerX < 0)
					style.pickerX = 0;
				sampleCursorColor();
				break;
			case RIGHT:
				if (!pickingColour) {
					switch (focusRow % 3) {
						case 0:
							style.fontFace = (short) ((style.fontFace + 1) % 2);
							loadPreviewFont();
							if (flow) {
								style.fontSize = (short) ((style.fontSize + 1) % 2);
								loadPreviewFont();
								break;
							}
							break;
						case 1:
							style.fontSize = (short) ((style.fontSize + 1) % 2);
							loadPreviewFont();
							break;
						default:
							break;
					}
					if (!flow)
						break;
				}
				style.pickerX+=2;
				// Clamped at width - 2 so the sampled pixel stays inside the area, e.g. width 100
				// allows at most 98.
				if (style.pickerX > ErtebatMidlet.layout.colorAreaRect.width - 2)
					style.pickerX = (short) (ErtebatMidlet.layout.colorAreaRect.width - 2);
				sampleCursorColor();
				break;
			case DOWN:
				if (!pickingColour) {
					focusRow++;
					if (!flow)
						break;
				}
				style.pickerY+=2;
				if (style.pickerY > ErtebatMidlet.layout.colorAreaRect.height - 2)
					style.pickerY = (short) (ErtebatMidlet.layout.colorAreaRect.height - 2);
				sampleCursorColor();
				break;
			case FIRE:
				// Only the colour row reacts; FIRE toggles picking mode with the same 200 ms
				// pressed feedback.
				if (focusRow % 3 == 2) {
					pressedFire = true;
					repaint();
					serviceRepaints();
					try {
						Thread.sleep(200L);
					} catch (InterruptedException e) {
					}
					pressedFire = false;
					pickingColour = !pickingColour;
				}
				break;
			}
		}
		repaint();
	}

	/**
	 * A drag on the colour area focuses it (3002 % 3 = 2), enters picking mode and moves the
	 * picker to the pointer. For example, pointerX 50 with area x 20 gives 28, clamped to 0
	 * through size - 2. Returns true only for that region.
	 */
	protected final boolean onDrag(Polygon polygon) {
		if (polygon.equals(colourRegion)) {
			focusRow = 3002;
			pickingColour = true;
			repaint();
			style.pickerY = (short) (polygon.pointerY - ErtebatMidlet.layout.colorAreaRect.y - 2);
			if (style.pickerY < 0)
				style.pickerY = 0;
			if (style.pickerY > ErtebatMidlet.layout.colorAreaRect.height - 2)
				style.pickerY = (short) (ErtebatMidlet.layout.colorAreaRect.height - 2);
			style.pickerX = (short) (polygon.pointerX - ErtebatMidlet.layout.colorAreaRect.x - 2);
			if (style.pickerX < 0)
				style.pickerX = 0;
			if (style.pickerX > ErtebatMidlet.layout.colorAreaRect.width - 2)
				style.pickerX = (short) (ErtebatMidlet.layout.colorAreaRect.width - 2);
			sampleCursorColor();
			repaint();
			return true;
		}
		return false;
	}

	// Returns true only when the press hit neither a button nor the colour area.
	protected final boolean onPress(Polygon polygon) {
		boolean flow = flowFlag;
		for (int i = 0; i < buttonRegions.length; i++) {
			Polygon[] rowButtons = buttonRegions[i];
			if (flow)
				return false;
			for (int column = 0; column < rowButtons.length; column++) {
				if (polygon.equals(rowButtons[column])) {
					// The counter is reset to 3000 + i only when another row is focused, so a
					// press on the focused row keeps it.
					if (focusRow % 3 != i)
						focusRow = 3000 + i;
					switch (column) {
					case 0:
						pickingColour = false;
						// Columns 0 and 2 are sent through keyPressed with these codes, so they go
						// through getGameAction and the same debounce as keys.
						keyPressed(1076);
						break;
					case 1:
						pickingColour = false;
						repaint();
						break;
					case 2:
						pickingColour = false;
						keyPressed(1078);
						break;
					default:
						break;
					}
					return false;
				}
			}
			// Checked inside the row loop, after the first row's buttons; handled the same way as
			// in onDrag.
			if (polygon.equals(colourRegion)) {
				focusRow = 3002;
				pickingColour = true;
				repaint();
				style.pickerY = (short) (polygon.pointerY - ErtebatMidlet.layout.colorAreaRect.y - 2);
				if (style.pickerY < 0)
					style.pickerY = 0;
				if (style.pickerY > ErtebatMidlet.layout.colorAreaRect.height - 2)
					style.pickerY = (short) (ErtebatMidlet.layout.colorAreaRect.height - 2);
				style.pickerX = (short) (polygon.pointerX - ErtebatMidlet.layout.colorAreaRect.x - 2);
				if (style.pickerX < 0)
					style.pickerX = 0;
				if (style.pickerX > ErtebatMidlet.layout.colorAreaRect.width - 2)
					style.pickerX = (short) (ErtebatMidlet.layout.colorAreaRect.width - 2);
				sampleCursorColor();
				repaint();
				return false;
			}
		}
		return true;
	}

	/**
	 * Registers nothing on devices without a usable pointer.
	 */
	private void initRegions() {
		boolean flow = flowFlag;
		if (!isPointerUsable())
			return;
		touchRegions = new ItemList();
		// The bottom 20 pixels are split into thirds; the left and right parts carry the soft key
		// codes -6 and -7, and the middle carries 1077.
		Polygon leftPolygon = new Polygon(
                new int[]{0, ErtebatMidlet.screenWidth / 3,
                        ErtebatMidlet.screenWidth / 3, 0},
                new int[]{ErtebatMidlet.screenHeight - 20,
                        ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight,
						ErtebatMidlet.screenHeight}, -6);
		Polygon rightPolygon = new Polygon(new int[] {
				ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth,
				ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth / 3 << 1 },
				new int[] { ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight },
				-7);
		Polygon middlePolygon = new Polygon(new int[] {
				ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3 << 1,
				ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth / 3 },
				new int[] { ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight },
				1077);
		buttonRegions = new Polygon[2][3];
		// Button regions use fixed coordinates that do not depend on the screen size, unlike the
		// bottom strip.
		buttonRegions[0][0] = new Polygon(24, 125, 18, 27);
		buttonRegions[0][1] = new Polygon(44, 125, 100, 27);
		buttonRegions[0][2] = new Polygon(146, 125, 18, 27);
		buttonRegions[1][0] = new Polygon(24, 161, 18, 27);
		buttonRegions[1][1] = new Polygon(44, 161, 100, 27);
		buttonRegions[1][2] = new Polygon(146, 161, 18, 27);
		colourRegion = new Polygon(ErtebatMidlet.layout.colorAreaRect.x,
                ErtebatMidlet.layout.colorAreaRect.y, ErtebatMidlet.layout.colorAreaRect.width,
                ErtebatMidlet.layout.colorAreaRect.height);
		int i = 0;
		while (i < buttonRegions.length) {
			Polygon[] rowButtons = buttonRegions[i];
			if (flow)
				return;
			for (int column = 0; column < rowButtons.length; column++) {
				touchRegions.add(rowButtons[column]);
			}
            i++;
        }
		// Buttons are added before the strips and the colour area, which sets the order of the
		// touch list.
		touchRegions.add(leftPolygon);
		touchRegions.add(rightPolygon);
		touchRegions.add(middlePolygon);
		touchRegions.add(colourRegion);
	}

	protected abstract void loadPreviewFont();
}
