package net.melsafen.ertebat;

// one search hit: the chapter, the entry in it (0 for the chapter title) and the chapter title shown in the list
public final class SearchHit {

    /**
     * chapter and entry are passed to showReader when this hit is chosen.
     */
    public int chapter;
    public int entry;
    public String label;

    public SearchHit(int chapter, int entry, String label) {
        this.chapter = chapter;
        this.entry = entry;
        this.label = label;
    }
}
