/*
 * Base for menu entries that update and paint themselves at a given position. New items start
 * visible, and the default selection offset is Integer.MIN_VALUE.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem {

	public TextStyle style;
	public int height;
	public boolean visible;

	public abstract void update();

	public abstract void paint(Graphics graphics, int x, int y);

	public MenuItem() {
		visible = true;
	}

	public int getSelectionOffset() {
		return Integer.MIN_VALUE;
	}

	/**
	 * Read by Menu.save to decide whether to append an extra copy of the record.
	 */
	public static boolean debugMode;

}
