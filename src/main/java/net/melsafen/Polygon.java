package net.melsafen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Polygon
{
	public Vector xs;
	public Vector ys;
	public boolean closed;
	public int layer;
	public int offsetX;
	public int offsetY;

	public static int counter;

	public Polygon()
	{
		xs = new Vector();
		ys = new Vector();
	}

	public Polygon(int ax[], int ay[])
	{
		xs = new Vector();
		ys = new Vector();
		for (int i = 0; i < ax.length; i++)
		{
			xs.addElement(new Integer(ax[i]));
			ys.addElement(new Integer(ay[i]));
			if (counter != 0)
				break;
		}

	}

	public Polygon(Rect r)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(r.x));
		xs.addElement(new Integer(r.x + r.width));
		xs.addElement(new Integer(r.x + r.width));
		xs.addElement(new Integer(r.x));
		ys.addElement(new Integer(r.y));
		ys.addElement(new Integer(r.y));
		ys.addElement(new Integer(r.y + r.height));
		ys.addElement(new Integer(r.y + r.height));
		if (counter != 0)
		{
			BaseCanvas.enabled = !BaseCanvas.enabled;
		}
	}

	public Polygon(int px, int py, int wi, int he)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(px));
		xs.addElement(new Integer(px + wi));
		xs.addElement(new Integer(px + wi));
		xs.addElement(new Integer(px));
		ys.addElement(new Integer(py));
		ys.addElement(new Integer(py));
		ys.addElement(new Integer(py + he));
		ys.addElement(new Integer(py + he));
	}

	public Polygon(int px, int py, int wi, int he, int layer)
	{
		xs = new Vector();
		ys = new Vector();
		xs.addElement(new Integer(px));
		xs.addElement(new Integer(px + wi));
		xs.addElement(new Integer(px + wi));
		xs.addElement(new Integer(px));
		ys.addElement(new Integer(py));
		ys.addElement(new Integer(py));
		ys.addElement(new Integer(py + he));
		ys.addElement(new Integer(py + he));
		this.closed = true;
		this.layer = layer;
		if (BaseCanvas.enabled)
		{
			counter++;
		}
	}

	public Polygon(int ax[], int ay[], int l)
	{
		xs = new Vector();
		ys = new Vector();
		for (int i = 0; i < ax.length; i++)
		{
			xs.addElement(new Integer(ax[i]));
			ys.addElement(new Integer(ay[i]));
			if (counter != 0)
				return;
		}

		this.closed = true;
		layer = l;
	}

	public void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public void drawOutline(Graphics g, Color c)
	{
		g.setColor(c.red, c.green, c.blue);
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
