/*
 * Stacks TextBlock2 children vertically. update gives each child the group's style, updates it and
 * sums the heights. paint draws each child below the previous one, and label joins child labels
 * with a space after each.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class TextGroup extends DisplayItem {
	public final void paint(Graphics g, int x, int y) {
		boolean guard = flag;
		int i = 0;
		while (i < children.length) {
			children[i].paint(g, x, y);
			y += children[i].height;
			i++;
			if (guard) {
				break;
			}
		}
	}

	public final String label() {
		String text = "";
		boolean flag = DisplayItem.flag;
		int i = 0;
		while (i < children.length) {
			text = new StringBuffer().append(text).append(children[i].label())
					.append(" ").toString();
			i++;
			if (flag) {
				break;
			}
		}
		return text;
	}

	public final void update() {
		boolean flag = DisplayItem.flag;
		height = 0;
		int i = 0;
		while (i < children.length) {
			children[i].style = style;
			children[i].update();
			height += children[i].height;
			i++;
			if (flag) {
				break;
			}
		}
	}

	public TextGroup() {
	}

	/**
	 * Must be assigned before any method runs.
	 */
	public TextBlock2[] children;
}
