/*
 * Stores a closed outline as parallel Vectors of Integer x and y coordinates, built from point
 * arrays or as a four-corner rectangle. An outline can be tagged with a key code so it can act as
 * a key. draw strokes each edge from point i to point i+1 and wraps the last point back to the
 * first, and setPointer stores a pointer position.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PolygonShape
{
  /**
   * xPoints and yPoints must stay the same length, because index i in both forms one vertex.
   */
  public Vector xPoints;
  public Vector yPoints;
  public int pointerX;
  public int pointerY;
  public boolean actsAsKey;
  public int keyCode;
  public static boolean flag;
  
  public PolygonShape()
  {
    xPoints = new Vector();
    yPoints = new Vector();
  }
  
  /**
   * yPoints must be at least as long as xPoints, or indexing it throws
   * ArrayIndexOutOfBoundsException.
   */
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
  
  /**
   * Corners run from the top-left towards the right, then down: Rect 10,20,30,40 gives x values
   * 10,40,40,10 and y values 20,20,60,60.
   */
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
  
  /**
   * Same corner order as the Rect constructor, but taken from plain ints.
   */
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
  
  /**
   * Rectangle outline that is also marked as a key carrying the given code.
   */
  public PolygonShape(int x, int y, int width, int height, int key)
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
    actsAsKey = true;
    keyCode = key;if (!BaseCanvas.flag) { return;
    }
    flag = !guard;
  }
  
  /**
   * Point-array outline that is marked as a key with the given code.
   */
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
    this.actsAsKey = true;
    this.keyCode = keyCode;
  }
  
  public final void setPointer(int x, int y)
  {
    this.pointerX = x;
    this.pointerY = y;
  }
  
  /**
   * An empty shape draws nothing, and a single point draws one zero-length line from itself to
   * itself.
   */
  public final void draw(Graphics g, Color color)
  {
    boolean guard = flag;
    g.setColor(color.red, color.green, color.blue);
    
    int i = 0;
    while (i < this.xPoints.size())
    {
      // The modulo closes the outline: with four points, i = 3 joins point 3 back to point 0.
      g.drawLine(((Integer)this.xPoints.elementAt(i)) .intValue(), ((Integer)this.yPoints.elementAt(i)) .intValue(), 
        ((Integer)this.xPoints.elementAt((i + 1)%this.xPoints.size())) .intValue(), 
        ((Integer)this.yPoints.elementAt((i + 1)%this.xPoints.size())) .intValue());
      i++;if (guard) break;
    }
  }
}
