/*
 * Runs the game screen as a full-screen Nokia canvas that also drives its own thread. It loads
 * every sprite image into a numbered array while reporting progress, places and scales enemies
 * from per-chapter tables, steps the player toward a target point, and decides blink visibility.
 * Visibility changes from the platform control the lifecycle: hideNotify calls pauseGame, which
 * saves screenState into bossTimer and switches to screen 9. Later, showNotify or startLoop copies
 * bossTimer back and restores the cursor and music state. The running flag guards both directions,
 * so each pause or resume is applied only once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {

    static final String DOWNLOAD_COMPLETE_MESSAGE = "下载完成，保存数据！";
    private Thread gameThread;
    /**
     * Entry 0 is the menu title and entries 1 to 3 name the levels, so a stage number from 1 to 3
     * can index this array directly.
     */
    protected static final String[] menuLabels = {
        "菜单", "关卡 1", "关卡 2", "关卡 3"
    };
    public String message;
    public boolean running;
    public int cursor;
    /**
     * Selects what is shown: loadAllImages sets 1 while loading, and pauseGame sets 9 while
     * paused.
     */
    public int screenState;
    /**
     * Holds the screen that was current when pauseGame ran, whatever its name says; showNotify and
     * startLoop copy it back into screenState.
     */
    public int bossTimer;
    public int returnState;
    public Sprite player;
    /**
     * Drives the blink cycle in isBlinkVisible.
     */
    public int counter;
    public boolean bossActive;
    public boolean bossWarned;
    public boolean inGameFlag;
    public boolean UP;
    public boolean LEFT;
    public boolean fireKey;
    public boolean RIGHT;
    public boolean DOWN;
    /**
     * Must have at least 140 slots, since loadAllImages writes index 139.
     */
    protected Image[] images;
    public int levelIndex;
    public int indexTable[];
    public int[] valueTable;
    /**
     * Serves two roles: loadAllImages uses it as a 0 to 100 progress value, and configureSprite
     * uses it as the index of the enemy being set up.
     */
    public int loadProgress;
    public int enemyKills;
    public int stage;
    public int auxCount;
    public int auxIndex;
    public Sprite enemies[];
    public boolean abortRequested;
    public byte[] options;
    public int initParam;
    InputStream resourceStream;

    /**
     * Returns the distance between a and b without Math.abs; absDiff(3, 10) and absDiff(10, 3)
     * both give 7. As with plain int subtraction, a result past Integer.MAX_VALUE wraps.
     */
    public int absDiff(int a, int b) {
        return (a < b) ? (b - a) : (a - b);
    }

    static int spawnCount = 0;

    /**
     * Sets up enemies[loadProgress] from row levelIndex of the current chapter's table, so
     * loadProgress, levelIndex and the enemy's kind must already be set. The x and y arguments are
     * stored only as originX and originY; the position comes from the table, with 88 added to
     * column 0.
     */
    public void configureSprite(int x, int y, int valA, int valB, int direction, int behaviorMode) {
        // For a stage other than 1 to 3, position and pattern are left unchanged, but every field
        // below is still written.
        switch (stage) {
            case 1:
                enemies[loadProgress].setPosition(Chapter1Table.data[levelIndex][0] + 88, Chapter1Table.data[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter1Table.data[levelIndex][4];
                break;
            case 2:
                enemies[loadProgress].setPosition(Chapter2Table.data[levelIndex][0] + 88, Chapter2Table.data[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter2Table.data[levelIndex][4];
                break;
            case 3:
                enemies[loadProgress].setPosition(Chapter3Table.data[levelIndex][0] + 88, Chapter3Table.data[levelIndex][1]);
                enemies[loadProgress].pattern = Chapter3Table.data[levelIndex][4];
                break;
        }
        enemies[loadProgress].level = levelIndex;
        enemies[loadProgress].originX = x;
        enemies[loadProgress].originY = y;
        enemies[loadProgress].attribute = valA;
        enemies[loadProgress].direction = direction;
        // Only the hundreds part of behaviorMode is kept, through integer division: 250 gives 2,
        // and 99 gives 0.
        enemies[loadProgress].behavior = behaviorMode / 100;

        // In stage 3 the strength grows with the player's level; the option flag adds another half.
        if (options[2] != 0) {
            // Stages 1 and 2, and enemies whose category is above 1, ignore the player's level.
            if (stage < 3 || categoryOf(enemies[loadProgress].kind) > 1) {
                enemies[loadProgress].strength = valB * 3 / 2;
            } else {
                if (player.level < 3) {
                    enemies[loadProgress].strength = valB * 3 / 2;
                } else if (player.level < 6) {
                    enemies[loadProgress].strength = valB * 9 / 4;
                } else {
                    enemies[loadProgress].strength = valB * 3;
                }
            }
        } else if (stage < 3 || categoryOf(enemies[loadProgress].kind) > 1) {
            enemies[loadProgress].strength = valB;
        } else {
            if (player.level < 3) {
                enemies[loadProgress].strength = valB;
            } else if (player.level < 6) {
                enemies[loadProgress].strength = valB * 3 / 2;
            } else {
                enemies[loadProgress].strength = valB * 2;
            }
        }
    }

    /**
     * Moves the player 3 units per call toward (i, j), one axis at a time: Y first, and X only
     * once Y is within 2 of j. Example: posY 10 with j 5 steps to 7; then both Y tests fail (7 < 8
     * and 7 > 2), so X starts moving. A step is taken only when at least 3 away, so it never
     * overshoots, and the player stops within 2 of the target on each axis.
     */
    public void moveCameraTowards(int i, int j) {
        if (player.posY >= 3 + j) {
            player.posY -= 3;
        } else if (player.posY <= j - 3) {
            player.posY += 3;
        } else if (player.posX >= 3 + i) {
            player.posX -= 3;
        } else if (player.posX <= i - 3) {
            player.posX += 3;
        }
    }

    /**
     * A flashing player stays hidden while flashTimer is above 13, whatever the blinking flag
     * says.
     */
    public boolean isBlinkVisible() {
        if (player.flashing && player.flashTimer > 13) {
            return false;
        }
        if (!blinking) {
            return true;
        }
        // While blinking, counter values 0 and 1 of every 8 hide the sprite and values 2 to 7 show
        // it, so it is off a quarter of the time.
        return counter % 8 >= 2;
    }

    private int counter2;
    public boolean blinking;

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
     * it copy the saved screen from bossTimer into screenState and restore cursor and music state.
     */
    protected void showNotify() {
        if (!running) {
            switch (screenState = bossTimer) {
                case 2:
                    // bossActive limits the cursor reset to the first resume into screen 2.
                    // playTrack(initParam) sits outside the if, so the music restarts on every
                    // resume there.
                    if (!bossActive) {
                        bossActive = true;
                        cursor = 1;
                    }   playTrack(initParam);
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
            switch (screenState = bossTimer) {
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
        // The running check keeps a second call from saving screen 9 into bossTimer and losing the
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
            // Order matters: bossTimer must take screenState before screenState is overwritten
            // with 9.
            bossTimer = screenState;
            screenState = 9;
            stopTrack();
        }
    }
}
