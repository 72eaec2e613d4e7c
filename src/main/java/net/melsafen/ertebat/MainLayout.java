/*
 * MainLayout gives its inherited Layout fields fixed sizes, offsets and rectangles. These cover
 * the panels, buttons, scrollbar, dialog and list areas, plus font names and a nested table of
 * option labels. Every string it uses comes from STRINGS, which is filled by decode when the class
 * is initialised, so the strings exist before any constructor runs. The constructor reads
 * Layout.initFlag before assigning anything. If that flag is nonzero, it flips the shared static
 * BaseCanvas.flag as its last step.
 */
package net.melsafen.ertebat;

import java.io.IOException;

import net.melsafen.BaseCanvas;
import net.melsafen.Rect;
import net.melsafen.Size;

public final class MainLayout extends Layout {
    /** Decoded string constants */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /** Reverses the XOR obfuscation applied to this class's string constants. */
    private static String decode(String text) {
        // Works on a char array copy of the input, so the argument string itself is not changed.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by position. For example, index 7 gives 7 % 5 = 2
            // and key 89, and index 10 wraps back to key 76. XOR is its own inverse, so decoding
            // an output again gives back the input.
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 73;
                    break;
            }
            // XOR of two values below 65536 stays within char range, so the cast loses no bits.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal decoded strings are the same reference.
        return new String(chars).intern();
    }

    public MainLayout() throws IOException {
        // The flag is captured here, before any field is assigned, and acted on only at the end of
        // the constructor.
        int flag = Layout.initFlag;

        this.gapHeight = 72;
        this.buttonWidth = 48;
        this.buttonHeight = 80;
        this.tabHeight = 58;
        this.secondaryX = 124;
        this.panelOffset = 142;
        // The three panels stack in one 182-wide column. The body starts at 151, where the top
        // ends, and the bottom starts at 266 = 151 + 115, ending at 301.
        this.topPanel = new Rect(0, 0, 182, 151);
        this.bodyPanel = new Rect(0, 151, 182, 115);
        this.bottomPanel = new Rect(0, 266, 182, 35);
        new Rect(0, 0, 19, 145);
        new Rect(19, 36, 19, 13);
        new Rect(19, 0, 114, 36);
        new Rect(38, 36, 46, 33);
        this.iconGap = 17;
        this.sidebar = new Rect(0, 0, 19, 252);
        new Rect(19, 0, 19, 14);
        new Rect(38, 15, 112, 26);
        new Rect(20, 41, 72, 21);
        new Rect(33, 62, 46, 15);
        new Rect(20, 138, 110, 15);
        new Rect(38, 0, 18, 15);
        new Rect(22, 0, 13, 15);
        new Rect(56, 0, 45, 15);
        new Rect(20, 15, 5, 24);
        new Rect(25, 15, 5, 24);
        new Rect(101, 0, 28, 5);
        new Rect(93, 41, 23, 21);
        new Rect(116, 41, 11, 12);
        new Rect(20, 77, 120, 20);
        new Rect(20, 97, 120, 20);
        new Rect(20, 117, 40, 20);
        new Rect(60, 117, 40, 20);
        new Rect(100, 117, 40, 20);
        new Rect(130, 138, 21, 20);
        new Rect(0, 0, 240, 59);
        new Rect(0, 59, 240, 64);
        new Rect(0, 123, 240, 53);
        new Rect(127, 41, 12, 24);
        new Rect(139, 41, 12, 24);
        new Rect(34, 32, 186, 250);
        new Rect(22, 31, 186, 250);
        new Rect(64, 3, 110, 24);
        new Rect(18, 30, 17, 15);
        new Rect(18, 265, 17, 15);
        new Rect(18, 49, 17, 211);
        new Rect(204, 30, 17, 15);
        new Rect(204, 265, 17, 15);
        new Rect(207, 49, 17, 211);
        new Size(16, 29);
        new Rect(18, 49, 210, 242);
        new Rect(7, 52, 8, 236);
        this.leftWidth = 72;
        this.rowGap = 21;
        this.divider = new Rect(13, 75, 214, 6);
        this.scrollbar = new Rect(13, 111, 6, 185);
        new Rect(0, 0, 205, 39);
        new Rect(0, 39, 5, 16);
        new Rect(5, 39, 45, 15);
        this.rightX = 176;
        this.topY = 60;
        this.innerWidth = 156;
        this.headerY = 22;
        this.maxWidth = 185;
        this.innerHeight = 194;
        this.tabWidth = 51;
        this.rightMargin = 220;
        this.scrollOffset = 0;
        this.indent = 75;
        // These indexes, and those used in optionLabels, must stay below 12, the length of
        // STRINGS.
        this.labelText = STRINGS[8];
        this.searchFontName = STRINGS[7];
        // These rectangles form one row, 21 high. Buttons 44 wide sit at x 0, 44 and 88. The press
        // bar starts at 132 = 88 + 44, but it is only 5 high.
        this.buttonA = new Rect(0, 0, 44, 21);
        this.buttonB = new Rect(44, 0, 44, 21);
        new Rect(88, 0, 44, 21);
        this.pressBar = new Rect(132, 0, 28, 5);
        this.toolbar = new Rect(0, 21, 186, 36);
        this.footer = new Rect(0, 58, 192, 43);
        this.sectionArea = new Rect(25, 203, 141, 29);
        this.buttonBar = new Rect(25, 237, 190, 41);
        this.optionFontName = STRINGS[9];
        this.spacing = 10;
        this.selectedRow = 71;
        this.colOne = 95;
        this.colTwo = 127;
        this.colThree = 163;
        this.highlightRow = 24;
        this.lowerLimit = 236;
        this.arrowLeft = new Rect(0, 27, 13, 15);
        this.arrowRight = new Rect(18, 27, 5, 16);
        this.headerBar = new Rect(0, 0, 216, 27);
        this.searchBox = new Rect(23, 27, 68, 17);
        this.contentArea = new Rect(5, 47, 1000, 197);
        this.panel = new Rect(21, 43, 200, 216);
        // The OK button and progress bar share x 42 and width 156. The bar starts at 177, one unit
        // below the button's last row at 145 + 31 - 1 = 175.
        this.okButton = new Rect(42, 145, 156, 31);
        this.progressBar = new Rect(42, 177, 156, 6);
        this.clearButton = new Rect(91, 27, 45, 15);
        this.listRow = new Rect(0, 44, 205, 27);
        this.titleArea = new Rect(25, 3, 192, 35);
        this.maxHeight = 218;
        this.scrollbarHeight = 45;
        this.scrollbarWidth = 13;
        this.dialogWidth = 224;
        this.columnX = 117;
        this.bottomLimit = 210;
        this.borderThickness = 2;
        this.itemSpacing = 46;
        this.listWidth = 196;
        this.padding = 5;
        this.contentWidth = 210;
        this.contentHeight = 222;
        new Rect(0, 0, 122, 76);
        new Rect(0, 76, 122, 76);
        new Rect(0, 152, 122, 32);
        // Indexed as [group][row][pair]: two groups of nine rows, each row holding two strings. In
        // the first group, rows 1 and 2 repeat one pair, and rows 3 to 8 repeat entries 5 and 10.
        // In the second group, rows 0 to 2 use entries 0 and 8, and rows 3 to 8 use entries 3 and
        // 6.
        this.optionLabels = new String[][][] {
                { {STRINGS[4], STRINGS[11]}, {STRINGS[1], STRINGS[2]}, {STRINGS[1], STRINGS[2]},
                  {STRINGS[5], STRINGS[10]}, {STRINGS[5], STRINGS[10]}, {STRINGS[5], STRINGS[10]},
                  {STRINGS[5], STRINGS[10]}, {STRINGS[5], STRINGS[10]}, {STRINGS[5], STRINGS[10]} },
                { {STRINGS[0], STRINGS[8]}, {STRINGS[0], STRINGS[8]}, {STRINGS[0], STRINGS[8]},
                  {STRINGS[3], STRINGS[6]}, {STRINGS[3], STRINGS[6]}, {STRINGS[3], STRINGS[6]},
                  {STRINGS[3], STRINGS[6]}, {STRINGS[3], STRINGS[6]}, {STRINGS[3], STRINGS[6]} }
        };
        new Rect(22, 0, 196, 250);
        new Rect(0, 390, 200, 14);
        new Rect(0, 376, 200, 14);
        new Rect(0, 404, 200, 14);
        // The flag is inverted rather than set. While initFlag is nonzero, each MainLayout built
        // flips BaseCanvas.flag, so building two in a row restores its earlier value.
        if (flag != 0) {
            BaseCanvas.flag = !BaseCanvas.flag;
        }
    }
}
