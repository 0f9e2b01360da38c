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
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable, Updatable, CommandListener {
    DirectGraphics directGraphics;
    static final String SAVE_MESSAGE = "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4fdd\u5b58\u6570\u636e\uff01";
    static final byte STEP = 1;
    // Nokia centre select key code
    static final byte KEY_SELECT = -5;
    public String[] lines;
    /**
     * Twelve-step cycle that drawHero advances on each call and wraps to 0 at 12; it picks the
     * hero's walk image.
     */
    public int frameCounter;
    public int pageIndex;
    /**
     * Counts drawHero calls while shieldActive; the shield blinks from 82 and switches off at 100.
     */
    public int bombTimer;
    /**
     * Tower height in 8-pixel units, read by drawTower and drawBase.
     */
    public int blastRadius;
    public int frameCount;
    public boolean animating;
    public int stage;
    public int comboCount;
    /**
     * Tick count that scrolls the title text, drives the intro fade and blinks the prompt in
     * drawFrameBlink.
     */
    public int bonusCount;
    public int auxCounter;
    public boolean busy;
    /**
     * Counts drawEffect calls from 0 to 50; cameraY is rebuilt from it on every call.
     */
    public int cameraX;
    public int cameraY;
    public int loadProgress;
    /**
     * Loop counter shared by drawNumber, drawLayers and drawActors, so none of them may call
     * another while looping.
     */
    public int spriteIndex;
    public int selection;
    public int offset;
    /**
     * Scratch counter that drawTower and drawBase both overwrite.
     */
    public int columnCount;
    public int phase;
    public boolean alertFlag;
    public boolean shieldActive;
    public boolean bossWarned;
    public Actor player;
    /**
     * drawActors reads the first 25 entries, so the array needs at least that many non-null
     * actors.
     */
    public Actor[] actors;
    public int boardTick;
    public int counter;
    public boolean blinking;
    public int accuracy;
    public int bonusScore;
    public int levelBonus;
    public int previousScore;
    public int bossHpLeft;
    public int baseY;
    /**
     * Six 48-pixel-high strips, written by loadLayerTiles and stacked by drawLayers.
     */
    private Image[] layerImages;
    private Graphics[] layerGraphics;
    protected final Font bigFont;
    protected final Font font;
    protected final Font largeFont;
    protected Image[] images;
    /**
     * Used as a page index: it shifts drawHeader's text and selects the column of hintFlags.
     */
    private int keyRepeat;
    /**
     * Holds the ring slot (0 to 5) of the layer strip loaded most recently; drawLayers stacks the
     * strips relative to it.
     */
    private byte lastKey;
    private int tickCount;
    Graphics backBufferGraphics;
    Image backBuffer;
    static int sharedState;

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
        // In phase 0 the position argument is 20 - bonusCount, so the list moves up one pixel per
        // tick, and the clip hides it outside the 166-pixel square.
        if (phase == 0) {
            drawTextList(g, 20, 190, font, lines, 0xB, 0x14 - bonusCount, 20);
        } else {
            drawLevelIntro(g);
        }
    }

    private void drawLevelIntro(Graphics g) {
        if (bonusCount > 120) {
            g.drawImage(images[0x8b], 23, 15, 0);
        }
        g.setFont(font);
        // fade the text in and out over a 120-frame cycle
        int p = bonusCount % 120;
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
        if (bonusCount < 100) {
            drawTextList(g, 40, 180, font, lines, 0x58, 0x3c, 0x11);
        } else if (bonusCount > 120) {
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
        // The prompt shows for four ticks and hides for four (bonusCount 0 to 3 on, 4 to 7 off).
        if (((bonusCount / 4) % 2) == 0) {
            g.setClip(0, 0, 0xb0, 0xd0);
            g.drawString("略过: *", 14, 0xbc, 0);
        }
    }

    private void drawSideHint(Graphics g) {
        // hintFlags is indexed by stage - 1, so stage must be at least 1. A value of 0 puts image
        // 70 at x 88, a value of 1 puts image 0x45 at the left edge, both centred vertically; any
        // other value draws no image.
        if (hintFlags[stage - 1][keyRepeat] == 0) {
            g.drawImage(images[70], 0x58, (0xd0 - images[70].getHeight()) / 2, 0);
        } else if (hintFlags[stage - 1][keyRepeat] == 1) {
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
                drawNumber(g, 0x81, 0xa1, player.total);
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
        LevelData level = new LevelData();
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
            level = null;
        } catch (Exception ex) {
            level = null;
        }
    }

    private void drawLayers(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, 0xb0, 0xd0);
        g.fillRect(0, 0, 0xb0, 0xd0);
        // Once the hero is dead, flickering stops.
        if (!player.alive) {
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
            g.drawImage(images[1 + ((player.frame / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter < 6 && isBlinkVisible()) {
            g.drawImage(images[2 + ((player.frame / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter < 11 && isBlinkVisible()) {
            g.drawImage(images[3 + ((player.frame / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
        } else if (frameCounter <= 12 && isBlinkVisible()) {
            g.drawImage(images[2 + ((player.frame / 3) * 3)], player.x - 0x10, player.y - 0x10, 0);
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
        if (player.dying) {
            player.deathTimer++;
            // After 35 dying frames the hero is marked not alive and bossWarned is set.
            if (player.deathTimer >= 35) {
                player.alive = false;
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
            g.drawImage(images[0x41 + (player.effectFrame / 2)], (player.x + player.effectOffsetX) - 8, (player.y + player.effectOffsetY) - 8, 0);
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
            if (actors[spriteIndex].alive) {
                // frame % 3 picks the image set and an offset of 4, 8 or 16 around the actor's
                // point; a negative frame gives a negative remainder and draws nothing.
                switch (actors[spriteIndex].frame % 3) {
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
            // tower height blastRadius*8, at x bossHpLeft - 16.
            g.drawImage(images[0x18], bossHpLeft - 0x10, ((baseY - (columnCount * 0x20)) - 0x20) - (blastRadius * 8), 0);
        }
    }
}
