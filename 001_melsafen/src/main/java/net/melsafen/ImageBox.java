package net.melsafen;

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
}
