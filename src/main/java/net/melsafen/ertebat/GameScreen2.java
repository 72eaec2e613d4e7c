/*
 * A touch-and-key MIDP canvas that shows one chapter as a scrolling entry list. From the list it
 * opens an options popup with language and item submenus, a go-to-number dialog, an info dialog
 * and a paged text reader. The state field picks the screen that paint, keyPressed, onPress and
 * onDrag handle, and updateScene swaps in the matching touch region group. openChapter must run
 * first: it loads the artwork, builds the regions, loads the chapter and starts the background
 * thread. Loading and paging run on other threads, which report back through onProgress and
 * onFinished and set flags through the static helpers at the end.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import net.melsafen.BaseCanvas;
import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Menu;
import net.melsafen.Polygon;
import net.melsafen.ScrollList;
import net.melsafen.ScrollableView;
import net.melsafen.StringUtils;
import net.melsafen.TextStyle;
import net.melsafen.TouchCanvas;
import net.melsafen.Tickable;

public final class GameScreen2 extends TouchCanvas implements Runnable, Tickable
{
  /**
   * Ends the loop in run(); cleared by openChapter just before the thread starts, and set by the
   * list's left soft key and by closeReader.
   */
  private volatile boolean stopped;
  
  /**
   * Keeps the raw mask and splits it into its set bits, lowest first, with OPTION_COUNT as the
   * number found; mask 41 (binary 101001) gives {1, 8, 32} and count 3. Only the first
   * OPTION_COUNT slots of the 16 are filled. Every cursor is reduced modulo this count, so a mask
   * with no bits set makes those modulo operations throw.
   */
  public static void setOptionBits(short bits)
  {
    OPTION_MASK = bits;
    OPTION_BITS = new short[16];
    OPTION_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & bits) != 0)
      {
        OPTION_BITS[OPTION_COUNT] = bit;
        OPTION_COUNT++;
      }
      // The cast back to short turns bit 15 into the negative value 0x8000, and the AND test on it
      // still works.
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  /**
   * openChapter tests bits 8 and 32 here to decide whether the submenu mark artwork is loaded.
   */
  private static short OPTION_MASK;
  private static short OPTION_COUNT;   // how many are set
  /**
   * Option value of each menu row, with index 0 as the top row. Values acted on here: 1 info, 2
   * go-to, 8 languages submenu, 16 page reader, 32 items submenu.
   */
  private static short[] OPTION_BITS;
  
  /**
   * Same splitting as setOptionBits, but only the bits and their count are kept, not the mask.
   */
  public static void setItemBits(short bits)
  {
    ITEM_BITS = new short[16];
    ITEM_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & bits) != 0)
      {
        ITEM_BITS[ITEM_COUNT] = bit;
        ITEM_COUNT++;
      }
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  /**
   * Sizes regionItems and is the modulus for subCursor while the items submenu is open.
   */
  private static short ITEM_COUNT;     // how many are set
  private static short[] ITEM_BITS;
  
  /**
   * Same splitting again; LANGUAGE_COUNT is the modulus used for subCursor and for
   * LanguageSetting.get() when placing the selected-language mark.
   */
  public static void setLanguageBits(short bits)
  {
    LANGUAGE_BITS = new short[16];
    LANGUAGE_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & bits) != 0)
      {
        LANGUAGE_BITS[LANGUAGE_COUNT] = bit;
        LANGUAGE_COUNT++;
      }
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  private static short LANGUAGE_COUNT;    // how many are set
  private static short[] LANGUAGE_BITS;
  
  /**
   * Screen codes kept in state. run() also tests the values 4 and 9 to 12, which no code in this
   * class assigns.
   */
  private static final short STATE_LIST = 0;
  private static final short STATE_OPTIONS = 1;
  private static final short STATE_LANGUAGES = 2;
  private static final short STATE_ITEMS = 3;
  private static final short STATE_GO_TO = 6;
  private static final short STATE_INFO = 7;
  private static final short STATE_PAGES = 8;
  
  /**
   * mode is 1 while the chapter list is still loading (progress bar shown, right soft key ignored)
   * and 0 once onProgress reports the total.
   */
  private short state;
  private short mode;
  
  /**
   * Toggled by run() on each 400 ms cycle while the go-to dialog is open.
   */
  private boolean blink; 
  
  /**
   * Loaded again on every openChapter call; the dialog images below are loaded lazily by their
   * getters and cleared by release().
   */
  private Image backImage;
  private Image spriteSheet;

  private Image languagesImage;
  private Image goToImage;
  private Image optionsImage;
  private Image infoImage;
  private Image itemImage;
  

  /**
   * The chapter loaded by loadChapter. Its header supplies the title, the itemCount that scales
   * the progress bar and caps the go-to number, and the info dialog fields.
   */
  private SearchItem searchItem;
  public ErtebatMenuFactory menuFactory;

  /**
   * Cursors hold large multiples such as 6000 or COUNT*1000 and are used modulo the row count, so
   * repeated decrements stay positive. With OPTION_COUNT 3, 6000 % 3 selects row 0, and one UP
   * gives 5999 % 3 = 2, wrapping to the bottom row.
   */
  private int optionCursor;
  private int subCursor;
  /**
   * Even values select the left go-to button and odd values the right one; only odd values jump to
   * the entered number on FIRE.
   */
  private int buttonCursor;
  
  /**
   * Shared with the midlet. The list and page screens render into it, and the overlay screens
   * first copy its last frame and then draw over it directly on the screen Graphics.
   */
  private Image backBuffer;
  private Graphics bufferGraphics;
  
  /**
   * Soft key artwork: column 0 is the normal picture and column 1 the pressed one. paint uses rows
   * 2, 3, 7 and 8.
   */
  private ImageRegion[][] regionGrid;
  private ImageRegion trackRegion;
  private ImageRegion thumbRegion;
  private ImageRegion barRegion;
  private ImageRegion selectedMarkRegion;
  private ImageRegion submenuMarkRegion;
  private ImageRegion caretRegion;
  private ImageRegion buttonRegion;
  private ImageRegion progressFrameRegion;
  private ImageRegion progressBarRegion;  
  
  /**
   * keyPressed drops every key while this is false; it is cleared during chapter reloads and page
   * loads.
   */
  private volatile boolean ready;
  
  /**
   * Keys arriving within 400 ms of this time are dropped, which also limits the rate of
   * keyRepeated.
   */
  private long lastKeyTime;
  
  /**
   * percent is the last percentage that triggered a repaint; progress is the latest count passed
   * to onProgress, which sets the bar width.
   */
  private int percent;
  private int progress;
  /**
   * returnIndex is the one-based entry to scroll back to once the list has loaded; onProgress acts
   * on it only while it is above -1.
   */
  private int enteredNumber;
  private int returnIndex;

  /**
   * scrollView is the page reader's view and listView the chapter entry list; each is set to null
   * when the other screen takes over, so that memory can be reclaimed.
   */
  private ScrollableView scrollView;
  private ScrollList listView;
  
  private BitmapFont listFont;
  
  /**
   * Chooses where closeReader returns: to search when set, otherwise to the chapter list.
   */
  private boolean fromSearch;
  
  /**
   * Set for about 200 ms so paint shows the pressed soft key picture.
   */
  private boolean leftDown;
  private boolean rightDown;
  private boolean enterDown;

  /**
   * Touch region groups built by buildRegions; updateScene installs one of them as activeRegions
   * for the current state.
   */
  private ItemList allGroup;
  private ItemList optionsGroup;
  private ItemList infoGroup;
  private ItemList goToGroup;
  private ItemList fireGroup;
  
  /**
   * One rectangle per menu row, in the same order as the bit arrays.
   */
  private Polygon[] regionOptions;
  private Polygon[] regionLanguages;
  private Polygon[] regionItems;
  
  private Polygon[] regionButtons;
  
  private Polygon regionTrack;
  private Polygon regionScrollUp;
  private Polygon regionScrollDown;
  private Polygon regionRightTrack;
  private Polygon regionRightScrollUp;
  private Polygon regionRightScrollDown;
  
  /**
   * The scrolling flags are set through markScrollingUp and markScrollingDown and cleared by
   * onRelease; scrollUp and scrollDown wait for them. While transitioning is set, paint shows only
   * the spinner and touches are ignored. ticks advances through nextFrame and picks the spinner
   * frame.
   */
  private volatile boolean scrollingDown;
  private volatile boolean scrollingUp;
  private volatile boolean transitioning;
  private volatile int ticks;
  // set when the spinner has to paint the splash background once
  private boolean drawSplash;
  /**
   * Passed to PageResourceReader when the reader opens.
   */
  private int chapterIndex;
  private String chapterTitle;
  /**
   * Read by each fall-through guard in this class; release() toggles it when BaseCanvas.enabled is
   * set.
   */
  public static boolean flipped;
  public static boolean flag, debugFlag, halted, branchFlag; // always-false guards, like flipped, under the names the helper classes read
  
  /**
   * Built once at class load through toChars and decode. Index 4 is the background image name, 5
   * the sprite sheet, 2, 3, 6, 7 and 9 the dialog images, 8 and 10 the info type labels, and 11
   * the separator in the memory readout.
   */
  private static final String[] texts =
  {
    decode(toChars("")), decode(toChars("")), decode(toChars("x")), decode(toChars("x")), decode(toChars("")), decode(toChars("|")), decode(toChars("x")), decode(toChars("x")), decode(toChars("")), decode(toChars("x")), decode(toChars("")), decode(toChars(""))
  };
  
  /**
   * Direction codes for openPage: open at an entry, or step to the next or previous page.
   */
  private static final byte DIR_NEXT = 1;
  private static final byte DIR_PREVIOUS = 2;
  private static final byte DIR_OPEN = 0;
  
  public GameScreen2()
  {
    super(false);
  }
  
  /**
   * The steps run in a fixed order. The ImageRegions must exist before buildRegions reads their
   * widths, buildRegions must come before updateScene because that picks one of the groups it
   * builds, and ready is raised only after everything is set up. entryNumber becomes returnIndex,
   * so the list scrolls to that one-based entry once enough of it has loaded.
   */
  public final void openChapter(int chapter, int entryNumber, boolean openedFromSearch)
  {  
    backImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + texts[4]);
    spriteSheet = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + texts[5]);
    
    regionGrid = ErtebatMidlet.instance.spriteSheet.tiles;
    backBuffer = ErtebatMidlet.instance.backBuffer;
    bufferGraphics = backBuffer.getGraphics();
    
    fromSearch = openedFromSearch;
    
    trackRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.trackRect);
    thumbRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.thumbRect);
    barRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.barRect);
    progressFrameRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.progressFrameRect);
    progressBarRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.progressBarRect);
    buttonRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.buttonRect);
    caretRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.caretRect);

    // The mark artwork is drawn only for the languages row (8) and the items row (32), so it is
    // loaded only when the mask contains one of those bits.
    if (((OPTION_MASK & 8) != 0) || ((OPTION_MASK & 32) != 0))
    {
      selectedMarkRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.selectedMarkRect);
      submenuMarkRegion = new ImageRegion(spriteSheet, ErtebatMidlet.layout.submenuMarkRect);
    }
    
    leftDown = rightDown = enterDown = false;
    
    scrollingUp = false;
    scrollingDown = false;
    
    // loadChapter overwrites this only when an earlier list is still present.
    returnIndex = entryNumber;
    
    chapterIndex = chapter;
    loadChapter();
    
    state = STATE_LIST;

    buildRegions();
        
    updateScene();
    
    ready = true;
    
    // Starting the timer now means keys in the first 400 ms after opening are ignored.
    lastKeyTime = System.currentTimeMillis();
    
    stopped = false;

    
    // Starts run(), which loops until stopped is set.
    Thread t = new Thread(this);
    t.start();
    if (flipped)
      BaseCanvas.enabled = !BaseCanvas.enabled;
  }
  
  /**
   * Puts the screen into loading mode, records where the current list was scrolled, drops the old
   * list and runs gc before allocating the new one. It then picks a menu style by language:
   * setting 0 gives the primary style, 1 or 2 createStyle, and any other value the alternate
   * style. A new ScrollList and ListModel are built with font, viewport and alignment chosen by
   * text direction.
   */
  private void loadChapter()
  {
    mode = 1;
    
    percent = 0;
    if (listView != null)
    {
      // Turns the top visible row into a one-based entry number. With positions {0, 3, 7} and
      // topRow 5, the first entry at or below row 5 is index 2, so returnIndex becomes 3, and
      // selectIndex(3) later scrolls to row 7.
      returnIndex = findIndexAtOrAbove(listView.topRow) + 1;
    }
    
    searchItem = null;
    listView = null;
    
    // The old list and item are dropped before gc, so their memory can be reclaimed before the new
    // chapter is allocated.
    System.gc();
    
    searchItem = new SearchItem(chapterIndex);
    chapterTitle = searchItem.header.title;        
    
    menuFactory = new ErtebatMenuFactory();
    if (LanguageSetting.get() == 0)
    {
      menuFactory = (ErtebatMenuFactory) menuFactory.createPrimaryStyle();
    }
    if ((LanguageSetting.get() != 0) || flipped)
    {
      if ((LanguageSetting.get() == 1) || (LanguageSetting.get() == 2))
      {
        menuFactory = (ErtebatMenuFactory) menuFactory.createStyle();
        if (flipped)
          menuFactory = (ErtebatMenuFactory) menuFactory.createAlternateStyle();
      }
      else
        menuFactory = (ErtebatMenuFactory) menuFactory.createAlternateStyle();        
    }
    
    // The font name table is indexed by face, language and size, the face and size coming from the
    // chosen menu style.
    BitmapFont font = BitmapFont.create(
      ErtebatMidlet.layout.fontNames[menuFactory.fontFace][LanguageSetting.get()][menuFactory.fontSize], 
      ErtebatMidlet.loadScoreTable(), false);

    // Text direction 0 uses viewportRect and alignment 0; any other direction uses ltrViewportRect
    // and alignment 1. keyPressed swaps the page-back and page-forward meaning of LEFT and RIGHT
    // by this alignment.
    listView = new ScrollList(
      StringTable.textDirection[LanguageSetting.get()] == 0 ? 
          ErtebatMidlet.layout.viewportRect : 
          ErtebatMidlet.layout.ltrViewportRect, 
      font,
      StringTable.textDirection[LanguageSetting.get()] == 0 ? (short)0 : (short)1);
    
    // Forces the first draw of the new list.
    listView.needsRedraw = true;

    listView.model = new ListModel(searchItem, listView, this);

    // The title font always uses face 1 and size 0 for the current language.
    listFont = BitmapFont.create(ErtebatMidlet.layout.fontNames[1]
             [LanguageSetting.get()][0], ErtebatMidlet.loadScoreTable());
  }

  /**
   * Linear scan over the model's positions, each an Integer row number. It returns the index of
   * the first entry whose row is at or past the given row, or the number of entries when none is.
   * Any non-null flipped makes it return the first entry's row instead.
   */
  private int findIndexAtOrAbove(int row)
  {
    for (int i = 0; i < ((ListModel) listView.model).positions.size(); i++)
    {
      int entryRow = ((Integer) ((ListModel) listView.model).positions.elementAt(i)).intValue();
      if (flipped) return entryRow;
      if (entryRow >= row) return i;
    }
    return ((ListModel) listView.model).positions.size();
  }
  
  /**
   * Takes a one-based entry number. Zero or less scrolls to row 0; otherwise it scrolls to the row
   * stored for entry idx-1, and a number above the entry count makes elementAt throw.
   */
  private void selectIndex(int idx)
  {
    idx--;
    if (idx <= -1) idx = 0;
    else
      idx = ((Integer) ((ListModel) listView.model).positions.elementAt(idx)).intValue();
    listView.scrollTo(idx);
    repaint();
  }  
  
  /**
   * Centres a screenWidth by screenHeight frame inside the canvas; for example, a 240-wide canvas
   * and a 176-wide screen give originX 32. The list and page states render into backBuffer and
   * copy it out, while overlay states repaint the last buffered frame and draw on g. During a
   * transition only the spinner is drawn. Any Throwable is swallowed, so a failed frame just
   * leaves the previous picture.
   */
  public final void paint(Graphics g)
  {
    String memoryText = "";
    int originX = (getWidth() / 2) - (ErtebatMidlet.screenWidth/2);
    int originY = (getHeight() / 2) - (ErtebatMidlet.screenHeight/2);
    
    try
    {
      g.translate(originX, originY);
      
      g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
      if (!transitioning)
      switch (state)
      {
        case STATE_PAGES:
        {
          bufferGraphics.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);
          bufferGraphics.setClip(ErtebatMidlet.layout.titleClipRect.x, ErtebatMidlet.layout.titleClipRect.y, ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.height);

          // A title that fits is centred; a longer one is drawn from the right edge and cut off by
          // the clip.
          if (listFont.measureRtl(scrollView.content.header) < ErtebatMidlet.layout.titleClipRect.width)
          {
            listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.layout.titleClipRect.y, Graphics.HCENTER|Graphics.TOP);
            if (flipped)
              listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x + ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.y, Graphics.RIGHT|Graphics.TOP);
          }
          else
          {
            listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x + ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.y, Graphics.RIGHT|Graphics.TOP);
          }
          scrollView.paint(bufferGraphics, -1, -1);
          bufferGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

          trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.leftScrollRect.x,  ErtebatMidlet.layout.leftScrollRect.y, Graphics.LEFT|Graphics.TOP);
          // Thumb offset is scrollOffset * trackHeight / (contentHeight - viewportHeight). Content
          // 1000 px, viewport 200, offset 400 and track 100 give 50. The test skips the thumb when
          // the content fits, which also avoids dividing by zero.
          if ((scrollView.height - ErtebatMidlet.layout.viewportRect.height) > 0)
          {
            int trackPos = scrollView.scrollOffset * ErtebatMidlet.layout.scrollTrack.height / (scrollView.height - ErtebatMidlet.layout.viewportRect.height);
            thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.scrollTrack.x, ErtebatMidlet.layout.scrollTrack.y + trackPos, Graphics.LEFT|Graphics.VCENTER);
          }
          
          // Soft key pictures switch to column 1 while flashLeft, flashRight or the FIRE handler
          // holds the press flag.
          regionGrid[2][leftDown ? 1 : 0].draw(bufferGraphics, 0, 0, ErtebatMidlet.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
          regionGrid[8][enterDown ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight, Graphics.HCENTER|Graphics.BOTTOM);
          regionGrid[7][rightDown ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);          
          if (!flipped)
            break;
        }
        case STATE_LIST:
        {
          bufferGraphics.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);          
          listView.draw(bufferGraphics);
          
          bufferGraphics.setClip(ErtebatMidlet.layout.titleClipRect.x, ErtebatMidlet.layout.titleClipRect.y, ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.height);
          
          // Right-to-left titles that are too wide are anchored at the right edge of the clip and
          // left-to-right ones at the left edge, so the start of the text stays visible.
          if (StringTable.textDirection[LanguageSetting.get()] == 0)   
          {
            if (listFont.measureRtl(searchItem.header.title) < ErtebatMidlet.layout.titleClipRect.width)
            {
              listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.layout.titleClipRect.y, Graphics.HCENTER|Graphics.TOP);
              if (flipped)
                listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x + ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.y, Graphics.RIGHT|Graphics.TOP);
            }
            else
            {
              listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x + ErtebatMidlet.layout.titleClipRect.width, ErtebatMidlet.layout.titleClipRect.y, Graphics.RIGHT|Graphics.TOP);
            }
          }
          if ((StringTable.textDirection[LanguageSetting.get()] != 0) || flipped)
          {
            if (listFont.measureLtr(searchItem.header.title) < ErtebatMidlet.layout.titleClipRect.width)
            {
              listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.layout.titleClipRect.y, Graphics.HCENTER|Graphics.TOP);
              if (flipped)
                listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x, ErtebatMidlet.layout.titleClipRect.y, Graphics.LEFT|Graphics.TOP);
            }
            else
            {
              listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.layout.titleClipRect.x, ErtebatMidlet.layout.titleClipRect.y, Graphics.LEFT|Graphics.TOP);
            }
          }
          bufferGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                    
          // Direction 0 puts the scroll bar on the left; other directions mirror the track to the
          // right. Thumb offset is topRow * trackHeight / (count - visibleCount): 50 entries, 10
          // visible, topRow 20 and an 80 px track give 40. No thumb is drawn when everything fits.
          switch (StringTable.textDirection[LanguageSetting.get()])
          {
            case 0:
              
              trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.leftScrollRect.x,  ErtebatMidlet.layout.leftScrollRect.y, Graphics.LEFT|Graphics.TOP);
              if (listView.model.getCount() <= listView.visibleCount)
                break;
              int trackPos = listView.topRow * ErtebatMidlet.layout.scrollTrack.height / (listView.model.getCount() - listView.visibleCount);
              thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.scrollTrack.x, ErtebatMidlet.layout.scrollTrack.y + trackPos, Graphics.LEFT|Graphics.VCENTER);
              if (!flipped)
                break;
            case 1:
              trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.screenWidth - ErtebatMidlet.layout.leftScrollRect.x,  ErtebatMidlet.layout.leftScrollRect.y, Graphics.RIGHT|Graphics.TOP);
              if (listView.model.getCount() > listView.visibleCount)
              {
                // The right-hand thumb is also scaled by scrollTrack.height, not by
                // rightScrollTrack.height.
                int rightTrackPos = listView.topRow * ErtebatMidlet.layout.scrollTrack.height / (listView.model.getCount() - listView.visibleCount);
                thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.rightScrollTrack.x, ErtebatMidlet.layout.rightScrollTrack.y + rightTrackPos, Graphics.LEFT|Graphics.VCENTER);
              }
              break;
          }
          regionGrid[2][leftDown ? 1 : 0].draw(bufferGraphics, 0, 0, ErtebatMidlet.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
          
          // Mode 0 shows the right soft key that opens the options; mode 1 shows the loading
          // progress bar in its place.
          switch (mode)
          {
            case 0:
            {
              regionGrid[3][rightDown ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
              if (!flipped)
                break;
            }
            case 1:
            {
              progressFrameRegion.draw(bufferGraphics, 0, ErtebatMidlet.screenWidth,  ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
              
              // fromSearch progress bar
              bufferGraphics.setClip(ErtebatMidlet.layout.progressBarX, ErtebatMidlet.screenHeight - ErtebatMidlet.layout.progressBarBottomMargin - progressBarRegion.height, progress * progressBarRegion.width / searchItem.header.itemCount, progressBarRegion.height);
              // The clip set just above limits the drawn bar to progress * barWidth / itemCount; a
              // 60 px bar with 200 items and progress 50 shows 15 px.
              progressBarRegion.draw(bufferGraphics, 0, ErtebatMidlet.layout.progressBarX, ErtebatMidlet.screenHeight - ErtebatMidlet.layout.progressBarBottomMargin, Graphics.LEFT|Graphics.BOTTOM);
              bufferGraphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
              break;
            }
          }
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          
          if (!flipped)
            break;
        }
        // The highlight bar sits on row optionCursor % OPTION_COUNT, with rows stacked up from
        // bottomMargin and index 0 at the top. With 3 rows and row 1 selected, the bar's bottom is
        // at screenHeight - bottomMargin - barHeight.
        case STATE_OPTIONS:
        {
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          
          g.drawImage(optionsImage(), ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.layout.bottomMargin - ((OPTION_COUNT - (optionCursor%OPTION_COUNT) - 1) * barRegion.height);

          barRegion.draw(g, 0, ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          // While the languages row is highlighted, its submenu is previewed beside the panel,
          // with the mark on the language row given by LanguageSetting.get().
          if (OPTION_BITS[optionCursor%OPTION_COUNT] == 8)
          {
            submenuMarkRegion.draw(g, 0, ErtebatMidlet.screenWidth
                - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);

            g.drawImage(languagesImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin
                    - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
            
            yPos = yPos - ErtebatMidlet.layout.bottomMargin - ((LANGUAGE_COUNT - (LanguageSetting.get()%LANGUAGE_COUNT) - 1) * barRegion.height);
                    
            yPos = yPos - barRegion.height / 2;
            
            selectedMarkRegion.draw(g, 0, ErtebatMidlet.screenWidth
                - ErtebatMidlet.layout.rightMargin
                - barRegion.width * 2, yPos, Graphics.LEFT|Graphics.VCENTER);
            if (!flipped)
              break;
          }
          
          // Only the items row (32) gets a submenu preview; every other row ends the options
          // drawing here.
          if (OPTION_BITS[optionCursor%OPTION_COUNT] != 32)
          {
            if (flipped)
              drawSpinner(g);
            break;
          }
          
          submenuMarkRegion.draw(g, 0, ErtebatMidlet.screenWidth
              - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);
          
          g.drawImage(itemImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin
                  - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          if (!flipped)
            break;
        }
        // Repeats the options panel with the languages submenu open. The selected mark shows the
        // active language, and the bar follows subCursor; both are offset from the bottom of the
        // highlighted option row.
        case STATE_LANGUAGES:
        {
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          g.drawImage(optionsImage(), ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.layout.bottomMargin - ((OPTION_COUNT - (optionCursor%OPTION_COUNT) - 1) * barRegion.height);
          
          submenuMarkRegion.draw(g, 0, ErtebatMidlet.screenWidth
              - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);
          
          g.drawImage(languagesImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin
                  - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          int languagePos = yPos - ErtebatMidlet.layout.bottomMargin - ((LANGUAGE_COUNT - (LanguageSetting.get()%LANGUAGE_COUNT) - 1) * barRegion.height);
                    
          languagePos = languagePos - barRegion.height / 2;
          
          selectedMarkRegion.draw(g, 0, ErtebatMidlet.screenWidth
              - ErtebatMidlet.layout.rightMargin
              - barRegion.width * 2, languagePos, Graphics.LEFT|Graphics.VCENTER);
          
          int cursorPos = yPos - ErtebatMidlet.layout.bottomMargin - ((LANGUAGE_COUNT - (subCursor%LANGUAGE_COUNT) - 1) * barRegion.height);
          
          barRegion.draw(g, 0, ErtebatMidlet.screenWidth
              - (ErtebatMidlet.layout.rightMargin * 2) - barRegion.width, cursorPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          if (!flipped)
            break;
        }
        case STATE_GO_TO:
        {
          drawGoTo(g);
          if (!flipped)
            break;
        }
        case STATE_INFO:
        {
          // The info case falls into default, which adds the spinner only when flipped is set.
          drawInfo(g);
        }
        default:
          if (flipped)
            drawSpinner(g);
      }
      else
        drawSpinner(g);
      
      // Prints used and total heap in KB at the top left, then lets TouchCanvas paintItems draw
      // over it.
      if (ErtebatMidlet.showMemory)
      {
        g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
        g.setColor(0, 0, 0);
        long totalBytes = Runtime.getRuntime().totalMemory();
        memoryText = "" + (totalBytes - Runtime.getRuntime().freeMemory()) / 1024 + texts[11] + totalBytes / 1024 + "";
        g.drawString(memoryText, 0, 0, Graphics.LEFT|Graphics.TOP);
        paintItems(g);
      }
    }
    catch (Throwable t)
    {
    }
  }
  
  /**
   * Draws the info dialog over the last list frame and the backdrop, as four centred lines: record
   * title, a type label (texts[8] when the header type is 'M', texts[10] otherwise), entry count
   * and first entry, followed by the close button. The dialog font is created again on each paint.
   */
  private void drawInfo(Graphics g)
  {
    g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
    g.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    if (infoImage == null)
      infoImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[9]);
    
    g.drawImage(infoImage, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);

    BitmapFont scoreFont = BitmapFont.create(ErtebatMidlet.layout.dialogFontName, ErtebatMidlet.loadScoreTable());

    scoreFont.drawRtl(searchItem.header.recordTitle, g, ErtebatMidlet.layout.textX, ErtebatMidlet.layout.textY, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(searchItem.header.type == 'M' ? texts[8] : texts[10], g, ErtebatMidlet.layout.textX, ErtebatMidlet.layout.textY + ErtebatMidlet.layout.lineSpacing, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.entryCount), g, ErtebatMidlet.layout.textX, ErtebatMidlet.layout.textY + ErtebatMidlet.layout.lineSpacing * 2, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.firstEntry), g, ErtebatMidlet.layout.textX, ErtebatMidlet.layout.textY + ErtebatMidlet.layout.lineSpacing * 3, Graphics.HCENTER|Graphics.TOP);

    buttonRegion.draw(g, 0, ErtebatMidlet.screenWidth/2, ErtebatMidlet.layout.infoButtonY, Graphics.HCENTER|Graphics.TOP);
  }

  /**
   * Shows the chapter's itemCount above the number typed so far. The caret sits just right of the
   * centred number, at goToNumberX + caretWidth/2 + textWidth/2. The button highlight moves by
   * goToButtonSpacing when buttonCursor is odd.
   */
  private void drawGoTo(Graphics g)
  {
    g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
    g.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    if (goToImage == null)
      goToImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[2]);
    
    g.drawImage(goToImage, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);

    BitmapFont scoreFont = BitmapFont.create(ErtebatMidlet.layout.dialogFontName, ErtebatMidlet.loadScoreTable());

    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.itemCount), g, ErtebatMidlet.layout.goToNumberX, ErtebatMidlet.layout.goToNumberY, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(enteredNumber), g, ErtebatMidlet.layout.goToNumberX, ErtebatMidlet.layout.goToNumberY + ErtebatMidlet.layout.lineSpacing, Graphics.HCENTER|Graphics.TOP);

    caretRegion.draw(g, 0, ErtebatMidlet.layout.goToNumberX + (caretRegion.width / 2) + (scoreFont.measureRtl(StringUtils.formatNumber(enteredNumber)) / 2), ErtebatMidlet.layout.goToNumberY + ErtebatMidlet.layout.lineSpacing, Graphics.LEFT|Graphics.TOP);

    buttonRegion.draw(
        g,
        0,
        ErtebatMidlet.layout.goToButtonX + (buttonCursor % 2)
            * ErtebatMidlet.layout.goToButtonSpacing, ErtebatMidlet.layout.goToButtonY, Graphics.LEFT|Graphics.TOP);
  }
  
  /**
   * Runs a 12-step cycle from ticks: frame % 3 picks one of three size-square cells laid side by
   * side in spinnerImage, and frame / 3 picks a rotation of 0, 90, 180 or 270 degrees. For ticks
   * 7, that is cell 1 rotated 180. The backdrop is painted only on the first frame after
   * startTransition, because drawSplash is cleared here.
   */
  private void drawSpinner(Graphics g)
  {
    if (drawSplash)
      g.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    drawSplash = false;
    int size = ErtebatMidlet.instance.spinnerImage.getHeight();
    int frame = ticks % 12;
    int transform = 0;
    switch (frame / 3)
    {
      case 0: transform = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE; break;
      case 1: transform = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_ROT90; break;
      case 2: transform = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_ROT180; break;
      case 3: transform = Sprite.TRANS_ROT270; break;
    }
    
    g.drawRegion(ErtebatMidlet.instance.spinnerImage, (frame%3)*size, 0, size, size, transform, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
  }
  
  /**
   * Key codes -6 and -7 drive the left and right soft key actions, -8 deletes a digit in the go-to
   * dialog, and 1077 is passed in by onPress as FIRE for touches. Each state handles its own keys.
   * Many cases end with an if (!flipped) break, so a case runs on into the next one only when
   * flipped is set.
   */
  protected final void keyPressed(int code)
  {
    // ignore input right after the last handled key
    if (!ready || ((System.currentTimeMillis() - lastKeyTime) <= 400))
      return;
    
    switch (state)
    {
      case STATE_LIST:
      {
        switch (mode)
        {
          case 0:
          case 1:
          {
            // Shows the pressed key and the spinner and stops run(), then hands the rest to a
            // CallbackTask on its own thread so this key handler can return.
            if (code == -6)
            {
                lastKeyTime = System.currentTimeMillis();

                flashLeft();
                startTransition();

                stopped = true;

                (new Thread(new CallbackTask(this, (short) 0))).start();
                break;
            }
            // Opens the options menu only after loading (mode 0). Starting the cursor at 6000
            // selects the first row and leaves room for UP to wrap.
            if ((code == -7) && (mode != 1))
            {
                lastKeyTime = System.currentTimeMillis();
                flashRight();

                state = STATE_OPTIONS;
                optionCursor = 6000;
                updateScene();
                if (!flipped)
                {
                  repaint();
                  break;
                }
            }

            // UP and DOWN move one row, and LEFT and RIGHT move a page of visibleCount rows, with
            // the direction set by alignment. topRow is clamped to 0 through count - visibleCount;
            // with 25 entries and 10 visible, paging forward from 10 gives 20, which is pulled
            // back to 15.
            switch (getGameAction(code)) {
            case Canvas.UP:
              listView.topRow--;
              if (listView.topRow < 0)
                listView.topRow = 0;
              break;
            case Canvas.DOWN:
              listView.topRow++;
              if ((listView.topRow + listView.visibleCount) > listView.model.getCount())
                listView.topRow = listView.model.getCount() - listView.visibleCount;
              // When there are fewer entries than visible rows, count - visibleCount is negative,
              // so this clamp brings topRow back to 0.
              if (listView.topRow < 0)
                listView.topRow = 0;
              break;
            case Canvas.RIGHT:
              switch (listView.alignment)
              {
                case 0:
                  listView.topRow -= listView.visibleCount;
                  if (listView.topRow >= 0)
                    break;
                  listView.topRow = 0;
                  if (!flipped)
                    break;
                case 1:
                  listView.topRow += listView.visibleCount;
                  if ((listView.topRow + listView.visibleCount) > listView.model.getCount())
                    listView.topRow = listView.model.getCount() - listView.visibleCount;
                  if (listView.topRow < 0)
                    listView.topRow = 0;
                  break;
              }
              break;
            case Canvas.LEFT:
              switch (listView.alignment)
              {
                case 1:
                  listView.topRow -= listView.visibleCount;
                  if (listView.topRow >= 0)
                    break;
                  listView.topRow = 0;
                  if (!flipped)
                    break;
                case 0:
                  listView.topRow += listView.visibleCount;
                  if ((listView.topRow + listView.visibleCount) > listView.model.getCount())
                    listView.topRow = listView.model.getCount() - listView.visibleCount;
                  if (listView.topRow < 0)
                    listView.topRow = 0;
                  break;
              }              
              break;
            }

            repaint();

            break;
          }
        }
        
        break;
      }        
      case STATE_OPTIONS:
        
        // Either soft key closes the menu and returns to the loaded list.
        if ((code == -6) || (code == -7))
        {
          state = STATE_LIST;
          mode = 0;
          
          updateScene();
          
          repaint();
          break;
        }
        
        // UP and DOWN move the cursor, and LEFT opens the submenu of the languages (8) or items
        // (32) row with its first row selected. FIRE shows the info dialog (1), opens go-to with
        // the right button preselected through 2001 (2), or opens the reader at the entry under
        // the list's top row (16). FIRE on row 8 does nothing.
        switch (getGameAction(code))
        {
          case Canvas.UP:
            
            optionCursor--;
            if (!flipped)
              break;
            
          case Canvas.DOWN:
            
            optionCursor++;
            if (!flipped)
              break;
            
          case Canvas.LEFT:
            
            switch (OPTION_BITS[optionCursor%OPTION_COUNT])
            {
              case 8:
                
                state = STATE_LANGUAGES;                
                
                subCursor = LANGUAGE_COUNT * 1000;
                
                updateScene();
                repaint();
                if (!flipped)
                  break;
                
              case 32:
              
                state = STATE_ITEMS;

                subCursor = ITEM_COUNT * 1000;
                
                updateScene();
                repaint();
                
                break;
            }
            if (!flipped)
              break;
            
          case Canvas.FIRE:
            
            switch (OPTION_BITS[optionCursor%OPTION_COUNT])
            {
              case 1:

                lastKeyTime = System.currentTimeMillis();
                searchItem.header.readIndex();
                state = STATE_INFO;
                updateScene();
                if (!flipped)
                  break;
              
              case 2:
              
                lastKeyTime = System.currentTimeMillis();
                
                enteredNumber = 0;
                state = STATE_GO_TO;
                buttonCursor = 2001;
                updateScene();
                if (!flipped)
                  break;
                
              case 8:
                
                if (!flipped)
                  break;
                
              case 16:
                
                // The entry is found before the list is dropped, and the list and item are
                // released and collected before the reader allocates. The title font switches to
                // language column 1, the same column openPage uses.
                int entryIndex = findIndexAtOrAbove(listView.topRow);
                
                listView = null;
                searchItem = null;
                
                System.gc();
                
                listFont = BitmapFont.create(ErtebatMidlet.layout.fontNames[1][1][0], ErtebatMidlet.loadScoreTable());
            
                openPage(entryIndex, DIR_OPEN);
                      
                break;
            }
            break;
        }
        
        repaint();
        break;
        
      case STATE_LANGUAGES:
        
        // Both soft keys go back to the list. RIGHT returns to the options menu with optionCursor
        // unchanged. FIRE applies the language and reloads the chapter with ready cleared, so keys
        // are dropped during the reload.
        if ((code == -6) || (code == -7))
        {
          state = STATE_LIST;
          mode = 0;
          
          updateScene();
          repaint();
          
          break;
        }
        
        switch (getGameAction(code))
        {
          case Canvas.UP:
            
            subCursor--;
            if (!flipped)
              break;
            
          case Canvas.DOWN:
            
            subCursor++;
            if (!flipped)
              break;
            
          case Canvas.RIGHT:
            
            state = STATE_OPTIONS;
            updateScene();
            repaint();
            if (!flipped)
              break;
            
          case Canvas.FIRE:

            ready = false;
            
            // The row index itself becomes the language setting; LANGUAGE_BITS is not consulted.
            LanguageSetting.set(subCursor % LANGUAGE_COUNT);
            loadChapter();
            
            state = STATE_LIST;
            
            updateScene();
            repaint();
            
            ready = true;
            
            break;
        }
        
        repaint();
        break;
        
      case STATE_GO_TO:

        // -7 returns to the list and -8 drops the last digit, turning 123 into 12. Digits are
        // appended and capped at itemCount: with 250 items, 25 followed by 7 gives 257, which is
        // capped to 250. LEFT and RIGHT toggle the button, and FIRE jumps only from the odd
        // (right) button.
        switch(code)
        {
          case -7:
            
            state = STATE_LIST;
            mode = 0;

            updateScene();
            
            repaint();
            if (!flipped)
              break;
            
          case -8:
          {
            enteredNumber /= 10;
            if (!flipped)
              break;
          }
          case Canvas.KEY_NUM0:
          case Canvas.KEY_NUM1:
          case Canvas.KEY_NUM2:
          case Canvas.KEY_NUM3:
          case Canvas.KEY_NUM4:
          case Canvas.KEY_NUM5:
          case Canvas.KEY_NUM6:
          case Canvas.KEY_NUM7:
          case Canvas.KEY_NUM8:
          case Canvas.KEY_NUM9:

            // The cap after each digit keeps the value at or below itemCount, so multiplying by 10
            // cannot overflow.
            enteredNumber = (enteredNumber * 10) + (code - Canvas.KEY_NUM0);
            if (enteredNumber >= searchItem.header.itemCount)
            {
              enteredNumber = searchItem.header.itemCount;
            }
            break;
            
          default:
          
            switch (getGameAction(code))
            {
              case Canvas.LEFT:
                
                buttonCursor--;
                if (!flipped)
                  break;
                
              case Canvas.RIGHT:
                
                buttonCursor++;
                if (!flipped)
                  break;
                
              case Canvas.FIRE:
                
                lastKeyTime = System.currentTimeMillis();
               
                if ((buttonCursor % 2) == 1)
                {
                  selectIndex(enteredNumber);
                }
                
                state = STATE_LIST;
                mode = 0;
                
                updateScene();
                break;
            }
            break;
        }

        // serviceRepaints makes the new dialog state visible before the handler returns.
        repaint();
        serviceRepaints();
        
        break;
        
      case STATE_INFO:
        
        // Either the right soft key or FIRE closes the info dialog.
        if ((code == -7) || (getGameAction(code) == Canvas.FIRE))
        {
          state = STATE_LIST;
          mode = 0;
          updateScene();
          repaint();
        }
        break;
        
      case STATE_PAGES:
      {
        // The left soft key leaves the reader and reloads the chapter list. returnIndex is set to
        // the page index plus one because selectIndex counts from one.
        if (code == -6)
        {
          ready = false;
          
          flashLeft();

          returnIndex = ((PageResourceReader)scrollView.content).pageIndex + 1;
          
          scrollView = null;
          
          System.gc();
          
          loadChapter();
          
          state = STATE_LIST;
          mode = 0;
          
          updateScene();
          
          repaint();
          
          ready = true;            
        }
        else if (code == -7)
        {
          flashRight();
          // The right soft key steps back one page.
          openPage(-1, DIR_PREVIOUS);
        }
        
        if (((code != -6) && (code != -7)) || flipped)
          switch (getGameAction(code))
          {
            case Canvas.RIGHT:
              
              // Steps back by the viewport height less 15 px, so part of the previous view stays
              // on screen; a 200 px viewport moves by 185.
              scrollView.scrollOffset -= scrollView.viewport.height - 15;
              
              if (scrollView.scrollOffset < 0)
              {
                scrollView.scrollOffset = 0;
              }
              break;
              
            case Canvas.FIRE:
            {
              // Holds the centre key picture for 200 ms and then loads the next page.
              enterDown = true;
              repaint();
              serviceRepaints();
              
              try { Thread.sleep(200); } catch (InterruptedException ie) { }
              
              enterDown = false;
              
              openPage(-1, DIR_NEXT);
              
              break;
            }
            case Canvas.UP:
            {
              scrollView.scrollUp();
              if (!flipped)
                break;
            }
            case Canvas.DOWN:
            {
              scrollView.scrollDown();
              if (!flipped)
                break;
            }
            case Canvas.LEFT:
            {
              scrollView.scrollOffset += scrollView.viewport.height - 15;
              
              // Clamps to contentHeight - viewportHeight; content shorter than the viewport makes
              // that negative, and the next test returns it to 0.
              if (scrollView.scrollOffset > (scrollView.height - scrollView.viewport.height))
              {
                scrollView.scrollOffset = (scrollView.height - scrollView.viewport.height);
              }
              if (scrollView.scrollOffset < 0)
              {
                scrollView.scrollOffset = 0;
              }
              break;
            }
          }
        
        repaint();
        serviceRepaints();

        break;
      }
    }
  }

  /**
   * Clears ready and starts the spinner until onFinished. It then builds a justified text style of
   * viewport width from createStyle, with its font taken from language column 1. DIR_OPEN creates
   * a reader and seeks to the entry, and the other directions step the current reader. Each call
   * makes a new ScrollableView, registers this screen as its listener and runs it on its own
   * thread.
   */
  private void openPage(int entryIndex, short direction)
  {
    ready = false;
    startTransition();
    
    Menu pageMenu = new ErtebatMenuFactory().createStyle();      

    TextStyle textStyle = new TextStyle();
    textStyle.width = ErtebatMidlet.layout.viewportRect.width;
    textStyle.color = pageMenu.color;
    textStyle.font =  BitmapFont.create(ErtebatMidlet.layout.fontNames[pageMenu.fontFace][1][pageMenu.fontSize], ErtebatMidlet.loadScoreTable(), false);
    textStyle.justified = true;
    PageResourceReader pageResourceReader = null;
    
    switch (direction)
    {
      case DIR_OPEN:

        pageResourceReader = new PageResourceReader(chapterIndex, chapterTitle);
        pageResourceReader.style = textStyle;
        pageResourceReader.seekPage(entryIndex);
        break;
      case DIR_NEXT:
        
        pageResourceReader = (PageResourceReader)scrollView.content;
        
        // Skips pages that start at the current offset and wraps past the end. With offsets {0, 0,
        // 120, 300} and page 1, it moves to page 2. From page 3 the loop stops at 4, and 4 % 4
        // opens page 0.
        int next = pageResourceReader.pageIndex;
        int pos = pageResourceReader.offsets[next];
        
        // skip pages that start at the same offset
        while((next < pageResourceReader.offsets.length) && (pos == pageResourceReader.offsets[next]))
        {
          next++;
          if (flipped)
            break;
        }
        
        pageResourceReader.seekPage(next % pageResourceReader.offsets.length);
        
        break;
        
      case DIR_PREVIOUS:
        
        pageResourceReader = (PageResourceReader)scrollView.content;
        
        // Backs over earlier pages that share the current offset, then steps one more. With
        // offsets {0, 120, 120, 300} and page 2, back stops at 1, so page 0 opens. From page 0,
        // pageIndex becomes -1 and wraps to the last page.
        int back = pageResourceReader.pageIndex;
        pos = pageResourceReader.offsets[back];
        
        int last;
        while (true)
        {
          if (back > 0)
          {
            last = pos;
            if (flipped)
              break;
            if (last == pageResourceReader.offsets[back - 1])
            {
              back--;
              continue;
            }
          }
          pageResourceReader.pageIndex = back;
          
          pageResourceReader.pageIndex--;
          last = pageResourceReader.pageIndex;
          break;
        }
        if (last < 0)
        {
          pageResourceReader.pageIndex = pageResourceReader.offsets.length - 1;
        }
        pageResourceReader.seekPage(pageResourceReader.pageIndex);
        
        break;
    }
    
    // The view is replaced and its content is loaded on the new thread while the spinner runs.
    scrollView = new ScrollableView(ErtebatMidlet.layout.viewportRect, pageResourceReader);
    
    scrollView.startIndex = 0;
    scrollView.listener = this;
    Thread t = new Thread(scrollView);
    t.start();
  }
  
  protected final void keyRepeated(int keyCode)
  {
    // Repeats go through the same 400 ms gate as single presses.
    keyPressed(keyCode);
  }
  
  /**
   * Drops every image, region, view and touch group and runs gc; a later openChapter loads them
   * again.
   */
  public final void release()
  {    
    backImage = null; spriteSheet = null; languagesImage = null; itemImage = null; optionsImage = null; goToImage = null; infoImage = null; searchItem = null;menuFactory = null;
    backBuffer = null; bufferGraphics = null; regionGrid = null;
    trackRegion = null;thumbRegion = null; barRegion = null; selectedMarkRegion = null; submenuMarkRegion = null; caretRegion = null; buttonRegion = null; progressFrameRegion = null; progressBarRegion = null;
    scrollView  = null; listView = null; listFont = null;
    allGroup = null; optionsGroup = null; infoGroup = null;goToGroup = null; fireGroup = null;
    regionOptions = null; regionLanguages = null; regionItems = null;regionButtons = null;  regionTrack = null; regionScrollUp = null; regionScrollDown = null;regionRightTrack  = null; regionRightScrollUp = null; regionRightScrollDown = null;

    System.gc();
    
    if (BaseCanvas.enabled)
      flipped = !flipped;
  }
  
  /**
   * Receives loading progress as current out of total; total must not be 0, because it divides the
   * percentage. Reaching total sets mode 0, which ends the loading display. Other repaints happen
   * only when the percentage climbs more than 2 points: with total 200, current 6 (3%) repaints
   * and the next repaint comes at 12 (6%).
   */
  public final void onProgress(int current, int total)
  {
    progress = current;
    
    if (progress == total)
    {
      mode = 0;
      repaint();
    }
    
    if (((current * 100) / total) > (percent + 2))
    {
      percent = (current * 100) / total;
      repaint();
    }
    // Scrolls back to returnIndex once current is visibleCount past it, and again at the end. With
    // 10 visible and returnIndex 5, that happens at current 15 and at total.
    if ((listView != null) && (listView.model != null) && (returnIndex > -1)) 
      if ((returnIndex == (current - listView.visibleCount)) || (current == total))
        selectIndex(returnIndex);
  }

  /**
   * Loads the options panel image on first use and keeps it until release().
   */
  private Image optionsImage()
  {
    if (optionsImage == null)
    {
      optionsImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[6]);
    }
    return optionsImage;
  }
  
  /**
   * Loaded once, then reused by the options and languages screens.
   */
  private Image languagesImage()
  {
    if (languagesImage == null)
    {
      languagesImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[7]);
    }
    return languagesImage;
  }
    
  /**
   * Loaded once for the items submenu preview.
   */
  private Image itemImage()
  {
    if (itemImage == null)
    {
      itemImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[3]);
    }
    return itemImage;
  }
  
  /**
   * Each byte is the integer quotient sizes[i] / codes[i] for the same index. The buffer has 9
   * bytes, so a longer sizes array throws, and a shorter one leaves the remaining bytes zero.
   */
  public static String decodeKey()
  {
    byte[] decode = new byte[9];
    
    for (int i=0; i<ErtebatMidlet.sizes.length; i++)
    {
      decode[i] = (byte) (ErtebatMidlet.sizes[i] / ErtebatMidlet.codes[i]);
      if (flipped)
        break;
    }
    
    return new String(decode);
  }
  
  /**
   * Shows the pressed left key for 200 ms on the calling thread. serviceRepaints makes sure that
   * frame is painted before the sleep.
   */
  private void flashLeft()
  {
    leftDown = true;
    repaint();
    serviceRepaints();

    try
    {
      Thread.sleep(200);
    } catch (InterruptedException ie)
    {
    }
    leftDown = false;    
  }
  
  private void flashRight()
  {
    rightDown = true;
    repaint();
    serviceRepaints();

    try
    {
      Thread.sleep(200);
    } catch (InterruptedException ie)
    {
    }
    rightDown = false;    
  }
  
  /**
   * Runs only on devices with a usable pointer. The bottom 20 px strip is split into thirds tagged
   * -6, 1077 and -7, matching the codes keyPressed handles. Option rows are laid out from the top,
   * starting at screenHeight - bottomMargin - OPTION_COUNT*barHeight, which matches paint: with 3
   * rows, height 220, margin 10 and bars 20, row 0 spans 150 to 170 and row 2 spans 190 to 210.
   */
  private void buildRegions()
  {
    if (!isPointerUsable())
      return;
    
    allGroup = new ItemList();
    optionsGroup = new ItemList();
    infoGroup = new ItemList();
    goToGroup = new ItemList();
    fireGroup = new ItemList();
    
    Polygon leftKey = new Polygon(
            new int[]{0, ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3, 0}, 
            new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -6);           
        
    Polygon rightKey = new Polygon(
        new int[]{(ErtebatMidlet.screenWidth / 3) * 2, 
            ErtebatMidlet.screenWidth, ErtebatMidlet.screenWidth, (ErtebatMidlet.screenWidth / 3) * 2}, 
            new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -7);                    
    
    Polygon fireKey = new Polygon(
        new int[]{ErtebatMidlet.screenWidth / 3, (ErtebatMidlet.screenWidth / 3) * 2, (ErtebatMidlet.screenWidth / 3) * 2, ErtebatMidlet.screenWidth / 3}, 
        new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, 1077);        
    
    Polygon screenFire = new Polygon(
        0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, 1077);
    
    Polygon screenLeft = new Polygon(
        0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, -6);
    
    Polygon closeButton = new Polygon(
        (ErtebatMidlet.screenWidth / 2) - (buttonRegion.width / 2),
        ErtebatMidlet.layout.infoButtonY,
        buttonRegion.width,
        buttonRegion.height, 1077);
    
    fireGroup.add(screenFire);
        
    regionButtons = new Polygon[2];
    
    regionButtons[0] = new Polygon(
        ErtebatMidlet.layout.goToButtonX,
        ErtebatMidlet.layout.goToButtonY, buttonRegion.width, buttonRegion.height);
    
    regionButtons[1] = new Polygon(
        ErtebatMidlet.layout.goToButtonX + ErtebatMidlet.layout.goToButtonSpacing,
        ErtebatMidlet.layout.goToButtonY, buttonRegion.width, buttonRegion.height);

    regionTrack = new Polygon(ErtebatMidlet.layout.scrollTrack);
    regionScrollUp = new Polygon(ErtebatMidlet.layout.scrollUpRect);
    regionScrollDown = new Polygon(ErtebatMidlet.layout.scrollDownRect);
    
    allGroup.add(regionTrack);
    allGroup.add(regionScrollUp);
    allGroup.add(regionScrollDown);
    
    // Right-side scroll regions exist only for the mirrored layout; onPress reads them for text
    // directions other than 0.
    if (LayoutOptions.mirroredLayout)
    {
      regionRightTrack = new Polygon(ErtebatMidlet.layout.rightScrollTrack);
      regionRightScrollUp = new Polygon(ErtebatMidlet.layout.rightScrollUpRect);
      regionRightScrollDown = new Polygon(ErtebatMidlet.layout.rightScrollDownRect);
      
      allGroup.add(regionRightTrack);
      allGroup.add(regionRightScrollUp);
      allGroup.add(regionRightScrollDown);
    }
    
    goToGroup.add(regionButtons[0]);
    goToGroup.add(regionButtons[1]);
    
    infoGroup.add(closeButton);
    allGroup.add(leftKey);
    allGroup.add(rightKey);
    allGroup.add(fireKey);
    
    regionOptions = new Polygon[OPTION_COUNT];
    regionLanguages = new Polygon[LANGUAGE_COUNT];
    regionItems = new Polygon[ITEM_COUNT];    
    
    // The full-screen region carrying -6 goes first in the options group, and the left key strip
    // is added last.
    optionsGroup.add(screenLeft);
    
    int xPos = ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin - barRegion.width;
    int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.layout.bottomMargin - (OPTION_COUNT * barRegion.height);

    for (int i=0; i<OPTION_COUNT; i++)
    {
      regionOptions[i] = new Polygon(
              xPos,
              yPos,
              barRegion.width, barRegion.height); 
      
      optionsGroup.add(regionOptions[i]);
      if (flipped)
        return;
      
      if (OPTION_BITS[i%OPTION_COUNT] == 8)
      {
        int subX = ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin - (barRegion.width*2);
        // The submenu's top row sits bottomMargin above the option row's bottom edge minus
        // LANGUAGE_COUNT bars, the same position paint draws it at.
        int subY = yPos - ErtebatMidlet.layout.bottomMargin - (LANGUAGE_COUNT * barRegion.height) + barRegion.height;
        
        for (int k=0; k<LANGUAGE_COUNT; k++)
        {
          regionLanguages[k] = new Polygon(
                subX,
                subY,
                barRegion.width, barRegion.height); 
          optionsGroup.add(regionLanguages[k]);
          
          subY += barRegion.height;
        }
      }
      
      
      if (OPTION_BITS[i%OPTION_COUNT] == 32)
      {
        int subX = ErtebatMidlet.screenWidth - ErtebatMidlet.layout.rightMargin - (barRegion.width*2);
        // Same placement as the languages submenu, sized by ITEM_COUNT.
        int subY = yPos - ErtebatMidlet.layout.bottomMargin - (ITEM_COUNT * barRegion.height) + barRegion.height;
        
        for (int k=0; k<ITEM_COUNT; k++)
        {
          regionItems[k] = new Polygon(
                subX,
                subY,
                barRegion.width, barRegion.height); 
          
          optionsGroup.add(regionItems[k]);
          
          subY += barRegion.height;
        }
      }
      yPos += barRegion.height;
    }
    optionsGroup.add(leftKey);
  }
  
  /**
   * Returns true when the drag was used. In the list, pointer y maps to a row as (y - trackY) *
   * count / trackHeight; a track at y 40, 100 px high, with 50 entries and the pointer at 90 gives
   * row 25. In the reader the view does its own mapping.
   */
  protected final boolean onDrag(Polygon p)
  {
    if (!transitioning)
      switch (state)
      {
        case STATE_LIST:
        {
          if (p.equals(regionTrack))
          {            
            seekTo(((p.pointerY - ErtebatMidlet.layout.scrollTrack.y) * listView.model.getCount()) / ErtebatMidlet.layout.scrollTrack.height);
            repaint();
            return true;
          }
          break;
        }
        case STATE_PAGES:
        {
          if (p.equals(regionTrack))
          {
            scrollView.scrollToPosition(p.pointerY, ErtebatMidlet.layout.scrollTrack);
            repaint();
            return true;
          }
          break;
        }
      }
    return false;
  }
  
  /**
   * Returns false when the press was consumed and true otherwise, the reverse of onDrag; it also
   * returns true during a transition. Tapping the highlighted option or language row again sends
   * 1077, so it acts like FIRE, subject to keyPressed's 400 ms gate. A first tap only moves the
   * cursor.
   */
  protected final boolean onPress(Polygon p)
  {
    if (transitioning)
      return true;
    
    switch (state)
    {
      case STATE_LIST:
      {
        if (StringTable.textDirection[LanguageSetting.get()] == 0)
        {
          if (p.equals(regionTrack))
          {
            seekTo(((p.pointerY - ErtebatMidlet.layout.scrollTrack.y) * listView.model.getCount()) / ErtebatMidlet.layout.scrollTrack.height);
            repaint();
            return false;
          }
          if (p.equals(regionScrollUp))
          {
            scrollUp(true);
            return false;
          }
          if (p.equals(regionScrollDown))
          {
            scrollDown(true);
            return false;
          }
        }
        else
        {
          if (p.equals(regionRightTrack))
          {
            seekTo(((p.pointerY - ErtebatMidlet.layout.rightScrollTrack.y) * listView.model.getCount()) / ErtebatMidlet.layout.rightScrollTrack.height);
            repaint();
            return false;
          }
          if (p.equals(regionRightScrollUp))
          {
            scrollUp(true);
            return false;
          }
          if (p.equals(regionRightScrollDown))
          {
            scrollDown(true);
            return false;
          }
        }
        return true;
      }
      case STATE_OPTIONS:
      {           
        for (int i=0; i<regionOptions.length; i++)
        {
          if (p.equals(regionOptions[i]))
          {                    
            if ((optionCursor%OPTION_COUNT) == i)
            {
              keyPressed(1077);
              if (!flipped)
                return false;
            }
            
            // COUNT*1000 + i keeps i as the remainder while leaving room to decrement.
            optionCursor = (OPTION_COUNT * 1000) + i;
            
            repaint();
            return false;
          }
        }
          
        // While the languages row is highlighted, tapping one of its preview rows opens the
        // submenu directly on that row.
        if (OPTION_BITS[optionCursor%OPTION_COUNT] == 8)
        {
          for (int i=0; i<regionLanguages.length; i++)
          {
            if (p.equals(regionLanguages[i]))
            { 
              state = STATE_LANGUAGES;
              subCursor = (LANGUAGE_COUNT * 1000) + i;
              
              updateScene();
              repaint();
              
              return false;
            }
          }
          return true;
        }
        
        if (OPTION_BITS[optionCursor%OPTION_COUNT] == 32)
        {
          for (int i=0; i<regionItems.length; i++)
          {
            if (p.equals(regionItems[i]))
            { 
              state = STATE_ITEMS;
              subCursor = (ITEM_COUNT * 1000) + i;
              
              updateScene();
              repaint();
              
              return false;
            }
          }
        }
        
        return true;   
      }
      case STATE_LANGUAGES:
      {     
        for (int i=0; i<regionLanguages.length; i++)
        {
          if (p.equals(regionLanguages[i]))
          {          
            if ((subCursor%LANGUAGE_COUNT) == i)
            {
              keyPressed(1077);
              if (!flipped)
                return false;
            }

            subCursor = (LANGUAGE_COUNT * 1000) + i;
            
            repaint();
            return false;
          }
        }
        
        for (int i=0; i<regionOptions.length; i++)
        {
          if (p.equals(regionOptions[i]))
          {          
            state = STATE_OPTIONS;
            optionCursor = (OPTION_COUNT * 1000) + i;
            
            updateScene();
            repaint();
            return false;
          }
        }
        
        return true;
      }
      case STATE_GO_TO:
      {
        // The go-to dialog leaves the switch to test its two button regions below.
        break;
      }
      case STATE_PAGES:
      {
        if (p.equals(regionTrack))
        {
          scrollView.scrollToPosition(p.pointerY, ErtebatMidlet.layout.scrollTrack);
          repaint();
          return false;
        }
        if (p.equals(regionScrollUp))
        {
          scrollUp(false);
          return false;
        }
        if (p.equals(regionScrollDown))
        {
          scrollDown(false);
          return false;
        }
        return true;
      }
      default:
        return true;
    }
    
    // Button 0 stores an even cursor, so FIRE just closes the dialog; button 1 stores an odd one,
    // so FIRE also jumps to the typed number.
    if (p.equals(regionButtons[0]))
    {
      buttonCursor = 1000;
      repaint();
      keyPressed(1077);
      return false;
    }
    if (p.equals(regionButtons[1]))
    {
      buttonCursor = 1001;
      repaint();
      keyPressed(1077);
      return false;
    }
    
    return true;
  }
  
  protected final void onRelease()
  {
    // Releasing the pointer clears both flags that scrollUp and scrollDown wait on.
    scrollingDown = false;
    scrollingUp = false;
  }
  
  private void seekTo(int row)
  {
    listView.scrollTo(row);
  }
  
  /**
   * Installs the touch group for the current state; without a pointer it does nothing. A state
   * with no matching group gets null.
   */
  private void updateScene()
  {
    if (!isPointerUsable())
      return;
    
    switch (state)
    {
      case STATE_LIST:
        
        switch (mode)
        {
          case 0:
          case 1:
            
            activeRegions = allGroup;
            
            break;
        }
        
        break;
      case STATE_OPTIONS:
      case STATE_LANGUAGES:
      case STATE_ITEMS:
        
        activeRegions = optionsGroup;
        break;
      case STATE_GO_TO:
        
        activeRegions = goToGroup;
        break;      
      case STATE_INFO:
        
        activeRegions = infoGroup;
        break;
      case STATE_PAGES:
        
        activeRegions = allGroup;
        break;
      
      default:
        
        activeRegions = null;
        
        break;
    }
  }
  
  /**
   * Starts a ScrollTask, then blocks in 50 ms steps until scrollingUp is set through
   * markScrollingUp. inList is true for the chapter list and false for the reader.
   */
  private void scrollUp(boolean inList)
  {
    Thread t = new Thread(new ScrollTask(this, true, inList));
    t.start();
    
    try
    {
      while (!scrollingUp)
      {
        Thread.sleep(50);
        if (flipped)
          break;
      }
    }
    catch (InterruptedException ex)
    {
      
    }
  }
  
  /**
   * Mirror of scrollUp, waiting on scrollingDown.
   */
  private void scrollDown(boolean inList)
  {
    Thread t = new Thread(new ScrollTask(this, false, inList));
    t.start();
    
    try
    {
      while (!scrollingDown)
      {
        Thread.sleep(50);
        if (flipped)
          break;
      }
    }
    catch (InterruptedException ex)
    {
      
    }
  }
   
  /**
   * Ends the transition openPage started: it accepts keys again, switches to the reader state and
   * installs its touch group.
   */
  public final void onFinished()
  {    
    ready = true;
    transitioning = false;
    state = STATE_PAGES;
    updateScene();
    repaint();
  }

  /**
   * Raises the transition flag and starts a RepaintLoop2 thread; drawSplash makes the first
   * spinner frame paint the backdrop.
   */
  private void startTransition()
  {    
    transitioning = true;
    drawSplash = true;

    Thread t = new Thread(new RepaintLoop2(this));
    t.start();            
  }
  
  /**
   * Wakes every 400 ms until stopped. In the go-to state and in the other codes listed below it
   * toggles blink and repaints; other states fall through to a yield.
   */
  public final void run()
  {
    new StringBuffer().append(texts[0]).append(Thread.currentThread()).toString();
    
    while (!stopped)
    {
      try
      {
        Thread.sleep(400);
        
        Thread.yield();
        if (flipped)
          return;
      } catch (InterruptedException e)
      {
      }

      switch (state)
      {
        case 4:
        case STATE_GO_TO:
        case 9:
        case 10:
        case 11:
        case 12:
          
          blink = (System.currentTimeMillis() >= 1000) ? !blink : false;
          
          repaint();
          if (!flipped)
            continue;
      }
      Thread.yield();          
      if (flipped)
        break;
    }
    new StringBuffer().append(Thread.currentThread()).append(texts[1]).toString();
  }
  
  /**
   * The boolean argument is not used: the flag is always set to true and true is returned.
   */
  static boolean markScrollingDown(GameScreen2 screen, boolean b)
  {
    return screen.scrollingDown = true;
  }
  
  static boolean isScrollingDown(GameScreen2 screen)
  {
    return screen.scrollingDown;
  }
  
  static ScrollList getListView(GameScreen2 screen)
  {
    return screen.listView;
  }
  
  static ScrollableView getScrollView(GameScreen2 screen)
  {
    return screen.scrollView;
  }
  
  /**
   * Like markScrollingDown, this ignores its argument and always sets the flag to true.
   */
  static boolean markScrollingUp(GameScreen2 screen, boolean b)
  {
    return screen.scrollingUp = true;
  }
  
  static boolean isScrollingUp(GameScreen2 screen)
  {
    return screen.scrollingUp;
  }
  
  static boolean isTransitioning(GameScreen2 screen)
  {
    return screen.transitioning;
  }
  
  /**
   * Post-increment, so the caller gets the count before it is advanced.
   */
  static int nextFrame(GameScreen2 screen)
  {
    return screen.ticks++;
  }
  
  /**
   * Stops run(), blocks keys and marks the list model cancelled, wrapping that in a catch. It then
   * returns to the chapter list with the language reset to 0, or resumes search when the chapter
   * was opened from there.
   */
  static void closeReader(GameScreen2 screen)
  {
    screen.stopped = true;
    screen.ready = false;
    try
    {
      if ((screen.listView != null) && (screen.listView.model != null))
      {
        ((ListModel)screen.listView.model).cancelled = true;
      }
    }
    catch (Exception ex) {}
    
    if (!screen.fromSearch)
    {
      LanguageSetting.set(0);
      ErtebatMidlet.instance.showChapterList();
      if (flipped)
        ErtebatMidlet.instance.resumeSearch();
    }
    else
    {
      ErtebatMidlet.instance.resumeSearch();
    }
    screen.ready = true;    
  }
  
  /**
   * Clears the transition flag and returns false; the boolean argument is not used.
   */
  static boolean clearTransitioning(GameScreen2 screen, boolean b)
  {
    return screen.transitioning = false;
  }
  
  // strings of two or more characters pass through unchanged
  private static char[] toChars(String text)
  {
    // The do-while runs once: empty and multi-character arrays are returned at once, so only a
    // single character reaches the XOR.
    char[] chars = text.toCharArray();
    int length;
    do
    {
      length = chars.length;
      if ((length >= 2) || (length == 0))
        return chars;
    } while (length == 0);
    // XOR with 0x77, the same key decode uses at positions 4, 9 and so on.
    chars[0] = (char) (chars[0] ^ 0x77);
    return chars;
  }

  /**
   * XORs each char in place with a key chosen by its position modulo 5 (96, 19, 3, 43, 119).
   * Applying the same sequence twice restores the input.
   */
  private static String decode(char[] data)
  {
    int i = 0;
    while (i < data.length)
    {
      switch (i % 5)
      {
        case 0:
          data[i] = (char) (data[i] ^ 96);
          break;
        case 1:
          data[i] = (char) (data[i] ^ 19);
          break;
        case 2:
          data[i] = (char) (data[i] ^ 3);
          break;
        case 3:
          data[i] = (char) (data[i] ^ 43);
          break;
        default:
          data[i] = (char) (data[i] ^ 119);
          break;
      }
      i++;
    }
    // intern makes equal results share one String instance.
    return new String(data).intern();
  }
}
