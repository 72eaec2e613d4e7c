/*
 * Reads one listing file, named prefix + index + "." + extension, through the given
 * PackedResources.
 */
package net.melsafen;

import java.io.DataInputStream;
import java.io.IOException;

public final class PackIndex
{

    public String title;
   
    public ResourceEntry[] entries;
	public static int checkFlag;

    public PackIndex(int index, String prefix, String extension, PackedResources packedResources){
        super();
        int flag = PackIndex.checkFlag;

        DataInputStream dataInput = null;
        // Any IOException, including a missing file, is swallowed: title and entries stay null, or
        // entries keeps null slots after the last record read.
        try
        {
            dataInput = new DataInputStream(packedResources.openResource(prefix + index + "." + extension));
            // Layout: one ignored byte, a short count, a UTF title, then for each entry a UTF
            // name, a byte kind and a short size.
            dataInput.readByte();
            short count = dataInput.readShort();
            title = dataInput.readUTF();
            entries = new ResourceEntry[count];
            for( int i = 0; i < count; i++ )
            {
                entries[i] = new ResourceEntry(dataInput.readUTF(), dataInput.readByte(), dataInput.readShort());
                if( flag !=0)
                    break;
            }

        }
        catch(IOException e) { }
        finally{
        	if( dataInput != null )
                try
                {
                    dataInput.close();
                }
                catch(IOException e) { }
        }
    }
}
