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
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends FullCanvas, so it paints over the whole screen, and implements Runnable, Updatable and
 * CommandListener; the methods here form the drawing side, fed from the enemies and bulletSprites
 * pools.
 */
public class GameCanvas
    extends FullCanvas
    implements Runnable, Updatable, CommandListener {
    static final String downloadDoneMessage = "下载完成，保存数据！";
    static final String[] commentLabels = {
        "作者名字：", "发言内容："};
    /**
     * Current stage number; in the painting code it is only compared with 2, to choose the image
     * and y offset of enemy type 17.
     */
    public int stage;
    /**
     * Shared loop cursor: paintSprites walks enemies with it and paintEffects walks bulletSprites
     * with it, and setFacing writes to enemies[spriteIndex], so the cursor must point at the
     * intended enemy before setFacing runs.
     */
    public int spriteIndex;
    /**
     * Its x and y are the point that enemy types 16, 21, 22 and 28 turn to face while they are
     * drawn.
     */
    public Sprite player;
    /**
     * Pool of enemy slots; the paint loops read indices 0 to 23, so it needs at least 24 non-null
     * entries, and inactive slots are skipped rather than removed.
     */
    public Sprite[] enemies;
    /**
     * Pool of projectile and blast slots, read at indices 0 to 39; a finished blast sequence frees
     * its own slot by setting active to false.
     */
    public Sprite[] bulletSprites;
    /**
     * Sign of the x offset last passed to setFacing: -1 when negative, otherwise 1, with zero
     * counted as positive.
     */
    public int dirX;
    /**
     * Sign of the y offset last passed to setFacing, with the same rule as dirX.
     */
    public int dirY;
    /**
     * Set to false when an enemy of type 5, 15 or 26 is painted in its animating state; nothing in
     * this painting code sets it to true.
     */
    public boolean boostFlag;
    /**
     * Set to false when an enemy of type 6, 18 or 27 is painted in its animating state.
     */
    public boolean bossMode;
    protected final Font largeFont;
    /**
     * Image table indexed by fixed slot numbers throughout the paint code, so every slot named
     * here, plus any slot reached by adding a frame or variant, must be loaded before painting.
     */
    protected Image[] images;
    private int counter2;
    static int aboutSelection;

    // Draws the light enemy types first, then the heavy ones on top of them.
    private void paintSprites(Graphics g) {
        // Two passes run over the same 24 slots, and isHeavyType decides which pass takes each
        // enemy, so an active enemy is handled exactly once and heavy types end up on top. In each
        // slot, an enemy either shows its normal image or, while animating, a blast and one step
        // of animTick.
        spriteIndex = 0;
        while (spriteIndex < 24) {
            if (enemies[spriteIndex].active && !isHeavyType(enemies[spriteIndex].
                type)) {
                // Types with no case here draw no body in this pass but still get their effect
                // overlay below. The negative offsets shift each image so that x and y sit at a
                // fixed point inside it.
                switch (enemies[spriteIndex].type) {
                    case 0:
                        // Type 0 picks between two images only by its flipped flag; no frame
                        // counter is read.
                        if (!enemies[spriteIndex].animating) {
                            g.drawImage(enemies[spriteIndex].flipped ? images[88] :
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
                            if (enemies[spriteIndex].variant == 0) {
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 29, 0);
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 16, 0);
                            } else if (enemies[spriteIndex].variant == 1) {
                                g.drawImage(images[111],
                                            enemies[spriteIndex].x - 8,
                                            enemies[spriteIndex].y - 8 - 29, 0);
                                g.drawImage(images[110],
                                            enemies[spriteIndex].x - 12,
                                            enemies[spriteIndex].y - 12 - 16, 0);
                            } else if (enemies[spriteIndex].variant == 2) {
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
                type)) {
                switch (enemies[spriteIndex].type) {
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
                            if (enemies[spriteIndex].flipped) {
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
                            g.drawImage(images[124 + enemies[spriteIndex].variant],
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
                                                 enemies[spriteIndex].variant,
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
                    if (enemies[spriteIndex].type != 46 ||
                        enemies[spriteIndex].variant == 0) {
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
                switch (bulletSprites[spriteIndex].kind) {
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
                        if (!bulletSprites[spriteIndex].animating) {
                            // This call passes no coordinates, only base image 84, the value 8 and
                            // the slot's direction.
                            drawProjectileFrame(84, 8,
                                                bulletSprites[spriteIndex].
                                                direction);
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
                        if (!bulletSprites[spriteIndex].animating) {
                            // Directions 0 to 8 go through drawImageByDirection from base image
                            // 108; direction 9 draws image 110 and anything higher draws image
                            // 111.
                            if (bulletSprites[spriteIndex].direction < 9) {
                                drawImageByDirection(108,
                                                     bulletSprites[spriteIndex].
                                                     direction,
                                                     bulletSprites[spriteIndex].
                                                     x - 16,
                                                     bulletSprites[spriteIndex].
                                                     y - 16);
                            } else {
                                g.drawImage(images[
                                            bulletSprites[spriteIndex].
                                            direction != 9 ? 111 : 110],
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
                        if (!bulletSprites[spriteIndex].animating) {
                            // Kind 7 turns by its direction from base image 127, the same base
                            // that enemy type 24 uses, and shares the kind 5 blast sequence and
                            // timing.
                            drawImageByDirection(127,
                                                 bulletSprites[spriteIndex].
                                                 direction,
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

}
