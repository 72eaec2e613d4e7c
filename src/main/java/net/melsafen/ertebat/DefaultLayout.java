/*
 * Sets the inherited Layout fields to fixed values for one screen layout: coordinates, sizes, and
 * Rect frames cut from sprite sheets, plus font names and a table of font pairs. All font names
 * come from decodedStrings. That static array is filled through decode when the class is
 * initialised, so it is ready before the constructor reads it. Most Rect fields get a new object,
 * but some are assigned another field's object.
 */
package net.melsafen.ertebat;

import java.io.IOException;

import net.melsafen.Rect;
import net.melsafen.Size;

public class DefaultLayout extends Layout {

    /**
     * Line order matters where one field is set from another. colorAreaRect, viewportRect,
     * titleClipRect and scrollTrack take references to rects assigned earlier, so those earlier
     * assignments must stay above them.
     */
    public DefaultLayout() throws IOException {
        cellWidth = 72;
        cellHeight = 48;
        tileWidth = 72;
        tileHeight = 48;
        iconWidth = 72;
        iconHeight = 48;
        menuY = 139;
        firstRowY = 80;
        rowSpacing = 36;
        secondRowY = 100;
        secondRowSpacing = 36;
        gridY = 100;
        thirdRowY = 145;
        // The three sprite frames are stacked in one column. The extra frames start at 0 + 160 =
        // 160 and the menu frames at 160 + 120 = 280, so changing one height means shifting every
        // frame below it.
        startSpriteFrames = new Rect(0, 0, 200, 160);
        extraSpriteFrames = new Rect(0, 160, 200, 120);
        menuSpriteFrames = new Rect(0, 280, 180, 30);
        selectedIndex = -1;
        contentRect = new Rect(0, 0, 182, 111);
        // This layout leaves contentFrameRect, frontRect, sidebarRect and sidebarIconRect null, so
        // any code that reads them must handle null.
        contentFrameRect = null;
        contentFooterRect = new Rect(0, 111, 182, 35);
        hoverRect = new Rect(0, 0, 19, 145);
        overlayRect = new Rect(19, 36, 19, 13);
        itemRect = new Rect(19, 0, 114, 36);
        backRect = new Rect(38, 36, 46, 33);
        chapterListX = 54;
        chapterListY = 99;
        chapterListWidth = 132;
        chapterListHeight = 147;
        chapterThumbRect = new Rect(17, 34, 17, 16);
        chapterRowRect = new Rect(17, 0, 112, 34);
        chapterCursorRect = new Rect(17, 50, 112, 34);
        scrollBarRect = new Rect(54, 99, 17, 140);
        arrowHeight = 16;
        thumbRect = new Rect(17, 34, 17, 16);
        titleX = 227;
        titleY = 60;
        listX = 22;
        listY = 111;
        nameX = 145;
        valueX = 42;
        resultCountY = 120;
        statusY = 165;
        rowRect = new Rect(0, 101, 205, 20);
        scrollRect = new Rect(13, 111, 6, 185);
        progressRect = new Rect(13, 75, 214, 6);
        iconSpacing = 17;
        iconSize = 16;
        frameRect = new Rect(0, 0, 19, 252);
        arrowRect = new Rect(19, 0, 19, 14);
        headerBarRect = new Rect(38, 15, 113, 26);
        primaryButtonRect = new Rect(20, 41, 72, 21);
        secondaryButtonRect = new Rect(28, 62, 54, 15);
        listRect = new Rect(38, 0, 18, 15);
        headerIconRect = new Rect(22, 0, 13, 15);
        captionRect = new Rect(56, 0, 45, 15);
        sliderRect = new Rect(20, 15, 5, 24);
        bodyRect = new Rect(34, 32, 186, 250);
        frontRect = null;
        titleRect = new Rect(46, 3, 148, 24);
        // The left scroll bar is laid out as an up arrow at 30..45, a track at 49..260 (49 + 211)
        // and a down arrow at 265..280. leftScrollRect covers the whole 30..280 span with its
        // height of 250.
        scrollUpRect = new Rect(17, 30, 17, 15);
        scrollDownRect = new Rect(17, 265, 17, 15);
        scrollTrackRect = new Rect(17, 49, 17, 211);
        sidebarRect = null;
        sidebarIconRect = null;
        sideRect = new Rect(0, 0, 17, 140);
        fontStyle = 3;
        fontMetrics = new Size(16, 29);
        fontSize = 176;
        fontFace = 3;
        tabSize = 10;
        optionFontName = decodedStrings[1];
        topY = 24;
        leftX = 86;
        rightX = 110;
        infoButtonY = 219;
        midX = 89;
        midY = 133;
        spacingX = 196;
        spacingY = 55;
        offsetY = 85;
        offsetX = 72;
        offsetGap = 21;
        // This has the same numbers as progressRect but is a separate object, unlike the shared
        // references further down; scrollbarRect and scrollRect are likewise equal but distinct.
        cursorRect = new Rect(13, 75, 214, 6);
        scrollbarRect = new Rect(13, 111, 6, 185);
        popupRect = new Rect(0, 0, 205, 39);
        markerRect = new Rect(0, 39, 5, 16);
        popupLabelRect = new Rect(5, 39, 45, 15);
        panelWidth = 176;
        marginTop = 60;
        boxHeight = 156;
        lineHeight = 22;
        listHeight = 185;
        labelWidth = 125;
        boxWidth = 194;
        gapWidth = 51;
        labelHeight = 150;
        searchFontName = decodedStrings[5];
        searchSmallFontName = decodedStrings[6];
        // The three tabs are 44 wide and start at x 0, 44 and 88, so the divider begins at 3 * 44
        // = 132, right after the third tab.
        tabOneRect = new Rect(0, 0, 44, 21);
        tabTwoRect = new Rect(44, 0, 44, 21);
        tabThreeRect = new Rect(88, 0, 44, 21);
        dividerRect = new Rect(132, 0, 28, 5);
        headerRect = new Rect(0, 21, 186, 36);
        footerRect = new Rect(0, 58, 192, 43);
        hintRect = new Rect(25, 203, 141, 29);
        swatchRect = new Rect(25, 237, 190, 41);
        // settings screen: the colour area is hintRect (MainLayout's sectionArea);
        // sprite-sheet frames: the three category banners (as MainLayout's unnamed 122-wide rects), row cursor, picker badge, swatch frame
        colorAreaRect = hintRect;
        // The banners start at y 0, 76 and 152 (76 + 76), and the third is 32 high, ending at 184
        // where the row cursor starts. The cursor's 27 rows end at 211, where swatchFrame begins,
        // and the 16-pixel badge sits at x 140, just right of the 140-wide cursor.
        firstBannerFrame = new Rect(0, 0, 122, 76);
        secondBannerFrame = new Rect(0, 76, 122, 76);
        thirdBannerFrame = new Rect(0, 152, 122, 32);
        rowCursorFrame = new Rect(0, 184, 140, 27);
        colorAreaBadgeFrame = new Rect(140, 184, 16, 16);
        swatchFrame = new Rect(0, 211, 192, 43);
        dialogFontName = decodedStrings[1];
        padding = 10;
        previewTitleY = 71;
        optionRowX = 95;
        faceRowY = 127;
        sizeRowY = 163;
        swatchFrameX = 24;
        swatchFrameY = 236;
        // reader (GameScreen2): the list, title and left scroll bar are the rects above; the right-hand
        // scroll bar and the left-to-right list are MainLayout's unnamed rects
        viewportRect = bodyRect;
        ltrViewportRect = new Rect(22, 31, 186, 250);
        // titleClipRect and scrollTrack, like viewportRect and colorAreaRect, hold the same Rect
        // objects as titleRect, scrollTrackRect, bodyRect and hintRect, so a change made to the
        // object through one field is seen through the other.
        titleClipRect = titleRect;
        scrollTrack = scrollTrackRect;
        leftScrollRect = new Rect(17, 30, 17, 250);
        // The right bar repeats the left bar's vertical layout: arrows at 30 and 265, and a
        // 211-high track from 49. Its track sits at x 207 while its arrows sit at x 204.
        rightScrollTrack = new Rect(207, 49, 17, 211);
        rightScrollUpRect = new Rect(204, 30, 17, 15);
        rightScrollDownRect = new Rect(204, 265, 17, 15);
        trackRect = new Rect(0, 0, 17, 250);
        barRect = new Rect(40, 0, 100, 24);
        selectedMarkRect = new Rect(40, 24, 12, 12);
        submenuMarkRect = new Rect(52, 24, 12, 12);
        buttonRect = new Rect(40, 40, 80, 24);
        caretRect = new Rect(120, 40, 4, 16);
        progressFrameRect = new Rect(40, 70, 72, 48);
        progressBarRect = new Rect(40, 120, 56, 8);
        rightMargin = 5;
        bottomMargin = 50;
        progressBarX = 176;
        progressBarBottomMargin = 20;
        textX = 120;
        textY = 100;
        lineSpacing = 30;
        goToNumberX = 120;
        goToNumberY = 130;
        goToButtonX = 40;
        goToButtonY = 219;
        goToButtonSpacing = 80;

        // The table is read as fontNames[group][category][0 or 1], and each of the two groups
        // holds nine pairs. Category indexes 0 to 8 are valid; any other index throws
        // ArrayIndexOutOfBoundsException.
        fontNames = new String[][][]{
            {
                {decodedStrings[5], decodedStrings[2]},
                {decodedStrings[0], decodedStrings[4]},
                // categories 2..8 (the third settings category reads 3) use the fonts of category 1, as in LayoutConfig's [2][9][2]
                {decodedStrings[0], decodedStrings[4]}, {decodedStrings[0], decodedStrings[4]}, {decodedStrings[0], decodedStrings[4]}, {decodedStrings[0], decodedStrings[4]},
                {decodedStrings[0], decodedStrings[4]}, {decodedStrings[0], decodedStrings[4]}, {decodedStrings[0], decodedStrings[4]}
            },
            {
                {decodedStrings[3], decodedStrings[6]},
                {decodedStrings[3], decodedStrings[6]},
                {decodedStrings[3], decodedStrings[6]}, {decodedStrings[3], decodedStrings[6]}, {decodedStrings[3], decodedStrings[6]}, {decodedStrings[3], decodedStrings[6]},
                {decodedStrings[3], decodedStrings[6]}, {decodedStrings[3], decodedStrings[6]}, {decodedStrings[3], decodedStrings[6]}
            }
        };
        // these instances are never stored
        new Rect(22, 0, 196, 250);
        new Rect(0, 390, 200, 14);
        new Rect(0, 376, 200, 14);
        new Rect(0, 404, 200, 14);
    }

    // each character is XORed with a repeating five-value key
    private static String decode(String encoded) {
        // toCharArray returns a new array, so the argument string is left unchanged. XOR with the
        // same key undoes itself, so running a result through decode again gives back the input.
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // pos % 5 cycles the key: characters 0, 5, 10 use the first key, 1, 6, 11 the second,
            // and so on.
            switch (pos % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // intern returns the shared canonical instance, so equal decoded strings are the same
        // object.
        return new String(chars).intern();
    }

    /**
     * As a static field this array is filled once, at class initialisation. Slots 0 to 6 cover
     * every index the constructor reads.
     */
    private static final String[] decodedStrings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(",")
    };
}
