/*
 * Reads up to 114 UTF strings from one file in the chapter archive and wraps each in a TextEntry.
 * The file path is a masked prefix followed by the given file name.
 */
package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextBundle {

    public TextEntry entries[];
    private static final String pathPrefix;

    /**
     * If opening the stream fails, entries stays null. If reading ends early, for example at end
     * of stream, the IOException is caught and the unread slots stay null.
     */
    public TextBundle(String fileName) {
        DataInputStream input = null;
        int index = 0;
        try {
            try {
                input = new DataInputStream(ErtebatMidlet.getChapterArchive().openStream(pathPrefix + fileName));
                entries = new TextEntry[114];
                do {
                    // Returning here still runs the finally block, so the stream is closed after
                    // the 114th entry.
                    if (index >= entries.length) {
                        return;
                    }
                    entries[index] = new TextEntry(input.readUTF());
                    index++;
                } while (true);
            } finally {
                if (input != null) {
                    input.close();
                }
            }
        } catch (IOException e) {
            return;
        }
    }
    static {
        // The prefix is unmasked by XOR with a key chosen by i % 5; this one-character literal
        // uses only the index-0 key.
        char[] chars = "H".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 127;
            }
            chars[i] ^= key;
        }
        pathPrefix = new String(chars).intern();

    }
}
