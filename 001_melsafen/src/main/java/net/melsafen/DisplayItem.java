package net.melsafen;

import javax.microedition.lcdui.Graphics;

public abstract class DisplayItem {
	public int size;
	public Cell owner;
	public boolean visible = true;

	public abstract void update();

	public abstract void paint(Graphics g, int offx, int offy);

	public abstract String label();

	public int getSelectionIndex() {
		return Integer.MIN_VALUE;
	}

    public static boolean flag = false;
}
