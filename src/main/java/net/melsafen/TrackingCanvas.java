/*
 * Calibrates pointer input. A marker is drawn at a random point inside a subclass-supplied area,
 * and each press is stored beside the marker it answered. The mean gap between markers and presses
 * is recomputed after each press. From the third press on, once the latest press corrected by that
 * mean lands close to its marker, the mean is saved and onMatched runs; otherwise a new marker is
 * placed.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TrackingCanvas extends PointerCanvas {
	private Image backgroundImage;
	private Image markerImage;
	private int markerX;
	private int markerY;
	private Rect markerArea;
	private int meanOffsetX;
	private int meanOffsetY;
	private Vector pressedXs;
	private Vector pressedYs;
	private Vector predictedXs;
	private Vector predictedYs;
	private SeededRandom random;

	/**
	 * The first marker is recorded before any press, so element i of the predicted lists is the
	 * marker that the i-th press answered.
	 */
	public TrackingCanvas() {
		super(false);
		int guard = PointerCanvas.loopGuard;
		predictedXs = new Vector();
		predictedYs = new Vector();
		pressedXs = new Vector();
		pressedYs = new Vector();
		random = new SeededRandom(System.currentTimeMillis());
		backgroundImage = loadImage(strings[2]);
		markerImage = loadImage(strings[1]);
		markerArea = createRect();
		meanOffsetX = meanOffsetY = 0;
		markerX = nextX();
		markerY = nextY();
		predictedXs.addElement(new Integer(markerX));
		predictedYs.addElement(new Integer(markerY));
		if (BaseCanvas.enabled) {
			guard++;
			PointerCanvas.loopGuard = guard;
		}
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Panel coordinates start at the centered panel's corner, while presses arrive in canvas
		// coordinates, so the mean offset also absorbs this centering shift.
		g.translate(getWidth() / 2 - getPanelWidth() / 2, getHeight() / 2 - getPanelHeight() / 2);
		g.setClip(0, 0, getPanelWidth(), getPanelHeight());
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The marker is drawn only while both coordinates are positive. Matching sets them to -1,
		// after which the overlay image, if any, is shown instead.
		if (markerX > 0 && markerY > 0) {
			g.drawImage(markerImage, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (getOverlayImage() != null) {
			g.drawImage(getOverlayImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void pointerPressed(int x, int y) {
		int dx, dy, error;
		// the message is built but never used
		new StringBuffer().append(strings[3]).append(x).append(" ").append(y).toString();
		if (markerX > 0 && markerY > 0) {
			pressedXs.addElement(new Integer(x));
			pressedYs.addElement(new Integer(y));
			updateOffset();
			matched: {
				if (pressedXs.size() > 2) {
					dx = ((Integer) predictedXs.lastElement()).intValue()
							- (((Integer) pressedXs.lastElement()).intValue() + meanOffsetX);
					dx = dx > 0 ? dx : -dx;
					dy = ((Integer) predictedYs.lastElement()).intValue()
							- (((Integer) pressedYs.lastElement()).intValue() + meanOffsetY);
					dy = dy > 0 ? dy : -dy;
					// For example, marker (50,40), press (47,45) and offset (2,-4) give dx
					// |50-49|=1 and dy |40-41|=1, so error is 1 and passes the under-4 test.
					error = (dx + dy) / 2;
					new StringBuffer().append(strings[4]).append(meanOffsetX).append(" ").append(meanOffsetY)
							.append(" ").append(error).toString();
					if (error < 4) {
						// Negative coordinates stop further presses from being recorded.
						// serviceRepaints pushes the marker-free frame out before saving and
						// onMatched run.
						markerX = -1;
						markerY = -1;
						repaint();
						serviceRepaints();
						new StringBuffer().append(strings[5]).append(meanOffsetX).append(" ").append(meanOffsetY)
								.toString();
						savePointerOffset(meanOffsetX, meanOffsetY);
						onMatched();
						if (PointerCanvas.loopGuard == 0)
							break matched;
					}
				}
				markerX = nextX();
				markerY = nextY();
				predictedXs.addElement(new Integer(markerX));
				predictedYs.addElement(new Integer(markerY));
			}
			repaint();
		}
	}

	private int nextX() {
		return random.nextInt(markerArea.width) + markerArea.x;
	}

	private int nextY() {
		return random.nextInt(markerArea.height) + markerArea.y;
	}

	/**
	 * When loopGuard is 0, this averages predicted minus pressed over every pair, and the sizes
	 * match because a marker is added before each press. Markers (12,18),(33,27) and presses
	 * (10,20),(30,30) give sumX 5 and sumY -5, so the truncating division yields 2 and -2.
	 */
	private void updateOffset() {
		int guard = PointerCanvas.loopGuard;
		int sumX = 0;
		int sumY = 0;
		for (int i = 0; i < predictedXs.size(); i++) {
			sumX += ((Integer) predictedXs.elementAt(i)).intValue()
					- ((Integer) pressedXs.elementAt(i)).intValue();
			sumY += ((Integer) predictedYs.elementAt(i)).intValue()
					- ((Integer) pressedYs.elementAt(i)).intValue();
			if (guard != 0)
				return;
			if (guard != 0)
				break;
		}
		meanOffsetX = sumX / predictedXs.size();
		meanOffsetY = sumY / predictedYs.size();
		new StringBuffer().append(strings[0]).append(meanOffsetX).append(" ").append(meanOffsetY).toString();
	}

	protected abstract int getPanelWidth();

	protected abstract int getPanelHeight();

	protected abstract Image loadImage(String source);

	protected abstract Rect createRect();

	protected abstract void onMatched();

	protected abstract Image getOverlayImage();

	public abstract void showCalibration();

	private static final String[] strings;

	static {
		String[] table = new String[6];
		String[] masked = { "", "", "", "", "", "" };
		for (int index = 0; index < table.length; index++) {
			char[] chars = masked[index].toCharArray();
			int i = 0;
			while (i < chars.length) {
				int key;
				switch (i % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 49;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			table[index] = new String(chars).intern();
		}
		strings = table;
	}

}
