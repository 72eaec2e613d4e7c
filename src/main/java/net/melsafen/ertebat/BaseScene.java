/*
 * An abstract settings screen that draws through an off-screen buffer and edits one SaveData slot.
 * setupScene loads the images, sprites, label font and touch areas. paint then builds each frame
 * in the buffer: the scene image, the soft-key buttons, the subclass's draw output, two option
 * labels, a colour swatch and the row cursor, before copying it to the screen. Key and pointer
 * input move a selection among three rows, toggle the slot's face or size, or move a picker point
 * whose buffer pixel becomes the slot colour. The soft keys save the slot, then either return to
 * the menu or ask the subclass for its next page.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.Color;
import net.melsafen.ItemList;
import net.melsafen.PolygonShape;
import net.melsafen.BaseCanvas;
import net.melsafen.PointerCanvas;
import net.melsafen.ImageFont;
import net.melsafen.SpriteRegion;
import net.melsafen.ImageRegion;
import net.melsafen.SaveData;
import net.melsafen.SlotStore;

public abstract class BaseScene extends PointerCanvas {
	private Image sceneImage;
	protected Image spriteSheet;
	private SpriteRegion cursor;
	private SpriteRegion pickerBadge, touchPt;
	protected SlotStore slotStore;
	protected SaveData slot;
	protected short page;
	/**
	 * True while the arrow keys move the picker point instead of changing the row or an option.
	 */
	private boolean picking;
	/**
	 * Used only modulo 3: row 0 toggles fontFace, row 1 fontSize, row 2 is the colour picker. It
	 * starts at 3000 so moving up stays positive and wraps, e.g. 3000 - 1 = 2999 and 2999 % 3 = 2
	 * lands on the picker row.
	 */
	private int selectedRow;
	/**
	 * Cleared while leaving the screen or changing page, so keyPressed ignores keys that arrive
	 * meanwhile.
	 */
	private volatile boolean inputEnabled;
	/**
	 * Set by setup and by the soft keys; keyPressed ignores every key until more than 250 ms have
	 * passed since then.
	 */
	private long lastKeyTime;
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Rows 6, 8 and 10 supply the left, right and fire buttons; column 0 is the normal look and
	 * column 1 the pressed look.
	 */
	private ImageRegion[][] buttonSprites;
	private boolean leftKeyPressed;
	private boolean rightKeyPressed;
	private boolean fireKeyPressed;
	private ItemList touchAreas;
	/**
	 * Two rows of three touch rectangles, one row per option row: left arrow, label, right arrow.
	 */
	private PolygonShape[][] buttonAreas;
	private PolygonShape pickerRegion;
	private ImageFont labelFont;
	public ImageFont titleFont;
	/**
	 * Static counter that releaseResources increments when BaseCanvas.flag is set; several methods
	 * branch on whether it is zero.
	 */
	public static int sceneGuard;
	/**
	 * Index 0 names the sprite sheet, index 1 the scene image, and index 2 goes between the used
	 * and total memory figures.
	 */
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decode(""), decode(""), decode("") };
	}

	// Decodes an obfuscated string literal by XOR with a repeating five-value key.
	private static String decode(String text) {
		// Each character is XORed with a key picked by its position modulo 5, so running the
		// result through again gives back the input; the result is interned.
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 102;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	/**
	 * The argument is ignored; the superclass always receives false.
	 */
	protected BaseScene(boolean bl) {
		super(false);
	}

	public void setupScene() {
		// Reads sceneGuard before anything else; BaseCanvas.flag is flipped at the end only when
		// that value was nonzero.
		int guard = sceneGuard;
		// Clears cached fonts first, so glyphs from an earlier scene are not reused.
		ImageFont.clearCache();
		sceneImage = ErtebatMidlet.resources.getImage(ErtebatMidlet.getFullPrefix() + STRINGS[1]);
		spriteSheet = ErtebatMidlet.resources.getImage(ErtebatMidlet.getPathPrefix() + STRINGS[0]);
		buttonSprites = ErtebatMidlet.instance.spriteSheet.tiles;
		buffer = ErtebatMidlet.instance.buffer;
		bufferGraphics = buffer.getGraphics();
		cursor = new SpriteRegion(spriteSheet, ErtebatMidlet.layout.cursorFrame);
		pickerBadge = new SpriteRegion(spriteSheet, ErtebatMidlet.layout.pickerBadgeFrame);
		touchPt = new SpriteRegion(spriteSheet, ErtebatMidlet.layout.touchPtFrame);
		// Resets to row 0 (3000 % 3 = 0), with picking off and no button drawn pressed.
		selectedRow = 3000;
		inputEnabled = true;
		picking = false;
		leftKeyPressed = false;
		rightKeyPressed = false;
		fireKeyPressed = false;
		labelFont = ImageFont.load(ErtebatMidlet.layout.labelFontName,
				ErtebatMidlet.getFontTree());
		buildTouchAreas();
		// Touch areas exist only on pointer devices; handing them to the inherited areas list lets
		// pointer events be matched against them.
		if (usesPointer()) {
			areas = touchAreas;
		}
		// Starting the delay here means every key is ignored for the first 250 ms of the scene.
		lastKeyTime = System.currentTimeMillis();
		if (guard != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
		}
	}

	public void paint(Graphics graphics) {
		int guard = sceneGuard;
		try {
			// Centres the fixed design area on the canvas, e.g. a 240-wide canvas with a 176-wide
			// design shifts right by 120 - 88 = 32.
			graphics.translate(
					getWidth() / 2 - ErtebatMidlet.screenWidth / 2,
					getHeight() / 2 - ErtebatMidlet.screenHeight / 2);
			graphics.setClip(0, 0, ErtebatMidlet.screenWidth,
					ErtebatMidlet.screenHeight);
			// The buffer is redrawn from the scene image each frame, so nothing from the previous
			// frame remains.
			bufferGraphics.drawImage(sceneImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			touchPt.render(bufferGraphics, 0, ErtebatMidlet.layout.touchPtX,
					ErtebatMidlet.layout.touchPtY, Graphics.TOP | Graphics.LEFT);
			// Column 1 shows the pressed tile while keyPressed holds the flag during its 200 ms
			// pause.
			buttonSprites[6][leftKeyPressed ? 1 : 0].draw(
					bufferGraphics, 0, 0, ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			buttonSprites[8][rightKeyPressed ? 1 : 0].draw(
					bufferGraphics, 0, ErtebatMidlet.screenWidth,
					ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			draw(bufferGraphics);
			// The labels are indexed by the slot's face and size choices, each of which the arrows
			// toggle between 0 and 1.
			labelFont.drawPlain(slot.options[slot.fontFace],
					bufferGraphics, ErtebatMidlet.layout.textX,
					ErtebatMidlet.layout.firstRowY, Graphics.TOP | Graphics.HCENTER);
			labelFont.drawPlain(slot.labels[slot.fontSize],
					bufferGraphics, ErtebatMidlet.layout.textX,
					ErtebatMidlet.layout.secondRowY, Graphics.TOP | Graphics.HCENTER);
			bufferGraphics.setColor(slot.color.red, slot.color.green,
					slot.color.blue);
			bufferGraphics.fillRect(ErtebatMidlet.layout.colorSwatch.x,
					ErtebatMidlet.layout.colorSwatch.y,
					ErtebatMidlet.layout.colorSwatch.width,
					ErtebatMidlet.layout.colorSwatch.height);

			// The fire button and the picker badge appear only on the picker row, and the badge is
			// hidden while picking.
			switch (selectedRow % 3) {
			case 0:
				cursor.render(bufferGraphics, 0, ErtebatMidlet.layout.textX,
						ErtebatMidlet.layout.firstRowY, Graphics.TOP | Graphics.HCENTER);
				if (guard == 0) {
					break;
				}
			case 1:
				cursor.render(bufferGraphics, 0, ErtebatMidlet.layout.textX,
						ErtebatMidlet.layout.secondRowY, Graphics.TOP | Graphics.HCENTER);
				if (guard == 0) {
					break;
				}
			case 2:
				buttonSprites[10][fireKeyPressed ? 1 : 0].draw(
						bufferGraphics, 0, ErtebatMidlet.screenWidth / 2,
						ErtebatMidlet.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
				if (!picking) {
					pickerBadge.render(bufferGraphics, 0,
							ErtebatMidlet.layout.pickerArea.x + 2,
							ErtebatMidlet.layout.pickerArea.y + 2, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			// The picker ring is drawn on the screen after the buffer is copied, clipped to the
			// picker area, so it never lands in the buffer pixels that pickColor reads.
			graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (picking) {
				graphics.setClip(ErtebatMidlet.layout.pickerArea.x,
						ErtebatMidlet.layout.pickerArea.y,
						ErtebatMidlet.layout.pickerArea.width,
						ErtebatMidlet.layout.pickerArea.height);
				graphics.setColor(255, 255, 255);
				// The 5-pixel ring starts 2 pixels left of and above the picker point, which
				// centres it on that point.
				graphics.drawArc(ErtebatMidlet.layout.pickerArea.x - 2 + slot.pickerX,
						ErtebatMidlet.layout.pickerArea.y - 2 + slot.pickerY, 5, 5, 0,
						360);
			}
			// Debug overlay: used and total heap in kilobytes, then whatever paintAreas draws.
			if (ErtebatMidlet.showMemory) {
				graphics.setClip(0, 0, ErtebatMidlet.screenWidth,
						ErtebatMidlet.screenHeight);
				graphics.setColor(0, 0, 0);
				long totalMemory = Runtime.getRuntime().totalMemory();
				long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
				graphics.drawString(usedMemory / 1024L + STRINGS[2] + totalMemory / 1024L + "", 0, 0,
						Graphics.TOP | Graphics.LEFT);
				paintAreas(graphics);
			}

			return;

		}

		catch (Throwable throwable) {
			return;
		}
	}

	/**
	 * Clears the scene's images, sprites, title font and areas, then requests garbage collection;
	 * slot, labelFont and touchPt keep their references. sceneGuard is incremented only while
	 * BaseCanvas.flag is set.
	 */
	public void releaseResources() {
		int guard = sceneGuard;
		sceneImage = null;
		spriteSheet = null;
		cursor = null;
		pickerBadge = null;
		slotStore = null;
		buffer = null;
		bufferGraphics = null;
		buttonSprites = null;
		touchAreas = null;
		buttonAreas = null;
		pickerRegion = null;
		titleFont = null;
		System.gc();

		if (BaseCanvas.flag) {
			guard++;
			sceneGuard = guard;
		}

	}

	// Takes the colour under the picker position from the back buffer.
	private void pickColor() {
		// Reads one ARGB pixel of the last buffered frame at the picker point, offset by the area
		// origin, and stores it as the slot colour.
		int[] rgb = new int[1];
		buffer.getRGB(rgb, 0, 1, ErtebatMidlet.layout.pickerArea.x + slot.pickerX,
				ErtebatMidlet.layout.pickerArea.y + slot.pickerY, 1, 1);
		slot.color = new Color(rgb[0]);
	}

	protected void keyRepeated(int key) {
		// Repeats count as new presses, so they pass the same enable and 250 ms checks.
		keyPressed(key);
	}

	protected final void returnToMenu() {
		// Input is disabled before the menu is shown, so keys that arrive afterwards are ignored.
		inputEnabled = false;
		ErtebatMidlet.instance.showMenu();
	}

	protected void keyPressed(int key) {
		int guard = sceneGuard;
		// Key codes -6 and -7 are handled as the left and right soft keys; any other key is mapped
		// through its game action.
		if (inputEnabled && System.currentTimeMillis() - lastKeyTime > 250L) {
			if (key == -6) {
				// Paints synchronously so the pressed tile is visible during the 200 ms pause,
				// then saves the slot before leaving.
				lastKeyTime = System.currentTimeMillis();
				leftKeyPressed = true;
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					;
				}

				leftKeyPressed = false;
				SlotStore.save(slot);
				returnToMenu();
			} else if (key == -7) {
				// Input stays off while the slot is saved, the selection is reset to row 0 and the
				// subclass changes page; afterwards input is re-enabled and the delay restarts.
				lastKeyTime = System.currentTimeMillis();
				rightKeyPressed = true;
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					;
				}

				rightKeyPressed = false;
				inputEnabled = false;
				SlotStore.save(slot);
				selectedRow = 3000;
				picking = false;
				nextPage();
				inputEnabled = true;
				lastKeyTime = System.currentTimeMillis();
				repaint();
			} else {
				switch (getGameAction(key)) {
				case Canvas.UP:
					// Outside picking this moves the selection up one row; while picking it moves
					// the point up 2 pixels, stops at 0 and takes the new colour.
					if (!picking) {
						selectedRow--;
						if (guard == 0) {
							break;
						}
					}

					slot.pickerY -= 2;
					if (slot.pickerY < 0) {
						slot.pickerY = 0;
					}

					pickColor();
					break;
				case Canvas.LEFT:
					// On rows 0 and 1 there are only two choices, so adding 1 modulo 2 flips
					// between them, and the title font is reloaded for the new choice.
					if (!picking) {
						switch (selectedRow % 3) {
						case 0:
							slot.fontFace = (short) ((slot.fontFace + 1) % 2);
							loadFont();
							if (guard == 0) {
								break;
							}
						case 1:
							slot.fontSize = (short) ((slot.fontSize + 1) % 2);
							loadFont();
							break;
						default:
							break;
						}
						if (guard == 0) {
							break;
						}
					}

					// While picking, the point moves 2 pixels left, stops at 0, and its pixel
					// becomes the slot colour.
					slot.pickerX -= 2;
					if (slot.pickerX < 0) {
						slot.pickerX = 0;
					}

					pickColor();
					break;
				case Canvas.RIGHT:
					if (!picking) {
						switch (selectedRow % 3) {
						case 0:
							slot.fontFace = (short) ((slot.fontFace + 1) % 2);
							loadFont();
							if (guard == 0) {
								break;
							}
						case 1:
							slot.fontSize = (short) ((slot.fontSize + 1) % 2);
							loadFont();
							break;
						default:
							break;
						}
						if (guard == 0) {
							break;
						}
					}

					// The upper limit is width - 2, e.g. a 60-wide area allows pickerX up to 58.
					slot.pickerX += 2;
					if (slot.pickerX > ErtebatMidlet.layout.pickerArea.width - 2) {
						slot.pickerX = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
					}

					pickColor();
					break;
				case Canvas.DOWN:
					if (!picking) {
						selectedRow++;
						if (guard == 0) {
							break;
						}
					}

					// While picking, the point moves 2 pixels down, limited to height - 2, and the
					// new colour is read.
					slot.pickerY += 2;
					if (slot.pickerY > ErtebatMidlet.layout.pickerArea.height - 2) {
						slot.pickerY = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
					}

					pickColor();
					break;
				case Canvas.FIRE:
					// Fire acts only on the picker row: it shows the pressed tile for 200 ms, then
					// switches picking on or off.
					if (selectedRow % 3 == 2) {
						fireKeyPressed = true;
						repaint();
						serviceRepaints();

						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							;
						}

						fireKeyPressed = false;
						picking = !picking;
					}
					break;
				default:
					break;
				}
			}
			repaint();
		}

	}

	protected final boolean keepPressed(PolygonShape shape) {
		// Handles only the picker region: it selects the picker row, starts picking and moves the
		// point to the pointer position minus the area origin minus 2, limited to 0..size-2. For
		// example, pointer x 50 with area x 20 gives 28.
		if (shape.equals(pickerRegion)) {
			selectedRow = 3002;
			picking = true;
			repaint();
			slot.pickerY = (short) (shape.pointerY - ErtebatMidlet.layout.pickerArea.y - 2);
			if (slot.pickerY < 0) {
				slot.pickerY = 0;
			}
			if (slot.pickerY > ErtebatMidlet.layout.pickerArea.height - 2) {
				slot.pickerY = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
			}
			slot.pickerX = (short) (shape.pointerX - ErtebatMidlet.layout.pickerArea.x - 2);
			if (slot.pickerX < 0) {
				slot.pickerX = 0;
			}
			if (slot.pickerX > ErtebatMidlet.layout.pickerArea.width - 2) {
				slot.pickerX = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
			}
			pickColor();
			repaint();
			return true;
		}

		return false;
	}

	protected final boolean allowsPress(PolygonShape shape) {
		// Returns false once the shape matches an option button or the picker region, and true
		// only when it matches none of them.
		int guard = sceneGuard;
		int row = 0;

		while (row < buttonAreas.length) {
			PolygonShape[] rowAreas = buttonAreas[row];
			if (guard != 0) {
				return false;
			}

			for (int column = 0; column < rowAreas.length; column++) {
				if (shape.equals(rowAreas[column])) {
					if (selectedRow % 3 != row) {
						// Adding 3000 keeps the counter positive and on a multiple of 3, as
						// setupScene does.
						selectedRow = row + 3000;
					}

					// the outer buttons act like left/right keys, the middle one selects the row
					switch (column) {
					case 0:
						picking = false;
						keyPressed(1076);
						return false;
					case 1:
						picking = false;
						repaint();
						return false;
					case 2:
						picking = false;
						keyPressed(1078);
						return false;
					default:
						return false;
					}
				}
			}

			// Same picker handling as keepPressed, but the result is false.
			if (shape.equals(pickerRegion)) {
				selectedRow = 3002;
				picking = true;
				repaint();
				slot.pickerY = (short) (shape.pointerY - ErtebatMidlet.layout.pickerArea.y - 2);
				if (slot.pickerY < 0) {
					slot.pickerY = 0;
				}
				if (slot.pickerY > ErtebatMidlet.layout.pickerArea.height - 2) {
					slot.pickerY = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
				}
				slot.pickerX = (short) (shape.pointerX - ErtebatMidlet.layout.pickerArea.x - 2);
				if (slot.pickerX < 0) {
					slot.pickerX = 0;
				}
				if (slot.pickerX > ErtebatMidlet.layout.pickerArea.width - 2) {
					slot.pickerX = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
				}
				pickColor();
				repaint();
				return false;
			}

			row++;
		}

		return true;
	}

	private void buildTouchAreas() {
		int guard = sceneGuard;
		if (!usesPointer()) {
			return;
		}
		touchAreas = new ItemList();
		// The bottom 20 pixels are split into thirds: left soft key, fire and right soft key, with
		// last arguments -6, 1077 and -7. Because / binds tighter than <<, a width of 176 puts the
		// splits at 58 and 116.
		PolygonShape leftKey = new PolygonShape(new int[] { 0,
				ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3, 0 },
				new int[] { ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, -6);
		PolygonShape rightKey = new PolygonShape(new int[] {
				ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth,
				ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth / 3 << 1 },
				new int[] { ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, -7);
		PolygonShape fireKey = new PolygonShape(new int[] {
				ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3 << 1,
				ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth / 3 },
				new int[] { ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight - 20,
						ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight }, 1077);
		buttonAreas = new PolygonShape[2][3];
		// Fixed rectangles for the two option rows at y 125 and 161: 18-wide arrows at x 24 and x
		// 146, with a 100-wide label area from x 44 between them.
		buttonAreas[0][0] = new PolygonShape(24, 125, 18, 27);
		buttonAreas[0][1] = new PolygonShape(44, 125, 100, 27);
		buttonAreas[0][2] = new PolygonShape(146, 125, 18, 27);
		buttonAreas[1][0] = new PolygonShape(24, 161, 18, 27);
		buttonAreas[1][1] = new PolygonShape(44, 161, 100, 27);
		buttonAreas[1][2] = new PolygonShape(146, 161, 18, 27);
		pickerRegion = new PolygonShape(ErtebatMidlet.layout.pickerArea.x,
				ErtebatMidlet.layout.pickerArea.y,
				ErtebatMidlet.layout.pickerArea.width,
				ErtebatMidlet.layout.pickerArea.height);
		// Areas are added in this order: the six option buttons, the three bottom keys, then the
		// picker region.
		for (int row = 0; row < buttonAreas.length; row++) {
			PolygonShape[] rowAreas = buttonAreas[row];
			if (guard != 0) {
				return;
			}
			for (int column = 0; column < rowAreas.length; column++) {
				touchAreas.add(rowAreas[column]);
			}
		}
		touchAreas.add(leftKey);
		touchAreas.add(rightKey);
		touchAreas.add(fireKey);
		touchAreas.add(pickerRegion);
	}

	/**
	 * Reloads titleFont for the slot's current face and size; keyPressed calls it after each
	 * toggle.
	 */
	protected abstract void loadFont();

	/**
	 * Draws into the buffer after the soft keys and before the labels, swatch and cursor.
	 */
	protected abstract void draw(Graphics g);

	/**
	 * Runs on the right soft key, after the slot is saved and the selection is reset.
	 */
	protected abstract void nextPage();

}
