/*
 * Wraps an lcdui Image and carries an optional ProgressTransition. The constructor reads the width
 * and height immediately, so a null image fails there.
 */
package net.melsafen;

import javax.microedition.lcdui.Image;

public final class ImageHolder {
    public ProgressTransition transition = null;
    public Image image = null;
    private int width = 0;
    private int height = 0;

    public ImageHolder(Image image) {
        int flag = MelsafenMidlet.counter;
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
        if (flag != 0) {
            BaseCanvas.enabled = !BaseCanvas.enabled;
        }
    }
}
