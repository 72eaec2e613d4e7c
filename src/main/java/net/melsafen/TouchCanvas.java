/*
 * Hit-tests presses against the polygons in activeRegions, newest first, after adding a
 * calibration offset that showNotify reads from a record store and savePointerOffset writes as two
 * ints. A hit polygon that acts as a key produces a key press and release 150 ms apart. Otherwise
 * onPress decides whether to stop, and stopping marks the polygon pending for onRelease. Drags
 * move the pressed polygon's pointer at most every 25 ms until onDrag returns false.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A BaseCanvas that dispatches pointer (touch) events to Polygon items
 * defined in the {@code scene} list. Subclasses override onPress,
 * onRelease and onDrag to react to pointer interactions.
 */
public abstract class TouchCanvas extends BaseCanvas {
	public static boolean pointerEnabled;
	
	private Polygon pressedItem = null;
	private Polygon pendingItem = null;
	private volatile long lastDragTime;
	private int offsetX, offsetY;

	public ItemList activeRegions;

	public TouchCanvas(boolean suppressKeyEvents) {
		super(suppressKeyEvents);
	}

	protected void pointerPressed(int x, int y) {
		int fx = x + offsetX;
		int fy = y + offsetY;

		if (activeRegions != null) {
			// Scanning from the end lets the last-added polygon win.
			for (int i = activeRegions.items.size() - 1; i >= 0; i--) {
				Polygon poly = (Polygon) activeRegions.items.elementAt(i);
				// Count the edges crossing the vertical line through the point, above and below it.
				int above = 0;
				int below = 0;
				for (int j = 0; j < poly.xs.size(); j++) {
					int ax = ((Integer) poly.xs.elementAt(j)).intValue();
					int ay = ((Integer) poly.ys.elementAt(j)).intValue();
					int bx = ((Integer) poly.xs.elementAt((j + 1) % poly.xs.size())).intValue();
					int by = ((Integer) poly.ys.elementAt((j + 1) % poly.xs.size())).intValue();
					// Only edges strictly straddling fx count, which also skips vertical edges and
					// keeps the division below from dividing by zero.
					if ((ax > fx && bx < fx) || (ax < fx && bx > fx)) {
						// Linear interpolation gives the edge's y at fx, truncated by integer
						// division.
						if (((by - ay) * fx + (bx - ax) * ay - (by - ay) * ax) / (bx - ax) > fy) {
							above++;
						} else {
							below++;
						}
					}
				}
				// Odd counts on both sides mean inside: the square (0,0),(10,0),(10,10),(0,10)
				// with point (5,5) puts y 0 in one tally and y 10 in the other, so it hits.
				if (below % 2 == 1 && above % 2 == 1) {
					pressedItem = poly;
					lastDragTime = System.currentTimeMillis();
					poly.setPointer(fx, fy);
					if (poly.actsAsKey) {
						keyPressed(poly.keyCode);
						serviceRepaints();
						Thread.yield();
						try {
							// Gives the synthetic key press time to take effect on the calling
							// thread before the release.
							Thread.sleep(150L);
						} catch (InterruptedException e) {
						}
						keyReleased(poly.keyCode);
						break;
					}
					// If onPress returns true, the scan continues into lower polygons, and a later
					// hit replaces pressedItem.
					if (!onPress(poly)) {
						pendingItem = poly;
						break;
					}
				}
			}
		}
	}

	protected void pointerReleased(int x, int y) {
		pressedItem = null;
		if (pendingItem != null) {
			onRelease();
			pendingItem = null;
		}
	}

	protected void pointerDragged(int x, int y) {
		int fx = x + offsetX;
		int fy = y + offsetY;

		// The throttle is measured from the last drag or press.
		if (activeRegions != null && System.currentTimeMillis() - lastDragTime > 25L) {
			lastDragTime = System.currentTimeMillis();
			if (pressedItem != null) {
				pressedItem.setPointer(fx, fy);
				if (!onDrag(pressedItem)) {
					pressedItem = null;
				}
			}
		}
	}

	protected boolean onPress(Polygon item) {
		return true;
	}

	protected void onRelease() {
	}

	protected boolean onDrag(Polygon item) {
		return true;
	}

	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case 1074:
			return UP;
		case 1076:
			return LEFT;
		case 1077:
			return FIRE;
		case 1078:
			return RIGHT;
		case 1080:
			return DOWN;
		default:
			return super.getGameAction(keyCode);
		}
	}

	public final boolean isPointerUsable() {
		return hasPointerEvents() && TouchCanvas.pointerEnabled;
	}

	/**
	 * Name of the record store holding the calibration offset.
	 */
	private static final String recordStoreName = decode("~\0179");

	// Undoes the XOR obfuscation of string literals.
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 74;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}

	public static boolean isCalibrated() {
		try {
			// Opening without create throws when the store is missing, so existence alone counts
			// as calibrated.
			RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
			if (rs != null) {
				rs.closeRecordStore();
			}
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}

	protected static void savePointerOffset(int x, int y) {
		try {
			RecordStore rs = null;
			try {
				// Deleting first gives a fresh store whose first record has ID 1, the record
				// showNotify reads.
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (RecordStoreException e) {
			}
			try {
				rs = RecordStore.openRecordStore(recordStoreName, true);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bytes);
				dos.writeInt(x);
				dos.writeInt(y);
				dos.flush();
				dos.close();
				rs.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
		}
	}

	protected void showNotify() {
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore(recordStoreName, false);
				// On any failure the previous offsets, zero at first, are kept.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				offsetX = dis.readInt();
				offsetY = dis.readInt();
				dis.close();
			} finally {
				if (rs != null) {
					rs.closeRecordStore();
				}
			}
		} catch (Exception e) {
		}
	}

	public static boolean flipFlag=false;
	
	public final void paintItems(Graphics g) {
		// A fixed seed gives each polygon the same colour on every paint; the mask keeps 24 RGB
		// bits.
		Random random = new Random(1L);
		if (activeRegions != null) {
			for (int i = 0; i < activeRegions.items.size(); i++) {
				Polygon poly = (Polygon) activeRegions.items.elementAt(i);
				poly.drawOutline(g, new Color(16777215 & random.nextInt()));
				// When flipFlag is set, only the first polygon is drawn.
				if (flipFlag)
					return;
			}
		}
	}
}
