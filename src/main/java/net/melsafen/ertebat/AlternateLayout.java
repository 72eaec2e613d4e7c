package net.melsafen.ertebat;

import java.io.IOException;

// the 240x320 layout for device type 'T': the same geometry as DefaultLayout
public final class AlternateLayout extends DefaultLayout {

    /**
     * Adds nothing to DefaultLayout; any IOException from its constructor reaches the caller.
     */
    public AlternateLayout() throws IOException {
        super();
    }
}
