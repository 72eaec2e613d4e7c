package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.util.Vector;

public final class PackageHeader extends StringTable {

    public String title;
    public byte type;
    public short offset;
    public short length;
    public int itemCount;
    Vector items;
    public String currentName;
    short v1;
    public int resourceId;
    public String hadiths[];
    public short version;
    public int formatIndex;

    public final void readIndex() {
        DataInputStream datainputstream = null;
        int k = 0;
        try {
            datainputstream = new DataInputStream(ErtebatMidlet.getMenuResource().openStream(pathPrefix));
            do {
                currentName = datainputstream.readUTF();
                type = datainputstream.readByte();
                length = datainputstream.readShort();
                offset = datainputstream.readShort();
                if (resourceId != k + 1) {
                    k++;
                } else {
                    break;
                }
            } while (true);
            datainputstream.close();
        } catch (Exception e) {
            return;
        }
    }

    public PackageHeader() {
    }
    private static final String pathPrefix;
    static {
        char[] val = "O\022".toCharArray();
        for (int i = 0; i < val.length; i++) {
            int j = 0;
            switch (i % 5) {
                case 0:
                    j = 39;
                    break;
                case 1:
                    j = 118;
                    break;
                case 2:
                    j = 25;
                    break;
                case 3:
                    j = 88;
                    break;
                default:
                    j = 26;
            }
            val[i] ^= j;
        }
        pathPrefix = new String(val).intern();

    }
}
