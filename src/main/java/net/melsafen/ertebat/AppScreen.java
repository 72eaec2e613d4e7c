/*
 * Adapts GestureCanvas to this MIDlet by supplying its images, the backdrop as overlay, the
 * MIDlet's fixed screen size and a fixed bounds rectangle. Images are loaded through the MIDlet's
 * resources with its resource prefix prepended. showCalibration only makes this canvas current,
 * and the models are initialized once onMatched is called.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import net.melsafen.GestureCanvas;
import net.melsafen.Rect;

public final class AppScreen extends GestureCanvas {

    public final void showCalibration() {
        Display.getDisplay(ErtebatMidlet.instance).setCurrent(this);
    }

    protected final void onMatched() {
        ErtebatMidlet.instance.initModels();
    }

    protected final Image loadImage(String name) {
        return ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + name);
    }

    protected final Image getOverlay() {
        return ErtebatMidlet.instance.backdropImage;
    }

    protected final int getContentHeight() {
        return ErtebatMidlet.screenHeight;
    }

    protected final int getContentWidth() {
        return ErtebatMidlet.screenWidth;
    }

    protected final Rect createBounds() {
        return new Rect(10, 120, 220, 165);
    }

}
