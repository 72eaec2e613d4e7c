package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TrackingCanvas extends PointerCanvas {
	private Image backgroundImage;
	private Image markerImage;
	private int markerX;
	private int markerY;
	private Rect target;
	private int offsetX2;
	private int offsetY2;
	private Vector pressedXs;
	private Vector pressedYs;
	private Vector predictedXs;
	private Vector predictedYs;
	private SeededRandom random;

	public TrackingCanvas() {
		super(false);
		int counter = PointerCanvas.loopGuard;
		predictedXs = new Vector();
		predictedYs = new Vector();
		pressedXs = new Vector();
		pressedYs = new Vector();
		random = new SeededRandom(System.currentTimeMillis());
		backgroundImage = loadImage(strings[2]);
		markerImage = loadImage(strings[1]);
		target = createRect();
		offsetX2 = offsetY2 = 0;
		markerX = nextX();
		markerY = nextY();
		predictedXs.addElement(new Integer(markerX));
		predictedYs.addElement(new Integer(markerY));
		if (BaseCanvas.enabled) {
			counter++;
			PointerCanvas.loopGuard = counter;
		}
	}

	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.translate(getWidth() / 2 - getPanelWidth() / 2, getHeight() / 2 - getPanelHeight() / 2);
		g.setClip(0, 0, getPanelWidth(), getPanelHeight());
		g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (markerX > 0 && markerY > 0) {
			g.drawImage(markerImage, markerX, markerY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (getOverlayImage() != null) {
			g.drawImage(getOverlayImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void pointerPressed(int x, int y) {
		int dx, dy, offset2;
		// the message is built but never used
		new StringBuffer().append(strings[3]).append(x).append(" ").append(y).toString();
		if (markerX > 0 && markerY > 0) {
			pressedXs.addElement(new Integer(x));
			pressedYs.addElement(new Integer(y));
			updateOffset();
			matched: {
				if (pressedXs.size() > 2) {
					dx = ((Integer) predictedXs.lastElement()).intValue()
							- (((Integer) pressedXs.lastElement()).intValue() + offsetX2);
					dx = dx > 0 ? dx : -dx;
					dy = ((Integer) predictedYs.lastElement()).intValue()
							- (((Integer) pressedYs.lastElement()).intValue() + offsetY2);
					dy = dy > 0 ? dy : -dy;
					offset2 = (dx + dy) / 2;
					new StringBuffer().append(strings[4]).append(offsetX2).append(" ").append(offsetY2)
							.append(" ").append(offset2).toString();
					if (offset2 < 4) {
						markerX = -1;
						markerY = -1;
						repaint();
						serviceRepaints();
						new StringBuffer().append(strings[5]).append(offsetX2).append(" ").append(offsetY2)
								.toString();
						saveState(offsetX2, offsetY2);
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
		return random.nextInt(target.width) + target.x;
	}

	private int nextY() {
		return random.nextInt(target.height) + target.y;
	}

	private void updateOffset() {
		int counter = PointerCanvas.loopGuard;
		int sumX = 0;
		int sumY = 0;
		for (int i = 0; i < predictedXs.size(); i++) {
			sumX += ((Integer) predictedXs.elementAt(i)).intValue()
					- ((Integer) pressedXs.elementAt(i)).intValue();
			sumY += ((Integer) predictedYs.elementAt(i)).intValue()
					- ((Integer) pressedYs.elementAt(i)).intValue();
			if (counter != 0)
				return;
			if (counter != 0)
				break;
		}
		offsetX2 = sumX / predictedXs.size();
		offsetY2 = sumY / predictedYs.size();
		new StringBuffer().append(strings[0]).append(offsetX2).append(" ").append(offsetY2).toString();
	}

	protected abstract int getPanelWidth();

	protected abstract int getPanelHeight();

	protected abstract Image loadImage(String source);

	protected abstract Rect createRect();

	protected abstract void onMatched();

	protected abstract Image getOverlayImage();

	public abstract void onFinished();

	private static final String[] strings;

	static {
		String[] table = new String[6];
		String[] encoded = { "", "", "", "", "", "" };
		for (int index = 0; index < table.length; index++) {
			char[] chars = encoded[index].toCharArray();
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
