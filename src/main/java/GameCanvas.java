/*
 * Runs a game screen on the full-screen Nokia canvas and keeps its tables and state: message and
 * menu texts, key codes, per-stage score and position tables, sound playback, and enemy slot
 * setup. The constructor builds fonts and six off-screen strips, links the shared downloader, then
 * loads resources. playTrack and stopTrack share initParam as the index of the last started
 * player, and settings[1] decides whether anything plays at all. spawnWave fills one free enemy
 * slot: it reads a type code from the current stage's table, then sets that slot up by type.
 * categoryOf and isHeavyType sort the same type codes into groups.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Holds nearly all game state as fields on one canvas object; it also runs on a thread, receives
 * updates and handles commands through the interfaces it implements.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
    DirectGraphics directGraphics;
    /**
     * The channel id and the two base addresses below are request prefixes that end in '?', so
     * query parameters can be appended to them directly; baseUrl starts as null.
     */
    static final String channelId = "18";
    static String serverUrl = "http://10.0.0.172:80/jhxq/RC?";
    static String directServerUrl = "http://www.game.example:8080/jhxq/RC?";
    static String baseUrl;
    /**
     * Static, so the value is shared by every canvas and kept across instances.
     */
    static int requestType = 0;
    /**
     * Fixed user-facing texts are kept as Unicode escapes so the source stays plain ASCII.
     */
    static final String maintenanceText = "\u8bba\u575b\u6b63\u5728\u7ef4\u62a4\u4e2d\uff0c\u6682\u65f6\u4e0d\u80fd\u53d1\u8a00\uff01";
    static final String downloadPromptText = "\u6e38\u620f\u9700\u8981\u4e0b\u8f7d10K\u5de6\u53f3\u573a\u666f\u6570\u636e\uff0c\u8fd9\u9700\u898130\u79d2\u5de6\u53f3\u3002\u6b63\u5728\u8fde\u63a5\u7f51\u7edc\uff0c\u8bf7\u7a0d\u5019...";
    static final String disconnectingMessage = "\u6b63\u5728\u65ad\u5f00\u7f51\u7edc.";
    static final String downloadProgressText = "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a";
    static final String downloadDoneMessage = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final String connectFailMessage = "\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01";
    static final String deleteSceneMessage = "\u5220\u9664\u5df2\u4e0b\u8f7d\u573a\u666f";
    static final String msgStorageFull = "\u5b58\u50a8\u5668\u6ee1\uff0c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u6e05\u7406\u5b58\u50a8\u5668\u6587\u4ef6\u540e\u91cd\u8bd5\uff01";
    /**
     * Two labels, read by index 0 and 1.
     */
    static final String[] commentLabels = new String[] { "\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a" };
    static String readLabel = "\u8bfb\u53d6";
    static Downloader downloader = new Downloader();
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
     */
    Command backCommand = new Command("\u8fd4\u56de", 2, 0);
    Command sendCommand = new Command("\u53d1\u9001", 4, 0);
    Command nextPageCommand = new Command("\u4e0b\u4e00\u9875", 4, 0);
    Command prevPageCommand = new Command("\u4e0a\u4e00\u9875", 4, 0);
    /**
     * These two fields are read together with commentLabels, which has one label for each of the
     * two fields.
     */
    TextField authorField;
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
    public String gameCode = "YOUR_GAME_ID";
    public String answerCode = "YOUR_BILLING_CODE_1";
    public String alternateAnswerCode = "YOUR_BILLING_CODE_2";
    /**
     * Three rows, one for each index from 0 to 2; along each row the values rise or repeat, and
     * every row ends at 3000.
     */
    public final int[][] levelScores = new int[][] { { 15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220, 230, 250, 260, 260, 280, 290, 292, 294, 320, 322, 324, 340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400, 410, 412, 414, 440, 442, 444, 470, 472, 474, 500, 502, 504, 530, 540, 550, 560, 570, 580, 585, 610, 615, 620, 670, 710, 712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900, 915, 950, 950, 950, 950, 950, 985, 985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092, 1094, 1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1170, 1170, 1170, 1170, 1170, 1170, 1210, 1210, 1210, 1210, 1210, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413, 1416, 1416, 1419, 1419, 1600, 1630, 1632, 1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730, 1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860, 1863, 1863, 1866, 1866, 1869, 1869, 3000 }, { 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 300, 330, 330, 330, 330, 380, 384, 394, 404, 414, 430, 435, 440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480, 510, 515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555, 560, 565, 570, 575, 580, 585, 590, 595, 600, 605, 670, 670, 670, 670, 760, 790, 800, 800, 820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990, 990, 1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185, 1185, 1200, 1200, 1200, 1220, 1223, 1223, 1226, 1226, 1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295, 1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340, 1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370, 1390, 1390, 1400, 1400, 1550, 1550, 1550, 1550, 1680, 1690, 1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825, 1850, 1853, 1853, 1856, 1856, 3000 }, { 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 175, 175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250, 290, 300, 310, 330, 350, 350, 350, 350, 400, 400, 420, 420, 440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495, 515, 515, 515, 515, 515, 600, 600, 620, 620, 780, 810, 810, 850, 850, 850, 850, 880, 880, 900, 900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006, 1140, 1143, 1143, 1146, 1146, 1150, 1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278, 1280, 1280, 1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370, 1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420, 1430, 1430, 1450, 1450, 1450, 1480, 1480, 1480, 1530, 1530, 1530, 1550, 1550, 1570, 1570, 1590, 1590, 1600, 1600, 1600, 1630, 1630, 1650, 1650, 1776, 1776, 1801, 1801, 1818, 1818, 1890, 1930, 1930, 1960, 1960, 1960, 1990, 1990, 2000, 2005, 2005, 2010, 2010, 3000 } };
    /**
     * Each of these six tables has three entries, read by the same index as the rows of
     * levelScores; for example index 1 gives boss values 980, 710, 62 and scroll values 1870,
     * 1631, 140.
     */
    public final int[] bossHpTable = new int[] { 934, 980, 1050 };
    public final int[] bossXTable = new int[] { 671, 710, 800 };
    public final int[] bossYTable = new int[] { 61, 62, 60 };
    public final int[] scrollBottomY = new int[] { 1900, 1870, 2020 };
    public final int[] scrollBottomTopY = new int[] { 1629, 1631, 1920 };
    public final int[] scrollBottomStep = new int[] { 140, 140, 145 };
    /**
     * authorName and contentText start as null, so code that reads them must allow for no text
     * having been entered yet.
     */
    public String authorName = null;
    public String contentText = null;
    public boolean loadingFlag = false;
    public boolean gameOverRequested = false;
    public boolean menuOpened = false;
    public boolean abortRequested = false;
    /**
     * screenState picks the current screen; spawnWave only plays the warning track for type 5 when
     * it equals 3.
     */
    public int screenState = 0;
    public int returnState = 0;
    public String[] helpLines = null;
    public String[] lines = null;
    public int frameCounter = 0;
    public int selectionIndex;
    public int pageIndex;
    public int[] collectedItems;
    public int eventCode;
    public boolean hitCounted = false;
    public int roundCount = 0;
    public int offsetX = 0;
    public boolean autoFire2 = false;
    public boolean UP = false;
    public boolean fireHeld = false;
    public boolean LEFT = false;
    public boolean fireKey = false;
    public boolean RIGHT = false;
    public boolean DOWN = false;
    public int bombCount = 0;
    public boolean fireFlag = false;
    public int bombTimer;
    public int blastRadius = 0;
    public boolean hintShown = false;
    public int frameCount = 0;
    public boolean animating = false;
    public boolean charging = false;
    public int stage;
    public int distanceTravelled = 0;
    public int deathTimer;
    public boolean bossAlive = false;
    public boolean pauseFlag = false;
    public boolean fading = false;
    public int comboCount = 0;
    public int bonusCount = 0;
    public int multiplier = 1;
    public int baseStage = 1;
    public int bonusScore2 = 0;
    public boolean inGameFlag = false;
    public boolean confirmDialogOpen = false;
    public boolean confirmFlag = false;
    public int enemyKills = 0;
    public boolean dialogPending = false;
    public boolean blinkFlag = false;
    public boolean busy = false;
    public int cameraX;
    public int cameraY;
    public int loadProgress;
    public int[] primaryValues;
    public int[] secondaryValues;
    public int heroX;
    public int spriteIndex;
    public int currentIndex;
    public int levelIndex = 0;
    public int tickCount;
    public int animFrame2;
    public int moveDirection;
    public int collectedIndex = 0;
    public int dirty = 0;
    public int projectileCount;
    public int playerLevel;
    public int selectedSlot = 0;
    public int bossPhase = 0;
    public int elapsedFrames;
    public int slotTimer;
    public int columnCount;
    public int phase = 0;
    public boolean bossDefeated = false;
    public int bossTimer = 0;
    public boolean alertFlag = false;
    public boolean flagBy = false;
    public boolean flagBx = false;
    public boolean bossWarned = false;
    public Sprite player = null;
    public Sprite[] enemies = null;
    public Sprite[] actors = null;
    public Sprite[] bulletSprites = null;
    public Sprite[] enemies2 = null;
    public int boardTick = 0;
    public int hitCase;
    public boolean autoBattle = false;
    public int counter = 0;
    public boolean blinking = false;
    public int currentSlot;
    public int fontHeight;
    public int dirX;
    public int dirY;
    public int comboTimer;
    public int rowIndex;
    public int hudX;
    public int hudY;
    public int hitCount;
    public int accuracy;
    public int bonusScore;
    public int levelBonus;
    public int previousScore;
    public boolean boostFlag = false;
    public boolean bossMode = false;
    public int bossSlot;
    public int bossHpLeft;
    public int baseY;
    public boolean effectActive = false;
    public boolean bossActive = false;
    public int damage;
    public int blinkPhase;
    public boolean finalStage = false;
    public int bulletLevel;
    public boolean autoFire;
    public Sprite[] bullets = null;
    public int choice;
    public boolean caseFlag = false;
    public int menuCountB;
    public boolean formFlag = false;
    /**
     * Four setting bytes; index 1 is the sound switch, and a value of 0 makes playTrack return
     * without starting any player.
     */
    public byte[] settings = new byte[4];
    public int gameMode;
    public short opcode;
    public short limit;
    public short accelX;
    public short accelY;
    public short dashSpeed;
    public int bossBulletCount;
    /**
     * Ten signed values in pairs with their negatives (-27/27, 12/-12, 35/-35, 19/-19, -4/4), so
     * the spread is symmetric around zero.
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
     */
    public static Player[] soundPlayers = new Player[7];
    /**
     * initParam holds the index of the last player that started without error; it starts at 0, so
     * the first stopTrack call targets player 0. defaultItem holds the last requested track.
     */
    public int initParam = 0;
    public int defaultItem = 0;
    InputStream resourceStream = null;
    private String statusText = "now ok";
    /**
     * Six off-screen images with one Graphics each, created in pairs by the constructor so that
     * layerGraphics[i] always draws into layerImages[i].
     */
    private Image[] layerImages = new Image[6];
    private Graphics[] layerGraphics = new Graphics[6];
    protected final Font bigFont;
    protected final Font font;
    protected final Font largeFont;
    protected final Font boldFont;
    int bottomY;
    /**
     * A fixed pool of 140 image slots that starts empty.
     */
    protected Image[] images = new Image[140];
    private Dragon midlet = null;
    private Thread gameThread;
    public boolean running = true;
    int cameraShake;
    protected RecordStore recordStore;
    protected int mapWidth;
    protected int mapHeight;
    protected int savedScore0;
    protected int savedScore1;
    protected int savedScore2;
    protected int menuIndex;
    protected int savedScore3;
    protected int savedBonusCopy;
    protected int savedRankCopy;
    protected int savedP;
    /**
     * Five key-state entries, one per tracked input.
     */
    public int[] keyStates = new int[5];
    /**
     * menuStart and menuRestart both have eight entries and differ only at index 1, so the same
     * index picks the same action in either menu.
     */
    protected static final String[] menuStart = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u5f00\u59cb\u6e38\u620f ", "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9", "\u5f97\u5206", "\u8bbe\u7f6e", "\u8fdb\u5165\u8bba\u575b", "\u9000\u51fa\u6e38\u620f" };
    protected static final String[] menuRestart = new String[] { "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb", "\u8f7d\u5165\u6e38\u620f", "\u5e2e\u52a9", "\u5f97\u5206", "\u8bbe\u7f6e", "\u8fdb\u5165\u8bba\u575b", "\u9000\u51fa\u6e38\u620f" };
    protected static final String[] difficultyItems = new String[] { "\u7b80\u5355\u96be\u5ea6", "\u56f0\u96be\u96be\u5ea6" };
    protected static final String[] menuLabels = new String[] { "\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3" };
    protected static final String[] soundOnLabels = new String[] { "\u83dc\u5355", "\u58f0\u97f3 \u5f00" };
    protected static final String[] menuLabels2 = new String[] { "\u83dc\u5355", "\u58f0\u97f3 \u5173" };
    private int scratchA;
    private int scratchB = 0;
    private byte scratchByte = 0;
    private int counter2 = 0;
    Graphics backBufferGraphics;
    Image backBuffer;
    int animFrame = 0;
    int panelY = 0;
    int animTick = 0;
    static int aboutSelection = 0;
    static int bestLevel;
    static int bestKills;
    static int bestTime;
    int bossSpawnTime;
    public static int frameDelayMs = 60;
    static String[] messageLines = null;
    int accumulator = 0;
    boolean connectionFailed = false;
    boolean delayActive = false;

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
        GameCanvas.downloader.setCanvas(this);
        GameCanvas.defaultFont = Font.getDefaultFont();
        // Places one line of text just above the bottom edge: with a font height of 16 it gives
        // 208 - 16 - 1 = 191.
        this.bottomY = 208 - this.font.getHeight() - 1;
        this.midlet = midlet;
        // off-screen layers, one 176x48 strip each
        for (int i = 0; i < 6; i++) {
            // Each strip is the full screen width of 176 and 48 pixels tall; the six strips
            // together are 288 pixels tall.
            this.layerImages[i] = Image.createImage(176, 48);
            this.layerGraphics[i] = this.layerImages[i].getGraphics();
        }
        this.loadResources();
    }

    /**
     * Starts player n after stopping the previous one, unless that would restart track 5 or 6
     * while it is already current, or n is negative.
     */
    public void playTrack(final int n) {
        // Tracks 5 and 6 are not restarted when they are already current: playTrack(5) while
        // initParam is 5 returns at once and keeps playing, but playTrack(2) while initParam is 2
        // stops and starts it again.
        if (n == 5 && this.initParam == 5) {
            return;
        }
        if (n == 6 && this.initParam == 6) {
            return;
        }
        // A negative n returns before stopTrack runs, so the current track keeps playing.
        if (n < 0) {
            return;
        }
        this.stopTrack();
        // Recorded before the sound check, so it holds the last request even when sound is off and
        // nothing starts.
        this.defaultItem = n;
        // sound switched off in the settings
        if (this.settings[1] == 0) {
            return;
        }
        try {
            // An n of 7 or more, or a null player, throws inside this try; the exception is
            // swallowed and initParam is left unchanged, so it only changes after a start that
            // succeeds.
            GameCanvas.soundPlayers[n].start();
            this.initParam = n;
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the player named by initParam and leaves initParam unchanged; any exception from a
     * missing or failing player is ignored.
     */
    public void stopTrack() {
        if (this.initParam >= 0) {
            try {
                GameCanvas.soundPlayers[this.initParam].stop();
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
                        this.enemies[this.loadProgress].type = Chapter1Table.table[this.levelIndex][3];
                        break;
                    }
                    case 2:
                    {
                        this.enemies[this.loadProgress].type = Chapter2Table.table[this.levelIndex][3];
                        break;
                    }
                    case 3:
                    {
                        this.enemies[this.loadProgress].type = Chapter3Table.table[this.levelIndex][3];
                        break;
                    }
                }
                // The type picks the configureSprite arguments. Some types share a set: 3 and 8; 2
                // and 7; 13, 14 and 25; 23 and 51. Types 6, 18 and 27 set bossMode and bossSlot.
                // Types 5, 15 and 26 set bossSlot and boostFlag instead. A type not listed here
                // leaves the slot's other fields as they were.
                switch (this.enemies[this.loadProgress].type) {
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
                        this.enemies[this.loadProgress].count = 0;
                        break;
                    }
                    case 23: {
                        this.configureSprite(10, 5, 5, 4, 6, 3930);
                        this.enemies[this.loadProgress].count = 0;
                        break;
                    }
                    case 51: {
                        this.configureSprite(10, 5, 5, 4, 6, 3930);
                        this.enemies[this.loadProgress].count = 0;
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
                        this.enemies[this.loadProgress].delay = 0;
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
                        this.enemies[this.loadProgress].count = 0;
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
}
