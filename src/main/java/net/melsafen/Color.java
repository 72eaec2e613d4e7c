/*
 * Holds a 24-bit RGB color in two forms: as one packed int and as separate red, green and blue
 * channels. It is built from either a packed value or three channels.
 */
package net.melsafen;

public final class Color
{
    public short red;
    public short green;
    public short blue;
    public int rgb;
    
    public Color(int rgb)
    {
        boolean guard = Rect.flag;
        
        // Masking drops alpha and any higher bits, so 0xFF336699 stores rgb 0x336699 with red
        // 0x33, green 0x66 and blue 0x99.
        this.rgb = (rgb & 0xFFFFFF);
        this.red = ((short)((rgb >> 16) & 0xFF));
        this.green = ((short)((rgb >> 8) & 0xFF));
        this.blue = ((short)(rgb & 0xFF));
        if (BaseCanvas.flag) { Rect.flag = !guard;
        }
    }
    
    public Color(int red, int green, int blue)
    {
        this.red = ((short)red);
        this.green = ((short)green);
        this.blue = ((short)blue);
        // Each channel must be in 0..255 because the packed value is built without masking.
        this.rgb = ((red << 16) | (green << 8) | blue);
    }
}
