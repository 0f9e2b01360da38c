/*
 * Draws every game screen into a fixed 176x208 area and keeps settings, a five-entry score table
 * and six save slots in a record store. paint picks a branch by screenState and calls drawing
 * helpers in a fixed back-to-front order. drawMenuItems and drawMenu lay pop-up lists over the
 * scene, and drawSoftKeys finishes with the bottom bar. loadProgress creates records 1 to 8 on
 * first run, and saveProgress only overwrites them, so loadProgress must run first. readInt and
 * writeInt give both methods the same big-endian layout, and insertScore edits keyStates, which
 * saveProgress(1) writes to record 2.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The fields are shared between painting and saving: keyStates holds the five high scores (not key
 * input), and settings holds the bytes stored as record 1.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
   static String serverUrl = "http://203.0.113.10:80/game/RC?";
   static final String DOWNLOAD_DONE_TEXT = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
   static final String STORAGE_FULL_TEXT = "\u5b58\u50a8\u5668\u6ee1\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u6e05\u7406\u5b58\u50a8\u5668\u6587\u4ef6\u540e\u91cd\u8bd5\uff01";
   static final String[] POST_LABELS = {"\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a"};
   static final byte FLAG_ON = 1;
   static final String SENDING_TEXT = "\u6b63\u5728\u53d1\u9001\u6d88\u606f...";
   static final String RECEIVING_TEXT = "\u6b63\u5728\u63a5\u6536\u6570\u636e...";
   static Font defaultFont;
   static final byte STEP_BACK = -4;
   public String textInput;
   public String authorName;
   public String contentText;
   /**
    * Chooses the branch of paint; the values used are 1 to 4, 6 to 8, 777, 778, 887 and 888, and
    * any other value draws nothing except a possible message overlay.
    */
   public int screenState;
   public int returnState;
   public String[] helpLines;
   public int[] collectedItems;
   public int bombCount;
   public boolean hintShown;
   public boolean animating;
   public boolean charging;
   public int stage;
   public int distanceTravelled;
   public boolean bossAlive;
   public int cursor;
   public int baseStage;
   public int bonusScore2;
   public boolean inGameFlag;
   public boolean confirmDialogOpen;
   public boolean confirmFlag;
   public boolean busy;
   public int cameraY;
   public int tickCount;
   public int animFrame2;
   public int dirty;
   public int selectedSlot;
   public int bossPhase;
   public int elapsedFrames;
   public int phase;
   public boolean bossWarned;
   public Sprite player;
   public Sprite[] enemies2;
   public boolean autoBattle;
   public boolean effectActive;
   public boolean bossActive;
   public int choice;
   public boolean caseFlag;
   public int menuCountB;
   public boolean formFlag;
   /**
    * Four bytes written as record 1, defaulting to 1,1,0,1 on first run; index 0 and index 3 are
    * counters raised by saveProgress and capped at 3, index 1 picks the sound label set, and index
    * 2 picks which counter sizes the stage menu.
    */
   public byte[] settings;
   public int gameMode;
   /**
    * Seven players filled by loadSounds; a slot stays null if loading stopped before reaching it.
    */
   public static Player[] soundPlayers = new Player[7];
   InputStream resourceStream;
   protected final Font font;
   protected final Font boldFont;
   /**
    * Top edge of the soft-key bar: menus rest their bottom edge here and help text is clipped
    * above it.
    */
   int bottomY;
   protected RecordStore recordStore;
   protected int mapWidth;
   protected int mapHeight;
   /**
    * These mirror fields receive the live values in saveProgress just before they are serialised
    * into a slot record.
    */
   protected int savedScore0;
   protected int savedScore1;
   protected int menuIndex;
   protected int savedScore3;
   protected int savedScore4;
   protected int savedBonusCopy;
   protected int savedRankCopy;
   protected int savedP;
   /**
    * Kept in descending order by insertScore, so index 0 is the best score.
    */
   public int[] keyStates;
   protected static final String[] difficultyItems = {"\u7b80\u5355\u96be\u5ea6", "\u56f0\u96be\u96be\u5ea6"};
   protected static final String[] menuLabels = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
   protected static final String[] soundOnLabels = {"\u83dc\u5355", "\u58f0\u97f3 \u5f00"};
   protected static final String[] menuLabels2 = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
   /**
    * Index of the first help line scrolled into view, counted in lines, not pixels.
    */
   private int scrollOffset;
   private int keyRepeat;
   private int stepCounter;
   Graphics backBufferGraphics;
   Image backBufferImage;
   /**
    * Index 0 to 3 of the highlighted entry on screen state 888.
    */
   static int aboutSelection;
   /**
    * 0 or 1, choosing which of the two entries on screen state 887 is drawn in red.
    */
   static int mode;
   static String[] messageLines;
   /**
    * While true, paint covers the screen with messageLines and requests another repaint.
    */
   boolean delayActive;

   /**
    * Loads /sound/0.mid to /sound/6.mid in order; the first exception ends the loop silently, so
    * later players stay null.
    */
   protected void loadSounds() {
      try {
         for(int num = 0; num < 7; ++num) {
            InputStream stream = this.getClass().getResourceAsStream("/sound/" + num + ".mid");
            soundPlayers[num] = Manager.createPlayer(stream, "audio/midi");
            soundPlayers[num].realize();
            // the first five tracks loop, the rest play once
            if (num < 5) {
               // A loop count of 255 keeps the first five tracks repeating; the last two play
               // once.
               soundPlayers[num].setLoopCount(255);
            } else {
               soundPlayers[num].setLoopCount(1);
            }
         }
      } catch (Exception e) {
      }

   }

   // Record 1: settings, record 2: high score table, records 3..8: per-slot saves.
   protected void loadProgress(int level) {
      System.gc();

      try {
         // Passing true creates the store if it is absent, so a first launch lands in the
         // first-run branch below.
         this.recordStore = RecordStore.openRecordStore("dragon1", true);
         byte[] bs = new byte[40];
         byte[] bs1 = new byte[20];
         // Fewer than two records counts as a first run: records are added in order so that IDs 1
         // to 8 map to settings, the 20-byte score table and six 40-byte slots; this branch loads
         // nothing whatever the level.
         if (this.recordStore.getNumRecords() < 2) {
            this.settings[0] = 1;
            this.settings[1] = 1;
            this.settings[2] = 0;
            this.settings[3] = 1;

            // Clears the slot buffer before it is used as the empty template for records 3 to 8.
            for(int i = bs.length - 1; i >= 0; --i) {
               bs[i] = 0;
            }

            this.recordStore.addRecord(this.settings, 0, this.settings.length);
            this.recordStore.addRecord(bs1, 0, bs1.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            this.recordStore.addRecord(bs, 0, bs.length);
            // Rebuilds the slot template with every field zero except energy at offset 36, which
            // becomes 19, so a fresh slot loads with 19 energy.
            this.writeInt(bs, 0, 0);
            this.writeInt(bs, 4, 0);
            this.writeInt(bs, 8, 0);
            this.writeInt(bs, 12, 0);
            this.writeInt(bs, 16, 0);
            this.writeInt(bs, 20, 0);
            this.writeInt(bs, 24, 0);
            this.writeInt(bs, 28, 0);
            this.writeInt(bs, 32, 0);
            this.writeInt(bs, 36, 19);
            this.recordStore.setRecord(3, bs, 0, bs.length);
            this.recordStore.setRecord(4, bs, 0, bs.length);
            this.recordStore.setRecord(5, bs, 0, bs.length);
            this.recordStore.setRecord(6, bs, 0, bs.length);
            this.recordStore.setRecord(7, bs, 0, bs.length);
            this.recordStore.setRecord(8, bs, 0, bs.length);
         } else if (level < 2) {
            this.settings = this.recordStore.getRecord(1);
            byte[] bs_ = this.recordStore.getRecord(2);

            for(int ii = 0; ii < 5; ++ii) {
               this.keyStates[ii] = this.readInt(bs_, ii * 4);
            }
         } else {
            // Slot levels map to record level+1: level 2 reads record 3, level 7 reads record 8;
            // offsets follow the layout saveProgress writes.
            byte[] record = this.recordStore.getRecord(level + 1);
            this.player.progress = this.readInt(record, 0);
            this.player.score = this.readInt(record, 4);
            this.collectedItems[0] = this.readInt(record, 8);
            this.collectedItems[1] = this.readInt(record, 12);
            this.collectedItems[2] = this.readInt(record, 16);
            this.collectedItems[3] = this.readInt(record, 20);
            this.collectedItems[4] = this.readInt(record, 24);
            this.bombCount = this.readInt(record, 28);
            this.selectedSlot = this.readInt(record, 32);
            this.player.energy = this.readInt(record, 36);
            // The score read at offset 4 is replaced by zero, so a loaded slot starts with a zero
            // score.
            this.player.score = 0;
         }

         this.recordStore.closeRecordStore();

      } catch (RecordStoreException e) {
      }
   }

   /**
    * Part 0 writes settings, part 1 writes the score table, and parts 2 and above write a slot
    * record part+1 after possibly raising a settings counter; each branch opens and closes the
    * store itself.
    */
   protected void saveProgress(int part) {
      if (part < 2) {
         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            if (part == 0) {
               this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
               if (this.settings[1] != 0) {
               }
            } else {
               // Serialises the five scores as big-endian ints, the same 20-byte layout
               // loadProgress reads from record 2.
               byte[] bs_ = new byte[20];

               for(int ii = 0; ii < 5; ++ii) {
                  this.writeInt(bs_, ii * 4, this.keyStates[ii]);
               }

               this.recordStore.setRecord(2, bs_, 0, bs_.length);
            }

            this.recordStore.closeRecordStore();
         } catch (RecordStoreException e) {
         }
      } else if (part < 5) {
         // Raises settings[0] by at most one per call, and only while it is below part-1 and below
         // 3; for example part 4 with settings[0] at 1 gives 2, and the next part 4 save gives 3.
         if (this.settings[0] < part - 1 && this.settings[0] < 3) {
            ++this.settings[0];

            try {
               this.recordStore = RecordStore.openRecordStore("dragon1", true);
               this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
               this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }

         // The live values are copied into the mirror fields first, then serialised at offsets 0
         // to 36 in the order loadProgress reads them back.
         this.mapWidth = this.player.progress;
         this.mapHeight = this.player.score;
         this.savedScore0 = this.collectedItems[0];
         this.savedScore1 = this.collectedItems[1];
         this.menuIndex = this.collectedItems[2];
         this.savedScore3 = this.collectedItems[3];
         this.savedScore4 = this.collectedItems[4];
         this.savedBonusCopy = this.bombCount;
         this.savedRankCopy = this.selectedSlot;
         this.savedP = this.player.energy;

         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] bs = new byte[40];
            this.writeInt(bs, 0, this.mapWidth);
            this.writeInt(bs, 4, this.mapHeight);
            this.writeInt(bs, 8, this.savedScore0);
            this.writeInt(bs, 12, this.savedScore1);
            this.writeInt(bs, 16, this.menuIndex);
            this.writeInt(bs, 20, this.savedScore3);
            this.writeInt(bs, 24, this.savedScore4);
            this.writeInt(bs, 28, this.savedBonusCopy);
            this.writeInt(bs, 32, this.savedRankCopy);
            this.writeInt(bs, 36, this.savedP);
            // Part 2 writes record 3 and part 4 writes record 5; only records up to 8 are created,
            // so a larger part throws and the catch drops the save.
            this.recordStore.setRecord(part + 1, bs, 0, bs.length);
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException e) {
         }
      } else {
         // Same step rule as the first slot branch, but for settings[3] with the threshold part-4:
         // part 5 raises it only while it is 0.
         if (this.settings[3] < part - 4 && this.settings[3] < 3) {
            ++this.settings[3];

            try {
               this.recordStore = RecordStore.openRecordStore("dragon1", true);
               this.recordStore.setRecord(1, this.settings, 0, this.settings.length);
               this.recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
         }

         this.mapWidth = this.player.progress;
         this.mapHeight = this.player.score;
         this.savedScore0 = this.collectedItems[0];
         this.savedScore1 = this.collectedItems[1];
         this.menuIndex = this.collectedItems[2];
         this.savedScore3 = this.collectedItems[3];
         this.savedScore4 = this.collectedItems[4];
         this.savedBonusCopy = this.bombCount;
         this.savedRankCopy = this.selectedSlot;
         this.savedP = this.player.energy;

         try {
            this.recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] bs = new byte[40];
            this.writeInt(bs, 0, this.mapWidth);
            this.writeInt(bs, 4, this.mapHeight);
            this.writeInt(bs, 8, this.savedScore0);
            this.writeInt(bs, 12, this.savedScore1);
            this.writeInt(bs, 16, this.menuIndex);
            this.writeInt(bs, 20, this.savedScore3);
            this.writeInt(bs, 24, this.savedScore4);
            this.writeInt(bs, 28, this.savedBonusCopy);
            this.writeInt(bs, 32, this.savedRankCopy);
            this.writeInt(bs, 36, this.savedP);
            this.recordStore.setRecord(part + 1, bs, 0, bs.length);
            this.recordStore.closeRecordStore();
         } catch (RecordStoreException ignored) {
         }
      }

   }

   // Inserts the player's score into the sorted top-five table, shifting lower entries down.
   protected void insertScore() {
      // Scans from the top for the first entry strictly below the score, so a tie goes below the
      // existing equal entry; a score that beats nothing leaves the table unchanged.
      int item = 0;

      while(item < 5) {
         if (this.keyStates[item] < this.player.score) {
            // At index 4 there is nothing below to shift, so the last entry is simply overwritten.
            if (4 != item) {
               // Copies entries item to 3 and writes them back one place lower, dropping the old
               // fifth; with 50,40,30,20,10 and score 35, item is 2 and the table becomes
               // 50,40,35,30,20.
               int[] keyStates = new int[4 - item];
               System.arraycopy(this.keyStates, item, keyStates, 0, keyStates.length);
               System.arraycopy(keyStates, 0, this.keyStates, item + 1, keyStates.length);
            }

            this.keyStates[item] = this.player.score;
            return;
         }

         ++item;
      }

   }

   // Big-endian int at the given offset.
   private int readInt(byte[] pos, int idx) {
      // Masking each byte with 255 stops sign extension, so a byte of -1 adds 255 rather than
      // setting every high bit; idx+3 must be inside the array.
      return (pos[0 + idx] & 255) << 24 | (pos[1 + idx] & 255) << 16 | (pos[2 + idx] & 255) << 8 | pos[3 + idx] & 255;
   }

   /**
    * Inverse of readInt, high byte first; for example 19 is written as 0,0,0,19.
    */
   private void writeInt(byte[] dict, int type, int pi) {
      dict[0 + type] = (byte)(pi >> 24 & 255);
      dict[1 + type] = (byte)(pi >> 16 & 255);
      dict[2 + type] = (byte)(pi >> 8 & 255);
      dict[3 + type] = (byte)(pi >> 0 & 255);
   }

   protected void paint(Graphics g) {
      System.out.println("state=" + this.screenState);
      System.out.println("isMENU=" + this.bossActive);
      if (this.confirmDialogOpen) {
         System.out.println("cwcw");
      }

      // The Graphics of the current paint is kept in backBufferGraphics each time.
      this.backBufferGraphics = g;
      this.updateCommands();
      // The clip is reset to the full screen because helpers such as drawHelp narrow it and the
      // clip may carry over between paints.
      g.setClip(0, 0, 176, 208);
      switch (this.screenState) {
         case 1:
            this.drawLoading(g);
            break;
         case 2:
            this.drawLayers(g);
            if (this.charging) {
               this.drawRowIcons(g);
            }

            this.paintSprites(g);
            this.paintEffects(g);
            this.drawBackground(g);
            if (this.bossActive) {
               // Passing start 1 and a count of length-1 lists every entry but the first.
               this.drawMenu(g, menuStart, this.cursor, 1, menuStart.length - 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
               this.drawMenuItems(g);
            }

            this.drawSoftKeys(g);
            break;
         case 3:
            if (this.inGameFlag) {
               // When bossWarned is set the first entry is skipped in the same way; otherwise the
               // whole list is shown.
               this.drawMenu(g, menuRestart, this.cursor, this.bossWarned ? 1 : 0, this.bossWarned ? menuRestart.length - 1 : menuRestart.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
               this.drawMenuItems(g);
               this.drawSoftKeys(g);
            } else if (this.bossAlive && this.phase != 1) {
               this.drawFrameBlink(g);
               this.drawTitleScreen(g);
            } else if (this.stage == 1 && this.bossPhase == 0) {
               this.fillBlack(g);
            } else {
               this.drawLayers(g);
               // stageTable is indexed with stage-1, so stage counts from 1.
               if (!this.bossAlive || stageTable[this.stage - 1][this.keyRepeat] == 2 || this.stage == 3) {
                  this.paintSprites(g);
                  this.updateAndDrawBullets(g);
               }

               if (this.stage == 1 && this.charging) {
                  this.drawRowIcons(g);
               }

               // The player's overlay effects are drawn only while the player is not hidden; later
               // calls paint over earlier ones.
               if (!this.player.hidden) {
                  if (this.busy) {
                     this.drawEffect(g);
                  }

                  if (this.hintShown) {
                     this.drawTower(g);
                  }

                  if (this.effectActive) {
                     this.drawBase(g);
                  }

                  if (this.animating) {
                     this.drawPlayerAura(g);
                  }
               }

               this.drawActors(g);
               this.paintEffects(g);
               if (!this.bossAlive) {
                  this.drawItems(g);
               }

               if (!this.bossWarned) {
                  if (!this.bossAlive) {
                     this.drawHero(g);
                  }

                  if (this.autoBattle) {
                     this.drawPassText(g);
                  }

                  if (this.distanceTravelled < 25) {
                     this.drawStartText(g);
                  }
               }

               this.drawScore(g);
               if (!this.bossAlive) {
                  this.drawSelectedSlot(g);
                  this.drawSlots(g);
               }

               this.drawPanel(g);
               this.drawSmsPrompt(g);
               if (!this.bossAlive) {
                  this.drawEnergyBar(g);
               }

               if (this.bossWarned) {
                  this.drawEndText(g);
               }

               if (!this.bossWarned && this.phase == 1 && this.bossAlive) {
                  this.drawSideHint(g);
                  this.drawHeader(g);
               }
            }
            break;
         case 4:
            this.drawBorderTiles(g);
            this.drawResultLines(g, this.gameMode);
            if (this.inGameFlag) {
               this.drawMenu(g, menuRestart, this.cursor, 0, menuRestart.length, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
               this.drawMenuItems(g);
            }

            this.drawSoftKeys(g);
            break;
         case 6:
            this.drawHelp(g);
            this.drawSoftKeys(g);
            break;
         case 7:
            this.drawAbout(g);
            this.drawSoftKeys(g);
            break;
         case 8:
            this.drawScores(g);
            this.drawSoftKeys(g);
            break;
         case 777:
            g.setColor(7912152);
            g.fillRect(0, 0, 176, 208);
            g.setColor(16711680);
            // Anchor 33 is HCENTER|BOTTOM, so each line is centred on x 88, the screen's middle,
            // with its bottom at the given y.
            g.drawString("\u6309*\u952e\u53ef\u53d1\u9001\u77ed\u4fe1", 88, 64, 33);
            g.drawString("\u6765\u589e\u52a0\u60a8\u7684\u5173\u5361\u6570.", 88, 84, 33);
            g.drawString("\u77ed\u4fe1\u8d44\u8d39: 1.5\u5143/\u6761.", 88, 104, 33);
            g.drawString("\u6309#\u952e\u53d6\u6d88\u5e76\u8fd4\u56de\u6e38\u620f", 88, 124, 33);
            break;
         case 778:
            g.setColor(7912152);
            g.fillRect(0, 0, 176, 208);
            g.setColor(16711680);
            g.drawString("\u6309#\u952e\u53ef\u53d1\u9001\u77ed\u4fe1", 88, 64, 33);
            g.drawString("\u6765\u589e\u52a0\u60a8\u7684\u751f\u547d.", 88, 84, 33);
            g.drawString("\u77ed\u4fe1\u8d44\u8d39: 1.5\u5143/\u6761.", 88, 104, 33);
            g.drawString("\u6309*\u952e\u53d6\u6d88\u8fd4\u56de\u6e38\u620f", 88, 124, 33);
            break;
         case 887:
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            // The entry matching mode is drawn red (0xFF0000), the other white.
            if (mode == 0) {
               g.setColor(16711680);
            } else {
               g.setColor(16777215);
            }

            // Centring uses x = (176 - width) / 2 with anchor 20, TOP|LEFT; a 60-pixel label
            // starts at x 58.
            g.drawString("WAP\u65b9\u5f0f", (176 - defaultFont.stringWidth("WAP\u65b9\u5f0f")) / 2, 84, 20);
            if (mode == 1) {
               g.setColor(16711680);
            } else {
               g.setColor(16777215);
            }

            g.drawString("NET\u65b9\u5f0f", (176 - defaultFont.stringWidth("WAP\u65b9\u5f0f")) / 2, 124, 20);
            break;
         case 888:
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            // The entry at aboutSelection is green and the rest white; all four use the first
            // label's width, so they share one left edge.
            if (aboutSelection == 0) {
               g.setColor(65280);
            } else {
               g.setColor(16777215);
            }

            g.drawString("\u6e38\u620f\u544a\u793a", (176 - defaultFont.stringWidth("\u6e38\u620f\u544a\u793a")) / 2, 50, 20);
            if (aboutSelection == 1) {
               g.setColor(65280);
            } else {
               g.setColor(16777215);
            }

            g.drawString("\u6e38\u620f\u8bba\u575b", (176 - defaultFont.stringWidth("\u6e38\u620f\u544a\u793a")) / 2, 75, 20);
            if (aboutSelection == 2) {
               g.setColor(65280);
            } else {
               g.setColor(16777215);
            }

            g.drawString("\u53d1\u8868\u8a00\u8bba", (176 - defaultFont.stringWidth("\u6e38\u620f\u544a\u793a")) / 2, 100, 20);
            if (aboutSelection == 3) {
               g.setColor(65280);
            } else {
               g.setColor(16777215);
            }

            g.drawString("\u8bba\u575b\u7cbe\u534e", (176 - defaultFont.stringWidth("\u6e38\u620f\u544a\u793a")) / 2, 125, 20);
      }

      // The message overlay is drawn after the state branch, so it hides whatever that branch
      // drew; lines are 20 pixels apart from y 50.
      if (delayActive) {
         g.setFont(Font.getFont(0, 1, 8));
         g.setColor(0);
         g.fillRect(0, 0, 176, 208);
         g.setColor(16777215);

         for(int i = 0; i < messageLines.length; ++i) {
            g.drawString(messageLines[i], (176 - defaultFont.stringWidth(messageLines[i])) / 2, 50 + i * 20, 20);
         }
      }

      // Repainting from inside paint keeps the overlay redrawn for as long as delayActive stays
      // true.
      if (delayActive) {
         this.repaint();
      }

   }

   private void fillBlack(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
   }

   /**
    * Five rows, 28 pixels apart from y 50, each a rank number and the matching keyStates value;
    * anchor 0 is treated by MIDP as TOP|LEFT.
    */
   private void drawScores(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.boldFont);
      g.setColor(16711680);
      g.drawString("得分", 88, 20, 17);
      g.setFont(this.font);
      g.setColor(16777215);

      for(int ii = 0; ii < 5; ++ii) {
         g.drawString(String.valueOf(ii + 1) + ".", 16, 50 + ii * 28, 0);
         g.drawString(String.valueOf(this.keyStates[ii]) + " " + "分", 32, 50 + ii * 28, 0);
      }

   }

   /**
    * Fixed text, every line anchored HCENTER|BOTTOM on x 68 rather than the screen's middle.
    */
   private void drawAbout(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.boldFont);
      g.setColor(16711680);
      g.drawString("关于", (176 - defaultFont.stringWidth("关于")) / 2, 10, 17);
      g.setColor(16777215);
      g.drawString("版本1.0.0", 68, 84, 33);
      g.drawString("公司网址：www.studio.example", 68, 104, 33);
      g.drawString("客服电话：010-12345678", 68, 124, 33);
      g.drawString("EMAIL：support@studio.example", 68, 144, 33);
   }

   /**
    * Fills from bottomY to the screen's foot, then draws authorName at the bottom-left (anchor 36,
    * LEFT|BOTTOM) and contentText at the bottom-right (anchor 40, RIGHT|BOTTOM); a null string
    * leaves that corner empty.
    */
   private void drawSoftKeys(Graphics g) {
      g.setClip(0, 0, 176, 208);
      g.setColor(4821136);
      g.fillRect(0, this.bottomY, 176, 208 - this.bottomY);
      g.setColor(0);
      g.setFont(this.font);
      if (this.authorName != null) {
         g.drawString(this.authorName, 2, 208, 36);
      }

      if (this.contentText != null) {
         g.drawString(this.contentText, 174, 208, 40);
      }

   }

   private void drawHelp(Graphics g) {
      // The pixel offset uses font height + 1, the same line step drawTextList uses, so the title
      // and the lines scroll together; with height 12 and offset 3 that is 39 pixels.
      int offsetYPixels = this.scrollOffset * (this.font.getHeight() + 1);
      // Only used to size the scroll-bar thumb; the text itself is limited by the clip and by
      // drawTextList's y range.
      int maxLines = (this.bottomY - 20) / this.font.getHeight();
      g.setClip(0, 0, 176, 208);
      g.setColor(0);
      g.fillRect(0, 0, 176, 208);
      g.setFont(this.font);
      drawScrollBar(g, this.bottomY, 8, this.scrollOffset, this.scrollOffset + maxLines, this.helpLines.length, 0, 12632256, 255);
      g.setColor(16711680);
      g.drawString("帮助", 88, 4 - offsetYPixels, 17);
      g.setColor(16777215);
      // Narrowing the clip to 166 pixels keeps text off the 8-pixel scroll bar at the right edge.
      g.setClip(0, 0, 166, this.bottomY);
      drawTextList(g, 0, this.bottomY, this.font, this.helpLines, 2, 20 - offsetYPixels, 20);
   }

   // Draws only the lines whose y lies in [minY, maxY); returns the y after the last line.
   public static int drawTextList(Graphics g, int minY, int maxY, Font font, String[] lines, int x, int y, int anchor) {
      // y advances for every line, drawn or not, so skipped lines still take their place and the
      // returned y is the same whatever the range.
      int lineHeight = font.getHeight() + 1;

      for(int index = 0; index < lines.length; ++index) {
         if (minY <= y && y < maxY) {
            g.drawString(lines[index], x, y, anchor);
         }

         y += lineHeight;
      }

      return y;
   }

   /**
    * h is the track height, scrollPos the first visible line, sh the end of the visible range and
    * n2 the total; scrollY is used as the outer colour.
    */
   public void drawScrollBar(Graphics g, int h, int barWidth, int scrollPos, int sh, int n2, int scrollY, int borderColor, int bgColor) {
      int thumbTop = h * scrollPos / n2;
      // Clamping the visible end to the total keeps the thumb from running past the track.
      if (sh > n2) {
         sh = n2;
      }

      g.setColor(scrollY);
      g.fillRect(176 - barWidth, 0, barWidth, h);
      g.setColor(borderColor);
      // The inner fill is inset by one pixel on each side, leaving a one-pixel frame in the outer
      // colour.
      g.fillRect(177 - barWidth, 1, barWidth - 2, h - 2);
      g.setColor(bgColor);
      g.fillRect(177 - barWidth, thumbTop + 1, barWidth - 2, h * sh / n2 - thumbTop - 2);
   }

   /**
    * Each flag draws its own pop-up; if several are set they stack in call order, the later one on
    * top.
    */
   private void drawMenuItems(Graphics g) {
      if (this.caseFlag) {
         this.drawMenu(g, difficultyItems, this.choice, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if (this.formFlag) {
         this.drawMenu(g, difficultyItems, this.menuCountB, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if (this.confirmDialogOpen) {
         // The item count is settings[3]+1 or settings[0]+1, chosen by settings[2]; with the
         // counter at 1 the list shows the first two labels, and the cap of 3 keeps the count
         // within the four labels.
         this.drawMenu(g, menuLabels, this.baseStage, 0, this.settings[2] != 0 ? this.settings[3] + 1 : this.settings[0] + 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

      if (this.confirmFlag) {
         // settings[1] equal to 1 picks soundOnLabels, any other value menuLabels2.
         this.drawMenu(g, this.settings[1] != 1 ? menuLabels2 : soundOnLabels, this.bonusScore2, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
      }

   }

   // Pop-up list anchored above the soft-key bar; scrolls so the active item stays visible.
   protected void drawMenu(Graphics g, String[] items, int active, int start, int end, int frameColor, int lineColor, int innerColor, int panelColor, int textColor, int barColor, int highlightMode) {
      // The height is the item count times the font height plus 7 pixels of frame and margin.
      int h = end * this.font.getHeight() + 7;
      if (active < start) {
         active = start;
      }

      // If the list is taller than the space above the bar, the count shrinks to as many rows as
      // fit and start moves so the active row is the last one shown: with bottomY 190 and height
      // 14, 13 rows fit, and active 15 gives start 3.
      if (h > this.bottomY) {
         end = (this.bottomY - 7) / this.font.getHeight();
         h = end * this.font.getHeight() + 7;
         if (active - start >= end) {
            start = active - end + 1;
         }
      }

      drawBands(g, this.bottomY, h, frameColor, lineColor, innerColor, panelColor);
      g.setColor(barColor);
      // The highlight bar sits at row active-start, measured from 3 pixels below the panel's top.
      g.fillRect(3, this.bottomY - h + 3 + this.font.getHeight() * (active - start), 169, this.font.getHeight());
      g.setFont(this.font);
      g.setColor(textColor);
      int yy = this.bottomY - h + 3;

      // Draws end items from start, so start+end must not exceed items.length.
      for(int ii = start; ii < start + end; ++ii) {
         g.drawString(items[ii], 10, yy, 20);
         yy += this.font.getHeight();
      }

      // Any highlightMode other than -1 redraws the active item in frameColor over the bar.
      if (highlightMode != -1) {
         g.setColor(frameColor);
         g.drawString(items[active], 10, this.bottomY - h + 3 + this.font.getHeight() * (active - start), 20);
      }

   }
}
