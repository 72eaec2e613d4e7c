package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import net.melsafen.MelsafenMidlet;
import net.melsafen.BaseCanvas;
import net.melsafen.ClassResourceLoader;
import net.melsafen.DecodeTable;
import net.melsafen.KeypadTable;
import net.melsafen.PackedResources;
import net.melsafen.PointerCanvas;
import net.melsafen.SaveData;
import net.melsafen.SeededRandom;
import net.melsafen.SliceTransition;
import net.melsafen.SlotStore;
import net.melsafen.SplashCanvas1;
import net.melsafen.SplashCanvas2;
import net.melsafen.StringTable;
import net.melsafen.TileMap;
import net.melsafen.TrackingCanvas;
import net.melsafen.ImageFont;

public class ErtebatMidlet extends MelsafenMidlet {

    private static final String[] strTable;
    public static String[] strings;
    public static PackedResources resources;
    private static PackedResources loader;
    public static ErtebatMidlet instance;
    private StringTable config;
    public static boolean initialized;
    public char[][] glyphs;
    private static GameScreen1 mainScreen;
    private static BaseScene helpScreen;
    private static GameScreen2 resultScreen;
    private static DecodeTable palette;
    public static int state;
    public static Layout1 currentScreen;
    public Image logo, background, buffer;
    private static int[] offsets;
    public TileMap gameModel;
    private Graphics g;
    public static int flowGuard;

    // decode the built-in string tables
    static {
        String[] table = new String[15];
        for (int i = 0; i < table.length; i++) {
            table[i] = decodeStrings(xorToChars(""));
        }
        strTable = table;
        strings = new String[2];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decodeStrings(xorToChars(""));
        }
        offsets = new int[]{};
    }

    public final void exitApp() {
        notifyDestroyed();
    }

    public static PackedResources getLoader() {
        try {
            if (loader == null) {
                loader = new ClassResourceLoader(strTable[13], false);
            }
        } catch (Exception exception) {
        }
        return loader;
    }

    protected void pauseApp() {
    }

    protected void startApp() throws javax.microedition.midlet.MIDletStateChangeException {
        while (instance != null) {
            return;
        }
        initialized = false;
        instance = this;
        boolean flag = false;
        new SeededRandom(System.currentTimeMillis());
        try {
            ImageFont.init(resources = new ClassResourceLoader(strTable[12]));
            try {
                SoundPlayer.initBitsA((short) 0);
                SoundPlayer.initBitsC((short) 0);
                SoundPlayer.initBitsB((short) 0);
                DataInputStream dis = new DataInputStream(resources.openResource(strTable[4]));
                ErtebatMidlet.offsets = new int[9];
                int i = 0;
                do {
                    if (i >= ErtebatMidlet.offsets.length) {
                        break;
                    }
                    ErtebatMidlet.offsets[i] = dis.readShort();
                    i++;
                } while (true);
                i = 0;
                strings = new String[dis.readShort()];
                do {
                    if (i >= strings.length) {
                        break;
                    }
                    strings[i] = dis.readUTF();
                    i++;
                } while (true);
            } catch (Exception exception) {
            }

            SplashCanvas2 splashcanvas2 = new SplashCanvas2(this, resources.loadImage(strTable[7]));
            splashcanvas2.repaint();
            splashcanvas2.serviceRepaints();
            Thread.yield();
            Thread.sleep(500L);
            do {
                // wait until the splash canvas reports its size
                while (screenWidth == 0) {
                    splashcanvas2.repaint();
                    splashcanvas2.serviceRepaints();
                    Thread.yield();
                    screenWidth = splashcanvas2.canvasWidth;
                    screenHeight = splashcanvas2.canvasHeight;
                }
                if (screenWidth >= 176 && screenWidth < 240 && screenHeight >= 208 && screenHeight < 320) {
                    screenWidth = 176;
                    screenHeight = 208;
                } else {
                    screenWidth = 240;
                    screenHeight = 320;
                }
                if (screenWidth == 176) {
                    java.io.InputStream inputstream;
                    try {
                        inputstream = resources.openResource(strTable[6]);
                    } catch (Exception exception1) {
                        inputstream = null;
                    }
                    if (inputstream == null) {
                        screenWidth = 240;
                        screenHeight = 320;
                    }
                }
                if (screenWidth == 240) {
                    java.io.InputStream inputstream1;
                    try {
                        inputstream1 = resources.openResource(strTable[3]);
                    } catch (Exception exception2) {
                        inputstream1 = null;
                    }
                    if (inputstream1 == null) {
                        screenWidth = 176;
                        screenHeight = 208;
                    }
                }
                if (screenWidth == 240) {
                    currentScreen = new MainLayout();
                    PointerCanvas.pointerMode = true;
                } else {
                    currentScreen = new CompactLayout();
                    PointerCanvas.pointerMode = false;
                }
                background = resources.loadImage((new StringBuffer()).append(getPathPrefix()).append(strTable[11]).toString());
                logo = resources.loadImage(strTable[5]);
                buffer = Image.createImage(screenWidth, screenHeight);
                g = Image.createImage(5, 5).getGraphics();
                SliceTransition slicetransition = new SliceTransition(8, 1, 1);
                SplashCanvas1 splashcanvas = new SplashCanvas1(this, resources.loadImage((new StringBuffer()).append(getPathPrefix()).append(strTable[9]).toString()), slicetransition);
                splashcanvas.runTimer(1500);
                Thread.sleep(2000L);
                Object obj = null;
                boolean flag1 = splashcanvas.hasPointerEvents();
                flag = flag1 && screenWidth == 240;
                try {
                    obj = System.getProperty(strTable[8]);
                } catch (Exception exception3) {
                }
                if (obj == null) {
                    obj = strTable[10];
                }
                boolean flag2 = ((String) (obj)).toLowerCase().indexOf(strTable[2]) != -1;
                if (flag2) {
                    glyphs = KeypadTable.rowsSecond;
                } else {
                    glyphs = KeypadTable.rowsFirst;
                }
            } while (false);
        } catch (Exception exception) {
        }
        System.gc();
        if (flag && !GameScreen1.isCalibrated()) {
            ((TrackingCanvas) (new SplashScreen())).start();
            return;
        } else {
            initSettings();
            return;
        }
    }

    protected void destroyApp(boolean flag)
            throws MIDletStateChangeException {
        notifyDestroyed();
    }

    public final void initSettings() {
        int guard = flowGuard;
        state = 0;
        gameModel = new TileMap();
        config = new StringTable();
        String sceneNames[] = {config.entries[0], config.entries[1]};
        String pronNames[] = {config.entries[2], config.entries[3], config.entries[4], config.entries[5]};
        String examples[] = {config.entries[6], config.entries[7], config.entries[8], config.entries[9]};
        SaveData.stringA = config.entries[10];
        SaveData.stringB = config.entries[11];
        SaveData.stringC = config.entries[12];
        SaveData.stringD = config.entries[13];
        SaveData.stringE = config.entries[14];
        SaveData.stringF = config.entries[15];
        SaveData.stringG = config.entries[16];
        if (OptionsStore.instance == null) {
            OptionsStore.instance = new OptionsStore();
        }
        SlotStore.register(OptionsStore.instance);
        SlotStore.register(ProgressStore.getInstance());
        if (ScoreStore.instance == null) {
            ScoreStore.instance = new ScoreStore();
        }
        SlotStore.register(ScoreStore.instance);
        if (ScreenFactory.instance == null) {
            ScreenFactory.instance = new ScreenFactory();
        }
        SlotStore.register(ScreenFactory.instance);

        showMainScreen();
        if (guard != 0) {
            BaseCanvas.flag = !BaseCanvas.flag;
        }
    }

    public static String getPathPrefix() {
        switch (screenWidth) {
            default:
                return strTable[1];
            case 240:
                return strTable[0];
        }
    }

    public static String getFullPrefix() {
        switch (screenWidth) {
            default:
                return (new StringBuffer()).append(strTable[1]).append(strings[0]).append("").toString();
            case 240:
                return (new StringBuffer()).append(strTable[0]).append(strings[0]).append("").toString();
        }
    }

    public static DecodeTable getPalette() {
        if (palette == null) {
            int ai[] = new int[256];
            try {
                DataInputStream datainputstream = new DataInputStream(resources.openResource(strTable[14]));
                for (int i = 0; i < ai.length; i++) {
                    ai[i] = datainputstream.readInt();
                }

                datainputstream.close();
            } catch (Exception exception) {
            }
            for (int j = 1; j < ai.length; j++) {
                if (j % 2 == 1) {
                    ai[j] = ai[j];
                }
            }

            palette = new DecodeTable(ai);
        }
        return palette;
    }

    // releases every screen that is not in the given list
    private static void releaseUnused(Vector vector) {
        if (mainScreen != null && !vector.contains(mainScreen)) {
            mainScreen.releaseResources();
        }
        if (resultScreen != null && !vector.contains(resultScreen)) {
            resultScreen.dispose();
        }
        if (helpScreen != null && !vector.contains(helpScreen)) {
            helpScreen.releaseResources();
        }
        Runtime.getRuntime().gc();
    }

    public final void showMainScreen() {
        Runtime.getRuntime().gc();
        if (mainScreen == null) {
            mainScreen = new GameScreen1();
        }
        mainScreen.prepare();
        GameScreen1 g = mainScreen;
        Display.getDisplay(instance).setCurrent(g);
        g.lastKeyTime = System.currentTimeMillis();
        Vector vector = new Vector();
        vector.addElement(mainScreen);
        releaseUnused(vector);
    }

    public static void collectGarbageA() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageB() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageC() {
        Runtime.getRuntime().gc();
    }

    public final void showResultScreen() {
        Runtime.getRuntime().gc();
        if (resultScreen == null) {
            resultScreen = new GameScreen3();
        }
        resultScreen.prepare(0, (short) 0);
        resultScreen.paint(g);
        Display.getDisplay(instance).setCurrent(resultScreen);
        resultScreen.repaint();
        Vector vector = new Vector();
        vector.addElement(resultScreen);
        releaseUnused(vector);
    }

    public final void showScoreScreen() {
        int guard = flowGuard;
        Runtime.getRuntime().gc();
        if (resultScreen == null) {
            resultScreen = new GameScreen3();
        }
        resultScreen.prepare(-1, (short) 1);
        resultScreen.paint(g);
        Display.getDisplay(instance).setCurrent(resultScreen);
        resultScreen.repaint();
        Vector vector = new Vector();
        vector.addElement(resultScreen);
        releaseUnused(vector);
        if (BaseCanvas.flag) {
            guard++;
            flowGuard = guard;
        }
    }

    public final void showHelpScreen() {
        Runtime.getRuntime().gc();
        if (helpScreen == null) {
            helpScreen = new MainMenuScene();
        }
        helpScreen.prepare();
        helpScreen.paint(g);
        Display.getDisplay(instance).setCurrent(helpScreen);
        helpScreen.repaint();
        Vector vector = new Vector();
        vector.addElement(helpScreen);
        releaseUnused(vector);
    }

    public static void collectGarbageD() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageE() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageF() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageG() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageH() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageI() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageJ() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageK() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageL() {
        Runtime.getRuntime().gc();
    }

    private static char[] xorToChars(String s) {
        char pool[] = s.toCharArray();
        int length;
        do {
            length = pool.length;
            if (length >= 2) {
                return pool;
            }
        } while (length == 0);
        pool[0] ^= 0x70;
        return pool;
    }

    private static String decodeStrings(char[] cs) {
        int len = cs.length;
        int i = 0;
        do {
            char c = cs[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 76;
                    break;
                default:
                    mask = 112;
            }
            cs[i] = (char) (c ^ mask);
            i++;
        } while (i < len);
        return new String(cs).intern();
    }
}
