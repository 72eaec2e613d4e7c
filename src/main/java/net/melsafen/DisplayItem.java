/*
 * Abstract menu item: update recomputes its layout, paint draws it at a position, and label yields
 * its text.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public abstract class DisplayItem extends MenuItem {

	public abstract void update();

	public abstract void paint(Graphics g, int x, int y);

	public abstract String label();

    public static boolean flag = false;
}
