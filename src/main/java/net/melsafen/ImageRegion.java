/*
 * Names a rectangle inside a source image and draws only that part through Graphics.drawRegion,
 * passing the caller's transform and anchor.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageRegion {
	public ImageRegion(Image source, int left, int top, int w, int h) {
		image = source;
		srcX = left;
		srcY = top;
		width = w;
		height = h;
	}

	/**
	 * Copies the rectangle's values, so later changes to area do not move the region.
	 */
	public ImageRegion(Image source, Rect area) {
		image = source;
		srcX = area.x;
		srcY = area.y;
		width = area.width;
		height = area.height;
	}

	public final void draw(Graphics graphics, int transform, int x, int y, int anchor) {
		graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	private int srcX;
	private int srcY;
	public int width;
	public int height;

	private Image image;
}
