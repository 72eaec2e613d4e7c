/*
 * Fills the screen coordinates, sizes and sprite-sheet source rectangles inherited from Layout,
 * all inside the constructor, and takes several font names from a private string table. The static
 * initializer fills that table with twelve entries before any constructor can run, so every
 * strings[i] index used here already holds a value. Some fields are set to another field's Rect
 * object rather than to new values. The constructor ends by bumping a shared counter when
 * BaseCanvas.enabled is set.
 */
package net.melsafen.ertebat;

import net.melsafen.BaseCanvas;
import net.melsafen.Rect;
import net.melsafen.Size;

/**
 * Declares no fields of its own; every name assigned below is inherited from Layout.
 */
public class LayoutConfig extends Layout {

   
    /**
     * Each call overwrites the inherited fields with the same fixed values. Order matters only for
     * the alias assignments further down, such as colorAreaRect and viewportRect, which must come
     * after the fields they copy or they would pick up whatever those fields held before.
     */
    public LayoutConfig() {
        originX = 63;
        originY = 24;
        cellWidth = 60;
        cellHeight = 36;
        tileWidth = 60;
        tileHeight = 36;
        firstRowY = 50;
        rowSpacing = 25;
        secondRowY = 60;
        secondRowSpacing = 25;
        gridY = 60;
        thirdRowY = 93;
        // These three frames stack down one sheet with no gap: the first ends at y 0+110=110,
        // where the second starts, and the second ends at 110+80=190, where the menu frame starts.
        startSpriteFrames = new Rect(0, 0, 150, 110);
        extraSpriteFrames = new Rect(0, 110, 150, 80);
        menuSpriteFrames = new Rect(0, 190, 130, 22);
        areaX = 80;
        areaY = 103;
        // Front, overlay and back also stack vertically: 0+98=98 starts the overlay, and 98+74=172
        // starts the back strip.
        frontRect = new Rect(0, 0, 118, 98);
        overlayRect = new Rect(0, 98, 118, 74);
        backRect = new Rect(0, 172, 118, 23);
        sideRect = new Rect(0, 0, 15, 98);
        chapterThumbRect = new Rect(15, 25, 15, 12);
        chapterRowRect = new Rect(15, 0, 94, 25);
        chapterCursorRect = new Rect(26, 27, 67, 32);
        chapterListX = 32;
        chapterListY = 60;
        chapterListWidth = 111;
        chapterListHeight = 101;
        // Its origin repeats chapterListX and chapterListY (32, 60), so the bar sits at the list's
        // top-left corner.
        scrollBarRect = new Rect(32, 60, 15, 98);
        arrowHeight = 12;
        // Same numbers as chapterThumbRect, but a separate Rect object.
        thumbRect = new Rect(15, 25, 15, 12);
        titleX = 166;
        titleY = 44;
        listX = 15;
        listY = 72;
        nameX = 105;
        valueX = 30;
        resultCountY = 80;
        statusY = 115;
        rowRect = new Rect(0, 79, 151, 16);
        scrollRect = new Rect(10, 72, 3, 117);
        progressRect = new Rect(10, 52, 157, 3);
        iconSpacing = 12;
        iconSize = 5;
        sidebarRect = new Rect(0, 0, 15, 153);
        arrowIconRect = new Rect(15, 0, 13, 12);
        rightLabelRect = new Rect(21, 12, 83, 20);
        scoreRect = new Rect(15, 32, 58, 17);
        hintRect = new Rect(26, 49, 36, 12);
        new Rect(15, 107, 69, 10);
        minimizeRect = new Rect(57, 3, 10, 7);
        closeRect = new Rect(19, 3, 5, 6);
        leftLabelRect = new Rect(28, 0, 29, 11);
        cursorRect = new Rect(15, 12, 3, 27);
        new Rect(18, 12, 3, 27);
        new Rect(57, 0, 24, 3);
        new Rect(73, 32, 17, 16);
        new Rect(90, 32, 10, 9);
        new Rect(15, 62, 87, 15);
        new Rect(15, 77, 89, 15);
        new Rect(15, 92, 29, 15);
        new Rect(44, 92, 29, 15);
        new Rect(73, 92, 29, 15);
        new Rect(84, 107, 14, 13);
        new Rect(0, 0, 176, 49);
        new Rect(0, 49, 176, 46);
        new Rect(0, 95, 176, 49);
        new Rect(99, 32, 8, 15);
        new Rect(107, 32, 8, 15);
        bodyRect = new Rect(30, 26, 132, 150);
        frameRect = new Rect(15, 26, 132, 150);
        titleRect = new Rect(40, 3, 97, 24);
        // These four are left null for this layout, so any code that reads them gets null rather
        // than a rectangle.
        fontHolder = null;
        bottomRect = null;
        listRect = new Rect(15, 41, 15, 118);
        itemRect = null;
        selectRect = null;
        hoverRect = new Rect(148, 41, 15, 118);
        fontStyle = 3;
        fontMetrics = new Size(14, 23);
        fontSize = 129;
        borderWidth = 2;
        tabSize = 7;
        // Safe to index here because class initialization runs the static block before the
        // constructor body.
        dialogFontName = strings[0];
        topY = 18;
        leftX = 68;
        rightX = 69;
        infoButtonY = 145;
        midX = 68;
        midY = 87;
        spacingX = 127;
        spacingY = 46;
        offsetY = 56;
        new Rect(15, 36, 147, 152);
        new Rect(5, 40, 6, 140);
        offsetX = 58;
        offsetGap = 17;
        // sliderRect and scrollbarRect repeat the values of progressRect and scrollRect as
        // distinct objects.
        sliderRect = new Rect(10, 52, 157, 3);
        scrollbarRect = new Rect(10, 72, 3, 117);
        headerBarRect = new Rect(0, 0, 151, 21);
        arrowRect = new Rect(0, 21, 3, 11);
        headerIconRect = new Rect(3, 21, 29, 11);
        panelWidth = 131;
        marginTop = 43;
        boxHeight = 102;
        lineHeight = 16;
        listHeight = 117;
        labelWidth = 80;
        boxWidth = 125;
        gapWidth = 35;
        labelHeight = 110;
        searchFontName = strings[4];
        searchSmallFontName = strings[3];
        // The three tabs sit side by side on one row: 0+33=33, 33+39=72 and 72+31=103, where the
        // divider begins.
        tabOneRect = new Rect(0, 0, 33, 19);
        tabTwoRect = new Rect(33, 0, 39, 19);
        tabThreeRect = new Rect(72, 0, 31, 19);
        dividerRect = new Rect(103, 0, 24, 3);
        // Header starts just below the 19-high tabs, and the footer starts at 19+28=47, directly
        // under the header.
        headerRect = new Rect(0, 19, 139, 28);
        footerRect = new Rect(0, 47, 142, 32);
        hintBarRect = new Rect(17, 132, 92, 19);
        swatchRect = new Rect(15, 155, 141, 30);
        // settings screen: the colour area is hintBarRect; sprite-sheet frames as in DefaultLayout, scaled (banners = the unnamed 91-wide rects below)
        colorAreaRect = hintBarRect;
        // The banners stack at y 0, 55 and 110. The row cursor starts at 110+23=133, the badge
        // sits beside it at x 102, and swatchFrame starts at 133+20=153.
        firstBannerFrame = new Rect(0, 0, 91, 55);
        secondBannerFrame = new Rect(0, 55, 91, 55);
        thirdBannerFrame = new Rect(0, 110, 91, 23);
        rowCursorFrame = new Rect(0, 133, 102, 20);
        colorAreaBadgeFrame = new Rect(102, 133, 12, 12);
        swatchFrame = new Rect(0, 153, 143, 32);
        optionFontName = strings[0];
        padding = 7;
        previewTitleY = 50;
        optionRowX = 62;
        faceRowY = 87;
        sizeRowY = 110;
        swatchFrameX = 16;
        swatchFrameY = 155;
        new Rect(0, 42, 11, 12);
        new Rect(11, 42, 3, 12);
        new Rect(0, 0, 158, 21);
        new Rect(43, 42, 48, 13);
        new Rect(0, 21, 151, 21);
        new Rect(14, 42, 29, 11);
        new Rect(2, 30, 1, 123);
        new Rect(15, 27, 147, 144);
        new Rect(37, 95, 102, 18);
        new Rect(36, 115, 104, 4);
        new Rect(19, 2, 140, 19);
        new Rect(0, 0, 91, 55);
        new Rect(0, 55, 91, 55);
        new Rect(0, 110, 91, 23);
        // Indexed as [group][entry][pair], with two groups of nine two-name pairs each; for
        // example, fontNames[1][4][0] is strings[7].
        fontNames = (new String[][][]{
                    {
                        {strings[8], strings[6]}, {strings[5], strings[2]}, {strings[5], strings[2]}, {strings[10], strings[1]},
                        {strings[10], strings[1]}, {strings[10], strings[1]}, {strings[10], strings[1]}, {strings[10], strings[1]}, {strings[10], strings[1]}
                    }, {
                        {strings[3], strings[11]}, {strings[3], strings[11]}, {strings[3], strings[11]}, {strings[7], strings[9]},
                        {strings[7], strings[9]}, {strings[7], strings[9]}, {strings[7], strings[9]}, {strings[7], strings[9]}, {strings[7], strings[9]}
                    }
                });
        new Rect(
        15, 0, 146, 250);
        new Rect(0, 390, 200, 14);
        new Rect(0, 376, 200, 14);
        new Rect(0, 404, 200, 14);
        // reader (GameScreen2): list, left-to-right list, title, left and right scroll tracks are the rects above
        viewportRect = bodyRect;
        ltrViewportRect = frameRect;
        titleClipRect = titleRect;
        scrollTrack = listRect;
        rightScrollTrack = hoverRect;
        // The up and down buttons cap the 148-high leftScrollRect starting at y 26. The down
        // button starts at 26+148-15=159 and ends at 174, the track's bottom edge.
        scrollUpRect = new Rect(15, 26, 15, 15);
        scrollDownRect = new Rect(15, 159, 15, 15);
        // Same vertical positions as the left buttons, moved to x 148, the x of hoverRect.
        rightScrollUpRect = new Rect(148, 26, 15, 15);
        rightScrollDownRect = new Rect(148, 159, 15, 15);
        leftScrollRect = new Rect(15, 26, 15, 148);
        trackRect = new Rect(0, 0, 15, 148);
        barRect = new Rect(32, 0, 75, 20);
        selectedMarkRect = new Rect(32, 20, 10, 10);
        submenuMarkRect = new Rect(42, 20, 10, 10);
        buttonRect = new Rect(32, 32, 60, 20);
        caretRect = new Rect(92, 32, 3, 12);
        progressFrameRect = new Rect(32, 56, 60, 36);
        progressBarRect = new Rect(32, 94, 48, 6);
        rightMargin = 4;
        bottomMargin = 38;
        progressBarX = 122;
        progressBarBottomMargin = 15;
        textX = 88;
        textY = 50;
        lineSpacing = 24;
        goToNumberX = 88;
        goToNumberY = 70;
        goToButtonX = 28;
        goToButtonY = 145;
        goToButtonSpacing = 60;
        // Each construction while BaseCanvas.enabled is true adds one to sharedCount.
        if (BaseCanvas.enabled) {
            sharedCount++;
        }
    }

    /**
     * Holds exactly twelve entries, written once by the static block below.
     */
    private static final String strings[];

    static {
        // Works as a state machine. Step starts at -1, so the default case fills slot 0 and then
        // sets slot 1 and step 0. Each case n then fills slot n+1 and moves on, until case 10
        // fills slot 11 and leaves the loop. Every slot is written exactly once.
        String decoded[] = new String[12];
        int slot = 0;
        String masked = "";
        int step = -1;
        decode:
        do {
            // each entry is unmasked with a repeating five-value XOR key
            char[] chars = masked.toCharArray();
            // The key follows k % 5, so index 5 reuses the index-0 key (29), index 6 reuses 6, and
            // so on.
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 29;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 103;
                        break;
                    default:
                        key = 53;
                }
                chars[k] ^= key;
            }
            // Interning makes equal strings share one instance.
            String plain = new String(chars).intern();
            switch (step) {
                case 0:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 2;
                    step = 1;
                    continue;

                case 1:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 3;
                    step = 2;
                    continue;

                case 2:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 4;
                    step = 3;
                    continue;

                case 3:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 5;
                    step = 4;
                    continue;

                case 4:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 6;
                    step = 5;
                    continue;

                case 5:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 7;
                    step = 6;
                    continue;

                case 6:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 8;
                    step = 7;
                    continue;

                case 7:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 9;
                    step = 8;
                    continue;

                case 8:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 10;
                    step = 9;
                    continue;

                case 9:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 11;
                    step = 10;
                    continue;

                case 10:
                    decoded[slot] = plain;
                    break decode;

                default:
                    decoded[slot] = plain;
                    masked = "";
                    slot = 1;
                    step = 0;
                    continue;
            }
        } while (true);
        strings = decoded;
    }
}
