/*
 * Draws a row of labels clipped to its bounds. When their combined width exceeds the box, it
 * scrolls them 5 pixels per tick and draws a second copy trailing behind so the text wraps around.
 * Direction 0 lays labels right-aligned leftwards from the right edge, and direction 1 lays them
 * left-aligned rightwards from the left edge. tick advances the offset unless a pause set by
 * pauseFor is still counting down, and drawText reads that offset modulo the text width plus a
 * 40-pixel gap.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class Marquee
  extends ScrollRegion
{
  /**
   * The value -1 means the width is not yet measured; textWidth fills it on first use, and no
   * shown code resets it.
   */
  private int cachedWidth = -1;
  private boolean scrolling = false;
  /**
   * Ticks left to skip; while this is nonzero, tick only counts it down.
   */
  private volatile short pauseTicks;
  private int offset = 0;
  
  public Marquee(Rect bounds, BitmapFont font, short direction) {
    super(bounds, font, direction);
    int guard = Label.counter;
    
    if (BaseCanvas.flag) { Label.counter = guard + 1;
    }
  }
  
  public final void drawText(Graphics g) {
    int guard = Label.counter;
    short x = this.bounds.x;int y = this.bounds.y;
    int drawX = x;
    
    g.setClip(x, y, this.bounds.width, this.bounds.height);
    
    if (this.scrolling) {
      switch (this.direction)
      {
      case 0: 
        // Example: with a text width of 200 and an offset of 250, 250 % 240 = 10, so the row
        // shifts 10 px right, and it starts over after every 240 px of offset.
        drawX = x + this.offset % (textWidth() + 40);
        break;
      case 1: 
        drawX = x - this.offset % (textWidth() + 40);
        if (guard != 0) { BaseCanvas.flag = !BaseCanvas.flag;
          drawX = x + this.offset % (textWidth() + 40);
        }
        break;
      }
    }
    
    g.setClip(x, y - 3, this.bounds.width, this.bounds.height + 3);
    Label label;
    int textOffset = 0;
    // The trailing wrap-around copy is drawn only once scrolling has started.
    boolean drawWrapped = this.scrolling;
    for (int i = 0; i < this.items.size(); i++)
    {
      label = this.items.labelAt(i);
      if (guard != 0) { drawWrapped = this.direction != 0; break; }
      if (this.direction == 0) {
        label.font
          .drawLocalizedText(label.text, g, drawX + this.bounds.width - textOffset, y, Graphics.TOP|Graphics.RIGHT);
        if (guard != 0) label.font.drawLocalizedText(label.text, g, drawX + textOffset, y, Graphics.TOP|Graphics.LEFT);
      } else
        label.font.drawLocalizedText(label.text, g, drawX + textOffset, y, Graphics.TOP|Graphics.LEFT);
      textOffset += label.font.measureText(label.text);
    }
    if (drawWrapped) {
      int wrappedOffset = 0;
      switch (this.direction)
      {
      case 0: 
        // Places the trailing copy one text width plus 35 px behind the moving row, on the side it
        // moves away from.
        drawX -= textWidth() + 35;
        break;
      case 1: 
        drawX += textWidth() + 35;
        if (guard != 0) drawX -= textWidth() + 35;
        break;
      }
      
      // Draws every label again from the shifted origin and stops when the items run out; nothing
      // is drawn if the box width is zero or negative.
      int i = 0; if (0 < this.bounds.width) { do {
          if (i >= this.items.size()) {
            break;
          }
          label = this.items.labelAt(i);
          if (this.direction == 0) {
            label.font.drawLocalizedText(label.text, g, drawX + this.bounds.width - wrappedOffset, y, Graphics.TOP|Graphics.RIGHT);
            if (guard != 0) label.font.drawLocalizedText(label.text, g, drawX + wrappedOffset, y, Graphics.TOP|Graphics.LEFT);
          } else
            label.font.drawLocalizedText(label.text, g, drawX + wrappedOffset, y, Graphics.TOP|Graphics.LEFT);
          wrappedOffset += label.font.measureText(label.text);i++;
        } while (guard == 0);
      }
    }
  }
  /**
   * Sums each label's measured width once and returns the cached total on later calls.
   */
  private int textWidth() {
    int guard = Label.counter;
    
    if (this.cachedWidth < 0) {
      this.cachedWidth = 0;
      for (int i = 0; i < this.items.size(); i++) {
        if (guard != 0) break;
        Label label = this.items.labelAt(i);
        this.cachedWidth += label.font.measureText(label.text);
      }
    }
    return this.cachedWidth;
  }
  
  public final void tick(int elapsed)
  {
    if (this.pauseTicks == 0)
    {
      // Scrolling starts only when the text overflows the box; once set it stays true, and
      // pauseFor only resets the offset.
      if (textWidth() > this.bounds.width)
      {
        this.scrolling = true;
        this.offset += 5;
      }
      
    }
    else {
      this.pauseTicks = ((short)(this.pauseTicks - 1));
    }
  }
  
  /**
   * Returns the scroll to its start and holds it for the given ticks; the count is cast to short,
   * so values above 32767 wrap.
   */
  public final void pauseFor(int ticks)
  {
    this.pauseTicks = ((short)ticks);
    this.offset = 0;
  }
}
