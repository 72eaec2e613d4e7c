package net.melsafen;

import javax.microedition.midlet.MIDlet;

public abstract class MelsafenMidlet extends MIDlet {

    public static short screenWidth;
    public static short screenHeight;
    public static int counter;
    // the same screen size under the names the other screens read; ErtebatMidlet.startApp sets them together
    public static short width, height, firstShort, secondShort, panelWidth, panelHeight;

    static {
        int[] firstTable = {};
        int[] secondTable = {};
        int[] thirdTable = {};
        int[] fourthTable = {};
        int[] fifthTable = {};
        int[] sixthTable = {};
        int[] seventhTable = {};
    }
}
