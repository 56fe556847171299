/*
 * Runs the title-side screens as a state machine keyed by the action code from
 * GameCanvas.getAction. update(delta) reads input for the current code and returns the next code,
 * or -1 when nothing selected a new one. paint draws the screen for the same code, and enterState
 * resets scroll and selection and starts music or description text for a new code. The screens are
 * splash, loading, sound prompt, main menu, volume options, scrolling text, hero and enemy
 * galleries, a coin shop, a continue dialog and results. Progress, coins and volume live in static
 * fields of GameData, SoundPlayer and BattleScreen. Several codes come in pairs, such as 4 and
 * 522, that share drawing and input and differ only in where back leads.
 */
package game;

import eng.GameCanvas;
import eng.ImageLoader;
import eng.Painter;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import tilemap.TextRenderer;

public class TitleScene implements EnemyTypes {

   /**
    * Source of the current action code, pressed and held keys, and touch hits. Every update and
    * paint branch reads it.
    */
   private GameCanvas input;
   /**
    * Index into menuOrder, not a menu entry id. It stays within 0..menuOrder.length-1 because
    * moveMenuUp and moveMenuDown clamp it.
    */
   private int cursor;
   /**
    * Selected row of the state 22 dialog, 0 or 1. confirmChoice maps 0 to 23 and 1 to 282.
    */
   private int choice;
   /**
    * Selected row of the 24/544 gallery menu, 0 or 1. selectSubOption maps 0 to the hero gallery
    * and 1 to the enemy gallery.
    */
   private int subChoice;
   /**
    * Milliseconds accumulated from update deltas during the two splash states. It is reset to 0
    * when state 0 hands over to state 1.
    */
   private long elapsed = 0L;
   // main menu entry ids in display order
   private static final int[] menuOrder = {0, 1, 3, 7, 2, 4, 5, 6};
   private Image mainImage;
   private Image coinImage;
   private Image splashImage;
   /**
    * First menu entry shown in the eight-row window. moveMenuUp and moveMenuDown keep the cursor
    * inside rows scrollTop..scrollTop+7.
    */
   private int scrollTop;
   /**
    * Set when the endless entry is chosen with no campaign clear. While it is set, paint shows
    * message 92 and the menu ignores selection until a confirm key or a tap on the default left
    * rectangle clears it.
    */
   private boolean waitingRelease;
   /**
    * Filled lazily on the first paint of state 5 or 523. Element 0 of aboutWidths holds the row
    * count, and the pairs after it describe each wrapped row.
    */
   private short[] aboutLines;
   private short[] aboutWidths;
   private int aboutCount;
   private int aboutHeight;
   /**
    * Pixel offset of the text list. The about and help screens share it, and enterState sets it
    * back to 0 on every screen change.
    */
   private int scrollY;
   private short[] helpLines;
   private short[] helpWidths;
   private int helpCount;
   private int helpHeight;
   /**
    * Toggled on every paint of state 30 during a new endless record, so the best stage is drawn on
    * alternate frames.
    */
   private boolean blinkOn;
   /**
    * Selected entry in whichever gallery is open, heroTypes for 28/33 or unitTypes for 29/34.
    * enterState resets it to 0 so switching galleries never starts out of range.
    */
   private int enemyIndex;
   private int enemyScroll;
   // each row: item id, name text, description text, price, unused
   public static final int[][] shopItems;
   /**
    * True while a shop message is shown. Key navigation and the buy and back buttons check it, and
    * the confirm key or a tap on the default left rectangle clears it.
    */
   private boolean confirming;
   private int messageCode;
   /**
    * Loading progress for state 13, advanced once per update. After it reaches 2 it is never
    * incremented again, so later visits to state 13 return 2 at once.
    */
   private int initStep;
   private int idleTime;
   // key sequence that toggles cheat mode on the about screen
   private static final int[] cheatKeys;
   /**
    * Number of keys of cheatKeys matched so far in order. Any other key press sets it back to 0.
    */
   private int cheatIndex = 0;
   /**
    * Static, so it outlives this scene. When true, buyShopItem unlocks items without checking or
    * deducting coins.
    */
   public static boolean cheatMode;
   /**
    * Selected shop row. enterState does not reset it, so the shop reopens on the last item and
    * enterState shows that item's description.
    */
   private int shopIndex;
   /**
    * First shop item shown in the six rows of drawShop. With six items, shopItems.length-6 is 0,
    * so nextShopItem never raises it and row n always shows item n.
    */
   private int shopScroll;

   static {
      String[] sections = {"options", "help", "about", "pic", "shop"};
      // Column 0 must equal the row index, because drawShop checks GameData.unlocked by row
      // position while buyShopItem unlocks by column 0. Column 3 is the price taken from
      // GameData.coins. For example, buying row 2 with 25000 coins leaves 5000.
      shopItems = new int[][]{{0, 17, 18, 10000, 0}, {1, 19, 20, 10000, 0}, {2, 21, 22, 20000, 0}, {3, 23, 24, 20000, 0},
            {4, 25, 26, 100000, 0}, {5, 27, 28, 100000, 0}};
      cheatKeys = new int[]{32768, 65536, 8192, 8192, 8192, 65536, 32768};
   }

   /**
    * Loads the menu background, splash and coin images up front. The splash image is later
    * replaced by logo.png and then dropped in update.
    */
   public TitleScene(GameCanvas input) {
      this.mainImage = ImageLoader.loadImage("main.png");
      this.input = input;
      this.splashImage = ImageLoader.loadImage("splash.png");
      this.coinImage = ImageLoader.loadImage("coin.png");
   }

   /**
    * Draws wrapped text rows 16 pixels apart inside a 370 by 165 clip starting at (135, 130),
    * shifted up by scrollY. It then adds up and down arrows where more text lies above or below.
    * height must be count*16, as both callers compute.
    */
   private void drawAboutList(Graphics g, short[] lines, short[] layout, int count, int height) {
      g.setClip(135, 130, 370, 165);
      // The first row starts above the clip top by scrollY. For example, with scrollY 20 the first
      // row is at y 110 and the second at 126.
      int y = 130 - this.scrollY;

      for(int line = 0; line < count; ++line) {
         // Rows whose bottom, y+14, is at or above the clip top are skipped. With scrollY 20 the
         // first row (110+14=124) is skipped and the second (126+14=140) is drawn partly clipped.
         if(y + 14 > 130) {
            // 295 is the clip bottom, 130+165. Once a row starts below it, no later row can be
            // visible, so the loop stops.
            if(y > 295) {
               break;
            }

            // Each row uses the pair of layout values at 2*line+1 and 2*line+2, because layout[0]
            // holds the row count.
            TextRenderer.drawGlyphs(g, lines, 135, y, layout[(line << 1) + 1], layout[(line << 1) + 2], 0);
         }

         y += 16;
      }

      // The clip goes back to the full 640 by 360 screen so the arrows and anything drawn after
      // this call are not cut off.
      g.setClip(0, 0, 640, 360);
      if(this.scrollY > 0) {
         HudPainter.drawArrow(g, (byte)1, 310, 190, 17);
      }

      // The down arrow shows until scrollY reaches height-165. For 15 rows, height is 240, so it
      // hides once scrollY is 75 or more.
      if(this.scrollY < height - 165) {
         HudPainter.drawArrow(g, (byte)0, 330, 190, 17);
      }

   }

   /**
    * Draws the shop box, six priced rows with the selected one highlighted, owned marks, arrows,
    * the coin total, the scrolling description and, while confirming, the purchase message over
    * the top.
    */
   private void drawShop(Graphics g) {
      HudPainter.drawBoxWithLabel(g, 120, 100, 400, 220, (byte)0, (byte)1, 104);

      for(int row = 0; row < 6; ++row) {
         HudPainter.drawChoiceWithText(g, 320, 140 + row * 24 + 7, shopItems[this.shopScroll + row][1], shopItems[this.shopScroll + row][3], this.shopIndex == this.shopScroll + row);
         // Ownership is looked up by row position, so it matches buyShopItem only while column 0
         // of shopItems equals the row index.
         if(GameData.unlocked[this.shopScroll + row]) {
            TextRenderer.drawText(g, 81, 420, 140 + row * 24 + 5, 24);
         }
      }

      if(this.shopIndex > 0) {
         HudPainter.drawArrow(g, (byte)1, 330, 300, 17);
      }

      if(this.shopIndex < shopItems.length - 1) {
         HudPainter.drawArrow(g, (byte)0, 310, 300, 17);
      }

      // The coin image and coin count share one anchor point, (290, 120), and differ only in
      // anchor flags.
      Painter.drawImage(g, this.coinImage, 290, 120, 24);
      HudPainter.drawNumber(g, GameData.coins, 290, 120, 0, (byte)2);
      HudPainter.drawScrollingText(g);
      // The message is drawn last so it covers the list while a purchase result is shown.
      if(this.confirming) {
         HudPainter.drawTextList(g, this.messageCode, (byte)0, (byte)-1);
      }

   }

   /**
    * Prepares a screen by code. Scroll and gallery selection are cleared for every code. The menu
    * code restarts music and reloads the background if it is missing, the options codes set
    * scrolling text 82, and the shop codes set the description of the current shopIndex.
    */
   public final void enterState(short state) {
      this.scrollY = 0;
      this.enemyScroll = 0;
      this.enemyIndex = 0;
      switch(state) {
         case 3:
            if(this.mainImage == null) {
               System.gc();
               this.mainImage = ImageLoader.loadImage("main.png");
            }

            SoundPlayer.music.play(0, -1);
            return;
         case 4:
         case 522:
            HudPainter.setCurrentText(82, (byte)0);
            break;
         case 25:
         case 543:
            HudPainter.setCurrentText(shopItems[this.shopIndex][2], (byte)0);
            return;
         default:
            break;
      }
   }

   /**
    * Used by the sound prompt to turn sound on. It sets volume step 2 of the 0..4 range used by
    * the options screen, starts the music track looping, and returns the main menu code 3.
    */
   private static short goToMenu() {
      SoundPlayer.volumeIndex = 2;
      SoundPlayer.music.play(0, -1);
      return 3;
   }

   /**
    * Runs the entry under the cursor and returns its state code, or -1 when nothing opens. For
    * example, cursor 2 reads entry 3 and returns 4, the options screen. Entry 2 also resets
    * subChoice so the gallery menu opens on its first row.
    */
   private short selectMenuItem() {
      short next = -1;
      switch(menuOrder[this.cursor]) {
         case 0:
            BattleScreen.endless = false;
            // With saved campaign progress, the continue dialog opens with its second row
            // preselected. Without progress, the game starts directly with code 270.
            if(GameData.campaignStage > 0) {
               this.choice = 1;
               next = 22;
            } else {
               next = 270;
            }
            break;
         case 1:
            // Endless mode is offered only after at least one campaign clear. With a saved endless
            // stage it goes to the same continue dialog, and otherwise straight to 282.
            if(GameData.campaignClears > 0) {
               BattleScreen.endless = true;
               if(GameData.endlessStage > 0) {
                  this.choice = 1;
                  next = 22;
               } else {
                  next = 282;
               }
            } else {
               // No campaign clear yet shows message 92 and stays on the menu until dismissed.
               this.waitingRelease = true;
            }
            break;
         case 2:
            this.subChoice = 0;
            next = 24;
            break;
         case 3:
            next = 4;
            break;
         case 4:
            next = 5;
            break;
         case 5:
            next = 6;
            break;
         case 6:
            next = 7;
            break;
         case 7:
            next = 25;
      }

      return next;
   }

   /**
    * Moves the cursor up one entry, pulling scrollTop up if the cursor leaves the window. Moving
    * up or down also zeroes idleTime.
    */
   private void moveMenuUp() {
      if(this.cursor > 0) {
         --this.cursor;
         if(this.scrollTop > this.cursor) {
            this.scrollTop = this.cursor;
         }
      }

      this.idleTime = 0;
   }

   private void moveMenuDown() {
      if(this.cursor < menuOrder.length - 1) {
         ++this.cursor;
         // Keeps the cursor on the last of the eight visible rows. With eight entries the largest
         // cursor is 7, and 7-8+1 is 0, so scrollTop stays 0.
         if(this.scrollTop < this.cursor - 8 + 1) {
            this.scrollTop = this.cursor - 8 + 1;
         }
      }

      this.idleTime = 0;
   }

   /**
    * Back from options returns to the menu from code 4 and to 265 from code 522. The about,
    * gallery and shop screens use the same pairing.
    */
   private short backFromOptions() {
      return this.input.getAction() == 4?(short)3:(short)265;
   }

   /**
    * Raises SoundPlayer.volumeIndex by one step, up to 4. Leaving 0 restarts the music, but only
    * from code 4. Other steps just reapply the volume.
    */
   private void pushScreen() {
      if(SoundPlayer.volumeIndex < 4) {
         ++SoundPlayer.volumeIndex;
         if(SoundPlayer.volumeIndex == 1) {
            if(this.input.getAction() == 4) {
               SoundPlayer.music.play(0, -1);
            }
         } else {
            SoundPlayer.applyVolume();
         }
      }

   }

   /**
    * Lowers SoundPlayer.volumeIndex by one step, down to 0. Reaching 0 stops the music instead of
    * applying a zero volume.
    */
   private static void popScreen() {
      if(SoundPlayer.volumeIndex > 0) {
         --SoundPlayer.volumeIndex;
         if(SoundPlayer.volumeIndex == 0) {
            SoundPlayer.music.stop();
         } else {
            SoundPlayer.applyVolume();
         }
      }

   }

   private short backFromAbout() {
      return this.input.getAction() == 5?(short)3:(short)265;
   }

   private void scrollAboutUp() {
      if(this.scrollY > 0) {
         this.scrollY -= 10;
      }

   }

   /**
    * Scrolls in 10-pixel steps while scrollY is below aboutHeight-165. The last step can pass that
    * limit. For example, with aboutHeight 240 a scrollY of 70 becomes 80 and then stops.
    */
   private void scrollAboutDown() {
      if(this.scrollY < this.aboutHeight - 165) {
         this.scrollY += 10;
      }

   }

   private void scrollHelpUp() {
      if(this.scrollY > 0) {
         this.scrollY -= 10;
      }

   }

   private void scrollHelpDown() {
      // The help text uses its own height, helpHeight, but shares scrollY with the about text.
      if(this.scrollY < this.helpHeight - 165) {
         this.scrollY += 10;
      }

   }

   /**
    * Chooses the gallery from subChoice and the current code. From 24, row 0 gives 28 and row 1
    * gives 29. From 544, row 0 gives 33 and row 1 gives 34.
    */
   private short selectSubOption() {
      return (short)(this.subChoice == 0?(this.input.getAction() == 24?28:33):(this.input.getAction() == 24?29:34));
   }

   private short backFromSub() {
      return this.input.getAction() == 24?(short)3:(short)265;
   }

   /**
    * Heroes opened from 24 (code 28) return to 24. Those opened from 544 (code 33) return to 544.
    */
   private short backFromHeroes() {
      return this.input.getAction() == 28?(short)24:(short)544;
   }

   /**
    * Moves the hero selection back one, stopping at 0. The paint arrows use the same bounds, so
    * they hide at either end.
    */
   private void prevHero() {
      if(this.enemyIndex > 0) {
         --this.enemyIndex;
         if(this.enemyScroll > 0 && this.enemyIndex - this.enemyScroll < 2) {
            --this.enemyScroll;
         }
      }

   }

   /**
    * Moves the hero selection forward, stopping at the last entry of BattleScreen.heroTypes.
    */
   private void nextHero() {
      if(this.enemyIndex < BattleScreen.heroTypes.length - 1) {
         ++this.enemyIndex;
         if(this.enemyScroll < BattleScreen.heroTypes.length - 3 && this.enemyIndex - this.enemyScroll > 2) {
            ++this.enemyScroll;
         }
      }

   }

   private short backFromEnemies() {
      return this.input.getAction() == 29?(short)24:(short)544;
   }

   private void prevEnemy() {
      if(this.enemyIndex > 0) {
         --this.enemyIndex;
         if(this.enemyScroll > 0 && this.enemyIndex - this.enemyScroll < 2) {
            --this.enemyScroll;
         }
      }

   }

   private void nextEnemy() {
      // Same rules as nextHero, using unitTypes in place of heroTypes.
      if(this.enemyIndex < BattleScreen.unitTypes.length - 1) {
         ++this.enemyIndex;
         if(this.enemyScroll < BattleScreen.unitTypes.length - 3 && this.enemyIndex - this.enemyScroll > 2) {
            ++this.enemyScroll;
         }
      }

   }

   private short buyShopItem() {
      // Always returns -1, so the shop stays open and shows a message instead. Message 80 means
      // the item is already owned, 79 means the coins are too few, and 78 means the purchase went
      // through. In cheat mode the price is neither checked nor deducted.
      short result = -1;
      int itemId = shopItems[this.shopIndex][0];
      int price = shopItems[this.shopIndex][3];
      if(!GameData.unlocked[itemId]) {
         if(GameData.coins < price && !cheatMode) {
            this.confirming = true;
            this.messageCode = 79;
         } else {
            GameData.setUnlocked(itemId);
            if(!cheatMode) {
               GameData.coins -= price;
            }

            GameData.save();
            this.confirming = true;
            this.messageCode = 78;
         }
      } else {
         this.confirming = true;
         this.messageCode = 80;
      }

      return result;
   }

   private short backFromShop() {
      return this.input.getAction() == 25?(short)3:(short)265;
   }

   /**
    * Moves the shop selection up one and replaces the scrolling text with that item's description
    * from column 2.
    */
   private void prevShopItem() {
      if(this.shopIndex > 0) {
         --this.shopIndex;
         HudPainter.setCurrentText(shopItems[this.shopIndex][2], (byte)0);
         if(this.shopScroll > 0 && this.shopIndex - this.shopScroll < 1) {
            --this.shopScroll;
         }
      }

   }

   /**
    * Moves the shop selection down one, up to the last item, and replaces the scrolling text with
    * that item's description.
    */
   private void nextShopItem() {
      if(this.shopIndex < shopItems.length - 1) {
         ++this.shopIndex;
         HudPainter.setCurrentText(shopItems[this.shopIndex][2], (byte)0);
         if(this.shopScroll < shopItems.length - 6 && this.shopIndex - this.shopScroll > 1) {
            ++this.shopScroll;
         }
      }

   }

   /**
    * choice 0 goes to the confirmation dialog, code 23. choice 1 goes to 282. Any other value
    * returns -1.
    */
   private short confirmChoice() {
      return (short)(this.choice == 0?23:(this.choice == 1?282:-1));
   }

   private static short finishGame() {
      // Endless mode clears endlessStage, savedEnergy and savedHeroes before leaving. The normal
      // mode keeps them.
      if(BattleScreen.endless) {
         GameData.endlessStage = 0;
         GameData.savedEnergy = 0;
         GameData.savedHeroes = null;
         return 282;
      } else {
         return 270;
      }
   }

   /**
    * Draws the screen for the current action code. Every code except the two splash codes first
    * clears to black and draws the menu background, so the menus and dialogs paint over it.
    */
   public final void paint(Graphics g) {
      short action;
      if((action = this.input.getAction()) != 1 && action != 0) {
         Painter.fillRect(g, 0, 0, 640, 360, 0);
         Painter.drawImage(g, this.mainImage, 320, 0, 17);
      }

      switch(action) {
         case 0:
            Painter.fillRect(g, 0, 0, 640, 360, 16777215);
            Painter.drawImage(g, this.splashImage, 320, 180, 3);
            break;
         case 1:
            Painter.fillRect(g, 0, 0, 640, 360, 16777215);
            Painter.drawImage(g, this.splashImage, 320, 180, 3);
            break;
         case 2:
            HudPainter.drawValue(g, 0);
            break;
         case 3:
            HudPainter.drawBox(g, 120, 100, 400, 220, (byte)0, (byte)-1);

            // Draws eight rows starting at scrollTop. This needs scrollTop+7 to stay within
            // menuOrder, which holds while menuOrder has eight entries.
            for(int row = 0; row < 8; ++row) {
               int entry = this.scrollTop + row;
               boolean selected = this.cursor == this.scrollTop + row;
               // map the menu entry to its label text id
               switch(menuOrder[entry]) {
                  case 0:
                     entry = 101;
                     break;
                  case 1:
                     entry = 102;
                     break;
                  case 2:
                     entry = 105;
                     break;
                  case 3:
                     entry = 103;
                     break;
                  case 4:
                     entry = 106;
                     break;
                  case 5:
                     entry = 107;
                     break;
                  case 6:
                     entry = 108;
                     break;
                  case 7:
                     entry = 104;
                     break;
                  default:
                     entry = -1;
               }

               HudPainter.drawChoice(g, 320, 130 + row * 20, 3, entry, selected);
            }

            // The arrows show only when the cursor can move further, the same tests that
            // moveMenuUp and moveMenuDown use.
            if(this.cursor > 0) {
               HudPainter.drawArrow(g, (byte)1, 310, 300, 17);
            }

            if(this.cursor < menuOrder.length - 1) {
               HudPainter.drawArrow(g, (byte)0, 330, 300, 17);
            }

            if(this.waitingRelease) {
               HudPainter.drawTextList(g, 92, (byte)0, (byte)-1);
            }

            // The best endless stage appears only once there is one.
            if(GameData.bestEndlessStage > 0) {
               TextRenderer.drawStyledText(g, 100, 0, 3, 0, 3);
               HudPainter.drawNumber(g, GameData.bestEndlessStage, TextRenderer.textWidth(100), 0, 0, (byte)0);
            }
            break;
         case 4:
         case 522:
            HudPainter.drawBoxWithLabel(g, 120, 100, 400, 220, (byte)-1, (byte)1, 103);
            TextRenderer.drawText(g, 16, 320, 180, 3);
            HudPainter.drawVolume(g, 320, 215, SoundPlayer.volumeIndex);
            HudPainter.drawArrow(g, (byte)3, 290, 215, 36);
            HudPainter.drawArrow(g, (byte)2, 400, 215, 40);
            HudPainter.drawScrollingText(g);
            break;
         case 5:
         case 523:
            HudPainter.drawBoxWithLabel(g, 120, 100, 400, 220, (byte)-1, (byte)1, 106);
            // Wraps text 128 to a width of 370 once, then reuses the result. Height is rows times
            // 16, the row pitch in drawAboutList.
            if(this.aboutLines == null) {
               this.aboutLines = TextRenderer.getText(128);
               this.aboutWidths = TextRenderer.wrapRows(this.aboutLines, 370);
               this.aboutCount = this.aboutWidths[0];
               this.aboutHeight = this.aboutCount << 4;
            }

            this.drawAboutList(g, this.aboutLines, this.aboutWidths, this.aboutCount, this.aboutHeight);
            // Cheat state is shown only on the about screen, where the key sequence is entered.
            if(cheatMode) {
               Painter.drawText(g, "CHEAT MODE", 0, 0, 0, 16776960);
            }
            break;
         case 6:
            HudPainter.drawBoxWithLabel(g, 120, 100, 400, 220, (byte)-1, (byte)1, 107);
            // Help text 2 is wrapped once, the same way as the about text, and its results are
            // kept in the help fields.
            if(this.helpLines == null) {
               this.helpLines = TextRenderer.getText(2);
               this.helpWidths = TextRenderer.wrapRows(this.helpLines, 370);
               this.helpCount = this.helpWidths[0];
               this.helpHeight = this.helpCount << 4;
            }

            this.drawAboutList(g, this.helpLines, this.helpWidths, this.helpCount, this.helpHeight);
            break;
         case 7:
            HudPainter.drawValue(g, 7);
            break;
         case 13:
            Painter.drawText(g, "\u52a0\u8f7d\u4e2d...", 320, 180, 17, 16776960);
            break;
         case 22:
            HudPainter.drawBox(g, 120, 100, 400, 220, (byte)0, (byte)1);
            HudPainter.drawChoice(g, 320, 170, 3, 5, this.choice == 0);
            HudPainter.drawChoice(g, 320, 220, 3, 6, this.choice == 1);
            // Endless mode shows a single one-based stage number. For example, endlessStage 0
            // shows 1.
            if(BattleScreen.endless) {
               HudPainter.drawNumber(g, GameData.endlessStage + 1, 320, 260, 3, (byte)3);
            } else {
               // The campaign stage is shown as two one-based numbers around a separator. For
               // example, campaignStage 13 draws 2, the separator, then 4.
               int tens = GameData.campaignStage / 10;
               int ones = GameData.campaignStage % 10;
               HudPainter.drawNumber(g, tens + 1, 300, 260, 10, (byte)3);
               HudPainter.drawNumber(g, -1, 320, 260, 3, (byte)3);
               HudPainter.drawNumber(g, ones + 1, 340, 260, 6, (byte)3);
            }
            break;
         case 23:
            HudPainter.drawValue(g, 15);
            break;
         case 24:
         case 544:
            HudPainter.drawBoxWithLabel(g, 120, 100, 400, 220, (byte)0, (byte)1, 105);
            HudPainter.drawChoice(g, 320, 170, 3, 3, this.subChoice == 0);
            HudPainter.drawChoice(g, 320, 220, 3, 4, this.subChoice == 1);
            break;
         case 25:
         case 543:
            this.drawShop(g);
            break;
         default:
            break;
         case 27:
            Painter.drawText(g, "<", 310, 160, 17, this.cursor == 0?16711680:16776960);
            Painter.drawText(g, ">", 330, 160, 17, this.cursor == 1?16711680:16776960);
            // GameData.campaignStage cycles through 0..stageCount-1 here, so levelNames needs at
            // least stageCount entries.
            Painter.drawText(g, StageData.levelNames[GameData.campaignStage], 320, 190, 17, this.cursor == 1?16711680:16776960);
            break;
         case 28:
         case 33:
            HudPainter.drawBox(g, 120, 100, 400, 220, (byte)-1, (byte)1);
            if(this.enemyIndex > 0) {
               HudPainter.drawArrow(g, (byte)1, 310, 300, 33);
            }

            if(this.enemyIndex < BattleScreen.heroTypes.length - 1) {
               HudPainter.drawArrow(g, (byte)0, 330, 300, 33);
            }

            // Hero name and info texts are offsets added to 34, taken from the selected hero type.
            TextRenderer.drawText(g, 34 + BattleScreen.heroTypes[this.enemyIndex].getNameText(), 320, 180, 17);
            BattleScreen.heroTypes[this.enemyIndex].drawAnimation(g, 295, 150);
            HudPainter.drawTextBox(g, 170, 220, 300, 0, 34 + BattleScreen.heroTypes[this.enemyIndex].getInfoText());
            break;
         case 29:
         case 34:
            HudPainter.drawBox(g, 120, 100, 400, 220, (byte)-1, (byte)1);
            if(this.enemyIndex > 0) {
               HudPainter.drawArrow(g, (byte)1, 310, 300, 33);
            }

            if(this.enemyIndex < BattleScreen.unitTypes.length - 1) {
               HudPainter.drawArrow(g, (byte)0, 330, 300, 33);
            }

            g.setClip(0, 0, 640, 360);
            BattleScreen.unitTypes[this.enemyIndex].render(g, 320, 150);
            Enemy enemy = BattleScreen.unitTypes[this.enemyIndex];

            // Finds the enemyTable row whose column 0 matches the unit's type. Column 1 gives the
            // name offset from 52.
            for(int i = 0; i < EnemyTypes.enemyTable.length; ++i) {
               if(EnemyTypes.enemyTable[i][0] == enemy.type) {
                  TextRenderer.drawText(g, 52 + (byte)EnemyTypes.enemyTable[i][1], 320, 180, 17);
                  HudPainter.drawTextBox(g, 170, 220, 300, 0, 52 + BattleScreen.unitTypes[this.enemyIndex].getSpriteIndex());
                  return;
               }
            }

            // Reached only when no enemyTable row matches, so every type in BattleScreen.unitTypes
            // must appear in enemyTable.
            throw new RuntimeException("Unsupported enemy type : " + enemy.type);
         case 30:
            HudPainter.drawValue(g, 8);
            if(BattleScreen.endless && BattleScreen.newRecord) {
               TextRenderer.drawText(g, 99, 320, 30, 17);
               if(this.blinkOn) {
                  HudPainter.drawNumber(g, GameData.bestEndlessStage, 320, 50, 17, (byte)3);
               }

               // blinkOn flips on every paint, so the record shows on alternate frames.
               this.blinkOn = !this.blinkOn;
            }
            break;
         case 524:
            HudPainter.drawValue(g, 90);
      }

   }

   /**
    * Handles one frame of input for the current action code and returns the next code, or -1 to
    * stay. delta is added to timers and animations in the splash and gallery codes.
    */
   public final short update(long delta) {
      switch(this.input.getAction()) {
         // The first splash lasts more than 2000 ms of summed deltas. The image is dropped before
         // logo.png loads, so both are never referenced at once.
         case 0:
            this.elapsed += delta;
            if(this.elapsed > 2000L) {
               this.splashImage = null;
               System.gc();
               this.splashImage = ImageLoader.loadImage("logo.png");
               this.elapsed = 0L;
               return 1;
            } else {
               return -1;
            }
         // elapsed is not cleared here, but this code is left right after, and state 0 cleared it
         // on entry.
         case 1:
            this.elapsed += delta;
            if(this.elapsed > 2000L) {
               this.splashImage = null;
               System.gc();
               return 13;
            } else {
               return -1;
            }
         // Sound prompt. Confirming by key or left rectangle starts music at volume step 2.
         // Declining by key or right rectangle sets volume 0 and goes to the menu without starting
         // music.
         case 2:
            if(this.input.wasPressed(524288)) {
               return goToMenu();
            } else {
               if(this.input.wasPressed(1048576)) {
                  SoundPlayer.volumeIndex = 0;
                  return 3;
               }

               int[] rect = HudPainter.defaultLeftRect();
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return goToMenu();
               }

               rect = HudPainter.defaultRightRect();
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  SoundPlayer.volumeIndex = 0;
                  return 3;
               }

               return -1;
            }
         case 3:
            this.idleTime = (int)((long)this.idleTime + delta);
            // Only one key branch runs per frame, so up beats down and down beats select when
            // several are pressed together.
            if(this.input.wasPressed(8200)) {
               this.moveMenuUp();
            } else if(this.input.wasPressed(16896)) {
               this.moveMenuDown();
            } else if(this.input.wasPressed(655424)) {
               // While the message is up, the select key only dismisses it and does not run the
               // highlighted entry.
               if(!this.waitingRelease) {
                  return this.selectMenuItem();
               }

               this.waitingRelease = false;
            }

            // While the message is up, every menu touch target except the dismiss rectangle is
            // ignored.
            if(this.waitingRelease) {
               int[] rect = HudPainter.defaultLeftRect();
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  this.waitingRelease = false;
               }
            } else {
               int[] rect = HudPainter.leftButtonRect(120, 100, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.selectMenuItem();
               }

               // Tapping a row first moves the cursor to it, so selectMenuItem runs that row's
               // entry.
               for(int row = 0; row < 8; ++row) {
                  int[] itemRect = HudPainter.okButtonRect(320, 130 + row * 20);
                  if(this.input.inRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3])) {
                     this.cursor = this.scrollTop + row;
                     return this.selectMenuItem();
                  }
               }

               if(this.cursor > 0) {
                  rect = HudPainter.arrowBounds((byte)1, 310, 300, 17);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.moveMenuUp();
                  }
               }

               if(this.cursor < menuOrder.length - 1) {
                  rect = HudPainter.arrowBounds((byte)0, 330, 300, 17);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.moveMenuDown();
                  }
               }
            }

            return -1;
         case 4:
         case 522:
            if(this.input.wasPressed(1048576)) {
               return this.backFromOptions();
            } else {
               if(this.input.wasPressed(65664)) {
                  this.pushScreen();
               }

               if(this.input.wasPressed(32800)) {
                  popScreen();
               }

               int[] rect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.backFromOptions();
               }

               rect = HudPainter.arrowBounds((byte)3, 290, 215, 36);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  popScreen();
               }

               rect = HudPainter.arrowBounds((byte)2, 400, 215, 40);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  this.pushScreen();
               }

               return -1;
            }
         case 5:
         case 523:
            int[] rect;
            // The guard keeps cheatKeys from being indexed past its end. Completing all seven keys
            // toggles cheatMode and starts the count over.
            if(cheatIndex < cheatKeys.length && this.input.wasPressed(cheatKeys[this.cheatIndex])) {
               ++this.cheatIndex;
               if(this.cheatIndex == cheatKeys.length) {
                  this.cheatIndex = 0;
                  cheatMode = !cheatMode;
               }
            } else if(this.input.wasPressed(-1)) {
               this.cheatIndex = 0;
            }

            if(this.input.wasPressed(1048576)) {
               return this.backFromAbout();
            } else {
               // Scrolling uses held keys, so it repeats every frame while a key is held, unlike
               // the menu, which moves once per press.
               if(this.input.isHeld(8200)) {
                  this.scrollAboutUp();
               } else if(this.input.isHeld(16896)) {
                  this.scrollAboutDown();
               }

               rect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.backFromAbout();
               }

               rect = HudPainter.arrowBounds((byte)1, 310, 190, 17);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  this.scrollAboutUp();
               }

               rect = HudPainter.arrowBounds((byte)0, 330, 190, 17);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  this.scrollAboutDown();
               }

               return -1;
            }
         // Help has no paired code, so back by key or by the right rectangle always returns to the
         // menu, code 3.
         case 6:
            int[] helpRect;
            if(this.input.wasPressed(1048576)) {
               return 3;
            } else {
               if(this.input.isHeld(8200)) {
                  this.scrollHelpUp();
               } else if(this.input.isHeld(16896)) {
                  this.scrollHelpDown();
               }

               helpRect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(helpRect[0], helpRect[1], helpRect[2], helpRect[3])) {
                  return 3;
               } else {
                  helpRect = HudPainter.arrowBounds((byte)1, 310, 190, 17);
                  if(this.input.inRect(helpRect[0], helpRect[1], helpRect[2], helpRect[3])) {
                     this.scrollHelpUp();
                  }

                  helpRect = HudPainter.arrowBounds((byte)0, 330, 190, 17);
                  if(this.input.inRect(helpRect[0], helpRect[1], helpRect[2], helpRect[3])) {
                     this.scrollHelpDown();
                  }

                  return -1;
               }
            }
         // Dialog for code 7. Confirming by key or left rectangle returns 200, and back or the
         // right rectangle returns to the menu.
         case 7:
            int[] dialogRect;
            if(this.input.wasPressed(1048576)) {
               return 3;
            } else if(this.input.wasPressed(655424)) {
               return 200;
            } else {
               dialogRect = HudPainter.defaultLeftRect();
               if(this.input.inRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3])) {
                  return 200;
               } else {
                  dialogRect = HudPainter.defaultRightRect();
                  return this.input.inRect(dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3])?(short)3:(short)-1;
               }
            }
         case 13:
            // load menu resources one step per frame
            switch(this.initStep) {
               // One step per frame, so each load finishes before the next frame starts the next
               // step.
               case 0:
                  ImageLoader.loadImage("menuitem.png");
                  ImageLoader.loadImage("picbox.png");
                  break;
               case 1:
                  BattleScreen.instance.loadAssets();
                  break;
               // Loading is finished, so the sound prompt, code 2, comes next.
               case 2:
                  return 2;
            }

            ++this.initStep;
            return -1;
         case 22:
            // The confirm key uses the row already highlighted. Back resets choice to 0 before
            // returning to the menu.
            if(this.input.wasPressed(655424)) {
               return this.confirmChoice();
            } else if(this.input.wasPressed(1048576)) {
               this.choice = 0;
               return 3;
            } else {
               // Flips choice between 0 and 1, because 1-0 is 1 and 1-1 is 0.
               if(this.input.wasPressed(25096)) {
                  this.choice = 1 - this.choice;
               }

               rect = HudPainter.leftButtonRect(120, 100, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.confirmChoice();
               } else {
                  rect = HudPainter.rightButtonRect(120, 100, 400, 220);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.choice = 0;
                     return 3;
                  } else {
                     // Tapping a row sets choice to that row before confirming, so a tap never
                     // acts on the previously highlighted row.
                     rect = HudPainter.okButtonRect(320, 170);
                     if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                        this.choice = 0;
                        return this.confirmChoice();
                     } else {
                        rect = HudPainter.okButtonRect(320, 220);
                        if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                           this.choice = 1;
                           return this.confirmChoice();
                        } else {
                           return -1;
                        }
                     }
                  }
               }
            }
         case 23:
            if(this.input.wasPressed(1048576)) {
               return 22;
            } else if(this.input.wasPressed(655424)) {
               return finishGame();
            } else {
               int[] confirmRect = HudPainter.defaultLeftRect();
               if(this.input.inRect(confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])) {
                  return finishGame();
               } else {
                  confirmRect = HudPainter.defaultRightRect();
                  return this.input.inRect(confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])?(short)22:(short)-1;
               }
            }
         // Gallery menu. The back key and right rectangle go back, and the confirm key, the left
         // rectangle or a row tap open a gallery. A row tap sets subChoice first.
         case 24:
         case 544:
            if(this.input.wasPressed(1048576)) {
               return this.backFromSub();
            } else if(this.input.wasPressed(655424)) {
               return this.selectSubOption();
            } else {
               if(this.input.wasPressed(25096)) {
                  this.subChoice = 1 - this.subChoice;
               }

               rect = HudPainter.leftButtonRect(120, 100, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.selectSubOption();
               } else {
                  rect = HudPainter.rightButtonRect(120, 100, 400, 220);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     return this.backFromSub();
                  } else {
                     rect = HudPainter.okButtonRect(320, 170);
                     if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                        this.subChoice = 0;
                        return this.selectSubOption();
                     } else {
                        rect = HudPainter.okButtonRect(320, 220);
                        if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                           this.subChoice = 1;
                           return this.selectSubOption();
                        } else {
                           return -1;
                        }
                     }
                  }
               }
            }
         // Shop input. Each key branch first checks confirming, so while a message shows, keys can
         // only dismiss it.
         case 25:
         case 543:
            if(this.input.wasPressed(1048576)) {
               if(!this.confirming) {
                  return this.backFromShop();
               }
            } else if(this.input.wasPressed(8200)) {
               if(!this.confirming) {
                  this.prevShopItem();
               }
            } else if(this.input.wasPressed(16896)) {
               if(!this.confirming) {
                  this.nextShopItem();
               }
            } else if(this.input.wasPressed(655424)) {
               if(!this.confirming) {
                  return this.buyShopItem();
               }

               // Reached only when confirming is true, so the confirm key closes the message.
               this.confirming = false;
            }

            rect = HudPainter.leftButtonRect(120, 100, 220);
            if(this.input.inRect(rect[0], rect[1], rect[2], rect[3]) && !this.confirming) {
               return this.buyShopItem();
            } else {
               rect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3]) && !this.confirming) {
                  return this.backFromShop();
               } else {
                  if(this.shopIndex > 0) {
                     rect = HudPainter.arrowBounds((byte)1, 330, 300, 17);
                     if(this.input.inRect(rect[0], rect[1], rect[2], rect[3]) && !this.confirming) {
                        this.prevShopItem();
                     }
                  }

                  if(this.shopIndex < shopItems.length - 1) {
                     rect = HudPainter.arrowBounds((byte)0, 310, 300, 17);
                     if(this.input.inRect(rect[0], rect[1], rect[2], rect[3]) && !this.confirming) {
                        this.nextShopItem();
                     }
                  }

                  // Tapping a row selects it and tries to buy it in the same step.
                  for(int row = 0; row < 6; ++row) {
                     rect = HudPainter.cancelButtonRect(320, 140 + row * 24 + 7);
                     if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                        this.shopIndex = this.shopScroll + row;
                        return this.buyShopItem();
                     }
                  }

                  // The default left rectangle also dismisses the message, matching the confirm
                  // key.
                  rect = HudPainter.defaultLeftRect();
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3]) && this.confirming) {
                     this.confirming = false;
                  }

                  return -1;
               }
            }
         case 27:
            if(this.input.wasPressed(32800)) {
               // Adding stageCount-1 before the modulo steps back with wraparound and never goes
               // negative. For example, with a stageCount of 5, 0 becomes 4.
               GameData.campaignStage = (GameData.campaignStage + EnemyTypes.stageCount - 1) % EnemyTypes.stageCount;
            } else if(this.input.wasPressed(65664)) {
               GameData.campaignStage = (GameData.campaignStage + 1) % EnemyTypes.stageCount;
            } else {
               if(this.input.wasPressed(655424)) {
                  return 282;
               }

               if(this.input.wasPressed(1048576)) {
                  return 3;
               }
            }

            return -1;
         case 28:
         case 33:
            // Every hero type is updated, not only the selected one, so all animations keep
            // running.
            for(int i = 0; i < BattleScreen.heroTypes.length; ++i) {
               BattleScreen.heroTypes[i].update(delta);
            }

            if(this.input.wasPressed(1048576)) {
               return this.backFromHeroes();
            } else {
               if(this.input.wasPressed(8200)) {
                  this.prevHero();
               } else if(this.input.wasPressed(16896)) {
                  this.nextHero();
               }

               rect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.backFromHeroes();
               } else {
                  rect = HudPainter.arrowBounds((byte)1, 310, 300, 33);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.prevHero();
                  }

                  rect = HudPainter.arrowBounds((byte)0, 330, 300, 33);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.nextHero();
                  }

                  return -1;
               }
            }
         case 29:
         case 34:
            // Every unit type is updated each frame, as in the hero gallery, before any selection
            // change.
            for(int i = 0; i < BattleScreen.unitTypes.length; ++i) {
               BattleScreen.unitTypes[i].update(delta);
            }

            if(this.input.wasPressed(1048576)) {
               return this.backFromEnemies();
            } else {
               if(this.input.wasPressed(8200)) {
                  this.prevEnemy();
               } else if(this.input.wasPressed(16896)) {
                  this.nextEnemy();
               }

               rect = HudPainter.rightButtonRect(120, 100, 400, 220);
               if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                  return this.backFromEnemies();
               } else {
                  rect = HudPainter.arrowBounds((byte)1, 310, 300, 33);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.prevEnemy();
                  }

                  rect = HudPainter.arrowBounds((byte)0, 330, 300, 33);
                  if(this.input.inRect(rect[0], rect[1], rect[2], rect[3])) {
                     this.nextEnemy();
                  }

                  return -1;
               }
            }
         case 30:
            if(this.input.wasPressed(1048576)) {
               // Back from the result, by key or tap, stops the music before returning to the
               // menu. Confirm goes to 282 without doing so.
               BattleScreen.stopAudioAndWait();
               return 3;
            } else if(this.input.wasPressed(655424)) {
               return 282;
            } else {
               int[] resultRect;
               resultRect = HudPainter.defaultLeftRect();
               if(this.input.inRect(resultRect[0], resultRect[1], resultRect[2], resultRect[3])) {
                  return 282;
               } else {
                  resultRect = HudPainter.defaultRightRect();
                  if(this.input.inRect(resultRect[0], resultRect[1], resultRect[2], resultRect[3])) {
                     BattleScreen.stopAudioAndWait();
                     return 3;
                  }
                  return -1;
               }
            }
         // Dialog for code 524. Back returns to 265, like the other 5xx codes. Confirming by key
         // or left rectangle stops battle audio and returns to the menu.
         case 524:
            if(this.input.wasPressed(1048576)) {
               return 265;
            } else if(this.input.wasPressed(655424)) {
               BattleScreen.stopAudioAndWait();
               return 3;
            } else {
               int[] exitRect;
               exitRect = HudPainter.defaultLeftRect();
               if(this.input.inRect(exitRect[0], exitRect[1], exitRect[2], exitRect[3])) {
                  BattleScreen.stopAudioAndWait();
                  return 3;
               } else {
                  exitRect = HudPainter.defaultRightRect();
                  return this.input.inRect(exitRect[0], exitRect[1], exitRect[2], exitRect[3])?(short)265:(short)-1;
               }
            }
         default:
            return -1;
      }
   }
}
