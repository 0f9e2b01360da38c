/*
 * Runs the per-frame play of a vertically scrolling shooter on a full-screen canvas. Each frame
 * covers stage progress, held-key movement, the player's shot spreads, slot items, area attacks,
 * and hits on enemies and their bullets. Almost all state lives in public fields, and several int
 * fields double as loop counters: animFrame2 must name the enemy being tested whenever isIgnored
 * or onEnemyHit runs. Player bullets come from 25 actors, enemies from 24 slots and enemy bullets
 * from 40 slots, all reused by toggling active. Kills go through onEnemyHit, which scores them
 * and, for a boss, clears the screen and moves the scroll position that updateStage checks next.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;

/**
 * The gameplay methods below take almost no parameters and pass their results through the fields
 * that follow, so what a method does depends on which fields earlier calls left set.
 */
public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
    static String serverUrl = "http://game.example:8080/jhxq/RC?";
    static final String downloadProgressText = "\u4e0b\u8f7d\u8fdb\u5ea6\uff1a";
    static final String downloadDoneMessage = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final String[] commentLabels = new String[]{"\u4f5c\u8005\u540d\u5b57\uff1a", "\u53d1\u8a00\u5185\u5bb9\uff1a"};
    static final String msgSending = "\u6b63\u5728\u53d1\u9001\u6d88\u606f...";
    static final String receivingText = "\u6b63\u5728\u63a5\u6536\u6570\u636e...";
    static final byte exitKeyCode = -4;
    public String inputText;
    /**
     * These three tables are read together by updateStage at stage - 1 while boostFlag holds: once
     * bossPhase passes bossHpTable, bossPhase is set back to bossXTable and levelIndex to
     * bossYTable, so the scroll loops until the boss dies.
     */
    public final int[] bossHpTable;
    public final int[] bossXTable;
    public final int[] bossYTable;
    /**
     * The same rewind rule as the three tables above, used while bossMode holds: past
     * scrollBottomY, bossPhase returns to scrollBottomTopY and levelIndex to scrollBottomStep.
     */
    public final int[] scrollBottomY;
    public final int[] scrollBottomTopY;
    public final int[] scrollBottomStep;
    /**
     * Set to 4 when the countdown after the last boss ends; while it is 2, fireShots places no
     * bullets.
     */
    public int screenState;
    public int subState;
    public int pageIndex;
    /**
     * Held item codes packed into slots 0 to bombCount - 1, with 0 marking an empty slot; codes 3,
     * 4 and 5 trigger effects in useSlotItem.
     */
    public int[] collectedItems;
    /**
     * Fire cooldown: fireShots needs it above 4 and resets it to 0 when a volley starts.
     */
    public int offsetX;
    public boolean autoFire2;
    /**
     * The direction and fire flags are held-key states polled once per frame by handleMovement and
     * fireShots.
     */
    public boolean UP;
    public boolean fireHeld;
    public boolean LEFT;
    public boolean fireKey;
    public boolean RIGHT;
    public boolean DOWN;
    /**
     * Count of filled slots in collectedItems, and the modulus used to cycle selectedSlot.
     */
    public int bombCount;
    public boolean fireFlag;
    public int bombTimer;
    /**
     * Step of the item-3 area attack, reset to 0 on use; damageAround scales it by 4 and
     * damageInRange by 8.
     */
    public int blastRadius;
    public boolean hintShown;
    public int frameCount;
    public boolean animating;
    public boolean charging;
    public int stage;
    public int distanceTravelled;
    /**
     * Frames counted after a stage-ending boss dies; drives the fade and the switch to screenState
     * 4.
     */
    public int deathTimer;
    public boolean fading;
    /**
     * Counts frames the fire key stays held in handleMovement once dialogPending is set; blinkFlag
     * follows after it reaches 17.
     */
    public int enemyKills;
    public boolean dialogPending;
    public boolean blinkFlag;
    public boolean busy;
    /**
     * Selects the reach of the stepped hit boxes in checkCollisions.
     */
    public int cameraX;
    /**
     * Only the loop index of moveBullets.
     */
    public int loadProgress;
    /**
     * Actor indices for the bullets of one volley, indexed by bulletLevel; configureBullet writes
     * to actors[shotSlots[bulletLevel]].
     */
    public int[] shotSlots;
    public int[] shotLimits;
    /**
     * Loop index of animateEnemies, left naming the enemy when updateScript runs.
     */
    public int currentIndex;
    public int levelIndex;
    /**
     * Loop index over player bullets in bulletHits.
     */
    public int tickCount;
    public int animFrame2;
    /**
     * Loop index used while useSlotItem shifts items down.
     */
    public int projectileCount;
    public int selectedSlot;
    /**
     * Scroll position compared against the per-stage tables; a boss kill sets it to a fixed value
     * and the end countdown sets it to -1.
     */
    public int bossPhase;
    public int elapsedFrames;
    /**
     * Debounce for useSlotItem, which needs it above 4 and resets it after a use.
     */
    public int slotTimer;
    public boolean shieldActive;
    public Sprite player;
    /**
     * 24 enemy slots, walked by every attack loop.
     */
    public Sprite[] enemies;
    /**
     * 25 player-bullet slots filled by fireShots and moved by moveBullets.
     */
    public Sprite[] actors;
    /**
     * 40 enemy-bullet slots; the attack loops free them, or flag them dead for lanes 4, 5, 7 and
     * 10.
     */
    public Sprite[] bulletSprites;
    public Sprite[] extraSprites;
    /**
     * Scratch step value shared by checkCollisions and tryAttack; it is recomputed on every test.
     */
    public int hitCase;
    public boolean autoBattle;
    public boolean blinking;
    /**
     * Length in frames of the stage-1 boss attack, read by tryAttack.
     */
    public int comboTimer;
    /**
     * Kills counted by onEnemyHit, including enemies swept away by a boss death.
     */
    public int hitCount;
    public boolean boostFlag;
    public boolean bossMode;
    /**
     * Index in enemies of the boss whose attack tryAttack tests.
     */
    public int bossSlot;
    /**
     * X centre of the damageInRange column; baseY below is its lower reference line.
     */
    public int bossHpLeft;
    public int baseY;
    public boolean effectActive;
    /**
     * Scratch damage value set just before each hit is applied.
     */
    public int damage;
    /**
     * Index of the bullet being placed within the current volley, 0 to 4.
     */
    public int bulletLevel;
    public boolean autoFire;
    /**
     * Only settings[2] is read here: when it is non-zero, kill scores are multiplied by 5/2.
     */
    public byte[] settings;
    public int gameMode;
    protected int menuIndex;
    protected static final String[] menuLabels = new String[]{"\u83dc\u5355", "\u58f0\u97f3 \u5173"};
    private int frameCounter;
    int animFrame;
    static String[] messageLines;

    /**
     * per-frame stage progress: boss loops of the scroll position, plain scrolling, or the countdown after the last boss
     */
    private void updateStage() {
        // Four modes checked in priority order. onEnemyHit clears boostFlag or bossMode when the
        // matching boss dies, and sets autoBattle for the stage-ending kinds.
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
            if (this.bossPhase > this.bossHpTable[this.stage - 1]) {
                this.bossPhase = this.bossXTable[this.stage - 1];
                this.levelIndex = this.bossYTable[this.stage - 1];
            }
        } else if (this.bossMode) {
            if (this.bossPhase > this.scrollBottomY[this.stage - 1]) {
                this.bossPhase = this.scrollBottomTopY[this.stage - 1];
                this.levelIndex = this.scrollBottomStep[this.stage - 1];
            }
        } else if (!this.autoBattle) {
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
        // death, or before the cooldown in offsetX passes 4.
        if (!this.hintShown && !this.fireKey && !this.busy && !this.animating && !this.player.dead && this.offsetX > 4) {
            this.shotSlots[0] = 0;
            // Finds the first free slot among the 25 player bullets; its index in shotSlots[0]
            // becomes the centre bullet.
            while (this.shotSlots[0] < 25) {
                if (!this.actors[this.shotSlots[0]].active) {
                    if (this.screenState == 2) {
                        return;
                    }
                    this.bulletLevel = 0;
                    this.offsetX = 0;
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
                    while (this.shotLimits[this.bulletLevel] < 25) {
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
        this.actors[this.shotSlots[this.bulletLevel]].group = this.bulletLevel;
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
            if (this.enemies[this.currentIndex].active && !this.enemies[this.currentIndex].dead) {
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
                if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].dead && this.player.active && !this.isIgnored()) {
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
                                Sprite[] spriteArray = this.enemies;
                                int n = this.animFrame2;
                                spriteArray[n].hp -= this.damage;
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
                                Sprite[] spriteArray = this.enemies;
                                int n = this.animFrame2;
                                spriteArray[n].hp -= this.damage;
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
                                Sprite[] spriteArray = this.enemies;
                                int n = this.animFrame2;
                                spriteArray[n].hp -= this.damage;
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
                        Sprite[] spriteArray = this.enemies;
                        int n = this.animFrame2;
                        spriteArray[n].hp -= this.damage;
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
                if (this.bulletSprites[this.animFrame2].active && this.player.active && this.bulletSprites[this.animFrame2].lane != 6) {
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
                                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
                                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
                                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
                        if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
                        this.player.hp -= 4;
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
                        this.player.hp -= 4;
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
                        this.player.hp -= 4;
                        this.onPlayerDeath();
                        break;
                    }
                }
                case 0:
                case 1:
                case 2:
                case 3: {
                    if (this.absDiff(this.player.x, this.enemies[this.bossSlot].x) <= this.player.halfWidth + 6 && this.absDiff(this.player.y, this.enemies[this.bossSlot].y + 15 + this.hitCase * 6) <= this.player.halfHeight + 6) {
                        this.player.hp -= 4;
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
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].dead && this.player.active && !this.isIgnored() && this.absDiff(this.player.x, this.enemies[this.animFrame2].x) <= 14 + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.player.y - 8 - this.blastRadius * 4, this.enemies[this.animFrame2].y) <= this.blastRadius * 4 + this.enemies[this.animFrame2].halfHeight) {
                this.damage = 2;
                Sprite[] spriteArray = this.enemies;
                int n = this.animFrame2;
                spriteArray[n].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) <= 14 + this.bulletSprites[this.animFrame2].halfWidth && this.absDiff(this.player.y - 8 - this.blastRadius * 4, this.bulletSprites[this.animFrame2].y) <= this.blastRadius * 4 + this.bulletSprites[this.animFrame2].halfHeight) {
                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
            // A column of half-width 14 plus the target's around x = bossHpLeft. Everything above
            // baseY - 8 * blastRadius, allowing for the target's half-height, is hit, so the
            // column's lower edge rises 8 pixels per step; e.g. baseY 180, blastRadius 5 and
            // half-height 6 hit y below 146.
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].dead && this.player.active && !this.isIgnored() && this.absDiff(this.bossHpLeft, this.enemies[this.animFrame2].x) <= 14 + this.enemies[this.animFrame2].halfWidth && this.enemies[this.animFrame2].y < this.baseY + this.enemies[this.animFrame2].halfHeight - 8 * this.blastRadius) {
                this.damage = 2;
                Sprite[] spriteArray = this.enemies;
                int n = this.animFrame2;
                spriteArray[n].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && this.absDiff(this.bossHpLeft, this.bulletSprites[this.animFrame2].x) <= 14 + this.bulletSprites[this.animFrame2].halfWidth && this.bulletSprites[this.animFrame2].y < this.baseY + this.bulletSprites[this.animFrame2].halfHeight - 8 * this.blastRadius) {
                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
            if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].dead && this.player.active && !this.isIgnored() && (this.absDiff(this.player.x, this.enemies[this.animFrame2].x) < 7 + this.enemies[this.animFrame2].halfWidth || this.absDiff(this.player.y, this.enemies[this.animFrame2].y) < 7 + this.enemies[this.animFrame2].halfHeight || this.absDiff(this.absDiff(this.player.x, this.enemies[this.animFrame2].x), this.absDiff(this.player.y, this.enemies[this.animFrame2].y)) < 5 + (this.enemies[this.animFrame2].halfWidth + this.enemies[this.animFrame2].halfHeight) / 2)) {
                this.damage = 1;
                Sprite[] spriteArray = this.enemies;
                int n = this.animFrame2;
                spriteArray[n].hp -= this.damage;
                this.onEnemyHit();
            }
            ++this.animFrame2;
        }
        this.animFrame2 = 0;
        while (this.animFrame2 < 40) {
            if (this.bulletSprites[this.animFrame2].active && this.player.active && (this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x) < 7 + this.bulletSprites[this.animFrame2].halfWidth || this.absDiff(this.player.y, this.bulletSprites[this.animFrame2].y) < 7 + this.bulletSprites[this.animFrame2].halfHeight || this.absDiff(this.absDiff(this.player.x, this.bulletSprites[this.animFrame2].x), this.absDiff(this.player.y, this.bulletSprites[this.animFrame2].y)) < 5 + (this.bulletSprites[this.animFrame2].halfWidth + this.bulletSprites[this.animFrame2].halfHeight) / 2)) {
                if (this.bulletSprites[this.animFrame2].lane == 4 || this.bulletSprites[this.animFrame2].lane == 5 || this.bulletSprites[this.animFrame2].lane == 7 || this.bulletSprites[this.animFrame2].lane == 10) {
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
            if (this.enemies[this.animFrame2].active && this.enemies[this.animFrame2].dead && this.enemies[this.animFrame2].timer > 12) {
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
                    if (this.enemies[this.animFrame2].active && !this.enemies[this.animFrame2].dead && this.player.active && !this.isIgnored() && this.absDiff(this.actors[this.tickCount].x, this.enemies[this.animFrame2].x) <= this.actors[this.tickCount].halfWidth + this.enemies[this.animFrame2].halfWidth && this.absDiff(this.actors[this.tickCount].y, this.enemies[this.animFrame2].y) <= this.actors[this.tickCount].halfHeight + this.enemies[this.animFrame2].halfHeight) {
                        // The bullet is spent on its first hit and the inner loop stops, so one
                        // bullet damages at most one enemy.
                        this.actors[this.tickCount].active = false;
                        this.damage = this.actors[this.tickCount].damage;
                        Sprite[] spriteArray = this.enemies;
                        int n = this.animFrame2;
                        spriteArray[n].hp -= this.damage;
                        this.onEnemyHit();
                        // A kill gets no knock-back.
                        if (this.enemies[this.animFrame2].dead) break;
                        // Knock-back starts at phase 0 from the offset of bullet to enemy: full in
                        // x, half in y, and full in y for kinds 15 and 18. E.g. a bullet 10 to the
                        // right and 8 below gives knockX 10 and knockY 4.
                        this.enemies[this.animFrame2].knocked = true;
                        this.enemies[this.animFrame2].knockTimer = 1;
                        this.enemies[this.animFrame2].knockPhase = 0;
                        this.enemies[this.animFrame2].knockX = this.actors[this.tickCount].x - this.enemies[this.animFrame2].x;
                        this.enemies[this.animFrame2].knockY = (this.actors[this.tickCount].y - this.enemies[this.animFrame2].y) / 2;
                        if (this.enemies[this.animFrame2].kind != 15 && this.enemies[this.animFrame2].kind != 18) break;
                        this.enemies[this.animFrame2].knockY = this.actors[this.tickCount].y - this.enemies[this.animFrame2].y;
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
            this.enemies[this.animFrame2].dead = true;
            // A boss other than kind 28 clears the screen: every living enemy is flagged dead and
            // counted in hitCount, and all 40 enemy bullets are freed.
            if (this.enemies[this.animFrame2].boss && this.enemies[this.animFrame2].kind != 28) {
                for (int i = 0; i < 24; ++i) {
                    if (!this.enemies[i].active || this.enemies[i].dead) continue;
                    ++this.hitCount;
                    this.enemies[i].dead = true;
                }
                for (int i = 0; i < 40; ++i) {
                    if (!this.bulletSprites[i].active) continue;
                    this.bulletSprites[i].active = false;
                }
                // Kinds 5, 15 and 26 end a looping boss: boostFlag is cleared so updateStage stops
                // rewinding, and bossPhase and levelIndex jump to fixed positions; kind 5 also
                // stops the charge attack. Kinds 6, 18 and 27 end the stage instead: bossMode off
                // and autoBattle on start the countdown in updateStage.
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
                    this.autoBattle = true;
                } else if (this.enemies[this.animFrame2].kind == 26) {
                    this.playTrack(1);
                    this.boostFlag = false;
                    this.levelIndex = 78;
                    this.bossPhase = 1100;
                }
            }
            // An enemy with spawnCount above 0 calls spawnEnemy when it dies.
            if (this.enemies[this.animFrame2].spawnCount > 0) {
                this.spawnEnemy();
            }
            // A kind-1 enemy frees its linked bullet only when that bullet's linkedIndex still
            // points back at this enemy, so a bullet now linked to another enemy is left alone.
            if (this.enemies[this.animFrame2].kind == 1 && this.bulletSprites[this.enemies[this.animFrame2].linkedIndex].linkedIndex == this.animFrame2) {
                this.bulletSprites[this.enemies[this.animFrame2].linkedIndex].active = false;
            }
        }
    }
}
