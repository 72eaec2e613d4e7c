/*
 * Shows a calibration screen on TrackingCanvas and takes its size, overlay image and loaded images
 * from the ErtebatMidlet singleton. showCalibration puts it on the display, and onMatched asks the
 * midlet to set up its models.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import net.melsafen.Rect;
import net.melsafen.TrackingCanvas;

public final class SplashScreen extends TrackingCanvas
{

    public final void showCalibration()
    {
        Display.getDisplay(ErtebatMidlet.instance).setCurrent(this);
    }

    protected final void onMatched()
    {
        ErtebatMidlet.instance.initModels();
    }

    protected final Image loadImage(String name)
    {
        // The name is appended straight after the midlet's path prefix, with no separator added.
        return ErtebatMidlet.resources.getImage((new StringBuffer(String.valueOf(ErtebatMidlet.getPathPrefix()))).append(name).toString());
    }

    protected final Image getOverlayImage()
    {
        return ErtebatMidlet.instance.background;
    }

    protected final int getPanelHeight()
    {
        return ErtebatMidlet.screenHeight;
    }

    protected final int getPanelWidth()
    {
        return ErtebatMidlet.screenWidth;
    }

    protected final Rect createRect()
    {
        return new Rect(10, 120, 220, 165);
    }
}
