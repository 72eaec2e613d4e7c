/*
 * Reveals an image as strips that all grow together with progress. The constructor fixes eight
 * slices, orientation 1 and fill mode 1, and checks those values, so the strips run across the
 * width. drawProgress splits the image width, or the height when orientation is 2, into eight
 * strips, clips each to a share of its length that grows with progress, and draws the whole image
 * through each clip. Each strip is revealed from its left or top edge.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SliceTransition extends ProgressTransition {

	
	private int slices = 0;

	private static final String[] errorMessages = (new String[] {
			unmask(""), unmask(""),
			unmask("") });

	// Strings are stored XOR-masked with a five-value key
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 15;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 120;
				break;
			default:
				key = 95;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	
	// The arguments are ignored; orientation and fill mode are always 1, with 8 slices.
	public SliceTransition(int orientation, int fillMode, int slices) {
		int guard = callCount;
		this.slices = 8;
		int chosenOrientation = 1;
		if (chosenOrientation != 2 && chosenOrientation != 1 && chosenOrientation != 0)
			throw new IllegalArgumentException(errorMessages[2]);
		this.orientation = chosenOrientation;
		if (guard != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
			throw new IllegalArgumentException(errorMessages[2]);
		}
		int chosenFillMode = 1;
		if (chosenFillMode != 1 && chosenFillMode != 2 && chosenFillMode != 0)
			throw new IllegalArgumentException(errorMessages[1]);
		this.fillMode = chosenFillMode;
		if (this.orientation == 0)
			throw new IllegalArgumentException(errorMessages[0]);
		if (this.fillMode == 0)
			throw new IllegalArgumentException(errorMessages[1]);
	}

	
	protected void drawProgress(Graphics g, Image image, int progress) {
		int guard = callCount;
		int length = this.orientation == 2 ? image.getHeight() : image
				.getWidth();
		// Leftover pixels go one each to the first strips; e.g. width 100 gives size 12 and
		// remainder 4, so strips 0 to 3 are 13 wide and strips 4 to 7 are 12.
		int sliceSize = length / this.slices;
		int remainder = length - sliceSize * this.slices;
		int offset = 0;
		for (int i = 0; i < this.slices; i++) {
			// Each strip shows progress/10000 of its length; e.g. a 13-pixel strip at progress
			// 5000 shows 13 * 5000 / 10000 = 6 pixels.
			int sliceLength = (sliceSize + (i < remainder ? 1 : 0)) * progress / 10000;
			if (this.orientation == 2) {
				g.setClip(0, offset, image.getWidth(), sliceLength);
				if (guard != 0)
					g.setClip(offset, 0, sliceLength, image.getHeight());
			} else {
				g.setClip(offset, 0, sliceLength, image.getHeight());
			}
			g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
			// The offset advances by the strip's full length, not its shown part, so the strips
			// keep fixed places.
			offset += sliceSize + (i < remainder ? 1 : 0);
			if (guard != 0)
				break;
		}
		if (BaseCanvas.flag) {
			guard++;
			SliceTransition.callCount = guard;
		}
	}
    public static int callCount;
}
