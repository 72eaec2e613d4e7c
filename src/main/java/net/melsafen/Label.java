/*
 * A plain data holder that pairs a text string with the font that draws it and a width.
 */
package net.melsafen;

public final class Label
{
  public String text;
  public BitmapFont font;
  public short width;
  public static int counter;
}
