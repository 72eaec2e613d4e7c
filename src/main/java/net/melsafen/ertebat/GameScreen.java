/*
 * Runs the program's menu canvas: a state number picks which main menu, sub-menu, choice overlay,
 * scrolling page or help list is drawn and how key and touch input is read. keyPressed moves
 * cursors and changes state, and for actions starts a StepTask thread with a task number next to a
 * RepaintLoop thread. The busy flag set by startLoading switches paint to a spinner and blocks
 * input meanwhile. Touches reach onPress, which maps a polygon to a cursor value and replays
 * keyPressed, using region lists built once in buildRegions and swapped in by selectRegions after
 * each state change. loadResources must run before any painting or input.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Polygon;
import net.melsafen.TouchCanvas;

public final class GameScreen extends TouchCanvas {
   /**
    * Resource name suffixes and one overlay separator, indexed by position throughout the class;
    * filled once by the static block below.
    */
   private static final String[] STRINGS;
   /**
    * Number of rows in the state 7 list: it sizes listButtons and is the modulus for that list's
    * highlight, so a zero value makes the state 7 paint throw, and paint then returns having drawn
    * nothing more.
    */
   public static int searchScopeCount;
   /**
    * Read in the constructor and in buildRegions, so it must be set before either runs; 0 gives
    * the six-entry main menu, 9 the five-entry one, and sub-menus return to this value as their
    * state.
    */
   public static short variant;
   /**
    * Screen state: 0 and 9 main menus, 1 to 4 sub-menus, 5 to 7 choice overlays, 8 and 11
    * scrolling pages, 10 the help list.
    */
   private short state;
   private Image backImage;
   private Image firstBookImage;
   private Image secondBookImage;
   private Image fourthBookImage;
   private Image thirdBookImage;
   private Image mainBarImage;
   private Image submenuBarImage;
   private Image scrollImage;
   private Image helpListImage;
   private Image sheetImage;
   private ImageRegion extraSprite;
   private ImageRegion startSprite;
   private ImageRegion menuSprite;
   /**
    * Set on press and cleared in keyReleased for the star and pound keys, so pressing one while
    * the other is held toggles the memory overlay.
    */
   private boolean starHeld;
   private boolean hashHeld;
   /**
    * Cursors only grow or shrink by one and are read modulo the entry count, so they start at a
    * large multiple of that count; stepping up from 6000 gives 5999, and 5999 % 6 = 5 wraps to the
    * last entry without ever going negative.
    */
   private int mainCursor;
   private int submenuCursor;
   /**
    * Shared by both choice overlays: states 5 and 6 read it modulo 2, state 7 modulo
    * searchScopeCount.
    */
   int choiceCursor;
   /**
    * Shared with the midlet; menu states compose into it and then copy it to the screen, and the
    * overlay states reuse its last contents as a background.
    */
   private Image backBuffer;
   private Graphics bufferGraphics;
   private int scrollOffset;
   /**
    * Time of the last state change; keys and touches within 350 ms of it are ignored, while plain
    * cursor moves leave it untouched.
    */
   public long lastInputTime;
   /**
    * Volatile so a change made on another thread, such as the threads started with this screen as
    * argument, is seen by paint and the input handlers.
    */
   volatile boolean busy;
   private boolean clearPending;
   /**
    * Spinner step; only its value modulo 12 is used in paint.
    */
   volatile int animFrame;
   private ItemList mainRegions;
   private ItemList pageRegions;
   private ItemList listRegions;
   private ItemList rowRegions;
   private Polygon[] mainButtons;
   private Polygon[] listButtons;
   private Polygon[] rowButtons;
   private ItemList submenuRegions;
   private Polygon[] submenuButtons;
   private ItemList helpRegions;
   private Polygon[] helpButtons;

   static {
      // Entries are stored scrambled and restored in place before first use.
      String[] table = new String[]{"", "Y", "Y", "Z", "E", "", "", "", "", "", "", "E", "E", "E", "E"};

      // Each entry is XOR-scrambled with a repeating five-value key.
      for (int n = 0; n < table.length; ++n) {
         char[] chars = table[n].toCharArray();

         for (int i = 0; i < chars.length; ++i) {
            int key;
            // The key position follows the character index, which restarts at zero for every
            // entry.
            switch (i % 5) {
               case 0:
                  key = 49;
                  break;
               case 1:
                  key = 47;
                  break;
               case 2:
                  key = 68;
                  break;
               case 3:
                  key = 5;
                  break;
               default:
                  key = 98;
                  break;
            }

            chars[i] = (char)(chars[i] ^ key);
         }

         // Interning lets each restored entry share one String instance with any equal literal.
         table[n] = (new String(chars)).intern();
      }

      STRINGS = table;
   }

   public GameScreen() {
      super(false);
      this.starHeld = false;
      this.hashHeld = false;
      // Variant 0 starts on the six-entry menu with a cursor of 6000, variant 9 on the five-entry
      // menu with 5000, both multiples of their entry counts so the first highlighted row is row
      // 0.
      switch (variant) {
         case 0:
            this.state = 0;
            this.mainCursor = 6000;
            break;
         case 9:
            this.state = 9;
            this.mainCursor = 5000;
      }

   }

   /**
    * The order matters: buildRegions sizes buttons from mainBarImage, submenuBarImage and
    * menuSprite, so those must load first, and selectRegions needs the lists buildRegions makes.
    */
   public final void loadResources() {
      this.backBuffer = ErtebatMidlet.instance.backBuffer;
      this.bufferGraphics = this.backBuffer.getGraphics();
      this.backImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[0]);
      this.sheetImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[3]);
      // Both sprites cut frames from the same sheet image; the extra sprite is only made for
      // variant 0, the only variant that reaches the states 5 and 6 overlays that draw it.
      this.startSprite = new ImageRegion(this.sheetImage, ErtebatMidlet.layout.startSpriteFrames);
      this.menuSprite = new ImageRegion(this.sheetImage, ErtebatMidlet.layout.menuSpriteFrames);
      this.mainBarImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[2]);
      this.submenuBarImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[1]);
      if (variant == 0) {
         this.extraSprite = new ImageRegion(this.sheetImage, ErtebatMidlet.layout.extraSpriteFrames);
      }

      this.animFrame = 0;
      this.busy = false;
      this.buildRegions();
      this.selectRegions();
   }

   /**
    * Any exception while drawing is swallowed, so a failed frame leaves the screen as it was
    * rather than ending the thread.
    */
   public final void paint(Graphics graphics) {
      try {
         // Centres the fixed logical screen in the canvas; a 240-pixel canvas with a 176-pixel
         // logical width shifts drawing right by 120 - 88 = 32 pixels, and the clip then keeps
         // drawing inside that area.
         graphics.translate(this.getWidth() / 2 - ErtebatMidlet.screenWidth / 2, this.getHeight() / 2 - ErtebatMidlet.screenHeight / 2);
         graphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
         if (!this.busy) {
            switch (this.state) {
               case 0:
                  this.bufferGraphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // The highlight bar sits on the row given by the cursor modulo six, one
                  // rowSpacing per row below firstRowY; for example with firstRowY 60, rowSpacing
                  // 30 and cursor 6002 it is drawn at 60 + 2 * 30 = 120.
                  this.bufferGraphics.drawImage(this.mainBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.firstRowY + this.mainCursor % 6 * ErtebatMidlet.layout.rowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 9:
                  this.bufferGraphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // Same as state 0 but with five rows, matching the five buttons of variant 9.
                  this.bufferGraphics.drawImage(this.mainBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.firstRowY + this.mainCursor % 5 * ErtebatMidlet.layout.rowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 1:
                  // Each sub-menu background is loaded only the first time its state is painted
                  // and then kept until releaseImages.
                  if (this.firstBookImage == null) {
                     this.firstBookImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[8]);
                  }

                  this.bufferGraphics.drawImage(this.firstBookImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // Sub-menu highlight: four rows from secondRowY, one secondRowSpacing apart.
                  this.bufferGraphics.drawImage(this.submenuBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.secondRowY + this.submenuCursor % 4 * ErtebatMidlet.layout.secondRowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 2:
                  if (this.fourthBookImage == null) {
                     this.fourthBookImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[7]);
                  }

                  this.bufferGraphics.drawImage(this.fourthBookImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  this.bufferGraphics.drawImage(this.submenuBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.secondRowY + this.submenuCursor % 4 * ErtebatMidlet.layout.secondRowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 3:
                  if (this.secondBookImage == null) {
                     this.secondBookImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[6]);
                  }

                  this.bufferGraphics.drawImage(this.secondBookImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  this.bufferGraphics.drawImage(this.submenuBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.secondRowY + this.submenuCursor % 4 * ErtebatMidlet.layout.secondRowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 4:
                  if (this.thirdBookImage == null) {
                     this.thirdBookImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[10]);
                  }

                  this.bufferGraphics.drawImage(this.thirdBookImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  this.bufferGraphics.drawImage(this.submenuBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.secondRowY + this.submenuCursor % 4 * ErtebatMidlet.layout.secondRowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
               case 5:
               case 6:
                  // The overlay states draw the last composed menu frame straight to the screen,
                  // cover it with the shared backdrop, then draw the panel sprite centred and the
                  // highlight sprite on row choiceCursor % 2, one sprite height per row.
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  this.extraSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                  this.menuSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.thirdRowY + this.choiceCursor % 2 * this.menuSprite.height, Graphics.HCENTER | Graphics.VCENTER);
                  break;
               case 7:
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  graphics.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  this.startSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                  // Unlike states 5 and 6, the highlight here is anchored at its top and steps
                  // through searchScopeCount rows below gridY, the same rows buildRegions gives to
                  // listButtons.
                  this.menuSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.gridY + this.choiceCursor % searchScopeCount * this.menuSprite.height, Graphics.TOP | Graphics.HCENTER);
                  break;
               case 8:
               case 11:
                  // Both scrolling states draw one tall image shifted up by scrollOffset, which
                  // stays zero or negative.
                  graphics.drawImage(this.getScrollImage(), 0, this.scrollOffset, Graphics.TOP | Graphics.LEFT);
                  break;
               case 10:
                  if (this.helpListImage == null) {
                     this.helpListImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[9]);
                  }

                  this.bufferGraphics.drawImage(this.helpListImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // The help list reuses the sub-menu highlight bar with five rows instead of
                  // four.
                  this.bufferGraphics.drawImage(this.submenuBarImage, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.secondRowY + this.submenuCursor % 5 * ErtebatMidlet.layout.secondRowSpacing, Graphics.TOP | Graphics.HCENTER);
                  graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                  break;
            }
         } else {
            // Loading animation shown while a background task runs.
            if (this.clearPending) {
               // The backdrop is drawn once at the start of each loading phase, since startLoading
               // sets clearPending and this branch clears it.
               graphics.drawImage(ErtebatMidlet.instance.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            this.clearPending = false;
            // The spinner image is a strip of square frames whose side equals the image height.
            int frameSize = ErtebatMidlet.instance.spinnerImage.getHeight();
            // Twelve steps: frame % 3 picks one of three frames in the strip and frame / 3 picks a
            // quarter turn; animFrame 7 gives frame 1 rotated 180 degrees, and animFrame 25 gives
            // 25 % 12 = 1, frame 1 unrotated.
            int frame = this.animFrame % 12;
            int transform = 0;
            switch (frame / 3) {
               case 0:
                  transform = Sprite.TRANS_NONE;
                  break;
               case 1:
                  transform = Sprite.TRANS_ROT90;
                  break;
               case 2:
                  transform = Sprite.TRANS_ROT180;
                  break;
               case 3:
                  transform = Sprite.TRANS_ROT270;
                  break;
            }

            // The source x offset is the frame index times the frame side, so frame 2 starts at 2
            // * frameSize.
            graphics.drawRegion(ErtebatMidlet.instance.spinnerImage, frame % 3 * frameSize, 0, frameSize, frameSize, transform, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         }

         if (ErtebatMidlet.showMemory) {
            graphics.setClip(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight);
            graphics.setColor(0, 0, 0);
            // Shows used and total heap in kilobytes, integer-divided; a total of 2,097,152 bytes
            // shows as 2048.
            long totalMemory = Runtime.getRuntime().totalMemory();
            long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
            graphics.drawString(usedMemory / 1024L + STRINGS[5] + totalMemory / 1024L + "", 0, 0, Graphics.TOP | Graphics.LEFT);
            // Only drawn while the memory overlay is on.
            this.paintItems(graphics);
         }
      } catch (Exception e) {
         return;
      }
   }

   /**
    * Keys are ignored while busy and within 350 ms of the last state change; each case may also
    * start a background task, and every path ends with a repaint, with any exception swallowed.
    */
   protected final void keyPressed(int keyCode) {
      try {
         if (!this.busy && System.currentTimeMillis() - this.lastInputTime > 350L) {
            switch (this.state) {
               case 0:
                  switch (keyCode) {
                     // Star and pound are checked by raw key code before game actions, and only on
                     // the two main menus.
                     case KEY_POUND:
                        this.hashHeld = true;
                        if (this.starHeld) {
                           ErtebatMidlet.showMemory = !ErtebatMidlet.showMemory;
                        }
                        break;
                     case KEY_STAR:
                        this.starHeld = true;
                        if (this.hashHeld) {
                           ErtebatMidlet.showMemory = !ErtebatMidlet.showMemory;
                        }
                        break;
                     default:
                        // getGameAction maps the key code to a direction or fire; on the main menu
                        // fire acts on mainCursor % 6.
                        switch (this.getGameAction(keyCode)) {
                           case UP:
                              --this.mainCursor;
                              break;
                           case DOWN:
                              ++this.mainCursor;
                              break;
                           case FIRE:
                              switch (this.mainCursor % 6) {
                                 // Entries 0 to 3 open the four sub-menu states 1, 3, 4 and 2 in
                                 // that order, each with a sub-menu cursor of 4000, which is 0
                                 // modulo 4.
                                 case 0:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.submenuCursor = 4000;
                                    this.state = 1;
                                    this.selectRegions();
                                    break;
                                 case 1:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.submenuCursor = 4000;
                                    this.state = 3;
                                    this.selectRegions();
                                    break;
                                 case 2:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.submenuCursor = 4000;
                                    this.state = 4;
                                    this.selectRegions();
                                    break;
                                 case 3:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.submenuCursor = 4000;
                                    this.state = 2;
                                    this.selectRegions();
                                    break;
                                 // The scrolling page starts at its top and loads its image lazily
                                 // through getScrollImage.
                                 case 4:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.scrollOffset = 0;
                                    this.state = 8;
                                    this.selectRegions();
                                    break;
                                 case 5:
                                    ErtebatMidlet.instance.exitGame();
                                    break;
                              }
                              break;
                        }
                  }

                  this.repaint();
                  break;
               case 9:
                  switch (keyCode) {
                     case KEY_POUND:
                        this.hashHeld = true;
                        if (this.starHeld) {
                           ErtebatMidlet.showMemory = !ErtebatMidlet.showMemory;
                        }
                        break;
                     case KEY_STAR:
                        this.starHeld = true;
                        if (this.hashHeld) {
                           ErtebatMidlet.showMemory = !ErtebatMidlet.showMemory;
                        }
                        break;
                     default:
                        switch (this.getGameAction(keyCode)) {
                           case UP:
                              --this.mainCursor;
                              break;
                           case DOWN:
                              ++this.mainCursor;
                              break;
                           case FIRE:
                              // The five-entry menu of variant 9 skips the sub-menus: entries 0
                              // and 2 start tasks 0 and 2 directly, as sub-menu 1 does, and entry
                              // 1 opens the state 7 list.
                              switch (this.mainCursor % 5) {
                                 case 0:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.startLoading();
                                    // startLoading comes first so busy is already set and input is
                                    // blocked before the task thread starts.
                                    this.startTask((short)0);
                                    break;
                                 case 1:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.state = 7;
                                    this.selectRegions();
                                    // Set after selectRegions; state 7 reads the cursor modulo
                                    // searchScopeCount, so 2000 starts at row 0 only when that
                                    // count divides 2000.
                                    this.choiceCursor = 2000;
                                    break;
                                 case 2:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.startLoading();
                                    this.startTask((short)2);
                                    break;
                                 case 3:
                                    this.lastInputTime = System.currentTimeMillis();
                                    this.submenuCursor = 5000;
                                    this.state = 10;
                                    this.selectRegions();
                                    break;
                                 case 4:
                                    ErtebatMidlet.instance.exitGame();
                                    break;
                              }
                              break;
                        }
                  }

                  this.repaint();
                  break;
               case 1:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        --this.submenuCursor;
                        break;
                     case DOWN:
                        ++this.submenuCursor;
                        break;
                     case FIRE:
                        // In every four-entry sub-menu the last entry returns to the main menu
                        // given by variant.
                        switch (this.submenuCursor % 4) {
                           case 0:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)0);
                              break;
                           case 1:
                              this.lastInputTime = System.currentTimeMillis();
                              this.state = 7;
                              this.selectRegions();
                              // Variant 0 enters the same list with 3000 instead of 2000, which
                              // can land on a different first row when searchScopeCount does not
                              // divide both.
                              this.choiceCursor = 3000;
                              break;
                           case 2:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)2);
                              break;
                           case 3:
                              this.state = variant;
                              this.selectRegions();
                              break;
                        }
                        break;
                  }
                  break;
               case 7:
                  // Key code -6 leaves the list without starting a task; variant 0 goes back to
                  // sub-menu 1, variant 9 to its main menu.
                  if (keyCode == -6) {
                     switch (variant) {
                        case 0:
                           this.state = 1;
                           break;
                        case 9:
                           this.state = variant;
                           break;
                     }

                     this.selectRegions();
                  } else {
                     switch (this.getGameAction(keyCode)) {
                        case UP:
                           --this.choiceCursor;
                           break;
                        case DOWN:
                           ++this.choiceCursor;
                           break;
                        case FIRE:
                           // Fire starts task 1 and moves back to the state the list was entered
                           // from, while the spinner hides that state until loading ends.
                           this.lastInputTime = System.currentTimeMillis();
                           this.startLoading();
                           this.startTask((short)1);
                           switch (variant) {
                              case 0:
                                 this.state = 1;
                                 break;
                              case 9:
                                 this.state = variant;
                                 break;
                           }
                           break;
                     }
                  }
                  break;
               case 3:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        --this.submenuCursor;
                        break;
                     case DOWN:
                        ++this.submenuCursor;
                        break;
                     case FIRE:
                        // Sub-menu 3 starts tasks 3 and 5 and opens the state 5 choice overlay
                        // with cursor 2000, which is 0 modulo 2.
                        switch (this.submenuCursor % 4) {
                           case 0:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)3);
                              break;
                           case 1:
                              this.lastInputTime = System.currentTimeMillis();
                              this.state = 5;
                              this.selectRegions();
                              this.choiceCursor = 2000;
                              break;
                           case 2:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)5);
                              break;
                           case 3:
                              this.state = variant;
                              this.selectRegions();
                              break;
                        }
                        break;
                  }
                  break;
               case 2:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        --this.submenuCursor;
                        break;
                     case DOWN:
                        ++this.submenuCursor;
                        break;
                     case FIRE:
                        // Sub-menu 2 has three tasks, 9, 10 and 11, and no overlay.
                        switch (this.submenuCursor % 4) {
                           case 0:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)9);
                              break;
                           case 1:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)10);
                              break;
                           case 2:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)11);
                              break;
                           case 3:
                              this.state = variant;
                              this.selectRegions();
                              break;
                        }
                        break;
                  }
                  break;
               case 4:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        --this.submenuCursor;
                        break;
                     case DOWN:
                        ++this.submenuCursor;
                        break;
                     case FIRE:
                        // Sub-menu 4 starts tasks 6 and 8 and opens the state 6 choice overlay.
                        switch (this.submenuCursor % 4) {
                           case 0:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)6);
                              break;
                           case 1:
                              this.lastInputTime = System.currentTimeMillis();
                              this.state = 6;
                              this.selectRegions();
                              this.choiceCursor = 2000;
                              break;
                           case 2:
                              this.lastInputTime = System.currentTimeMillis();
                              this.startLoading();
                              this.startTask((short)8);
                              break;
                           case 3:
                              this.state = variant;
                              this.selectRegions();
                              break;
                        }
                        break;
                  }
                  break;
               case 5:
                  // Key code -6 backs out of overlay 5 to sub-menu 3 without starting a task.
                  if (keyCode == -6) {
                     this.state = 3;
                     this.selectRegions();
                  } else {
                     switch (this.getGameAction(keyCode)) {
                        case UP:
                           --this.choiceCursor;
                           break;
                        case DOWN:
                           ++this.choiceCursor;
                           break;
                        case FIRE:
                           this.lastInputTime = System.currentTimeMillis();
                           this.startLoading();
                           this.startTask((short)4);
                           // Task 4 is started before the state returns to sub-menu 3, so the
                           // spinner shows over that menu.
                           this.state = 3;
                           this.selectRegions();
                           break;
                     }
                  }
                  break;
               case 6:
                  if (keyCode == -6) {
                     this.state = 4;
                     this.selectRegions();
                  } else {
                     switch (this.getGameAction(keyCode)) {
                        case UP:
                           --this.choiceCursor;
                           break;
                        case DOWN:
                           ++this.choiceCursor;
                           break;
                        case FIRE:
                           this.lastInputTime = System.currentTimeMillis();
                           this.startLoading();
                           // Overlay 6 mirrors overlay 5, starting task 7 and returning to
                           // sub-menu 4.
                           this.startTask((short)7);
                           this.state = 4;
                           this.selectRegions();
                           break;
                     }
                  }
                  break;
               case 8:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        // Scrolls up 16 pixels while the image top is above the screen; offsets
                        // stay multiples of 16, so the image stops exactly at 0.
                        this.scrollOffset += this.scrollOffset < 0 ? 16 : 0;
                        break;
                     case DOWN:
                        int height = this.getScrollImage().getHeight();
                        // Scrolls down while the image still reaches below the visible bottom;
                        // with a 400-pixel image on a 200-pixel screen, offset -192 passes (400 >
                        // 392) and becomes -208, where 400 > 408 fails and scrolling stops.
                        this.scrollOffset -= height > ErtebatMidlet.screenHeight - this.scrollOffset ? 16 : 0;
                        break;
                     default:
                        // Any other key leaves the scrolling page.
                        this.lastInputTime = System.currentTimeMillis();
                        this.state = variant;
                        this.selectRegions();
                        // Dropping the image lets the next visit reload it through getScrollImage.
                        this.scrollImage = null;
                        break;
                  }

                  this.repaint();
                  break;
               case 10:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        --this.submenuCursor;
                        break;
                     case DOWN:
                        ++this.submenuCursor;
                        break;
                     case FIRE:
                        // Entries 0 to 3 load a help page image into scrollImage before entering
                        // state 11, so getScrollImage returns that page instead of the default
                        // one.
                        switch (this.submenuCursor % 5) {
                           case 0:
                              this.scrollOffset = 0;
                              this.scrollImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[14]);
                              this.state = 11;
                              this.selectRegions();
                              break;
                           case 1:
                              this.scrollOffset = 0;
                              this.state = 11;
                              this.scrollImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[11]);
                              this.selectRegions();
                              break;
                           case 2:
                              this.scrollOffset = 0;
                              this.state = 11;
                              this.scrollImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[12]);
                              this.selectRegions();
                              break;
                           case 3:
                              this.scrollOffset = 0;
                              this.state = 11;
                              this.scrollImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + STRINGS[13]);
                              this.selectRegions();
                              break;
                           case 4:
                              this.lastInputTime = System.currentTimeMillis();
                              this.state = variant;
                              this.selectRegions();
                              break;
                        }
                        break;
                  }

                  this.repaint();
                  break;
               case 11:
                  switch (this.getGameAction(keyCode)) {
                     case UP:
                        // The help pages scroll in 8-pixel steps with the same bounds as state 8.
                        this.scrollOffset += this.scrollOffset < 0 ? 8 : 0;
                        break;
                     case DOWN:
                        int height = this.getScrollImage().getHeight();
                        this.scrollOffset -= height > ErtebatMidlet.screenHeight - this.scrollOffset ? 8 : 0;
                        break;
                     default:
                        this.lastInputTime = System.currentTimeMillis();
                        this.state = 10;
                        this.selectRegions();
                        // Any key other than up or down returns to the help list and drops the
                        // page image.
                        this.scrollImage = null;
                        break;
                  }

                  this.repaint();
                  break;
            }
         }

         // Repaints even when the key was ignored by the busy or timing checks.
         this.repaint();
      } catch (Exception e) {
         return;
      }
   }

   protected final void keyRepeated(int keyCode) {
      // A held key acts like repeated presses, limited only by the same busy and 350 ms checks.
      this.keyPressed(keyCode);
   }

   /**
    * Lazily loads the default scrolling page; a help page set by state 10 is returned instead
    * while scrollImage holds it.
    */
   private Image getScrollImage() {
      if (this.scrollImage == null) {
         this.scrollImage = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + STRINGS[4]);
      }

      return this.scrollImage;
   }

   /**
    * Releasing star or pound ends the chord that toggles the memory overlay; other keys need no
    * release handling.
    */
   protected final void keyReleased(int keyCode) {
      switch (keyCode) {
         case KEY_POUND:
            this.hashHeld = false;
            this.repaint();
            break;
         case KEY_STAR:
            this.starHeld = false;
            this.repaint();
            return;
         default:
            break;
      }
   }

   /**
    * Drops references to images, sprites, the shared back buffer and some region lists, then asks
    * for garbage collection; loadResources must run again before this screen is painted, or paint
    * will throw and return empty.
    */
   public final void releaseImages() {
      this.backImage = null;
      this.firstBookImage = null;
      this.secondBookImage = null;
      this.fourthBookImage = null;
      this.thirdBookImage = null;
      this.mainBarImage = null;
      this.submenuBarImage = null;
      this.sheetImage = null;
      this.scrollImage = null;
      this.backBuffer = null;
      this.extraSprite = null;
      this.startSprite = null;
      this.menuSprite = null;
      this.bufferGraphics = null;
      this.mainRegions = null;
      this.pageRegions = null;
      this.listRegions = null;
      this.mainButtons = null;
      this.listButtons = null;
      System.gc();
   }

   // A touched button moves the matching cursor and replays the select key code (1077) of the bottom region.
   protected final boolean onPress(Polygon polygon) {
      // Ignored under the same busy and 350 ms checks as keys; states 8 and 11 have no case, so
      // touches there fall through and return true.
      if (!this.busy && System.currentTimeMillis() - this.lastInputTime > 350L) {
         switch (this.state) {
            case 0:
            case 9:
               for (int i = 0; i < this.mainButtons.length; ++i) {
                  if (this.mainButtons[i].equals(polygon)) {
                     // Builds a cursor that is a multiple of the button count plus the index, so
                     // cursor % count equals the touched index; the third of six buttons gives
                     // 6002, and 6002 % 6 = 2.
                     this.mainCursor = this.mainButtons.length * 1000 + i;
                     this.repaint();
                     // serviceRepaints waits for the highlight on the touched row to be painted
                     // before the replayed key acts on it.
                     this.serviceRepaints();
                     // The replayed code goes through keyPressed like a real key, so touch and
                     // keys share one path for every transition; false is returned only when a
                     // button matched.
                     this.keyPressed(1077);
                     return false;
                  }
               }
               break;
            case 1:
            case 2:
            case 3:
            case 4:
               for (int i = 0; i < this.submenuButtons.length; ++i) {
                  if (this.submenuButtons[i].equals(polygon)) {
                     this.submenuCursor = this.submenuButtons.length * 1000 + i;
                     this.repaint();
                     this.serviceRepaints();
                     this.keyPressed(1077);
                     return false;
                  }
               }
               break;
            case 5:
            case 6:
               for (int i = 0; i < this.rowButtons.length; ++i) {
                  if (this.rowButtons[i].equals(polygon)) {
                     // Two rows in these overlays, so 2000 + i gives i modulo 2.
                     this.choiceCursor = i + 2000;
                     this.repaint();
                     this.serviceRepaints();
                     this.keyPressed(1077);
                     return false;
                  }
               }
               break;
            case 7:
               for (int i = 0; i < this.listButtons.length; ++i) {
                  if (this.listButtons[i].equals(polygon)) {
                     this.choiceCursor = searchScopeCount * 1000 + i;
                     this.repaint();
                     this.serviceRepaints();
                     this.keyPressed(1077);
                     return false;
                  }
               }
               break;
            case 10:
               for (int i = 0; i < this.helpButtons.length; ++i) {
                  if (this.helpButtons[i].equals(polygon)) {
                     this.submenuCursor = this.helpButtons.length * 1000 + i;
                     this.repaint();
                     this.serviceRepaints();
                     this.keyPressed(1077);
                     return false;
                  }
               }
               break;
         }
      }

      return true;
   }

   /**
    * Only builds touch regions when the canvas reports pointer input; otherwise every list stays
    * null and selectRegions does nothing.
    */
   private void buildRegions() {
      if (!this.isPointerUsable()) {
         return;
      }

      this.mainRegions = new ItemList();
      this.pageRegions = new ItemList();
      this.listRegions = new ItemList();
      this.rowRegions = new ItemList();
      // Bottom strip 20 pixels high split into thirds; this left third sends -6, the code the
      // overlays read as a back key, and the middle one sends 1077.
      Polygon backButton = new Polygon(new int[]{0, ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3, 0}, new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, -6);
      // The middle third runs from screenWidth / 3 to twice that, since division binds before the
      // shift; a 176-pixel width gives 58 to 116.
      Polygon selectButton = new Polygon(new int[]{ErtebatMidlet.screenWidth / 3, ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth / 3 << 1, ErtebatMidlet.screenWidth / 3}, new int[]{ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight - 20, ErtebatMidlet.screenHeight, ErtebatMidlet.screenHeight}, 1077);
      // These two halves plus the bottom buttons form the page-state regions, each carrying its
      // own code.
      Polygon upperHalf = new Polygon(0, 0, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight / 2, 1074);
      Polygon lowerHalf = new Polygon(0, ErtebatMidlet.screenHeight / 2, ErtebatMidlet.screenWidth, ErtebatMidlet.screenHeight / 2 - 20, 1080);
      this.pageRegions.add(backButton);
      this.pageRegions.add(selectButton);
      this.pageRegions.add(upperHalf);
      this.pageRegions.add(lowerHalf);
      switch (variant) {
         case 0:
            this.mainButtons = new Polygon[6];
            break;
         case 9:
            this.mainButtons = new Polygon[5];
            break;
      }

      // Each main button is a rectangle the size of the highlight bar, centred horizontally and
      // stacked rowSpacing apart from firstRowY, the same rows paint uses for the highlight.
      int width = this.mainBarImage.getWidth();
      int height = this.mainBarImage.getHeight();
      int x = (ErtebatMidlet.screenWidth - width) / 2;
      int y = ErtebatMidlet.layout.firstRowY;

      for (int i = 0; i < this.mainButtons.length; ++i) {
         this.mainButtons[i] = new Polygon(new int[]{x, x + width, x + width, x}, new int[]{y, y, y + height, y + height});
         this.mainRegions.add(this.mainButtons[i]);
         y += ErtebatMidlet.layout.rowSpacing;
      }

      this.submenuRegions = new ItemList();
      this.submenuButtons = new Polygon[4];
      width = this.submenuBarImage.getWidth();
      height = this.submenuBarImage.getHeight();
      x = (ErtebatMidlet.screenWidth - width) / 2;
      y = ErtebatMidlet.layout.secondRowY;

      for (int i = 0; i < this.submenuButtons.length; ++i) {
         this.submenuButtons[i] = new Polygon(new int[]{x, x + width, x + width, x}, new int[]{y, y, y + height, y + height});
         this.submenuRegions.add(this.submenuButtons[i]);
         y += ErtebatMidlet.layout.secondRowSpacing;
      }

      // the help list (state 10) is drawn with the sub-menu highlight at secondRowY, five entries
      this.helpRegions = new ItemList();
      this.helpButtons = new Polygon[5];
      // x, width and height are carried over from the sub-menu loop above.
      y = ErtebatMidlet.layout.secondRowY;

      for (int i = 0; i < this.helpButtons.length; ++i) {
         this.helpButtons[i] = new Polygon(new int[]{x, x + width, x + width, x}, new int[]{y, y, y + height, y + height});
         this.helpRegions.add(this.helpButtons[i]);
         y += ErtebatMidlet.layout.secondRowSpacing;
      }

      // One button per list row at gridY plus one sprite height per row, matching the state 7
      // highlight.
      this.listButtons = new Polygon[searchScopeCount];

      for (int i = 0; i < this.listButtons.length; ++i) {
         this.listButtons[i] = new Polygon(ErtebatMidlet.screenWidth / 2 - this.menuSprite.width / 2, ErtebatMidlet.layout.gridY + i * this.menuSprite.height, this.menuSprite.width, this.menuSprite.height);
         this.listRegions.add(this.listButtons[i]);
      }

      // Only variant 0 has the two-row overlays of states 5 and 6, so rowButtons and rowRegions
      // stay empty otherwise.
      if (variant == 0) {
         this.rowButtons = new Polygon[2];

         for (int i = 0; i < this.rowButtons.length; ++i) {
            this.rowButtons[i] = new Polygon(ErtebatMidlet.screenWidth / 2 - this.menuSprite.width / 2, ErtebatMidlet.layout.thirdRowY + i * this.menuSprite.height, this.menuSprite.width, this.menuSprite.height);
            this.rowRegions.add(this.rowButtons[i]);
         }
      }
   }

   /**
    * Swaps the active touch regions to match the current state and must follow every state change;
    * states with no list get null.
    */
   private void selectRegions() {
      if (this.isPointerUsable()) {
         switch (this.state) {
            case 0:
            case 9:
               this.activeRegions = this.mainRegions;
               break;
            case 10:
               this.activeRegions = this.helpRegions;
               break;
            case 1:
            case 2:
            case 3:
            case 4:
               this.activeRegions = this.submenuRegions;
               break;
            case 5:
            case 6:
               this.activeRegions = this.rowRegions;
               break;
            case 7:
               this.activeRegions = this.listRegions;
               break;
            case 8:
            case 11:
               this.activeRegions = this.pageRegions;
               break;
            default:
               this.activeRegions = null;
         }

      }
   }

   /**
    * The task number chooses the work done by StepTask on its own thread.
    */
   private void startTask(short task) {
      (new Thread(new StepTask(this, task))).start();
   }

   /**
    * busy and clearPending are set before the repaint thread starts, so its first frame already
    * shows the backdrop and spinner and input is blocked.
    */
   private void startLoading() {
      this.busy = true;
      this.clearPending = true;
      (new Thread(new RepaintLoop(this))).start();
   }
}
