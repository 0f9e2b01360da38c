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
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;

/**
 * Keeps its sprites in fixed-size pools and passes them around through cursor fields instead of
 * method arguments, so any method that reads a cursor depends on whoever set it last.
 */
public class GameScreen extends FullCanvas implements Runnable, Updatable, CommandListener {
    static final String maintenanceText = "论坛正在维护中，暂时不能发言！";
    static final String downloadDoneMessage = "下载完成，保存数据！";
    public String currentText;
    public String[] lines;
    public int stage;
    /**
     * Maps a slot number to an index in bulletSprites; the direction helpers modify only the
     * bullet at bulletSlots[currentSlot].
     */
    public int[] bulletSlots;
    /**
     * Serves as the loop index in updateUnits, so after a full pass it holds 40 and no longer
     * keeps any earlier value.
     */
    public int heroX;
    /**
     * Selects the entry in enemies that updateScript reads and moves; each call advances only that
     * one enemy.
     */
    public int currentIndex;
    public int animFrame2;
    public Sprite player;
    public Sprite[] enemies;
    /**
     * Collision targets for bullets: updateUnits scans the first 25 entries and sets alive to
     * false on any entry that a live bullet touches.
     */
    public Sprite[] actors;
    /**
     * Pool of bullets; updateUnits scans indices 0 to 39, so the array needs at least 40 entries.
     */
    public Sprite[] bulletSprites;
    /**
     * Together with boostFlag and bossMode, cancels the extra one-pixel downward drift that
     * updateScript adds for opcodes up to 8 and for opcode 27.
     */
    public boolean autoBattle;
    public int currentSlot;
    /**
     * Sign scratch written by every direction helper: -1 or 1 for the sign of the last dx and dy
     * passed in.
     */
    public int dirX;
    public int dirY;
    /**
     * In stages 1 and 3 these flags make scripted enemies loop part of their script instead of
     * running to its end.
     */
    public boolean boostFlag;
    public boolean bossMode;
    /**
     * When set, a bullet that has already hit something is pushed down one pixel on every
     * updateUnits pass.
     */
    public boolean autoFire;
    /**
     * Loaded afresh from the stage script table on every updateScript call. opcode, limit and
     * accelX come from the current step, accelY and dashSpeed come from the header entries 3 and 2
     * of the row, and dashSpeed is the step index at which the enemy is removed.
     */
    public short opcode;
    public short limit;
    public short accelX;
    public short accelY;
    public short dashSpeed;
    /**
     * Measures glyphs when initStoryText wraps the story into lines.
     */
    protected final Font font;
    private int counter2;
    static int aboutSelection;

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
            bulletSprites[bulletSlots[currentSlot]].velX = 0;
            bulletSprites[bulletSlots[currentSlot]].velY = 3;
        } else if (3 * dy >= 5 * dx) {
            bulletSprites[bulletSlots[currentSlot]].velX = 1;
            bulletSprites[bulletSlots[currentSlot]].velY = 3;
        } else if (5 * dy >= 3 * dx) {
            bulletSprites[bulletSlots[currentSlot]].velX = 2;
            bulletSprites[bulletSlots[currentSlot]].velY = 2;
        } else if (6 * dy >= dx) {
            bulletSprites[bulletSlots[currentSlot]].velX = 3;
            bulletSprites[bulletSlots[currentSlot]].velY = 1;
        } else {
            bulletSprites[bulletSlots[currentSlot]].velX = 3;
            bulletSprites[bulletSlots[currentSlot]].velY = 0;
        }
        // Restores the quadrant; with dx=-2, dy=4 the result is (-1, 3).
        bulletSprites[bulletSlots[currentSlot]].velX *= dirX;
        bulletSprites[bulletSlots[currentSlot]].velY *= dirY;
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
                bulletSprites[bulletSlots[currentSlot]].velX = -6;
                bulletSprites[bulletSlots[currentSlot]].velY = 6;
                return;
            case 1:
            case 9:
                bulletSprites[bulletSlots[currentSlot]].velX = -3;
                bulletSprites[bulletSlots[currentSlot]].velY = 8;
                return;
            case 2:
            case 8:
                bulletSprites[bulletSlots[currentSlot]].velX = -1;
                bulletSprites[bulletSlots[currentSlot]].velY = 9;
                return;
            case 3:
            case 7:
                bulletSprites[bulletSlots[currentSlot]].velX = 1;
                bulletSprites[bulletSlots[currentSlot]].velY = 9;
                return;
            case 4:
            case 6:
                bulletSprites[bulletSlots[currentSlot]].velX = 3;
                bulletSprites[bulletSlots[currentSlot]].velY = 8;
                return;
            case 5:
                bulletSprites[bulletSlots[currentSlot]].velX = 6;
                bulletSprites[bulletSlots[currentSlot]].velY = 6;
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
            if (bulletSprites[heroX].alive) {
                // This drift runs before the kind checks, so it still applies to hit bullets that
                // skip the rest of this pass below.
                if (bulletSprites[heroX].hit && autoFire) {
                    bulletSprites[heroX].y++;
                }
                // Kinds 4, 5 and 7 are homing bullets, kind 6 is a timed blast, and any other kind
                // only moves in a straight line.
                if (bulletSprites[heroX].kind == 4) {
                    // Once marked hit, a homing bullet skips the rest of this iteration, so it is
                    // neither moved by its velocity nor tested against the screen edges here.
                    if (bulletSprites[heroX].hit) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        // Axis-aligned box test on centre distance against summed half-sizes, with
                        // 2 pixels of extra slack for kind 4 only. Hits count only while the
                        // player is alive, and one bullet can kill several actors in the same
                        // pass.
                        if (actors[k].alive && player.alive && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].hw + actors[k].hw + 2 && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].hh + actors[k].hh + 2) {
                            bulletSprites[heroX].hit = true;
                            actors[k].alive = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    // Re-aims at frames 5, 10, ..., 55, so a kind-4 bullet gets at most 11
                    // one-notch turns and then flies straight.
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 60 && player.alive) {
                        setDirection12(player.x - bulletSprites[heroX].x, player.y - bulletSprites[heroX].y, heroX);
                    }
                } else if (bulletSprites[heroX].kind == 5) {
                    if (bulletSprites[heroX].hit) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        if (actors[k].alive && player.alive && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].hw + actors[k].hw && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].hh + actors[k].hh) {
                            bulletSprites[heroX].hit = true;
                            actors[k].alive = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    // Only frames 5 and 10 pass frame < 12, so a kind-5 bullet turns at most
                    // twice, by 45 degrees each time.
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 12 && player.alive) {
                        setDirection8(player.x - bulletSprites[heroX].x, player.y - bulletSprites[heroX].y, heroX);
                    }
                } else if (bulletSprites[heroX].kind == 6) {
                    // The blast's frame selects its animation cell and its half-size. The hitbox
                    // grows to 14 during frames 28 to 34, shrinks back, and the bullet dies at
                    // frame 46. The first two stages keep whatever hw and hh the bullet already
                    // had, and this branch does no actor collision itself.
                    if (bulletSprites[heroX].frame < 15) {
                        bulletSprites[heroX].anim = 0;
                    } else if (bulletSprites[heroX].frame < 22) {
                        bulletSprites[heroX].anim = 1;
                    } else if (bulletSprites[heroX].frame < 25) {
                        bulletSprites[heroX].hw = 7;
                        bulletSprites[heroX].hh = 7;
                        bulletSprites[heroX].anim = 2;
                    } else if (bulletSprites[heroX].frame < 28) {
                        bulletSprites[heroX].hw = 9;
                        bulletSprites[heroX].hh = 9;
                        bulletSprites[heroX].anim = 3;
                    } else if (bulletSprites[heroX].frame < 35) {
                        bulletSprites[heroX].hw = 14;
                        bulletSprites[heroX].hh = 14;
                        bulletSprites[heroX].anim = 4;
                    } else if (bulletSprites[heroX].frame < 40) {
                        bulletSprites[heroX].hw = 12;
                        bulletSprites[heroX].hh = 12;
                        bulletSprites[heroX].anim = 5;
                    } else if (bulletSprites[heroX].frame < 43) {
                        bulletSprites[heroX].hw = 9;
                        bulletSprites[heroX].hh = 9;
                        bulletSprites[heroX].anim = 6;
                    } else if (bulletSprites[heroX].frame < 46) {
                        bulletSprites[heroX].anim = 7;
                    } else {
                        bulletSprites[heroX].alive = false;
                    }
                    // Incremented after the lookup, so the first pass shows cell 0 with the frame
                    // count at 0.
                    bulletSprites[heroX].frame++;
                } else if (bulletSprites[heroX].kind == 7) {
                    if (bulletSprites[heroX].hit) {
                        continue;
                    }
                    for (k = 0; k < 25; k++) {
                        if (actors[k].alive && player.alive && absDiff(bulletSprites[heroX].x, actors[k].x) <= bulletSprites[heroX].hw + actors[k].hw && absDiff(bulletSprites[heroX].y, actors[k].y) <= bulletSprites[heroX].hh + actors[k].hh) {
                            bulletSprites[heroX].hit = true;
                            actors[k].alive = false;
                        }
                    }
                    bulletSprites[heroX].frame++;
                    if (bulletSprites[heroX].frame % 5 == 0 && bulletSprites[heroX].frame < 60 && player.alive) {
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
                    bulletSprites[heroX].alive = false;
                }
            }
        }
    }

    // Steps the movement script of the current enemy using the table of the current stage.
    private void updateScript() {
        // Loop-backs run before the table lookup, so a step index past the bound is never
        // executed. For example, in stage 1 with boostFlag set, steps 2 to 9 repeat. The timer
        // restarts at 0 rather than -1, so the first step after a jump runs one call shorter.
        if (enemies[currentIndex].scripted) {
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
                if (enemies[currentIndex].id == 16) {
                    if (enemies[currentIndex].scriptPos > 6) {
                        enemies[currentIndex].scriptPos = 2;
                        enemies[currentIndex].waitTimer = 0;
                    }
                } else if (enemies[currentIndex].id == 19) {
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
                opcode = (short) Stage1Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Stage1Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 3];
                accelX = (short) Stage1Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 4];
                accelY = (short) Stage1Script.table[enemies[currentIndex].kind][3];
                dashSpeed = (short) Stage1Script.table[enemies[currentIndex].kind][2];
                break;
            case 2:
                opcode = (short) Stage2Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Stage2Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 3];
                accelX = (short) Stage2Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 4];
                accelY = (short) Stage2Script.table[enemies[currentIndex].kind][3];
                dashSpeed = (short) Stage2Script.table[enemies[currentIndex].kind][2];
                break;
            case 3:
                opcode = (short) Stage3Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 2];
                limit = (short) Stage3Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 3];
                accelX = (short) Stage3Script.table[enemies[currentIndex].kind][enemies[currentIndex].scriptPos * 3 + 4];
                accelY = (short) Stage3Script.table[enemies[currentIndex].kind][3];
                dashSpeed = (short) Stage3Script.table[enemies[currentIndex].kind][2];
                break;
        }
        // A step ends on the call where the timer equals its limit. That call still moves by the
        // current opcode, so after a reset a step with limit 3 lasts four calls.
        if (enemies[currentIndex].waitTimer == limit) {
            if (accelX != 0) {
                // A nonzero third entry in the step triggers spawnSprites with the row's type
                // value, once per finished step.
                spawnSprites(accelY, accelX);
            }
            // Reaching the end while on the final step index removes the enemy at once, without
            // moving it on this call.
            if (enemies[currentIndex].scriptPos == dashSpeed) {
                enemies[currentIndex].alive = false;
                return;
            }
            // The timer is set to -1 so that the increment below leaves it at 0 for the new step.
            enemies[currentIndex].scriptPos++;
            enemies[currentIndex].waitTimer = -1;
        }
        enemies[currentIndex].waitTimer++;
        // Per-type appearance rules keyed on the header value accelY. Types missing from this
        // switch keep their flag and animation unchanged.
        switch (accelY) {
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
        if ((boostFlag || bossMode || autoBattle) && (opcode <= 8 || opcode == 27)) {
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
                if (accelY == 4) {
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
                if (accelY == 1) {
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
}
