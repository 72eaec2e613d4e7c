package net.melsafen;

public final class TextStyle {
	public BitmapFont font;
	public boolean shadowed;
	public int spacing;
	public Color color;
}
