/*
 * Boots the application and moves between its screens. startApp reads a binary header from the
 * main resource loader and settles on one of two screen sizes, 176x208 or 240x320, by probing the
 * display and checking which resources exist. It then picks a layout and key map and plays the
 * splash screens, and either shows pointer calibration or calls initModels, which ends in
 * showMenu. Each show method creates its cached static screen on first use, fills its images,
 * fonts and state, makes it current, then calls releaseUnused so the other cached screens drop
 * their heavy references. Resource names come from string tables that the static initializers
 * build before any of this runs.
 */
package net.melsafen.ertebat;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import net.melsafen.MelsafenMidlet;
import net.melsafen.LcgRandom;
import net.melsafen.BaseCanvas;
import net.melsafen.SplashScreen;
import net.melsafen.TouchCanvas;
import net.melsafen.SplashCanvas;
import net.melsafen.PackedResources;
import net.melsafen.ResourceLoader;
import net.melsafen.HuffmanTree;
import net.melsafen.SpriteSheet;
import net.melsafen.TextTable;
import net.melsafen.Menu;
import net.melsafen.SliceTransition;
import net.melsafen.CharTables;
import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;
import net.melsafen.ClassResourceLoader;

public class ErtebatMidlet extends MelsafenMidlet {

    /**
     * Ends the MIDlet at once; under MIDP, notifyDestroyed means the platform does not go on to
     * call destroyApp.
     */
    public final void exitGame() {
        notifyDestroyed();
    }

    /**
     * Opens the archive named by strings[14] on the first call and caches it. If construction
     * throws, the exception is swallowed and null is returned, and the next call tries again, so
     * callers must accept null.
     */
    public static PackedResources getChapterArchive() {
        try {
            if (chapterArchive == null) {
                chapterArchive = new ResourceLoader(strings[14], false);
            }
        } catch (Exception e) {
        }
        return chapterArchive;
    }

    /**
     * Same lazy, retry-on-failure pattern as getChapterArchive, for the archive named by
     * strings[19].
     */
    public static PackedResources getPageArchive() {
        try {
            if (pageArchive == null) {
                pageArchive = new ResourceLoader(strings[19], false);
            }
        } catch (Exception e) {
        }
        return pageArchive;
    }

    /**
     * The platform calls startApp again after each resume from pause, so the check on instance
     * below keeps this setup to the first call. debugMode is sampled once into debug, and that
     * local value decides every labelled break that follows.
     */
    protected void startApp() throws MIDletStateChangeException {
        boolean debug = debugMode;
        if (instance != null) {
            return;
        }

        showMemory = false;
        instance = this;

        boolean touchSupported = false;
        new LcgRandom(System.currentTimeMillis());

        try {
            // The loader for strings[9] becomes both BitmapFont's source and the shared resources
            // field. It must be set before any image or font below is requested.
            BitmapFont.setResourceLoader(resources = new ResourceLoader(strings[9]));

            // Any exception while reading stops the header where it is, and fields not yet read
            // keep whatever values they already held.
            try {
                // Read order: nine shorts into sizes, a device-type byte, the mirrored-layout
                // flag, variant, three bit-set shorts, the third-page flag, the search scope
                // count, a suffix count with that many UTF strings, and last the splash flag.
                DataInputStream headerInput = new DataInputStream(resources
                        .getInputStream(strings[13]));
                // Allocated before reading, so a header cut short leaves zeros in the unread slots
                // instead of the empty array set by the static initializer.
                sizes = new int[9];
                int i = 0;
                reading:
                {
                    header:
                    {
                        while (i < sizes.length) {
                            sizes[i] = headerInput.readShort();
                            i++;
                            // With debugMode set, only the first size is read and the jump lands
                            // at the suffix loop, skipping every field up to the suffix count.
                            // That loop then writes one string into suffixes[0] of the existing
                            // array and leaves before hasSplash, which keeps false.
                            if (debug) {
                                break header;
                            }
                        }
                        deviceType = headerInput.readByte();
                        LayoutOptions.mirroredLayout = headerInput.readBoolean();
                        GameScreen.variant = headerInput.readShort();
                        GameScreen2.setOptionBits(headerInput.readShort());
                        GameScreen2.setItemBits(headerInput.readShort());
                        GameScreen2.setLanguageBits(headerInput.readShort());
                        PlayScreen.hasThirdPage = headerInput.readBoolean();
                        GameScreen.searchScopeCount = headerInput.readShort();

                        // The suffix array is replaced only once its length has been read. If the
                        // header fails earlier, the two-entry array from the static initializer
                        // stays in use.
                        suffixes = new String[headerInput.readShort()];
                    }
                    for (int k = 0; k < suffixes.length; k++) {
                        suffixes[k] = headerInput.readUTF();
                        if (debug) {
                            break reading;
                        }
                    }
                    hasSplash = headerInput.readBoolean();
                }
            } catch (Exception e) {
                // do nothing
            }

            sizing:
            {
                probing:
                {
                    // The splash canvas is the only source of the real display size: after one
                    // paint and a 500 ms pause it is repainted until its width is nonzero. Without
                    // a splash, the size test below works on whatever screenWidth already holds.
                    if (hasSplash) {
                        SplashCanvas splash = new SplashCanvas(this, resources
                                .getImage(strings[4]));
                        splash.repaint();
                        splash.serviceRepaints();
                        Thread.yield();
                        Thread.sleep(500);

                        // wait until the canvas reports its real size
                        while (screenWidth == 0) {
                            splash.repaint();
                            splash.serviceRepaints();
                            Thread.yield();
                            screenWidth = splash.width;
                            screenHeight = splash.height;

                            // Under debugMode the poll ends after one pass and the jump skips the
                            // size test, so the 240x320 assignment below applies.
                            if (debug) {
                                break probing;
                            }
                        }
                    }
                    // Any size from 176 to 239 wide and 208 to 319 tall snaps to 176x208; for
                    // example 200x260 becomes 176x208, while 240x320 or 360x640 falls through to
                    // 240x320. Under debugMode the break is skipped, so the 240x320 assignment
                    // overwrites the snap.
                    if ((screenWidth >= 176 && screenWidth < 240)
                            && (screenHeight >= 208 && screenHeight < 320)) {
                        screenWidth = 176;
                        screenHeight = 208;
                        if (!debug) {
                            break sizing;
                        }
                    }
                }
                screenWidth = 240;
                screenHeight = 320;
            }

            // Checks the chosen size against the resources actually present: a 176-wide setup
            // without the strings[7] resource moves to 240x320.
            if (screenWidth == 176) {
                InputStream testStream = null;
                try {
                    testStream = resources
                            .getInputStream(strings[7]);
                } catch (Exception e) {
                }
                if (testStream == null) {
                    screenWidth = 240;
                    screenHeight = 320;
                }
            }

            // Also reached right after the test above switched to 240. So if neither resource
            // exists, the trace is 176, then 240, then back to 176x208.
            if (screenWidth == 240) {
                InputStream testStream = null;
                try {
                    testStream = resources.getInputStream(strings[2]);
                } catch (Exception e) {

                }
                if (testStream == null) {
                    screenWidth = 176;
                    screenHeight = 208;
                }
            }

            // Device type 78 or 84 selects the layout; any other value leaves layout unset by this
            // block. At 240 wide pointer input is enabled and the block is left. Under debugMode
            // it also falls into the small-screen switch, which replaces the layout and turns
            // pointer input back off.
            layoutSelection:
            {
                if (screenWidth == 240) {
                    switch (deviceType) {
                    case 78:
                        layout = new DefaultLayout();
                        if (debug) {
                            layout = new AlternateLayout();
                        }
                        break;
                    case 84:
                        layout = new AlternateLayout();
                        break;
                    }
                    TouchCanvas.pointerEnabled = true;
                    if (!debug) {
                        break layoutSelection;
                    }
                }
                switch (deviceType) {
                case 78:
                    layout = new PortraitLayout();
                    if (debug) {
                        layout = new LayoutConfig();
                    }
                    break;
                case 84:
                    layout = new LayoutConfig();
                    break;
                }
                TouchCanvas.pointerEnabled = false;
            }

            // Must follow the size decision, because getResourcePrefix picks its path from
            // screenWidth.
            if (hasSplash) {
                SliceTransition slideIn = new SliceTransition(8, 1, 2);
                SplashScreen splash = new SplashScreen(this, resources
                        .getImage(getResourcePrefix()
                                + strings[10]), slideIn);
                splash.runFor(1500);
                splash.waitForExit();
            }

            backdropImage = resources.getImage(getResourcePrefix()
                    + strings[11]);
            spinnerImage = resources.getImage(strings[5]);

            // This one screen-sized back buffer is shared by the chapter list and search screens.
            // The 5x5 scratch surface only serves as the target of the off-screen paint each show
            // method runs before making its screen current.
            backBuffer = Image.createImage(screenWidth, screenHeight);
            scratchGraphics = Image.createImage(5, 5).getGraphics();
            // spinner, background and buffer are second references to the same three images.
            spinner = spinnerImage;
            background = backdropImage;
            buffer = backBuffer;

            // The second splash is always built and run. It is waited on only when hasSplash is
            // set; otherwise a fixed 2-second sleep stands in, and debugMode adds 2 seconds after
            // the wait.
            SliceTransition slideOut = new SliceTransition(8, 1, 1);
            SplashScreen splash = new SplashScreen(this, resources
                    .getImage(getResourcePrefix()
                            + strings[3]), slideOut);
            splash.runFor(1500);
            if (hasSplash) {
                splash.waitForExit();
                if (debug) {
                    Thread.sleep(2000);
                }
            } else {
                Thread.sleep(2000);
            }

            // Calibration is considered only at 240 wide, and only when this last splash canvas
            // reports pointer events.
            touchSupported = splash.hasPointerEvents() && screenWidth == 240;

            // Reads the system property named by strings[8]; if reading throws or gives null,
            // strings[12] is used. When the lowercased value contains strings[6], the alternate
            // key map is chosen, or the default map under debugMode.
            String property = null;
            try {
                property = System.getProperty(strings[8]);
            } catch (Exception e) {
            }
            if (property == null) {
                property = strings[12];
            }
            if (property.toLowerCase().indexOf(strings[6]) != -1) {
                keyMap = CharTables.alternateKeyMap;
                if (debug) {
                    keyMap = CharTables.defaultKeyMap;
                }
            } else {
                keyMap = CharTables.defaultKeyMap;
            }

            // Language index 0 is set before any screen reads it.
            LanguageSetting.set(0);

        } catch (Exception ex) {

        }

        // Reached even when setup above threw, since the outer catch swallows it.
        System.gc();
        // An uncalibrated touch device goes to calibration first; every other case loads the
        // models and opens the menu.
        if (touchSupported && !GameScreen.isCalibrated()) {
            new AppScreen().showCalibration();
        } else {
            initModels();
        }
    }

    /**
     * Builds the sprite sheet and text table, then copies text entries 10 to 16 into Menu's static
     * keys, so the table must hold at least 17 entries. It ends by showing the menu.
     */
    public final void initModels() {
        menuIndex = 0;

        spriteSheet = new SpriteSheet();
        textData = new TextTable();
        String[] floor = {textData.entries[0],
                textData.entries[1]};
        String[] fosh = {textData.entries[2],
                textData.entries[3], textData.entries[4],
                textData.entries[5]};
        String[] ma = {textData.entries[6],
                textData.entries[7], textData.entries[8],
                textData.entries[9]};

        Menu.defaultName = textData.entries[10];
        Menu.saveKey = textData.entries[11];
        Menu.scoreKey = textData.entries[12];
        Menu.levelKey = textData.entries[13];
        Menu.livesKey = textData.entries[14];
        Menu.goldKey = textData.entries[15];
        Menu.stateKey = textData.entries[16];

        showMenu();
    }

    /**
     * Nothing is released on pause; everything stays in memory, and the next startApp returns
     * early.
     */
    protected void pauseApp() {

    }

    /**
     * Ignores unconditional and always reports itself destroyed.
     */
    protected void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        notifyDestroyed();
    }

    /**
     * Returns strings[21] at 240 wide and strings[22] for every other width, including 176.
     */
    public static String getResourcePrefix() {
        switch (ErtebatMidlet.screenWidth) {
        case 240:
            return strings[21];
        default:
            return strings[22];
        }
    }

    /**
     * Same choice as getResourcePrefix, followed by the first suffix. suffixes must hold at least
     * one entry, or suffixes[0] throws ArrayIndexOutOfBoundsException.
     */
    public static String getResourcePrefixWithSuffix() {
        switch (ErtebatMidlet.screenWidth) {
        case 240:
            return strings[21] + suffixes[0] + "";
        default:
            return strings[22] + suffixes[0] + "";
        }
    }

    /**
     * Builds the Huffman tree once and caches it. Three counters come from records 1 to 3 of the
     * record store named by GameScreen2.decodeKey(), each a two-digit number cut from a fixed
     * position. Their sum modulo 4 then divides every odd-indexed entry of a 256-int table read
     * from strings[20].
     */
    public static HuffmanTree loadScoreTable() {
        boolean debug = debugMode;
        if (levelData == null) {
            // Defaults used when the store can't be opened: 3 + 1 + 1 = 5, and 5 % 4 = 1, so the
            // table is left unchanged. With 2, 1 and 0 the divisor is 3, and an odd-indexed entry
            // of 10 becomes 3.
            int tempLives = 3;
            int tempLossRate = 1;
            int leaderSize = 1;
            try {
                RecordStore store = null;
                // Opening with false does not create the store, so a missing store throws
                // RecordStoreException and the defaults stay. Only RecordStoreException is caught,
                // so a record that is too short or not numeric lets its runtime exception leave
                // this method.
                try {
                    store = RecordStore.openRecordStore(GameScreen2.decodeKey(),
                            false);
                    // substring(14, 16) takes the characters at positions 14 and 15; for example,
                    // text "07" there yields 7.
                    tempLives = Integer.parseInt(new String(store
                            .getRecord(1)).substring(14, 16));
                    tempLossRate = Integer.parseInt(new String(store
                            .getRecord(2)).substring(3, 5));
                    leaderSize = Integer.parseInt(new String(store
                            .getRecord(3)).substring(6, 8));
                } finally {
                    // Runs even when a parse throws, so the store is always closed once opened.
                    if (store != null) {
                        store.closeRecordStore();
                    }
                }
            } catch (RecordStoreException ex) {
            }
            // Entries not read because the stream is short or missing stay 0, and the tree is
            // still built and cached from them. Under debugMode only the first int is read and
            // close is skipped.
            int[] borderList = new int[256];
            try {
                DataInputStream inputStream = new DataInputStream(resources
                        .getInputStream(strings[20]));
                reading:
                {
                    for (int i = 0; i < borderList.length; i++) {
                        borderList[i] = inputStream.readInt();
                        if (debug) {
                            break reading;
                        }
                    }
                    inputStream.close();
                }
            } catch (Exception ex) {
            }

            scaling:
            {
                // Only odd indices are scaled: 1, 3, 5, up to 255. Under debugMode the block is
                // left on the first pass, before the tree is built, so levelData stays null and
                // null is returned.
                for (int i = 1; i < borderList.length; i++) {
                    if (debug) {
                        break scaling;
                    }
                    if (i % 2 == 1) {
                        borderList[i] /= ((tempLives + tempLossRate + leaderSize) % 4);
                    }
                }
                levelData = new HuffmanTree(borderList);
            }
        }
        return levelData;
    }

    /**
     * Drops the heavy references of every cached screen not listed in keep, while the screen
     * objects stay cached for reuse. Vector.contains compares with equals, and a null entry in
     * keep is allowed. Each show method calls this after making its own screen current.
     */
    private static void releaseUnused(Vector keep) {
        if (menuScreen != null && !keep.contains(menuScreen)) {
            menuScreen.releaseImages();
        }

        // Cleared field by field, then gc runs at once. showChapterList reloads the images, fonts
        // and buffer before the list is shown again.
        if (chapterListScreen != null && !keep.contains(chapterListScreen)) {
            chapterListScreen.items = null;
            chapterListScreen.background = null;
            chapterListScreen.frame = null;
            chapterListScreen.bufferImage = null;
            chapterListScreen.bufferGraphics = null;
            chapterListScreen.font = null;
            chapterListScreen.topBar = null;
            chapterListScreen.scrollThumb = null;
            chapterListScreen.cursor = null;
            chapterListScreen.rowEdge = null;
            chapterListScreen.buttons = null;
            chapterListScreen.hitRegions = null;
            chapterListScreen.upRegion = null;
            chapterListScreen.downRegion = null;
            chapterListScreen.scrollRegion = null;
            chapterListScreen.itemRegions = null;
            System.gc();
        }

        if (readerScreen != null && !keep.contains(readerScreen)) {
            readerScreen.release();
        }

        if (settingsScreen != null && !keep.contains(settingsScreen)) {
            settingsScreen.release();
        }

        // Cleared in place. showSearch reloads these fields, but resumeSearch does not, so it
        // depends on the previous screen change having kept searchScreen, as showReader does.
        if (searchScreen != null && !keep.contains(searchScreen)) {
            searchScreen.background = null;
            searchScreen.frameImage = null;
            searchScreen.overlay = null;
            searchScreen.buffer = null;
            searchScreen.cursorSprite = null;
            searchScreen.selectionSprite = null;
            searchScreen.font = null;
            searchScreen.smallFont = null;
            searchScreen.queryText = null;
            searchScreen.inputText = null;
            searchScreen.results = null;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * gc runs before the menu loads its resources so the freed memory is available, and
     * lastInputTime restarts once the menu is current.
     */
    public final void showMenu() {
        Runtime.getRuntime().gc();
        if (menuScreen == null) {
            menuScreen = new GameScreen();
        }
        menuScreen.loadResources();
        Display.getDisplay(instance).setCurrent(menuScreen);
        menuScreen.lastInputTime = System.currentTimeMillis();

        Vector keep = new Vector();
        keep.addElement(menuScreen);
        releaseUnused(keep);
    }

    /**
     * Rebuilds the chapter list on every call. It loads size-specific images and regions, shares
     * the sprite tiles and back buffer, and loads a fresh text bundle and font for language 0.
     * Then it starts the list's thread and resets input before the list is shown.
     */
    public final void showChapterList() {
        boolean debug = debugMode;

        Runtime.getRuntime().gc();

        if (chapterListScreen == null) {
            chapterListScreen = new ItemListScreen();
        }
        chapterListScreen.background = resources
                .getImage(getResourcePrefixWithSuffix() + strings[1]);
        chapterListScreen.frame = resources.getImage(getResourcePrefix()
                + strings[0]);
        // Each region is cut from the single frame image by a rectangle from the current layout.
        chapterListScreen.topBar = new ImageRegion(chapterListScreen.frame,
                layout.chapterRowRect);
        chapterListScreen.scrollThumb = new ImageRegion(chapterListScreen.frame,
                layout.chapterThumbRect);
        chapterListScreen.cursor = new ImageRegion(chapterListScreen.frame,
                layout.chapterCursorRect);
        chapterListScreen.rowEdge = new ImageRegion(chapterListScreen.frame,
                layout.sideRect);
        chapterListScreen.buttons = instance.spriteSheet.tiles;
        chapterListScreen.bufferImage = instance.backBuffer;
        chapterListScreen.bufferGraphics = chapterListScreen.bufferImage.getGraphics();
        LanguageSetting.set(0);

        // The font cache is cleared before loading, and the font is built with the shared tree
        // from loadScoreTable.
        BitmapFont.clearCache();
        chapterListScreen.items = new TextBundle(TextEntry.strings[LanguageSetting.get()]);
        chapterListScreen.font = BitmapFont
                .load(
                        layout.fontNames[0][LanguageSetting
                                .get()][0],
                        loadScoreTable());
        chapterListScreen.state = 0;
        // Integer division drops a partial row; for example, a list height of 170 with 20-pixel
        // cursor rows gives 8 visible rows.
        chapterListScreen.visibleRows = layout.chapterListHeight
                / layout.chapterCursorRect.height;

        chapterListScreen.initRegions();
        // Pointer hit regions become active only when the screen reports pointer use.
        if (chapterListScreen.isPointerUsable()) {
            chapterListScreen.activeRegions = chapterListScreen.hitRegions;
        }
        // stopped is cleared before the thread starts, so the new thread does not find the screen
        // marked stopped.
        chapterListScreen.stopped = false;
        new Thread(chapterListScreen).start();

        chapterListScreen.leftPressed = false;
        chapterListScreen.rightPressed = false;
        chapterListScreen.firePressed = false;
        chapterListScreen.inputEnabled = true;
        chapterListScreen.lastKeyTime = System.currentTimeMillis();

        // Paints once off-screen into the scratch surface before the list becomes current.
        chapterListScreen.paint(scratchGraphics);

        Display.getDisplay(instance).setCurrent(chapterListScreen);
        chapterListScreen.repaint();

        Vector keep = new Vector();
        keep.addElement(chapterListScreen);
        releaseUnused(keep);

        // Under debugMode each call flips BaseCanvas.enabled.
        if (debug) {
            BaseCanvas.enabled = !BaseCanvas.enabled;
        }
    }

    /**
     * An entry of -1 opens the chapter directly; any other value opens it at that entry, marked as
     * coming from search. searchScreen is kept so resumeSearch can return to it.
     */
    public final void showReader(int chapter, int entry) {
        boolean fromSearch = entry != -1;

        Runtime.getRuntime().gc();
        if (readerScreen == null) {
            readerScreen = new GameScreen2();
        }

        readerScreen.openChapter(chapter, entry, fromSearch);
        readerScreen.paint(scratchGraphics);
        Display.getDisplay(instance).setCurrent(readerScreen);
        readerScreen.repaint();

        Vector keep = new Vector();
        keep.addElement(readerScreen);
        keep.addElement(searchScreen);
        releaseUnused(keep);
    }

    public final void showSettings() {
        Runtime.getRuntime().gc();

        if (settingsScreen == null) {
            settingsScreen = new PlayScreen();
        }
        // The settings screen is started before its first off-screen paint and before it is shown.
        settingsScreen.start();

        settingsScreen.paint(scratchGraphics);
        Display.getDisplay(instance).setCurrent(settingsScreen);
        settingsScreen.repaint();

        Vector keep = new Vector();
        keep.addElement(settingsScreen);
        releaseUnused(keep);
    }

    public final void showSearch(int scope) {
        boolean debug = debugMode;

        Runtime.getRuntime().gc();
        if (searchScreen == null) {
            searchScreen = new SearchScreen();
        }

        // scope is stored as the search screen's language.
        searchScreen.language = scope;
        searchScreen.background = resources
                .getImage(getResourcePrefixWithSuffix()
                        + strings[18]);
        searchScreen.frameImage = resources.getImage(getResourcePrefix()
                + strings[17]);
        searchScreen.overlay = resources
                .getImage(getResourcePrefixWithSuffix()
                        + strings[15]);
        searchScreen.sprites = instance.spriteSheet.tiles;
        searchScreen.buffer = instance.backBuffer;
        searchScreen.bufferGraphics = searchScreen.buffer.getGraphics();

        // Both fonts use the shared tree from loadScoreTable.
        searchScreen.font = BitmapFont
                .load(layout.searchFontName,
                        loadScoreTable());
        searchScreen.smallFont = BitmapFont
                .load(layout.searchSmallFontName, loadScoreTable());

        searchScreen.cursorSprite = new ImageRegion(searchScreen.frameImage,
                layout.headerRect);
        searchScreen.selectionSprite = new ImageRegion(searchScreen.frameImage,
                layout.rowRect);
        searchScreen.okButtonSprite = new ImageRegion(searchScreen.frameImage,
                layout.footerRect);

        // Both text fields start from the same strings[16] value. Selection, scroll and key timing
        // are reset, so a reopened search starts at the top.
        searchScreen.inputText = strings[16];
        searchScreen.queryText = searchScreen.inputText;
        searchScreen.ready = true;
        searchScreen.stopped = false;
        searchScreen.tapIndex = 0;
        searchScreen.selected = 0;
        searchScreen.lastKeyTime = 0L;
        searchScreen.lastKey = 0;
        // The small font's line height sets the row count; for example, 150 / 14 gives 10 rows,
        // and the remainder is dropped.
        searchScreen.visibleRows = layout.listHeight
                / searchScreen.smallFont.getLineHeight();
        searchScreen.scrollTop = 0;

        // The regions are built before one set of them is selected.
        searchScreen.buildRegions();
        searchScreen.selectRegions();

        new Thread(searchScreen).start();

        searchScreen.paint(scratchGraphics);
        Display.getDisplay(instance).setCurrent(searchScreen);
        searchScreen.repaint();

        Vector keep = new Vector();
        keep.addElement(searchScreen);
        releaseUnused(keep);

        // When BaseCanvas.enabled is set, debugMode becomes the opposite of the value it had on
        // entry.
        if (BaseCanvas.enabled) {
            debugMode = !debug;
        }
    }

    /**
     * Each collectGarbage method from 1 to 9 only asks the runtime to collect garbage and has no
     * other effect.
     */
    public static void collectGarbage1() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage2() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage3() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage4() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage5() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage6() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage7() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage8() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbage9() {
        Runtime.getRuntime().gc();
    }

    /**
     * Returns to the search screen as it was left, reloading nothing, and frees the other screens.
     */
    public final void resumeSearch() {
        Runtime.getRuntime().gc();
        Display.getDisplay(instance).setCurrent(searchScreen);
        searchScreen.repaint();

        Vector keep = new Vector();
        keep.addElement(searchScreen);
        releaseUnused(keep);
    }

    /**
     * Name table filled by the first static initializer and read by getLoader, getPathPrefix,
     * getFullPrefix and getFontTree.
     */
    private static final String[] strTable;
    private static PackedResources loader;
    private static HuffmanTree fontTree;
    /**
     * Set in startApp to the same images as spinnerImage, backdropImage and backBuffer.
     */
    public Image spinner, background, buffer;

    // decode the built-in string tables
    static {
        // Each of the 15 entries goes through the same two steps, xorToChars then decodeString.
        String[] table = new String[15];
        for (int i = 0; i < table.length; i++) {
            table[i] = decodeString(xorToChars(""));
        }
        strTable = table;
    }

    /**
     * Same effect as exitGame.
     */
    public final void exitApp() {
        notifyDestroyed();
    }

    /**
     * Lazy and retried after a failure, like getChapterArchive, but built as a ClassResourceLoader
     * from strTable[13].
     */
    public static PackedResources getLoader() {
        try {
            if (loader == null) {
                loader = new ClassResourceLoader(strTable[13], false);
            }
        } catch (Exception exception) {
        }
        return loader;
    }

    public static String getPathPrefix() {
        // Uses strTable index 0 at 240 wide and index 1 otherwise; listing default first does not
        // change which case matches.
        switch (screenWidth) {
            default:
                return strTable[1];
            case 240:
                return strTable[0];
        }
    }

    /**
     * Same width choice as getPathPrefix, followed by suffixes[0], which must exist.
     */
    public static String getFullPrefix() {
        switch (screenWidth) {
            default:
                return (new StringBuffer()).append(strTable[1]).append(suffixes[0]).append("").toString();
            case 240:
                return (new StringBuffer()).append(strTable[0]).append(suffixes[0]).append("").toString();
        }
    }

    /**
     * Builds a second tree once, from 256 ints read through resources.openResource(strTable[14]).
     * On a read error the ints not yet read stay 0, and the tree is still built and cached, so the
     * read is not retried.
     */
    public static HuffmanTree getFontTree() {
        if (fontTree == null) {
            int weights[] = new int[256];
            try {
                DataInputStream weightInput = new DataInputStream(resources.openResource(strTable[14]));
                for (int i = 0; i < weights.length; i++) {
                    weights[i] = weightInput.readInt();
                }

                weightInput.close();
            } catch (Exception exception) {
            }
            for (int j = 1; j < weights.length; j++) {
                if (j % 2 == 1) {
                    weights[j] = weights[j];
                }
            }

            fontTree = new HuffmanTree(weights);
        }
        return fontTree;
    }

    /**
     * Each collectGarbage method from A to L, like those from 1 to 9, only asks the runtime to
     * collect garbage.
     */
    public static void collectGarbageA() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageB() {
        Runtime.getRuntime().gc();
    }

    public static void collectGarbageC() {
        Runtime.getRuntime().gc();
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

    /**
     * Returns the array unchanged when it is empty or has two or more characters. A single
     * character has its one char XORed with 0x70, and the loop never runs more than once.
     */
    private static char[] xorToChars(String piece) {
        char chars[] = piece.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x70;
        return chars;
    }

    /**
     * XORs each char in place with a mask picked by its position modulo 5: 101, 93, 14, 76 or 112.
     * For example, index 7 gives 7 % 5 = 2, so mask 14. The result is interned, so equal decoded
     * strings share one instance.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        int i = 0;
        while (i < len) {
            char c = chars[i];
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
            chars[i] = (char) (c ^ mask);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Nine fixed values set by the second static initializer and not changed anywhere else in this
     * class.
     */
    public static int[] codes;
    /**
     * Suffixes for names that depend on screen size; the prefix helpers append suffixes[0].
     */
    public static String[] suffixes;
    /**
     * Reset to 0 by initModels.
     */
    public static int menuIndex;
    /**
     * Main loader set in startApp and used by every image, header and weight read.
     */
    public static PackedResources resources;
    private static PackedResources chapterArchive;
    private static PackedResources pageArchive;
    public static boolean showMemory;
    public Image backBuffer;
    /**
     * Set by the first startApp; the show methods pass it to Display.getDisplay.
     */
    public static ErtebatMidlet instance;
    public SpriteSheet spriteSheet;
    private TextTable textData;
    /**
     * Each cached screen is created on its first show and reused afterwards, and releaseUnused
     * empties all but the current ones.
     */
    private static GameScreen menuScreen;
    private static ItemListScreen chapterListScreen;
    private static GameScreen2 readerScreen;
    private static PlayScreen settingsScreen;
    private static SearchScreen searchScreen;
    /**
     * Tree cached by loadScoreTable.
     */
    private static HuffmanTree levelData;
    public static Layout layout;
    /**
     * Key map chosen in startApp from the system property test.
     */
    public char[][] keyMap;
    /**
     * The nine header shorts; an empty array until startApp reads the header.
     */
    public static int[] sizes;
    private static boolean hasSplash;
    /**
     * 78 or 84 picks the layout class in startApp.
     */
    private static byte deviceType;
    /**
     * Graphics of a 5x5 image, used only for off-screen paints.
     */
    private Graphics scratchGraphics;
    public Image spinnerImage;
    public Image backdropImage;
    /**
     * Read by startApp, loadScoreTable, showChapterList and showSearch; showSearch may flip it.
     */
    public static boolean debugMode;
    /**
     * The 23-entry table filled by the second static initializer.
     */
    private static final String[] strings;

    // Pieces shorter than two characters get bit 0x20 of their first character flipped.
    private static char[] toSwappedCaseChars(String piece) {
        // Empty input comes back as is; only a one-character piece is changed.
        char[] chars = piece.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x20;
        return chars;
    }

    /**
     * Same position-keyed XOR as decodeString, with masks 0x27, 0x57, 0x27, 0x62 and 0x20 for
     * positions 0 to 4 modulo 5, so index 5 wraps back to 0x27. The result is interned on return.
     */
    private static String xorDecodeString(char[] chars) {
        int length = chars.length;
        int idx = 0;
        while (idx < length) {
            int charVal = chars[idx];
            switch (idx % 5) {
            case 0:
                charVal ^= 0x27;
                break;
            case 1:
                charVal ^= 0x57;
                break;
            case 2:
                charVal ^= 0x27;
                break;
            case 3:
                charVal ^= 0x62;
                break;
            default:
                charVal ^= 0x20;
                break;
            }
            chars[idx++] = (char) charVal;
        }
        return new String(chars).intern();
    }

    static {
        // A state machine fills two tables in turn. Each pass decodes part into target[targetIdx],
        // then its case picks the next slot and the next piece. state starts at -1, which only the
        // default label matches, so the first pass writes slot 0.
        String[] strArr = new String[23];
        String[] target = strArr;
        String[] decodedStrings = null;
        int targetIdx = 0;
        String part = "l";
        int state = -1;
        decoding:
        do {
            // Two steps: a single-character piece first has bit 0x20 flipped, then every character
            // is XORed by its position.
            char[] chars = toSwappedCaseChars(part);
            String decoded = xorDecodeString(chars);

            switch (state) {
            default:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 1;
                part = "";
                state = 0;
                break;
            case 0:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 2;
                part = "";
                state = 1;
                break;
            case 1:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 3;
                part = "";
                state = 2;
                break;
            case 2:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 4;
                part = "";
                state = 3;
                break;
            case 3:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 5;
                part = "";
                state = 4;
                break;
            case 4:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 6;
                part = "F;S";
                state = 5;
                break;
            case 5:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 7;
                part = "";
                state = 6;
                break;
            case 6:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 8;
                part = "";
                state = 7;
                break;
            case 7:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 9;
                part = "f";
                state = 8;
                break;
            case 8:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 10;
                part = "";
                state = 9;
                break;
            case 9:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 11;
                part = "";
                state = 10;
                break;
            case 10:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 12;
                part = "";
                state = 11;
                break;
            case 11:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 13;
                part = "d";
                state = 12;
                break;
            case 12:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 14;
                part = "f";
                state = 13;
                break;
            case 13:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 15;
                part = "h";
                state = 14;
                break;
            case 14:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 16;
                part = "";
                state = 15;
                break;
            case 15:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 17;
                part = "l";
                state = 16;
                break;
            case 16:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 18;
                part = "";
                state = 17;
                break;
            case 17:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 19;
                part = "f";
                state = 18;
                break;
            case 18:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 20;
                part = "p";
                state = 19;
                break;
            case 19:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 21;
                part = "K";
                state = 20;
                break;
            case 20:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 22;
                part = "T";
                state = 21;
                break;
            case 21:
                // Slot 22 ends the 23-entry table, which is held in decodedStrings while the walk
                // moves on to a new two-entry array for the suffixes.
                target[targetIdx] = decoded;
                decodedStrings = strArr;
                codes = new int[] {4, 5, 7, 2, 4, 6, 3, 5, 7};

                strArr = new String[2];
                target = strArr;
                targetIdx = 0;
                part = "";
                state = 22;
                break;
            case 22:
                target[targetIdx] = decoded;
                target = strArr;
                targetIdx = 1;
                part = "";
                state = 23;
                break;
            case 23:
                target[targetIdx] = decoded;
                // The last suffix ends the walk. The defaults set here (no splash, empty sizes,
                // memory display off) hold until startApp reads the header.
                suffixes = strArr;

                showMemory = false;
                sizes = new int[] {};

                hasSplash = false;
                break decoding;
            }
        } while (true);
        // strings is final, so it is assigned only once, after the walk ends.
        strings = decodedStrings;
    }
}
