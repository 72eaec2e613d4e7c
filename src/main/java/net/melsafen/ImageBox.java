/*
 * Wraps an image together with its cached size and an optional transition, which draws the image
 * in place of a plain drawImage when set.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBox {

	public ProgressTransition transition;

	public Image image;

	private int width;

	private int height;

	public ImageBox(Image image) {
		int guard = MelsafenMidlet.counter;
		this.transition = null;
		this.image = null;
		this.width = 0;
		this.height = 0;
		this.image = image;
		this.width = image.getWidth();
		this.height = image.getHeight();
		if (guard != 0)
			BaseCanvas.flag = !BaseCanvas.flag;
	}

	// Draws the image at (x, y), through the transition when one is set.
	public final void paint(Graphics g, int x, int y) {
		if (this.transition == null) {
			g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		// The transition sets its own clips, so the caller's clip is saved here and restored after
		// drawing.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Translating lets the transition draw at 0,0 relative to the target point; the reverse
		// translate undoes it.
		g.translate(x, y);
		this.transition.draw(g, this.image);
		g.translate(-x, -y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
