package net.melsafen;

public final class Rect
{
	public short x;
	public short y;
	public short width;
	public short height;
	public static boolean armed;
	public static boolean flag;
	// the same box as the settings screen reads it: corner startX/startY, size endX/endY
	public short startX;
	public short startY;
	public short endX;
	public short endY;

	public Rect(int x, int y, int width, int height)
	{
		super();
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
		startX = this.x;
		startY = this.y;
		endX = this.width;
		endY = this.height;
	}
}
