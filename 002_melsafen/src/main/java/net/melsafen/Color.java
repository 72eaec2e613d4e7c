package net.melsafen;

public final class Color
{
	public short red;

	public short green;

	public short blue;

	public int RGBValue;

	public Color(int r, int g, int b)
	{
		red = (short) r;
		green = (short) g;
		blue = (short) b;
		RGBValue = r << 16 | g << 8 | b;
	}

	public Color(int RGBValue)
	{
		this.RGBValue = RGBValue & 0xFFFFFF;
		this.red = (short) ((RGBValue >> 16) & 0xFF);
		this.green = (short) ((RGBValue >> 8) & 0xFF);
		this.blue = (short) (RGBValue & 0xFF);
		if (BaseCanvas.enabled)
			Rect.armed = !Rect.armed;
	}

}
