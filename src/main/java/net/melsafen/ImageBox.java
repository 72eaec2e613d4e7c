package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBox {

	public ProgressTransition sprite;

	public Image image;

	private int width;

	private int height;

	public ImageBox(Image img) {
		int counter = MelsafenMidlet.counter;
		this.sprite = null;
		this.image = null;
		this.width = 0;
		this.height = 0;
		this.image = img;
		this.width = img.getWidth();
		this.height = img.getHeight();
		if (counter != 0)
			BaseCanvas.flag = !BaseCanvas.flag;
	}

	// Draws the image at (x, y), through the transition when one is set.
	public final void paint(Graphics g, int x, int y) {
		if (this.sprite == null) {
			g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.translate(x, y);
		this.sprite.draw(g, this.image);
		g.translate(-x, -y);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
