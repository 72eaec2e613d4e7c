/*
 * Plain holder for a text string, its font, origin and size.
 */
package net.melsafen;

public final class TextLabel {
	public String text;
	public BitmapFont font;
	public int originX;
	public int originY;
	public int width;
	public int height;
}
