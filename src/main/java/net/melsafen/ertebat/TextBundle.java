package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.IOException;

public final class TextBundle {

    public TextEntry entries[];
    private static final String pathPrefix;

    public TextBundle(String s) {
        DataInputStream datainputstream = null;
        int k = 0;
        try {
            try {
                datainputstream = new DataInputStream(ErtebatMidlet.getMenuResource().openStream(pathPrefix + s));
                entries = new TextEntry[114];
                do {
                    if (k >= entries.length) {
                        return;
                    }
                    entries[k] = new TextEntry(datainputstream.readUTF());
                    k++;
                } while (true);
            } finally {
                if (datainputstream != null) {
                    datainputstream.close();
                }
            }
        } catch (IOException e) {
            return;
        }
    }
    static {
        char[] val = "H".toCharArray();
        for (int i = 0; i < val.length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 38;
                    break;
                case 1:
                    j = 54;
                    break;
                case 2:
                    j = 48;
                    break;
                case 3:
                    j = 4;
                    break;
                default:
                    j = 127;
            }
            val[i] ^= j;
        }
        pathPrefix = new String(val).intern();

    }
}
