/*
 * Loads one chapter's text in the current language from the chapter archive into a PackageHeader
 * that the fields header and content share. The member is read as a UTF title, a short item count,
 * one short that is skipped, and then that many UTF entries into hadiths.
 */
package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.IOException;

public final class SearchItem extends StringTable {

    public SearchItem(int chapter) {
        int language = LanguageSetting.get();
        System.currentTimeMillis();
        DataInputStream input = null;
        // If opening the stream throws, the IOException is swallowed and header and content stay
        // null.
        try {
            try {
                // The member name is pathPrefix, the chapter number, a dot and the language's
                // entry in strings; chapter 5, for example, gives pathPrefix + "5." +
                // strings[language].
                input = new DataInputStream(ErtebatMidlet.getChapterArchive().openStream(pathPrefix + chapter + "." + strings[language]));
                // Both fields are set before any reading, so a read that fails partway leaves them
                // pointing at a partly filled header.
                PackageHeader data = header = content = new PackageHeader();
                data.chapter = chapter;
                data.language = language;
                data.title = input.readUTF();
                data.itemCount = input.readShort();
                input.readShort();
                data.hadiths = new String[data.itemCount];
                for (int k = 0; k < data.itemCount; k++) {
                    data.hadiths[k] = input.readUTF();
                }
            } finally {
                // Closes the stream whether reading finished or threw.
                if (input != null) {
                    input.close();
                }
            }
        } catch (IOException e) {
        }
        System.currentTimeMillis();
    }

    private static final String pathPrefix;
    public PackageHeader header, content; // the reader names it header, the search content
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 31;
            }
            chars[i] ^= key;
        }
        pathPrefix = new String(chars).intern();

    }
}
