/*
 * Runs a game's main loop on its own thread. run loads resources and then loops forever, switching
 * on screenState; each branch updates shared fields, requests a repaint and sleeps. State 1 hands
 * over to state 2. State 2 can restart the game and then falls into state 3, which either advances
 * one gameplay tick or steps a scripted sequence chosen by phase. State 4 tallies a finished
 * stage. Other code sets public flags such as menuOpened, loadingFlag, gameOverRequested and
 * eventCode, and the loop consumes and clears them on its next pass.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

/**
 * run never returns, so it must be started on a thread of its own rather than called from an event
 * callback.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {

    static String serverUrl = "http://gateway.example:80/app/RC?";
    static final String maintenanceText = "\u8bba\u575b\u6b63\u5728\u7ef4\u62a4\u4e2d\uff0c\u6682\u65f6\u4e0d\u80fd\u53d1\u8a00\uff01";
    static final String downloadProgressText = "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a";
    static final String downloadDoneMessage = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final String[] commentLabels = {"\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a"};
    static final byte initialState = 1;
    static final String msgSending = "\u6b63\u5728\u53d1\u9001\u6d88\u606f...";
    static final String receivingText = "\u6b63\u5728\u63a5\u6536\u6570\u636e...";
    static final byte fireKey2 = -5;
    public String statusText;
    /**
     * Rows are indexed by stage - 1 and columns by levelIndex, and each entry is a bossPhase tick.
     * Entries equal to the current tick are spawned together. Each row must end with a value
     * bossPhase never equals, because that is what stops the spawn loop.
     */
    public final int[][] spawnTimes;
    public String authorName;
    public String contentText;
    public boolean loadingFlag;
    public boolean gameOverRequested;
    public boolean menuOpened;
    public boolean abortRequested;
    /**
     * Selects the branch of the main loop. 1 runs once at start, 2 follows it and restarts, 3 is
     * play and scripted scenes, and 4 is the stage result. 6 to 9 only wait, and any other value,
     * such as 777, goes to the default branch.
     */
    public int screenState;
    /**
     * Copied back into screenState when a pending delay ends while connectionFailed is set.
     */
    public int returnState;
    public String[] helpLines;
    public String[] lines;
    public int frameCounter;
    public int pageIndex;
    /**
     * Key code read by the loop. -6 and 42 skip scripted text, -7 with bossWarned pauses, and 16
     * slows the phase 1 counter. The loop overwrites it with 100 to mark a -6 press as used.
     */
    public int eventCode;
    public boolean hitCounted;
    public int roundCount;
    public int offsetX;
    public boolean fireFlag;
    public int blastRadius;
    public boolean hintShown;
    public boolean animating;
    public int stage;
    public int distanceTravelled;
    public boolean bossAlive;
    public boolean bossActive;
    public boolean fading;
    public int comboCount;
    public int storyTimer;
    public int cursor;
    public int baseStage;
    public boolean inGameFlag;
    public boolean confirmDialogOpen;
    public int enemyKills;
    public boolean blinkFlag;
    public boolean busy;
    public int cameraX;
    public int[] valueTable;
    public int levelIndex;
    public int scrollOffset;
    public int partIndex;
    /**
     * Despite its name, this counts ticks within a level. It rises once per gameplay tick and is
     * compared with spawnTimes and the per-stage trigger ticks. In state 4 it counts result-screen
     * passes, and 0 triggers the tally.
     */
    public int bossPhase;
    public int elapsedFrames;
    public int slotTimer;
    /**
     * Chooses the scripted sequence that runs while bossAlive is set. 0 is timed story text, 1 is
     * text advanced by keyRepeat, and 2 is a timed ending that returns to state 2.
     */
    public int phase;
    public boolean bossDefeated;
    public boolean bossWarned;
    public Sprite player;
    public Sprite[] enemies;
    public int startStage;
    public boolean autoBattle;
    public int spawnCount;
    public int hitCount;
    public int accuracy;
    public int levelBonus;
    public int playerBonus;
    public int previousScore;
    public int baseX;
    public int baseY;
    public boolean effectActive;
    public boolean sequenceActive;
    public int blinkPhase;
    public boolean finalStage;
    public boolean hitRegistered;
    public byte[] progressData;
    public int retryCount;
    public static Player[] soundPlayers = new Player[7];
    public int initParam;
    protected final Font font;
    int tickCount;
    protected static final String menuLabels[] = {"\u83dc\u5355", "\u5173\u5361 1", "\u5173\u5361 2", "\u5173\u5361 3"};
    protected static final String menuLabels2[] = {"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
    private int keyRepeat;
    private int animTick;
    int hudY;
    static int aboutSelection;
    int bossSpawnTime;
    /**
     * Added to accumulator once per loop pass, whatever the real sleep was. At 60 with
     * bossSpawnTime 600, a delay ends after 10 passes.
     */
    public static int frameDelayMs = 60;
    int accumulator;
    boolean connectionFailed;
    boolean delayActive;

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
                        sequenceActive = false;
                        bossAlive = false;
                        menuOpened = false;
                    }
                    player.posY = 300;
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
                            if (progressData[2] == 0) {
                                loadProgress(baseStage + 1);
                            } else {
                                loadProgress(baseStage + 4);
                            }
                            // stage is set one below baseStage before nextLevel runs. bossDefeated
                            // = true then stops the first-tick check below from starting the
                            // story.
                            stage = baseStage - 1;
                            nextLevel();
                            player.posY = 172;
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
                            player.posY = 172;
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
                            if (blinkFlag && !player.disabled) {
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
                                if (!player.hasSpecial) {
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
                                    bossActive = true;
                                    blinkFlag = false;
                                    blinkPhase = 0;
                                    playTrack(2);
                                }
                            }
                            // There are three movement modes. bossActive glides toward (88, 172)
                            // with firing off. fading moves the player up 10 px per tick and
                            // enables frameCounter. Otherwise movement and firing follow input.
                            if (bossActive) {
                                fireFlag = false;
                                enemyKills = 0;
                                moveCameraTowards(88, 172);
                            } else if (fading) {
                                fireFlag = true;
                                enemyKills = 0;
                                player.posY -= 10;
                            } else {
                                handleMovement();
                                fireShots();
                            }
                            moveBullets();
                            animateEnemies();
                            if (!autoBattle) {
                                // Spawn every wave scheduled for the current tick
                                while (spawnTimes[stage - 1][levelIndex] == bossPhase) {
                                    spawnCount++;
                                    spawnWave();
                                    levelIndex++;
                                }
                            }
                            updateUnits();
                            updateEnemies();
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
                                    baseX = player.posX;
                                    baseY = player.posY;
                                    hintShown = false;
                                    effectActive = true;
                                    blastRadius = 0;
                                    // offsetX is set to -4 here and rises by one each tick at the
                                    // end of the update.
                                    offsetX = -4;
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
                            drawBands();
                            // Cleared before the hit checks, so it can reflect only hits from this
                            // tick.
                            hitRegistered = false;
                            tickEnemies();
                            checkPickups();
                            bulletHits();
                            checkPlayerCollisions();
                            // This is the only place bossPhase advances during play, so spawnTimes
                            // and the stage trigger ticks are counted in these ticks.
                            bossPhase++;
                            if (fireFlag) {
                                frameCounter++;
                            }
                            offsetX++;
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
                                bossActive = false;
                                bossAlive = false;
                            }
                        } else if (phase == 0) {
                            // The player is held at y 172 while the story runs. The story ends
                            // after storyTimer passes 828, or on a skip key.
                            ++storyTimer;
                            player.posY = 172;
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
                                sequenceActive = false;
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

                        accuracy = hitCount * 100 / spawnCount;
                        levelBonus = accuracy * 100 * stage;
                        playerBonus = (player.level + 1) * 200 * stage;
                        previousScore = player.score;
                        player.score = previousScore + levelBonus + playerBonus;
                        initParam = -1;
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
                            prepareEnding();
                            startEnding(1);
                        }
                    }
                    if (inGameFlag) {
                        repaint();
                        sleepFor(100);
                        break;
                    } else if (eventCode == -6 && retryCount > 10) {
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
                        retryCount = 11;
                        eventCode = 100;
                    }
                    // With no hits counted, retryCount rises every 8 passes, when roundCount has
                    // passed 7. With hitCounted set it rises once roundCount exceeds 2. roundCount
                    // then restarts.
                    if ((hitCounted && roundCount > 2) || roundCount > 7) {
                        retryCount++;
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
                if (accumulator >= bossSpawnTime) {
                    delayActive = false;
                    if (connectionFailed) {
                        screenState = returnState;
                    } else {
                        freeMemoryAndRepaint();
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
    public void setAuthorAndContent(String author, String text) {
        authorName = author;
        contentText = text;
    }
}
