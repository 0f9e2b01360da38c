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
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Updatable,
        CommandListener {

    // 常量定义
    static final String downloadDoneMessage = "下载完成，保存数据！";
    static String serverUrl = "http://10.0.0.172:80/jhxq/RC?";
    static int aboutSelection;
    public int returnState;
    /**
     * Every helper below uses this for rotated and mirrored drawing instead of the Graphics
     * argument, so it must be non-null before any draw method runs. The last argument of its
     * drawImage is the Nokia manipulation: 90, 180 and 270 rotate, and 8192 flips horizontally.
     */
    DirectGraphics directGraphics;

    // 图像资源
    protected Image[] images;
    // 精灵
    public Sprite player; // 玩家精灵
    public Sprite[] enemies; // 敌人精灵
    public Sprite[] bulletSprites;
    /**
     * Every slot from 0 to 29 must hold a Sprite, since the spawn and update loops dereference
     * each one without a null check.
     */
    public Sprite[] bullets; // 效果对象池（前 30 个槽位）

    // 游戏状态与计时
    public int frameCount;
    /**
     * In the code here it is only ever set false, by drawPlayerAura once frameCount reaches 36.
     */
    public boolean animating; // 环绕效果是否仍在播放
    /**
     * Doubles as the loop variable of updateAndDrawBullets, so after that call it holds 30 and any
     * enemy index stored in it is lost.
     */
    public int spriteIndex; // 动画中使用的循环/敌人索引等
    public int tickCount;
    public int elapsedFrames;
    /**
     * When true, pooled effects of type below 3 sink one pixel per update, and blast drawings
     * shift down by their frame number.
     */
    public boolean autoFire;

    // 内部工具变量
    private int counter2;
    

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
        if (0 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 4) {
            // Placed 8 pixels left of and above the enemy point, plus the zeroX/zeroY origin. With
            // autoFire the frame number is added to y, so at frame 10 it sits 10 pixels lower.
            g.drawImage(
                    images[38],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
        if (4 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 8) {
            g.drawImage(
                    images[39],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
        if (8 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 12) {
            g.drawImage(
                    images[40],
                    enemies[spriteIndex].x - 8 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 8 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 8 + zeroY,
                    0);
        }
    }

    /**
     * 大爆炸动画（分阶段切帧）
     */
    private void drawLargeBlast(Graphics g, int zeroX, int zeroY) {
        // Four stages over frames 0 to 12, with longer first and last stages; the shared end
        // points at 4, 6 and 9 draw two images on those frames.
        if (0 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 4) {
            // Same placement rule as the small blast, but offset 16 pixels up and left.
            g.drawImage(
                    images[41],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (4 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 6) {
            g.drawImage(
                    images[42],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (6 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 9) {
            g.drawImage(
                    images[43],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
        if (9 <= enemies[spriteIndex].frame
                && enemies[spriteIndex].frame <= 12) {
            g.drawImage(
                    images[44],
                    enemies[spriteIndex].x - 16 + zeroX,
                    autoFire ? enemies[spriteIndex].y - 16 + zeroY + enemies[spriteIndex].frame : enemies[spriteIndex].y - 16 + zeroY,
                    0);
        }
    }

    /**
     * 在当前敌人位置占用一个空闲槽位（frame 为负时先等待）
     */
    private void spawnEnemyBullet(int offsetX, int offsetY, int velocityY,
            int colorIndex) {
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
            // A negative frame is a delay: velocityY 5 gives -5, so updateAndDrawBullets skips
            // drawing for five calls before frame 0. velocityY 0 shows it on the next update.
            bullets[i].frame = 0 - velocityY;
            // Types 1 and 3 draw the small blast frames and any other value the large ones; types
            // below 3 also sink under autoFire.
            bullets[i].type = colorIndex;
            break;
        }
    }

    /**
     * 在玩家位置占用一个空闲槽位（frame 为负时先等待）
     */
    private void spawnPlayerBullet(int offsetX, int offsetY, int velocityY,
            int colorIndex) {
        // Same slot search and delay rule as spawnEnemyBullet, anchored on the player instead.
        for (int i = 0; i < 30; i++) {
            if (bullets[i].active) {
                continue;
            }
            bullets[i].x = player.x + offsetX;
            bullets[i].y = player.y + offsetY;
            bullets[i].active = true;
            bullets[i].frame = 0 - velocityY;
            bullets[i].type = colorIndex;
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
}
