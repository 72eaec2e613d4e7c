/*
 * Runs a touch calibration: a cursor image appears at a random spot inside subclass-supplied
 * bounds, and each press is paired with the cursor it answered in parallel lists. After every
 * press the mean cursor-minus-touch offset is recomputed. Once more than two presses exist and the
 * latest press plus that offset lands near the latest cursor, the cursor is hidden, the offset is
 * saved and onMatched runs; otherwise a new spot is chosen.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GestureCanvas extends TouchCanvas {

	private static final String[] STRINGS = new String[] { decode(""), decode("L"), decode(""), decode(""), decode(""), decode("") };

	private int cursorX, cursorY;

	private Vector cursorXs = new Vector();
	private Vector cursorYs = new Vector();
	private Vector touchXs = new Vector();
	private Vector touchYs = new Vector();

	private LcgRandom rng = new LcgRandom(System.currentTimeMillis());

	private Image background;
	private Image cursorImage;
	private Rect bounds;
	private int avgDx, avgDy;

	// Undoes the XOR obfuscation of string literals.
	private static String decode(String masked) {
		// XOR with a key that cycles every five positions, so decoding twice restores the input.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 33;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 119;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public GestureCanvas() {
		super(false);
		
		// createBounds must run before randomCursorX and randomCursorY, which read bounds; these
		// overrides run before subclass field initializers.
		background = loadImage(STRINGS[2]);
		cursorImage = loadImage(STRINGS[1]);
		bounds = createBounds();

		avgDx = 0;
		avgDy = 0;
		cursorX = randomCursorX();
		cursorY = randomCursorY();

		// Recording the first cursor now keeps cursorXs and touchXs equal in length whenever
		// updateAverages runs.
		cursorXs.addElement(new Integer(cursorX));
		cursorYs.addElement(new Integer(cursorY));
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.translate(getWidth() / 2 - getContentWidth() / 2, getHeight() / 2 - getContentHeight() / 2);
		g.setClip(0, 0, getContentWidth(), getContentHeight());

		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

		// A coordinate of -1, set after a match, hides the cursor and shows the overlay instead.
		if (cursorX > 0 && cursorY > 0) {
			g.drawImage(cursorImage, cursorX, cursorY, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			if (getOverlay() != null) {
				g.drawImage(getOverlay(), 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	/**
	 * This override skips TouchCanvas.pointerPressed, so raw coordinates are used with no stored
	 * offset added.
	 */
	protected void pointerPressed(int x, int y) {
		(STRINGS[4] + x + " " + y).toString();
		if (cursorX > 0 && cursorY > 0) {
			touchXs.addElement(new Integer(x));
			touchYs.addElement(new Integer(y));
			updateAverages();

			boolean matched = false;
			if (touchXs.size() > 2) {
				int dx = ((Integer) cursorXs.lastElement()).intValue() - (((Integer) touchXs.lastElement()).intValue() + avgDx);
				int dy = ((Integer) cursorYs.lastElement()).intValue() - (((Integer) touchYs.lastElement()).intValue() + avgDy);
				if (dx < 0) {
					dx = -dx;
				}
				if (dy < 0) {
					dy = -dy;
				}
				(STRINGS[3] + avgDx + " " + avgDy + " " + (dx + dy) / 2).toString();
				// Matches when the truncated mean of |dx| and |dy| is under 4: dx 3 and dy 4 give
				// 7/2 = 3 and match, while dx 4 and dy 4 give 4 and do not.
				if ((dx + dy) / 2 < 4) {
					cursorX = -1;
					cursorY = -1;
					repaint();
					serviceRepaints();

					(STRINGS[5] + avgDx + " " + avgDy).toString();
					savePointerOffset(avgDx, avgDy);
					onMatched();
					matched = true;
				}
			}
			if (!matched) {
				cursorX = randomCursorX();
				cursorY = randomCursorY();
				cursorXs.addElement(new Integer(cursorX));
				cursorYs.addElement(new Integer(cursorY));
			}

			repaint();
		}
	}

	protected abstract Rect createBounds();

	protected abstract int getContentWidth();

	protected abstract int getContentHeight();

	protected abstract Image getOverlay();

	private int randomCursorX() {
		return rng.nextInt(bounds.width) + bounds.x;
	}

	private int randomCursorY() {
		return rng.nextInt(bounds.height) + bounds.y;
	}

	private void updateAverages() {
		int sumDx = 0, sumDy = 0;
		for (int i = 0; i < cursorXs.size(); i++) {
			sumDx += ((Integer) cursorXs.elementAt(i)).intValue() - ((Integer) touchXs.elementAt(i)).intValue();
			sumDy += ((Integer) cursorYs.elementAt(i)).intValue() - ((Integer) touchYs.elementAt(i)).intValue();
		}
		// Integer division truncates, so a sum of 7 over 2 pairs gives 3.
		avgDx = sumDx / cursorXs.size();
		avgDy = sumDy / cursorYs.size();
		(STRINGS[0] + avgDx + " " + avgDy).toString();
	}

	protected abstract Image loadImage(String resourceName);

	public abstract void showCalibration();

	protected abstract void onMatched();
}
