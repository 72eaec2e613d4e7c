package net.melsafen;

import javax.microedition.midlet.MIDlet;

public abstract class MelsafenMidlet extends MIDlet {

    public static short firstMarker;
    public static short secondMarker;
    public static int guardFlag;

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
