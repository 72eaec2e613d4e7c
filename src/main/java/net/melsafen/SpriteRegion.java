/*
 * Wraps a fixed rectangle of a source image so it can be drawn at any point with one
 * Graphics.drawRegion call, without transformation.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRegion {
    private Image image;
    private int regionX;
    private int regionY;
    public int regionWidth;
    public int regionHeight;

    public SpriteRegion(Image image, int regionX, int regionY, int regionWidth, int regionHeight) {
        this.image = image;
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    public SpriteRegion(Image image, Rect rect) {
        this.image = image;
        this.regionX = rect.x;
        this.regionY = rect.y;
        this.regionWidth = rect.width;
        this.regionHeight = rect.height;
    }

    /**
     * The flags argument is not used. Transform 0 means the region is never rotated or mirrored,
     * and anchor is passed through to place the region relative to destX and destY.
     */
    public final void draw(Graphics g, int flags, int destX, int destY, int anchor) {
        g.drawRegion(
                this.image,
                this.regionX,
                this.regionY,
                this.regionWidth,
                this.regionHeight,
                0,
                destX,
                destY, anchor);
    }

    public final void render(Graphics g, int flags, int destX, int destY, int anchor) {
        draw(g, flags, destX, destY, anchor);
    }

}
