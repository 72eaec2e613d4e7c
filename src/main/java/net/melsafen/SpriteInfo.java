package net.melsafen;

public final class SpriteInfo
{

	public String title;

	public BitmapFont owner;

	public boolean selected;

	public boolean focused;

	public short posX;

	public short posY;

	public Color color;
}
