/*
 * Shows a splash image centred on the canvas and makes itself the current display when
 * constructed. runTimer starts the image's progress transition with 1500 ms and repaints in a loop
 * until the transition reports it has finished.
 */
package net.melsafen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas1 extends BaseCanvas
{
  private ImageBox imageBox;
  private Image image;
  private volatile boolean active = false;
  private short canvasWidth;
  private short canvasHeight;
  
  public SplashCanvas1(MelsafenMidlet parent, Image splashImage, ProgressTransition progress)
  {
    super(false);
    this.image = splashImage;
    imageBox = new ImageBox(splashImage);
    imageBox.transition = progress;
    Display.getDisplay(parent).setCurrent(this);
  }
  
  public final void paint(Graphics g)
  {
    this.canvasWidth = ((short)getWidth());
    this.canvasHeight = ((short)getHeight());
    if (this.imageBox != null) {
      // Example: a 240x320 canvas and a 100x50 image draw at (70, 135).
      this.imageBox.paint(g, this.canvasWidth / 2 - this.image.getWidth() / 2, this.canvasHeight / 2 - this.image.getHeight() / 2);
    }
  }
  
  public final void runTimer(int millis)
  {
    this.imageBox.transition.start(1500);
    int guard = PointerCanvas.loopGuard;
    
    while (!this.imageBox.transition.isFinished())
    {
      repaint();
      // serviceRepaints blocks until the pending paint has run, so each loop pass draws one frame
      // before checking the transition again.
      serviceRepaints();
      
      if (guard != 0)
      {
        break;
      }
    }
  }
  
  protected final void keyPressed(int keyCode)
  {
    this.active = false;
  }
}
