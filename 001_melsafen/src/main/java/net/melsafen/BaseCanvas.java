package net.melsafen;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas extends GameCanvas
{
  protected BaseCanvas(boolean suppressKeyEvents)
  {
    super(suppressKeyEvents);
    setFullScreenMode(true);
  }
  
  public int getGameAction(int keyCode)
  {
    if (keyCode == -20)
    {
      return 8;
    }
    return super.getGameAction(keyCode);
  }
  public static boolean flag;
}
