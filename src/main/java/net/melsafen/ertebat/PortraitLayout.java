package net.melsafen.ertebat;

// the 176x208 layout for device type 'N': the same geometry as LayoutConfig
public final class PortraitLayout extends LayoutConfig {

    /**
     * Adds nothing of its own; every value comes from LayoutConfig.
     */
    public PortraitLayout() {
        super();
    }
}
