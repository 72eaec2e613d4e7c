package net.melsafen.ertebat;

// layout switches read from the resource header
public final class LayoutOptions {

    // also lay out the right-hand scroll regions, used by the left-to-right texts
    public static boolean mirroredLayout;
}
