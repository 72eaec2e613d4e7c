/*
 * Holds metadata for one chapter. readIndex fills recordTitle, type, entryCount and firstEntry by
 * scanning an index stream in the chapter archive. The stream path is a masked constant, unmasked
 * once in the static initializer.
 */
package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.util.Vector;

public final class PackageHeader extends StringTable {

    public String title;
    public byte type;
    public short firstEntry;
    public short entryCount;
    public int itemCount;
    Vector items;
    public String recordTitle;
    short v1;
    /**
     * One-based position of the record readIndex stops at.
     */
    public int chapter;
    public String hadiths[];
    public short version;
    public int language;

    /**
     * Reads fixed-layout records of UTF title, byte, short and short in turn, and stops after
     * record number chapter. With chapter 3, index goes 0, 1, 2 and the loop breaks on the third
     * record, leaving that record's values. If chapter never matches, for example 0, reads
     * continue until the stream throws. The catch returns quietly, leaving the last record read in
     * the fields.
     */
    public final void readIndex() {
        DataInputStream input = null;
        int index = 0;
        try {
            input = new DataInputStream(ErtebatMidlet.getChapterArchive().openStream(indexPath));
            do {
                recordTitle = input.readUTF();
                type = input.readByte();
                entryCount = input.readShort();
                // entryCount comes before firstEntry in each record, so these two reads must stay
                // in this order.
                firstEntry = input.readShort();
                if (chapter != index + 1) {
                    index++;
                } else {
                    break;
                }
            } while (true);
            input.close();
        } catch (Exception e) {
            return;
        }
    }

    public PackageHeader() {
    }
    private static final String indexPath;
    static {
        // The path is unmasked by XOR with a key that repeats every five characters, chosen by i %
        // 5.
        char[] chars = "O\022".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 26;
            }
            chars[i] ^= key;
        }
        indexPath = new String(chars).intern();

    }
}
