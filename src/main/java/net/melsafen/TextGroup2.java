/*
 * Stacks TextBlock2 children vertically. update gives each child the group's style before laying
 * it out and sums their heights. paint draws each child at the same x, with y advanced by the
 * heights of the children above it.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;

public final class TextGroup2 extends MenuItem {
    public TextBlock2[] items;

    public final void update() {
        boolean flag = debugMode;
        this.height = 0;

        for (int i = 0; i < this.items.length; i++) {
            // Assigned before the child's update, so the child lays out with the group's current
            // style.
            this.items[i].style = this.style;
            this.items[i].update();
            this.height += this.items[i].height;
            if (flag) {
                break;
            }
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        boolean flag = debugMode;

        for (int i = 0; i < this.items.length; i++) {
            this.items[i].paint(graphics, x, y);
            y += this.items[i].height;
            if (flag) {
                break;
            }
        }
    }
}
