package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class TextGroup extends DisplayItem {
	public final void paint(Graphics g, int x, int y) {
		boolean z = flag;
		int i = 0;
		while (i < children.length) {
			children[i].paint(g, x, y);
			y += children[i].priority;
			i++;
			if (z) {
				break;
			}
		}
	}

	public final String label() {
		String s = "";
		boolean flag = DisplayItem.flag;
		int i = 0;
		while (i < children.length) {
			s = new StringBuffer().append(s).append(children[i].label())
					.append(" ").toString();
			i++;
			if (flag) {
				break;
			}
		}
		return s;
	}

	public final void update() {
		boolean flag = DisplayItem.flag;
		priority = 0;
		int i = 0;
		while (i < children.length) {
			children[i].style = style;
			children[i].update();
			priority += children[i].priority;
			i++;
			if (flag) {
				break;
			}
		}
	}

	public TextGroup() {
	}

	public TextBlock2[] children;
}
