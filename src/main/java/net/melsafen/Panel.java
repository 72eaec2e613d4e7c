/*
 * Extends Region2 with a text row model, the font whose height sets ScrollList's row pitch, and an
 * alignment code.
 */
package net.melsafen;

public class Panel extends Region2 {

	public Sequence model;
	public BitmapFont font;
	public short alignment;
	public static boolean flipFlag;

	public Panel(Rect rect, BitmapFont metrics, short alignment) {
		super(rect);
		this.font = metrics;
		this.alignment = alignment;
	}

}
