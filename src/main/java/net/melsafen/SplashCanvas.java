/*
 * Shows a centered logo on a white screen and makes itself the current display as soon as it is
 * built.
 */
package net.melsafen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends TouchCanvas {
	private Image logo;
	private boolean loaded = false;
	private MelsafenMidlet midlet = null;
	private volatile boolean splashActive = true;
	private volatile long startTime;
	public short width;
	public short height;

	public SplashCanvas(MelsafenMidlet midlet, Image logo) {
		super(false);

		this.logo = logo;
		this.midlet = midlet;
		startTime = System.currentTimeMillis();

		// The single active region carries 1077, a code that getGameAction maps to FIRE.
		Polygon poly = new Polygon(new int[] {}, new int[] {}, 1077);
		ItemList list = new ItemList();
		list.add(poly);
		activeRegions = list;

		Display.getDisplay(midlet).setCurrent(this);
	}

	public final void paint(Graphics g) {
		g.setColor(255, 255, 255);

		// Screen size is cached as shorts on each paint.
		width = (short) getWidth();
		height = (short) getHeight();

		g.fillRect(0, 0, width, height);

		if (logo != null) {
			g.drawImage(logo, width / 2 - logo.getWidth() / 2, height / 2 - logo.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final void keyPressed(int keyCode) {
		// Any key clears splashActive; volatile makes the change visible to other threads.
		splashActive = false;
	}
}
