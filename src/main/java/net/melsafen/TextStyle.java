/*
 * Plain holder for a font, justification flag, width and colour.
 */
package net.melsafen;

public final class TextStyle {
	public BitmapFont font;
	public boolean justified;
	public int width;
	public Color color;
}
