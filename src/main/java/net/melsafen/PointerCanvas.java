/*
 * Maps touch input onto a list of polygon areas and stores a pointer calibration offset in a
 * record store. showNotify loads the saved offset, and the press and drag handlers add it to raw
 * coordinates before hit-testing against areas. A hit area either simulates a key press and
 * release or becomes the pressed area. Drags then update that area, and subclass hooks can cancel
 * the press or defer it until release.
 */
package net.melsafen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class PointerCanvas extends BaseCanvas  {

    public static boolean pointerMode;

    public ItemList areas;

    private PolygonShape pressedArea = null;

    /**
     * Area whose press allowsPress refused; the next release calls onPendingRelease once.
     */
    private PolygonShape pendingArea = null;
    /**
     * Time of the last handled press or drag; a drag within 25 ms of it is ignored.
     */
    private volatile long lastEventTime;
    private int offsetX, offsetY;

    public PointerCanvas(boolean fullscreen){
        super(fullscreen);
    }

    protected void pointerPressed(int x, int y) {
        int px = x + offsetX;
        int py = y + offsetY;

        if (areas == null) {
            return;
        }

        PolygonShape polygon;
        // Later-added areas are tested first. A plain hit does not stop the loop, so when
        // overlapping areas contain the point, each gets setPointer, and the earliest-added one
        // ends as pressedArea.
        for (int i = areas.items.size() - 1; i >= 0; i--) {

            polygon = (PolygonShape) areas.items.elementAt(i);

            if (isInside(polygon, px, py)) {
                pressedArea = polygon;
                lastEventTime = System.currentTimeMillis();
                polygon.setPointer(px, py);

                // Key areas press, repaint, wait 150 ms and release on the same thread, so one tap
                // yields a complete key press and release.
                if (polygon.actsAsKey) {
                    keyPressed(polygon.keyCode);
                    serviceRepaints();
                    Thread.yield();
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }
                    keyReleased(polygon.keyCode);
                    return;
                }

                if (!allowsPress(polygon)) {
                    pendingArea = polygon;
                    return;
                }
            }

            if (loopGuard != 0) {
                return;
            }
        }

    }

    // Ray casting: the point counts as inside when an odd number of edge crossings lies above it and below it.
    private static boolean isInside(PolygonShape polygon, int x, int y) {
        int above = 0;
        int below = 0;
        int count = polygon.xPoints.size();
        for (int n = 0; n < count; n++) {
            int x1 = ((Integer) polygon.xPoints.elementAt(n)).intValue();
            int y1 = ((Integer) polygon.yPoints.elementAt(n)).intValue();
            int x2 = ((Integer) polygon.xPoints.elementAt((n + 1) % count)).intValue();
            int y2 = ((Integer) polygon.yPoints.elementAt((n + 1) % count)).intValue();
            // Only edges that strictly straddle the vertical line at x count; this also skips
            // vertical edges and avoids dividing by zero.
            if (x1 > x && x2 < x || x1 < x && x2 > x) {
                // Edge height at x, which is y1 + (y2 - y1)(x - x1)/(x2 - x1) done as one integer
                // division. For the square (0,0),(10,0),(10,10),(0,10) and point (5,5), the bottom
                // edge gives 0, counted below, and the top edge gives 10, counted above. Both
                // counts are 1, so the point is inside.
                int crossY = ((y2 - y1) * x + (x2 - x1) * y1 - (y2 - y1) * x1) / (x2 - x1);
                if (crossY > y) {
                    above++;
                } else {
                    below++;
                }
            }
        }
        return below % 2 == 1 && above % 2 == 1;
    }

    /**
     * Hook: returning false defers the press to onPendingRelease.
     */
    protected boolean allowsPress(PolygonShape polygon) {
        return true;
    }

    protected void onPendingRelease() {
    }

    /**
     * Hook called during drags; returning false drops the pressed area.
     */
    protected boolean keepPressed(PolygonShape polygon) {
        return true;
    }

    /**
     * Release coordinates are not used.
     */
    protected void pointerReleased(int x, int y) {
        pressedArea = null;

        if (pendingArea != null) {
            onPendingRelease();
            pendingArea = null;
        }
    }

    protected void pointerDragged(int x, int y) {
        int px = x + offsetX;
        int py = y + offsetY;

        if (areas == null) {
            return;
        }

        if (System.currentTimeMillis() - lastEventTime > 25) {
            lastEventTime = System.currentTimeMillis();
            if (pressedArea != null) {
                pressedArea.setPointer(px, py);
                if (!keepPressed(pressedArea))
                    pressedArea = null;
            }
        }
    }

    /**
     * Maps these raw key codes to game actions, and any other code falls back to the platform
     * mapping. A key area created with 1077 therefore reads as FIRE.
     */
    public int getGameAction(int keyCode) {
        int action;
        switch (keyCode) {
            case 1074:
                action = Canvas.UP;
                break;
            case 1076:
                action = Canvas.LEFT;
                break;
            case 1077:
                action = Canvas.FIRE;
                break;
            case 1078:
                action = Canvas.RIGHT;
                break;
            case 1080:
                action = Canvas.DOWN;
                break;
            default:
                action = super.getGameAction(keyCode);
        }
        return action;
    }

    /**
     * True only when the device reports pointer events and pointerMode is set.
     */
    public final boolean usesPointer() {
        return hasPointerEvents() && pointerMode;
    }

    /**
     * Name of the record store that holds the calibration offset.
     */
    private static final String recordStoreName = decode("");

    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Opens the store without creating it; a RecordStoreException, such as a missing store, yields
     * false.
     */
    public static boolean isCalibrated() {
        try {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(recordStoreName, false);
            } finally {
                if (store != null) store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            return false;
        }
        return true;
    }

    /**
     * Deleting and recreating the store makes the eight-byte record the first one in a new store.
     * It therefore gets id 1, which is the id showNotify reads. Failures are ignored.
     */
    public static void savePointerOffset(int screenX, int screenY) {
        try {
            RecordStore store = null;
            try {
                RecordStore.deleteRecordStore(recordStoreName);
            } catch (RecordStoreException e) {
            }
            try {
                store = RecordStore.openRecordStore(recordStoreName, true);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(byteStream);
                output.writeInt(screenX);
                output.writeInt(screenY);
                output.flush();
                output.close();
                byte[] data = byteStream.toByteArray();
                store.addRecord(data, 0, data.length);
            } finally {
                if (store != null) store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs each time the canvas is shown, so an offset saved in the meantime takes effect. On any
     * failure, offsetX and offsetY keep their previous values, which start at zero.
     */
    protected void showNotify() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream input = new DataInputStream(byteStream);

            offsetX = input.readInt();
            offsetY = input.readInt();

            input.close();
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    public static int loopGuard;

    /**
     * Random seeded with 1 gives the same color sequence on every paint, so each area keeps its
     * color; the mask keeps 24 RGB bits.
     */
    public final void paintAreas(Graphics g) {
        PolygonShape toDraw;
        Random random = new Random(1);
        int index = 0;
        if (areas == null) {
            return;
        }
        while (index < areas.items.size()) {
            toDraw = (PolygonShape) areas.items.elementAt(index);
            toDraw.draw(g, new Color(0xffffff & random.nextInt()));
            index++;

            if (loopGuard != 0) {
                return;
            }
        }
    }

}
