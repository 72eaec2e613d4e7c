/*
 * Extends Region with the font and scroll direction used by a label strip, plus the labels it
 * shows.
 */
package net.melsafen;

public class ScrollRegion extends Region
{
  /**
   * Starts as null and must be assigned before a Marquee draws or ticks.
   */
  public LabelList items;
  public BitmapFont font;
  public short direction;
  
  public ScrollRegion(Rect bounds, BitmapFont font, short direction)
  {
    super(bounds);
    this.font = font;
    this.direction = direction;
  }
}
