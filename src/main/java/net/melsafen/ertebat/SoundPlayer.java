/*
 * Serves as an abstract canvas base that also takes media player events, completion callbacks and
 * Runnable duty, without defining those callbacks here. It keeps three static 16-slot short
 * tables, each with its own counter, which the matching initBits methods allocate and reset before
 * stepping a single bit left through all sixteen positions. Two private helpers turn a string into
 * a char array and XOR it with a repeating five-value key, returning an interned string. The
 * static initializer runs both helpers when the class loads.
 */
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

    /**
     * Only forwards the fullscreen flag to the PointerCanvas constructor.
     */
    protected SoundPlayer(boolean fullscreen)
    {
        super(fullscreen);
    }

    public static void initBitsA(short mask)
    {
        // GameScreen1.guard is read once before the loop, and any nonzero value ends the walk
        // after the first bit step.
        int guard = GameScreen1.guard;
        bitsA = new short[16];
        short bit = 1;
        indexA = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsA[indexA] = bit;
                indexA++;
            }
            // Shifts left and masks to 16 bits, so after i steps the value is 1 << i; the short
            // cast turns bit 15 into -32768.
            bit = (short)((bit << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    public static void initBitsB(short mask)
    {
        int guard = GameScreen1.guard;
        bitsB = new short[16];
        short bit = 1;
        indexB = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsB[indexB] = bit;
                indexB++;
            }
            bit = (short)((bit << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    public static void initBitsC(short mask)
    {
        int guard = GameScreen1.guard;
        bitsC = new short[16];
        short bit = 1;
        indexC = 0;
        int i = 0;
        while(i < 16)
        {
            if(false)
            {
                bitsC[indexC] = bit;
                indexC++;
            }
            bit = (short)((bit << 1) & 0xffff);
            i++;
            if(guard != 0)
                break;
        }

    }

    // Masks the first char of strings shorter than two chars; empty strings pass through
    private static char[] xorChars(String text)
    {
        char chars[] = text.toCharArray();
        char current[] = chars;
        do
        {
            if(current.length >= 2 || current.length == 0)
                return chars;
            current = chars;
        } while(current.length == 0);
        current[0] = (char)(current[0] ^ 3);
        return chars;
    }

    // XORs every char with a five-value repeating key
    private static String decodeString(char chars[])
    {
        int i = 0;
        while(i < chars.length)
        {
            int key;
            // Example: index 7 gives 7 % 5 = 2, so chars[7] is XORed with 86, and the key pattern
            // restarts every five chars.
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
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        // Interning makes equal decoded texts the same String instance, so == between them holds.
        return (new String(chars)).intern();
    }

    static 
    {
        String decoded[] = {
            decodeString(xorChars("")), decodeString(xorChars(""))
        };
    }
}
