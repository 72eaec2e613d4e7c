/*
 * Plain data holder for a text item's font, colour, gap, kind, selection and focus.
 */
package net.melsafen;

public final class SpriteInfo
{

	public String text;

	public BitmapFont font;

	public boolean selected;

	public boolean focused;

	public short kind;

	public short gap;

	public Color color;
}
