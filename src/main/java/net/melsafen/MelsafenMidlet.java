/*
 * Abstract MIDlet base that holds static screen dimensions and a counter, which ImageHolder reads.
 */
package net.melsafen;

import javax.microedition.midlet.MIDlet;

public abstract class MelsafenMidlet extends MIDlet {

    public static short screenWidth;
    public static short screenHeight;
    public static int counter;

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
