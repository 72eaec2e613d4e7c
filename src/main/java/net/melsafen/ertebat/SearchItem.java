package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.IOException;

public final class SearchItem extends StringTable {

    public SearchItem(int i) {
        int j = LanguageSetting.get();
        System.currentTimeMillis();
        DataInputStream datainputstream = null;
        try {
            try {
                datainputstream = new DataInputStream(ErtebatMidlet.getMenuResource().openStream(pathPrefix + i + "." + strings[j]));
                PackageHeader data = header = content = new PackageHeader();
                data.resourceId = i;
                data.formatIndex = j;
                data.title = datainputstream.readUTF();
                data.itemCount = datainputstream.readShort();
                datainputstream.readShort();
                data.hadiths = new String[data.itemCount];
                for (int k = 0; k < data.itemCount; k++) {
                    data.hadiths[k] = datainputstream.readUTF();
                }
            } finally {
                if (datainputstream != null) {
                    datainputstream.close();
                }
            }
        } catch (IOException ioexception) {
        }
        System.currentTimeMillis();
    }

    private static final String pathPrefix;
    public PackageHeader header, content; // the reader names it header, the search content
    static {
        char[] val = "".toCharArray();
        for (int i = 0; i < val.length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 70;
                    break;
                case 1:
                    j = 71;
                    break;
                case 2:
                    j = 25;
                    break;
                case 3:
                    j = 79;
                    break;
                default:
                    j = 31;
            }
            val[i] ^= j;
        }
        pathPrefix = new String(val).intern();

    }
}
