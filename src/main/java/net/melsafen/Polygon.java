/*
 * Stores a closed outline as parallel vectors of boxed x and y coordinates, built from point
 * arrays or from rectangles. It draws as segments that join each vertex to the next, with the last
 * vertex wrapping to the first. Constructors that take a key code mark the shape as acting as a
 * key, and a pointer position can be attached. Some constructors also read or update the static
 * counter and BaseCanvas.enabled.
 */
package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Polygon
{
	/**
	 * Element i of xs and element i of ys form one vertex, and drawOutline relies on both vectors
	 * having the same length.
	 */
	public Vector xs;
	public Vector ys;
	public boolean actsAsKey;
	public int keyCode;
	public int pointerX;
	public int pointerY;

	public static int counter;

	public Polygon()
	{
		xs = new Vector();
		ys = new Vector();
	}

	/**
	 * yPoints must be at least as long as xPoints, or the loop throws
	 * ArrayIndexOutOfBoundsException; extra y values are ignored.
	 */
	public Polygon(int xPoints[], int yPoints[])
	{
		xs = new Vector();
		ys = new Vector();
		for (int i = 0; i < xPoints.length; i++)
		{
			xs.addElement(new Integer(xPoints[i]));
			ys.addElement(new Integer(yPoints[i]));
			if (counter != 0)
				break;
		}

	}

	/**
	 * Corners go clockwise on screen: top-left, top-right, bottom-right, bottom-left; e.g.
	 * Rect(10, 20, 30, 40) gives (10,20), (40,20), (40,60), (10,60).
	 */
	public Polygon(Rect rect)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(rect.x));
		xs.addElement(new Integer(rect.x + rect.width));
		xs.addElement(new Integer(rect.x + rect.width));
		xs.addElement(new Integer(rect.x));
		ys.addElement(new Integer(rect.y));
		ys.addElement(new Integer(rect.y));
		ys.addElement(new Integer(rect.y + rect.height));
		ys.addElement(new Integer(rect.y + rect.height));
		if (counter != 0)
		{
			BaseCanvas.enabled = !BaseCanvas.enabled;
		}
	}

	/**
	 * Same corner order as the Rect constructor, but it takes int values, so nothing is narrowed
	 * to short.
	 */
	public Polygon(int x, int y, int width, int height)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(x));
		xs.addElement(new Integer(x + width));
		xs.addElement(new Integer(x + width));
		xs.addElement(new Integer(x));
		ys.addElement(new Integer(y));
		ys.addElement(new Integer(y));
		ys.addElement(new Integer(y + height));
		ys.addElement(new Integer(y + height));
	}

	/**
	 * Rectangle that acts as a key and reports the given keyCode.
	 */
	public Polygon(int x, int y, int width, int height, int keyCode)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(x));
		xs.addElement(new Integer(x + width));
		xs.addElement(new Integer(x + width));
		xs.addElement(new Integer(x));
		ys.addElement(new Integer(y));
		ys.addElement(new Integer(y));
		ys.addElement(new Integer(y + height));
		ys.addElement(new Integer(y + height));
		this.actsAsKey = true;
		this.keyCode = keyCode;
		if (BaseCanvas.enabled)
		{
			counter++;
		}
	}

	/**
	 * Copies points under the same length rule as the two-array constructor, then marks the shape
	 * as a key.
	 */
	public Polygon(int xPoints[], int yPoints[], int key)
	{
		xs = new Vector();
		ys = new Vector();
		for (int i = 0; i < xPoints.length; i++)
		{
			xs.addElement(new Integer(xPoints[i]));
			ys.addElement(new Integer(yPoints[i]));
			if (counter != 0)
				return;
		}

		this.actsAsKey = true;
		keyCode = key;
	}

	public void setPointer(int x, int y)
	{
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Uses i + 1 modulo the size to join the last vertex back to the first, so a four-point
	 * rectangle draws four edges. An empty polygon draws nothing, and a single point draws a
	 * zero-length line.
	 */
	public void drawOutline(Graphics g, Color color)
	{
		g.setColor(color.red, color.green, color.blue);
		for (int i = 0; i < xs.size(); i++)
		{
			g.drawLine(
				((Integer) xs.elementAt(i)).intValue(),
				((Integer) ys.elementAt(i)).intValue(),
				((Integer) xs.elementAt((i + 1) % xs.size())).intValue(),
				((Integer) ys.elementAt((i + 1) % xs.size())).intValue());
			if (counter != 0)
				break;
		}

	}

}
