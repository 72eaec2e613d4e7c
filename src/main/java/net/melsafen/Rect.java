/*
 * Axis-aligned rectangle whose constructor narrows int arguments to short, so values outside
 * -32768..32767 wrap; e.g. 40000 becomes -25536.
 */
package net.melsafen;

public final class Rect
{
	public short x;
	public short y;
	public short width;
	public short height;
	public static boolean armed;
	public static boolean flag;

	public Rect(int x, int y, int width, int height)
	{
		super();
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}
}
