package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PolygonShape
{
  public Vector xPoints;
  public Vector yPoints;
  public int offsetX;
  public int offsetY;
  public boolean closed;
  public int depth;
  public static boolean flag;
  
  public PolygonShape()
  {
    xPoints = new Vector();
    yPoints = new Vector();
  }
  
  public PolygonShape(int[] xPoints, int[] yPoints)
  {
    boolean bool = flag;
    this.xPoints = new Vector();this.yPoints = new Vector();
    
    int i = 0;
    while (i < xPoints.length)
    {
      this.xPoints.addElement(new Integer(xPoints[i]));
      this.yPoints.addElement(new Integer(yPoints[i]));i++;if (bool) break;
    }
  }
  
  public PolygonShape(Rect r)
  {
    boolean bool = flag;
    xPoints = new Vector();
    yPoints = new Vector();
    this.xPoints.addElement(new Integer(r.x));
    this.xPoints.addElement(new Integer(r.x + r.width));
    this.xPoints.addElement(new Integer(r.x + r.width));
    this.xPoints.addElement(new Integer(r.x));
    this.yPoints.addElement(new Integer(r.y));
    this.yPoints.addElement(new Integer(r.y));
    this.yPoints.addElement(new Integer(r.y + r.height));
    this.yPoints.addElement(new Integer(r.y + r.height));
    if (bool) BaseCanvas.flag = !BaseCanvas.flag;
  }
  
  public PolygonShape(int x, int y, int width, int height)
  {
    xPoints = new Vector();
    yPoints = new Vector();
    
    xPoints.addElement(new Integer(x));
    xPoints.addElement(new Integer(x + width));
    xPoints.addElement(new Integer(x + width));
    xPoints.addElement(new Integer(x));
    yPoints.addElement(new Integer(y));
    yPoints.addElement(new Integer(y));
    yPoints.addElement(new Integer(y + height));
    yPoints.addElement(new Integer(y + height));
  }
  
  public PolygonShape(int x, int y, int width, int height, int cornerRadius)
  {
    boolean bool = flag;
    xPoints = new Vector();
    yPoints = new Vector();
    
    xPoints.addElement(new Integer(x));
    xPoints.addElement(new Integer(x + width));
    xPoints.addElement(new Integer(x + width));
    xPoints.addElement(new Integer(x));
    yPoints.addElement(new Integer(y));
    yPoints.addElement(new Integer(y));
    yPoints.addElement(new Integer(y + height));
    yPoints.addElement(new Integer(y + height));
    closed = true;
    depth = cornerRadius;if (!BaseCanvas.flag) { return;
    }
    flag = !bool;
  }
  
  public PolygonShape(int[] xPoints, int[] yPoints, int cornerRadius)
  {
    boolean bool = flag;
    this.xPoints = new Vector();
    this.yPoints = new Vector();
    
    int i = 0;
    while (i < xPoints.length)
    {
      this.xPoints.addElement(new Integer(xPoints[i]));
      this.yPoints.addElement(new Integer(yPoints[i]));i++;if (bool) return;if (bool) {
        break;
      }
    }
    this.closed = true;
    this.depth = cornerRadius;
  }
  
  public final void setOffset(int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  public final void draw(Graphics gr, Color color)
  {
    boolean bool = flag;
    gr.setColor(color.red, color.green, color.blue);
    
    int i = 0;
    while (i < this.xPoints.size())
    {
      gr.drawLine(((Integer)this.xPoints.elementAt(i)) .intValue(), ((Integer)this.yPoints.elementAt(i)) .intValue(), 
        ((Integer)this.xPoints.elementAt((i + 1)%this.xPoints.size())) .intValue(), 
        ((Integer)this.yPoints.elementAt((i + 1)%this.xPoints.size())) .intValue());
      i++;if (bool) break;
    }
  }
}
