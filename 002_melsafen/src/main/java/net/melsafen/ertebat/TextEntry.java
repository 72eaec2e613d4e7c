package net.melsafen.ertebat;

public final class TextEntry extends StringTable {

    public String text;

    public TextEntry(String s) {
        this.text = s;
    }
}
