/*
 * Shows a splash image centered on a white screen, and becomes the current display as soon as it
 * is constructed. It registers one key area with code 1077, and any key press clears the waiting
 * flag.
 */
package net.melsafen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas2 extends PointerCanvas {

    private Image splash;
    private volatile long startTime;
    private boolean dismissed = false;

    private MelsafenMidlet midlet = null;

    @Override
    protected final void keyPressed(int keyCode) {
        waiting = false;
    }

    /**
     * Volatile, so a change made by keyPressed is seen by other threads.
     */
    private volatile boolean waiting = true;

    public short screenWidth;
    public short screenHeight;

    public SplashCanvas2(MelsafenMidlet midlet, Image image) {
        super(false);

        this.splash = image;
        this.midlet = midlet;
        startTime = System.currentTimeMillis();

        PolygonShape keyArea;

        int[] xPoints = new int[0];
        int[] yPoints = new int[0];

        int keyCode = 1077;

        keyArea = new PolygonShape(xPoints, yPoints, keyCode);

        areas = new ItemList();
        areas.add(keyArea);

        Display.getDisplay(midlet).setCurrent(this);

        if (PointerCanvas.loopGuard != 0){
            BaseCanvas.flag = !BaseCanvas.flag;
        }
    }

    /**
     * The size is reread on each paint; a 100-pixel-wide image on a 240-pixel screen starts at x
     * 70.
     */
    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        screenWidth = (short) this.getWidth();
        screenHeight = (short) this.getHeight();
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (splash != null) {
            g.drawImage(splash, screenWidth / 2 - splash.getWidth() / 2, screenHeight / 2 - splash.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }

    }

}
