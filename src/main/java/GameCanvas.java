/*
 * Runs a game screen on the full-screen Nokia canvas and keeps its tables and state: message and
 * menu texts, key codes, per-stage score and position tables, sound playback, and enemy slot
 * setup. The constructor builds fonts and six off-screen strips, links the shared downloader, then
 * loads resources. playTrack and stopTrack share currentTrack as the index of the last started
 * player, and settings[1] decides whether anything plays at all. spawnWave fills one free enemy
 * slot: it reads a type code from the current stage's table, then sets that slot up by type.
 * categoryOf and isHeavyType sort the same type codes into groups.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Holds nearly all game state as fields on one canvas object; it also runs on a thread, receives
 * updates and handles commands through the interfaces it implements.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
    /**
     * Every helper below uses this for rotated and mirrored drawing instead of the Graphics
     * argument, so it must be non-null before any draw method runs. The last argument of its
     * drawImage is the Nokia manipulation: 90, 180 and 270 rotate, and 8192 flips horizontally.
     */
    DirectGraphics directGraphics;
    /**
     * The channel id and the two base addresses below are request prefixes that end in '?', so
     * query parameters can be appended to them directly; baseUrl starts as null.
     */
    static final String channelId = "18";
    static String serverUrl = "http://10.0.0.172:80/jhxq/RC?";
    static String directServerUrl = "http://www.game.example:8080/jhxq/RC?";
    /**
     * Set on screen 887 to serverUrl when connectionMode is 0 or to directServerUrl when it is 1; screen 888
     * appends query parameters to it.
     * Query parameters such as c=getMSG are appended directly to this prefix.
     */
    // 论坛服务器地址前缀
    static String baseUrl;
    /**
     * Static, so the value is shared by every canvas and kept across instances.
     * Set before each download starts: 1 for the notify request and 3 for the message-page
     * requests.
     * 0 scene download, 1 notice, 2 send, 3 message list; it is static, so the last request started
     * decides how every later status callback is shown.
     */
    // 当前HTTP请求类型
    static int requestType = 0;
    /**
     * Fixed user-facing texts are kept as Unicode escapes so the source stays plain ASCII.
     */
    static final String maintenanceText = "\u8bba\u575b\u6b63\u5728\u7ef4\u62a4\u4e2d\uff0c\u6682\u65f6\u4e0d\u80fd\u53d1\u8a00\uff01";
    static final String downloadPromptText = "\u6e38\u620f\u9700\u8981\u4e0b\u8f7d10K\u5de6\u53f3\u573a\u666f\u6570\u636e\uff0c\u8fd9\u9700\u898130\u79d2\u5de6\u53f3\u3002\u6b63\u5728\u8fde\u63a5\u7f51\u7edc\uff0c\u8bf7\u7a0d\u5019...";
    static final String disconnectingMessage = "\u6b63\u5728\u65ad\u5f00\u7f51\u7edc.";
    static final String downloadProgressText = "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a";
    // 常量定义
    //下载完成，保存数据！
    static final String downloadDoneMessage = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final String connectFailMessage = "\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01";
    static final String deleteSceneMessage = "\u5220\u9664\u5df2\u4e0b\u8f7d\u573a\u666f";
    static final String msgStorageFull = "\u5b58\u50a8\u5668\u6ee1\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u6e05\u7406\u5b58\u50a8\u5668\u6587\u4ef6\u540e\u91cd\u8bd5\uff01";
    /**
     * Two labels, read by index 0 and 1.
     */
    // 游戏论坛相关
    //作者名字：", "发言内容："
    static final String[] commentLabels = new String[] { "\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a" };
    //读取
    static String readLabel = "\u8bfb\u53d6";
    // HTTP下载器实例
    static Downloader httpClient = new Downloader();
    /**
     * Four state codes from 0 to 3; they are bytes so they can be compared against byte-sized
     * state values without a cast.
     */
    static final byte stateIdle = 0;
    static final byte stateRunning = 1;
    static final byte statePaused = 2;
    static final byte stateOver = 3;
    /**
     * modeA is 1 and modeB is 0, so the default value 0 of an int field means modeB.
     */
    public static final byte modeA = 1;
    public static final byte modeB = 0;
    static final String backLabel = "\u8fd4\u56de";
    static final String sendLabel = "\u53d1\u9001";
    static final String nextPageLabel = "\u4e0b\u4e00\u9875";
    static final String prevPageLabel = "\u4e0a\u4e00\u9875";
    static final String contentIncompleteMessage = "\u8bf7\u5c06\u5185\u5bb9\u586b\u5199\u5b8c\u6574\uff01";
    static final String noticeTitle = "\u6ce8\u610f";
    static final String msgSending = "\u6b63\u5728\u53d1\u9001\u6d88\u606f...";
    static final String msgSent = "\u6d88\u606f\u53d1\u9001\u6210\u529f\uff01";
    static final String receivingText = "\u6b63\u5728\u63a5\u6536\u6570\u636e...";
    Command softCommand1;
    Command softCommand2;
    Command softCommand3;
    Command softCommand4;
    /**
     * The second Command argument is the MIDP command type: 2 is Command.BACK and 4 is Command.OK,
     * so the device places back separately from send and the page commands; all use priority 0.
     * In MIDP, command type 2 is BACK and type 4 is OK.
     */
    //返回
    Command backCommand = new Command("\u8fd4\u56de", 2, 0);
    //发送
    Command sendCommand = new Command("\u53d1\u9001", 4, 0);
    //下一页
    Command nextPageCommand = new Command("\u4e0b\u4e00\u9875", 4, 0);
    //上一页
    Command prevPageCommand = new Command("\u4e0a\u4e00\u9875", 4, 0);
    /**
     * These two fields are read together with commentLabels, which has one label for each of the
     * two fields.
     */
    // 论坛输入表单控件
    // 作者输入框
    TextField authorField;
    // 发言内容输入框
    TextField contentField;
    String versionText = "\u7248\u672c 1\u30020\u30020";
    static Font defaultFont;
    /**
     * These match the size the constructor uses, but the constructor writes 176 and 208 as
     * literals instead of reading these fields.
     */
    final int screenWidth = 176;
    final int screenHeight = 208;
    /**
     * Negative values are device key codes for non-character keys on this canvas; they all fit in
     * a byte.
     */
    static final byte keySoftLeft = -1;
    static final byte keySoftRight = -2;
    static final byte keyUp = -3;
    /**
     * Key code compared elsewhere; its value is kept as given.
     */
    static final byte exitKeyCode = -4;
    static final byte fireKey2 = -5;
    static final byte keyRight = -6;
    static final byte keyFire = -7;
    /**
     * 42 and 35 are the character codes of '*' and '#', the codes the canvas reports for those
     * keys.
     */
    static final byte KEY_STAR = 42;
    static final byte keyPound = 35;
    /**
     * Passed to sendSms on both SMS screens, together with answerCode on screen 777 or refillCode
     * on screen 778.
     */
    public String gameCode = "YOUR_GAME_ID";
    public String answerCode = "YOUR_BILLING_CODE_1";
    public String alternateAnswerCode = "YOUR_BILLING_CODE_2";
    /**
     * Three rows, one for each index from 0 to 2; along each row the values rise or repeat, and
     * every row ends at 3000.
     * Rows are indexed by stage - 1 and columns by levelIndex, and each entry is a bossPhase tick.
     * Entries equal to the current tick are spawned together. Each row must end with a value
     * bossPhase never equals, because that is what stops the spawn loop.
     */
    public final int[][] spawnTicks = new int[][] { { 15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220, 230, 250, 260, 260, 280, 290, 292, 294, 320, 322, 324, 340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400, 410, 412, 414, 440, 442, 444, 470, 472, 474, 500, 502, 504, 530, 540, 550, 560, 570, 580, 585, 610, 615, 620, 670, 710, 712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900, 915, 950, 950, 950, 950, 950, 985, 985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092, 1094, 1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170, 1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210, 1210, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413, 1416, 1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730, 1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860, 1863, 1863, 1866, 1866, 1869, 1869, 3000 }, { 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430, 435, 440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510, 515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555, 560, 565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670, 670, 760, 790, 800, 800, 820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990, 990, 1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185, 1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226, 1226, 1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295, 1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340, 1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390, 1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690, 1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856, 1856, 3000 }, { 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 175, 175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250, 290, 300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420, 440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495, 515, 515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850, 850, 850, 850, 880, 880, 900, 900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 1146, 1150, 1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278, 1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370, 1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430, 1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530, 1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600, 1600, 1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801, 1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005, 2005, 2010, 2010, 3000 } };
    /**
     * Each of these six tables has three entries, read by the same index as the rows of
     * spawnTicks; for example index 1 gives boss values 980, 710, 62 and scroll values 1870,
     * 1631, 140.
     * These three tables are read together by updateStage at stage - 1 while boostFlag holds: once
     * bossPhase passes midBossLoopEnd, bossPhase is set back to midBossLoopTick and levelIndex to
     * midBossLoopRow, so the scroll loops until the boss dies.
     */
    public final int[] midBossLoopEnd = new int[] { 934, 980, 1050 };
    public final int[] midBossLoopTick = new int[] { 671, 710, 800 };
    public final int[] midBossLoopRow = new int[] { 61, 62, 60 };
    /**
     * The same rewind rule as the three tables above, used while bossMode holds: past
     * finalBossLoopEnd, bossPhase returns to finalBossLoopTick and levelIndex to finalBossLoopRow.
     */
    public final int[] finalBossLoopEnd = new int[] { 1900, 1870, 2020 };
    public final int[] finalBossLoopTick = new int[] { 1629, 1631, 1920 };
    public final int[] finalBossLoopRow = new int[] { 140, 140, 145 };
    /**
     * leftSoftKey and rightSoftKey start as null, so code that reads them must allow for no text
     * having been entered yet.
     */
    public String leftSoftKey;
    public String rightSoftKey;
    /**
     * Set by handleDialogKey when a row above 0 is confirmed.
     */
    public boolean loadingFlag;
    /**
     * Set to true when the save dialog is confirmed in handleSaveKey.
     */
    public boolean gameOverRequested;
    // 菜单是否已打开
    public boolean menuOpened = false;
    /**
     * Set to true whenever the fire key or 5 is released.
     */
    public boolean abortRequested;
    /**
     * screenState picks the current screen; spawnWave only plays the warning track for type 5 when
     * it equals 3.
     * Selects what is shown: loadAllImages sets 1 while loading, and pauseGame sets 9 while
     * paused.
     * Selects the branch of the main loop. 1 runs once at start, 2 follows it and restarts, 3 is
     * play and scripted scenes, and 4 is the stage result. 6 to 9 only wait, and any other value,
     * such as 777, goes to the default branch.
     * Set to 4 when the countdown after the last boss ends; while it is 2, fireShots places no
     * bullets.
     * Chooses the branch of paint; the values used are 1 to 4, 6 to 8, 777, 778, 887 and 888, and
     * any other value draws nothing except a possible message overlay.
     * Selects the branch of keyPressed; the handled values are 1, 2, 3, 4, 6, 7, 8, 777, 778, 887
     * and 888.
     * Values used here are 1, 2, 3, 4, 6, 7, 8 and 887; screens entered from the menu first store the
     * current value in returnState so it can be restored.
     */
    // 当前屏幕状态
    public int screenState;
    /**
     * Copied back into screenState when a pending delay ends while connectionFailed is set.
     */
    // 返回的状态
    public int returnState;
    // 帮助文字数组
    public String[] helpLines;
    public String[] lines;
    /**
     * Twelve-step cycle that drawHero advances on each call and wraps to 0 at 12; it picks the
     * hero's walk image.
     */
    public int frameCounter;
    public int selectionIndex;
    public int pageIndex;
    /**
     * Held item codes packed into slots 0 to bombCount - 1, with 0 marking an empty slot; codes 3,
     * 4 and 5 trigger effects in useSlotItem.
     * Five inventory slots where 0 means empty; checkPickups stores kinds 3 to 5 in the first
     * empty slot.
     * Five item slots where 0 means empty; a nonzero value v is drawn with images[44 + v].
     */
    public int[] collectedItems;
    /**
     * Key code read by the loop. -6 and 42 skip scripted text, -7 with bossWarned pauses, and 16
     * slows the phase 1 counter. The loop overwrites it with 100 to mark a -6 press as used.
     */
    // 事件代码
    public int eventCode;
    public boolean hitCounted;
    public int roundCount;
    /**
     * Fire cooldown: fireShots needs it above 4 and resets it to 0 when a volley starts.
     */
    public int fireCooldown;
    public boolean autoFire2;
    /**
     * The direction and fire flags are held-key states polled once per frame by handleMovement and
     * fireShots.
     */
    // 向上按键标志
    public boolean UP;
    public boolean fireHeld;
    // 左移标志
    public boolean LEFT;
    // 开火按钮标志
    public boolean fireKey;
    // 右移标志
    public boolean RIGHT;
    // 向下按键标志
    public boolean DOWN;
    /**
     * Count of filled slots in collectedItems, and the modulus used to cycle selectedSlot.
     * Raised by one each time checkPickups stores an item in collectedItems.
     */
    public int bombCount;
    // 开火标志
    public boolean fireFlag;
    /**
     * Counts drawHero calls while shieldActive; the shield blinks from 82 and switches off at 100.
     */
    public int bombTimer;
    /**
     * Step of the item-3 area attack, reset to 0 on use; damageAround scales it by 4 and
     * damageInRange by 8.
     * Tower height in 8-pixel units, read by drawTower and drawBase.
     */
    public int blastRadius;
    public boolean hintShown;
    // 游戏状态与计时
    public int frameCount;
    /**
     * In the code here it is only ever set false, by drawPlayerAura once frameCount reaches 36.
     */
    // 环绕效果是否仍在播放
    public boolean animating;
    /**
     * Set to true and comboTimer reset to 0 when spawnSprites handles pattern 7; no bullet is
     * created for that pattern.
     */
    public boolean charging;
    /**
     * Current stage number; in the painting code it is only compared with 2, to choose the image
     * and y offset of enemy type 17.
     */
    public int stage;
    public int distanceTravelled;
    /**
     * Frames counted after a stage-ending boss dies; drives the fade and the switch to screenState
     * 4.
     */
    public int deathTimer;
    public boolean bossAlive;
    public boolean pauseFlag = false;
    public boolean fading;
    public int comboCount;
    /**
     * Tick count that scrolls the title text, drives the intro fade and blinks the prompt in
     * drawFrameBlink.
     */
    public int storyTimer = 0;
    // 菜单和界面相关变量
    // 菜单光标位置
    public int cursor = 1;
    /**
     * Selected row of the dialog in handleDialogKey, kept within 0..maxOption.
     */
    public int baseStage = 1;
    /**
     * Two-row toggle (0 or 1) for the option dialog that confirmFlag opens.
     */
   public int bonusScore2;
    public boolean inGameFlag;
    public boolean confirmDialogOpen;
    /**
     * True while the option dialog is open; updateCommands checks it before the other dialog flags.
     */
   public boolean confirmFlag;
    /**
     * Counts frames the fire key stays held in handleMovement once dialogPending is set; blinkFlag
     * follows after it reaches 17.
     * Cleared to 0 each time fire is released.
     */
    public int enemyKills;
    public boolean dialogPending;
    public boolean blinkFlag;
    public boolean busy;
    /**
     * Selects the reach of the stepped hit boxes in checkCollisions.
     * Counts drawEffect calls from 0 to 50; cameraY is rebuilt from it on every call.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Serves two roles: loadAllImages uses it as a 0 to 100 progress value, and configureSprite
     * uses it as the index of the enemy being set up.
     * Only the loop index of moveBullets.
     */
    public int loadProgress;
    public int[] primaryValues;
    public int[] secondaryValues;
    /**
     * Serves as the loop index in updateUnits, so after a full pass it holds 40 and no longer
     * keeps any earlier value.
     */
    public int heroX;
    /**
     * Doubles as the loop variable of updateAndDrawBullets, so after that call it holds 30 and any
     * enemy index stored in it is lost.
     * Shared loop cursor: paintSprites walks enemies with it and paintEffects walks bulletSprites
     * with it, and setFacing writes to enemies[spriteIndex], so the cursor must point at the
     * intended enemy before setFacing runs.
     * Loop counter shared by drawNumber, drawLayers and drawActors, so none of them may call
     * another while looping.
     */
    // 动画中使用的循环/敌人索引等
    public int spriteIndex;
    /**
     * Loop index of animateEnemies, left naming the enemy when updateScript runs.
     * Enemy whose position spawnSprites uses as the bullet origin; callers must set it before
     * calling.
     * Selects the entry in enemies that updateScript reads and moves; each call advances only that
     * one enemy.
     */
    public int currentIndex;
    public int levelIndex;
    /**
     * Loop index over player bullets in bulletHits.
     * Bullet loop index in checkPlayerCollisions; it runs 0 to 39.
     */
    public int tickCount;
    /**
     * Enemy index shared by checkPlayerCollisions, which loops it over 0 to 23, and dropItems, which
     * reads the enemy at this index.
     */
    public int animFrame2;
    /**
     * Index into enemies2 shared by dropItems, updatePickups, bouncePickup and checkPickups.
     * bouncePickup relies on the caller having set it.
     */
    public int moveDirection;
    public int collectedIndex = 0;
    public int dirty = 0;
    /**
     * Loop index used while useSlotItem shifts items down.
     */
    public int projectileCount;
    public int playerLevel;
    public int selectedSlot;
    /**
     * Despite its name, this counts ticks within a level. It rises once per gameplay tick and is
     * compared with spawnTicks and the per-stage trigger ticks. In state 4 it counts result-screen
     * passes, and 0 triggers the tally.
     * Scroll position compared against the per-stage tables; a boss kill sets it to a fixed value
     * and the end countdown sets it to -1.
     */
    public int bossPhase;
    public int elapsedFrames;
    /**
     * Debounce for useSlotItem, which needs it above 4 and resets it after a use.
     */
    public int slotTimer;
    /**
     * Scratch counter that drawTower and drawBase both overwrite.
     */
    public int columnCount;
    /**
     * Chooses the scripted sequence that runs while bossAlive is set. 0 is timed story text, 1 is
     * text advanced by keyRepeat, and 2 is a timed ending that returns to state 2.
     */
    public int phase;
    public boolean bossDefeated = false;
    /**
     * Holds the screen that was current when pauseGame ran; showNotify and startLoop copy it back
     * into screenState.
     */
    public int pausedState;
    public boolean alertFlag;
    public boolean flagBy = false;
    /**
     * While true, every player hit test uses a fixed half-size of 17 in place of the player's own
     * half-size. Shielded touches on enemies damage the enemy but never the player.
     */
    public boolean shieldActive;
    public boolean bossWarned;
    /**
     * Its x and y are the point that enemy types 16, 21, 22 and 28 turn to face while they are
     * drawn.
     */
    // 精灵
    // 玩家精灵
    public Sprite player;
    /**
     * 24 enemy slots, walked by every attack loop.
     * 24 enemies scanned by checkPlayerCollisions.
     * Pool of enemy slots; the paint loops read indices 0 to 23, so it needs at least 24 non-null
     * entries, and inactive slots are skipped rather than removed.
     */
    // 敌人精灵
    public Sprite[] enemies;
    /**
     * 25 player-bullet slots filled by fireShots and moved by moveBullets.
     * Collision targets for bullets: updateUnits scans the first 25 entries and sets alive to
     * false on any entry that a live bullet touches.
     * drawActors reads the first 25 entries, so the array needs at least that many non-null
     * actors.
     */
    public Sprite[] actors;
    /**
     * 40 enemy-bullet slots; the attack loops free them, or flag them dead for lanes 4, 5, 7 and
     * 10.
     * Pool of 40 enemy bullets; an inactive entry is free for spawnSprites to reuse.
     * Pool of projectile and blast slots, read at indices 0 to 39; a finished blast sequence frees
     * its own slot by setting active to false.
     * Pool of bullets; updateUnits scans indices 0 to 39, so the array needs at least 40 entries.
     */
    public Sprite[] bulletSprites;
    /**
     * Five pickup items released by dropItems, moved by updatePickups and collected by
     * checkPickups.
     */
    public Sprite[] enemies2;
    public int boardTick = 0;
    /**
     * Scratch step value shared by checkCollisions and tryAttack; it is recomputed on every test.
     */
    public int hitCase;
    /**
     * Together with boostFlag and bossMode, cancels the extra one-pixel downward drift that
     * updateScript adds for opcodes up to 8 and for opcode 27.
     */
    public boolean stageCleared;
    /**
     * Drives the blink cycle in isBlinkVisible.
     * Reset to 0 whenever onPlayerDeath runs for a living player.
     */
    public int counter;
    /**
     * While true, bullets and enemies that touch the player still resolve their own hit, but the
     * player loses no hp.
     */
    public boolean blinking;
    /**
     * Number of bullet slots filled by the last spawnSprites pattern; the type switch applies
     * stats to that many entries.
     */
    public int currentSlot;
    /**
     * Despite its name, the loop index used with setSpriteParams to reach slotIndices[fontHeight].
     */
    public int fontHeight;
    /**
     * Sign of the x offset last passed to setFacing: -1 when negative, otherwise 1, with zero
     * counted as positive.
     * Sign scratch written by every direction helper: -1 or 1 for the sign of the last dx and dy
     * passed in.
     */
    public int dirX;
    /**
     * Sign of the y offset last passed to setFacing, with the same rule as dirX.
     */
    public int dirY;
    /**
     * Length in frames of the stage-1 boss attack, read by tryAttack.
     */
    public int comboTimer;
    public int rowIndex;
    public int hudX;
    public int hudY;
    /**
     * Kills counted by onEnemyHit, including enemies swept away by a boss death.
     */
    public int hitCount;
    public int accuracy;
    public int bonusScore;
    public int levelBonus;
    public int previousScore;
    /**
     * Set to false when an enemy of type 5, 15 or 26 is painted in its animating state; nothing in
     * this painting code sets it to true.
     * In stages 1 and 3 these flags make scripted enemies loop part of their script instead of
     * running to its end.
     */
    public boolean boostFlag;
    /**
     * Set to false when an enemy of type 6, 18 or 27 is painted in its animating state.
     */
    public boolean bossMode;
    /**
     * Index in enemies of the boss whose attack tryAttack tests.
     */
    public int bossSlot;
    /**
     * X centre of the damageInRange column; baseY below is its lower reference line.
     */
    public int columnX;
    public int baseY;
    public boolean effectActive;
    public boolean bossActive;
    /**
     * Scratch damage value set just before each hit is applied.
     * Scratch copy of the player's damage, applied to an enemy on contact.
     */
    public int damage;
    public int blinkPhase;
    // 是否为最终关卡
    public boolean finalStage;
    /**
     * Index of the bullet being placed within the current volley, 0 to 4.
     */
    public int bulletLevel;
    /**
     * When true, pooled effects of type below 3 sink one pixel per update, and blast drawings
     * shift down by their frame number.
     * When set, a bullet that has already hit something is pushed down one pixel on every
     * updateUnits pass.
     */
    public boolean autoFire;
    /**
     * Every slot from 0 to 29 must hold a Sprite, since the spawn and update loops dereference
     * each one without a null check.
     */
    // 效果对象池（前 30 个槽位）
    public Sprite[] bullets = null;
    /**
     * Toggles between 0 and 1 in the save dialog and is written to settings[2] on confirm.
     */
    // 玩家当前菜单选项
    public int choice;
    /**
     * True while the save dialog is open; openSaveDialog sets it and handleSaveKey clears it.
     */
   public boolean caseFlag;
    /**
     * 0/1 choice of the dialog that formFlag opens, also stored in settings[2].
     */
    public int menuCountB;
   public boolean formFlag;
    /**
     * Four setting bytes; index 1 is the sound switch, and a value of 0 makes playTrack return
     * without starting any player.
     * Only settings[2] is read here: when it is non-zero, kill scores are multiplied by 5/2.
     * settings[2] nonzero makes every bullet hit on the player cost one extra hp.
     * Four bytes written as record 1, defaulting to 1,1,0,1 on first run; index 0 and index 3 are
     * counters raised by saveProgress and capped at 3, index 1 picks the sound label set, and index
     * 2 picks which counter sizes the stage menu.
     * Only settings[2] is read here: when it is nonzero the boss bar is scaled by 2/3 and screen
     * 777 saves progress as stage + 4 instead of stage + 1.
     * settings[1] is a 0/1 switch that decides playTrack or stopTrack, settings[2] holds the last
     * two-way choice, and settings[0] or settings[3] is the top row index in handleDialogKey.
     */
    // 游戏设置数组
    public byte[] settings = new byte[4];
    public int gameMode;
    /**
     * Loaded afresh from the stage script table on every updateScript call. opcode, limit and
     * bulletPattern come from the current step, rowType and lastStep come from the header entries 3 and 2
     * of the row, and lastStep is the step index at which the enemy is removed.
     */
    public short opcode;
    public short limit;
    public short bulletPattern;
    public short rowType;
    public short lastStep;
    /**
     * Cycles 0 to 9 to pick the next angleTable entry for pattern 17, so angleTable needs at least
     * ten entries.
     */
    public int bossBulletCount;
    /**
     * Ten signed values in pairs with their negatives (-27/27, 12/-12, 35/-35, 19/-19, -4/4), so
     * the spread is symmetric around zero.
     * Read by pattern 17 as a horizontal offset added to the enemy's x.
     */
    public final short[] angleTable = new short[] {
            -27, 12, 35, -35, 19, 27, -12, -4, 4, -19
    };
    /**
     * Three rows of lengths 31, 22 and 13 hold only 0, 1 and 2, and each row ends with 8, a value
     * found nowhere else in it, so a reader can stop on 8 instead of relying on the row length.
     */
    protected static final byte[][] waveTable = new byte[][] {
            {
                    1, 1, 1, 0, 1, 1, 1, 0, 0, 2,
                    2, 1, 2, 2, 1, 1, 2, 2, 2, 0,
                    2, 2, 1, 1, 2, 2, 2, 0, 1, 1,
                    8
            }, {
                    0, 1, 1, 2, 1, 0, 0, 0, 1, 1,
                    1, 0, 2, 2, 2, 0, 0, 2, 0, 0,
                    2, 8
            }, {
                    0, 0, 0, 1, 1, 2, 2, 2, 0, 0,
                    0, 2, 8
            }
    };
    /**
     * One player per track number 0 to 6, shared by all instances; playTrack and stopTrack index
     * this array directly.
     * Seven sound players shared across all instances.
     * Seven players filled by loadSounds; a slot stays null if loading stopped before reaching it.
     */
    public static Player[] soundPlayers = new Player[7];
    /**
     * currentTrack holds the index of the last player that started without error; it starts at 0, so
     * the first stopTrack call targets player 0. requestedTrack holds the last requested track.
     * Track argument used when play resumes; handleOptionKey sets it to -1 when settings[1] is turned
     * off outside screen 2.
     */
    public int currentTrack;
    public int requestedTrack = 0;
    InputStream resourceStream;
    private String statusText = "now ok";
    /**
     * Six off-screen images with one Graphics each, created in pairs by the constructor so that
     * layerGraphics[i] always draws into layerImages[i].
     * Six 48-pixel-high strips, written by loadLayerTiles and stacked by drawLayers.
     */
    private Image[] layerImages = new Image[6];
    private Graphics[] layerGraphics = new Graphics[6];
    protected final Font bigFont;
    /**
     * Measures glyphs when initStoryText wraps the story into lines.
     */
    protected final Font font;
    protected final Font largeFont;
    protected final Font boldFont;
    /**
     * Top edge of the soft-key bar: menus rest their bottom edge here and help text is clipped
     * above it.
     * Lower edge used by handleScrollKey to work out how many help lines fit.
     */
    // 底部Y坐标
    int bottomY;
    /**
     * A fixed pool of 140 image slots that starts empty.
     * Must have at least 140 slots, since loadAllImages writes index 139.
     * Image table indexed by fixed slot numbers throughout the paint code, so every slot named
     * here, plus any slot reached by adding a frame or variant, must be loaded before painting.
     */
    // 图像资源
    protected Image[] images = new Image[140];
    // MIDlet 对象
    private Dragon midlet = null;
    private Thread gameThread;
    public boolean running = true;
    int cameraShake;
    protected RecordStore recordStore;
    protected int mapWidth;
    protected int mapHeight;
    /**
     * These mirror fields receive the live values in saveProgress just before they are serialised
     * into a slot record.
     */
    protected int savedScore0;
    protected int savedScore1;
    protected int savedScore2;
    protected int menuIndex;
    protected int savedScore3;
    protected int savedBonusCopy;
    protected int savedRankCopy;
    protected int savedP;
    /**
     * The five best scores, kept in descending order by insertScore, so index 0 is the best score.
     */
    public int[] topScores = new int[5];
    /**
     * menuStart and menuRestart both have eight entries and differ only at index 1, so the same
     * index picks the same action in either menu.
     */
    protected static final String[] menuStart = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f ", "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9", "\u5f97\u5206", "\u8bbe\u7f6e", "\u8fdb\u5165\u8bba\u575b", "\u9000\u51fa\u6e38\u620f" };
    protected static final String[] menuRestart = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb", "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9", "\u5f97\u5206", "\u8bbe\u7f6e", "\u8fdb\u5165\u8bba\u575b", "\u9000\u51fa\u6e38\u620f" };
    protected static final String[] difficultyItems = new String[] { "\u7b80\u5355\u96be\u5ea6", "\u56f0\u96be\u96be\u5ea6" };
    /**
     * Entry 0 is the menu title and entries 1 to 3 name the levels, so a stage number from 1 to 3
     * can index this array directly.
     */
    protected static final String[] menuLabels = new String[] { "\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3" };
    protected static final String[] soundOnLabels = new String[] { "\u83dc\u5355", "\u58f0\u97f3 \u5f00" };
    protected static final String[] menuLabels2 = new String[] { "\u83dc\u5355", "\u58f0\u97f3 \u5173" };
    private int scratchA;
    private int scratchB = 0;
    private byte scratchByte = 0;
    // 内部工具变量
    private int counter2;
    Graphics backBufferGraphics;
    Image backBuffer;
    /**
     * Frame counters that cycle 0..7 to drive blinking, animFrame in drawProgressBar and animTick
     * in drawSmsPrompt.
     */
    int animFrame;
    int panelY = 0;
    int animTick = 0;
    /**
     * Index 0 to 3 of the highlighted entry on screen state 888.
     * aboutSelection ranges 0..3 on screen 888 and connectionMode ranges 0..1 on screen 887; promptBlink
     * grows on every drawSmsPrompt call and sets the prompt's blink rhythm.
     */
    static int aboutSelection;
    /**
     * 0 or 1, choosing which of the two entries on screen state 887 is drawn in red.
     */
    static int connectionMode;
    // 论坛消息页码
    static int messagePage;
    static int promptBlink;
    /**
     * Holds the display duration in milliseconds passed to showTextPage.
     */
    int messageDuration;
    /**
     * Added to accumulator once per loop pass, whatever the real sleep was. At 60 with
     * messageDuration 600, a delay ends after 10 passes.
     */
    public static int frameDelayMs = 60;
    // 消息行数组
    static String[] messageLines;
    int accumulator;
    // 连接失败标志
    boolean connectionFailed = false;
    /**
     * While true, paint covers the screen with messageLines and requests another repaint.
     */
    boolean delayActive;

    /**
     * Set-up order matters: fonts exist first, so bottomY can use the font height, and the layers
     * are built before loadResources runs last.
     */
    public GameCanvas(final Dragon midlet) {
        // Font.getFont(face, style, size) with face 0 for system; size 8 is SIZE_SMALL, 0 is
        // SIZE_MEDIUM, 16 is SIZE_LARGE; style 1 is STYLE_BOLD.
        this.bigFont = Font.getFont(0, 0, 8);
        this.font = Font.getFont(0, 0, 0);
        this.largeFont = Font.getFont(0, 0, 16);
        this.boldFont = Font.getFont(0, 1, 16);
        // The downloader is a static field, so every canvas instance links itself to the same
        // object.
        GameCanvas.httpClient.setListener(this);
        GameCanvas.defaultFont = Font.getDefaultFont();
        // Places one line of text just above the bottom edge: with a font height of 16 it gives
        // 208 - 16 - 1 = 191.
        this.bottomY = 208 - this.font.getHeight() - 1;
        this.midlet = midlet;
        // The jad attribute Game-Server, when present, replaces both server addresses.
        if (midlet.getAppProperty("Game-Server") != null) serverUrl = directServerUrl = midlet.getAppProperty("Game-Server");
        // off-screen layers, one 176x48 strip each
        for (int i = 0; i < 6; i++) {
            // Each strip is the full screen width of 176 and 48 pixels tall; the six strips
            // together are 288 pixels tall.
            this.layerImages[i] = Image.createImage(176, 48);
            this.layerGraphics[i] = this.layerImages[i].getGraphics();
        }
        this.initData();
    }

    /**
     * Starts player n after stopping the previous one, unless that would restart track 5 or 6
     * while it is already current, or n is negative.
     */
    public void playTrack(final int n) {
        // Tracks 5 and 6 are not restarted when they are already current: playTrack(5) while
        // currentTrack is 5 returns at once and keeps playing, but playTrack(2) while currentTrack is 2
        // stops and starts it again.
        if (n == 5 && this.currentTrack == 5) {
            return;
        }
        if (n == 6 && this.currentTrack == 6) {
            return;
        }
        // A negative n returns before stopTrack runs, so the current track keeps playing.
        if (n < 0) {
            return;
        }
        this.stopTrack();
        // Recorded before the sound check, so it holds the last request even when sound is off and
        // nothing starts.
        this.requestedTrack = n;
        // sound switched off in the settings
        if (this.settings[1] == 0) {
            return;
        }
        try {
            // An n of 7 or more, or a null player, throws inside this try; the exception is
            // swallowed and currentTrack is left unchanged, so it only changes after a start that
            // succeeds.
            GameCanvas.soundPlayers[n].start();
            this.currentTrack = n;
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the player named by currentTrack and leaves currentTrack unchanged; any exception from a
     * missing or failing player is ignored.
     */
    public void stopTrack() {
        if (this.currentTrack >= 0) {
            try {
                GameCanvas.soundPlayers[this.currentTrack].stop();
            } catch (Exception ex) {
            }
        }
    }

    // Fills the first free enemy slot with the type given by the current stage's table.
    public void spawnWave() {
        // loadProgress serves as the loop index; when the method returns it holds the slot just
        // filled, or 24 when all 24 slots are active and nothing changed. enemies must have at
        // least 24 entries.
        this.loadProgress = 0;
        while (this.loadProgress < 24) {
            if (!this.enemies[this.loadProgress].active) {
                // Column 3 of row levelIndex in the current stage's table gives the type; for a
                // stage outside 1 to 3 the slot keeps whatever type it last had.
                switch (this.stage) {
                    case 1:
                    {
                        this.enemies[this.loadProgress].kind = Chapter1Table.table[this.levelIndex][3];
                        break;
                    }
                    case 2:
                    {
                        this.enemies[this.loadProgress].kind = Chapter2Table.table[this.levelIndex][3];
                        break;
                    }
                    case 3:
                    {
                        this.enemies[this.loadProgress].kind = Chapter3Table.table[this.levelIndex][3];
                        break;
                    }
                }
                // The type picks the configureSprite arguments. Some types share a set: 3 and 8; 2
                // and 7; 13, 14 and 25; 23 and 51. Types 6, 18 and 27 set bossMode and bossSlot.
                // Types 5, 15 and 26 set bossSlot and boostFlag instead. A type not listed here
                // leaves the slot's other fields as they were.
                switch (this.enemies[this.loadProgress].kind) {
                    case 8: {
                        this.configureSprite(12, 6, 5, 3, 2, 2430);
                        break;
                    }
                    case 27: {
                        this.configureSprite(30, 30, 3, 720, 0, 75000);
                        this.enemies[this.loadProgress].special = true;
                        this.bossSlot = this.loadProgress;
                        this.bossMode = true;
                        break;
                    }
                    case 26: {
                        this.configureSprite(23, 31, 3, 300, 6, 34000);
                        this.enemies[this.loadProgress].special = true;
                        this.bossSlot = this.loadProgress;
                        this.bossBulletCount = 0;
                        this.boostFlag = true;
                        // Track 2 plays only while bossWarned is false; both paths break, so the
                        // inner break only skips the second one.
                        if (!this.bossWarned) {
                            this.playTrack(2);
                            break;
                        }
                        break;
                    }
                    case 28: {
                        this.configureSprite(6, 6, 0, 110, 0, 10000);
                        this.enemies[this.loadProgress].special = true;
                        break;
                    }
                    case 25:
                    case 13:
                    case 14: {
                        this.configureSprite(11, 8, 5, 3, 4, 1930);
                        break;
                    }
                    case 24: {
                        this.configureSprite(8, 8, 5, 5, 6, 3240);
                        // Types 12, 23, 24 and 51 also reset count to 0 so each new use of the
                        // slot starts counting from zero.
                        this.enemies[this.loadProgress].anim = 0;
                        break;
                    }
                    case 23: {
                        this.configureSprite(10, 5, 5, 4, 6, 3930);
                        this.enemies[this.loadProgress].anim = 0;
                        break;
                    }
                    case 51: {
                        this.configureSprite(10, 5, 5, 4, 6, 3930);
                        this.enemies[this.loadProgress].anim = 0;
                        break;
                    }
                    case 22: {
                        this.configureSprite(8, 9, 2, 10, 0, 3700);
                        break;
                    }
                    case 21: {
                        this.configureSprite(8, 9, 2, 8, 0, 3350);
                        break;
                    }
                    case 20: {
                        this.configureSprite(5, 5, 0, 4, 0, 3000);
                        break;
                    }
                    case 19: {
                        this.configureSprite(8, 8, 2, 10000, 0, 20000);
                        this.enemies[this.loadProgress].special = true;
                        // Type 19 also resets delay to 0 when its slot is reused.
                        this.enemies[this.loadProgress].aim = 0;
                        break;
                    }
                    case 18: {
                        this.configureSprite(8, 75, 2, 240, 0, 60000);
                        this.enemies[this.loadProgress].special = true;
                        this.bossSlot = this.loadProgress;
                        this.bossMode = true;
                        break;
                    }
                    case 17: {
                        this.configureSprite(6, 6, 2, 10000, 0, 7000);
                        this.enemies[this.loadProgress].special = true;
                        break;
                    }
                    case 16: {
                        this.configureSprite(7, 7, 2, 10000, 0, 5000);
                        this.enemies[this.loadProgress].special = true;
                        break;
                    }
                    case 15: {
                        this.configureSprite(7, 45, 2, 240, 0, 29000);
                        this.enemies[this.loadProgress].special = true;
                        this.bossSlot = this.loadProgress;
                        this.boostFlag = true;
                        if (!this.bossWarned) {
                            this.playTrack(2);
                            break;
                        }
                        break;
                    }
                    case 6: {
                        this.configureSprite(15, 20, 3, 180, 5, 50000);
                        this.enemies[this.loadProgress].special = true;
                        this.bossMode = true;
                        this.bossSlot = this.loadProgress;
                        break;
                    }
                    case 5: {
                        this.configureSprite(16, 15, 2, 120, 0, 24000);
                        this.enemies[this.loadProgress].special = true;
                        this.boostFlag = true;
                        this.bossSlot = this.loadProgress;
                        // Type 5 adds a further condition: the warning track plays only when
                        // screenState is 3 and bossWarned is false.
                        if (this.screenState != 3 || this.bossWarned) {
                            break;
                        }
                        this.playTrack(2);
                        break;
                    }
                    case 4: {
                        this.configureSprite(10, 5, 6, 3, 3, 2740);
                        break;
                    }
                    case 3: {
                        this.configureSprite(12, 6, 5, 3, 2, 2430);
                        break;
                    }
                    case 2: {
                        this.configureSprite(8, 9, 1, 3, 0, 2200);
                        break;
                    }
                    case 7: {
                        this.configureSprite(8, 9, 1, 3, 0, 2200);
                        break;
                    }
                    case 11: {
                        this.configureSprite(7, 27, 2, 5, 0, 2350);
                        break;
                    }
                    case 10: {
                        this.configureSprite(5, 17, 6, 3, 0, 2000);
                        break;
                    }
                    case 1: {
                        this.configureSprite(8, 10, 1, 3, 0, 1850);
                        break;
                    }
                    case 0: {
                        this.configureSprite(6, 7, 1, 3, 0, 1500);
                        break;
                    }
                    case 12: {
                        this.configureSprite(12, 27, 2, 7, 0, 2700);
                        this.enemies[this.loadProgress].anim = 0;
                        break;
                    }
                }
                // Returns after the first free slot, so each call adds at most one enemy, even
                // when more slots are free.
                return;
            }
            ++this.loadProgress;
        }
    }

    /**
     * Sorts a type code into group 0 to 3. Bosses that set bossMode or boostFlag in spawnWave land
     * in 3 (15, 18, 26, 27) or 2 (5, 6). Unlisted codes, such as 9, return 0, the same as 1, 2, 3,
     * 4, 7 and 8. For example categoryOf(26) is 3 and categoryOf(13) is 1.
     */
    public int categoryOf(final int n) {
        switch (n) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 28:
            case 51:
                return 1;
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
                return 0;
            case 5:
            case 6:
                return 2;
            case 15:
            case 18:
            case 26:
            case 27:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Returns true for 3, 4, 6, 8, 13, 14, 23, 24, 25, 26 and 51, and false for every other code,
     * including unlisted ones. Types that share configureSprite arguments in spawnWave always get
     * the same answer here: 3 and 8, 13, 14 and 25, and 23 and 51 are all true.
     */
    public boolean isHeavyType(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 27:
            case 28:
                return false;
            case 3:
            case 4:
            case 6:
            case 8:
            case 13:
            case 14:
            case 23:
            case 24:
            case 25:
            case 26:
            case 51:
                return true;
            default:
                return false;
        }
    }

/*
 * Runs the game screen as a full-screen Nokia canvas that also drives its own thread. It loads
 * every sprite image into a numbered array while reporting progress, places and scales enemies
 * from per-chapter tables, steps the player toward a target point, and decides blink visibility.
 * Visibility changes from the platform control the lifecycle: hideNotify calls pauseGame, which
 * saves screenState into pausedState and switches to screen 9. Later, showNotify or startLoop copies
 * pausedState back and restores the cursor and music state. The running flag guards both directions,
 * so each pause or resume is applied only once.
 */

    static final String DOWNLOAD_COMPLETE_MESSAGE = "下载完成，保存数据！";
    public String message;
    public int indexTable[];
    public int[] valueTable;
    public int auxCount;
    public int auxIndex;

    /**
     * Returns the distance between a and b without Math.abs; absDiff(3, 10) and absDiff(10, 3)
     * both give 7. As with plain int subtraction, a result past Integer.MAX_VALUE wraps.
     */
    public int absDiff(int a, int b) {
        return (a < b) ? (b - a) : (a - b);
    }

    /**
     * Sets up enemies[loadProgress] from row levelIndex of the current chapter's table, so
     * loadProgress, levelIndex and the enemy's kind must already be set. The position comes from the
     * table, with 88 added to column 0.
     */
    public void configureSprite(int halfWidth, int halfHeight, int speed, int hp, int damage, int points) {
        // For a stage other than 1 to 3, position and pattern are left unchanged, but every field
        // below is still written.
        switch (stage) {
            case 1:
                enemies[loadProgress].setPosition(Chapter1Table.table[levelIndex][0] + 88, Chapter1Table.table[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter1Table.table[levelIndex][4];
                break;
            case 2:
                enemies[loadProgress].setPosition(Chapter2Table.table[levelIndex][0] + 88, Chapter2Table.table[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter2Table.table[levelIndex][4];
                break;
            case 3:
                enemies[loadProgress].setPosition(Chapter3Table.table[levelIndex][0] + 88, Chapter3Table.table[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter3Table.table[levelIndex][4];
                break;
        }
        enemies[loadProgress].level = levelIndex;
        enemies[loadProgress].halfWidth = halfWidth;
        enemies[loadProgress].halfHeight = halfHeight;
        enemies[loadProgress].speed = speed;
        enemies[loadProgress].damage = damage;
        // Only the hundreds part of points is kept, through integer division: 250 gives 2,
        // and 99 gives 0.
        enemies[loadProgress].score = points / 100;

        // In stage 3 the strength grows with the player's level; the option flag adds another half.
        if (settings[2] != 0) {
            // Stages 1 and 2, and enemies whose category is above 1, ignore the player's level.
            if (stage < 3 || categoryOf(enemies[loadProgress].kind) > 1) {
                enemies[loadProgress].hp = hp * 3 / 2;
            } else {
                if (player.lane < 3) {
                    enemies[loadProgress].hp = hp * 3 / 2;
                } else if (player.lane < 6) {
                    enemies[loadProgress].hp = hp * 9 / 4;
                } else {
                    enemies[loadProgress].hp = hp * 3;
                }
            }
        } else if (stage < 3 || categoryOf(enemies[loadProgress].kind) > 1) {
            enemies[loadProgress].hp = hp;
        } else {
            if (player.lane < 3) {
                enemies[loadProgress].hp = hp;
            } else if (player.lane < 6) {
                enemies[loadProgress].hp = hp * 3 / 2;
            } else {
                enemies[loadProgress].hp = hp * 2;
            }
        }
    }

    /**
     * Moves the player 3 units per call toward (i, j), one axis at a time: Y first, and X only
     * once Y is within 2 of j. Example: posY 10 with j 5 steps to 7; then both Y tests fail (7 < 8
     * and 7 > 2), so X starts moving. A step is taken only when at least 3 away, so it never
     * overshoots, and the player stops within 2 of the target on each axis.
     */
    public void movePlayerTowards(int i, int j) {
        if (player.y >= 3 + j) {
            player.y -= 3;
        } else if (player.y <= j - 3) {
            player.y += 3;
        } else if (player.x >= 3 + i) {
            player.x -= 3;
        } else if (player.x <= i - 3) {
            player.x += 3;
        }
    }

    /**
     * A flashing player stays hidden while flashTimer is above 13, whatever the blinking flag
     * says.
     */
    public boolean isBlinkVisible() {
        if (player.dead && player.deathTimer > 13) {
            return false;
        }
        if (!blinking) {
            return true;
        }
        // While blinking, counter values 0 and 1 of every 8 hide the sprite and values 2 to 7 show
        // it, so it is off a quarter of the time.
        return counter % 8 >= 2;
    }

    // Loads every image, raising loadProgress and repainting between batches.
    private void loadAllImages() {
        // An exception from any createImage skips all remaining loads; slots not yet reached keep
        // their old contents, and loadProgress keeps the last value set.
        try {
            loadProgress = 0;
            // The gc call and short sleep come before any image is decoded. Setting screenState 1
            // and calling repaint lets the progress screen show from zero.
            System.gc();
            sleepFor(50);
            screenState = 1;
            repaint();
            // Slots are filled out of numeric order; the index, not the line order, ties a file to
            // its slot, so keep each index when moving a load between batches.
            images[50] = Image.createImage("/image/004001.png");
            images[53] = Image.createImage("/image/004201.png");
            images[56] = Image.createImage("/image/004401.png");
            images[71] = Image.createImage("/image/title.png");
            images[139] = Image.createImage("/image/epil.png");
            // repaint only requests a redraw, so a quick batch may be drawn with a later progress
            // value, and some intermediate values may never appear on screen.
            loadProgress = 8;
            repaint();
            images[73] = Image.createImage("/image/a.png");
            images[1] = Image.createImage("/image/000101.png");
            images[2] = Image.createImage("/image/000102.png");
            images[3] = Image.createImage("/image/000103.png");
            images[4] = Image.createImage("/image/000201.png");
            images[5] = Image.createImage("/image/000202.png");
            images[6] = Image.createImage("/image/000203.png");
            images[7] = Image.createImage("/image/000301.png");
            images[8] = Image.createImage("/image/000302.png");
            images[9] = Image.createImage("/image/000303.png");
            images[12] = Image.createImage("/image/001001.png");
            images[11] = Image.createImage("/image/001002.png");
            images[10] = Image.createImage("/image/001003.png");
            images[15] = Image.createImage("/image/001101.png");
            images[14] = Image.createImage("/image/001102.png");
            images[13] = Image.createImage("/image/001103.png");
            loadProgress = 15;
            repaint();
            images[18] = Image.createImage("/image/001201.png");
            images[17] = Image.createImage("/image/001202.png");
            images[16] = Image.createImage("/image/001203.png");
            images[19] = Image.createImage("/image/001301.png");
            images[20] = Image.createImage("/image/001302.png");
            images[21] = Image.createImage("/image/001303.png");
            images[22] = Image.createImage("/image/001304.png");
            images[23] = Image.createImage("/image/001601.png");
            images[24] = Image.createImage("/image/001701.png");
            images[25] = Image.createImage("/image/001801.png");
            images[26] = Image.createImage("/image/001802.png");
            images[27] = Image.createImage("/image/001803.png");
            images[28] = Image.createImage("/image/001804.png");
            images[29] = Image.createImage("/image/001805.png");
            images[30] = Image.createImage("/image/001806.png");
            images[31] = Image.createImage("/image/001901.png");
            loadProgress = 22;
            repaint();
            images[32] = Image.createImage("/image/002001.png");
            images[33] = Image.createImage("/image/002002.png");
            images[34] = Image.createImage("/image/002003.png");
            images[35] = Image.createImage("/image/002101.png");
            images[36] = Image.createImage("/image/002102.png");
            images[37] = Image.createImage("/image/002103.png");
            images[38] = Image.createImage("/image/002201.png");
            images[39] = Image.createImage("/image/002202.png");
            images[40] = Image.createImage("/image/002203.png");
            images[41] = Image.createImage("/image/002301.png");
            images[42] = Image.createImage("/image/002302.png");
            images[43] = Image.createImage("/image/002303.png");
            images[44] = Image.createImage("/image/002304.png");
            images[45] = Image.createImage("/image/003001.png");
            images[46] = Image.createImage("/image/003101.png");
            images[47] = Image.createImage("/image/003201.png");
            images[48] = Image.createImage("/image/003301.png");
            loadProgress = 30;
            repaint();
            images[49] = Image.createImage("/image/003401.png");
            images[51] = Image.createImage("/image/004101.png");
            images[52] = Image.createImage("/image/004102.png");
            images[54] = Image.createImage("/image/004301.png");
            images[55] = Image.createImage("/image/004302.png");
            loadProgress = 35;
            repaint();
            images[57] = Image.createImage("/image/004501.png");
            images[58] = Image.createImage("/image/004502.png");
            images[59] = Image.createImage("/image/004601.png");
            images[60] = Image.createImage("/image/005001.png");
            images[61] = Image.createImage("/image/006001.png");
            images[62] = Image.createImage("/image/006002.png");
            images[63] = Image.createImage("/image/006003.png");
            images[64] = Image.createImage("/image/006004.png");
            images[65] = Image.createImage("/image/007001.png");
            images[66] = Image.createImage("/image/007002.png");
            images[67] = Image.createImage("/image/007003.png");
            images[68] = Image.createImage("/image/007004.png");
            loadProgress = 40;
            repaint();
            images[75] = Image.createImage("/image/011001.png");
            images[76] = Image.createImage("/image/011201.png");
            images[77] = Image.createImage("/image/011701.png");
            images[78] = Image.createImage("/image/011801.png");
            images[79] = Image.createImage("/image/011802.png");
            images[80] = Image.createImage("/image/011803.png");
            images[81] = Image.createImage("/image/011804.png");
            images[82] = Image.createImage("/image/012101.png");
            images[83] = Image.createImage("/image/012102.png");
            loadProgress = 45;
            repaint();
            images[84] = Image.createImage("/image/022201.png");
            images[85] = Image.createImage("/image/022202.png");
            images[86] = Image.createImage("/image/022203.png");
            images[69] = Image.createImage("/image/feanon.png");
            loadProgress = 50;
            repaint();
            images[70] = Image.createImage("/image/girl.png");
            images[72] = Image.createImage("/image/window.png");
            images[87] = Image.createImage("/image/010000.png");
            loadProgress = 55;
            repaint();
            images[88] = Image.createImage("/image/010101.png");
            images[89] = Image.createImage("/image/010102.png");
            images[90] = Image.createImage("/image/010201.png");
            images[91] = Image.createImage("/image/010203.png");
            images[92] = Image.createImage("/image/010301.png");
            images[93] = Image.createImage("/image/010303.png");
            images[94] = Image.createImage("/image/010401.png");
            images[95] = Image.createImage("/image/010402.png");
            images[96] = Image.createImage("/image/010501.png");
            images[97] = Image.createImage("/image/010502.png");
            loadProgress = 61;
            repaint();
            images[98] = Image.createImage("/image/010601.png");
            images[99] = Image.createImage("/image/010603.png");
            images[100] = Image.createImage("/image/010701.png");
            images[101] = Image.createImage("/image/010702.png");
            images[102] = Image.createImage("/image/011101.png");
            loadProgress = 67;
            repaint();
            images[103] = Image.createImage("/image/020000.png");
            loadProgress = 73;
            repaint();
            images[104] = Image.createImage("/image/020101.png");
            images[105] = Image.createImage("/image/020201.png");
            images[106] = Image.createImage("/image/020301.png");
            images[107] = Image.createImage("/image/020401.png");
            images[108] = Image.createImage("/image/020501.png");
            images[109] = Image.createImage("/image/020502.png");
            images[110] = Image.createImage("/image/020509.png");
            images[111] = Image.createImage("/image/020510.png");
            images[112] = Image.createImage("/image/020601.png");
            images[113] = Image.createImage("/image/020701.png");
            loadProgress = 79;
            repaint();
            images[114] = Image.createImage("/image/020801.png");
            images[115] = Image.createImage("/image/020802.png");
            images[116] = Image.createImage("/image/020901.png");
            images[117] = Image.createImage("/image/020902.png");
            images[118] = Image.createImage("/image/020903.png");
            images[119] = Image.createImage("/image/025001.png");
            images[120] = Image.createImage("/image/030000.png");
            loadProgress = 89;
            repaint();
            images[121] = Image.createImage("/image/030101.png");
            images[122] = Image.createImage("/image/030201.png");
            images[123] = Image.createImage("/image/030301.png");
            images[124] = Image.createImage("/image/030401.png");
            images[125] = Image.createImage("/image/030402.png");
            images[126] = Image.createImage("/image/030403.png");
            images[127] = Image.createImage("/image/030501.png");
            images[128] = Image.createImage("/image/030502.png");
            loadProgress = 94;
            repaint();
            images[129] = Image.createImage("/image/030601.png");
            images[130] = Image.createImage("/image/030602.png");
            images[131] = Image.createImage("/image/030701.png");
            images[132] = Image.createImage("/image/030901.png");
            images[133] = Image.createImage("/image/030902.png");
            images[134] = Image.createImage("/image/031001.png");
            images[135] = Image.createImage("/image/031002.png");
            images[136] = Image.createImage("/image/031101.png");
            images[137] = Image.createImage("/image/031102.png");
            loadProgress = 100;
            repaint();
            // A second gc after the last load frees garbage left over from decoding.
            System.gc();
            sleepFor(10);

            return;
        } catch (Exception exception1) {
        } finally {
            try {
                // Runs on every exit, success or exception: closes resourceStream if it is set and
                // ignores any failure to close.
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception exception2) {
            }
        }
    }

    /**
     * Called by the platform when the canvas becomes visible. Only when not already running does
     * it copy the saved screen from pausedState into screenState and restore cursor and music state.
     */
    protected void showNotify() {
        if (!running) {
            switch (screenState = pausedState) {
                case 2:
                    // bossActive limits the cursor reset to the first resume into screen 2.
                    // playTrack(currentTrack) sits outside the if, so the music restarts on every
                    // resume there.
                    if (!bossActive) {
                        bossActive = true;
                        cursor = 1;
                    }   playTrack(currentTrack);
                    break;
                case 3:
                case 4:
                    if (inGameFlag) {
                        break;
                    }
                    // For screens 3 and 4, inGameFlag limits the cursor choice to the first
                    // resume: cursor 1 if bossWarned is set, otherwise 0.
                    inGameFlag = true;
                    if (bossWarned) {
                        cursor = 1;
                    } else {
                        cursor = 0;
                    }   break;
                case 6:
                case 8:
                    // Screens 6 and 8 restart track 0 only when returnState is 2.
                    if (returnState == 2) {
                        playTrack(0);
                    }   break;
            }
        }
        // Set after the switch, so a second showNotify with no pause in between skips the restore.
        running = true;
    }

    protected void hideNotify() {
        // Every hide goes through pauseGame, so its save pairs with the restore in showNotify.
        pauseGame();
    }

    /**
     * Performs the same screen restore as showNotify, without the music calls, then makes sure the
     * game thread is running.
     */
    protected void startLoop() {
        if (!running) {
            switch (screenState = pausedState) {
                case 2:
                    if (!bossActive) {
                        bossActive = true;
                        cursor = 1;
                    }   break;
                case 3:
                case 4:
                    if (inGameFlag) {
                        break;
                    }
                    inGameFlag = true;
                    if (bossWarned) {
                        cursor = 1;
                    } else {
                        cursor = 0;
                    }   break;
            }
        }
        // gameThread is created only while null and is never cleared here, so repeated calls start
        // at most one thread running run().
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        running = true;
    }

    // Clears the keys and remembers the current screen so showNotify can restore it.
    protected void pauseGame() {
        // The running check keeps a second call from saving screen 9 into pausedState and losing the
        // real screen.
        if (running) {
            running = false;
            // Clearing the key flags means no direction or fire key is still treated as held when
            // play resumes.
            UP = false;
            LEFT = false;
            fireKey = false;
            abortRequested = true;
            RIGHT = false;
            DOWN = false;
            enemyKills = 0;
            // Order matters: pausedState must take screenState before screenState is overwritten
            // with 9.
            pausedState = screenState;
            screenState = 9;
            stopTrack();
        }
    }

/*
 * Runs a game's main loop on its own thread. run loads resources and then loops forever, switching
 * on screenState; each branch updates shared fields, requests a repaint and sleeps. State 1 hands
 * over to state 2. State 2 can restart the game and then falls into state 3, which either advances
 * one gameplay tick or steps a scripted sequence chosen by phase. State 4 tallies a finished
 * stage. Other code sets public flags such as menuOpened, loadingFlag, gameOverRequested and
 * eventCode, and the loop consumes and clears them on its next pass.
 */
/*
 * run never returns, so it must be started on a thread of its own rather than called from an event
 * callback.
 */
    static final byte initialState = 1;
    public int partIndex;
    public int startStage;
    public int waveCount;
    public boolean hitRegistered;
    /**
     * Used as a page index: it shifts drawHeader's text and selects the column of hintFlags.
     */
    private int keyRepeat;

    /**
     * Wraps the help text at width 164, then calls loadAllImages, loadSounds and loadProgress(1)
     * before the first nextLevel, so level setup runs after resources are loaded.
     */
    public void run() {
        screenState = 0;
        helpLines = wrapText(font, "\u5728\u9f99\u9a91\u6218\u5c06\u4e2d \u4f60\u53ef\u4ee5\u63a7\u5236\u4f60\u7684\u6218\u673a (\u4e0a, \u4e0b, \u5de6, \u53f3) \u8fdb\u884c\u79fb\u52a8\uff0c\u5f53\u653b\u51fb\u7684\u65f6\u5019.&\u67093\u79cd\u653b\u51fb\u6a21\u5f0f \uff1a &1\u57fa\u7840\u653b\u51fb - \u60a8\u7684\u6218\u673a\u4f1a\u81ea\u52a8\u5c04\u51fb .&2.\u9053\u5177\u653b\u51fb -\u901a\u8fc7\u5403\u9053\u5177\u4ece\u800c\u589e\u5f3a\u60a8\u7684\u653b\u51fb\uff0c\u4e00\u5171\u67099\u7ea7\uff0c\u5e76\u4e14\u67093\u79cd\u4e0d\u540c\u7684\u9053\u5177\u7c7b\u578b.&3\u805a\u6c14\u653b\u51fb-- \u6309\u4f4f\u6570\u5b57\u952e5\u5c31\u4f1a\u5f00\u59cb\u805a\u6c14\uff0c\u5f53\u6c14\u805a\u6ee1\u540e\uff0c\u677e\u5f00\u6570\u5b57\u952e\uff0c\u5c31\u4f1a\u53d1\u52a8. \u9664\u6b64\u4e4b\u5916\uff0c\u65b9\u5411\u952e\u548c\u6570\u5b57\u952e2\u30014\u30016\u30018 \u4f1a\u63a7\u5236\u6218\u673a\u7684\u79fb\u52a8\uff0c\u6570\u5b57\u952e3-\u53d1\u52a8\u9053\u5177\u6280\u80fd\uff0c\u6570\u5b57\u952e1-\u9009\u62e9\u9053\u5177\u6280\u80fd", 164);
        loadAllImages();
        loadSounds();
        loadProgress(1);
        startStage = 1;
        nextLevel();
        // Main game loop, dispatched on the current screen state
        while (true) {
            // Each case sleeps for its own period, so a gameplay tick lasts at least 80 ms plus
            // the time the update takes.
            switch (screenState) {
                case 1:
                    // State 1 passes through only once. It moves to state 2 and starts track 0.
                    screenState = 2;
                    playTrack(0);
                    repaint();
                    sleepFor(50);
                    continue;
                case 2:
                    // menuOpened is a one-shot request. The game is reset and rebuilt, and
                    // bossPhase restarts at 2 rather than 0, so the first-tick intro check in
                    // state 3 does not match.
                    if (menuOpened) {
                        resetGame();
                        nextLevel();
                        playTrack(0);
                        cursor = 1;
                        inGameFlag = false;
                        bossPhase = 2;
                        bossActive = false;
                        bossAlive = false;
                        menuOpened = false;
                    }
                    player.y = 300;
                    // With the dialog open the loop only repaints. Otherwise there is no break,
                    // and control falls into case 3, so state 2 runs the same update as play.
                    if (confirmDialogOpen) {
                        repaint();
                        sleepFor(80);
                        continue;
                    }
                case 3:
                    // While inGameFlag is set, the else branch below only repaints every 100 ms,
                    // which pauses all updates.
                    if (!inGameFlag) {
                        if (loadingFlag) {
                            resetGame();

                            // progressData[2] picks the offset passed to loadProgress. For
                            // baseStage 2 that is 3 when the byte is 0, and 6 otherwise.
                            if (settings[2] == 0) {
                                loadProgress(baseStage + 1);
                            } else {
                                loadProgress(baseStage + 4);
                            }
                            // stage is set one below baseStage before nextLevel runs. bossDefeated
                            // = true then stops the first-tick check below from starting the
                            // story.
                            stage = baseStage - 1;
                            nextLevel();
                            player.y = 172;
                            bossDefeated = true;
                            loadingFlag = false;
                            playTrack(1);
                        }
                        // Starts the phase 0 story sequence on a rebuilt level, with track 3.
                        if (gameOverRequested) {
                            initStoryText();
                            resetGame();
                            nextLevel();
                            inGameFlag = false;
                            player.y = 172;
                            bossAlive = true;
                            phase = 0;
                            gameOverRequested = false;
                            playTrack(3);
                        }
                        if (abortRequested) {
                            abortRequested = false;

                            // busy is set only if blinkFlag was pending and the player is not
                            // disabled. busy is what enables checkCollisions further down.
                            // blinkFlag is cleared either way.
                            if (blinkFlag && !player.dead) {
                                busy = true;
                                cameraX = 0;
                                blinkPhase = 0;
                            }
                            blinkFlag = false;
                        }
                        // On stage 1's first play tick, and outside state 2, the phase 0 story
                        // starts if lines is set and bossDefeated is clear. Incrementing bossPhase
                        // makes this fire only once.
                        if (stage == 1 && bossPhase == 0 && screenState != 2) {
                            if (lines != null && !bossDefeated) {
                                bossAlive = true;
                                phase = 0;
                            }
                            bossPhase++;
                            bossDefeated = false;
                        }
                        // Each stage has a fixed tick that starts the phase 1 sequence, for
                        // example tick 1630 on stage 2. The increment moves past that tick so it
                        // fires once.
                        if ((stage == 1 && bossPhase == 1629) || (stage == 2 && bossPhase == 1630) || (stage == 3 && bossPhase == 1915)) {
                            keyRepeat = 0;
                            bossAlive = true;
                            phase = 1;
                            comboCount = 0;
                            bossPhase++;
                        }
                        // Normal play runs only while no scripted sequence is active.
                        if (!bossAlive) {
                            // Every 48 units of distanceTravelled, except 0, a new tile layer is
                            // loaded. On stage 1 at distance 96 that is index 1 + 15 + 96 / 48 * 3
                            // = 22.
                            if (distanceTravelled % 48 == 0 && distanceTravelled != 0) {
                                pageIndex = 0;
                                loadLayerTiles(stage + 15 + distanceTravelled / 48 * 3);
                            }

                            // These per-stage ticks come before the phase 1 ticks above. Without
                            // hasSpecial the game pauses through inGameFlag; with it, the stage's
                            // text is wrapped and bossActive is set.
                            if ((stage == 1 && bossPhase == 1530) || (stage == 2 && bossPhase == 1485) || (stage == 3 && bossPhase == 1776)) {
                                if (!player.active) {
                                    inGameFlag = true;
                                    cursor = 1;
                                } else {
                                    // Each stage wraps its own text at width 162 into lines. phase
                                    // 1 later clears lines when it ends.
                                    switch (stage) {
                                        case 1:
                                            lines = wrapText(font,"\u62c9\u514b\u65af\u5c0f\u5fc3\u3002 \u867d\u7136\u5f53\u6211\u4eec\u51fb\u6bc1\u5b83\u7684\u65f6\u5019\uff0c\u7b2c\u4e00\u6247\u7a7a\u95f4\u95e8\u5c06\u4f1a\u88ab\u6253\u5f00\uff0c\u4f46\u662f\u6211\u4eec\u4e00\u5b9a\u8981\u8eb2\u907f\u5b83\u7684\u653b\u51fb\u3002&\u6211\u4eec\u5982\u4f55\u80fd\u51fb\u6bc1\u5b83?&&\u867d\u7136\u5b83\u7684\u5916\u5c42\u88c5\u7532\u975e\u5e38\u575a\u56fa, \u4f46\u662f\u653b\u51fb\u5b83\u7684\u4e2d\u592e\u90e8\u5206\u5e94\u8be5\u4f1a\u6709\u4e00\u5b9a\u6548\u679c\u3002&&\u6240\u4ee5\u5f53\u5b83\u66b4\u9732\u51fa\u5b83\u7684\u4e2d\u592e\u90e8\u5206\u7684\u65f6\u5019\uff0c\u6211\u4eec\u5e94\u8be5\u4e13\u6ce8\u4e8e\u653b\u51fb\u5b83\u7684\u4e2d\u592e\u90e8\u5206\u3002&&\u9f99\u9a91\u6218\u5c06\uff0c\u5c31\u4f60\u81ea\u5df1\u5c31\u80fd\u6210\u4e3a\u6211\u7684\u5bf9\u624b\u5417?\u9ed1\u6697\u7684\u5ba1\u5224!!&\u51c6\u5907\u652f\u4ed8\u4f60\u66fe\u72af\u8fc7\u7684\u90aa\u6076\u5427\u3002&\u4f60\u60f3\u5ba1\u5224\u6211! \u53ea\u6709\u6211-\u7edd\u5bf9\u7684\u9738\u738b\uff0c\u624d\u6709\u5ba1\u5224\u6743!&&\u5f53\u5149\u660e\u5230\u6765\u7684\u65f6\u5019\uff0c\u90aa\u6076\u7edd\u5bf9\u4e0d\u53ef\u80fd\u6301\u7eed\u3002&\u4f60\u8fd9\u4e2a\u81ea\u8d1f\u7684\u611a\u4eba\u3002 \u867d\u7136\u6211\u60f3\u4ec1\u6148\u5730\u6740\u5bb3\u4f60\u4eec,\u4f46\u4f60\u7684\u50b2\u6162\u8ba9\u6211\u6539\u53d8\u4e86\u60f3\u6cd5\u3002 \u51c6\u5907\u8fce\u63a5\u4e00\u4e2a\u75db\u82e6\u7684\u6b7b\u4ea1\u5427!&\u54e6\u3002\u3002 \u6211\u4eec\u6700\u597d\u51c6\u5907\u597d\u3002\u3002\u3002&&\u8fd9\u662f\u4ec0\u4e48?!! \u4e00\u4e2a\u5730\u7403\u4eba? \u4f60\u5df2\u7ecf\u6c89\u843d\u5230\u4e0e\u5982\u6b64\u4f4e\u7684\u751f\u7269\u6210\u4e3a\u4f19\u4f34&&\u5730\u7403\u4eba\u4e0e\u5176\u4ed6\u661f\u7cfb\u7684\u4eba, \u53c8\u6709\u4ec0\u4e48\u533a\u522b\u3002 \u6700\u91cd\u8981\u7684\u662f\uff0c\u4ed6\u662f\u6211\u7684\u670b\u53cb\u3002&&\u4e00\u4e2a\u5730\u7403\u4eba\u7684\u670b\u53cb? \u4f60\u5728\u641e\u7b11\u5417\u3002&&\u6211\u4eec\u5c06\u4f1a\u89c1\u5230\u8c01\u662f\u81ea\u505a\u81ea\u53d7!&\u51c6\u5907\u88ab\u9ed1\u6697\u6d17\u793c\u5427!&" ,162);
                                            break;
                                        case 2:
                                            lines = wrapText(font,
                                                    "\u54c7\u3002\u3002\u3002  \u771f\u662f\u8258\u5de8\u5927\u7684\u8239!&& \u5982\u6b64\u4e00\u8258\u6781\u5927\u7684\u8239\u80fd\u5982\u6b64\u81ea\u7531\u7684\u79fb\u52a8\u610f\u8c13\u5728\u5b83\u91cc\u9762\u6709\u5de8\u5927\u7684\u529b\u91cf\u3002& \u4f60\u662f\u4e3a\u4f55\u53cd\u5bf9\u6211\u4eec?&&\u6211\u4eec\u5df2\u7ecf\u63a2\u7d22\u6765\u5230\u4e86\u8fd9\u91cc\u3002&\u6211\u53d1\u73b0\u7532\u677f\u662f\u6613\u53d7\u4f24\u5bb3\u7684\u3002 \u8239\u4e5f\u4e0e\u5bfc\u5f39\u4e00\u8d77\u88c5\u8f7d\u3002 \u6211\u4eec\u6700\u597d\u5f88\u5feb\u5730\u628a\u6211\u4eec\u81ea\u5df1\u8d76\u51fa\u8fd9\u91cc\u3002&&\u9f99\u7fd4, \u4f60\u4e0d\u77e5\u9053\u4ed6\u4eec\u5c06\u4f1a\u4f55\u65f6\u5f00\u59cb\u653b\u51fb\u3002&&\u6211\u6000\u7591\u4ed6\u5c06\u4f1a\u63a5\u53d7\u9075\u4ece\u6211\u4eec\u3002\u3002\u3002&\u59a5\u534f\u4e0d\u5728\u6211\u7684\u89c4\u5219\u4e2d\u3002 \u90a3\u662f\u7ed9\u61e6\u5f31\u7684\u4eba\u3002 \u5982\u679c\u4f60\u4e0d\u670d\u4ece, \u90a3\u4e48\u6211\u5c06\u5fc5\u987b\u8b66\u544a\u4f60\u800c\u4e14\u9002\u5f53\u5730\u5bf9\u5f85\u4f60\u3002&&\u90a3\u53c8\u80fd\u600e\u6837? \u662f\u4ec0\u4e48\u539f\u56e0\u8ba9\u4f60\u653b\u51fb\u5730\u7403?&\u6ca1\u9519\u3002 &\u6211\u4eec\u4e0d\u60f3\u8981\u5f53\u4f60\u7684\u654c\u4eba\u3002 \u6211\u4eec\u53ea\u9700\u8981\u901a\u8fc7\u7a7a\u95f4\u4e4b\u95e8\u3002\u3002\u3002&&\u5475\u5475 \u8352\u5510\u7684\u8981\u6c42\u3002\u4f60\u548c\u6211\u4eec\u7684\u654c\u4eba\u7ad9\u5728\u4e00\u8d77\u3002\u5f00\u59cb\u653b\u51fb!!!&",
                                                    162);
                                            break;
                                        case 3:
                                            lines = wrapText(font,
                                                    "\u770b, \u4ed6\u4eec\u5df2\u7ecf\u5efa\u9020\u4e86\u4e00\u4e2a\u8b66\u5907\u68ee\u4e25\u7684\u57ce\u5821\u3002 \u4e00\u5b9a\u662f\u4ed6\u4eec\u7684\u524d\u54e8\u3002\u3002\u3002  \u88ab\u9001\u51fa\u7684\u6240\u6709\u7684\u654c\u519b \u4e00\u5b9a\u901a\u8fc7\u8fd9\u91cc\u3002&&\u6211\u540c\u610f\u4f60, \u6211\u7684\u670b\u53cb\u3002 \u5982\u679c\u6211\u4eec\u73b0\u5728\u4e0d\u7834\u574f\u5b83,\u5b83\u7a0d\u540e\u5c06\u4f1a\u7ed9\u6211\u4eec\u9020\u6210\u66f4\u591a\u7684\u9ebb\u70e6\u3002&&\u6211\u662f\u963f\u9053\u592b\u5e1d\u56fd\u7684\u7edf\u5e05\u3002 \u6211\u94a6\u4f69\u4f60\u80fd\u6765\u5230\u8fd9\u91cc\u7684\u52c7\u6c14\u548c\u529b\u91cf\u3002 \u8fd0\u6c14\u4e00\u5b9a\u66fe\u7ecf\u89e3\u6551\u8fc7\u4f60\u7684\u751f\u547d\uff0c\u4f46\u662f\u4f60\u7684\u547d\u8fd0\u5c06\u5728\u8fd9\u91cc\u7ed3\u675f\u3002&\u5982\u679c\u4f60\u7ee7\u7eed\u575a\u6301\u7834\u574f,\u6211\u4eec\u5c06\u6d88\u706d\u4f60\u3002&&\u54e6, \u771f\u7684? \u6211\u4e0d\u4f1a\u662f\u5982\u6b64\u81ea\u4fe1\u7684\uff0c\u5982\u679c\u6211\u662f\u4f60\u3002&",
                                                    162);
                                            break;
                                    }
                                    pauseFlag = true;
                                    blinkFlag = false;
                                    blinkPhase = 0;
                                    playTrack(2);
                                }
                            }
                            // There are three movement modes. bossActive glides toward (88, 172)
                            // with firing off. fading moves the player up 10 px per tick and
                            // enables frameCounter. Otherwise movement and firing follow input.
                            if (pauseFlag) {
                                fireFlag = false;
                                enemyKills = 0;
                                movePlayerTowards(88, 172);
                            } else if (fading) {
                                fireFlag = true;
                                enemyKills = 0;
                                player.y -= 10;
                            } else {
                                handleMovement();
                                fireShots();
                            }
                            moveBullets();
                            animateEnemies();
                            if (!stageCleared) {
                                // Spawn every wave scheduled for the current tick
                                while (spawnTicks[stage - 1][levelIndex] == bossPhase) {
                                    waveCount++;
                                    spawnWave();
                                    levelIndex++;
                                }
                            }
                            updateUnits();
                            updatePickups();
                            if (busy) {
                                checkCollisions();
                            }
                            // The blast runs in two stages. damageAround runs while blastRadius
                            // climbs to 51. The player's position is then fixed as the centre, and
                            // damageInRange runs for 25 more ticks.
                            if (hintShown) {
                                damageAround();
                                blastRadius++;
                                if (blastRadius > 50) {
                                    columnX = player.x;
                                    baseY = player.y;
                                    hintShown = false;
                                    effectActive = true;
                                    blastRadius = 0;
                                    // fireCooldown is set to -4 here and rises by one each tick at the
                                    // end of the update.
                                    fireCooldown = -4;
                                }
                            }
                            if (effectActive) {
                                damageInRange();
                                blastRadius++;
                                if (blastRadius > 24) {
                                    effectActive = false;
                                    blastRadius = 0;
                                }
                            }
                            if (animating) {
                                damageNear();
                            }
                            updateStage();
                            // Cleared before the hit checks, so it can reflect only hits from this
                            // tick.
                            hitRegistered = false;
                            tickEnemies();
                            checkPickups();
                            bulletHits();
                            checkPlayerCollisions();
                            // This is the only place bossPhase advances during play, so spawnTicks
                            // and the stage trigger ticks are counted in these ticks.
                            bossPhase++;
                            if (fireFlag) {
                                frameCounter++;
                            }
                            fireCooldown++;
                            elapsedFrames++;
                            slotTimer++;
                        } else if (phase == 1) {
                            // comboCount always increments first. Normally keyRepeat rises every 4
                            // passes. While eventCode is 16 the outer test always holds, but
                            // keyRepeat waits until comboCount passes 30, so it rises every 31
                            // passes.
                            if (++comboCount > 3 || eventCode == 16) {
                                if ((eventCode != 16) || comboCount > 30) {
                                    keyRepeat++;
                                    comboCount = 0;
                                }

                            }

                            // phase 1 ends once keyRepeat reaches the stage's limit. On stage 1
                            // that is 30, or about 120 passes at normal speed. It also ends on key
                            // -6 or 42.
                            if ((stage == 1 && keyRepeat >= 30) || (stage == 2 && keyRepeat >= 21) || (stage == 3 && keyRepeat >= 12) || eventCode == -6 || eventCode == 42) {
                                lines = null;
                                pauseFlag = false;
                                bossAlive = false;
                            }
                        } else if (phase == 0) {
                            // The player is held at y 172 while the story runs. The story ends
                            // after storyTimer passes 828, or on a skip key.
                            ++storyTimer;
                            player.y = 172;
                            if (storyTimer > 828 || eventCode == -6 || eventCode == 42) {
                                bossAlive = false;
                                lines = null;
                                playTrack(1);
                            }
                        } else if (phase == 2) {
                            // After 240 ticks, or a skip key, this does the same reset as a
                            // menuOpened request and returns to state 2.
                            ++storyTimer;
                            if (storyTimer > 240 || eventCode == -6 || eventCode == 42) {
                                bossAlive = false;
                                bossActive = false;
                                screenState = 2;
                                lines = null;
                                resetGame();
                                nextLevel();
                                cursor = 1;
                                inGameFlag = false;
                                bossPhase = 2;
                                playTrack(0);
                            }
                        }
                        // Key -7 after bossWarned pauses play through inGameFlag, with the cursor
                        // at 1.
                        if (bossWarned && eventCode == -7) {
                            cursor = 1;
                            inGameFlag = true;
                        }
                        repaint();
                        sleepFor(80);
                        break;
                    } else {
                        repaint();
                        sleepFor(100);
                        break;
                    }

                case 4:
                    // The tally runs on the first pass only, because bossPhase is incremented
                    // below. For example, 45 hits of 60 spawned gives accuracy 75 by integer
                    // division, so stage 2 adds 15000; player.level 3 then adds 1600.
                    if (bossPhase == 0) {

                        accuracy = hitCount * 100 / waveCount;
                        bonusScore = accuracy * 100 * stage;
                        levelBonus = (player.power + 1) * 200 * stage;
                        previousScore = player.score;
                        player.score = previousScore + bonusScore + levelBonus;
                        currentTrack = -1;
                        playTrack(5);
                        // The score is capped at 9999999 after the bonuses are added.
                        if (player.score > 9999999) {
                            player.score = 9999999;
                        }
                        // roundCount starts at 7, so the retry counter below first increments on
                        // the second pass.
                        roundCount = 7;
                        // Stages 1 and 2 go straight to the next level. Stage 3 wraps its closing
                        // text at width 156, moves stage to 4 and marks finalStage.
                        if (stage != 3) {
                            nextLevel();
                            System.out.println("sjdklfjadlkfjad;lf");
                        } else {
                            lines = wrapText(font,"\u51c6\u5907\u597d\u9762\u5bf9\u8fd9\u4e9b\u5177\u6709\u4e0d\u540c\u80fd\u529b\u7684\u654c\u4eba\u4e86\u5417, \u5e76\u4e14...\u5728\u9f99\u9a91\u6218\u5c06\u91cc\u9762,\u654c\u4eba\u662f\u5f88\u72e1\u733e\u7684." , 156);
                            stage++;
                            finalStage = true;
                            insertScore();
                            saveProgress(1);
                        }
                    }
                    if (inGameFlag) {
                        repaint();
                        sleepFor(100);
                        break;
                    } else if (eventCode == -6 && gameMode > 10) {
                        System.out.println("545454");
                        if (finalStage) {
                            System.out.println("7878787");
                            eventCode = 100;
                            screenState = 3;
                            bossAlive = true;
                            phase = 2;
                            playTrack(4);
                        } else {
                            screenState = 777;
                            repaint();
                        }

                    } else if (eventCode == -6) {
                        gameMode = 11;
                        eventCode = 100;
                    }
                    // With no hits counted, retryCount rises every 8 passes, when roundCount has
                    // passed 7. With hitCounted set it rises once roundCount exceeds 2. roundCount
                    // then restarts.
                    if ((hitCounted && roundCount > 2) || roundCount > 7) {
                        gameMode++;
                        hitCounted = false;
                        roundCount = 0;
                    }
                    roundCount++;
                    bossPhase++;
                    repaint();
                    sleepFor(100);
                    break;
                // States 6 to 8 only repaint.
                case 6:
                case 7:
                case 8:
                    repaint();
                    sleepFor(100);
                    break;
                // State 9 only sleeps and never repaints.
                case 9:
                    sleepFor(150);
                    break;
                // Catches every other value, including 777 from the result screen.
                default:
                    sleepFor(100);
                    repaint();
                    break;
            }
            // Pending delay: once it has run out, restore the saved state or free memory
            if (delayActive) {
                accumulator += frameDelayMs;
                if (accumulator >= messageDuration) {
                    delayActive = false;
                    if (connectionFailed) {
                        screenState = returnState;
                    } else {
                        returnToPreviousState();
                    }
                    connectionFailed = false;
                }
            }
        }
    }

    /**
     * An interrupt is ignored and only ends the sleep early, so the loop goes on with its next
     * pass.
     */
    public void sleepFor(int period) {
        try {
            Thread.sleep(period);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Stores both values as given, with no checks, so null is kept as is.
     */
    public void setSoftKeys(String author, String text) {
        leftSoftKey = author;
        rightSoftKey = text;
    }

/*
 * Runs the per-frame play of a vertically scrolling shooter on a full-screen canvas. Each frame
 * covers stage progress, held-key movement, the player's shot spreads, slot items, area attacks,
 * and hits on enemies and their bullets. Almost all state lives in public fields, and several int
 * fields double as loop counters: animFrame2 must name the enemy being tested whenever isIgnored
 * or onEnemyHit runs. Player bullets come from 25 actors, enemies from 24 slots and enemy bullets
 * from 40 slots, all reused by toggling active. Kills go through onEnemyHit, which scores them
 * and, for a boss, clears the screen and moves the scroll position that updateStage checks next.
 */
/*
 * The gameplay methods below take almost no parameters and pass their results through the fields
 * that follow, so what a method does depends on which fields earlier calls left set.
 */
    public String inputText;
    public int subState;
    /**
     * Actor indices for the bullets of one volley, indexed by bulletLevel; configureBullet writes
     * to actors[shotSlots[bulletLevel]].
     */
    public int[] shotSlots;
    public Sprite[] extraSprites;

    /**
     * per-frame stage progress: boss loops of the scroll position, plain scrolling, or the countdown after the last boss
     */
    private void updateStage() {
        // Four modes checked in priority order. onEnemyHit clears boostFlag or bossMode when the
        // matching boss dies, and sets stageCleared for the stage-ending kinds.
        if (this.boostFlag) {
            // Stage 1's boss attack: while charging holds, tryAttack sees comboTimer from 0 to 40,
            // 41 frames in all, before charging clears and the timer resets.
            if (this.stage == 1 && this.charging) {
                this.tryAttack();
                ++this.comboTimer;
                if (this.comboTimer > 40) {
                    this.charging = false;
                    this.comboTimer = 0;
                }
            }
            // stage starts at 1, since every table is read at stage - 1. The rewind keeps the
            // scroll looping in the boss area.
            if (this.bossPhase > this.midBossLoopEnd[this.stage - 1]) {
                this.bossPhase = this.midBossLoopTick[this.stage - 1];
                this.levelIndex = this.midBossLoopRow[this.stage - 1];
            }
        } else if (this.bossMode) {
            if (this.bossPhase > this.finalBossLoopEnd[this.stage - 1]) {
                this.bossPhase = this.finalBossLoopTick[this.stage - 1];
                this.levelIndex = this.finalBossLoopRow[this.stage - 1];
            }
        } else if (!this.stageCleared) {
            ++this.distanceTravelled;
            ++this.pageIndex;
            this.autoFire = true;
        } else {
            // Countdown after the last boss: fading holds for frames 151 to 175, and on frame 176
            // the run ends with gameMode 0 and screenState 4.
            ++this.deathTimer;
            if (this.deathTimer > 150) {
                this.fading = true;
            }
            if (this.deathTimer > 175) {
                this.fading = false;
                this.bossPhase = -1;
                this.gameMode = 0;
                this.screenState = 4;
            }
        }
    }

    /**
     * reads the held keys: cycles and uses slot items, moves the player and charges the special attack
     */
    private void handleMovement() {
        // Nothing is read while the player is inactive or dead; flags set below persist into the
        // next call.
        if (this.player.active && !this.player.dead) {
            // fireFlag ends the frame true only if some direction key is held.
            this.fireFlag = false;
            // Auto-cycle steps to the next slot, wrapping by bombCount, only when that slot holds
            // an item and more than 4 frames have passed; e.g. bombCount 3 and selectedSlot 2 give
            // (2 + 1) % 3 = 0. bombCount != 0 is tested first, so the modulus never divides by
            // zero.
            if (this.autoFire2 && this.bombCount != 0 && this.elapsedFrames > 4 && this.collectedItems[(this.selectedSlot + 1) % this.bombCount] != 0) {
                this.selectedSlot = (this.selectedSlot + 1) % this.bombCount;
                this.elapsedFrames = 0;
            }
            // Holding fireHeld tries the selected item every frame; the slotTimer check in
            // useSlotItem limits how often one is used.
            if (this.fireHeld) {
                this.useSlotItem();
            }
            // Each direction moves 6 pixels per frame. The bound is tested before the step, so the
            // player can end up to 5 pixels past it; e.g. y 29 moves to 23.
            if (this.UP) {
                this.fireFlag = true;
                if (this.player.y > 28) {
                    this.player.y -= 6;
                }
            }
            if (this.DOWN) {
                this.fireFlag = true;
                if (this.player.y < 180) {
                    this.player.y += 6;
                }
            }
            if (this.RIGHT) {
                this.fireFlag = true;
                if (this.player.x < 168) {
                    this.player.x += 6;
                }
            }
            if (this.LEFT) {
                this.fireFlag = true;
                if (this.player.x > 8) {
                    this.player.x -= 6;
                }
            }
            // Charging the special attack: any running effect cancels it and zeroes the count. The
            // first held frame only arms dialogPending, the next 17 frames count enemyKills up to
            // 17, and blinkFlag is set from the 19th held frame on. Releasing the key clears
            // neither dialogPending nor the count here.
            if (this.fireKey) {
                if (this.busy || this.hintShown || this.effectActive || this.animating) {
                    this.enemyKills = 0;
                    return;
                }
                if (!this.dialogPending) {
                    this.enemyKills = 0;
                    this.dialogPending = true;
                    return;
                }
                if (this.enemyKills < 17) {
                    ++this.enemyKills;
                    return;
                }
                this.blinkFlag = true;
            }
            return;
        }
    }

    /**
     * triggers the currently selected slot item and removes it from the list
     */
    private void useSlotItem() {
        // An empty list (bombCount 0) does nothing, and uses are spaced by slotTimer above 4.
        if (this.bombCount != 0 && this.slotTimer > 4) {
            // Code 3 starts the area effect from radius 0. It is refused while any of the four
            // effects runs, and then the item is kept, because the return comes before removal.
            if (this.collectedItems[this.selectedSlot] == 3) {
                if (this.busy || this.hintShown || this.effectActive || this.animating) {
                    return;
                }
                this.blastRadius = 0;
                this.hintShown = true;
            } else if (this.collectedItems[this.selectedSlot] == 4) {
                if (this.busy || this.hintShown || this.effectActive || this.animating) {
                    return;
                }
                this.frameCount = 0;
                this.animating = true;
            } else if (this.collectedItems[this.selectedSlot] == 5) {
                if (this.shieldActive) {
                    return;
                }
                this.shieldActive = true;
                this.bombTimer = 0;
            }
            // Removing the last filled slot only zeroes it. Otherwise the later items shift down
            // one place so the list stays packed; e.g. [3,4,5] with selectedSlot 0 becomes [4,5,0]
            // with bombCount 2.
            if (this.bombCount == this.selectedSlot + 1) {
                this.collectedItems[this.selectedSlot] = 0;
                --this.bombCount;
            } else {
                this.projectileCount = this.selectedSlot;
                while (this.projectileCount < this.bombCount - 1) {
                    this.collectedItems[this.projectileCount] = this.collectedItems[this.projectileCount + 1];
                    ++this.projectileCount;
                }
                this.collectedItems[this.projectileCount] = 0;
                --this.bombCount;
            }
            // Keeps the selection inside the list: using the last of [3,4,5] at selectedSlot 2
            // leaves bombCount 2, so selectedSlot drops to 1. A list emptied at slot 0 keeps
            // selectedSlot 0.
            if (this.selectedSlot == this.bombCount && this.selectedSlot != 0) {
                --this.selectedSlot;
            }
            // The debounce restarts only after an item was actually used.
            this.slotTimer = 0;
            return;
        }
    }

    /**
     * fires a spread of bullets whose kind and count follow the player's shot level
     */
    private void fireShots() {
        // No volley while the item-3 or item-4 effect runs, while busy or fireKey holds, after
        // death, or before fireCooldown passes 4.
        if (!this.hintShown && !this.fireKey && !this.busy && !this.animating && !this.player.dead && this.fireCooldown > 4) {
            this.shotSlots[0] = 0;
            // Finds the first free slot among the 25 player bullets; its index in shotSlots[0]
            // becomes the centre bullet.
            while (this.shotSlots[0] < 25) {
                if (!this.actors[this.shotSlots[0]].active) {
                    if (this.screenState == 2) {
                        return;
                    }
                    this.bulletLevel = 0;
                    this.fireCooldown = 0;
                    // player.lane % 3 picks the bullet kind. For the centre bullet, kinds 0, 1 and
                    // 2 give half-sizes 2x3, 4x5 and 6x7 with damage 3, 4 and 5.
                    if (this.player.lane % 3 == 0) {
                        this.configureBullet(2, 3, 3);
                    } else if (this.player.lane % 3 == 1) {
                        this.configureBullet(4, 5, 4);
                    } else if (this.player.lane % 3 == 2) {
                        this.configureBullet(6, 7, 5);
                    }
                    this.bulletLevel = 1;
                    // player.lane / 3 picks the spread: 0 fires only the centre bullet, 1 adds two
                    // side bullets and 2 adds four. E.g. lane 4 fires three kind-1 bullets of
                    // damage 4.
                    if (this.player.lane / 3 == 0) {
                        return;
                    }
                    // Side bullets take later free slots, searched upward from the slot after the
                    // centre bullet. Each is square, with both half-sizes equal, and has the
                    // centre bullet's damage.
                    this.shotSlots[this.bulletLevel] = this.shotSlots[0] + 1;
                    while (this.shotSlots[this.bulletLevel] < 25) {
                        if (!this.actors[this.shotSlots[this.bulletLevel]].active) {
                            if (this.player.lane % 3 == 0) {
                                this.configureBullet(2, 2, 3);
                            } else if (this.player.lane % 3 == 1) {
                                this.configureBullet(4, 4, 4);
                            } else if (this.player.lane % 3 == 2) {
                                this.configureBullet(6, 6, 5);
                            }
                            this.shotSlots[this.bulletLevel + 1] = this.shotSlots[this.bulletLevel] + 1;
                            ++this.bulletLevel;
                            // bulletLevel has just counted the bullets placed, so returning at 3
                            // or at 5 ends the volley with that many bullets.
                            if (this.player.lane / 3 == 1 && this.bulletLevel == 3) {
                                return;
                            }
                            if (this.player.lane / 3 == 2 && this.bulletLevel == 5) {
                                return;
                            }
                            // The next side bullet's search starts at the slot just after this one.
                            continue;
                        }
                        this.shotSlots[this.bulletLevel] = this.shotSlots[this.bulletLevel] + 1;
                    }
                }
                this.shotSlots[0] = this.shotSlots[0] + 1;
            }
            return;
        }
    }

    /**
     * spawn one bullet of the current shot pattern
     */
    private void configureBullet(int halfWidth, int halfHeight, int damage) {
        // lane on the bullet keeps only the kind (lane % 3), and group keeps its place in the
        // spread.
        this.actors[this.shotSlots[this.bulletLevel]].lane = this.player.lane % 3;
        this.actors[this.shotSlots[this.bulletLevel]].kind = this.bulletLevel;
        this.actors[this.shotSlots[this.bulletLevel]].halfWidth = halfWidth;
        this.actors[this.shotSlots[this.bulletLevel]].halfHeight = halfHeight;
        this.actors[this.shotSlots[this.bulletLevel]].damage = damage;
        // Offsets by place in the spread. 0 starts 13 above the player and goes straight up at 14
        // pixels a frame. 1 and 2 lean 2 pixels a frame left and right at 12 up, and 3 and 4 lean
        // 4 at 10 up, so the spread fans out. Side bullets also start 1 or 2 pixels lower and to
        // the side.
        switch (this.bulletLevel) {
            case 0: {
                this.actors[this.shotSlots[this.bulletLevel]].setPosition(this.player.x, this.player.y - 13);
                this.actors[this.shotSlots[this.bulletLevel]].dx = 0;
                this.actors[this.shotSlots[this.bulletLevel]].dy = -14;
                break;
            }
            case 1: {
                this.actors[this.shotSlots[this.bulletLevel]].setPosition(this.player.x - 1, this.player.y - 13 + 1);
                this.actors[this.shotSlots[this.bulletLevel]].dx = -2;
                this.actors[this.shotSlots[this.bulletLevel]].dy = -12;
                break;
            }
            case 2: {
                this.actors[this.shotSlots[this.bulletLevel]].setPosition(this.player.x + 1, this.player.y - 13 + 1);
                this.actors[this.shotSlots[this.bulletLevel]].dx = 2;
                this.actors[this.shotSlots[this.bulletLevel]].dy = -12;
                break;
            }
            case 3: {
                this.actors[this.shotSlots[this.bulletLevel]].setPosition(this.player.x - 2, this.player.y - 13 + 2);
                this.actors[this.shotSlots[this.bulletLevel]].dx = -4;
                this.actors[this.shotSlots[this.bulletLevel]].dy = -10;
                break;
            }
            case 4: {
                this.actors[this.shotSlots[this.bulletLevel]].setPosition(this.player.x + 2, this.player.y - 13 + 2);
                this.actors[this.shotSlots[this.bulletLevel]].dx = 4;
                this.actors[this.shotSlots[this.bulletLevel]].dy = -10;
                break;
            }
        }
    }

    /**
     * advance all active bullets, deactivating those off the screen
     */
    private void moveBullets() {
        this.loadProgress = 0;
        while (this.loadProgress < 25) {
            if (this.actors[this.loadProgress].active) {
                // Bounds are tested before moving, so a bullet can spend one frame outside 2..178
                // by 2..228 before it is freed; e.g. y 5 with dy -14 moves to -9 and is
                // deactivated on the next call.
                if (this.actors[this.loadProgress].y < 2 || this.actors[this.loadProgress].x < 2 || this.actors[this.loadProgress].x > 178 || this.actors[this.loadProgress].y > 228) {
                    this.actors[this.loadProgress].active = false;
                } else {
                    this.actors[this.loadProgress].x += this.actors[this.loadProgress].dx;
                    this.actors[this.loadProgress].y += this.actors[this.loadProgress].dy;
                }
            }
            ++this.loadProgress;
        }
    }

    /**
     * animates each living enemy
     */
    private void animateEnemies() {
        this.currentIndex = 0;
        while (this.currentIndex < 24) {
            // Living enemies cycle frame through 0..15, then updateScript runs with currentIndex
            // naming this enemy.
            if (this.enemies[this.currentIndex].active && !this.enemies[this.currentIndex].animating) {
                this.enemies[this.currentIndex].frame = (this.enemies[this.currentIndex].frame + 1) % 16;
                this.updateScript();
            }
            ++this.currentIndex;
        }
    }

    /**
     * hits enemies and enemy bullets inside the charged attack in front of the player; its reach grows with its length
     */
    private void checkCollisions() {
        // animFrame2 is the enemy index that isIgnored and onEnemyHit read, so it has to be the
        // loop counter here.
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
            enemyCheck:
            {
                if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].animating && this.player.active && !this.isIgnored()) {
                    // cameraX sets the reach. Values over 15 fold back: multiples of 3 become 15
                    // and other odd values 13, so 21 gives 15 and 17 gives 13. Any value still
                    // outside 0..15 takes the default branch and tests nothing.
                    this.hitCase = this.cameraX;
                    if (this.hitCase > 15 && this.hitCase % 3 == 0) {
                        this.hitCase = 15;
                    }
                    if (this.hitCase > 15 && this.hitCase % 2 == 1) {
                        this.hitCase = 13;
                    }
                    if (this.hitCase > 15 && this.hitCase % 2 == 2) {
                        this.hitCase = 14;
                    }
                    this.damage = 2;
                    // A miss falls through, so a long reach tests its far box and then each nearer
                    // one. Cases 13-15 test a box 84 above player.y - 15, 8-12 one 60 above, 3-7
                    // one 30 above, and every case ends at the 6-pixel box after the switch. The
                    // boxes widen with distance (13, 19, 25, 30 plus the target's half-width), and
                    // the first hit leaves the labelled block, so an enemy takes at most one hit
                    // of 2 per call.
                    switch (this.hitCase) {
                        case 0:
                        case 1:
                        case 2: {
                            break;
                        }
                        case 13:
                        case 14:
                        case 15: {
                            if (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 30 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 84, this.enemies[this.animFrame2].y) <= 9 + this.enemies[this.animFrame2].halfHeight) {
                                this.enemies[this.animFrame2].hp -= this.damage;
                                this.onEnemyHit();
                                break enemyCheck;
                            }
                        }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                            if (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 25 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 60, this.enemies[this.animFrame2].y) <= 8 + this.enemies[this.animFrame2].halfHeight) {
                                this.enemies[this.animFrame2].hp -= this.damage;
                                this.onEnemyHit();
                                break enemyCheck;
                            }
                        }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            if (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 19 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 30, this.enemies[this.animFrame2].y) <= 7 + this.enemies[this.animFrame2].halfHeight) {
                                this.enemies[this.animFrame2].hp -= this.damage;
                                this.onEnemyHit();
                                break enemyCheck;
                            }
                            break;
                        }
                        default: {
                            break enemyCheck;
                        }
                    }
                    // Closest box, 6 above player.y - 15; every case from 0 to 15 reaches it when
                    // no farther box hit.
                    if (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 13 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 6, this.enemies[this.animFrame2].y) <= 5 + this.enemies[this.animFrame2].halfHeight) {
                        this.enemies[this.animFrame2].hp -= this.damage;
                        this.onEnemyHit();
                    }
                }
            }
            ++this.animFrame2;
        }
        // The same reach and boxes for enemy bullets; lane 6 bullets are never touched.
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            bulletCheck:
            {
                if (this.bulletSprites[this.animFrame2].active && this.player.active && this.bulletSprites[this.animFrame2].level != 6) {
                    this.hitCase = this.cameraX;
                    if (this.hitCase > 15 && this.hitCase % 3 == 0) {
                        this.hitCase = 15;
                    }
                    if (this.hitCase > 15 && this.hitCase % 2 == 1) {
                        this.hitCase = 13;
                    }
                    if (this.hitCase > 15 && this.hitCase % 2 == 2) {
                        this.hitCase = 14;
                    }
                    switch (this.hitCase) {
                        case 0:
                        case 1:
                        case 2: {
                            break;
                        }
                        case 13:
                        case 14:
                        case 15: {
                            if (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 30 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 84, this.bulletSprites[this.animFrame2].y) <= 9 + this.bulletSprites[this.animFrame2].halfHeight) {
                                // Bullets of lanes 4, 5, 7 and 10 are flagged dead but stay
                                // active; all other lanes are simply freed. The same rule applies
                                // in every attack below.
                                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                                    this.bulletSprites[this.animFrame2].dead = true;
                                    break bulletCheck;
                                }
                                this.bulletSprites[this.animFrame2].active = false;
                                break bulletCheck;
                            }
                        }
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12: {
                            if (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 25 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 60, this.bulletSprites[this.animFrame2].y) <= 8 + this.bulletSprites[this.animFrame2].halfHeight) {
                                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                                    this.bulletSprites[this.animFrame2].dead = true;
                                    break bulletCheck;
                                }
                                this.bulletSprites[this.animFrame2].active = false;
                                break bulletCheck;
                            }
                        }
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7: {
                            if (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 19 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 30, this.bulletSprites[this.animFrame2].y) <= 7 + this.bulletSprites[this.animFrame2].halfHeight) {
                                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                                    this.bulletSprites[this.animFrame2].dead = true;
                                    break bulletCheck;
                                }
                                this.bulletSprites[this.animFrame2].active = false;
                                break bulletCheck;
                            }
                            break;
                        }
                        default: {
                            break bulletCheck;
                        }
                    }
                    if (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 13 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 15 - 6, this.bulletSprites[this.animFrame2].y) <= 5 + this.bulletSprites[this.animFrame2].halfHeight) {
                        if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                            this.bulletSprites[this.animFrame2].dead = true;
                        } else {
                            this.bulletSprites[this.animFrame2].active = false;
                        }
                    }
                }
            }
            ++this.animFrame2;
        }
    }

    /**
     * the boss's growing attack below it hitting the player
     */
    private void tryAttack() {
        // The shield from item 5, or blinking, makes the player immune for this frame.
        if (!this.shieldActive && !this.blinking) {
            // hitCase is the attack's step, folded above 18 as in checkCollisions: multiples of 3
            // become 18 and other odd values 16. The tested point is the boss's y + 15 + hitCase *
            // 6, so it moves down 6 pixels a step; e.g. comboTimer 10 tests 75 pixels below the
            // boss.
            this.hitCase = this.comboTimer;
            if (this.hitCase > 18 && this.hitCase % 3 == 0) {
                this.hitCase = 18;
            }
            if (this.hitCase > 18 && this.hitCase % 2 == 1) {
                this.hitCase = 16;
            }
            if (this.hitCase > 18 && this.hitCase % 2 == 2) {
                this.hitCase = 17;
            }
            // The margin around the player grows with the step: 6 up to step 3, 8 up to step 8, 10
            // by 11 up to step 13 and 12 up to step 18. A hit costs 4 hp, calls onPlayerDeath and
            // ends the switch; a miss falls through to the next smaller margin.
            switch (this.hitCase) {
                case 14:
                case 15:
                case 16:
                case 17:
                case 18: {
                    if (this.absDiff(this.player.x, this.enemies[this.bossSlot].x) <= this.player.halfWidth + 12 && this.absDiff(this.player.y, this.enemies[this.bossSlot].y + 15 + this.hitCase * 6) <= this.player.halfHeight + 12) {
                        this.player.power -= 4;
                        this.onPlayerDeath();
                        break;
                    }
                }
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    if (this.absDiff(this.player.x, this.enemies[this.bossSlot].x) <= this.player.halfWidth + 10 && this.absDiff(this.player.y, this.enemies[this.bossSlot].y + 15 + this.hitCase * 6) <= this.player.halfHeight + 11) {
                        this.player.power -= 4;
                        this.onPlayerDeath();
                        break;
                    }
                }
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    if (this.absDiff(this.player.x, this.enemies[this.bossSlot].x) <= this.player.halfWidth + 8 && this.absDiff(this.player.y, this.enemies[this.bossSlot].y + 15 + this.hitCase * 6) <= this.player.halfHeight + 8) {
                        this.player.power -= 4;
                        this.onPlayerDeath();
                        break;
                    }
                }
                case 0:
                case 1:
                case 2:
                case 3: {
                    if (this.absDiff(this.player.x, this.enemies[this.bossSlot].x) <= this.player.halfWidth + 6 && this.absDiff(this.player.y, this.enemies[this.bossSlot].y + 15 + this.hitCase * 6) <= this.player.halfHeight + 6) {
                        this.player.power -= 4;
                        this.onPlayerDeath();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return;
        }
    }

    /**
     * damages enemies and enemy bullets in the growing area above the player
     */
    private void damageAround() {
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
            // The area starts 8 above the player and rises by 8 * blastRadius: its centre is
            // player.y - 8 - 4r, with half-height 4r plus the target's, and half-width 14 plus the
            // target's. E.g. blastRadius 5 covers y - 48 to y - 8, widened by the enemy's
            // half-height. Each enemy inside takes 2 per call.
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].animating && this.player.active && !this.isIgnored() && this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 14 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 8 - this.blastRadius * 4, this.enemies[this.animFrame2].y) <= this.blastRadius * 4 + this.enemies[this.animFrame2].halfHeight) {
                this.damage = 2;
                this.enemies[this.animFrame2].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 14 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 8 - this.blastRadius * 4, this.bulletSprites[this.animFrame2].y) <= this.blastRadius * 4 + this.bulletSprites[this.animFrame2].halfHeight) {
                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                    this.bulletSprites[this.animFrame2].dead = true;
                } else {
                    this.bulletSprites[this.animFrame2].active = false;
                }
            }
            ++this.animFrame2;
        }
    }

    /**
     * damages enemies and enemy bullets in the column above the stored attack point
     */
    private void damageInRange() {
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
            // A column of half-width 14 plus the target's around x = columnX. Everything above
            // baseY - 8 * blastRadius, allowing for the target's half-height, is hit, so the
            // column's lower edge rises 8 pixels per step; e.g. baseY 180, blastRadius 5 and
            // half-height 6 hit y below 146.
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].animating && this.player.active && !this.isIgnored() && this.absDiff(this.columnX, this.enemies[this.animFrame2].x) <= 14 + this.enemies[this.animFrame2].halfWidth && this.enemies[this.animFrame2].y < this.baseY + this.enemies[this.animFrame2].halfHeight - 8 * this.blastRadius) {
                this.damage = 2;
                this.enemies[this.animFrame2].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && this.absDiff(this.columnX, this.bulletSprites[this.animFrame2].x) <= 14 + this.bulletSprites[this.animFrame2].halfWidth && this.bulletSprites[this.animFrame2].y < this.baseY + this.bulletSprites[this.animFrame2].halfHeight - 8 * this.blastRadius) {
                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                    this.bulletSprites[this.animFrame2].dead = true;
                } else {
                    this.bulletSprites[this.animFrame2].active = false;
                }
            }
            ++this.animFrame2;
        }
    }

    /**
     * damages enemies and enemy bullets in a cross-shaped blast centred on the player
     */
    private void damageNear() {
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
            // Three tests joined by or: a vertical band within 7 + half-width of the player's x, a
            // horizontal band within 7 + half-height of y, and both diagonals, where |dx| and |dy|
            // differ by less than 5 plus the mean half-size. E.g. dx 40 and dy 38 with half-sizes
            // 6 and 6 give 2 < 11, a diagonal hit. The bands have no length limit, and each hit
            // deals 1.
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].animating && this.player.active && !this.isIgnored() && (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) < 7 + this.enemies[this.animFrame2].halfWidth || this.absDiff(this.player.y, this.enemies[this.animFrame2].y) < 7 + this.enemies[this.animFrame2].halfHeight || this.absDiff(this.absDiff(this.player.x, this.enemies[this.animFrame2].x), this.absDiff(this.player.y, this.enemies[this.animFrame2].y)) < 5 + (this.enemies[this.animFrame2].halfWidth + this.enemies[this.animFrame2].halfHeight) / 2)) {
                this.damage = 1;
                this.enemies[this.animFrame2].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) < 7 + this.bulletSprites[this.animFrame2].halfWidth || this.absDiff(this.player.y, this.bulletSprites[this.animFrame2].y) < 7 + this.bulletSprites[this.animFrame2].halfHeight || this.absDiff(this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x), this.absDiff(this.player.y, this.bulletSprites[this.animFrame2].y)) < 5 + (this.bulletSprites[this.animFrame2].halfWidth + this.bulletSprites[this.animFrame2].halfHeight) / 2)) {
                if (this.bulletSprites[this.animFrame2].level == 4 || this.bulletSprites[this.animFrame2].level == 5 || this.bulletSprites[this.animFrame2].level == 7 || this.bulletSprites[this.animFrame2].level == 10) {
                    this.bulletSprites[this.animFrame2].dead = true;
                } else {
                    this.bulletSprites[this.animFrame2].active = false;
                }
            }
            ++this.animFrame2;
        }
    }

    /**
     * advances dying enemies whose timer has passed 12
     */
    private void tickEnemies() {
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
            // Only active enemies already flagged dead get animate(), once their timer passes 12;
            // living ones go through animateEnemies.
            if (this.enemies[this.animFrame2].active && this.enemies[this.animFrame2].animating && this.enemies[this.animFrame2].animTick > 12) {
                this.enemies[this.animFrame2].animate();
            }
            ++this.animFrame2;
        }
    }

    /**
     * player bullets hitting enemies; a surviving enemy is knocked back
     */
    private void bulletHits() {
        // tickCount walks the 25 player bullets and animFrame2 the 24 enemies; animFrame2 must
        // hold the enemy index when isIgnored and onEnemyHit run.
        this.tickCount = 0;
        while (this.tickCount < 25) {
            if (this.actors[this.tickCount].active) {
                this.animFrame2 = 0;
                while (this.animFrame2 < 24) {
                    if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].animating && this.player.active && !this.isIgnored() && this.absDiff(this.actors[this.tickCount].x, this.enemies[this.animFrame2].x) <= this.actors[this.tickCount].halfWidth + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.actors[this.tickCount].y, this.enemies[this.animFrame2].y) <= this.actors[this.tickCount].halfHeight + this.enemies[this.animFrame2].halfHeight) {
                        // The bullet is spent on its first hit and the inner loop stops, so one
                        // bullet damages at most one enemy.
                        this.actors[this.tickCount].active = false;
                        this.damage = this.actors[this.tickCount].damage;
                        this.enemies[this.animFrame2].hp -= this.damage;
                        this.onEnemyHit();
                        // A kill gets no knock-back.
                        if (this.enemies[this.animFrame2].animating) break;
                        // Knock-back starts at phase 0 from the offset of bullet to enemy: full in
                        // x, half in y, and full in y for kinds 15 and 18. E.g. a bullet 10 to the
                        // right and 8 below gives knockX 10 and knockY 4.
                        this.enemies[this.animFrame2].effectActive = true;
                        this.enemies[this.animFrame2].effectKind = 1;
                        this.enemies[this.animFrame2].effectFrame = 0;
                        this.enemies[this.animFrame2].offsetX = this.actors[this.tickCount].x - this.enemies[this.animFrame2].x;
                        this.enemies[this.animFrame2].offsetY = (this.actors[this.tickCount].y - this.enemies[this.animFrame2].y) / 2;
                        if (this.enemies[this.animFrame2].kind != 15 && this.enemies[this.animFrame2].kind != 18) break;
                        this.enemies[this.animFrame2].offsetY = this.actors[this.tickCount].y - this.enemies[this.animFrame2].y;
                        break;
                    }
                    ++this.animFrame2;
                }
            }
            ++this.tickCount;
        }
    }

    /**
     * Enemy kinds 16, 17 and 19 at index animFrame2 are skipped by every player attack here, so
     * callers must set animFrame2 first.
     */
    private boolean isIgnored() {
        return this.enemies[this.animFrame2].kind == 16 || this.enemies[this.animFrame2].kind == 17 || this.enemies[this.animFrame2].kind == 19;
    }

    /**
     * Runs after the caller has already lowered hp and acts only on a kill. While the player is
     * dead it returns at once: the damage stays, but no kill is counted or flagged.
     */
    private void onEnemyHit() {
        if (this.player.dead) {
            return;
        }
        // hp at or below 0 is a kill. hitCount rises, and the score is added, multiplied by 5/2
        // with integer division when settings[2] is non-zero; e.g. score 3 gives 15 / 2 = 7.
        if (this.enemies[this.animFrame2].hp <= 0) {
            ++this.hitCount;
            if (this.player.active) {
                if (this.settings[2] == 0) {
                    this.player.score += this.enemies[this.animFrame2].score;
                } else {
                    this.player.score += this.enemies[this.animFrame2].score * 5 / 2;
                }
            }
            // The dead flag keeps later callers from hitting or counting this enemy again, since
            // all of them skip dead enemies.
            this.enemies[this.animFrame2].animating = true;
            // A boss other than kind 28 clears the screen: every living enemy is flagged dead and
            // counted in hitCount, and all 40 enemy bullets are freed.
            if (this.enemies[this.animFrame2].special && this.enemies[this.animFrame2].kind != 28) {
                for (int i = 0; i < 24; ++i) {
                    if (!this.enemies[i].active || this.enemies[i].animating) continue;
                    ++this.hitCount;
                    this.enemies[i].animating = true;
                }
                for (int i = 0; i < 40; ++i) {
                    if (!this.bulletSprites[i].active) continue;
                    this.bulletSprites[i].active = false;
                }
                // Kinds 5, 15 and 26 end a looping boss: boostFlag is cleared so updateStage stops
                // rewinding, and bossPhase and levelIndex jump to fixed positions; kind 5 also
                // stops the charge attack. Kinds 6, 18 and 27 end the stage instead: bossMode off
                // and stageCleared on start the countdown in updateStage.
                if (this.enemies[this.animFrame2].kind == 5) {
                    this.playTrack(1);
                    this.boostFlag = false;
                    this.charging = false;
                    this.levelIndex = 80;
                    this.bossPhase = 875;
                } else if (this.enemies[this.animFrame2].kind == 15) {
                    this.playTrack(1);
                    this.boostFlag = false;
                    this.levelIndex = 79;
                    this.bossPhase = 1001;
                } else if (this.enemies[this.animFrame2].kind == 6 || this.enemies[this.animFrame2].kind == 18 || this.enemies[this.animFrame2].kind == 27) {
                    this.playTrack(5);
                    this.bossMode = false;
                    this.stageCleared = true;
                } else if (this.enemies[this.animFrame2].kind == 26) {
                    this.playTrack(1);
                    this.boostFlag = false;
                    this.levelIndex = 78;
                    this.bossPhase = 1100;
                }
            }
            // An enemy with spawnCount above 0 calls spawnEnemy when it dies.
            if (this.enemies[this.animFrame2].pattern > 0) {
                this.dropItems();
            }
            // A kind-1 enemy frees its linked bullet only when that bullet's linkedIndex still
            // points back at this enemy, so a bullet now linked to another enemy is left alone.
            if (this.enemies[this.animFrame2].kind == 1 && this.bulletSprites[this.enemies[this.animFrame2].link].link == this.animFrame2) {
                this.bulletSprites[this.enemies[this.animFrame2].link].active = false;
            }
        }
    }

/*
 * Runs a full-screen game canvas that spawns enemy bullets, moves and bounces dropped pickups, and
 * resolves hits between the player, enemy bullets and enemies. The methods share state through
 * fields rather than parameters. Loop indices such as moveDirection, tickCount, animFrame2 and
 * fontHeight are fields, so these routines must not be nested on the same index. spawnSprites
 * fills slotIndices and currentSlot in its pattern switch, and its type switch then reads them.
 * dropItems reads the enemy chosen by animFrame2, and checkPlayerCollisions leaves that field pointing
 * past the last enemy.
 */
    public String alertText;
    /**
     * Indices into bulletSprites chosen by spawnSprites. Entry 0 is the first free slot, and later
     * entries are extra slots found by scanning forward. Multi-bullet patterns write one entry
     * beyond the last bullet, so pattern 4 touches index 5.
     */
    public int[] spareIndices;
    /**
     * Maps a slot number to an index in bulletSprites; the direction helpers modify only the
     * bullet at bulletSlots[currentSlot].
     */
    public int[] slotIndices;
    /**
     * Set when a kind-2 pickup restores hp.
     */
    public boolean healed;
    /**
     * Number of pickups already released in the current dropItems call; it also picks each
     * pickup's kind and velocity.
     */
    int spawnCount;
    private int waitTicks;
    static int sharedState;

    // Drops one, two or three items where the current enemy stands, depending on its kind
    private void dropItems() {
        // The enemy comes from animFrame2, so the caller must point that field at the defeated
        // enemy first.
        Sprite enemy = enemies[this.animFrame2];
        // Kinds below 6 drop one pickup of the same kind, kinds 6 to 11 drop two, and 12 and above
        // drop three. If fewer of the five pickup slots are free, fewer pickups appear.
        if (enemy.pattern < 6) {
            for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
                if (!enemies2[this.moveDirection].active) {
                    enemies2[this.moveDirection].activate(enemy.x, enemy.y);
                    enemies2[this.moveDirection].kind = enemy.pattern;
                    // The direction comes from frameCounter. For example, frameCounter 6 is even,
                    // giving vx 3, and divisible by 3, giving vy -2; frameCounter 7 gives vx -3
                    // and vy 2.
                    enemies2[this.moveDirection].vx = this.frameCounter % 2 != 0 ? -3 : 3;
                    enemies2[this.moveDirection].vy = this.frameCounter % 3 == 0 ? -2 : 2;
                    // A pickup born near the top edge is forced downward, so it does not start
                    // moving off-screen upward.
                    if (enemies2[this.moveDirection].y < 5) {
                        enemies2[this.moveDirection].vy = 2;
                    }
                    // Kinds 0 to 2 get a half-width of 12 and larger kinds 14, which widens the
                    // pickup test in checkPickups.
                    if (enemies2[this.moveDirection].kind <= 2) {
                        enemies2[this.moveDirection].halfWidth = 12;
                    } else {
                        enemies2[this.moveDirection].halfWidth = 14;
                    }
                    // Only one pickup is released for these kinds, so the scan stops at the first
                    // free slot.
                    return;
                }
            }
        } else if (enemy.pattern < 12) {
            // Counting restarts so the first free slot gets the first kind from the table below,
            // moving right, and the second gets the second kind, moving left.
            this.spawnCount = 0;
            for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
                if (!enemies2[this.moveDirection].active) {
                    enemies2[this.moveDirection].activate(enemy.x, enemy.y);
                    enemies2[this.moveDirection].vx = this.spawnCount != 0 ? -3 : 3;
                    enemies2[this.moveDirection].vy = 2;
                    // Per enemy kind, the first and second pickups are: 6 gives 2 then 1, 7 gives
                    // 1 then 3, 8 gives 1 then 4, 9 gives 1 then 5, 10 gives 2 then 4, 11 gives 5
                    // then 3.
                    if (this.spawnCount == 0) {
                        switch (enemy.pattern) {
                        case 6:
                            enemies2[this.moveDirection].kind = 2;
                            break;
                        case 7:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        case 8:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        case 9:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        case 10:
                            enemies2[this.moveDirection].kind = 2;
                            break;
                        case 11:
                            enemies2[this.moveDirection].kind = 5;
                            break;
                        default:
                            break;
                        }
                    } else {
                        switch (enemy.pattern) {
                        case 6:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        case 7:
                            enemies2[this.moveDirection].kind = 3;
                            break;
                        case 8:
                            enemies2[this.moveDirection].kind = 4;
                            break;
                        case 9:
                            enemies2[this.moveDirection].kind = 5;
                            break;
                        case 10:
                            enemies2[this.moveDirection].kind = 4;
                            break;
                        case 11:
                            enemies2[this.moveDirection].kind = 3;
                            break;
                        default:
                            break;
                        }
                    }
                    if (enemies2[this.moveDirection].kind <= 2) {
                        enemies2[this.moveDirection].halfWidth = 12;
                    } else {
                        enemies2[this.moveDirection].halfWidth = 14;
                    }
                    this.spawnCount++;
                    // Stops after two pickups; with only one free slot, the loop ends at index 5
                    // and only one is released.
                    if (this.spawnCount == 2) {
                        return;
                    }
                }
            }
        } else {
            // Three pickups spread out. The first moves left and down, the second right and up,
            // and the third right and down.
            this.spawnCount = 0;
            for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
                if (!enemies2[this.moveDirection].active) {
                    enemies2[this.moveDirection].activate(enemy.x, enemy.y);
                    enemies2[this.moveDirection].vx = this.spawnCount != 0 ? 3 : -3;
                    enemies2[this.moveDirection].vy = this.spawnCount != 1 ? 2 : -2;
                    // Per enemy kind: 12 gives 4, 5, 2; 13 gives 1, 2, 3; 14 gives 4, 1, 2.
                    if (this.spawnCount == 0) {
                        switch (enemy.pattern) {
                        case 12:
                            enemies2[this.moveDirection].kind = 4;
                            break;
                        case 13:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        case 14:
                            enemies2[this.moveDirection].kind = 4;
                            break;
                        default:
                            break;
                        }
                    } else if (this.spawnCount == 1) {
                        switch (enemy.pattern) {
                        case 12:
                            enemies2[this.moveDirection].kind = 5;
                            break;
                        case 13:
                            enemies2[this.moveDirection].kind = 2;
                            break;
                        case 14:
                            enemies2[this.moveDirection].kind = 1;
                            break;
                        default:
                            break;
                        }
                    } else {
                        switch (enemy.pattern) {
                        case 12:
                            enemies2[this.moveDirection].kind = 2;
                            break;
                        case 13:
                            enemies2[this.moveDirection].kind = 3;
                            break;
                        case 14:
                            enemies2[this.moveDirection].kind = 2;
                            break;
                        default:
                            break;
                        }
                    }
                    if (enemies2[this.moveDirection].kind <= 2) {
                        enemies2[this.moveDirection].halfWidth = 12;
                    } else {
                        enemies2[this.moveDirection].halfWidth = 14;
                    }
                    this.spawnCount++;
                    if (this.spawnCount == 3) {
                        return;
                    }
                }
            }
        }
    }

/**
 * Advances every active pickup by its velocity after bouncing it off the screen edges. A pickup
 * whose bounce count reaches 7 is switched off, and the method returns at once, so pickups later
 * in the array do not move on that call.
 */
private void updatePickups()
 {
     for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
         if (enemies2[this.moveDirection].active) {
             // Bouncing runs before movement, so a pickup that crossed an edge last call reverses
             // before stepping again.
             bouncePickup();
 
             // phase counts bounces; reaching 7 ends the pickup's life.
             if (enemies2[this.moveDirection].phase >= 7) {
                 enemies2[this.moveDirection].active = false;
                 return;
             }
             enemies2[this.moveDirection].x += enemies2[this.moveDirection].vx;
             enemies2[this.moveDirection].y +=  enemies2[this.moveDirection].vy;
         }
     }
 }

    /**
     * Reflects the pickup at enemies2[moveDirection] off a 176 by 208 box and counts each
     * reflection in phase.
     */
    private void bouncePickup() {
        // x at or below 0 and x at or above 176 each negate vx and count one bounce.
        if (enemies2[this.moveDirection].x <= 0) {
            enemies2[this.moveDirection].vx = (0 - enemies2[this.moveDirection].vx);
            enemies2[this.moveDirection].phase += 1;
        }

        if (enemies2[this.moveDirection].x >= 176) {
            enemies2[this.moveDirection].vx = (0 - enemies2[this.moveDirection].vx);
            enemies2[this.moveDirection].phase += 1;
        }

        // At the top edge, a pickup with fewer than two bounces is pushed down with vy 2 and no
        // bounce is counted. Afterwards it reflects and counts like the other edges.
        if (enemies2[this.moveDirection].y <= 0) {
            if (enemies2[this.moveDirection].phase < 2) {
                enemies2[this.moveDirection].vy = 2;
            } else {
                enemies2[this.moveDirection].vy = (0 - enemies2[this.moveDirection].vy);
                enemies2[this.moveDirection].phase += 1;
            }
        }

        // The bottom edge at 208 always reflects and counts.
        if (enemies2[this.moveDirection].y >= 208) {
            enemies2[this.moveDirection].vy = (0 - enemies2[this.moveDirection].vy);
            enemies2[this.moveDirection].phase += 1;
        }
    }

    /**
     * Two passes run in order. First, each of the 40 enemy bullets is tested against the player.
     * Then each of the 24 enemies that passes isIgnored and isHeavyType is tested for body
     * contact. Both passes use an axis-aligned box test: the gap on each axis must not exceed the
     * sum of half-sizes.
     */
    private void checkPlayerCollisions() {
		Sprite pb;
		Sprite e;

        this.tickCount = 0;
        while (this.tickCount < 40) {
			pb = bulletSprites[this.tickCount];
            if (pb.active && this.player.active) {
                // When shielded, the player box is 17 on each side and the player takes no damage
                // from the bullet.
                if (this.shieldActive) {
                    if ((absDiff(pb.x, this.player.x) <= (pb.halfWidth + 17)) &&
                            (absDiff(pb.y,this.player.y) <= (pb.halfHeight + 17))) {
                        // Bullet levels 4, 5, 7 and 10 are flagged dead instead of switched off,
                        // so their own ending runs; other levels disappear at once.
                        if ((pb.level == 4) || (pb.level == 5) || (pb.level == 7) ||
                                (pb.level == 10))
                            pb.dead = true;
                        else {
                            pb.active = false;
                        }
                    }
                } else if ((absDiff(pb.x, this.player.x) <= (pb.halfWidth +
                        this.player.halfWidth)) &&
                        (absDiff(pb.y ,this.player.y) <= (pb.halfHeight +
                        this.player.halfHeight))) {
                    // Same bullet removal as the shielded case, but tested against the player's
                    // real half-size and followed by damage.
                    if ((pb.level == 4) || (pb.level == 5) || (pb.level == 7) ||
                            (pb.level == 10))
                        pb.dead = true;
                    else {
                        pb.active = false;
                    }

                    if (!this.blinking) {
                        // With settings[2] nonzero, a damage-3 bullet costs 4 hp.
                        if (this.settings[2] == 0)
                            this.player.power -= pb.damage;
                        else {
                            this.player.power -= (pb.damage + 1);
                        }
						// Runs after every damaging hit; it starts blinking, and either kills the
						// player or drops one power level.
						onPlayerDeath();
                        // A survivor is knocked back by half the offset from player to bullet. A
                        // bullet at x 100 hitting a player at x 90 gives knockX 5.
                        if (!this.player.dead) {
                            this.player.showEffect = true;
                            this.player.effectFrame = 0;
                            this.player.knockX = ((pb.x - this.player.x) / 2);
                            this.player.knockY = ((pb.y - this.player.y) / 2);
                        }

                    }

                }

            }

            this.tickCount += 1;
        }

        // animFrame2 is left at 24 when this loop ends.
        this.animFrame2 = 0;
        while (this.animFrame2 < 24) {
			e = enemies[this.animFrame2];

            if ((e.active) && (this.player.active) && (!isIgnored()) &&
                    (isHeavyType(e.kind))) {
                // A shielded player damages a touching enemy with the player's own damage and
                // takes none back. Enemies already flagged dead are skipped.
                if (this.shieldActive) {
                    if ((absDiff(e.x, this.player.x) <= (e.halfWidth + 17)) &&
                            (absDiff(e.y, this.player.y) <= (e.halfHeight + 17)) &&
                            (!e.animating)) {
                        this.damage = this.player.damage;

                        e.hp -= this.damage;
                        onEnemyHit();
                    }
                } else if ((absDiff(e.x, this.player.x) <= (e.halfWidth +
                        this.player.halfWidth)) &&
                        (absDiff(e.y, this.player.y) <= (e.halfHeight +
                        this.player.halfHeight)) &&
                        (!e.animating)) {
                    this.damage = this.player.damage;

                    e.hp -= this.damage;
                    onEnemyHit();
                    // Unshielded contact damages both sides, but the player's loss is skipped
                    // while blinking.
                    if (!this.blinking) {
                        this.player.power -= e.damage;
						onPlayerDeath();
                    }
                }

            }

            this.animFrame2 += 1;
        }
    }

	/**
	 * Runs after each player hit, whether or not hp ran out. It returns at once if the player is
	 * already dead, so repeated hits in one pass do not replay the death.
	 */
	private void onPlayerDeath()
	{
		if (player.dead) {
			return;
		}

        // Every hit restarts the blink counter, giving the player a stretch in which further hits
        // do no damage.
        this.counter = 0;
        this.blinking = true;

        // Death needs hp below zero; a hit that leaves exactly 0 hp only costs a level. Death
        // plays track 6, records the score, saves with argument 1, and spawns ten player bullets
        // at fixed offsets as a burst.
        if (player.power < 0) {
            playTrack(6);
			player.deathTimer = 0;
            player.dead = true;
			insertScore();
			saveProgress(1);

			spawnPlayerBullet(8, 8, 1, 3);
			spawnPlayerBullet(-3, -6, 1, 4);
			spawnPlayerBullet(7, -12, 3, 4);
			spawnPlayerBullet(-9, 5, 4, 3);
			spawnPlayerBullet(5, -13, 5, 4);
			spawnPlayerBullet(-5, -15, 6, 3);
			spawnPlayerBullet(10, 13, 6, 4);
			spawnPlayerBullet(-15, 15, 7, 4);
			spawnPlayerBullet(2, 2, 8, 3);
			spawnPlayerBullet(-2, -1, 9, 4);
        } else if (player.lane > 0) {
            // A surviving player drops one power level, stopping at 0.
            player.lane--;
		}
	}

    /**
     * Collects any active pickup whose box overlaps the player's box enlarged by 4 on each axis.
     * The pickup is switched off before its kind is checked, so a pickup that grants nothing still
     * disappears.
     */
    private void checkPickups() {
        if (!player.active) {
            return;
        }

        for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
            if ((enemies2[this.moveDirection].active) &&
                    (absDiff(enemies2[this.moveDirection].x, this.player.x) <= (enemies2[this.moveDirection].halfWidth +
                    this.player.halfWidth + 4)) &&
                    (absDiff(enemies2[this.moveDirection].y, this.player.y) <=
                    (enemies2[this.moveDirection].halfWidth +
                    this.player.halfHeight + 4)) &&
                    (this.player.active)) {
                enemies2[this.moveDirection].active = false;
                // Kind 1 adds 100 score and one power level only while level is below 8. At level
                // 8 it matches no branch and is simply consumed.
                if ((enemies2[this.moveDirection].kind == 1) &&
                        (this.player.lane < 8)) {
                    this.player.score += 100;
                    this.player.hit = true;
                    this.player.hitTimer = 0;
                    this.player.lane += 1;
                    this.alertFlag = true;
                } else if (enemies2[this.moveDirection].kind == 2) {
                    this.player.score += 100;
                    this.player.hit = true;
                    this.player.hitTimer = 0;
                    // Kind 2 heals 8 but caps hp at 19. For example, hp 10 becomes 18, while hp 11
                    // or more becomes 19.
                    if (this.player.power >= 11)
                        this.player.power = 19;
                    else {
                        this.player.power += 8;
                    }
                    this.healed = true;
                } else if (enemies2[this.moveDirection].kind >= 3 && enemies2[this.moveDirection].kind <= 5) {
                    this.player.score += 200;
					this.collectedIndex = 0;
					while(this.collectedIndex < 5){
						if (this.collectedItems[this.collectedIndex] == 0) {
							this.bombCount += 1;
							this.collectedItems[this.collectedIndex] = enemies2[this.moveDirection].kind;
							// Returns right after storing, so later pickups in the array are not
							// checked on this call.
							return;
						}
						this.collectedIndex++;
					}
                }
            }
        }
    }

	/**
	 * Fires bullets from enemies[currentIndex] using the first free entry of the 40-bullet pool.
	 * The pattern switch places bullets and sets their motion, then records their indices in
	 * slotIndices and their count in currentSlot. The type switch then sets damage, half-sizes,
	 * lifetime and level on those entries. Only one free slot starts a volley, because the method
	 * returns after the first one; with no free slot nothing fires.
	 */
	private void spawnSprites(int type, short pattern)
	{
        // slotIndices[0] is the loop variable, so after the loop it holds the first free bullet
        // index used by every case.
        for (this.slotIndices[0] = 0; this.slotIndices[0] < 40; this.slotIndices[0]++) {
            if (this.bulletSprites[this.slotIndices[0]].active) {
                continue;
            }

            // Patterns 1 to 4 fire fixed spreads of 1, 2, 3 and 5 bullets; later patterns aim at
            // the player or fire from fixed points.
            switch (pattern) {
            case 1:
                if (type == 1)
                    this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 15);
                else  {
                    this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                }
                this.bulletSprites[this.slotIndices[0]].velX = 0;
                this.bulletSprites[this.slotIndices[0]].velY = 1;
                this.currentSlot = 1;
                // Only type 0 clears the enemy's grounded flag here. Type 1 also starts lower, at
                // 15 below the enemy.
                if (type != 0) 
				break;
                enemies[this.currentIndex].flagSet = false;
                break;
            case 2:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                this.bulletSprites[this.slotIndices[0]].velX = -1;
                // Bullets fall at speed 5 in stage 1 and 4 otherwise.
                this.bulletSprites[this.slotIndices[0]].velY = this.stage != 1 ? 4 : 5;
                this.currentSlot = 1;
                // Scans forward from the slot after slotIndices[0] for more free bullets. It stops
                // at the end of the pool or once the pattern's count is reached, so near the end
                // of the pool a spread may fire with fewer bullets.
                this.slotIndices[this.currentSlot] = (this.slotIndices[0] + 1);
                while ((this.slotIndices[this.currentSlot] < 40) && (this.currentSlot < 2)) {
                    if (!this.bulletSprites[this.slotIndices[this.currentSlot]].active) {
                        this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                        this.bulletSprites[this.slotIndices[this.currentSlot]].velX = 1;
                        this.bulletSprites[this.slotIndices[this.currentSlot]].velY = this.stage != 1 ? 4 : 5;
                        this.slotIndices[(this.currentSlot + 1)] = (this.slotIndices[this.currentSlot] + 1);
                        this.currentSlot += 1;
                    }
                    this.slotIndices[this.currentSlot] += 1;
                }
                break;
            case 3:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                this.bulletSprites[this.slotIndices[0]].velX = -1;
                this.bulletSprites[this.slotIndices[0]].velY = 4;
                this.currentSlot = 1;
                this.slotIndices[this.currentSlot] = (this.slotIndices[0] + 1);
                while ((this.slotIndices[this.currentSlot] < 40) && (this.currentSlot < 3)) {
                    if (!this.bulletSprites[this.slotIndices[this.currentSlot]].active) {
                        this.bulletSprites[
                                this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y +
                                5);
                        // Three-way spread: the first bullet moves left, the second straight down
                        // and the third right, all at vy 4.
                        if (this.currentSlot == 1) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = 0;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 4;
                        } else if (this.currentSlot == 2) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = 1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 4;
                        }
                        this.slotIndices[(this.currentSlot + 1)] = (this.slotIndices[this.currentSlot] +
                                1);
                        this.currentSlot += 1;
                    }
                    this.slotIndices[this.currentSlot] += 1;
                }
                break;
            case 4:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y +
                        5);
                this.bulletSprites[this.slotIndices[0]].velX = -2;
                this.bulletSprites[this.slotIndices[0]].velY = 2;
                this.currentSlot = 1;
                this.slotIndices[this.currentSlot] = (this.slotIndices[0] + 1);
                while ((this.slotIndices[this.currentSlot] < 40) && (this.currentSlot < 5)) {
                    if (!this.bulletSprites[
                            this.slotIndices[this.currentSlot]].active) {
                        this.bulletSprites[
                                this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y +
                                5);
                        // Five-way fan with vx from -2 to 2 and vy 2; currentSlot picks each
                        // bullet's vx.
                        if (this.currentSlot == 1) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = -1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 2;
                        } else if (this.currentSlot == 2) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = 0;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 2;
                        } else if (this.currentSlot == 3) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = 1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 2;
                        } else if (this.currentSlot == 4) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velX = 2;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].velY = 2;
                        }
                        this.slotIndices[(this.currentSlot + 1)] = (this.slotIndices[this.currentSlot] +
                                1);
                        this.currentSlot += 1;
                    }
                    this.slotIndices[this.currentSlot] += 1;
                }
                break;
            case 5:
                this.currentSlot = 0;
                // A single aimed bullet whose start height depends on stage and type.
                // setHexDirection receives the offset to the player, measured from 5 below the
                // enemy.
                if (this.stage == 1)
                    this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y +
                            5);
                else if (type == 27) {
                    this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 10);
                } else {
                    this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y);
                }

                setHexDirection(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 5);

                this.currentSlot = 1;
                break;
            case 6:
                // Two aimed bullets, 10 to the left and 10 to the right of the enemy, both aimed
                // from the enemy's centre.
                enemies[this.currentIndex].flagSet = false;
                this.currentSlot = 0;
                this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x - 10, enemies[this.currentIndex].y +
                        5);
                setHexDirection(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 5);
                this.currentSlot = 1;
                this.slotIndices[this.currentSlot] = (this.slotIndices[0] + 1);
                while ((this.slotIndices[this.currentSlot] < 40) && (this.currentSlot < 2)) {
                    if (!this.bulletSprites[this.slotIndices[this.currentSlot]].active) {
                        this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x + 10, enemies[this.currentIndex].y +
                                5);
                        setHexDirection(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y -
                                5);
                        this.slotIndices[(this.currentSlot + 1)] = (this.slotIndices[this.currentSlot] +
                                1);
                        this.currentSlot += 1;
                    }
                    this.slotIndices[this.currentSlot] += 1;
                }
                break;
            case 7:
                // Pattern 7 starts a charge and fires nothing, so the type switch then works on a
                // bullet that was never activated.
                this.charging = true;
                this.comboTimer = 0;
                break;
            case 10:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 17);
                // Aimed patterns clear aimed before setDirection12 or setDirection8 sets the
                // bullet's direction from the offset to the player.
                this.bulletSprites[this.slotIndices[0]].facing = 0;
                setDirection12(
                        this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 17, this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 11:
                this.currentSlot = 0;
				// The muzzle is 29 above the enemy unless variant is 1, which uses 16. The aim
				// offset adds the same amount back to y.
				this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x,
					enemies[this.currentIndex].anim != 1 ? enemies[this.currentIndex].y - 29 : enemies[this.currentIndex].y - 16);

				this.bulletSprites[this.slotIndices[this.currentSlot]].facing = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x,
						enemies[this.currentIndex].anim != 1 ? this.player.y - enemies[this.currentIndex].y + 29 : this.player.y - enemies[this.currentIndex].y + 16,
						this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 12:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y);
                this.bulletSprites[this.slotIndices[0]].facing = 0;
                setDirection12(
                        this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y, this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 13:
                this.currentSlot = 0;
                this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y);
                // link cycles 0 to 9, so each call of pattern 13 uses the next attack offset.
                enemies[this.currentIndex].link = ((enemies[this.currentIndex].link + 1) % 10);
                setAttackOffset(enemies[this.currentIndex].link);
                this.currentSlot = 1;
                break;
            case 14:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                this.bulletSprites[this.slotIndices[0]].facing = 0;
                setDirection12(
                        this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 5, this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 15:
                // Patterns 15 and 16 fire from fixed points on the top edge, x 45 and x 131, but
                // aim with the enemy's offset to the player.
                this.bulletSprites[this.slotIndices[0]].activate(45, 0);
                this.bulletSprites[this.slotIndices[0]].facing = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y, this.slotIndices[0]);
                break;
            case 16:
                this.bulletSprites[this.slotIndices[0]].activate(131, 0);
                this.bulletSprites[this.slotIndices[0]].facing = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y, this.slotIndices[0]);
                break;
            case 17:
                // Each shot is shifted sideways by the next angleTable entry. After the tenth shot
                // the counter wraps back to 0.
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x + this.angleTable[this.bossBulletCount], enemies[this.currentIndex].y + 10);
                this.bulletSprites[this.slotIndices[0]].velX = 0;
                this.bulletSprites[this.slotIndices[0]].velY = 1;
                this.bossBulletCount += 1;
                if (this.bossBulletCount <= 9)
                    break;
                this.bossBulletCount = 0;
            }

            
            // Reads the indices left by the pattern switch. Single-bullet types set only
            // slotIndices[0], while types 2, 4, 6, 14 and 51 loop over all currentSlot entries.
            // Types not listed leave the bullets' stats unchanged.
            switch (type) {
            case 0:
			setFirstSpriteParams(3, 6, 6, 6);
                this.bulletSprites[this.slotIndices[0]].level = 0;
                break;
            case 1:
				setFirstSpriteParams(4, 6, 7, 5);

                this.bulletSprites[this.slotIndices[0]].level = 1;
                this.bulletSprites[this.slotIndices[0]].link = this.currentIndex;
                // Type 1 links bullet and enemy both ways, storing the enemy index on the bullet
                // and the bullet index on the enemy.
                enemies[this.currentIndex].link = this.slotIndices[0];
                break;
            case 2:
                for (this.fontHeight = 0; this.fontHeight < this.currentSlot; this.fontHeight += 1) {
                    setSpriteParams(2, 3, 3, 1);
					
                    this.bulletSprites[this.slotIndices[this.fontHeight]].level = 2;
                }
                break;
            case 3:
				setFirstSpriteParams(2, 3, 3, 6);

                this.bulletSprites[this.slotIndices[0]].level = 2;
                break;
            case 4:
                for (this.fontHeight = 0; this.fontHeight < this.currentSlot; this.fontHeight += 1) {
				setSpriteParams(4, 5, 5, 2);
                    this.bulletSprites[
                            this.slotIndices[this.fontHeight]].level = 3;
                    this.bulletSprites[
                            this.slotIndices[this.fontHeight]].frame = 0;
                }
                break;
            case 6:
                // Type 6 sets stats only for the five-way pattern 4; any other pattern leaves the
                // bullet as activated.
                if (pattern != 4)
                    break;
                for (this.fontHeight = 0; this.fontHeight < this.currentSlot; this.fontHeight += 1) {
					setSpriteParams(4, 3, 3, 2);
                    this.bulletSprites[this.slotIndices[this.fontHeight]].level = 2;
                }
                break;
            case 19:
				setFirstSpriteParams(4, 3, 3, 1);

                this.bulletSprites[
                        this.slotIndices[0]].level = 2;
                break;
            case 7:
            case 8:
				setFirstSpriteParams(2, 3, 3, 2);

                this.bulletSprites[this.slotIndices[0]].level = 2;
                break;
            case 11:
            case 17:
				setFirstSpriteParams(5, 3, 3, 2);

                this.bulletSprites[
                        this.slotIndices[0]].level = 4;
                this.bulletSprites[
                        this.slotIndices[0]].frame = 0;
                break;
            case 12:
				setFirstSpriteParams(5, 10, 10, 2);

                this.bulletSprites[
                        this.slotIndices[0]].level = 5;
                this.bulletSprites[
                        this.slotIndices[0]].frame = 0;
                break;
            case 13:
				setFirstSpriteParams(3, 3, 3, 7);

                this.bulletSprites[this.slotIndices[0]].level = 2;
                break;
            case 14:
            case 51:
                for (this.fontHeight = 0; this.fontHeight < this.currentSlot; this.fontHeight += 1) {
					setSpriteParams(3, 3, 3, 2); 

                    this.bulletSprites[this.slotIndices[this.fontHeight]].level = 2;
                }
                break;
            case 16:
			case 25:
            case 28:
				setFirstSpriteParams(4, 3, 3, 3); 
                this.bulletSprites[
                        this.slotIndices[0]].level = 2;
                break;
            case 21:
            case 23:
            case 24:
				setFirstSpriteParams(5, 3, 3, 2); 
                this.bulletSprites[this.slotIndices[0]].level = 2;
                break;
            case 26:
				setFirstSpriteParams(8, 5, 5, 3);

                this.bulletSprites[this.slotIndices[0]].level = 6;
                this.bulletSprites[this.slotIndices[0]].variant = 0;
                this.bulletSprites[this.slotIndices[0]].frame = 0;
                break;
            case 22:
				setFirstSpriteParams(5, 6, 6, 2);

                this.bulletSprites[this.slotIndices[0]].level = 0;
                break;
            case 27:
                // Type 27 fires a small level-2 shot with pattern 5 and a larger level-7 shot
                // otherwise.
                if (pattern == 5) {
					setFirstSpriteParams(2, 3, 3, 2);

                    this.bulletSprites[
                            this.slotIndices[0]].level = 2;
                } else {
					setFirstSpriteParams(6, 8, 8, 2);

                    this.bulletSprites[
                            this.slotIndices[0]].level = 7;
                    this.bulletSprites[
                            this.slotIndices[0]].frame = 0;
                }break;
			case 20:
				setFirstSpriteParams(3, 3, 3, 2);
				this.bulletSprites[
                        this.slotIndices[0]].level = 4;
                this.bulletSprites[
                        this.slotIndices[0]].frame = 0;
				break;
			}
            // Returns after the first free slot, so the outer loop never starts a second volley.
            return;
        }
    }

	/**
	 * Applies damage, half-size and lifetime to bulletSprites[slotIndices[fontHeight]]. The
	 * caller's loop must set fontHeight first.
	 */
	private void setSpriteParams(int damage, int halfWidth, int halfHeight, int lifetime)
	{
		this.bulletSprites[this.slotIndices[this.fontHeight]].damage = damage;
		this.bulletSprites[this.slotIndices[this.fontHeight]].halfWidth = halfWidth;
		this.bulletSprites[this.slotIndices[this.fontHeight]].halfHeight = halfHeight;
		this.bulletSprites[this.slotIndices[this.fontHeight]].speed = lifetime;
	
	}

	/**
	 * Same as setSpriteParams but always targets the first spawned bullet, slotIndices[0].
	 */
	private void setFirstSpriteParams(int damage, int halfWidth, int halfHeight, int lifetime)
	{
		this.bulletSprites[this.slotIndices[0]].damage = damage;
		this.bulletSprites[this.slotIndices[0]].halfWidth = halfWidth;
		this.bulletSprites[this.slotIndices[0]].halfHeight = halfHeight;
		this.bulletSprites[this.slotIndices[0]].speed = lifetime;
	
	}

/*
 * Draws every game screen into a fixed 176x208 area and keeps settings, a five-entry score table
 * and six save slots in a record store. paint picks a branch by screenState and calls drawing
 * helpers in a fixed back-to-front order. drawMenuItems and drawMenu lay pop-up lists over the
 * scene, and drawSoftKeys finishes with the bottom bar. loadProgress creates records 1 to 8 on
 * first run, and saveProgress only overwrites them, so loadProgress must run first. readInt and
 * writeInt give both methods the same big-endian layout, and insertScore edits topScores, which
 * saveProgress(1) writes to record 2.
 */
/*
 * The fields are shared between painting and saving: topScores holds the five high scores, and settings
 * holds the bytes stored as record 1.
 */
   static final String DOWNLOAD_DONE_TEXT = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
   static final String STORAGE_FULL_TEXT = "\u5b58\u50a8\u5668\u6ee1\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u6e05\u7406\u5b58\u50a8\u5668\u6587\u4ef6\u540e\u91cd\u8bd5\uff01";
   static final String[] POST_LABELS = {"\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a"};
   static final byte FLAG_ON = 1;
   static final String SENDING_TEXT = "\u6b63\u5728\u53d1\u9001\u6d88\u606f...";
   static final String RECEIVING_TEXT = "\u6b63\u5728\u63a5\u6536\u6570\u636e...";
   static final byte STEP_BACK = -4;
   public String textInput;
   protected int savedScore4;
   /**
    * Index of the first help line scrolled into view, counted in lines, not pixels.
    * Index of the first visible help line.
    */
   // 滚动偏移
    public int scrollOffset;
   private int stepCounter;
   Image backBufferImage;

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
               this.topScores[ii] = this.readInt(bs_, ii * 4);
            }
         } else {
            // Slot levels map to record level+1: level 2 reads record 3, level 7 reads record 8;
            // offsets follow the layout saveProgress writes.
            byte[] record = this.recordStore.getRecord(level + 1);
            this.player.lane = this.readInt(record, 0);
            this.player.score = this.readInt(record, 4);
            this.collectedItems[0] = this.readInt(record, 8);
            this.collectedItems[1] = this.readInt(record, 12);
            this.collectedItems[2] = this.readInt(record, 16);
            this.collectedItems[3] = this.readInt(record, 20);
            this.collectedItems[4] = this.readInt(record, 24);
            this.bombCount = this.readInt(record, 28);
            this.selectedSlot = this.readInt(record, 32);
            this.player.power = this.readInt(record, 36);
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
                  this.writeInt(bs_, ii * 4, this.topScores[ii]);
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
         this.mapWidth = this.player.lane;
         this.mapHeight = this.player.score;
         this.savedScore0 = this.collectedItems[0];
         this.savedScore1 = this.collectedItems[1];
         this.menuIndex = this.collectedItems[2];
         this.savedScore3 = this.collectedItems[3];
         this.savedScore4 = this.collectedItems[4];
         this.savedBonusCopy = this.bombCount;
         this.savedRankCopy = this.selectedSlot;
         this.savedP = this.player.power;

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

         this.mapWidth = this.player.lane;
         this.mapHeight = this.player.score;
         this.savedScore0 = this.collectedItems[0];
         this.savedScore1 = this.collectedItems[1];
         this.menuIndex = this.collectedItems[2];
         this.savedScore3 = this.collectedItems[3];
         this.savedScore4 = this.collectedItems[4];
         this.savedBonusCopy = this.bombCount;
         this.savedRankCopy = this.selectedSlot;
         this.savedP = this.player.power;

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
         if (this.topScores[item] < this.player.score) {
            // At index 4 there is nothing below to shift, so the last entry is simply overwritten.
            if (4 != item) {
               // Copies entries item to 3 and writes them back one place lower, dropping the old
               // fifth; with 50,40,30,20,10 and score 35, item is 2 and the table becomes
               // 50,40,35,30,20.
               int[] lower = new int[4 - item];
               System.arraycopy(this.topScores, item, lower, 0, lower.length);
               System.arraycopy(lower, 0, this.topScores, item + 1, lower.length);
            }

            this.topScores[item] = this.player.score;
            return;
         }

         ++item;
      }

   }

   // Big-endian int at the given offset.
   private int readInt(byte[] data, int offset) {
      // Masking each byte with 255 stops sign extension, so a byte of -1 adds 255 rather than
      // setting every high bit; offset+3 must be inside the array.
      return (data[0 + offset] & 255) << 24 | (data[1 + offset] & 255) << 16 | (data[2 + offset] & 255) << 8 | data[3 + offset] & 255;
   }

   /**
    * Inverse of readInt, high byte first; for example 19 is written as 0,0,0,19.
    */
   private void writeInt(byte[] data, int offset, int value) {
      data[0 + offset] = (byte)(value >> 24 & 255);
      data[1 + offset] = (byte)(value >> 16 & 255);
      data[2 + offset] = (byte)(value >> 8 & 255);
      data[3 + offset] = (byte)(value >> 0 & 255);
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
               if (!this.bossAlive || waveTable[this.stage - 1][this.keyRepeat] == 2 || this.stage == 3) {
                  this.paintSprites(g);
                  this.updateAndDrawBullets(g);
               }

               if (this.stage == 1 && this.charging) {
                  this.drawRowIcons(g);
               }

               // The player's overlay effects are drawn only while the player is not hidden; later
               // calls paint over earlier ones.
               if (!this.player.dead) {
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

                  if (this.stageCleared) {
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
            if (connectionMode == 0) {
               g.setColor(16711680);
            } else {
               g.setColor(16777215);
            }

            // Centring uses x = (176 - width) / 2 with anchor 20, TOP|LEFT; a 60-pixel label
            // starts at x 58.
            g.drawString("WAP\u65b9\u5f0f", (176 - defaultFont.stringWidth("WAP\u65b9\u5f0f")) / 2, 84, 20);
            if (connectionMode == 1) {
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
    * Five rows, 28 pixels apart from y 50, each a rank number and the matching topScores value;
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
         g.drawString(String.valueOf(this.topScores[ii]) + " " + "分", 32, 50 + ii * 28, 0);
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
    * Fills from bottomY to the screen's foot, then draws leftSoftKey at the bottom-left (anchor 36,
    * LEFT|BOTTOM) and rightSoftKey at the bottom-right (anchor 40, RIGHT|BOTTOM); a null string
    * leaves that corner empty.
    */
   private void drawSoftKeys(Graphics g) {
      g.setClip(0, 0, 176, 208);
      g.setColor(4821136);
      g.fillRect(0, this.bottomY, 176, 208 - this.bottomY);
      g.setColor(0);
      g.setFont(this.font);
      if (this.leftSoftKey != null) {
         g.drawString(this.leftSoftKey, 2, 208, 36);
      }

      if (this.rightSoftKey != null) {
         g.drawString(this.rightSoftKey, 174, 208, 40);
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

/*
 * Draws a shooting game's visual effects on a Nokia full-screen canvas: a timed three-ring aura
 * around the player, staged explosion frames at enemy positions, and a fixed pool of 30
 * short-lived effect objects. Effects are spawned at an enemy or at the player and then animated.
 * Plain images go through the Graphics argument, while rotated or flipped ones go through the
 * shared directGraphics field using Nokia DirectGraphics manipulation values. Several methods
 * share state through fields rather than parameters: spriteIndex selects the current enemy, effect
 * slot or bulletSprites entry, and counter2 selects the aura sub-image, so callers must set these
 * before drawing. A pooled effect's life runs from spawn, which sets a negative frame as a delay,
 * through updateAndDrawBullets counting frames 0 to 12, to the slot being freed.
 */
    

    // ---------------------------
    // 绘制逻辑
    // ---------------------------

    /**
     * 玩家周围的环绕效果（images[25..30]），播放 36 帧后结束
     */
    private void drawPlayerAura(Graphics g) {
        // Once 36 frames have played nothing is drawn; frameCount is not reset here, so the aura
        // stays off until other code lowers it.
        if (frameCount >= 36) {
            animating = false;
            return;
        }
        // Must be set before the drawRotatedImage calls below, which read counter2 to pick the
        // same sub-image; frame 7 gives 1, so images 26 and 29 are used.
        counter2 = frameCount % 3; // 三幅子图循环
        // 在各个方向上绘制环绕效果
        drawRotatedImage(25, player.x - 12, player.y + 20 + 36 - 36);
        drawRotatedImage(25, player.x - 12, player.y - 20 - 36 - 36);
        // The horizontal images use the unrotated sub-image, while the vertical ones above are
        // rotated by 90 through directGraphics.
        g.drawImage(images[25 + counter2], player.x + 24 + 36 - 36, player.y
                - 12, 0);
        g.drawImage(images[25 + counter2], player.x - 24 - 36 - 36, player.y
                - 12, 0);
        g.drawImage(images[28 + counter2], player.x + 16 + 28 - 28, player.y
                + 12 + 28 - 28, 0);
        // The diagonal images alternate between plain drawing and 90-degree rotation, so
        // neighbouring corners show the sub-image in different orientations.
        drawRotatedImage(28, player.x - 16 - 28 - 28, player.y + 12 + 28 - 28);
        drawRotatedImage(28, player.x + 16 + 28 - 28, player.y - 12 - 28 - 28);
        g.drawImage(images[28 + counter2], player.x - 16 - 28 - 28, player.y
                - 12 - 28 - 28, 0);

        // The second ring repeats the first eight positions pushed 72 pixels further out on the
        // axes and 56 on the diagonals. The third ring below adds the same step again but has no
        // left or right images.
        drawRotatedImage(25, player.x - 12, player.y + 20 + 36 - 36 + 72);
        drawRotatedImage(25, player.x - 12, player.y - 20 - 36 - 36 - 72);
        g.drawImage(images[25 + counter2], player.x + 24 + 36 - 36 + 72,
                player.y - 12, 0);
        g.drawImage(images[25 + counter2], player.x - 24 - 36 - 36 - 72,
                player.y - 12, 0);
        g.drawImage(images[28 + counter2], player.x + 16 + 28 - 28 + 56,
                player.y + 12 + 28 - 28 + 56, 0);
        drawRotatedImage(28, player.x - 16 - 28 - 28 - 56, player.y + 12 + 28
                - 28 + 56);
        drawRotatedImage(28, player.x + 16 + 28 - 28 + 56, player.y - 12 - 28
                - 28 - 56);
        g.drawImage(images[28 + counter2], player.x - 16 - 28 - 28 - 56,
                player.y - 12 - 28 - 28 - 56, 0);

        drawRotatedImage(25, player.x - 12, player.y + 20 + 36 - 36 + 72 + 72);
        drawRotatedImage(25, player.x - 12, player.y - 20 - 36 - 36 - 72 - 72);
        g.drawImage(images[28 + counter2], player.x + 16 + 28 - 28 + 56 + 56,
                player.y + 12 + 28 - 28 + 56 + 56, 0);
        drawRotatedImage(28, player.x - 16 - 28 - 28 - 56 - 56, player.y + 12
                + 28 - 28 + 56 + 56);
        drawRotatedImage(28, player.x + 16 + 28 - 28 + 56 + 56, player.y - 12
                - 28 - 28 - 56 - 56);
        g.drawImage(images[28 + counter2], player.x - 16 - 28 - 28 - 56 - 56,
                player.y - 12 - 28 - 28 - 56 - 56, 0);

        // Advances once per drawn call, so the aura lasts 36 calls and cycles its three sub-images
        // twelve times.
        frameCount++;
    }

    /**
     * 小爆炸动画（分阶段切帧）
     */
    private void drawSmallBlast(Graphics g, int zeroX, int zeroY) {
        // The frame ranges share their end points, so at frame 4 both images 38 and 39 are drawn,
        // the later on top; frames below 0 or above 12 draw nothing.
        if (0 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 4) {
            // Placed 8 pixels left of and above the enemy point, plus the zeroX/zeroY origin. With
            // autoFire the frame number is added to y, so at frame 10 it sits 10 pixels lower.
            g.drawImage(
                    images[38],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
        if (4 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 8) {
            g.drawImage(
                    images[39],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
        if (8 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 12) {
            g.drawImage(
                    images[40],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
    }

    /**
     * 大爆炸动画（分阶段切帧）
     */
    private void drawLargeBlast(Graphics g, int zeroX, int zeroY) {
        // Four stages over frames 0 to 12, with longer first and last stages; the shared end
        // points at 4, 6 and 9 draw two images on those frames.
        if (0 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 4) {
            // Same placement rule as the small blast, but offset 16 pixels up and left.
            g.drawImage(
                    images[41],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (4 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 6) {
            g.drawImage(
                    images[42],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (6 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 9) {
            g.drawImage(
                    images[43],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (9 <= enemies[spriteIndex].animTick
                && enemies[spriteIndex].animTick <= 12) {
            g.drawImage(
                    images[44],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].animTick : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
    }

    /**
     * 在当前敌人位置占用一个空闲槽位（frame 为负时先等待）
     */
    private void spawnEnemyBullet(int offsetX, int offsetY, int delay, int type) {
        // Takes the first inactive slot of the 30; if all are active the call does nothing.
        for (int i = 0; i < 30; i++) {
            if (bullets[i].active) {
                continue;
            }
            // Position comes from the enemy at spriteIndex, so spriteIndex must name a valid enemy
            // when this is called.
            bullets[i].x = enemies[spriteIndex].x + offsetX;
            bullets[i].y = enemies[spriteIndex].y + offsetY;
            bullets[i].active = true;
            // A negative frame is a delay: delay 5 gives -5, so updateAndDrawBullets skips
            // drawing for five calls before frame 0. delay 0 shows it on the next update.
            bullets[i].frame = 0 - delay;
            // Types 1 and 3 draw the small blast frames and any other value the large ones; types
            // below 3 also sink under autoFire.
            bullets[i].type = type;
            break;
        }
    }

    /**
     * 在玩家位置占用一个空闲槽位（frame 为负时先等待）
     */
    private void spawnPlayerBullet(int offsetX, int offsetY, int delay, int type) {
        // Same slot search and delay rule as spawnEnemyBullet, anchored on the player instead.
        for (int i = 0; i < 30; i++) {
            if (bullets[i].active) {
                continue;
            }
            bullets[i].x = player.x + offsetX;
            bullets[i].y = player.y + offsetY;
            bullets[i].active = true;
            bullets[i].frame = 0 - delay;
            bullets[i].type = type;
            break;
        }
    }

    /**
     * 更新并绘制对象池（含类型切换与消亡逻辑）
     */
    private void updateAndDrawBullets(Graphics g) {
        // Uses the shared spriteIndex field as its counter, overwriting the enemy index that other
        // methods read.
        for (spriteIndex = 0; spriteIndex < 30; spriteIndex++) {
            if (!bullets[spriteIndex].active) {
                continue;
            }
            // autoFire 开启时，类型小于 3 的对象 y 递增
            if (autoFire && bullets[spriteIndex].type < 3) {
                // This drift applies even while the effect is still waiting out its delay.
                bullets[spriteIndex].y += 1;
            }
            // 等待阶段
            if (bullets[spriteIndex].frame < 0) {
                // Delay ticks count up toward 0 and draw nothing on this call.
                bullets[spriteIndex].frame++;
                continue;
            }
            if (bullets[spriteIndex].type == 1
                    || bullets[spriteIndex].type == 3) {
                // 小图帧
                if (0 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 4) {
                    g.drawImage(images[38], bullets[spriteIndex].x - 8,
                            bullets[spriteIndex].y - 8, 0);
                }
                if (4 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 8) {
                    g.drawImage(images[39], bullets[spriteIndex].x - 8,
                            bullets[spriteIndex].y - 8, 0);
                }
                if (8 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 12) {
                    g.drawImage(images[40], bullets[spriteIndex].x - 8,
                            bullets[spriteIndex].y - 8, 0);
                }
            } else {
                // 大图帧
                if (0 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 4) {
                    g.drawImage(images[41], bullets[spriteIndex].x - 16,
                            bullets[spriteIndex].y - 16, 0);
                }
                if (4 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 6) {
                    g.drawImage(images[42], bullets[spriteIndex].x - 16,
                            bullets[spriteIndex].y - 16, 0);
                }
                if (6 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 9) {
                    g.drawImage(images[43], bullets[spriteIndex].x - 16,
                            bullets[spriteIndex].y - 16, 0);
                }
                if (9 <= bullets[spriteIndex].frame
                        && bullets[spriteIndex].frame <= 12) {
                    g.drawImage(images[44], bullets[spriteIndex].x - 16,
                            bullets[spriteIndex].y - 16, 0);
                }
            }
            // The frame advances after drawing, so frames 0 to 12 show over 13 calls. The slot is
            // freed when frame reaches 13, making it available to the spawn methods again.
            bullets[spriteIndex].frame++;
            if (bullets[spriteIndex].frame > 12) {
                bullets[spriteIndex].active = false;
            }
        }
    }

    // ---------------------------
    // 内部绘制/变换工具方法
    // ---------------------------

    private void drawDoubleImage(int imgIndex, int x, int y, int offsetX) {
        // Draws the image as is, then a horizontally flipped copy offsetX pixels to the right,
        // forming a mirrored pair.
        directGraphics.drawImage(images[imgIndex], x, y, 0, 0);
        directGraphics.drawImage(images[imgIndex], x + offsetX, y, 0, 8192);
    }

    /**
     * Adds counter2 to baseIndex, so it depends on drawPlayerAura having set counter2 for the
     * current frame; the image is rotated by 90.
     */
    private void drawRotatedImage(int baseIndex, int x, int y) {
        directGraphics.drawImage(images[baseIndex + counter2], x, y, 0, 90);
    }

    /**
     * Same rotation as drawRotatedImage, but with a fixed index that does not depend on counter2.
     */
    private void drawRotated90(int index, int x, int y) {
        directGraphics.drawImage(images[index], x, y, 0, 90);
    }

    /**
     * Even d uses baseIndex and odd d uses baseIndex+1, and each pair steps through rotations 0,
     * 270, 180 and 90. For example, d 5 draws images[baseIndex+1] rotated 180, and values outside
     * 0 to 7 draw nothing.
     */
    private void drawImageByDirection(int baseIndex, int d, int x, int y) {
        switch (d) {
        case 0:
            directGraphics.drawImage(images[baseIndex], x, y, 0, 0);
            break;
        case 1:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 0);
            break;
        case 2:
            directGraphics.drawImage(images[baseIndex], x, y, 0, 270);
            break;
        case 3:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 270);
            break;
        case 4:
            directGraphics.drawImage(images[baseIndex], x, y, 0, 180);
            break;
        case 5:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 180);
            break;
        case 6:
            directGraphics.drawImage(images[baseIndex], x, y, 0, 90);
            break;
        case 7:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 90);
            break;
        }
    }

    /**
     * frameIndex / 3 picks the rotation (0, 270, 180, 90) and frameIndex % 3 picks one of three
     * images, so frameIndex 7 draws images[baseIndex+1] rotated 180. The position is
     * bulletSprites[spriteIndex] shifted up and left by centerOffset, so spriteIndex must be set
     * first.
     */
    private void drawProjectileFrame(int baseIndex, int centerOffset,
            int frameIndex) {
        switch (frameIndex) {
        case 0:
            directGraphics.drawImage(images[baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 0);
            break;
        case 1:
            directGraphics.drawImage(images[1 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 0);
            break;
        case 2:
            directGraphics.drawImage(images[2 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 0);
            break;
        case 3:
            directGraphics.drawImage(images[baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 270);
            break;
        case 4:
            directGraphics.drawImage(images[1 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 270);
            break;
        case 5:
            directGraphics.drawImage(images[2 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 270);
            break;
        case 6:
            directGraphics.drawImage(images[baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 180);
            break;
        case 7:
            directGraphics.drawImage(images[1 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 180);
            break;
        case 8:
            directGraphics.drawImage(images[2 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 180);
            break;
        case 9:
            directGraphics.drawImage(images[baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 90);
            break;
        case 10:
            directGraphics.drawImage(images[1 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 90);
            break;
        case 11:
            directGraphics.drawImage(images[2 + baseIndex], bulletSprites[spriteIndex].x
                    - centerOffset, bulletSprites[spriteIndex].y - centerOffset, 0, 90);
            break;
        }
    }

    /**
     * t 0 draws baseIndex; 1 and 2 draw baseIndex+1 plain and horizontally flipped; 3 and 4 do the
     * same with baseIndex+2. Other values draw nothing.
     */
    private void drawMirroredImage(int baseIndex, int t, int x, int y) {
        switch (t) {
        case 0:
            directGraphics.drawImage(images[baseIndex], x, y, 0, 0);
            break;
        case 1:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 0);
            break;
        case 2:
            directGraphics.drawImage(images[baseIndex + 1], x, y, 0, 8192);
            break;
        case 3:
            directGraphics.drawImage(images[baseIndex + 2], x, y, 0, 0);
            break;
        case 4:
            directGraphics.drawImage(images[baseIndex + 2], x, y, 0, 8192);
            break;
        }
    }

    /**
     * Maps ten directions onto three images plus flips: 0 uses baseIndex; 1 and 9 use baseIndex+1;
     * 2, 3, 7 and 8 use baseIndex+2; 4 and 6 use baseIndex+1 flipped; 5 uses baseIndex flipped.
     * Both coordinates are shifted up and left by centerOffset, and other values draw nothing.
     */
    private void drawDirectionalFrame(int baseIndex, int centerOffset,
            int direction, int x, int y) {
        switch (direction) {
        case 0:
            directGraphics.drawImage(images[baseIndex], x - centerOffset, y - centerOffset, 0, 0);
            break;
        case 9:
        case 1:
            directGraphics.drawImage(images[1 + baseIndex], x - centerOffset, y - centerOffset, 0, 0);
            break;
        case 8:
        case 7:
        case 3:
        case 2:
            directGraphics.drawImage(images[2 + baseIndex], x - centerOffset, y - centerOffset, 0, 0);
            break;
        case 6:
        case 4:
            directGraphics.drawImage(images[1 + baseIndex], x - centerOffset, y - centerOffset, 0, 8192);
            break;
        case 5:
            directGraphics.drawImage(images[baseIndex], x - centerOffset, y - centerOffset, 0, 8192);
            break;
        }
    }

/*
 * Draws a full-screen game's enemies and its projectile and blast sprites on each paint. Each
 * sprite's image comes from the shared images array, chosen by its type or kind, its frame counter
 * and its variant, and offset from the sprite's x and y. An enemy in its animating state gets a
 * blast drawn instead of its image. On the first such paint, some enemy types also queue a fixed
 * burst of spawnEnemyBullet calls and clear boostFlag or bossMode. The field spriteIndex is the
 * cursor for both paint loops and for setFacing, which turns an offset to the player into one of
 * eight direction codes. Painting also advances per-sprite counters, so each paint call moves
 * these animations forward one step.
 */
/*
 * Extends FullCanvas, so it paints over the whole screen, and implements Runnable, Updatable and
 * CommandListener; the methods here form the drawing side, fed from the enemies and bulletSprites
 * pools.
 */

    // Draws the light enemy types first, then the heavy ones on top of them.
    private void paintSprites(Graphics g) {
        // Two passes run over the same 24 slots, and isHeavyType decides which pass takes each
        // enemy, so an active enemy is handled exactly once and heavy types end up on top. In each
        // slot, an enemy either shows its normal image or, while animating, a blast and one step
        // of animTick.
        spriteIndex = 0;
        while (spriteIndex < 24) {
            if (enemies[spriteIndex].active && !isHeavyType(enemies[spriteIndex].
                kind)) {
                // Types with no case here draw no body in this pass but still get their effect
                // overlay below. The negative offsets shift each image so that x and y sit at a
                // fixed point inside it.
                switch (enemies[spriteIndex].kind) {
                    case 0:
                        // Type 0 picks between two images only by its flipped flag; no frame
                        // counter is read.
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(enemies[spriteIndex].flagSet ? images[88] :
                                        images[89],
                                        enemies[spriteIndex].x - 8,
                                        enemies[spriteIndex].y - 8, 0);
                        } else {
                            // The blast helpers receive offsets (0, 0) here; only type 12 passes a
                            // non-zero y offset. animTick counts the paints since the blast began.
                            drawSmallBlast(g, 0, 0);
                            enemies[spriteIndex].animTick++;
                        }
                        break;
                    case 1:
                        if (!enemies[spriteIndex].animating) {
                            // frame / 4 % 2 alternates two images every four frames: frames 0–3
                            // show image 90, 4–7 show 91 and 8–11 show 90 again. frame is only
                            // read here, not advanced.
                            g.drawImage(images[90 +
                                        enemies[spriteIndex].frame / 4 % 2],
                                        enemies[spriteIndex].x - 12,
                                        enemies[spriteIndex].y - 12, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            enemies[spriteIndex].animTick++;
                        }
                        break;
                    // Types 2 and 7 share one pair of images and the same blast.
                    case 2:
                    case 7:
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(images[92 +
                                        enemies[spriteIndex].frame / 4 % 2],
                                        enemies[spriteIndex].x - 12,
                                        enemies[spriteIndex].y - 12, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            enemies[spriteIndex].animTick++;
                        }
                        break;
                    case 5:
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(images[98 +
                                        enemies[spriteIndex].frame / 4 % 2],
                                        enemies[spriteIndex].x - 24,
                                        enemies[spriteIndex].y - 24, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            // Bullets spawn only while animTick is still 0, and the increment
                            // after this block ends that on the next paint, so each blast fires
                            // its burst once. The four arguments go to spawnEnemyBullet unchanged.
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet( -11, 5, 2, 1);
                                spawnEnemyBullet(11, 1, 3, 2);
                                spawnEnemyBullet(0, -11, 7, 1);
                                spawnEnemyBullet( -6, 4, 8, 2);
                                spawnEnemyBullet(3, 4, 11, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                            // boostFlag is cleared on every blast paint of this type, not only the
                            // first.
                            boostFlag = false;
                        }
                        break;
                    case 10:
                        if (!enemies[spriteIndex].animating) {
                            // Single image drawn 8 pixels left of and 24 pixels above the sprite
                            // point.
                            g.drawImage(images[104], enemies[spriteIndex].x - 8,
                                        enemies[spriteIndex].y - 24, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(0, -8, 1, 1);
                                spawnEnemyBullet(0, 8, 3, 1);
                                spawnEnemyBullet(0, 1, 8, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 11:
                        if (!enemies[spriteIndex].animating) {
                            // A body image is drawn first, then a second image whose top-left sits
                            // 17 pixels below the usual 8-pixel offset from the sprite point.
                            g.drawImage(images[105], enemies[spriteIndex].x - 16,
                                        enemies[spriteIndex].y - 48, 0);
                            g.drawImage(images[119], enemies[spriteIndex].x - 8,
                                        enemies[spriteIndex].y - 8 + 17, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(0, 12, 1, 2);
                                spawnEnemyBullet(0, -13, 2, 2);
                                spawnEnemyBullet(1, 4, 7, 1);
                                spawnEnemyBullet( -1, -2, 9, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 12:
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(images[106], enemies[spriteIndex].x - 16,
                                        enemies[spriteIndex].y - 48, 0);
                            // variant decides the pieces above the base: 0 draws image 111 at both
                            // 29 and 16 pixels up, 1 keeps the upper 111 and puts image 110 at the
                            // lower height with a 12-pixel offset, 2 draws only image 110 at the
                            // upper height, and any other value leaves just the base.
                            if (enemies[spriteIndex].anim == 0) {
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 29, 0);
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 16, 0);
                            } else if (enemies[spriteIndex].anim == 1) {
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 29, 0);
                                g.drawImage(images[110],
                                            enemies[spriteIndex].x - 12,
                                            enemies[spriteIndex].y - 12 - 16, 0);
                            } else if (enemies[spriteIndex].anim == 2) {
                                g.drawImage(images[110],
                                            enemies[spriteIndex].x - 12,
                                            enemies[spriteIndex].y - 12 - 29, 0);
                            }
                        } else {
                            // This is the only enemy blast drawn with a y offset, of 10.
                            drawLargeBlast(g, 0, 10);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(3, 8, 1, 1);
                                spawnEnemyBullet( -3, -6, 2, 1);
                                spawnEnemyBullet(0, 22, 5, 2);
                                spawnEnemyBullet(0, -23, 5, 2);
                                spawnEnemyBullet(2, -9, 8, 1);
                                spawnEnemyBullet( -4, 0, 10, 2);
                                spawnEnemyBullet(1, 3, 12, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 15:
                        if (!enemies[spriteIndex].animating) {
                            // Drawn 16 pixels left of and 76 pixels above the sprite point, the
                            // largest upward offset used here.
                            g.drawImage(images[112], enemies[spriteIndex].x - 16,
                                        enemies[spriteIndex].y - 76, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(3, 38, 1, 2);
                                spawnEnemyBullet( -3, -36, 1, 2);
                                spawnEnemyBullet(1, 2, 3, 1);
                                spawnEnemyBullet(0, 12, 5, 2);
                                spawnEnemyBullet(0, -13, 5, 2);
                                spawnEnemyBullet(2, -5, 8, 1);
                                spawnEnemyBullet( -4, 4, 10, 1);
                                spawnEnemyBullet( -1, -31, 14, 2);
                                spawnEnemyBullet(2, 30, 15, 2);
                                spawnEnemyBullet( -2, -14, 17, 1);
                                spawnEnemyBullet(1, 17, 18, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                            boostFlag = false;
                        }
                        break;
                    case 16:
                        if (!enemies[spriteIndex].animating) {
                            // setFacing runs while painting and writes
                            // enemies[spriteIndex].direction, so turning toward the player happens
                            // once per paint. It relies on spriteIndex still pointing at this
                            // enemy.
                            setFacing(player.x - enemies[spriteIndex].x,
                                      player.y - enemies[spriteIndex].y);
                            drawImageByDirection(114,
                                                 enemies[spriteIndex].direction,
                                                 enemies[spriteIndex].x - 12,
                                                 enemies[spriteIndex].y - 12);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            enemies[spriteIndex].animTick++;
                        }
                        break;
                    case 17:
                        if (!enemies[spriteIndex].animating) {
                            // Stage 2 swaps in image 119 with a -8 y offset; every other stage
                            // uses image 121 at -10.
                            g.drawImage(images[stage != 2 ? 121 : 119],
                                        enemies[spriteIndex].x - 8,
                                        stage != 2 ?
                                        enemies[spriteIndex].y - 10 :
                                        enemies[spriteIndex].y - 8, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 18:
                        if (!enemies[spriteIndex].animating) {
                            // The y offset is built as -26 - 48, placing the image 74 pixels above
                            // the sprite point.
                            g.drawImage(images[113], enemies[spriteIndex].x - 24,
                                        enemies[spriteIndex].y - 26 - 48, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(8, 58, 1, 1);
                                spawnEnemyBullet( -3, -16, 1, 2);
                                spawnEnemyBullet(7, 112, 3, 2);
                                spawnEnemyBullet( -1, 70, 4, 1);
                                spawnEnemyBullet(0, 51, 5, 2);
                                spawnEnemyBullet(9, -1, 5, 2);
                                spawnEnemyBullet(2, 80, 8, 1);
                                spawnEnemyBullet( -2, 41, 9, 2);
                                spawnEnemyBullet(2, 63, 9, 2);
                                spawnEnemyBullet( -4, 100, 10, 1);
                                spawnEnemyBullet(0, 30, 12, 2);
                                spawnEnemyBullet( -9, 70, 14, 1);
                            }
                            // bossMode is cleared on every blast paint of this type, not only the
                            // first.
                            bossMode = false;
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 19:
                        if (!enemies[spriteIndex].animating) {
                            // This type is drawn by its aim field rather than by direction, and
                            // the call passes x and y without subtracting an offset, along with
                            // 12.
                            drawDirectionalFrame(116, 12,
                                                 enemies[spriteIndex].aim,
                                                 enemies[spriteIndex].x,
                                                 enemies[spriteIndex].y);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 20:
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(images[121], enemies[spriteIndex].x - 8,
                                        enemies[spriteIndex].y - 8, 0);
                        } else {
                            drawSmallBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 21:
                        if (!enemies[spriteIndex].animating) {
                            setFacing(player.x - enemies[spriteIndex].x,
                                      player.y - enemies[spriteIndex].y);
                            // Types 21 and 22 draw a fixed base image and then a direction-chosen
                            // image at the same corner, so only the top image turns toward the
                            // player.
                            g.drawImage(images[122], enemies[spriteIndex].x - 12,
                                        enemies[spriteIndex].y - 12, 0);
                            drawImageByDirection(134,
                                                 enemies[spriteIndex].direction,
                                                 enemies[spriteIndex].x - 12,
                                                 enemies[spriteIndex].y - 12);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 22:
                        if (!enemies[spriteIndex].animating) {
                            setFacing(player.x - enemies[spriteIndex].x,
                                      player.y - enemies[spriteIndex].y);
                            g.drawImage(images[123], enemies[spriteIndex].x - 12,
                                        enemies[spriteIndex].y - 12, 0);
                            drawImageByDirection(136,
                                                 enemies[spriteIndex].direction,
                                                 enemies[spriteIndex].x - 12,
                                                 enemies[spriteIndex].y - 12);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 27:
                        if (!enemies[spriteIndex].animating) {
                            // Drawn 48 pixels left of and 36 pixels above the sprite point.
                            g.drawImage(images[131], enemies[spriteIndex].x - 48,
                                        enemies[spriteIndex].y - 36, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(14, 28, 1, 1);
                                spawnEnemyBullet( -23, -16, 1, 2);
                                spawnEnemyBullet(7, -12, 3, 2);
                                spawnEnemyBullet( -1, 20, 4, 1);
                                spawnEnemyBullet(20, 0, 5, 2);
                                spawnEnemyBullet(9, -13, 5, 2);
                                spawnEnemyBullet( -22, 8, 8, 1);
                                spawnEnemyBullet( -12, -24, 9, 2);
                                spawnEnemyBullet(2, 5, 9, 2);
                                spawnEnemyBullet( -4, 11, 10, 1);
                                spawnEnemyBullet(0, 30, 12, 2);
                                spawnEnemyBullet( -9, -17, 14, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                            bossMode = false;
                        }
                        break;
                    case 28:
                        if (!enemies[spriteIndex].animating) {
                            setFacing(player.x - enemies[spriteIndex].x,
                                      player.y - enemies[spriteIndex].y);
                            // Faces the player exactly like type 16 but uses base image 132 for
                            // the direction lookup.
                            drawImageByDirection(132,
                                                 enemies[spriteIndex].direction,
                                                 enemies[spriteIndex].x - 12,
                                                 enemies[spriteIndex].y - 12);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                }
                // The effect overlay is drawn whether or not the enemy is animating. effectFrame /
                // 2 steps through images 61 to 64, two paints each: effectFrame 0–1 gives 61 and
                // 6–7 gives 64. Once incremented to 8, it and effectKind reset, so one overlay
                // lasts eight paints.
                if (enemies[spriteIndex].effectActive) {
                    g.drawImage(images[61 + enemies[spriteIndex].effectFrame / 2],
                                enemies[spriteIndex].x +
                                enemies[spriteIndex].offsetX - 8,
                                enemies[spriteIndex].y +
                                enemies[spriteIndex].offsetY - 12,
                                0);
                    ++enemies[spriteIndex].effectFrame;
                    if (enemies[spriteIndex].effectFrame > 7) {
                        enemies[spriteIndex].effectActive = false;
                        enemies[spriteIndex].effectKind = 0;
                        enemies[spriteIndex].effectFrame = 0;
                    }
                }
            }
            // spriteIndex is stepped only at the end of the body, so every helper called above
            // still sees the current slot.
            ++spriteIndex;
        }
        // Second pass over the same slots, heavy types only, so these draw over everything from
        // the first pass.
        spriteIndex = 0;
        while (spriteIndex < 24) {
            if (enemies[spriteIndex].active && isHeavyType(enemies[spriteIndex].
                kind)) {
                switch (enemies[spriteIndex].kind) {
                    case 3:
                    case 8:
                        if (!enemies[spriteIndex].animating) {
                            // The frame ranges 0–3, 4–7 and 8–11 alternate images 94 and 95, and
                            // from frame 12 on image 95 stays, since there is no further range.
                            if (enemies[spriteIndex].frame < 4) {
                                g.drawImage(images[94],
                                            enemies[spriteIndex].x - 16,
                                            enemies[spriteIndex].y - 12, 0);
                            } else if (enemies[spriteIndex].frame < 8) {
                                g.drawImage(images[95],
                                            enemies[spriteIndex].x - 16,
                                            enemies[spriteIndex].y - 12, 0);
                            } else if (enemies[spriteIndex].frame < 12) {
                                g.drawImage(images[94],
                                            enemies[spriteIndex].x - 16,
                                            enemies[spriteIndex].y - 12, 0);
                            } else {
                                g.drawImage(images[95],
                                            enemies[spriteIndex].x - 16,
                                            enemies[spriteIndex].y - 12, 0);
                            }
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 4:
                        if (!enemies[spriteIndex].animating) {
                            // The body image switches once, at frame 7: image 96 below it, 97 from
                            // 7 up.
                            if (enemies[spriteIndex].frame < 7) {
                                g.drawImage(images[96],
                                            enemies[spriteIndex].x - 12,
                                            enemies[spriteIndex].y - 8, 0);
                            } else {
                                g.drawImage(images[97],
                                            enemies[spriteIndex].x - 12,
                                            enemies[spriteIndex].y - 8, 0);
                            }
                            // When flipped, two copies of image 77 sit 10 pixels either side of
                            // the sprite point and 5 below it. frame % 4 of 0 or 1 draws them
                            // plain and 2 or 3 rotated, so they flip every two frames.
                            if (enemies[spriteIndex].flagSet) {
                                if (enemies[spriteIndex].frame % 4 < 2) {
                                    g.drawImage(images[77],
                                                enemies[spriteIndex].x + 10 - 8,
                                                enemies[spriteIndex].y + 5 - 8,
                                                0);
                                    g.drawImage(images[77],
                                                enemies[spriteIndex].x - 10 - 8,
                                                enemies[spriteIndex].y + 5 - 8,
                                                0);
                                } else {
                                    drawRotated90(77,
                                                  enemies[spriteIndex].x + 10 -
                                                  8,
                                                  enemies[spriteIndex].y + 5 -
                                                  8);
                                    drawRotated90(77,
                                                  enemies[spriteIndex].x - 10 -
                                                  8,
                                                  enemies[spriteIndex].y + 5 -
                                                  8);
                                }
                            }
                        } else {
                            // Unlike the other types, animTick is stepped before the blast is
                            // drawn.
                            ++enemies[spriteIndex].animTick;
                            drawSmallBlast(g, 0, 0);
                        }
                        break;
                    case 6:
                        if (!enemies[spriteIndex].animating) {
                            // Type 6 advances its own frame here, wrapping at 16. frame / 8 % 2
                            // holds image 100 for frames 0–7 and 101 for 8–15, so one paint is one
                            // animation step.
                            enemies[spriteIndex].frame =
                                (enemies[spriteIndex].frame + 1) % 16;
                            drawDoubleImage(100 +
                                            enemies[spriteIndex].frame / 8 % 2,
                                            enemies[spriteIndex].x - 48,
                                            enemies[spriteIndex].y - 24, 48);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet( -11, 3, 1, 1);
                                spawnEnemyBullet(11, -1, 2, 2);
                                spawnEnemyBullet(0, 7, 7, 1);
                                spawnEnemyBullet( -6, -4, 8, 2);
                                spawnEnemyBullet(3, -4, 11, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                            bossMode = false;
                        }
                        break;
                    // Types 13, 14 and 25 share image 107 and the same blast.
                    case 13:
                    case 14:
                    case 25:
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(images[107], enemies[spriteIndex].x - 16,
                                        enemies[spriteIndex].y - 12, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 23:
                    case 51:
                        if (!enemies[spriteIndex].animating) {
                            // variant is added to base image 124, so variant 2, for example, draws
                            // image 126; the variant must stay within the loaded slots.
                            g.drawImage(images[124 + enemies[spriteIndex].anim],
                                        enemies[spriteIndex].x - 16,
                                        enemies[spriteIndex].y - 12, 0);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 24:
                        if (!enemies[spriteIndex].animating) {
                            // Type 24 turns by its variant, not its direction field, and setFacing
                            // is never called for it.
                            drawImageByDirection(127,
                                                 enemies[spriteIndex].anim,
                                                 enemies[spriteIndex].x - 16,
                                                 enemies[spriteIndex].y - 16);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            ++enemies[spriteIndex].animTick;
                        }
                        break;
                    case 26:
                        if (!enemies[spriteIndex].animating) {
                            // frame % 2 switches between images 129 and 130 on every frame step.
                            drawDoubleImage(129 + enemies[spriteIndex].frame % 2,
                                            enemies[spriteIndex].x - 40,
                                            enemies[spriteIndex].y - 32, 40);
                        } else {
                            drawLargeBlast(g, 0, 0);
                            if (enemies[spriteIndex].animTick == 0) {
                                spawnEnemyBullet(8, 58, 1, 1);
                                spawnEnemyBullet( -3, -16, 1, 2);
                                spawnEnemyBullet(27, 12, 3, 2);
                                spawnEnemyBullet( -21, 15, 4, 1);
                                spawnEnemyBullet(0, 23, 5, 2);
                                spawnEnemyBullet(5, -15, 5, 2);
                                spawnEnemyBullet(2, 0, 8, 1);
                                spawnEnemyBullet( -2, 41, 9, 2);
                                spawnEnemyBullet(14, 15, 9, 2);
                                spawnEnemyBullet( -14, 12, 10, 1);
                                spawnEnemyBullet(1, 7, 12, 2);
                                spawnEnemyBullet( -9, 18, 14, 1);
                                spawnEnemyBullet(9, 18, 15, 1);
                            }
                            ++enemies[spriteIndex].animTick;
                            boostFlag = false;
                        }
                        break;
                }
                if (enemies[spriteIndex].effectActive) {
                    // Type 46 has no case in the switch above, so this overlay is all that can
                    // show for it, and only while its variant is 0.
                    if (enemies[spriteIndex].kind != 46 ||
                        enemies[spriteIndex].anim == 0) {
                        g.drawImage(images[61 + enemies[spriteIndex].effectFrame / 2],
                                    enemies[spriteIndex].x +
                                    enemies[spriteIndex].offsetX - 8,
                                    enemies[spriteIndex].y +
                                    enemies[spriteIndex].offsetY - 12,
                                    0);
                    }
                    // effectFrame advances even when the overlay image was skipped, so a hidden
                    // overlay still ends after eight paints.
                    ++enemies[spriteIndex].effectFrame;
                    if (enemies[spriteIndex].effectFrame > 7) {
                        enemies[spriteIndex].effectActive = false;
                        enemies[spriteIndex].effectKind = 0;
                        enemies[spriteIndex].effectFrame = 0;
                    }
                }
            }
            ++spriteIndex;
        }
    }

    // Maps the offset (dx, dy) to one of eight directions for the current enemy.
    private void setFacing(int dx, int dy) {
        // The method works on absolute values and records the signs in dirX and dirY; a zero
        // offset counts as positive.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else {
            dirX = 1;
        }
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else {
            dirY = 1;
        }
        // The ratio tests pick one of three codes as if the offset pointed right and down: 0 when
        // dy is at least 2.5 times dx, 7 when dy is at least 0.4 times dx, else 6. Example: dx 10,
        // dy 3 fails both 6 >= 50 and 15 >= 20, so the code is 6; dx 10, dy 10 gives 7; dx 0, dy 0
        // gives 0.
        if (2 * dy >= 5 * dx) {
            enemies[spriteIndex].direction = 0;
        } else if (5 * dy >= 2 * dx) {
            enemies[spriteIndex].direction = 7;
        } else {
            enemies[spriteIndex].direction = 6;
        }
        // Mirrors left to right: 0 stays 0, 7 becomes 1 and 6 becomes 2.
        if (dirX == -1) {
            enemies[spriteIndex].direction = (8 -
                                              enemies[spriteIndex].direction) %
                8;
        }
        // Mirrors top to bottom after the left-right step: 0 becomes 4, 1 becomes 3, 2 stays 2, 7
        // becomes 5 and 6 stays 6. With screen y growing downward, the codes run 0 down, 2 left, 4
        // up and 6 right, with the odd codes on the diagonals between.
        if (dirY == -1) {
            enemies[spriteIndex].direction = (8 -
                                              enemies[spriteIndex].direction +
                                              4) % 8;
        }
    }

    /**
     * Draws every active slot of bulletSprites, reusing spriteIndex as the cursor, so after it
     * runs spriteIndex no longer refers to an enemy. Kinds with no case draw nothing. The blast
     * sequences here free their own slot by clearing active, which the enemy blasts in
     * paintSprites do not do.
     */
    private void paintEffects(Graphics g) {
        spriteIndex = 0;
        while (spriteIndex < 40) {
            if (bulletSprites[spriteIndex].active) {
                switch (bulletSprites[spriteIndex].level) {
                    case 0:
                        // Kinds 0 and 1 use an 8-pixel offset; kind 2 uses a 4-pixel one.
                        g.drawImage(images[75], bulletSprites[spriteIndex].x - 8,
                                    bulletSprites[spriteIndex].y - 8, 0);
                        break;
                    case 1:
                        g.drawImage(images[102], bulletSprites[spriteIndex].x -
                                    8, bulletSprites[spriteIndex].y - 8, 0);
                        break;
                    case 2:
                        g.drawImage(images[76], bulletSprites[spriteIndex].x - 4,
                                    bulletSprites[spriteIndex].y - 4, 0);
                        break;
                    case 3:
                        // frame % 4 below 2 draws image 77 plain and otherwise rotated, so the
                        // bullet flips every two paints; frame is advanced here, one step per
                        // paint.
                        if (bulletSprites[spriteIndex].frame % 4 < 2) {
                            g.drawImage(images[77], bulletSprites[spriteIndex].x -
                                        8, bulletSprites[spriteIndex].y - 8, 0);
                        } else {
                            drawRotated90(77, bulletSprites[spriteIndex].x - 8,
                                          bulletSprites[spriteIndex].y - 8);
                        }
                        ++bulletSprites[spriteIndex].frame;
                        break;
                    case 4:
                    case 10:
                        if (!bulletSprites[spriteIndex].dead) {
                            // This call passes no coordinates, only base image 84, the value 8 and
                            // the slot's direction.
                            drawProjectileFrame(84, 8,
                                                bulletSprites[spriteIndex].
                                                facing);
                        } else {
                            // animTick is stepped before the range checks, so the first blast
                            // paint sees 1. The ranges share end points, so at ticks 4 and 8 two
                            // images are drawn together. At 12, image 40 is drawn and the slot is
                            // freed in the same paint, so the blast lasts 12 paints.
                            ++bulletSprites[spriteIndex].animTick;
                            if (0 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 4) {
                                g.drawImage(images[38],
                                            bulletSprites[spriteIndex].x - 8,
                                            bulletSprites[spriteIndex].y - 8, 0);
                            }
                            if (4 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 8) {
                                g.drawImage(images[39],
                                            bulletSprites[spriteIndex].x - 8,
                                            bulletSprites[spriteIndex].y - 8, 0);
                            }
                            if (8 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 12) {
                                g.drawImage(images[40],
                                            bulletSprites[spriteIndex].x - 8,
                                            bulletSprites[spriteIndex].y - 8, 0);
                            }
                            if (bulletSprites[spriteIndex].animTick >= 12) {
                                bulletSprites[spriteIndex].active = false;
                            }
                        }
                        break;
                    case 5:
                        if (!bulletSprites[spriteIndex].dead) {
                            // Directions 0 to 8 go through drawImageByDirection from base image
                            // 108; direction 9 draws image 110 and anything higher draws image
                            // 111.
                            if (bulletSprites[spriteIndex].facing < 9) {
                                drawImageByDirection(108,
                                                     bulletSprites[spriteIndex].
                                                     facing,
                                                     bulletSprites[spriteIndex].
                                                     x - 16,
                                                     bulletSprites[spriteIndex].
                                                     y - 16);
                            } else {
                                g.drawImage(images[
                                            bulletSprites[spriteIndex].
                                            facing != 9 ? 111 : 110],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16,
                                            0);
                            }
                        } else {
                            // Stepped the same way as the kind 4 blast, but with four images over
                            // 12 ticks: 41 for 1–4, 42 for 4–6, 43 for 6–9 and 44 for 9–12. On the
                            // shared ticks 4, 6 and 9, two images are drawn together.
                            ++bulletSprites[spriteIndex].animTick;
                            if (0 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 4) {
                                g.drawImage(images[41],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 6) {
                                g.drawImage(images[42],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 9) {
                                g.drawImage(images[43],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 12) {
                                g.drawImage(images[44],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (bulletSprites[spriteIndex].animTick >= 12) {
                                bulletSprites[spriteIndex].active = false;
                            }
                        }
                        break;
                    case 6:
                        // && binds tighter than ||, so variant 0 always draws image 78, while
                        // variant 1 draws it only on even frames and so blinks; frame is only read
                        // here. Variants 3 and 6 share image 80, and variants outside 0 to 7 draw
                        // nothing.
                        if (bulletSprites[spriteIndex].variant == 0 ||
                            bulletSprites[spriteIndex].variant == 1 &&
                            bulletSprites[spriteIndex].frame % 2 == 0) {
                            g.drawImage(images[78], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        } else if (bulletSprites[spriteIndex].variant == 2) {
                            g.drawImage(images[79], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        } else if (bulletSprites[spriteIndex].variant == 3 ||
                                   bulletSprites[spriteIndex].variant == 6) {
                            g.drawImage(images[80], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        } else if (bulletSprites[spriteIndex].variant == 4) {
                            g.drawImage(images[82], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        } else if (bulletSprites[spriteIndex].variant == 5) {
                            g.drawImage(images[83], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        } else if (bulletSprites[spriteIndex].variant == 7) {
                            g.drawImage(images[81], bulletSprites[spriteIndex].x -
                                        16, bulletSprites[spriteIndex].y - 16, 0);
                        }
                        break;
                    case 7:
                        if (!bulletSprites[spriteIndex].dead) {
                            // Kind 7 turns by its direction from base image 127, the same base
                            // that enemy type 24 uses, and shares the kind 5 blast sequence and
                            // timing.
                            drawImageByDirection(127,
                                                 bulletSprites[spriteIndex].
                                                 facing,
                                                 bulletSprites[spriteIndex].x -
                                                 16,
                                                 bulletSprites[spriteIndex].y -
                                                 16);
                        } else {
                            ++bulletSprites[spriteIndex].animTick;
                            if (0 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 4) {
                                g.drawImage(images[41],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (4 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 6) {
                                g.drawImage(images[42],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (6 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 9) {
                                g.drawImage(images[43],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (9 <= bulletSprites[spriteIndex].animTick &&
                                bulletSprites[spriteIndex].animTick <= 12) {
                                g.drawImage(images[44],
                                            bulletSprites[spriteIndex].x - 16,
                                            bulletSprites[spriteIndex].y - 16, 0);
                            }
                            if (bulletSprites[spriteIndex].animTick >= 12) {
                                bulletSprites[spriteIndex].active = false;
                            }
                        }
                        break;
                }
            }
            // spriteIndex is stepped last, so it stays on the current bullet slot for the helpers
            // called in the switch.
            ++spriteIndex;
        }
    }

/*
 * Runs a vertical shooter on a 176x208 full-screen canvas. Shared fields hold the player, enemy,
 * bullet and item sprite pools, and the flags and counters that describe play. initData allocates
 * the pools once, resetGame clears the player for a new game, and prepareNextStage advances the
 * stage and clears every pool. The draw helpers build the HUD by cutting strips out of the shared
 * images array. keyPressed routes each key according to screenState: to dialog and menu handlers,
 * to movement and fire flags read elsewhere, or to the SMS and network screens. wrapText is a
 * standalone line splitter.
 */

	static final byte UNIT = 1;

	static final byte EXIT_KEY_BYTE = -4;
	public int loopIndex;
	public int drawIndex;
	public int slotIndex;
	public int stageFrame;
	public boolean specialFlag;
	public int iconRow;
	private int frameDelay;
	int temp;

	private void drawRowIcons(Graphics g) {
		// Values above 18 are pulled down to 16, 17 or 18 while keeping the same remainder mod 3.
		// The loop then steps down by 3, so comboTimer 22 becomes 16 and draws rows 16, 13, 10, 7,
		// 4 and 1, each 6 px lower per row unit below the boss sprite.
		iconRow = comboTimer;
		if (iconRow > 18 && iconRow % 3 == 0) {
			iconRow = 18;
		}

		if (iconRow > 18 && iconRow % 3 == 1) {
			iconRow = 16;
		}

		if (iconRow > 18 && iconRow % 3 == 2) {
			iconRow = 17;
		}

		for (; iconRow >= 0; iconRow -= 3) {
			g.drawImage(images[pickBlockFrame(iconRow)],
					enemies[bossSlot].x - 16,
					enemies[bossSlot].y + 12 - 16 + (iconRow * 6),
					0);
		}

	}

	private void drawItems(Graphics g) {
		// Only the first five enemies2 entries are drawn; frame 1 maps to images[45], and the
		// position is shifted up-left by offset minus 2.
		for (drawIndex = 0; drawIndex < 5; drawIndex++) {
			if (enemies2[drawIndex].active) {
				g.drawImage(images[45 + enemies2[drawIndex].kind - 1],
						enemies2[drawIndex].x
								- enemies2[drawIndex].halfWidth + 2,
						enemies2[drawIndex].y
								- enemies2[drawIndex].halfWidth + 2, 0);
			}
		}
	}

	private void drawScore(Graphics g) {

		// Caps the score at seven digits so it never runs past the seven 8 px digit cells.
		if (player.score > 9999999) {
			player.score = 9999999;
		}

		// Digits are drawn right to left from x 152. In strip images[60], digit d from 1 to 9 sits
		// at source x (d-1)*8 and zero sits at 72. Score 305 draws 5 at x 152, 0 at 144 and 3 at
		// 136, then returns once remaining reaches 0, so leading zeros never appear.
		int remaining = player.score;
		for (drawIndex = 0; drawIndex < 7; drawIndex++) {
			if (remaining == 0) {
				// A score of exactly 0 still shows a single zero digit.
				if (drawIndex == 0) {
					drawClippedImage(g, 152, 3, images[60], 72, 0, 8, 10);
				}

				return;
			}
			if (remaining % 10 != 0) {
				drawClippedImage(g, 152 - (drawIndex * 8), 3, images[60],
						((remaining % 10) * 8) - 8, 0, 8, 10);
			} else {
				drawClippedImage(g, 152 - (drawIndex * 8), 3, images[60], 72, 0, 8,
						10);
			}
			remaining /= 10;
		}

	}

	private void drawSelectedSlot(Graphics g) {
		if (bombCount != 0) {
			// Uses the same x formula as drawSlots, so slot 0 lands at x 159 and each further slot
			// sits 17 px to the left.
			g.drawImage(images[59], 176 - (17 * (selectedSlot + 1)), 191, 0);
		}
	}

	private void drawSlots(Graphics g) {
		for (slotIndex = 0; slotIndex < 5; slotIndex++) {
			if (collectedItems[slotIndex] != 0) {
				g.drawImage(images[47 + collectedItems[slotIndex] - 3],
						176 - (17 * (slotIndex + 1)), 191, 0);
			}
		}

	}

	private void drawPanel(Graphics g) {
		if (!bossAlive) {
			g.drawImage(images[53], 2, 196, 0);
		}
		g.drawImage(images[50], 2, 3, 0);
		// The boss bar appears only while boostFlag or bossMode is set and bossWarned is still
		// false.
		if ((boostFlag || bossMode) && !bossWarned) {
			g.drawImage(images[56], 1, 14, 0);
			drawProgressBar(g);
		}
	}

	private void drawProgressBar(Graphics g) {
		// Turns the boss's power into a fill width in pixels, using a different ratio per stage
		// and per boostFlag. Stage 1 without boost uses power*2/3, so power 30 gives 20 px.
		switch (stage) {
		case 1:
			if (boostFlag) {
				temp = enemies[bossSlot].hp;
			} else {
				temp = enemies[bossSlot].hp * 2 / 3;
			}
			break;

		case 2:
			temp = enemies[bossSlot].hp / 2;
			break;

		case 3:
			if (boostFlag) {
				temp = enemies[bossSlot].hp * 2 / 5;
			} else {
				temp = enemies[bossSlot].hp / 6;
			}
			break;
		}
		if (settings[2] != 0) {
			// Multiplies before dividing so the integer result keeps precision: 31 becomes 62,
			// then 20.
			temp *= 2;
			temp /= 3;
		}
		animFrame = (animFrame + 1) % 8;
		// The track is 120 px wide from x 31, with yellow fill of width temp and the rest drawn as
		// track. At 20 px or less it turns red on frames 5, 6 and 7 of every 8, which warns that
		// the boss is nearly beaten.
		if (temp > 20 || animFrame < 5) {
			g.drawImage(images[57], 28, 16, 0);
			g.setColor(0x535970);
			g.fillRect(31 + temp, 19, 120 - temp, 2);
		} else {
			g.drawImage(images[58], 28, 16, 0);
			g.setColor(0xff6e70);
			g.fillRect(31 + temp, 19, 120 - temp, 2);
		}
		g.setColor(0xfff000);
		g.fillRect(31, 19, temp, 2);
	}

	private void drawSmsPrompt(Graphics g) {
		g.setFont(bigFont);

		// Clamps power to 0..19 before drawing, so the bar, at 3 px per point, never exceeds 57
		// px.
		if (player.power > 19) {
			player.power = 19;
		}

		if (player.power < 0) {
			player.power = 0;
		}

		animTick = (animTick + 1) % 8;
		// The bar blinks red only when power is 4 or less and the player is still active.
		if (player.power > 4 || animTick < 5
				|| !player.active) {
			g.drawImage(images[51], 28, 4, 0);
			g.setColor(0x804834);
			g.fillRect(31 + player.power * 3, 7,
					57 - player.power * 3, 2);
		} else {
			g.drawImage(images[52], 28, 4, 0);
			g.setColor(0xff6034);
			g.fillRect(31 + player.power * 3, 7,
					57 - player.power * 3, 2);
		}
		g.setColor(0x06ff00);
		g.fillRect(31, 7, player.power * 3, 2);
		promptBlink++;
		// The prompt shows for 5 of every 10 calls, which makes it blink; it is placed against the
		// right edge of the 176 px screen.
		if (promptBlink % 10 < 5) {
			g.setColor(0xff00);
			g.setFont(bigFont);
			g.drawString("按#键发送短信", 176 - bigFont.stringWidth("按#键发送短信"), 0,
					20);
		}
	}

	private void drawEnergyBar(Graphics g) {
		if (!blinkFlag) {
			for (int i = 0; i < 17; i++) {
				// There are 17 cells, each 3 px wide, starting at x 28. The first enemyKills cells
				// come from source x 0 of images[54] and the rest come from source x 30.
				if (i < enemyKills) {
					drawClippedImage(g, 28 + (i * 3), 197, images[54], 0, 0, 3,
							8);
				} else {
					drawClippedImage(g, 28 + (i * 3), 197, images[54], 30, 0, 3,
							8);
				}
			}

		} else {
			// While blinkFlag is set, every cell alternates between images[55] and images[54]
			// every 4 frames, whatever enemyKills holds.
			blinkPhase = (blinkPhase + 1) % 8;
			if (blinkPhase < 4) {
				for (int i = 0; i < 17; i++) {
					drawClippedImage(g, 28 + (i * 3), 197, images[55], 0, 0, 3,
							8);
				}

			} else {
				for (int i = 0; i < 17; i++) {
					drawClippedImage(g, 28 + (i * 3), 197, images[54], 0, 0, 3,
							8);
				}

			}
		}
	}

	private void drawTitleText(Graphics g, String text, int fillColor,
			int shadowColor) {
		g.setFont(boldFont);
		// Drawing the shadow colour one pixel left, right, below and above before the fill colour
		// at the centre gives the text a one-pixel outline; x 88 is half the 176 px width.
		g.setColor(shadowColor);
		int y = 104;
		g.drawString(text, 87, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 89, y, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 88, y + 1, Graphics.HCENTER | Graphics.TOP);
		g.drawString(text, 88, y - 1, Graphics.HCENTER | Graphics.TOP);

		g.setColor(fillColor);
		g.drawString(text, 88, y, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawStartText(Graphics g) {
		drawTitleText(g, "游戏开始", 0xfcfcfc, 0xfe);
	}

	private void drawEndText(Graphics g) {

		drawTitleText(g, "游戏结束", 0xff2000, 0x793311);
		drawSoftKeys(g);

	}

	private void drawPassText(Graphics g) {
		drawTitleText(g, "过 关", 0xfcfcfc, 0xfe);
	}

	private void drawClippedImage(Graphics g, int x, int y, Image img,
			int clipX, int clipY, int clipW, int clipH) {
		// Draws the clipW x clipH region at (clipX, clipY) of img at (x, y) by clipping to the
		// target box and shifting the image. It then restores a full-screen clip, so callers never
		// keep a clip of their own across this call.
		g.setClip(x, y, clipW, clipH);
		g.drawImage(img, x - clipX, y - clipY, 0);
		g.setClip(0, 0, 176, 208);
	}

	private void initData() {
		// Must run before resetGame or prepareNextStage, because both dereference these arrays and
		// sprites.
		player = new Sprite();
		actors = new Sprite[26];
		enemies = new Sprite[25];
		bulletSprites = new Sprite[41];
		enemies2 = new Sprite[6];
		bullets = new Sprite[31];
		collectedItems = new int[5];
		shotSlots = new int[26];
		slotIndices = new int[41];

		player.halfWidth = 3;
		player.halfHeight = 3;
		player.damage = 2;
		player.dead = false;

		for (loopIndex = 0; loopIndex < 26; loopIndex++) {
			actors[loopIndex] = new Sprite();
		}

		for (loopIndex = 0; loopIndex < 25; loopIndex++) {
			enemies[loopIndex] = new Sprite();
		}

		for (loopIndex = 0; loopIndex < 41; loopIndex++) {
			bulletSprites[loopIndex] = new Sprite();
		}

		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			enemies2[loopIndex] = new Sprite();
		}

		for (loopIndex = 0; loopIndex < 31; loopIndex++) {
			bullets[loopIndex] = new Sprite();
		}

		for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			collectedItems[loopIndex] = 0;
		}

		stage = 0;
	}

	private void resetGame() {
		player.active = true;
		player.lane = 0;
		player.power = 19;
		player.dead = false;
		player.score = 0;
		for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			collectedItems[loopIndex] = 0;
		}

		stage = 0;
		selectedSlot = 0;
		bombCount = 0;
		finalStage = false;
	}

	private void nextLevel() {
		// The stage is incremented first so that the images loaded below belong to the new stage.
		// Stage 1 loads indices 1, 4, 7, 10, 13 and 16.
		stage++;
		// Asks for collection before loading the new stage images, to free memory held by the old
		// ones.
		System.gc();
		for (int i = 0; i < 6; i++) {
			loadLayerTiles(stage + 3 * i);
		}
		distanceTravelled = 0;
		player.x = 88;
		player.y = 172;
		levelIndex = 0;
		bossPhase = 0;
		for (loopIndex = 0; loopIndex < 25; loopIndex++) {
			actors[loopIndex].active = false;
		}
		for (loopIndex = 0; loopIndex < 24; loopIndex++) {
			enemies[loopIndex].active = false;
		}
		for (loopIndex = 0; loopIndex < 40; loopIndex++) {
			bulletSprites[loopIndex].active = false;
		}
		for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			enemies2[loopIndex].active = false;
		}
		for (loopIndex = 0; loopIndex < 30; loopIndex++) {
			// Each stage starts with no sprites active, and every flag, timer and the
			// invincibility are cleared.
			bullets[loopIndex].active = false;
		}
		charging = false;
		comboTimer = 0;
		hintShown = false;
		effectActive = false;
		animating = false;
		boostFlag = false;
		bossMode = false;
		dialogPending = false;
		busy = false;
		alertFlag = false;
		specialFlag = false;
		shieldActive = false;
		bossWarned = false;
		stageCleared = false;
		blinking = false;
		blinkFlag = false;
		blinkPhase = 0;
		abortRequested = false;
		enemyKills = 0;
		bossAlive = false;
		pauseFlag = false;
		fading = false;
		comboCount = 0;
		storyTimer = 0;
		inGameFlag = false;
		confirmDialogOpen = false;
		waveCount = 0;
		hitCount = 0;
		eventCode = 16;
		deathTimer = 0;
		pageIndex = 0;
		player.invincible = false;
	}

	// Splits text into lines no wider than maxWidth; '&' forces a line break,
	// '~' marks an extra break point and is removed from the line.
	public static String[] wrapText(Font font, String text, int maxWidth) {
		int countAmpEst;
		int spaceIndex;
		int nextTildeIndex;
		int nextAmpIndex;
		int breakIndex;
		int start;
		int lineCount;

		String[] lines;
		final int length = text.length();
		// Initial capacity is three lines per maxWidth of total text width, with at least 10; the
		// array doubles when it fills up.
		countAmpEst = font.stringWidth(text) / maxWidth;
		countAmpEst *= 3;
		if (countAmpEst < 10) {
			countAmpEst = 10;
		}
		lines = new String[countAmpEst];
		lineCount = 0;
		boolean forceSpace = false;
		start = 0;
		spaceIndex = 0;
		nextAmpIndex = text.indexOf('&');
		if (-1 == nextAmpIndex) {
			nextAmpIndex = length;
		}
		do {
			// spaceIndex is the end of the line candidate. The code takes the next space or '~',
			// whichever comes first.
			nextTildeIndex = text.indexOf('~', spaceIndex + 1);
			spaceIndex = text.indexOf(' ', spaceIndex + 1);
			if (-1 == spaceIndex) {
				spaceIndex = length;
			}
			if (nextTildeIndex != -1 && nextTildeIndex < spaceIndex) {
				spaceIndex = nextTildeIndex;
			}
			// breakIndex is the following break point, or the next '&' if that is nearer. It lets
			// the code check whether adding the next word would overflow.
			breakIndex = spaceIndex;
			if (-1 != breakIndex) {
				nextTildeIndex = text.indexOf('~', breakIndex + 1);
				breakIndex = text.indexOf(32, breakIndex + 1);
				if (-1 == breakIndex) {
					breakIndex = length;
				}
				if (nextTildeIndex != -1 && nextTildeIndex < breakIndex) {
					breakIndex = nextTildeIndex;
				}
				if (nextAmpIndex != length) {
					nextTildeIndex = text.indexOf(38, spaceIndex + 1);
					if (nextTildeIndex < breakIndex) {
						breakIndex = nextTildeIndex;
					}
				}
			}
			// A '&' at or before the candidate forces a line to end there, and the search moves on
			// to the next '&'. When none is left, nextAmpIndex equals length, so reaching the end
			// of the text also flushes the final piece as a forced line.
			if (nextAmpIndex <= spaceIndex) {
				forceSpace = true;
				spaceIndex = nextAmpIndex;
				nextAmpIndex = text.indexOf(38, nextAmpIndex + 1);
				if (-1 == nextAmpIndex) {
					nextAmpIndex = length;
				}
			}
			// A line is emitted only when forced or when text through the next word would be wider
			// than maxWidth; otherwise the candidate grows by one word.
			if (forceSpace
					|| maxWidth < font.substringWidth(text, start, breakIndex
							- start)) {
				forceSpace = false;
				if (maxWidth < font.substringWidth(text, start, spaceIndex
						- start)) {
					// A segment too wide by itself, such as one long word, is cut character by
					// character until it fits within maxWidth - 10. The decrement here and the
					// increment below make the next line start at the first character that was
					// cut, so nothing is lost.
					do {
						spaceIndex--;
					} while (maxWidth - 10 < font.substringWidth(text, start,
							spaceIndex - start));
					lines[lineCount] = text.substring(start, spaceIndex);
					// A '&' taken above as this line's end lies past the cut, so the next line
					// searches for it again from the cut.
					nextAmpIndex = text.indexOf(38, spaceIndex);
					if (-1 == nextAmpIndex) {
						nextAmpIndex = length;
					}
					spaceIndex--;
				} else {
					lines[lineCount] = text.substring(start, spaceIndex);
					// Removes the first '~' kept inside an emitted line.
					int tildeInLine = lines[lineCount].indexOf('~');
					if (tildeInLine != -1) {
						lines[lineCount] = lines[lineCount].substring(0,
								tildeInLine)
								+ lines[lineCount].substring(tildeInLine + 1);
					}
				}
				lineCount++;
				if (lineCount >= countAmpEst) {
					String[] temp_lines = new String[countAmpEst];
					System.arraycopy(lines, 0, temp_lines, 0, countAmpEst);
					countAmpEst *= 2;
					lines = new String[countAmpEst];
					System.arraycopy(temp_lines, 0, lines, 0,
							temp_lines.length);
					temp_lines = null;
				}
				// Steps past the space, '~' or '&' that ended the line, so that character appears
				// in no line.
				spaceIndex++;
				start = spaceIndex;
			}
		} while (spaceIndex < length);

		// Copies the lines into an array of exactly lineCount entries, dropping the spare
		// capacity.
		String[] temp_lines = new String[lineCount];
		System.arraycopy(lines, 0, temp_lines, 0, lineCount);
		return temp_lines;
	}

	protected void keyPressed(int keyCode) {
		switch (screenState) {
		case 1:
			repaint();
			break;

		case 2:
			// With no dialog open, key -7 opens the save dialog and sets bossActive, and key -6
			// only sets bossActive; both put the cursor on row 1. After that, keys go to
			// handleMenuKey. An open dialog takes keys in priority order: caseFlag, formFlag,
			// confirmDialogOpen, then the option handler.
			if (!formFlag && !confirmFlag && !caseFlag && !confirmDialogOpen) {

				if (keyCode == -7 && !bossActive) {
					openSaveDialog();
					bossActive = true;
					cursor = 1;
				} else if (!bossActive) {
					if (keyCode == -6) {
						bossActive = true;
						cursor = 1;
					}
				} else {
					handleMenuKey(keyCode);
				}
			} else {
				if (caseFlag) {
					handleSaveKey(keyCode);
				} else if (formFlag) {
					handleReplyKey(keyCode);
				} else if (confirmDialogOpen) {
					handleDialogKey(keyCode);
				} else {
					handleOptionKey(keyCode);
				}
			}
			break;

		case 3:
			// During play, # switches to refill screen 778, but only while the player has power
			// left.
			if (player.power > 0 && keyCode == KEY_POUND) {
				screenState = 778;
				repaint();
			}
			if (inGameFlag) {
				if (!formFlag && !confirmFlag && !caseFlag
						&& !confirmDialogOpen) {
					if (bossWarned) {
						handleMenuKey(keyCode);
					} else {
						handleMainKey(keyCode);
					}
				} else {
					if (caseFlag) {
						handleSaveKey(keyCode);
					} else if (formFlag) {
						handleReplyKey(keyCode);
					} else if (confirmDialogOpen) {
						handleDialogKey(keyCode);
					} else {
						handleOptionKey(keyCode);
					}
				}
			} else {
				// Gameplay keys only set movement and fire flags plus eventCode, which are
				// consumed outside this method. Digit keys and the direction codes map to the same
				// flags.
				eventCode = keyCode;
				switch (keyCode) {
				case -7:
					// Stops the music and opens the in-game menu, with the cursor on item 1 after
					// a boss warning and on item 0 otherwise.
					stopTrack();
					inGameFlag = true;
					if (bossWarned) {
						cursor = 1;
					} else {
						cursor = 0;
					}

					break;

				case -5:
				case KEY_NUM5:
					fireKey = true; // 直接发射

					break;

				case -4:
				case KEY_NUM6:
					RIGHT = true;
					break;

				case -3:
				case KEY_NUM4:
					LEFT = true;
					break;

				case -2:
				case KEY_NUM8:
					DOWN = true;
					break;

				case -1:
				case KEY_NUM2:
					UP = true;
					break;

				case KEY_NUM1:
					autoFire2 = true;
					break;

				case KEY_NUM3:
					fireHeld = true;
					break;
				}
			}
			break;

		case 4:
			if (inGameFlag) {
				System.out.println("11111");
				if (!formFlag && !confirmFlag && !caseFlag
						&& !confirmDialogOpen) {

					System.out.println("22222");
					handleMainKey(keyCode);
				} else {
					if (caseFlag) {
						System.out.println("333333");
						handleSaveKey(keyCode);
					} else if (formFlag) {
						System.out.println("4444444");
						handleReplyKey(keyCode);
					} else if (confirmDialogOpen) {
						handleDialogKey(keyCode);
					} else {
						handleOptionKey(keyCode);
					}
				}
			} else {
				// Key -7 pauses here only once bossPhase is nonzero; every key is recorded in
				// eventCode and sets hitCounted.
				if (keyCode == -7 && bossPhase != 0) {
					stopTrack();
					inGameFlag = true;
					cursor = 0;
				}
				eventCode = keyCode;
				hitCounted = true;
			}
			break;

		case 6:
			handleScrollKey(keyCode);
			break;

		case 7:
		case 8:
			// Only keys -7 and -5 leave these screens, returning to returnState.
			if (keyCode != -7 && keyCode != -5) {
				break;
			}
			screenState = returnState;
			break;

		case 777:

			// Star plus a successful sendSms saves progress and resumes play in the stage the
			// tally has already moved to. bossPhase is set to -1 and then incremented, so it
			// becomes 0. A failed send, or #, runs the game-over sequence once: ten bullet bursts,
			// insertScore, progress saved as 1, and back to the title through openMenu.
			if (keyCode == KEY_STAR && sendSms(gameCode, answerCode)) {
				if (settings[2] == 0) {
					saveProgress(stage + 1);
				} else {
					saveProgress(stage + 4);
				}
				if (stage != 4) {
					screenState = 3;
					bossPhase = -1;
					this.playTrack(1);
					roundCount++;
					bossPhase++;
					repaint();
					sleepFor(100);
				}
			} else if (keyCode == KEY_STAR) {
				this.playTrack(6);
				player.deathTimer = 0;
				player.dead = true;
				this.insertScore();
				this.saveProgress(1);
				spawnPlayerBullet(8, 8, 1, 3);
				spawnPlayerBullet(-3, -6, 1, 4);
				spawnPlayerBullet(7, -12, 3, 4);
				spawnPlayerBullet(-9, 5, 4, 3);
				spawnPlayerBullet(5, -13, 5, 4);
				spawnPlayerBullet(-5, -15, 6, 3);
				spawnPlayerBullet(10, 13, 6, 4);
				spawnPlayerBullet(-15, 15, 7, 4);
				spawnPlayerBullet(2, 2, 8, 3);
				spawnPlayerBullet(-2, -1, 9, 4);
				openMenu();
				repaint();
			}
			if (keyCode == KEY_POUND) {
				this.playTrack(6);
				player.deathTimer = 0;
				player.dead = true;
				this.insertScore();
				this.saveProgress(1);
				spawnPlayerBullet(8, 8, 1, 3);
				spawnPlayerBullet(-3, -6, 1, 4);
				spawnPlayerBullet(7, -12, 3, 4);
				spawnPlayerBullet(-9, 5, 4, 3);
				spawnPlayerBullet(5, -13, 5, 4);
				spawnPlayerBullet(-5, -15, 6, 3);
				spawnPlayerBullet(10, 13, 6, 4);
				spawnPlayerBullet(-15, 15, 7, 4);
				spawnPlayerBullet(2, 2, 8, 3);
				spawnPlayerBullet(-2, -1, 9, 4);
				openMenu();
				repaint();
			}
			repaint();
			break;

		case 778:
			// A successful send on # adds 9 power, capped at 19. In every case play resumes on
			// screen 3 with track 1, and roundCount advances; bossPhase is left alone, since the
			// spawn loop waits for the exact tick of the next row.
			if (keyCode == KEY_POUND
					&& sendSms(gameCode, alternateAnswerCode)) {
				player.power += 9;
				if (player.power > 19)
					player.power = 19;
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				sleepFor(100);
				repaint();
			} else if (keyCode != KEY_STAR) {
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				repaint();
				sleepFor(100);
				repaint();
			}

			if (keyCode == KEY_STAR) {
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				repaint();
				sleepFor(100);
			}
			break;

		case 887:
			switch (keyCode) {

			case -5:

				// Key -5 confirms the choice: 0 selects serverUrl and 1 selects directServerUrl, then
				// the screen moves to menu 888. Keys -2 and -1 move connectionMode within 0..1.
				if (connectionMode == 0) {

					baseUrl = serverUrl;
				} else if (connectionMode == 1) {

					baseUrl = directServerUrl;
				}
				screenState = 888;
				break;

			case -2:
				if (connectionMode < 1) {
					connectionMode++;
				}

				break;

			case -1:
				if (connectionMode > 0)
					connectionMode--;
				break;

			}

			repaint();
			break;

		case 888:
			switch (keyCode) {
			case -7:
				screenState = returnState;
				break;

			case -5:
				// Item 0 requests notifications, item 2 opens the post form, and items 1 and 3
				// request the first message page with type 0 or type 1. Each download returns to
				// returnState right after it starts, so the response is handled elsewhere.
				switch (aboutSelection) {
				case 0:
					requestType = 1;

					httpClient.startDownload((baseUrl+"c=getNotify&j="+"18").trim());
					screenState = returnState;
					break;

				case 2:
					openPostForm();
					break;

				case 1:
				case 3:
					requestType = 3;
					messagePage = 0;
					String link = baseUrl
							+ "c=getMSG&j=" + "18";
					link += (aboutSelection == 1 ? "&type=0&rc=5&page=1"
							: "&type=1&rc=5&page=1");
					httpClient.startDownload(link.trim());
					screenState = returnState;
					break;
				}
				break;

			case -2:
				// Keys -2 and -1 move aboutSelection within 0..3.
				if (aboutSelection < 3) {
					aboutSelection++;
				}
				break;
			case -1:
				if (aboutSelection > 0) {
					aboutSelection--;
				}
				break;

			}
			break;

		}
	}

/*
 * Holds the game screen's state machine, input flags and forum/SMS networking. Key handlers turn
 * key codes into changes of screenState, cursor and dialog flags, and updateCommands maps that
 * state onto a pair of softkey labels. The forum side shares a static httpClient: callers set the
 * static requestType before startDownload, and onHttpStatus later reads it to pick the status text
 * or form to show. showTextPage fills messageLines through wrapText, which needs the static
 * defaultFont to be set before it runs.
 */
/*
 * Registered as the CommandListener of the forum forms it builds, so their back, send and paging
 * commands arrive in commandAction.
 */
/**
 * Equals the case -5 code in keyReleased, so the fire key is recognised the same way on press and
 * release.
 */
static final byte FIRE_KEY = -5; // 确认键键码
public int[] dataTable;
 static final String receivingMessage = "\u6B63\u5728\u63A5\u6536\u6570\u636E..."; //正在接收数据...
 /**
  * Chooses a left and right softkey label pair, or null for a side, from screenState together with
  * the dialog flags open on that screen.
  */
 private void updateCommands() {
  switch (screenState) {
          case 1:
           setSoftKeys(null, null); break;
      case 2:
       // On screen 2 the bossActive submenu gets its own labels, and confirmFlag takes priority
       // inside it.
       if (bossActive) {
        if (confirmFlag) setSoftKeys("\u66F4\u6539", "\u8FD4\u56DE");
        else setSoftKeys("\u9009\u62E9", "\u8FD4\u56DE");
       } else setSoftKeys("\u83DC\u5355", "\u5F00\u59CB"); break;
      case 3:
       // Priority on screen 3: the option dialog first, then any of the save, reply or row
       // dialogs, then the plain menu, where bossWarned drops the right label.
       if (inGameFlag) {
        if (confirmFlag) setSoftKeys("\u66F4\u6539", "\u8FD4\u56DE");
        else if (caseFlag || formFlag || confirmDialogOpen) setSoftKeys("\u9009\u62E9", "\u8FD4\u56DE");
        else setSoftKeys("\u9009\u62E9", bossWarned ? null : "\u8FD4\u56DE");
       } else {
        if (bossWarned) setSoftKeys(null, "\u83DC\u5355");
        else setSoftKeys(null, null);
       }
          break;

           case 4:
       if (inGameFlag) {
        if (confirmFlag) setSoftKeys("\u66F4\u6539", "\u8FD4\u56DE");
        else setSoftKeys("\u9009\u62E9", "\u8FD4\u56DE");
       } else {
        // When gameMode is above 10, finalStage chooses between the two existing labels; otherwise
        // the skip label is shown.
        if (gameMode > 10) {
         if (finalStage) setSoftKeys("\u7ED3\u8BED", "\u83DC\u5355"); //结语
         else setSoftKeys("\u4E0B\u4E00\u5173", "\u83DC\u5355"); //下一关
        } else setSoftKeys("\u7565\u8FC7", "\u83DC\u5355"); //略过
       }
          break;

           case 6:
           case 7:
       setSoftKeys(null, "\u8FD4\u56DE");
          break;

           case 8:
          setSoftKeys(null, "\u8FD4\u56DE");
          break;

           default:
          break;
  }
 }
 /**
  * Two-row save dialog: up/down or 2/8 flip choice, and 5, -6 or fire store it, save, and drop to
  * screen 3 with a game-over request; -7 just closes.
  */
 private void handleSaveKey(int keyCode) {
  if (keyCode == -1 || keyCode == -2 || keyCode == 50 || keyCode == 56) {
   if (choice == 0) choice = 1;
   else choice = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("9999999");
   settings[2] = (byte) choice;
   saveProgress(0);
   screenState = 3;
   caseFlag = false;
   gameOverRequested = true;
   inGameFlag = false;
  }
  else if (keyCode == -7) caseFlag = false;
 }

 private void handleScrollKey(int keyCode) {
  // Visible line count: 20 px are reserved and each line takes font height plus 1. Example:
  // bottomY 208 and height 15 give 188/16 = 11 lines, so with 30 help lines scrollOffset stops at
  // 19.
  int maxLines = (bottomY - 20) / (font.getHeight() + 1);
  if ((keyCode == -1 || keyCode == 50) && scrollOffset > 0) {
   scrollOffset--;
   repaint();
  }
  else if ((keyCode == -2 || keyCode == 56) && scrollOffset < helpLines.length - maxLines) {
   scrollOffset++;
   repaint();
  }
  else if (keyCode == -7 || keyCode == FIRE_KEY) screenState = returnState;
 }

 /**
  * Cursor wraps within 1..7, so row 0 is never reached here; from 1, up gives 7.
  */
 private void handleMenuKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50) {
   cursor--;
   if (cursor == 0) cursor = 7;
  }
  else if (keyCode == -2 || keyCode == 56) {
   cursor++;
   if (cursor == 8) cursor = 1;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) confirmMenuItem();
  else if (keyCode == -7 && screenState == 2) bossActive = false;
 }

 /**
  * Cursor wraps over the full 0..7 range; -7 resumes play the same way row 0 does.
  */
 private void handleMainKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50) {
   cursor--;
   if (cursor == -1) cursor = 7;
  }
  else if (keyCode == -2 || keyCode == 56) {
   cursor++;
   if (cursor == 8) cursor = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("111");
   confirmMenuItem();
   System.out.println("222");
  }
  else if (keyCode == -7) {
   playTrack(currentTrack);
   inGameFlag = false;
  }
 }

 /**
  * Runs the action of the highlighted row; rows 3, 4 and 6 save screenState in returnState before
  * switching so the sub-screen can return to where it was opened.
  */
 private void confirmMenuItem() {
  if (cursor == 0) { inGameFlag = false; playTrack(currentTrack); }
  else if (cursor == 1) openSaveDialog();
  else if (cursor == 2) { menuCountB = 0; formFlag = true; }
  else if (cursor == 3) { scrollOffset = 0; returnState = screenState; screenState = 6; }
  else if (cursor == 4) { returnState = screenState; screenState = 8; }
  else if (cursor == 5) { bonusScore2 = 0; confirmFlag = true; }
  else if (cursor == 6) { returnState = screenState; screenState = 887; }
  else if (cursor == 7) {
   // Row 7 quits the MIDlet only from screen 2; on any other screen it reopens the menu.
   if (screenState == 2) {
    stopTrack();
    // destroyApp is called directly because the platform does not call it after notifyDestroyed.
    midlet.destroyApp(false);
   //表示应用程序已经准备好（或应该或必须）终止，并永久离开运行状态。
    midlet.notifyDestroyed();
   } else openMenu();
  }
 }

 /**
  * Every time the save dialog opens, the first row is selected.
  */
 private void openSaveDialog() { choice = 0; caseFlag = true; }

 /**
  * Works like handleSaveKey, but a confirmed choice goes on to the row dialog at row 0 instead of
  * leaving the menu.
  */
 private void handleReplyKey(int keyCode) {
  if (keyCode == -1 || keyCode == -2 || keyCode == 50 || keyCode == 56) {
   if (menuCountB == 0) menuCountB = 1;
   else menuCountB = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   System.out.println("888888");
   settings[2] = (byte) menuCountB;
   saveProgress(0);
   formFlag = false;
   confirmDialogOpen = true;
   baseStage = 0;
  }
  else if (keyCode == -7) formFlag = false;
 }

 /**
  * Rows run 0..maxOption, where settings[2] chooses the bound. Example: settings[2]=0 and
  * settings[0]=3 give rows 0,1,2,3, and up from 0 goes to 3. Confirming any row above 0 starts
  * loading on screen 3; row 0 only closes the dialog.
  */
 private void handleDialogKey(int keyCode) {
  byte maxOption = 0;
  if (settings[2] == 0) maxOption = settings[0];
  else maxOption = settings[3];
  if (keyCode == -1 || keyCode == 50) {
   baseStage--;
   if (baseStage == -1) baseStage = maxOption;
  }
  else if (keyCode == -2 || keyCode == 56) {
   baseStage++;
   if (baseStage == maxOption + 1) baseStage = 0;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   if (baseStage > 0) {
    System.out.println("343434");
    screenState = 3;
    inGameFlag = false;
    loadingFlag = true;
   }
   confirmDialogOpen = false;
  }
  else if (keyCode == -7) confirmDialogOpen = false;
 }

 /**
  * Row 0 closes and saves. Row 1 flips settings[1], which takes effect at once on screen 2 and
  * otherwise only changes currentTrack for the next resume. The flip is saved when the dialog closes.
  */
 private void handleOptionKey(int keyCode) {
  if (keyCode == -1 || keyCode == 50 || keyCode == -2 || keyCode == 56) {
   if (bonusScore2 == 1) bonusScore2 = 0;
   else bonusScore2 = 1;
  }
  else if (keyCode == 53 || keyCode == -6 || keyCode == FIRE_KEY) {
   switch (bonusScore2) {
    case 0: confirmFlag = false; saveProgress(0); break;
    case 1:
     // 1 - x swaps 0 and 1.
     settings[1] = (byte)(1 - settings[1]);
     if (screenState == 2) {
      if (settings[1] == 1) playTrack(0);
      else stopTrack();
     } else {
      if (settings[1] == 1) currentTrack = requestedTrack;
      else currentTrack = -1;
     }
     break;
   }
  }
  else if (keyCode == -7) {
   confirmFlag = false;
   saveProgress(0);
  }
 }

 private void openMenu() { screenState = 2; menuOpened = true; }
 protected void keyRepeated(int keyCode) {}

    /**
     * Arrow and numpad codes clear the same flags, so either key set works. eventCode becomes 16
     * on every release, including keys not listed.
     */
    protected void keyReleased(int keyCode) {
     switch (keyCode) {
      case -5: case Canvas.KEY_NUM5: fireKey = false; fireFlag = false; abortRequested = true; enemyKills = 0; break;
      case -4: case Canvas.KEY_NUM6: RIGHT = false; break;//右移
      case -3: case Canvas.KEY_NUM4: LEFT = false; break;//左移
      case -2: case Canvas.KEY_NUM8: DOWN = false; break;//下移
      case -1: case Canvas.KEY_NUM2: UP = false; break;
      case Canvas.KEY_NUM1: autoFire2 = false; break;
      case Canvas.KEY_NUM3: fireHeld = false; break;
     }
     eventCode = 16;
    }

 /**
  * Anchor 20 is Graphics.TOP|Graphics.LEFT; a null image draws nothing.
  */
 public static void drawImageSafe(Graphics g, Image img, int x, int y) {
  if (img != null) g.drawImage(img, x, y, 20);
 }
 // 以阻塞方式发送短信，返回是否发送成功。
    public boolean sendSms(String number, String message) {
     boolean result = false;
     MessageConnection connection = null;
     try {
      String destination = "sms://" + number; // 短信接收方地址
      connection = (MessageConnection) Connector.open(destination); // 打开短信连接
      TextMessage textMsg = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE); // 创建文本消息
      textMsg.setAddress(destination); // 设置消息目标地址
      textMsg.setPayloadText(message); // 设置消息体文本内容
      connection.send(textMsg); // 阻塞发送短信，直到完成或出错
      result = true; // 发送成功
     } catch (Throwable t) {
      result = false; // 任何异常都将 result 置为 false
     }
     // A failed close turns a successful send into false, and a connection that never opened also
     // gives false.
     if (connection != null) {
      try {
       connection.close(); // 关闭连接
      } catch (Exception e) {
       result = false;
      }
     } else {
      result = false;
     }
     return result; // 返回发送结果, true: 发送成功；false: 发送失败或资源异常。
    }

 /**
  * The author field takes at most 10 characters with the URL constraint, and content takes 128;
  * the form replaces the current display until back or send is chosen.
  */
 public void openPostForm() {
     Form form = new Form("\u6E38\u620F\u8BBA\u575B"); // "游戏论坛"
     // 初始化两个输入框
     authorField = new TextField(commentLabels[0], "", 10, TextField.URL);
     contentField = new TextField(commentLabels[1], "", 128, TextField.ANY);
     form.append(authorField);
     form.append(contentField);
     form.addCommand(backCommand);
     form.addCommand(sendCommand);
     form.setCommandListener(this);
     Dragon.display.setCurrent(form);
    }

 /**
  * The lead byte picks the form: high bit clear means one byte, 0x20 set means three bytes with 4
  * payload bits, otherwise two bytes with 5. Example: C3 A9 gives (0x03<<6)+0x29 = 0xE9.
  */
 public static String decodeUtf8(byte[] data, int offset, int length) {//offset：起始下标，length：要解码的有效字节数量。
     // Each source byte yields at most one char, so length*2 is more than enough room.
     char[] chars = new char[length * 2];//chars[]是临时数组，用于装解码后的Unicode字符串
     int srcIdx = 0;
     int dstIdx = 0;
     while (srcIdx < length) {
      try {
       char ch;
       if ((data[srcIdx + offset] & 0x80) != 0) {
        if ((data[srcIdx + offset] & 0x20) != 0) {
         ch = (char)(((data[srcIdx + offset] & 0x0F) << 12) + ((data[srcIdx + 1 + offset] & 0x3F) << 6)
          + (data[srcIdx + 2 + offset] & 0x3F));
         srcIdx += 3;
        } else {
         ch = (char)(((data[srcIdx + offset] & 0x1F) << 6) + (data[srcIdx + 1 + offset] & 0x3F));
         srcIdx += 2;
        }
       } else {
        ch = (char)data[srcIdx + offset];
        srcIdx++;
       }
       chars[dstIdx++] = ch;
      } catch (Exception e) {
       // A sequence cut off by the end of data ends the text.
       break;
      }
     }
     // 从索引1开始拷贝，所得到的新字符串不包括 chars[0]这个字符。
     String result = dstIdx > 0 ? new String(chars, 1, dstIdx - 1) : "";
     return result;
 }

 // 网络请求状态回调：根据当前请求类型显示相应提示
 public void notifyListener(int status, int progress) {
  // Status 0 is start, 2 progress, 1 completion, and 3 or 101 failure; requestType picks the text
  // for each.
  switch (status) {
   case 1://HTTP_STATUS_COMPLETED
    switch (requestType) {
     case 0:
      refreshScreen();
      showTextPage(downloadDoneMessage, 1000, (byte)1);
      break;
     case 1:
      System.out.println("script_systemMessage() ");
      showTextPage(httpClient.getText(), 2000, (byte)0);
      break;
     case 2:
      showTextPage("\u6D88\u606F\u53D1\u9001\u6210\u529F\uFF01", 500, (byte)0); // 消息发送成功！
      break;
     case 3:
      // The text page is replaced at once by the message form built from the reply.
      showTextPage("\u6B63\u5728\u65AD\u5F00\u7F51\u7edc.", 500, (byte)0); // 正在断开网络
      // 显示收到的消息列表
      showMessageForm(httpClient.getText());
      break;
    }
    // serviceRepaints makes the repaint finish before this callback returns.
    refreshScreen();
    break;
   case 2://HTTP_STATUS_PROGRESS
    if (requestType == 0) {
     showTextPage("\u4E0B\u8F7D\u8FDB\u5EA6\uFF1A" + httpClient.getProgress() + "%", 1000, (byte)1); // 下载进度：
    }
    break;
   case 0://HTTP_STATUS_START
    {
     String startMessage = null;
     switch (requestType) {
      case 0:
       startMessage = "\u6E38\u620F\u9700\u8981\u4E0B\u8F7D10K\u5DE6\u53F3\u573A\u666F\u6570\u636E\uFF0C\u8FD9\u9700\u898130\u79D2\u5DE6\u53F3\u3002\u6B63\u5728\u8FDE\u63A5\u7F51\u7EDC\uFF0C\u8BF7\u7A0D\u5019..."; // 游戏需要下载10K左右场景数据，这需要30秒左右。正在连接网络，请稍候...
       break;
      case 1:
       startMessage = readLabel + "\u6E38\u620F\u544A\u793A" + "..."; //读取游戏告示
       break;
      case 2:
       startMessage = "\u6B63\u5728\u53D1\u9001\u6D88\u606F..."; // 正在发送消息...
       break;
      case 3:
       System.out.println("HTTP_STATE_MSGLIST");
       startMessage = "\u6B63\u5728\u63A5\u6536\u6570\u636E..."; // 正在接收数据...
       break;
     }
     // The long duration keeps the start text up until a later status call overwrites
     // messageLines.
     showTextPage(startMessage, 600000, (byte)0);
     refreshScreen();
     break;
    }
   case 3: case 101://HTTP_STATUS_FAILED
    showTextPage("\u8FDE\u63A5\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\uFF01", 2000, (byte)0); // 连接失败，请重试！
    connectionFailed = true;
    break;
  }
 }

 /**
  * Back restores the game screen and the saved state; send checks input first; next and previous
  * request another page of the message list.
  */
 public void commandAction(Command command, Displayable displayable) {
  // 返回命令：恢复主显示，切换状态
  if (command == backCommand) {
   // 返回主游戏界面（Dragon类的静态变量）
   Dragon.display.setCurrent(Dragon.gameScreen);
   screenState = returnState; // 恢复之前的页面状态
  }
  // 发送命令：验证输入完整性并发送消息
  else if (command == sendCommand) {
   // Catches null fields and fields that are only whitespace.
   if (authorField.getString() == null || contentField.getString() == null ||
       authorField.getString().trim().length() <= 0 || contentField.getString().trim().length() <= 0) {
    // 作者或内容为空，弹出提示框
    Dragon.showAlert("\u6CE8\u610F", "\u8BF7\u5C06\u5185\u5BB9\u586B\u5199\u5B8C\u6574\uFF01", null, AlertType.WARNING); // "注意", "请将内容填写完整！"
   } else {
    // 正常发送消息并返回主界面
    postMessage(authorField.getString(), contentField.getString());
    Dragon.display.setCurrent(Dragon.gameScreen);
   }
  }
  // 下一页命令：加载下一页消息
  else if (command == nextPageCommand) {
   // Pages are zero-based here but one-based on the server: messagePage 1 requests page=2.
   messagePage++; // 消息页码+1
   requestType = 3; // 设置请求类型为消息列表读取
   httpClient.startDownload(
       (baseUrl + "c=getMSG&j=" + "18" +
           "&type=0" + "&rc=5" +
           "&page=" + (messagePage + 1))
           .trim()
   );
   // The game state is restored now, while the form stays on screen until the reply arrives.
   screenState = returnState;
  }
  // 上一页命令：加载上一页消息
  else if (command == prevPageCommand) {
   if (messagePage > 0) messagePage--; // 消息页码-1
   requestType = 3;
   httpClient.startDownload(
       (baseUrl + "c=getMSG&j=" + "18" +
           "&type=0" + "&rc=5" +
           "&page=" + (messagePage + 1))
           .trim()
   );
   screenState = returnState;
  }
 }

 public void postMessage(String author, String content) {
  // Must be set before startDownload so onHttpStatus reports this as a send.
  requestType = 2;
  httpClient.startDownload(
      (baseUrl + "c=sendMSG&j=" + "18" +
          "&uname=" + Downloader.urlEncode(author) + "&msg=" + Downloader.urlEncode(content))
          .trim()
  );
 }
 /**
  * Lines are wrapped to 136 px with defaultFont; accumulator restarts from 0 and delayActive marks
  * a timed message as active.
  */
 public void showTextPage(String message, int delayMillis, byte align)
 {
  /***
   * message	要显示的字符串信息
   delayMillis	显示时长（毫秒）
   ***/
  accumulator = 0;
  messageDuration = delayMillis;
  messageLines = wrapText(message, 136);
  delayActive = true;
 }

 public void refreshScreen() {
        repaint();
        serviceRepaints();
    }
 /**
  * Adds up character widths until the line reaches maxWidth or hits a newline, then emits the text
  * before that character. A newline is dropped, but an overflowing character starts the next line
  * and counts toward its width.
  * The appended '\n' makes sure the last line is emitted. Example: 12 px characters overflow at
  * the 12th (144 px), giving an 11-character line.
  */
 public static String[] wrapText(String message, int maxWidth) {
  int lineCount = 0;
  int prevIndex = 0;
  int lineWidth = 0;
  int charWidth = 0;
  Vector lines = new Vector();
  String text = message + '\n';
  for (int i = 0; i < text.length(); i++) {
   charWidth = defaultFont.charWidth(text.charAt(i));
   lineWidth += charWidth;
   if (lineWidth < maxWidth && text.charAt(i) != '\n') continue;
   lines.addElement(new String(text.substring(prevIndex, i)));
   prevIndex = text.charAt(i) == '\n' ? i + 1 : i;
   lineCount++;
   lineWidth = text.charAt(i) == '\n' ? 0 : charWidth;
  }
  String[] lineArray = new String[lines.size()];
  for (int k = 0; k < lines.size(); k++) lineArray[k] = (String)lines.elementAt(k);
  return lineArray;
 }

 /**
  * '|' in the reply becomes a newline, and the huge width makes wrapText split only at newlines; a
  * divider follows every second line.
  */
 public void showMessageForm(String message) {
  Form messageForm = new Form("\u6E38\u620F\u8BBA\u575B");
  String formatted = message.replace('|', '\n');
  String[] lines = wrapText(formatted, 999999);
  for (int i = 0; i < lines.length; i++) {
   messageForm.append(lines[i] + '\n');
   if (i % 2 == 1) messageForm.append("------------------------\n");
  }
  messageForm.addCommand(backCommand);
  messageForm.addCommand(nextPageCommand);
  messageForm.addCommand(prevPageCommand);
  messageForm.setCommandListener(this);
  Dragon.display.setCurrent(messageForm);
 }

 /**
  * Calls System.gc before going back to the screen saved in returnState.
  */
 void returnToPreviousState() {
  System.gc();
  screenState = returnState;
  repaint();
 }

/*
 * Moves the bullets and enemies of a vertical shooter and prepares its intro story text. The
 * bullet helpers steer whichever pooled bullet the caller selects. setHexDirection and
 * setAttackOffset act on bulletSprites[bulletSlots[currentSlot]], and the homing helpers act on an
 * explicit index. updateUnits walks the whole bullet pool once per call: it kills actors on
 * contact, re-aims homing bullets at the player, grows blast hitboxes and culls bullets that leave
 * the screen. updateScript runs one step of a table-driven movement script for
 * enemies[currentIndex]. Callers must therefore set currentSlot or currentIndex before the
 * matching call, and dirX, dirY and heroX are scratch fields that these calls overwrite.
 */
/*
 * Keeps its sprites in fixed-size pools and passes them around through cursor fields instead of
 * method arguments, so any method that reads a cursor depends on whoever set it last.
 */
    public String currentText;

    // Points the bullet in the current slot along (dx, dy), snapped to a few fixed slopes.
    private void setHexDirection(int dx, int dy) {
        // Folds dx and dy into the first quadrant so one set of slope tests covers all four
        // quadrants; the signs are put back at the end.
        if (dx < 0) {
            this.dirX = -1;
            dx = 0 - dx;
        } else {
            this.dirX = 1;
        }
        if (dy < 0) {
            this.dirY = -1;
            dy = 0 - dy;
        } else {
            this.dirY = 1;
        }
        // Each test compares dy/dx with a threshold using multiplication only. For dx=2, dy=4 the
        // first test fails (4 < 12) but 3*4=12 >= 5*2=10, so the bullet gets (1, 3). Equal dx and
        // dy land in the (2, 2) band.
        if (dy >= 6 * dx) {
            bulletSprites[slotIndices[currentSlot]].velX = 0;
            bulletSprites[slotIndices[currentSlot]].velY = 3;
        } else if (3 * dy >= 5 * dx) {
            bulletSprites[slotIndices[currentSlot]].velX = 1;
            bulletSprites[slotIndices[currentSlot]].velY = 3;
        } else if (5 * dy >= 3 * dx) {
            bulletSprites[slotIndices[currentSlot]].velX = 2;
            bulletSprites[slotIndices[currentSlot]].velY = 2;
        } else if (6 * dy >= dx) {
            bulletSprites[slotIndices[currentSlot]].velX = 3;
            bulletSprites[slotIndices[currentSlot]].velY = 1;
        } else {
            bulletSprites[slotIndices[currentSlot]].velX = 3;
            bulletSprites[slotIndices[currentSlot]].velY = 0;
        }
        // Restores the quadrant; with dx=-2, dy=4 the result is (-1, 3).
        bulletSprites[slotIndices[currentSlot]].velX *= dirX;
        bulletSprites[slotIndices[currentSlot]].velY *= dirY;
    }

    // Turns a homing bullet one step toward (dx, dy) on a 12-way compass and sets its velocity.
    private void setDirection12(int dx, int dy, int index) {
        // dirX and dirY record the quadrant; dx and dy become magnitudes for the sector tests
        // below.
        if (dx < 0) {
            this.dirX = -1;
            dx = 0 - dx;
        } else {
            this.dirX = 1;
        }
        if (dy < 0) {
            this.dirY = -1;
            dy = 0 - dy;
        } else {
            this.dirY = 1;
        }
        // Picks a sector among 0 (straight down, +y), 11, 10 and 9 (straight right). For example
        // dx=1, dy=3 gives 3 >= 1 but not 3 >= 5, so the sector is 11.
        if (dy >= 5 * dx) {
            bulletSprites[index].targetDir = 0;
        } else if (dy >= dx) {
            bulletSprites[index].targetDir = 11;
        } else if (5 * dy >= dx) {
            bulletSprites[index].targetDir = 10;
        } else {
            bulletSprites[index].targetDir = 9;
        }
        // Mirrors the sector across the vertical axis: 11 becomes 1, 9 becomes 3, and 0 stays 0.
        if (dirX == -1) {
            bulletSprites[index].targetDir = (12 - bulletSprites[index].targetDir) % 12;
        }
        // Mirrors across the horizontal axis, applied to the already mirrored value. With dx<0 and
        // dy<0, base 11 becomes 1 and then (12-1+6)%12 = 5, which is velocity (-1, -2), up and to
        // the left.
        if (dirY == -1) {
            bulletSprites[index].targetDir = (12 - bulletSprites[index].targetDir + 6) % 12;
        }
        // Turns the facing by only one 30-degree step per call, the shorter way round, then makes
        // targetDir equal the new facing. For facing 0 and target 3, 6 > 3 and 0 < 3 give facing
        // 1. For target 8 the test fails, so facing wraps to 11.
        if (bulletSprites[index].facing != bulletSprites[index].targetDir) {
            if (bulletSprites[index].facing < 6) {
                if ((bulletSprites[index].facing + 6) % 12 > bulletSprites[index].targetDir && bulletSprites[index].facing < bulletSprites[index].targetDir) {
                    bulletSprites[index].targetDir = (bulletSprites[index].facing + 1) % 12;
                    bulletSprites[index].facing = bulletSprites[index].targetDir;
                } else {
                    bulletSprites[index].targetDir = (bulletSprites[index].facing + 11) % 12;
                    bulletSprites[index].facing = bulletSprites[index].targetDir;
                }
            } else if ((bulletSprites[index].facing + 6) % 12 <= bulletSprites[index].targetDir && bulletSprites[index].facing >= bulletSprites[index].targetDir) {
                bulletSprites[index].targetDir = (bulletSprites[index].facing + 11) % 12;
                bulletSprites[index].facing = bulletSprites[index].targetDir;
            } else {
                bulletSprites[index].targetDir = (bulletSprites[index].facing + 1) % 12;
                bulletSprites[index].facing = bulletSprites[index].targetDir;
            }
        }
        // Velocity comes from the turned facing, not from the ideal sector. Each step has
        // components from -3 to 3, and updateUnits scales them by speed.
        switch (bulletSprites[index].targetDir) {
            case 0:
                bulletSprites[index].velX = 0;
                bulletSprites[index].velY = 3;
                return;
            case 1:
                bulletSprites[index].velX = -1;
                bulletSprites[index].velY = 2;
                return;
            case 2:
                bulletSprites[index].velX = -2;
                bulletSprites[index].velY = 1;
                return;
            case 3:
                bulletSprites[index].velX = -3;
                bulletSprites[index].velY = 0;
                return;
            case 4:
                bulletSprites[index].velX = -2;
                bulletSprites[index].velY = -1;
                return;
            case 5:
                bulletSprites[index].velX = -1;
                bulletSprites[index].velY = -2;
                return;
            case 6:
                bulletSprites[index].velX = 0;
                bulletSprites[index].velY = -3;
                return;
            case 7:
                bulletSprites[index].velX = 1;
                bulletSprites[index].velY = -2;
                return;
            case 8:
                bulletSprites[index].velX = 2;
                bulletSprites[index].velY = -1;
                return;
            case 9:
                bulletSprites[index].velX = 3;
                bulletSprites[index].velY = 0;
                return;
            case 10:
                bulletSprites[index].velX = 2;
                bulletSprites[index].velY = 1;
                return;
            case 11:
                bulletSprites[index].velX = 1;
                bulletSprites[index].velY = 2;
                return;
            default:
                return;
        }
    }

    // Turns a homing bullet one step toward (dx, dy) on an 8-way compass and sets its velocity.
    private void setDirection8(int dx, int dy, int index) {
        if (dx < 0) {
            this.dirX = -1;
            dx = 0 - dx;
        } else {
            this.dirX = 1;
        }
        if (dy < 0) {
            this.dirY = -1;
            dy = 0 - dy;
        } else {
            this.dirY = 1;
        }
        // Three sectors for the first quadrant: 0 is straight down when dy >= 2.5*dx, 6 is
        // straight right when dy < 0.4*dx, and 7 is the diagonal in between.
        if (2 * dy >= 5 * dx) {
            bulletSprites[index].targetDir = 0;
        } else if (5 * dy >= 2 * dx) {
            bulletSprites[index].targetDir = 7;
        } else {
            bulletSprites[index].targetDir = 6;
        }
        bulletSprites[index].velX *= dirX;
        bulletSprites[index].velY *= dirY;
        // Same mirroring as the 12-way version but modulo 8: x-mirror takes 7 to 1 and 6 to 2,
        // y-mirror takes 0 to 4.
        if (dirX == -1) {
            bulletSprites[index].targetDir = (8 - bulletSprites[index].targetDir) % 8;
        }
        if (dirY == -1) {
            bulletSprites[index].targetDir = (8 - bulletSprites[index].targetDir + 4) % 8;
        }
        // Steps the facing one 45-degree notch toward the target per call, choosing the direction
        // the same way as setDirection12 with a half-turn of 4.
        if (bulletSprites[index].facing != bulletSprites[index].targetDir) {
            if (bulletSprites[index].facing < 4) {
                if ((bulletSprites[index].facing + 4) % 8 > bulletSprites[index].targetDir && bulletSprites[index].facing < bulletSprites[index].targetDir) {
                    bulletSprites[index].targetDir = (bulletSprites[index].facing + 1) % 8;
                    bulletSprites[index].facing = bulletSprites[index].targetDir;
                } else {
                    bulletSprites[index].targetDir = (bulletSprites[index].facing + 7) % 8;
                    bulletSprites[index].facing = bulletSprites[index].targetDir;
                }
            } else if ((bulletSprites[index].facing + 4) % 8 <= bulletSprites[index].targetDir && bulletSprites[index].facing >= bulletSprites[index].targetDir) {
                bulletSprites[index].targetDir = (bulletSprites[index].facing + 7) % 8;
                bulletSprites[index].facing = bulletSprites[index].targetDir;
            } else {
                bulletSprites[index].targetDir = (bulletSprites[index].facing + 1) % 8;
                bulletSprites[index].facing = bulletSprites[index].targetDir;
            }
        }
        // Diagonals use (2, 2) rather than (3, 3), so their step length is close to the axis speed
        // of 3.
        switch (bulletSprites[index].targetDir) {
            case 0:
                bulletSprites[index].velX = 0;
                bulletSprites[index].velY = 3;
                return;
            case 1:
                bulletSprites[index].velX = -2;
                bulletSprites[index].velY = 2;
                return;
            case 2:
                bulletSprites[index].velX = -3;
                bulletSprites[index].velY = 0;
                return;
            case 3:
                bulletSprites[index].velX = -2;
                bulletSprites[index].velY = -2;
                return;
            case 4:
                bulletSprites[index].velX = 0;
                bulletSprites[index].velY = -3;
                return;
            case 5:
                bulletSprites[index].velX = 2;
                bulletSprites[index].velY = -2;
                return;
            case 6:
                bulletSprites[index].velX = 3;
                bulletSprites[index].velY = 0;
                return;
            case 7:
                bulletSprites[index].velX = 2;
                bulletSprites[index].velY = 2;
                return;
            default:
                return;
        }
    }

    // Sets the velocity of the bullet in the current slot for one position of a spread pattern.
    private void setAttackOffset(int value) {
        // Positions 1 to 4 sweep from left to right and 6 to 9 repeat the same velocities in
        // reverse order. 0 and 5 are the widest angles at (-6, 6) and (6, 6). Any other value
        // leaves the bullet's velocity unchanged. All entries have positive velY, so every shot in
        // the fan moves down the screen.
        switch (value) {
            case 0:
                bulletSprites[slotIndices[currentSlot]].velX = -6;
                bulletSprites[slotIndices[currentSlot]].velY = 6;
                return;
            case 1:
            case 9:
                bulletSprites[slotIndices[currentSlot]].velX = -3;
                bulletSprites[slotIndices[currentSlot]].velY = 8;
                return;
            case 2:
            case 8:
                bulletSprites[slotIndices[currentSlot]].velX = -1;
                bulletSprites[slotIndices[currentSlot]].velY = 9;
                return;
            case 3:
            case 7:
                bulletSprites[slotIndices[currentSlot]].velX = 1;
                bulletSprites[slotIndices[currentSlot]].velY = 9;
                return;
            case 4:
            case 6:
                bulletSprites[slotIndices[currentSlot]].velX = 3;
                bulletSprites[slotIndices[currentSlot]].velY = 8;
                return;
            case 5:
                bulletSprites[slotIndices[currentSlot]].velX = 6;
                bulletSprites[slotIndices[currentSlot]].velY = 6;
                return;
            default:
                return;
        }
    }

    // Advances every live bullet: hit tests, homing, animation and off-screen removal.
    private void updateUnits() {
        int k;
        // Uses the heroX field as its loop variable, which clobbers any value kept there.
        for (heroX = 0; heroX < 40; heroX++) {
            if (bulletSprites[heroX].active) {
                // This drift runs before the kind checks, so it still applies to hit bullets that
                // skip the rest of this pass below.
                if (bulletSprites[heroX].dead && autoFire) {
                    bulletSprites[heroX].y++;
                }
                // Kinds 4, 5 and 7 are homing bullets, kind 6 is a timed blast, and any other kind
                // only moves in a straight line.
                if (bulletSprites[heroX].level == 4) {
                    // Once marked hit, a homing bullet skips the rest of this iteration, so it is
                    // neither moved by its velocity nor tested against the screen edges here.
                    if (bulletSprites[heroX].dead) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        // Axis-aligned box test on centre distance against summed half-sizes, with
                        // 2 pixels of extra slack for kind 4 only. Hits count only while the
                        // player is alive, and one bullet can kill several actors in the same
                        // pass.
                        if (actors[k].active && player.active && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].halfWidth + actors[k].halfWidth + 2 && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].halfHeight + actors[k].halfHeight + 2) {
                            bulletSprites[heroX].dead = true;
                            actors[k].active = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    // Re-aims at frames 5, 10, ..., 55, so a kind-4 bullet gets at most 11
                    // one-notch turns and then flies straight.
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 60 && player.active) {
                        setDirection12(player.x - bulletSprites[heroX].x, player.y - bulletSprites[heroX].y, heroX);
                    }
                } else if (bulletSprites[heroX].level == 5) {
                    if (bulletSprites[heroX].dead) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        if (actors[k].active && player.active && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].halfWidth + actors[k].halfWidth && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].halfHeight + actors[k].halfHeight) {
                            bulletSprites[heroX].dead = true;
                            actors[k].active = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    // Only frames 5 and 10 pass frame < 12, so a kind-5 bullet turns at most
                    // twice, by 45 degrees each time.
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 12 && player.active) {
                        setDirection8(player.x - bulletSprites[heroX].x, player.y - bulletSprites[heroX].y, heroX);
                    }
                } else if (bulletSprites[heroX].level == 6) {
                    // The blast's frame selects its animation cell and its half-size. The hitbox
                    // grows to 14 during frames 28 to 34, shrinks back, and the bullet dies at
                    // frame 46. The first two stages keep whatever hw and hh the bullet already
                    // had, and this branch does no actor collision itself.
                    if (bulletSprites[heroX].frame < 15) {
                        bulletSprites[heroX].variant = 0;
                    } else if (bulletSprites[heroX].frame < 22) {
                        bulletSprites[heroX].variant = 1;
                    } else if (bulletSprites[heroX].frame < 25) {
                        bulletSprites[heroX].halfWidth = 7;
                        bulletSprites[heroX].halfHeight = 7;
                        bulletSprites[heroX].variant = 2;
                    } else if (bulletSprites[heroX].frame < 28) {
                        bulletSprites[heroX].halfWidth = 9;
                        bulletSprites[heroX].halfHeight = 9;
                        bulletSprites[heroX].variant = 3;
                    } else if (bulletSprites[heroX].frame < 35) {
                        bulletSprites[heroX].halfWidth = 14;
                        bulletSprites[heroX].halfHeight = 14;
                        bulletSprites[heroX].variant = 4;
                    } else if (bulletSprites[heroX].frame < 40) {
                        bulletSprites[heroX].halfWidth = 12;
                        bulletSprites[heroX].halfHeight = 12;
                        bulletSprites[heroX].variant = 5;
                    } else if (bulletSprites[heroX].frame < 43) {
                        bulletSprites[heroX].halfWidth = 9;
                        bulletSprites[heroX].halfHeight = 9;
                        bulletSprites[heroX].variant = 6;
                    } else if (bulletSprites[heroX].frame < 46) {
                        bulletSprites[heroX].variant = 7;
                    } else {
                        bulletSprites[heroX].active = false;
                    }
                    // Incremented after the lookup, so the first pass shows cell 0 with the frame
                    // count at 0.
                    bulletSprites[heroX].frame++;
                } else if (bulletSprites[heroX].level == 7) {
                    if (bulletSprites[heroX].dead) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        if (actors[k].active && player.active && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].halfWidth + actors[k].halfWidth && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].halfHeight + actors[k].halfHeight) {
                            bulletSprites[heroX].dead = true;
                            actors[k].active = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 60 && player.active) {
                        setDirection8(player.x - bulletSprites[heroX].x, player.y - bulletSprites[heroX].y, heroX);
                    }
                }
                // Moves only while the bullet is inside 0 to 176 by 0 to 208, bounds included. A
                // bullet that steps outside is killed on the next pass, so it can be off-screen
                // for one drawn frame.
                if (bulletSprites[heroX].y <= 208 && bulletSprites[heroX].x >= 0 && bulletSprites[heroX].x <= 176 && bulletSprites[heroX].y >= 0) {
                    bulletSprites[heroX].x += bulletSprites[heroX].speed * bulletSprites[heroX].velX;
                    bulletSprites[heroX].y += bulletSprites[heroX].speed * bulletSprites[heroX].velY;
                } else {
                    bulletSprites[heroX].active = false;
                }
            }
        }
    }

    // Steps the movement script of the current enemy using the table of the current stage.
    private void updateScript() {
        // Loop-backs run before the table lookup, so a step index past the bound is never
        // executed. For example, in stage 1 with boostFlag set, steps 2 to 9 repeat. The timer
        // restarts at 0 rather than -1, so the first step after a jump runs one call shorter.
        if (enemies[currentIndex].special) {
            if (stage == 1) {
                if (boostFlag && enemies[currentIndex].scriptPos > 9) {
                    enemies[currentIndex].scriptPos = 2;
                    enemies[currentIndex].waitTimer = 0;
                } else if (bossMode && enemies[currentIndex].scriptPos > 12) {
                    enemies[currentIndex].scriptPos = 3;
                    enemies[currentIndex].waitTimer = 0;
                }
            } else if (stage == 2) {
                // In stage 2 the loop depends on the enemy id instead of the flags: id 16 repeats
                // steps 2 to 6, id 19 repeats 2 to 11, and every other scripted enemy repeats 2 to
                // 3.
                if (enemies[currentIndex].kind == 16) {
                    if (enemies[currentIndex].scriptPos > 6) {
                        enemies[currentIndex].scriptPos = 2;
                        enemies[currentIndex].waitTimer = 0;
                    }
                } else if (enemies[currentIndex].kind == 19) {
                    if (enemies[currentIndex].scriptPos > 11) {
                        enemies[currentIndex].scriptPos = 2;
                        enemies[currentIndex].waitTimer = 0;
                    }
                } else if (enemies[currentIndex].scriptPos > 3) {
                    enemies[currentIndex].scriptPos = 2;
                    enemies[currentIndex].waitTimer = 0;
                }
            } else if (stage == 3) {
                if (boostFlag && enemies[currentIndex].scriptPos > 11) {
                    enemies[currentIndex].scriptPos = 2;
                    enemies[currentIndex].waitTimer = 0;
                } else if (bossMode && enemies[currentIndex].scriptPos > 5) {
                    enemies[currentIndex].scriptPos = 2;
                    enemies[currentIndex].waitTimer = 0;
                }
            }
        }
        // Each row of a stage table belongs to one enemy kind. Entries 2 and 3 are header values
        // read on every step, and step p occupies entries 3p+2 to 3p+4, so steps from 1 onward lie
        // past the header. A stage other than 1 to 3 keeps the values loaded on an earlier call.
        switch (stage) {
            case 1:
                opcode = (short) Chapter1Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Chapter1Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 3];
                bulletPattern = (short) Chapter1Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 4];
                rowType = (short) Chapter1Table.table[enemies[currentIndex].level][3];
                lastStep = (short) Chapter1Table.table[enemies[currentIndex].level][2];
                break;
            case 2:
                opcode = (short) Chapter2Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Chapter2Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 3];
                bulletPattern = (short) Chapter2Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 4];
                rowType = (short) Chapter2Table.table[enemies[currentIndex].level][3];
                lastStep = (short) Chapter2Table.table[enemies[currentIndex].level][2];
                break;
            case 3:
                opcode = (short) Chapter3Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Chapter3Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 3];
                bulletPattern = (short) Chapter3Table.table[enemies[currentIndex].level][enemies[currentIndex].scriptPos * 3 + 4];
                rowType = (short) Chapter3Table.table[enemies[currentIndex].level][3];
                lastStep = (short) Chapter3Table.table[enemies[currentIndex].level][2];
                break;
        }
        // A step ends on the call where the timer equals its limit. That call still moves by the
        // current opcode, so after a reset a step with limit 3 lasts four calls.
        if (enemies[currentIndex].waitTimer == limit) {
            if (bulletPattern != 0) {
                // A nonzero third entry in the step triggers spawnSprites with the row's type
                // value, once per finished step.
                spawnSprites(rowType, bulletPattern);
            }
            // Reaching the end while on the final step index removes the enemy at once, without
            // moving it on this call.
            if (enemies[currentIndex].scriptPos == lastStep) {
                enemies[currentIndex].active = false;
                return;
            }
            // The timer is set to -1 so that the increment below leaves it at 0 for the new step.
            enemies[currentIndex].scriptPos++;
            enemies[currentIndex].waitTimer = -1;
        }
        enemies[currentIndex].waitTimer++;
        // Per-type appearance rules keyed on the header value rowType. Types missing from this
        // switch keep their flag and animation unchanged.
        switch (rowType) {
            case 0:
                if (opcode == 27) {
                    enemies[currentIndex].flagSet = true;
                } else {
                    enemies[currentIndex].flagSet = false;
                }
                break;
            case 1:
                // Type 1 with opcode 26 drops five pixels and returns early, skipping both the
                // mode drift and the opcode movement below.
                if (opcode == 26) {
                    enemies[currentIndex].y += 5;
                    return;
                }
                break;
            case 4:
                // The flag is false on the first call of a step, because the timer is then 0, and
                // true afterwards.
                if (opcode == 38 && enemies[currentIndex].waitTimer != 0) {
                    enemies[currentIndex].flagSet = true;
                } else {
                    enemies[currentIndex].flagSet = false;
                }
                break;
            case 12:
                if (opcode == 30) {
                    enemies[currentIndex].anim = 1;
                } else if (opcode == 31) {
                    enemies[currentIndex].anim = 2;
                } else if (opcode == 32) {
                    enemies[currentIndex].anim = 3;
                }
                break;
            case 23:
            case 51:
                if (opcode == 11) {
                    enemies[currentIndex].anim = 0;
                } else if (opcode == 33) {
                    enemies[currentIndex].anim = 1;
                } else {
                    enemies[currentIndex].anim = 2;
                }
                break;
            case 24:
                switch (opcode) {
                    case 9:
                        enemies[currentIndex].anim = 6;
                        break;
                    case 10:
                        enemies[currentIndex].anim = 2;
                        break;
                    case 11:
                        enemies[currentIndex].anim = 0;
                        break;
                    case 12:
                        enemies[currentIndex].anim = 4;
                        break;
                    case 13:
                        enemies[currentIndex].anim = 7;
                        break;
                    case 14:
                        enemies[currentIndex].anim = 1;
                        break;
                    case 15:
                        enemies[currentIndex].anim = 5;
                        break;
                    case 16:
                        enemies[currentIndex].anim = 3;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Opcodes 0 to 8 and 27 all add one pixel of downward drift. In these modes this decrement
        // cancels that pixel, while opcodes 30 to 32 still keep it.
        if ((boostFlag || bossMode || stageCleared) && (opcode <= 8 || opcode == 27)) {
            enemies[currentIndex].y--;
        }
        // Opcodes 0 to 7 and 9 to 16 cover the same eight directions, the first group with one
        // extra downward pixel. Diagonals use speed-1 per axis, so speed 1 gives no diagonal
        // motion at all.
        switch (opcode) {
            case 0:
                enemies[currentIndex].x += enemies[currentIndex].speed;
                enemies[currentIndex].y++;
                return;
            case 1:
                enemies[currentIndex].x -= enemies[currentIndex].speed;
                enemies[currentIndex].y++;
                return;
            case 2:
            case 30:
            case 31:
            case 32:
                enemies[currentIndex].y += enemies[currentIndex].speed;
                enemies[currentIndex].y++;
                return;
            case 3:
                enemies[currentIndex].y -= enemies[currentIndex].speed;
                enemies[currentIndex].y++;
                return;
            case 4:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y++;
                return;
            case 5:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y++;
                return;
            case 6:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y++;
                return;
            case 7:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y++;
                return;
            case 8:
            case 34:
                enemies[currentIndex].y++;
                return;
            case 9:
                enemies[currentIndex].x += enemies[currentIndex].speed;
                return;
            case 10:
                enemies[currentIndex].x -= enemies[currentIndex].speed;
                return;
            case 11:
                enemies[currentIndex].y += enemies[currentIndex].speed;
                return;
            case 12:
                enemies[currentIndex].y -= enemies[currentIndex].speed;
                return;
            case 13:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                return;
            case 14:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                return;
            case 15:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                return;
            case 16:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                return;
            // Without movement, types 4 (with opcode 17) and 1 (with opcode 27) advance frame
            // around a 16-cell cycle, by 4 and by 1 per call respectively.
            case 17:
                if (rowType == 4) {
                    enemies[currentIndex].frame = (enemies[currentIndex].frame + 4) % 16;
                }
                return;
            case 18:
                // Opcodes 18 to 25 are uneven diagonals; with speed 4, opcode 18 moves x by 1 and
                // y by 3. When speed is below 3, speed-3 is negative and that axis runs the
                // opposite way.
                enemies[currentIndex].x += enemies[currentIndex].speed - 3;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                return;
            case 19:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 3;
                return;
            case 20:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 3;
                enemies[currentIndex].y += enemies[currentIndex].speed - 1;
                return;
            case 21:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y += enemies[currentIndex].speed - 3;
                return;
            case 22:
                enemies[currentIndex].x += enemies[currentIndex].speed - 3;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                return;
            case 23:
                enemies[currentIndex].x += enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 3;
                return;
            case 24:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 3;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 1;
                return;
            case 25:
                enemies[currentIndex].x -= enemies[currentIndex].speed - 1;
                enemies[currentIndex].y -= enemies[currentIndex].speed - 3;
                return;
            case 27:
                if (rowType == 1) {
                    enemies[currentIndex].frame = (enemies[currentIndex].frame + 1) % 16;
                }
                enemies[currentIndex].y++;
                return;
            case 33:
                // Opcode 33 holds the enemy in place. Opcodes not listed here, including 26 for
                // types other than 1, fall to the default and do not move it either.
                return;
            case 35:
                enemies[currentIndex].y--;
                return;
            case 38:
                enemies[currentIndex].frame = (enemies[currentIndex].frame + 4) % 16;
                return;
            default:
                return;
        }
    }

    // Wraps the intro story into lines 156 pixels wide.
    private void initStoryText() {
        // Overwrites lines with the wrapped result, so any text that lines held before is
        // replaced.
        lines = wrapText(font, "3709年，在地球步入宇宙时代的初期，强大的外星帝国——阿道夫帝国的宇宙舰队光临了地球，并进行大肆侵略。为了反抗阿道夫帝国的侵略，地球向自己的同盟国——火星上的马尔雅帝国请求支援。马尔雅帝国派出了号称\u201c龙骑战将\u201d的拉克斯去支援地球。在地球上，拉克斯遇到了地球人——龙翔。于是，在龙翔的指引下，拉克斯驾驶着自己心爱的战机\u201c隆德号\u201d开始了拯救地球的旅程 ", 156);
    }

/*
 * Draws the game's screens on a 176x208 full-screen canvas: title and level-intro text, framed
 * panels, the level result tally, a scrolling tile background, the hero with hit, shield and
 * effect overlays, enemy actors and tower columns. Most painting goes through the
 * drawClippedImage, drawTextList and drawMirroredImage helpers and the shared images array. Many
 * draw methods also advance animation counters (frameCounter, counter, bombTimer, cameraX,
 * hitTimer), so each call both paints and steps state, and calling one twice in a frame doubles
 * its speed. Six layer images form a ring that loadLayerTiles fills one strip at a time and
 * drawLayers stacks relative to the newest slot.
 */
    static final String SAVE_MESSAGE = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final byte STEP = 1;
    // Nokia centre select key code
    static final byte KEY_SELECT = -5;
    public int auxCounter;
    public int selection;
    public int offset;
    /**
     * Holds the ring slot (0 to 5) of the layer strip loaded most recently; drawLayers stacks the
     * strips relative to it.
     */
    private byte lastKey;

    /**
     * Draws a full-width bevelled panel whose bottom edge is at yBase. Each later rectangle
     * overpaints the earlier ones. For yBase 100 and height 40, fillA covers rows 60 to 99, fillB
     * shows only as a 2-pixel strip at the lower right, and fillC forms a one-pixel rim around the
     * fillD core (x 3 to 171, y 63 to 95).
     */
    public void drawBands(Graphics g, int yBase, int height, int fillA, int fillB, int fillC, int fillD) {
        g.setClip(0, 0, 176, 208);
        g.setColor(fillA);
        g.fillRect(0, yBase - height, 176, height);
        g.setColor(fillB);
        g.fillRect(4, yBase - height + 4, 176 - 5, height - 5);
        g.setColor(fillC);
        g.fillRect(2, yBase - height + 2, 176 - 5, height - 5);
        g.setColor(fillD);
        g.fillRect(3, yBase - height + 3, 176 - 7, height - 7);
    }

    private void drawTitleScreen(Graphics g) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.setClip(10, 18, 166, 166);
        // In phase 0 the position argument is 20 - storyTimer, so the list moves up one pixel per
        // tick, and the clip hides it outside the 166-pixel square.
        if (phase == 0) {
            drawTextList(g, 20, 190, font, lines, 0xB, 0x14 - storyTimer, 20);
        } else {
            drawLevelIntro(g);
        }
    }

    private void drawLevelIntro(Graphics g) {
        if (storyTimer > 120) {
            g.drawImage(images[0x8b], 23, 15, 0);
        }
        g.setFont(font);
        // fade the text in and out over a 120-frame cycle
        int p = storyTimer % 120;
        if (p < 5) {
            g.setColor(0x000000);
        } else if (p < 10) {
            g.setColor(0x444444);
        } else if (p < 20) {
            g.setColor(0x888888);
        } else if (p < 30) {
            g.setColor(0xcccccc);
        } else if (p < 70) {
            g.setColor(0xffffff);
        } else if (p < 80) {
            g.setColor(0xcccccc);
        } else if (p < 90) {
            g.setColor(0x888888);
        } else if (p < 100) {
            g.setColor(0x444444);
        } else {
            g.setColor(0x000000);
        }
        // The text lines show only before tick 100 and the prompt only after 120, so between the
        // two just the colour changes.
        if (storyTimer < 100) {
            drawTextList(g, 40, 180, font, lines, 0x58, 0x3c, 0x11);
        } else if (storyTimer > 120) {
            g.drawString("继续......", 0x58, 170, 0x11);
        }
    }

    private void drawHeader(Graphics g) {
        drawTopBand(g);
        g.setColor(0xFFFFFF);
        g.setFont(bigFont);
        // The start point moves up two line heights per keyRepeat step; with a font height of 15
        // and keyRepeat 2 it is 170 - 16*2*2 = 106.
        drawTextList(g, 170, 196, bigFont, lines, 8, 170 - ((bigFont.getHeight() + 1) * keyRepeat * 2), 20);
    }

    private void drawTopBand(Graphics g) {
        // Builds a 176-wide band at y 160: a 33-pixel left piece, six 18-pixel slices from x 33 to
        // 140, a 2-pixel filler at 141 and a 33-pixel piece at 143 that reaches x 176.
        drawClippedImage(g, 0, 0xa0, images[0x48], 0, 0, 0x21, 0x30);
        drawClippedImage(g, 0x21, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x33, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x45, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x57, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x69, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x7b, 0xa0, images[0x48], 0xf, 0, 0x12, 0x30);
        drawClippedImage(g, 0x8d, 0xa0, images[0x48], 0xf, 0, 2, 0x30);
        drawClippedImage(g, 0x8f, 0xa0, images[0x48], 0xf, 0, 0x21, 0x30);
    }

    private void drawBorderTiles(Graphics g) {
        // Clears the screen, then draws 32x32 corners at (8,8), (136,8), (8,152) and (136,152),
        // with 4-pixel-thick tiles 16 pixels long between them on each edge.
        g.setColor(0x000000);
        g.setClip(0, 0, 0xb0, 0xd0);
        g.fillRect(0, 0, 0xb0, 0xd0);
        drawClippedImage(g, 8, 8, images[0x48], 0, 0, 0x20, 0x20);
        drawClippedImage(g, 0x28, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 0x38, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 0x48, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 0x58, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 0x68, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 120, 8, images[0x48], 0x10, 0, 0x10, 4);
        drawClippedImage(g, 0x88, 8, images[0x48], 0x10, 0, 0x20, 0x20);
        drawClippedImage(g, 8, 40, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x38, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x48, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x58, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x68, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 120, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x88, images[0x48], 0, 0x10, 4, 0x10);
        drawClippedImage(g, 8, 0x98, images[0x48], 0, 0x10, 0x20, 0x20);
        drawClippedImage(g, 0xa4, 40, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 0x38, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 0x48, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 0x58, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 0x68, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 120, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 0xa4, 0x88, images[0x48], 0x2c, 0x10, 4, 0x10);
        drawClippedImage(g, 40, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 0x38, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 0x48, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 0x58, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 0x68, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 120, 0xb4, images[0x48], 0x10, 0x2c, 0x10, 4);
        drawClippedImage(g, 0x88, 0x98, images[0x48], 0x10, 0x10, 0x20, 0x20);
    }

    private void drawFrameBlink(Graphics g) {
        g.setColor(0x000000);
        g.setClip(0, 0, 0xb0, 0xd0);
        g.fillRect(0, 0, 0xb0, 0xd0);
        g.setColor(0xFFFFFF);
        g.setClip(3, 3, 0xac, 0xcc);
        // Two one-pixel white rectangles, inset 3 and 5 pixels, make a double frame.
        g.drawLine(3, 3, 0xac, 3);
        g.drawLine(3, 3, 3, 0xcc);
        g.drawLine(3, 0xcc, 0xac, 0xcc);
        g.drawLine(0xac, 3, 0xac, 0xcc);

        g.drawLine(5, 5, 170, 5);
        g.drawLine(5, 5, 5, 0xca);
        g.drawLine(5, 0xca, 170, 0xca);
        g.drawLine(170, 5, 170, 0xca);
        // The prompt shows for four ticks and hides for four (storyTimer 0 to 3 on, 4 to 7 off).
        if (((storyTimer / 4) % 2) == 0) {
            g.setClip(0, 0, 0xb0, 0xd0);
            g.drawString("略过: *", 14, 0xbc, 0);
        }
    }

    private void drawSideHint(Graphics g) {
        // hintFlags is indexed by stage - 1, so stage must be at least 1. A value of 0 puts image
        // 70 at x 88, a value of 1 puts image 0x45 at the left edge, both centred vertically; any
        // other value draws no image.
        if (waveTable[stage - 1][keyRepeat] == 0) {
            g.drawImage(images[70], 0x58, (0xd0 - images[70].getHeight()) / 2, 0);
        } else if (waveTable[stage - 1][keyRepeat] == 1) {
            g.drawImage(images[0x45], 0, (0xd0 - images[0x45].getHeight()) / 2, 0);
        }
        if (((comboCount / 4) % 2) == 0) {
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, 0xb0, 0xd0);
            g.drawString("略过: *", 6, 0x94, 0);
        }
    }

    // Lines fall through so that every line up to the given count is drawn.
    private void drawResultLines(Graphics g, int visible) {
        // Counts above 11 draw everything. Example: visible 4 enters at case 4 and falls through,
        // drawing bonusScore with its "=", the accuracy row, the kill label and the heading.
        if (visible > 11) {
            visible = 11;
        }
        if (visible < 1) {
            return;
        }
        g.setFont(bigFont);
        switch (visible) {
            default:
                break;

            case 11:
                drawNumber(g, 0x81, 0xa1, player.score);
            case 10:
                drawOutlinedText(g, 30, 160, "总共 : ", 0xff2000, 0x793311);
            case 9:
                drawNumber(g, 0x81, 0x8d, previousScore);
            case 8:
                drawOutlinedText(g, 0x20, 140, "得分 : ", 0x6fff6c, 0x38300);
            case 7:
                drawOutlinedText(g, 0x4b, 0x76, "=", 0x6fff6c, 0x38300);
                drawNumber(g, 0x81, 120, levelBonus);
            case 6:
                drawPowerBar(g);
            case 5:
                drawOutlinedText(g, 0x20, 0x69, "生命得分", 0x6fff6c, 0x38300);
            case 4:
                drawOutlinedText(g, 0x4b, 0x53, "=", 0x6fff6c, 0x38300);
                drawNumber(g, 0x81, 0x55, bonusScore);
            case 3:
                drawNumber(g, 0x73, 0x47, accuracy);
                g.drawImage(images[73], 0x81, 0x48, 0);
            case 2:
                drawOutlinedText(g, 0x20, 70, "杀怪得分", 0x6fff6c, 0x38300);
            case 1:
                g.setFont(largeFont);
                // The heading shows stage minus one.
                drawOutlinedText(g, 30, 30, "关卡 " + (stage - 1), 0xfcfcfc, 0xfe);
                drawOutlinedText(g, 100, 30, "结果", 0xfcfcfc, 0xfe);
                break;
        }
    }

    private void drawPowerBar(Graphics g) {
        // Clamps player.power into 0 to 19 and writes the clamped value back to the player.
        if (player.power < 0) {
            player.power = 0;
        }
        if (player.power > 19) {
            player.power = 19;
        }
        g.drawImage(images[0x33], 0x4d, 0x6b, 0);
        g.setColor(0x6ff00);
        // The bar is 57 pixels wide: power*3 pixels of green, then brown for the rest. Power 10
        // gives 30 green and 27 brown.
        g.fillRect(80, 110, player.power * 3, 2);
        g.setColor(0x804834);
        g.fillRect(80 + (player.power * 3), 110, 0x39 - (player.power * 3), 2);
    }

    private void drawOutlinedText(Graphics g, int x, int y, String text, int fillColor, int outlineColor) {
        // Four copies offset by one pixel in each direction, with the fill drawn on top, give a
        // one-pixel outline.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y + 1, 0);
        g.drawString(text, x, y - 1, 0);
        g.setColor(fillColor);
        g.drawString(text, x, y, 0);
    }

    // Draws up to seven digits from right to left, starting at rightX.
    private void drawNumber(Graphics g, int rightX, int y, int value) {
        // Digit cells in image 0x3c are 8x10: digit d from 1 to 9 is at source x (d-1)*8 and zero
        // at 72. Example 305: 5 at rightX (source 32), 0 at rightX-8 (source 72), 3 at rightX-16
        // (source 16), then v is 0 and the loop returns. A value of 0 draws a single zero, and
        // digits beyond seven are not drawn.
        int v = value;
        for (spriteIndex = 0; spriteIndex < 7; spriteIndex++) {
            if (v == 0) {
                if (spriteIndex == 0) {
                    drawClippedImage(g, rightX, y, images[0x3c], 0x48, 0, 8, 10);
                }
                return;
            }
            if (v % 10 != 0) {
                drawClippedImage(g, rightX - (8 * spriteIndex), y, images[0x3c], ((v % 10) * 8) - 8, 0, 8, 10);
            } else {
                drawClippedImage(g, rightX - (8 * spriteIndex), y, images[0x3c], 0x48, 0, 8, 10);
            }
            v /= 10;
        }
    }

    private void drawLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 0xb0, 0xd0);
        if (images[0x47] != null) {
            g.drawImage(images[0x47], (0xb0 - images[0x47].getWidth()) / 2, (0xd0 - images[0x47].getHeight()) / 2, 0x14);
        }
        // Fetches the DirectGraphics wrapper and creates a new full-screen back buffer on every
        // call.
        directGraphics = DirectUtils.getDirectGraphics(g);
        backBuffer = Image.createImage(0xb0, 0xd0);
        backBufferGraphics = backBuffer.getGraphics();
        if (boardTick == 0) {
            g.setColor(0x000000);
            // The outline is 101 wide and the fill starts one pixel inside it, so loadProgress 0
            // to 100 fills the bar from empty to full.
            g.drawRect(0x26, 0x86, 0x65, 10);
            g.setColor(0xff0000);
            g.fillRect(0x27, 0x87, loadProgress, 9);
        }
    }

    private void drawBackground(Graphics g) {
        g.drawImage(images[0x47], 4, 0x25, 0);
    }

    // Renders a strip of 11x3 tiles into one of the six layer buffers.
    private void loadLayerTiles(int index) {
        // index % 3 chooses the table and tileset: 1 uses layerTiles with 12 tiles per sheet row,
        // 2 uses itemTiles with 8, and 0 uses effectTiles with 18. Each group of three indexes
        // writes the same slot, ((index-1)/3) % 6. Example: index 4 gives k = 1, slot 1, rows 95
        // to 97 of layerTiles, so tile id 14 is cut from source (32,16). Any exception leaves the
        // strip partly drawn and is ignored.
        try {
            if (index % 3 == 1) {
                lastKey = (byte) (((index - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        byte id = LevelData.layerTiles[x + (0xb * (y + (0x62 - (3 * ((index - 1) / 3)))))];
                        drawClippedImage(layerGraphics[lastKey], x * 0x10, y * 0x10, images[0x57], (id % 12) * 16, (id / 12) * 16, 0x10, 0x10);
                    }
                }
            } else if (index % 3 == 2) {
                lastKey = (byte) (((index - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        byte id = LevelData.itemTiles[x + (0xb * (y + (0x69 - (3 * ((index - 2) / 3)))))];
                        drawClippedImage(layerGraphics[lastKey], x * 0x10, y * 0x10, images[0x67], (id % 8) * 16, (id / 8) * 16, 0x10, 0x10);
                    }
                }
            } else if (index % 3 == 0) {
                lastKey = (byte) (((index - 1) / 3) % 6);
                for (int y = 2; y >= 0; y--) {
                    for (int x = 10; x >= 0; x--) {
                        byte id = LevelData.effectTiles[x + (0xb * (y + (0x6c - (3 * ((index - 3) / 3)))))];
                        drawClippedImage(layerGraphics[lastKey], x * 0x10, y * 0x10, images[0x78], (id % 18) * 16, (id / 18) * 16, 0x10, 0x10);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void drawLayers(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 0xb0, 0xd0);
        g.fillRect(0, 0, 0xb0, 0xd0);
        // Once the hero is dead, flickering stops.
        if (!player.active) {
            animating = false;
        }
        // skip some frames to make the screen flicker
        if (animating && (((frameCount % 16) == 0) || ((frameCount % 16) == 1) || ((frameCount % 16) == 4) || ((frameCount % 16) == 5) || ((frameCount % 16) == 6) || ((frameCount % 16) == 7) || ((frameCount % 16) == 10) || ((frameCount % 16) == 11))) {
            return;
        }
        for (spriteIndex = 5; spriteIndex >= 0; spriteIndex--) {
            // Slot i is drawn at row ((6 - i + lastKey) % 6) * 48 + pageIndex - 80. With lastKey
            // 1, slot 1 lands in row 0 (top) and slot 0 lands 48 pixels lower, so older strips sit
            // below newer ones.
            g.drawImage(layerImages[spriteIndex], 0, (((6 - spriteIndex) + lastKey) % 6) * 0x30 + pageIndex - 0x50, 0);
        }
    }

    private void drawHero(Graphics g) {
        frameCounter++;
        if (frameCounter >= 12) {
            frameCounter = 0;
        }
        // Over the 12-step cycle, steps 0 to 3 show image base+1, 4 to 5 base+2, 6 to 10 base+3
        // and 11 base+2, with base = (player.frame/3)*3. Every branch also needs isBlinkVisible.
        if (frameCounter < 4 && isBlinkVisible()) {
            g.drawImage(images[1 + ((player.lane / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter < 6 && isBlinkVisible()) {
            g.drawImage(images[2 + ((player.lane / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter < 11 && isBlinkVisible()) {
            g.drawImage(images[3 + ((player.lane / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter <= 12 && isBlinkVisible()) {
            g.drawImage(images[2 + ((player.lane / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        }
        if (blinking) {
            // Setting -1 just before the increment returns counter to 0, so blinking lasts counter
            // values 0 to 23.
            if (counter > 22) {
                blinking = false;
                counter = -1;
            }
            counter++;
        }
        // The hit burst shows three images for five ticks each (hitTimer/5 is 0 to 2). With
        // alertFlag it uses images 0x20 to 0x22 and also clears player.hit at 15; otherwise it
        // uses 0x23 to 0x25.
        if (alertFlag && player.hit) {
            if (player.hitTimer < 15) {
                g.drawImage(images[0x20 + (player.hitTimer / 5)], player.x - 20, player.y - 20, 0);
            } else {
                player.hit = false;
                alertFlag = false;
            }
            player.hitTimer++;
        } else if (player.hit) {
            if (player.hitTimer < 15) {
                g.drawImage(images[0x23 + (player.hitTimer / 5)], player.x - 20, player.y - 20, 0);
            } else {
                alertFlag = false;
            }
            player.hitTimer++;
        }
        if (player.dead) {
            player.deathTimer++;
            // After 35 dying frames the hero is marked not alive and bossWarned is set.
            if (player.deathTimer >= 35) {
                player.active = false;
                bossWarned = true;
            }
        }
        if (shieldActive) {
            // The shield image shows while bombTimer is below 82, from 85 to 87, from 91 to 93,
            // and from 97 to 100 (it is drawn at 100 before being turned off), so it blinks near
            // the end.
            if (bombTimer < 82) {
                g.drawImage(images[31], player.x - 0x18, player.y - 0x18, 0);
            } else if (bombTimer >= 85) {
                if (bombTimer < 88) {
                    g.drawImage(images[31], player.x - 0x18, player.y - 0x18, 0);
                } else if (bombTimer >= 91) {
                    if (bombTimer < 94) {
                        g.drawImage(images[31], player.x - 0x18, player.y - 0x18, 0);
                    } else if (bombTimer >= 97) {
                        g.drawImage(images[31], player.x - 0x18, player.y - 0x18, 0);
                    }
                }
            }
            if (bombTimer >= 100) {
                shieldActive = false;
            }
            bombTimer++;
        }
        if (player.showEffect) {
            // effectFrame 0 to 7 shows four images for two frames each, centred 8 pixels around
            // the offset point, then resets.
            g.drawImage(images[0x41 + (player.effectFrame / 2)], (player.x + player.knockX) - 8, (player.y + player.knockY) - 8, 0);
            player.effectFrame++;
            if (player.effectFrame > 7) {
                player.showEffect = false;
                player.effectFrame = 0;
            }
        }
    }

    private void drawEffect(Graphics g) {
        cameraY = cameraX;
        // After tick 15, cameraY is held at 13, 14 or 15 by cameraX % 3, so the sprite pairs cycle
        // in place instead of climbing further. Example: cameraX 20 gives 14, and pairs are drawn
        // at 14, 11, 8, 5 and 2.
        if ((cameraY > 15) && ((cameraY % 3) == 0)) {
            cameraY = 0xf;
        }
        if ((cameraY > 15) && ((cameraY % 3) == 1)) {
            cameraY = 13;
        }
        if ((cameraY > 15) && ((cameraY % 3) == 2)) {
            cameraY = 14;
        }
        while (cameraY >= 0) {
            // The two sprites of each pair are mirrored about the hero and rise 6 pixels per unit
            // of cameraY, with the image chosen by that distance.
            g.drawImage(images[pickEffectFrame(cameraY)], (player.x - 7) - cameraY - 0x10, (player.y - 0x1f) - (cameraY * 6), 0);
            g.drawImage(images[pickEffectFrame(cameraY)], (player.x + 7) + cameraY - 0x10, (player.y - 0x1f) - (cameraY * 6), 0);
            cameraY -= 3;
        }
        cameraX++;
        if (cameraX > 50) {
            busy = false;
            cameraX = 0;
        }
    }

    /**
     * 2 or less gives 0x13, 3 to 7 gives 20, 8 to 12 gives 0x15, 13 to 15 gives 0x16, and above 15
     * gives 0.
     */
    private int pickEffectFrame(int y) {
        if (y <= 2) {
            return 0x13;
        }
        if (y <= 7) {
            return 20;
        }
        if (y <= 12) {
            return 0x15;
        }
        return y > 15 ? 0 : 0x16;
    }

    /**
     * 3 or less gives 0x4e, 4 to 8 gives 0x4f, 9 to 13 gives 80, 14 to 18 gives 0x51, and above 18
     * gives 0.
     */
    private int pickBlockFrame(int index) {
        if (index <= 3) {
            return 0x4e;
        }
        if (index <= 8) {
            return 0x4f;
        }
        if (index <= 13) {
            return 80;
        }
        return index > 18 ? 0 : 0x51;
    }

    private void drawActors(Graphics g) {
        for (spriteIndex = 0; spriteIndex < 0x19; spriteIndex++) {
            if (actors[spriteIndex].active) {
                // frame % 3 picks the image set and an offset of 4, 8 or 16 around the actor's
                // point; a negative frame gives a negative remainder and draws nothing.
                switch (actors[spriteIndex].lane % 3) {
                    case 0:
                        drawMirroredImage(10, actors[spriteIndex].kind, actors[spriteIndex].x - 4, actors[spriteIndex].y - 4);
                        break;

                    case 1:
                        drawMirroredImage(13, actors[spriteIndex].kind, actors[spriteIndex].x - 8, actors[spriteIndex].y - 8);
                        break;

                    case 2:
                        drawMirroredImage(0x10, actors[spriteIndex].kind, actors[spriteIndex].x - 0x10, actors[spriteIndex].y - 0x10);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private void drawTower(Graphics g) {
        columnCount = blastRadius;
        // The top piece is cut blastRadius*8 pixels tall from image 0x17. The rest is stacked in
        // 4-unit (32-pixel) copies of image 0x18. Example: radius 10 draws 80 pixels of 0x17, one
        // full 0x18 at y - 56 and a 16-pixel cut of 0x18 at y - 24.
        drawClippedImage(g, player.x - 0x10, (player.y - (columnCount * 8)) - 8, images[0x17], 0, 0, 0x20, columnCount * 8);
        if (columnCount > 4) {
            columnCount -= 4;
            while (columnCount > 4) {
                g.drawImage(images[0x18], player.x - 0x10, (player.y - (columnCount * 8)) - 8, 0);
                columnCount -= 4;
            }
            drawClippedImage(g, player.x - 0x10, (player.y - (columnCount * 8)) - 8, images[0x18], 0, 0, 0x20, columnCount * 8);
        }
    }

    private void drawBase(Graphics g) {
        for (columnCount = 0; columnCount < 6; columnCount++) {
            // Stacks six copies of image 0x18 upward in 32-pixel steps from baseY, raised by the
            // tower height blastRadius*8, at x columnX - 16.
            g.drawImage(images[0x18], columnX - 0x10, ((baseY - (columnCount * 0x20)) - 0x20) - (blastRadius * 8), 0);
        }
    }
}
