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
    boolean guard = flag;
    this.xPoints = new Vector();this.yPoints = new Vector();
    
    int i = 0;
    while (i < xPoints.length)
    {
      this.xPoints.addElement(new Integer(xPoints[i]));
      this.yPoints.addElement(new Integer(yPoints[i]));i++;if (guard) break;
    }
  }
  
  public PolygonShape(Rect r)
  {
    boolean guard = flag;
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
    if (guard) BaseCanvas.flag = !BaseCanvas.flag;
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
  
  public PolygonShape(int x, int y, int width, int height, int keyCode)
  {
    boolean guard = flag;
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
    depth = keyCode;if (!BaseCanvas.flag) { return;
    }
    flag = !guard;
  }
  
  public PolygonShape(int[] xPoints, int[] yPoints, int keyCode)
  {
    boolean guard = flag;
    this.xPoints = new Vector();
    this.yPoints = new Vector();
    
    int i = 0;
    while (i < xPoints.length)
    {
      this.xPoints.addElement(new Integer(xPoints[i]));
      this.yPoints.addElement(new Integer(yPoints[i]));i++;if (guard) return;if (guard) {
        break;
      }
    }
    this.closed = true;
    this.depth = keyCode;
  }
  
  public final void setOffset(int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }
  
  public final void draw(Graphics g, Color color)
  {
    boolean guard = flag;
    g.setColor(color.red, color.green, color.blue);
    
    int i = 0;
    while (i < this.xPoints.size())
    {
      g.drawLine(((Integer)this.xPoints.elementAt(i)) .intValue(), ((Integer)this.yPoints.elementAt(i)) .intValue(), 
        ((Integer)this.xPoints.elementAt((i + 1)%this.xPoints.size())) .intValue(), 
        ((Integer)this.yPoints.elementAt((i + 1)%this.xPoints.size())) .intValue());
      i++;if (guard) break;
    }
  }
}
