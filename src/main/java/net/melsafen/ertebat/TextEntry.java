/*
 * Wraps one title string read by TextBundle and inherits StringTable's static tables.
 */
package net.melsafen.ertebat;

public final class TextEntry extends StringTable {

    public String title;

    public TextEntry(String title) {
        this.title = title;
    }
}
