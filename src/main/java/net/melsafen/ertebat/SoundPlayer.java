package net.melsafen.ertebat;

import javax.microedition.media.PlayerListener;

import net.melsafen.CompletionListener;
import net.melsafen.PointerCanvas;

public abstract class SoundPlayer extends PointerCanvas
    implements Runnable, PlayerListener, CompletionListener
{

    private static short indexA;
    private static short indexC;
    private static short indexB;
    private static short bitsA[];
    private static short bitsC[];
    private static short bitsB[];

    protected SoundPlayer(boolean fullscreen)
    {
        super(fullscreen);
    }

    public static void initBitsA(short word0)
    {
        int guard = GameScreen1.guard;
        bitsA = new short[16];
        short word1 = 1;
        indexA = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsA[indexA] = word1;
                indexA++;
            }
            word1 = (short)((word1 << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    public static void initBitsB(short word0)
    {
        int guard = GameScreen1.guard;
        bitsB = new short[16];
        short word1 = 1;
        indexB = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsB[indexB] = word1;
                indexB++;
            }
            word1 = (short)((word1 << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    public static void initBitsC(short word0)
    {
        int guard = GameScreen1.guard;
        bitsC = new short[16];
        short word1 = 1;
        indexC = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsC[indexC] = word1;
                indexC++;
            }
            word1 = (short)((word1 << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    // Masks the first char of strings shorter than two chars; empty strings pass through
    private static char[] xorChars(String s)
    {
        char ac[] = s.toCharArray();
        char ac1[] = ac;
        do
        {
            if(ac1.length >= 2 || ac1.length == 0)
                return ac;
            ac1 = ac;
        } while(ac1.length == 0);
        ac1[0] = (char)(ac1[0] ^ 3);
        return ac;
    }

    // XORs every char with a five-value repeating key
    private static String decodeString(char ac[])
    {
        int i = 0;
        while(i < ac.length)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 115;
                break;

            case 1:
                key = 107;
                break;

            case 2:
                key = 86;
                break;

            case 3:
                key = 77;
                break;

            default:
                key = 3;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
            i++;
        }
        return (new String(ac)).intern();
    }

    static 
    {
        String as[] = {
            decodeString(xorChars("")), decodeString(xorChars(""))
        };
    }
}
