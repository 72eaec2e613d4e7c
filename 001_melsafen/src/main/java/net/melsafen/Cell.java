package net.melsafen;

public final class Cell {
	public Color position;
	public int count;
	public boolean selected;
	public BitmapFont tile;
}
