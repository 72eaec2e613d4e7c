/*
 * Plain holder for one laid-out word: its text, font, width and position.
 */
package net.melsafen;

public final class PositionedWord {

	public String text;

	public BitmapFont font;

	public int wordWidth;

	public int x;

	public int y;

	public int textWidth;
}
