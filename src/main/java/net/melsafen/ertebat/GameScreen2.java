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
  private volatile boolean running;
  
  public static void setOptionBits(short opt)
  {
    OPTION_MASK = opt;
    OPTION_BITS = new short[16];
    OPTION_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & opt) != 0)
      {
        OPTION_BITS[OPTION_COUNT] = bit;
        OPTION_COUNT++;
      }
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  private static short OPTION_MASK;
  private static short OPTION_COUNT;   // how many are set
  private static short[] OPTION_BITS;
  
  public static void setItemBits(short opt)
  {
    ITEM_BITS = new short[16];
    ITEM_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & opt) != 0)
      {
        ITEM_BITS[ITEM_COUNT] = bit;
        ITEM_COUNT++;
      }
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  private static short ITEM_COUNT;     // how many are set
  private static short[] ITEM_BITS;
  
  public static void setLevelBits(short opt)
  {
    LEVEL_BITS = new short[16];
    LEVEL_COUNT = 0;
    short bit = 1;
    for (int i=0; i<16; i++)
    {
      if ((bit & opt) != 0)
      {
        LEVEL_BITS[LEVEL_COUNT] = bit;
        LEVEL_COUNT++;
      }
      bit = (short)(bit << 1);
      if (flipped)
        break;
    }
  }
  
  private static short LEVEL_COUNT;    // how many are set
  private static short[] LEVEL_BITS;
  
  private static final short STATE_GAME = 0;
  private static final short STATE_SELECT = 1;
  private static final short STATE_SELECT_ITEM = 2;
  private static final short STATE_SELECT_LEVEL = 3;
  private static final short STATE_INTRO = 6;
  private static final short STATE_PLAYING = 7;
  private static final short STATE_RESULT = 8;
  
  private short state;
  private short mode;
  
  private boolean blink; 
  
  private Image backImage;
  private Image spriteSheet;

  private Image hintImage;
  private Image labelImage;
  private Image pauseImage;
  private Image warnImage;
  private Image itemImage;
  

  private SearchItem searchItem;
  public ErtebatMenuFactory menuFactory;

  private int cursor;
  private int cursor2;
  private int cursor3;
  
  private Image backBuffer;
  private Graphics bufferGraphics;
  
  private ImageRegion[][] regionGrid;
  private ImageRegion trackRegion;
  private ImageRegion thumbRegion;
  private ImageRegion barRegion;
  private ImageRegion listRegion1;
  private ImageRegion listRegion2;
  private ImageRegion rightStatRegion;
  private ImageRegion centerRegion;
  private ImageRegion leftArrowRegion;
  private ImageRegion rightArrowRegion;  
  
  private volatile boolean ready;
  
  private long lastTime;
  
  private int percent;
  private int progress;
  private int numberSelect;
  private int returnIndex;

  private ScrollableView scrollView;
  private ScrollList listView;
  
  private BitmapFont listFont;
  
  private boolean loading;
  
  private boolean leftDown;
  private boolean rightDown;
  private boolean enterDown;

  private ItemList allGroup;
  private ItemList splashGroup;
  private ItemList hitGroup;
  private ItemList afterGroup;
  private ItemList groupMain;
  
  private Polygon[] regionList;
  private Polygon[] itemRegion;
  private Polygon[] levelRegion;
  
  private Polygon[] regionArr;
  
  private Polygon regionUp;
  private Polygon regionDown;
  private Polygon regionText;
  private Polygon regionDragDown;
  private Polygon regionStatus;
  private Polygon regionLrcBg;
  
  private volatile boolean leftDone;
  private volatile boolean rightDone;
  private volatile boolean introPlaying;
  private volatile int ticks;
  // set when the spinner has to paint the splash background once
  private boolean drawSplash;
  private int levelIndex;
  private String levelName;
  public static boolean flipped;
  public static boolean flag, debugFlag, halted, branchFlag; // always-false guards, like flipped, under the names the helper classes read
  
  private static final String[] texts =
  {
    decode(toChars("")), decode(toChars("")), decode(toChars("x")), decode(toChars("x")), decode(toChars("")), decode(toChars("|")), decode(toChars("x")), decode(toChars("x")), decode(toChars("")), decode(toChars("x")), decode(toChars("")), decode(toChars(""))
  };
  
  private static final byte DIR_PLAY = 1;
  private static final byte DIR_BACK = 2;
  private static final byte DIR_RESET = 0;
  
  public GameScreen2()
  {
    super(false);
  }
  
  public final void startGame(int levelType, int returnLevel, boolean resume)
  {  
    backImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + texts[4]);
    spriteSheet = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + texts[5]);
    
    regionGrid = ErtebatMidlet.instance.config.tiles;
    backBuffer = ErtebatMidlet.instance.backBuffer;
    bufferGraphics = backBuffer.getGraphics();
    
    loading = resume;
    
    trackRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.trackRect);
    thumbRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.thumbRect);
    barRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.barRect);
    leftArrowRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.leftArrowRect);
    rightArrowRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.rightArrowRect);
    centerRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.centerRect);
    rightStatRegion = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.rightStatRect);

    if (((OPTION_MASK & 8) != 0) || ((OPTION_MASK & 32) != 0))
    {
      listRegion1 = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.listRegion1Rect);
      listRegion2 = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.listRegion2Rect);
    }
    
    leftDown = rightDown = enterDown = false;
    
    rightDone = false;
    leftDone = false;
    
    returnIndex = returnLevel;
    
    levelIndex = levelType;
    loadLevel();
    
    state = STATE_GAME;

    buildRegions();
        
    updateScene();
    
    ready = true;
    
    lastTime = System.currentTimeMillis();
    
    running = false;

    
    Thread t = new Thread(this);
    t.start();
    if (flipped)
      BaseCanvas.enabled = !BaseCanvas.enabled;
  }
  
  private void loadLevel()
  {
    mode = 1;
    
    percent = 0;
    if (listView != null)
    {
      returnIndex = findIndexAtOrAbove(listView.scrollOffset) + 1;
    }
    
    searchItem = null;
    listView = null;
    
    System.gc();
    
    searchItem = new SearchItem(levelIndex);
    levelName = searchItem.header.title;        
    
    menuFactory = new ErtebatMenuFactory();
    if (LanguageSetting.get() == 0)
    {
      menuFactory = (ErtebatMenuFactory) menuFactory.createResume();
    }
    if ((LanguageSetting.get() != 0) || flipped)
    {
      if ((LanguageSetting.get() == 1) || (LanguageSetting.get() == 2))
      {
        menuFactory = (ErtebatMenuFactory) menuFactory.createNewGame();
        if (flipped)
          menuFactory = (ErtebatMenuFactory) menuFactory.createSettings();
      }
      else
        menuFactory = (ErtebatMenuFactory) menuFactory.createSettings();        
    }
    
    BitmapFont font = BitmapFont.create(
      ErtebatMidlet.gameConfig.labelGrid[menuFactory.score][LanguageSetting.get()][menuFactory.lives], 
      ErtebatMidlet.loadScoreTable(), false);

    listView = new ScrollList(
      StringTable.flags[LanguageSetting.get()] == 0 ? 
          ErtebatMidlet.gameConfig.viewportRect : 
          ErtebatMidlet.gameConfig.altViewportRect, 
      font,
      StringTable.flags[LanguageSetting.get()] == 0 ? (short)0 : (short)1);
    
    listView.needsRedraw = true;

    ListModel model = new ListModel(searchItem, listView, this);
    listView.model = model;

    listFont = BitmapFont.create(ErtebatMidlet.gameConfig.labelGrid[1]
             [LanguageSetting.get()][0], ErtebatMidlet.loadScoreTable());
  }

  private int findIndexAtOrAbove(int level)
  {
    for (int i = 0; i < ((ListModel) listView.model).positions.size(); i++)
    {
      int levelAt = ((Integer) ((ListModel) listView.model).positions.elementAt(i)).intValue();
      if (flipped) return levelAt;
      if (levelAt >= level) return i;
    }
    return ((ListModel) listView.model).positions.size();
  }
  
  private void selectIndex(int idx)
  {
    idx--;
    if (idx <= -1) idx = 0;
    else
      idx = ((Integer) ((ListModel) listView.model).positions.elementAt(idx)).intValue();
    listView.scrollTo(idx);
    repaint();
  }  
  
  public final void paint(Graphics g)
  {
    String strMem = "";
    int xxx = (getWidth() / 2) - (ErtebatMidlet.screenWidth/2);
    int yyy = (getHeight() / 2) - (ErtebatMidlet.screenHeight/2);
    
    try
    {
      g.translate(xxx, yyy);
      
      g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
      if (!introPlaying)
      switch (state)
      {
        case STATE_RESULT:
        {
          bufferGraphics.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);
          bufferGraphics.setClip(ErtebatMidlet.gameConfig.clipRect.x, ErtebatMidlet.gameConfig.clipRect.y, ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.height);

          if (listFont.measureRtl(scrollView.content.header) < ErtebatMidlet.gameConfig.clipRect.width)
          {
            listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.gameConfig.clipRect.y, Graphics.HCENTER|Graphics.TOP);
            if (flipped)
              listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x + ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.y, Graphics.RIGHT|Graphics.TOP);
          }
          else
          {
            listFont.drawRtl(scrollView.content.header, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x + ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.y, Graphics.RIGHT|Graphics.TOP);
          }
          scrollView.paint(bufferGraphics, -1, -1);
          bufferGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());

          trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.leftScrollRect.x,  ErtebatMidlet.gameConfig.leftScrollRect.y, Graphics.LEFT|Graphics.TOP);
          if ((scrollView.priority - ErtebatMidlet.gameConfig.viewportRect.height) > 0)
          {
            int trackPos = scrollView.scrollOffset * ErtebatMidlet.gameConfig.scrollTrack.height / (scrollView.priority - ErtebatMidlet.gameConfig.viewportRect.height);
            thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.scrollTrack.x, ErtebatMidlet.gameConfig.scrollTrack.y + trackPos, Graphics.LEFT|Graphics.VCENTER);
          }
          
          regionGrid[2][leftDown ? 1 : 0].draw(bufferGraphics, 0, 0, ErtebatMidlet.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
          regionGrid[8][enterDown ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight, Graphics.HCENTER|Graphics.BOTTOM);
          regionGrid[7][rightDown ? 1 : 0].draw(bufferGraphics, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);          
          if (!flipped)
            break;
        }
        case STATE_GAME:
        {
          bufferGraphics.drawImage(backImage, 0, 0, Graphics.LEFT|Graphics.TOP);          
          listView.draw(bufferGraphics);
          
          bufferGraphics.setClip(ErtebatMidlet.gameConfig.clipRect.x, ErtebatMidlet.gameConfig.clipRect.y, ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.height);
          
          if (StringTable.flags[LanguageSetting.get()] == 0)   
          {
            if (listFont.measureRtl(searchItem.header.title) < ErtebatMidlet.gameConfig.clipRect.width)
            {
              listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.gameConfig.clipRect.y, Graphics.HCENTER|Graphics.TOP);
              if (flipped)
                listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x + ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.y, Graphics.RIGHT|Graphics.TOP);
            }
            else
            {
              listFont.drawRtl(searchItem.header.title, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x + ErtebatMidlet.gameConfig.clipRect.width, ErtebatMidlet.gameConfig.clipRect.y, Graphics.RIGHT|Graphics.TOP);
            }
          }
          if ((StringTable.flags[LanguageSetting.get()] != 0) || flipped)
          {
            if (listFont.measureLtr(searchItem.header.title) < ErtebatMidlet.gameConfig.clipRect.width)
            {
              listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.screenWidth/2, ErtebatMidlet.gameConfig.clipRect.y, Graphics.HCENTER|Graphics.TOP);
              if (flipped)
                listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x, ErtebatMidlet.gameConfig.clipRect.y, Graphics.LEFT|Graphics.TOP);
            }
            else
            {
              listFont.drawLtr(searchItem.header.title, bufferGraphics, ErtebatMidlet.gameConfig.clipRect.x, ErtebatMidlet.gameConfig.clipRect.y, Graphics.LEFT|Graphics.TOP);
            }
          }
          bufferGraphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
                    
          switch (StringTable.flags[LanguageSetting.get()])
          {
            case 0:
              
              trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.leftScrollRect.x,  ErtebatMidlet.gameConfig.leftScrollRect.y, Graphics.LEFT|Graphics.TOP);
              if (listView.model.getCount() <= listView.visibleCount)
                break;
              int trackPos = listView.scrollOffset * ErtebatMidlet.gameConfig.scrollTrack.height / (listView.model.getCount() - listView.visibleCount);
              thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.scrollTrack.x, ErtebatMidlet.gameConfig.scrollTrack.y + trackPos, Graphics.LEFT|Graphics.VCENTER);
              if (!flipped)
                break;
            case 1:
              trackRegion.draw(bufferGraphics, 0, ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.leftScrollRect.x,  ErtebatMidlet.gameConfig.leftScrollRect.y, Graphics.RIGHT|Graphics.TOP);
              if (listView.model.getCount() > listView.visibleCount)
              {
                int rightTrackPos = listView.scrollOffset * ErtebatMidlet.gameConfig.scrollTrack.height / (listView.model.getCount() - listView.visibleCount);
                thumbRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.rightScrollRect.x, ErtebatMidlet.gameConfig.rightScrollRect.y + rightTrackPos, Graphics.LEFT|Graphics.VCENTER);
              }
              break;
          }
          regionGrid[2][leftDown ? 1 : 0].draw(bufferGraphics, 0, 0, ErtebatMidlet.screenHeight, Graphics.LEFT|Graphics.BOTTOM);
          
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
              leftArrowRegion.draw(bufferGraphics, 0, ErtebatMidlet.screenWidth,  ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
              
              // loading progress bar
              bufferGraphics.setClip(ErtebatMidlet.gameConfig.sliderX, ErtebatMidlet.screenHeight - ErtebatMidlet.gameConfig.sliderBottomMargin - rightArrowRegion.height, progress * rightArrowRegion.width / searchItem.header.itemCount, rightArrowRegion.height);
              rightArrowRegion.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.sliderX, ErtebatMidlet.screenHeight - ErtebatMidlet.gameConfig.sliderBottomMargin, Graphics.LEFT|Graphics.BOTTOM);
              bufferGraphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
              break;
            }
          }
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          
          if (!flipped)
            break;
        }
        case STATE_SELECT:
        {
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          
          g.drawImage(sideImage(), ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.gameConfig.bottomMargin - ((OPTION_COUNT - (cursor%OPTION_COUNT) - 1) * barRegion.height);

          barRegion.draw(g, 0, ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          if (OPTION_BITS[cursor%OPTION_COUNT] == 8)
          {
            listRegion2.draw(g, 0, ErtebatMidlet.screenWidth
                - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);

            g.drawImage(barImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin
                    - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
            
            yPos = yPos - ErtebatMidlet.gameConfig.bottomMargin - ((LEVEL_COUNT - (LanguageSetting.get()%LEVEL_COUNT) - 1) * barRegion.height);
                    
            yPos = yPos - barRegion.height / 2;
            
            listRegion1.draw(g, 0, ErtebatMidlet.screenWidth
                - ErtebatMidlet.gameConfig.rightMargin
                - barRegion.width * 2, yPos, Graphics.LEFT|Graphics.VCENTER);
            if (!flipped)
              break;
          }
          
          if (OPTION_BITS[cursor%OPTION_COUNT] != 32)
          {
            if (flipped)
              drawSpinner(g);
            break;
          }
          
          listRegion2.draw(g, 0, ErtebatMidlet.screenWidth
              - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);
          
          g.drawImage(itemImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin
                  - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          if (!flipped)
            break;
        }
        case STATE_SELECT_ITEM:
        {
          g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
          g.drawImage(sideImage(), ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight, Graphics.RIGHT|Graphics.BOTTOM);
          
          int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.gameConfig.bottomMargin - ((OPTION_COUNT - (cursor%OPTION_COUNT) - 1) * barRegion.height);
          
          listRegion2.draw(g, 0, ErtebatMidlet.screenWidth
              - barRegion.width, yPos - barRegion.height / 2, Graphics.LEFT|Graphics.VCENTER);
          
          g.drawImage(barImage(), ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin
                  - barRegion.width, yPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          int languagePos = yPos - ErtebatMidlet.gameConfig.bottomMargin - ((LEVEL_COUNT - (LanguageSetting.get()%LEVEL_COUNT) - 1) * barRegion.height);
                    
          languagePos = languagePos - barRegion.height / 2;
          
          listRegion1.draw(g, 0, ErtebatMidlet.screenWidth
              - ErtebatMidlet.gameConfig.rightMargin
              - barRegion.width * 2, languagePos, Graphics.LEFT|Graphics.VCENTER);
          
          int cursorPos = yPos - ErtebatMidlet.gameConfig.bottomMargin - ((LEVEL_COUNT - (cursor2%LEVEL_COUNT) - 1) * barRegion.height);
          
          barRegion.draw(g, 0, ErtebatMidlet.screenWidth
              - (ErtebatMidlet.gameConfig.rightMargin * 2) - barRegion.width, cursorPos, Graphics.RIGHT|Graphics.BOTTOM);
          
          if (!flipped)
            break;
        }
        case STATE_INTRO:
        {
          drawResult(g);
          if (!flipped)
            break;
        }
        case STATE_PLAYING:
        {
          drawSummary(g);
        }
        default:
          if (flipped)
            drawSpinner(g);
      }
      else
        drawSpinner(g);
      
      if (ErtebatMidlet.initialized)
      {
        g.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
        g.setColor(0, 0, 0);
        long m = Runtime.getRuntime().totalMemory();
        strMem = "" + (m - Runtime.getRuntime().freeMemory()) / 1024 + texts[11] + m / 1024 + "";
        g.drawString(strMem, 0, 0, Graphics.LEFT|Graphics.TOP);
        paintItems(g);
      }
    }
    catch (Throwable t)
    {
    }
  }
  
  private void drawSummary(Graphics g)
  {
    g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
    g.drawImage(ErtebatMidlet.instance.splashImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    if (warnImage == null)
      warnImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[9]);
    
    g.drawImage(warnImage, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);

    BitmapFont scoreFont = BitmapFont.create(ErtebatMidlet.gameConfig.buttonText, ErtebatMidlet.loadScoreTable());

    scoreFont.drawRtl(searchItem.header.currentName, g, ErtebatMidlet.gameConfig.textX, ErtebatMidlet.gameConfig.textY, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(searchItem.header.type == 'M' ? texts[8] : texts[10], g, ErtebatMidlet.gameConfig.textX, ErtebatMidlet.gameConfig.textY + ErtebatMidlet.gameConfig.lineSpacing, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.length), g, ErtebatMidlet.gameConfig.textX, ErtebatMidlet.gameConfig.textY + ErtebatMidlet.gameConfig.lineSpacing * 2, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.offset), g, ErtebatMidlet.gameConfig.textX, ErtebatMidlet.gameConfig.textY + ErtebatMidlet.gameConfig.lineSpacing * 3, Graphics.HCENTER|Graphics.TOP);

    centerRegion.draw(g, 0, ErtebatMidlet.screenWidth/2, ErtebatMidlet.gameConfig.bottomY, Graphics.HCENTER|Graphics.TOP);
  }

  private void drawResult(Graphics g)
  {
    g.drawImage(backBuffer, 0, 0, Graphics.LEFT|Graphics.TOP);
    g.drawImage(ErtebatMidlet.instance.splashImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    if (labelImage == null)
      labelImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[2]);
    
    g.drawImage(labelImage, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);

    BitmapFont scoreFont = BitmapFont.create(ErtebatMidlet.gameConfig.buttonText, ErtebatMidlet.loadScoreTable());

    scoreFont.drawRtl(StringUtils.formatNumber(searchItem.header.itemCount), g, ErtebatMidlet.gameConfig.scoreX, ErtebatMidlet.gameConfig.scoreY, Graphics.HCENTER|Graphics.TOP);
    scoreFont.drawRtl(StringUtils.formatNumber(numberSelect), g, ErtebatMidlet.gameConfig.scoreX, ErtebatMidlet.gameConfig.scoreY + ErtebatMidlet.gameConfig.lineSpacing, Graphics.HCENTER|Graphics.TOP);

    rightStatRegion.draw(g, 0, ErtebatMidlet.gameConfig.scoreX + (rightStatRegion.width / 2) + (scoreFont.measureRtl(StringUtils.formatNumber(numberSelect)) / 2), ErtebatMidlet.gameConfig.scoreY + ErtebatMidlet.gameConfig.lineSpacing, Graphics.LEFT|Graphics.TOP);

    centerRegion.draw(
        g,
        0,
        ErtebatMidlet.gameConfig.barX + (cursor3 % 2)
            * ErtebatMidlet.gameConfig.barSpacing, ErtebatMidlet.gameConfig.barY, Graphics.LEFT|Graphics.TOP);
  }
  
  private void drawSpinner(Graphics g)
  {
    if (drawSplash)
      g.drawImage(ErtebatMidlet.instance.splashImage, 0, 0, Graphics.LEFT|Graphics.TOP);
    drawSplash = false;
    int size = ErtebatMidlet.instance.logoImage.getHeight();
    int frame = ticks % 12;
    int type = 0;
    switch (frame / 3)
    {
      case 0: type = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE; break;
      case 1: type = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_ROT90; break;
      case 2: type = flipped ? Sprite.TRANS_ROT270 : Sprite.TRANS_ROT180; break;
      case 3: type = Sprite.TRANS_ROT270; break;
    }
    
    g.drawRegion(ErtebatMidlet.instance.logoImage, (frame%3)*size, 0, size, size, type, ErtebatMidlet.screenWidth/2, ErtebatMidlet.screenHeight/2, Graphics.HCENTER|Graphics.VCENTER);
  }
  
  protected final void keyPressed(int code)
  {
    // ignore input right after the last handled key
    if (!ready || ((System.currentTimeMillis() - lastTime) <= 400))
      return;
    
    switch (state)
    {
      case STATE_GAME:
      {
        switch (mode)
        {
          case 0:
          case 1:
          {
            if (code == -6)
            {
                lastTime = System.currentTimeMillis();

                flashLeft();
                startIntro();

                running = true;

                (new Thread(new CallbackTask(this, (short) 0))).start();
                break;
            }
            if ((code == -7) && (mode != 1))
            {
                lastTime = System.currentTimeMillis();
                flashRight();

                state = STATE_SELECT;
                cursor = 6000;
                updateScene();
                if (!flipped)
                {
                  repaint();
                  break;
                }
            }

            switch (getGameAction(code)) {
            case Canvas.UP:
              listView.scrollOffset--;
              if (listView.scrollOffset < 0)
                listView.scrollOffset = 0;
              break;
            case Canvas.DOWN:
              listView.scrollOffset++;
              if ((listView.scrollOffset + listView.visibleCount) > listView.model.getCount())
                listView.scrollOffset = listView.model.getCount() - listView.visibleCount;
              if (listView.scrollOffset < 0)
                listView.scrollOffset = 0;
              break;
            case Canvas.RIGHT:
              switch (listView.alignment)
              {
                case 0:
                  listView.scrollOffset -= listView.visibleCount;
                  if (listView.scrollOffset >= 0)
                    break;
                  listView.scrollOffset = 0;
                  if (!flipped)
                    break;
                case 1:
                  listView.scrollOffset += listView.visibleCount;
                  if ((listView.scrollOffset + listView.visibleCount) > listView.model.getCount())
                    listView.scrollOffset = listView.model.getCount() - listView.visibleCount;
                  if (listView.scrollOffset < 0)
                    listView.scrollOffset = 0;
                  break;
              }
              break;
            case Canvas.LEFT:
              switch (listView.alignment)
              {
                case 1:
                  listView.scrollOffset -= listView.visibleCount;
                  if (listView.scrollOffset >= 0)
                    break;
                  listView.scrollOffset = 0;
                  if (!flipped)
                    break;
                case 0:
                  listView.scrollOffset += listView.visibleCount;
                  if ((listView.scrollOffset + listView.visibleCount) > listView.model.getCount())
                    listView.scrollOffset = listView.model.getCount() - listView.visibleCount;
                  if (listView.scrollOffset < 0)
                    listView.scrollOffset = 0;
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
      case STATE_SELECT:
        
        if ((code == -6) || (code == -7))
        {
          state = STATE_GAME;
          mode = 0;
          
          updateScene();
          
          repaint();
          break;
        }
        
        switch (getGameAction(code))
        {
          case Canvas.UP:
            
            cursor--;
            if (!flipped)
              break;
            
          case Canvas.DOWN:
            
            cursor++;
            if (!flipped)
              break;
            
          case Canvas.LEFT:
            
            switch (OPTION_BITS[cursor%OPTION_COUNT])
            {
              case 8:
                
                state = STATE_SELECT_ITEM;                
                
                cursor2 = LEVEL_COUNT * 1000;
                
                updateScene();
                repaint();
                if (!flipped)
                  break;
                
              case 32:
              
                state = STATE_SELECT_LEVEL;

                cursor2 = ITEM_COUNT * 1000;
                
                updateScene();
                repaint();
                
                break;
            }
            if (!flipped)
              break;
            
          case Canvas.FIRE:
            
            switch (OPTION_BITS[cursor%OPTION_COUNT])
            {
              case 1:

                lastTime = System.currentTimeMillis();
                searchItem.header.readIndex();
                state = STATE_PLAYING;
                updateScene();
                if (!flipped)
                  break;
              
              case 2:
              
                lastTime = System.currentTimeMillis();
                
                numberSelect = 0;
                state = STATE_INTRO;
                cursor3 = 2001;
                updateScene();
                if (!flipped)
                  break;
                
              case 8:
                
                if (!flipped)
                  break;
                
              case 16:
                
                int returnLevel = findIndexAtOrAbove(listView.scrollOffset);
                
                listView = null;
                searchItem = null;
                
                System.gc();
                
                listFont = BitmapFont.create(ErtebatMidlet.gameConfig.labelGrid[1][1][0], ErtebatMidlet.loadScoreTable());
            
                openScreen(returnLevel, DIR_RESET);
                      
                break;
            }
            break;
        }
        
        repaint();
        break;
        
      case STATE_SELECT_ITEM:
        
        if ((code == -6) || (code == -7))
        {
          state = STATE_GAME;
          mode = 0;
          
          updateScene();
          repaint();
          
          break;
        }
        
        switch (getGameAction(code))
        {
          case Canvas.UP:
            
            cursor2--;
            if (!flipped)
              break;
            
          case Canvas.DOWN:
            
            cursor2++;
            if (!flipped)
              break;
            
          case Canvas.RIGHT:
            
            state = STATE_SELECT;
            updateScene();
            repaint();
            if (!flipped)
              break;
            
          case Canvas.FIRE:

            ready = false;
            
            LanguageSetting.set(cursor2 % LEVEL_COUNT);
            loadLevel();
            
            state = STATE_GAME;
            
            updateScene();
            repaint();
            
            ready = true;
            
            break;
        }
        
        repaint();
        break;
        
      case STATE_INTRO:

        switch(code)
        {
          case -7:
            
            state = STATE_GAME;
            mode = 0;

            updateScene();
            
            repaint();
            if (!flipped)
              break;
            
          case -8:
          {
            numberSelect /= 10;
            if (!flipped)
              break;
          }
          case 48:
          case 49:
          case 50:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 56:
          case 57:

            numberSelect = (numberSelect * 10) + (code - 48);
            if (numberSelect >= searchItem.header.itemCount)
            {
              numberSelect = searchItem.header.itemCount;
            }
            break;
            
          default:
          
            switch (getGameAction(code))
            {
              case Canvas.LEFT:
                
                cursor3--;
                if (!flipped)
                  break;
                
              case Canvas.RIGHT:
                
                cursor3++;
                if (!flipped)
                  break;
                
              case Canvas.FIRE:
                
                lastTime = System.currentTimeMillis();
               
                if ((cursor3 % 2) == 1)
                {
                  selectIndex(numberSelect);
                }
                
                state = STATE_GAME;
                mode = 0;
                
                updateScene();
                break;
            }
            break;
        }

        repaint();
        serviceRepaints();
        
        break;
        
      case STATE_PLAYING:
        
        if ((code == -7) || (getGameAction(code) == Canvas.FIRE))
        {
          state = STATE_GAME;
          mode = 0;
          updateScene();
          repaint();
        }
        break;
        
      case STATE_RESULT:
      {
        if (code == -6)
        {
          ready = false;
          
          flashLeft();

          returnIndex = ((PageResourceReader)scrollView.content).pageIndex + 1;
          
          scrollView = null;
          
          System.gc();
          
          loadLevel();
          
          state = STATE_GAME;
          mode = 0;
          
          updateScene();
          
          repaint();
          
          ready = true;            
        }
        else if (code == -7)
        {
          flashRight();
          openScreen(-1, DIR_BACK);
        }
        
        if (((code != -6) && (code != -7)) || flipped)
          switch (getGameAction(code))
          {
            case Canvas.RIGHT:
              
              scrollView.scrollOffset -= scrollView.viewport.height - 15;
              
              if (scrollView.scrollOffset < 0)
              {
                scrollView.scrollOffset = 0;
              }
              break;
              
            case Canvas.FIRE:
            {
              enterDown = true;
              repaint();
              serviceRepaints();
              
              try { Thread.sleep(200); } catch (InterruptedException ie) { }
              
              enterDown = false;
              
              openScreen(-1, DIR_PLAY);
              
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
              
              if (scrollView.scrollOffset > (scrollView.priority - scrollView.viewport.height))
              {
                scrollView.scrollOffset = (scrollView.priority - scrollView.viewport.height);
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

  private void openScreen(int levelIdx, short direction)
  {
    ready = false;
    startIntro();
    
    Menu tmp = new ErtebatMenuFactory().createNewGame();      

    TextStyle textStyle = new TextStyle();
    textStyle.spacing = ErtebatMidlet.gameConfig.viewportRect.width;
    textStyle.color = tmp.color;
    textStyle.font =  BitmapFont.create(ErtebatMidlet.gameConfig.labelGrid[tmp.score][1][tmp.lives], ErtebatMidlet.loadScoreTable(), false);
    textStyle.shadowed = true;
    PageResourceReader pageResourceReader = null;
    
    switch (direction)
    {
      case DIR_RESET:

        pageResourceReader = new PageResourceReader(levelIndex, levelName);
        pageResourceReader.parent = textStyle;
        pageResourceReader.seekPage(levelIdx);
        break;
      case DIR_PLAY:
        
        pageResourceReader = (PageResourceReader)scrollView.content;
        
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
        
      case DIR_BACK:
        
        pageResourceReader = (PageResourceReader)scrollView.content;
        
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
    
    scrollView = new ScrollableView(ErtebatMidlet.gameConfig.viewportRect, pageResourceReader);
    
    scrollView.startPos = 0;
    scrollView.listener = this;
    Thread t = new Thread(scrollView);
    t.start();
  }
  
  protected final void keyRepeated(int keyCode)
  {
    keyPressed(keyCode);
  }
  
  public final void release()
  {    
    backImage = null; spriteSheet = null; hintImage = null; itemImage = null; pauseImage = null; labelImage = null; warnImage = null; searchItem = null;menuFactory = null;
    backBuffer = null; bufferGraphics = null; regionGrid = null;
    trackRegion = null;thumbRegion = null; barRegion = null; listRegion1 = null; listRegion2 = null; rightStatRegion = null; centerRegion = null; leftArrowRegion = null; rightArrowRegion = null;
    scrollView  = null; listView = null; listFont = null;
    allGroup = null; splashGroup = null; hitGroup = null;afterGroup = null; groupMain = null;
    regionList = null; itemRegion = null; levelRegion = null;regionArr = null;  regionUp = null; regionDown = null; regionText = null;regionDragDown  = null; regionStatus = null; regionLrcBg = null;

    System.gc();
    
    if (BaseCanvas.enabled)
      flipped = !flipped;
  }
  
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
    if ((listView != null) && (listView.model != null) && (returnIndex > -1)) 
      if ((returnIndex == (current - listView.visibleCount)) || (current == total))
        selectIndex(returnIndex);
  }

  private Image sideImage()
  {
    if (pauseImage == null)
    {
      pauseImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[6]);
    }
    return pauseImage;
  }
  
  private Image barImage()
  {
    if (hintImage == null)
    {
      hintImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[7]);
    }
    return hintImage;
  }
    
  private Image itemImage()
  {
    if (itemImage == null)
    {
      itemImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + texts[3]);
    }
    return itemImage;
  }
  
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
  
  private void buildRegions()
  {
    if (!isPointerUsable())
      return;
    
    allGroup = new ItemList();
    splashGroup = new ItemList();
    hitGroup = new ItemList();
    afterGroup = new ItemList();
    groupMain = new ItemList();
    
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
        (ErtebatMidlet.screenWidth / 2) - (centerRegion.width / 2),
        ErtebatMidlet.gameConfig.bottomY,
        centerRegion.width,
        centerRegion.height, 1077);
    
    groupMain.add(screenFire);
        
    regionArr = new Polygon[2];
    
    regionArr[0] = new Polygon(
        ErtebatMidlet.gameConfig.barX,
        ErtebatMidlet.gameConfig.barY, centerRegion.width, centerRegion.height);
    
    regionArr[1] = new Polygon(
        ErtebatMidlet.gameConfig.barX + ErtebatMidlet.gameConfig.barSpacing,
        ErtebatMidlet.gameConfig.barY, centerRegion.width, centerRegion.height);

    regionUp = new Polygon(ErtebatMidlet.gameConfig.scrollTrack);
    regionDown = new Polygon(ErtebatMidlet.gameConfig.scrollUpRect);
    regionText = new Polygon(ErtebatMidlet.gameConfig.scrollDownRect);
    
    allGroup.add(regionUp);
    allGroup.add(regionDown);
    allGroup.add(regionText);
    
    if (LayoutOptions.mirroredLayout)
    {
      regionDragDown = new Polygon(ErtebatMidlet.gameConfig.rightScrollRect);
      regionStatus = new Polygon(ErtebatMidlet.gameConfig.lowRect);
      regionLrcBg = new Polygon(ErtebatMidlet.gameConfig.midRect);
      
      allGroup.add(regionDragDown);
      allGroup.add(regionStatus);
      allGroup.add(regionLrcBg);
    }
    
    afterGroup.add(regionArr[0]);
    afterGroup.add(regionArr[1]);
    
    hitGroup.add(closeButton);
    allGroup.add(leftKey);
    allGroup.add(rightKey);
    allGroup.add(fireKey);
    
    regionList = new Polygon[OPTION_COUNT];
    itemRegion = new Polygon[LEVEL_COUNT];
    levelRegion = new Polygon[ITEM_COUNT];    
    
    splashGroup.add(screenLeft);
    
    int xPos = ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin - barRegion.width;
    int yPos = ErtebatMidlet.screenHeight - ErtebatMidlet.gameConfig.bottomMargin - (OPTION_COUNT * barRegion.height);

    for (int i=0; i<OPTION_COUNT; i++)
    {
      regionList[i] = new Polygon(
              xPos,
              yPos,
              barRegion.width, barRegion.height); 
      
      splashGroup.add(regionList[i]);
      if (flipped)
        return;
      
      if (OPTION_BITS[i%OPTION_COUNT] == 8)
      {
        int subX = ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin - (barRegion.width*2);
        int subY = yPos - ErtebatMidlet.gameConfig.bottomMargin - (LEVEL_COUNT * barRegion.height) + barRegion.height;
        
        for (int k=0; k<LEVEL_COUNT; k++)
        {
          itemRegion[k] = new Polygon(
                subX,
                subY,
                barRegion.width, barRegion.height); 
          splashGroup.add(itemRegion[k]);
          
          subY += barRegion.height;
        }
      }
      
      
      if (OPTION_BITS[i%OPTION_COUNT] == 32)
      {
        int subX = ErtebatMidlet.screenWidth - ErtebatMidlet.gameConfig.rightMargin - (barRegion.width*2);
        int subY = yPos - ErtebatMidlet.gameConfig.bottomMargin - (ITEM_COUNT * barRegion.height) + barRegion.height;
        
        for (int k=0; k<ITEM_COUNT; k++)
        {
          levelRegion[k] = new Polygon(
                subX,
                subY,
                barRegion.width, barRegion.height); 
          
          splashGroup.add(levelRegion[k]);
          
          subY += barRegion.height;
        }
      }
      yPos += barRegion.height;
    }
    splashGroup.add(leftKey);
  }
  
  protected final boolean onDrag(Polygon p)
  {
    if (!introPlaying)
      switch (state)
      {
        case STATE_GAME:
        {
          if (p.equals(regionUp))
          {            
            seekTo(((p.offsetY - ErtebatMidlet.gameConfig.scrollTrack.y) * listView.model.getCount()) / ErtebatMidlet.gameConfig.scrollTrack.height);
            repaint();
            return true;
          }
          break;
        }
        case STATE_RESULT:
        {
          if (p.equals(regionUp))
          {
            scrollView.scrollToPosition(p.offsetY, ErtebatMidlet.gameConfig.scrollTrack);
            repaint();
            return true;
          }
          break;
        }
      }
    return false;
  }
  
  protected final boolean onPress(Polygon p)
  {
    if (introPlaying)
      return true;
    
    switch (state)
    {
      case STATE_GAME:
      {
        if (StringTable.flags[LanguageSetting.get()] == 0)
        {
          if (p.equals(regionUp))
          {
            seekTo(((p.offsetY - ErtebatMidlet.gameConfig.scrollTrack.y) * listView.model.getCount()) / ErtebatMidlet.gameConfig.scrollTrack.height);
            repaint();
            return false;
          }
          if (p.equals(regionDown))
          {
            scrollUp(true);
            return false;
          }
          if (p.equals(regionText))
          {
            scrollDown(true);
            return false;
          }
        }
        else
        {
          if (p.equals(regionDragDown))
          {
            seekTo(((p.offsetY - ErtebatMidlet.gameConfig.rightScrollRect.y) * listView.model.getCount()) / ErtebatMidlet.gameConfig.rightScrollRect.height);
            repaint();
            return false;
          }
          if (p.equals(regionStatus))
          {
            scrollUp(true);
            return false;
          }
          if (p.equals(regionLrcBg))
          {
            scrollDown(true);
            return false;
          }
        }
        return true;
      }
      case STATE_SELECT:
      {           
        for (int i=0; i<regionList.length; i++)
        {
          if (p.equals(regionList[i]))
          {                    
            if ((cursor%OPTION_COUNT) == i)
            {
              keyPressed(1077);
              if (!flipped)
                return false;
            }
            
            cursor = (OPTION_COUNT * 1000) + i;
            
            repaint();
            return false;
          }
        }
          
        if (OPTION_BITS[cursor%OPTION_COUNT] == 8)
        {
          for (int i=0; i<itemRegion.length; i++)
          {
            if (p.equals(itemRegion[i]))
            { 
              state = STATE_SELECT_ITEM;
              cursor2 = (LEVEL_COUNT * 1000) + i;
              
              updateScene();
              repaint();
              
              return false;
            }
          }
          return true;
        }
        
        if (OPTION_BITS[cursor%OPTION_COUNT] == 32)
        {
          for (int i=0; i<levelRegion.length; i++)
          {
            if (p.equals(levelRegion[i]))
            { 
              state = STATE_SELECT_LEVEL;
              cursor2 = (ITEM_COUNT * 1000) + i;
              
              updateScene();
              repaint();
              
              return false;
            }
          }
        }
        
        return true;   
      }
      case STATE_SELECT_ITEM:
      {     
        for (int i=0; i<itemRegion.length; i++)
        {
          if (p.equals(itemRegion[i]))
          {          
            if ((cursor2%LEVEL_COUNT) == i)
            {
              keyPressed(1077);
              if (!flipped)
                return false;
            }

            cursor2 = (LEVEL_COUNT * 1000) + i;
            
            repaint();
            return false;
          }
        }
        
        for (int i=0; i<regionList.length; i++)
        {
          if (p.equals(regionList[i]))
          {          
            state = STATE_SELECT;
            cursor = (OPTION_COUNT * 1000) + i;
            
            updateScene();
            repaint();
            return false;
          }
        }
        
        return true;
      }
      case STATE_INTRO:
      {
        break;
      }
      case STATE_RESULT:
      {
        if (p.equals(regionUp))
        {
          scrollView.scrollToPosition(p.offsetY, ErtebatMidlet.gameConfig.scrollTrack);
          repaint();
          return false;
        }
        if (p.equals(regionDown))
        {
          scrollUp(false);
          return false;
        }
        if (p.equals(regionText))
        {
          scrollDown(false);
          return false;
        }
        return true;
      }
      default:
        return true;
    }
    
    if (p.equals(regionArr[0]))
    {
      cursor3 = 1000;
      repaint();
      keyPressed(1077);
      return false;
    }
    if (p.equals(regionArr[1]))
    {
      cursor3 = 1001;
      repaint();
      keyPressed(1077);
      return false;
    }
    
    return true;
  }
  
  protected final void onRelease()
  {
    leftDone = false;
    rightDone = false;
  }
  
  private void seekTo(int percent)
  {
    listView.scrollTo(percent);
  }
  
  private void updateScene()
  {
    if (!isPointerUsable())
      return;
    
    switch (state)
    {
      case STATE_GAME:
        
        switch (mode)
        {
          case 0:
          case 1:
            
            scene = allGroup;
            
            break;
        }
        
        break;
      case STATE_SELECT:
      case STATE_SELECT_ITEM:
      case STATE_SELECT_LEVEL:
        
        scene = splashGroup;
        break;
      case STATE_INTRO:
        
        scene = afterGroup;
        break;      
      case STATE_PLAYING:
        
        scene = hitGroup;
        break;
      case STATE_RESULT:
        
        scene = allGroup;
        break;
      
      default:
        
        scene = null;
        
        break;
    }
  }
  
  private void scrollUp(boolean selectmode)
  {
    Thread t = new Thread(new ScrollTask(this, true, selectmode));
    t.start();
    
    try
    {
      while (!rightDone)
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
  
  private void scrollDown(boolean selectmode)
  {
    Thread t = new Thread(new ScrollTask(this, false, selectmode));
    t.start();
    
    try
    {
      while (!leftDone)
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
   
  public final void tick()
  {    
    ready = true;
    introPlaying = false;
    state = STATE_RESULT;
    updateScene();
    repaint();
  }

  private void startIntro()
  {    
    introPlaying = true;
    drawSplash = true;

    Thread t = new Thread(new RepaintLoop2(this));
    t.start();            
  }
  
  public final void run()
  {
    new StringBuffer().append(texts[0]).append(Thread.currentThread()).toString();
    
    while (!running)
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
        case 6:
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
  
  static boolean markLeftDone(GameScreen2 o, boolean b)
  {
    return o.leftDone = true;
  }
  
  static boolean isLeftDone(GameScreen2 o)
  {
    return o.leftDone;
  }
  
  static ScrollList getListView(GameScreen2 o)
  {
    return o.listView;
  }
  
  static ScrollableView getScrollView(GameScreen2 o)
  {
    return o.scrollView;
  }
  
  static boolean markRightDone(GameScreen2 o, boolean b)
  {
    return o.rightDone = true;
  }
  
  static boolean isRightDone(GameScreen2 o)
  {
    return o.rightDone;
  }
  
  static boolean isTransitioning(GameScreen2 o)
  {
    return o.introPlaying;
  }
  
  static int nextFrame(GameScreen2 out)
  {
    return out.ticks++;
  }
  
  static void finishIntro(GameScreen2 o)
  {
    o.running = true;
    o.ready = false;
    try
    {
      if ((o.listView != null) && (o.listView.model != null))
      {
        ((ListModel)o.listView.model).cancelled = true;
      }
    }
    catch (Exception ex) {}
    
    if (!o.loading)
    {
      LanguageSetting.set(0);
      ErtebatMidlet.instance.showGameScreen();
      if (flipped)
        ErtebatMidlet.instance.resumeScoreScreen();
    }
    else
    {
      ErtebatMidlet.instance.resumeScoreScreen();
    }
    o.ready = true;    
  }
  
  static boolean clearTransitioning(GameScreen2 o, boolean b)
  {
    return o.introPlaying = false;
  }
  
  // strings of two or more characters pass through unchanged
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    int length;
    do
    {
      length = chars.length;
      if ((length >= 2) || (length == 0))
        return chars;
    } while (length == 0);
    chars[0] = (char) (chars[0] ^ 0x77);
    return chars;
  }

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
    return new String(data).intern();
  }
}
