/*
 * Runs a vertical shooter on a 176x208 full-screen canvas. Shared fields hold the player, enemy,
 * bullet and item sprite pools, and the flags and counters that describe play. initData allocates
 * the pools once, resetGame clears the player for a new game, and prepareNextStage advances the
 * stage and clears every pool. The draw helpers build the HUD by cutting strips out of the shared
 * images array. keyPressed routes each key according to screenState: to dialog and menu handlers,
 * to movement and fire flags read elsewhere, or to the SMS and network screens. wrapText is a
 * standalone line splitter.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable, Updatable,
		CommandListener {
	static String serverUrl = "http://10.0.0.172:80/jhxq/RC?";
	static String directUrl = "http://game.example:8080/jhxq/RC?";
	/**
	 * Set on screen 887 to serverUrl when bestLevel is 0 or to directUrl when it is 1; screen 888
	 * appends query parameters to it.
	 */
	static String baseUrl;

	/**
	 * Set before each download starts: 1 for the notify request and 3 for the message-page
	 * requests.
	 */
	static int requestType;

	static final String downloadDoneMessage = "下载完成，保存数据！";

	static final String msgStorageFull = "存储器满，下载失败，请清理存储器文件后重试！";

	static Downloader httpClient = new Downloader();

	static final byte UNIT = 1;

	static final String receivingText = "正在接收数据...";

	static Font defaultFont;

	static final byte EXIT_KEY_BYTE = -4;

	/**
	 * Passed to sendSms on both SMS screens, together with answerCode on screen 777 or refillCode
	 * on screen 778.
	 */
	public String gameCode;

	public String answerCode;

	public String refillCode;

	public boolean abortRequested;

	/**
	 * Selects the branch of keyPressed; the handled values are 1, 2, 3, 4, 6, 7, 8, 777, 778, 887
	 * and 888.
	 */
	public int screenState;
	public int returnState;
	public int stageTick;
	/**
	 * Five item slots where 0 means empty; a nonzero value v is drawn with images[44 + v].
	 */
	public int[] collectedItems;
	public int eventCode;
	public boolean hitCounted;
	public int roundCount;
	public boolean autoFire2;
	public boolean UP;
	public boolean fireHeld;
	public boolean LEFT;
	public boolean fireKey;
	public boolean RIGHT;
	public boolean DOWN;
	public int bombCount;
	public boolean hintShown;
	public boolean animating;
	public boolean charging;
	public int stage;
	public int stageProgress;
	public int stageTime;
	public boolean bossAlive;
	public boolean bossEntered;
	public boolean warningShown;
	public int warningTimer;
	public int bossTimer;
	public int cursor;
	public boolean inGameFlag;
	public boolean confirmDialogOpen;
	public boolean confirmFlag;
	public int enemyKills;
	public boolean dialogPending;
	public boolean blinkFlag;
	public boolean busy;
	public int loopIndex;
	public int[] actorData;
	public int[] bulletData;
	public int drawIndex;
	public int spawnTimer;
	public int frameCount;
	public int slotIndex;
	public int selectedSlot;
	public int bossPhase;
	public int stageFrame;
	public boolean alertFlag;
	public boolean specialFlag;
	public boolean extraFlag;
	public boolean bossWarned;
	public Sprite player;
	public Sprite[] enemies;
	public Sprite[] actors;
	public Sprite[] bulletSprites;
	public Sprite[] enemies2;
	public boolean autoBattle;
	public boolean blinking;
	public int comboTimer;
	public int iconRow;
	public int effectTimer;
	public int effectCount;
	public boolean boostFlag;
	public boolean bossMode;
	public int bossSlot;
	public boolean attackActive;
	public boolean bossActive;
	public int blinkPhase;
	public boolean finalStage;
	public Sprite[] bullets;
	public boolean caseFlag;
	public boolean formFlag;
	/**
	 * Only settings[2] is read here: when it is nonzero the boss bar is scaled by 2/3 and screen
	 * 777 saves progress as stage + 4 instead of stage + 1.
	 */
	public byte[] settings;
	InputStream resourceStream;
	protected final Font bigFont;
	protected final Font boldFont;
	protected Image[] images;
	private int frameDelay;
	/**
	 * Frame counters that cycle 0..7 to drive blinking, animFrame in drawProgressBar and animTick
	 * in drawSmsPrompt.
	 */
	int animFrame;
	int temp;
	int animTick;
	/**
	 * aboutSelection ranges 0..3 on screen 888 and bestLevel ranges 0..1 on screen 887; bestTime
	 * grows on every drawSmsPrompt call and sets the prompt's blink rhythm.
	 */
	static int aboutSelection;
	static int bestLevel;
	static int bestTime;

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
			(g).drawImage(images[pickBlockFrame(iconRow)],
					((Sprite) (enemies[bossSlot])).posX - 16,
					((Sprite) (enemies[bossSlot])).posY + 12 - 16 + (iconRow * 6),
					0);
		}

	}

	private void drawItems(Graphics g) {
		// Only the first five enemies2 entries are drawn; frame 1 maps to images[45], and the
		// position is shifted up-left by offset minus 2.
		for (drawIndex = 0; drawIndex < 5; drawIndex++) {
			if (((Sprite) (enemies2[drawIndex])).active) {
				(g).drawImage(images[45 + ((Sprite) (enemies2[drawIndex])).frame - 1],
						((Sprite) (enemies2[drawIndex])).posX
								- ((Sprite) (enemies2[drawIndex])).offset + 2,
						((Sprite) (enemies2[drawIndex])).posY
								- ((Sprite) (enemies2[drawIndex])).offset + 2, 0);
			}
		}
	}

	private void drawScore(Graphics g) {

		// Caps the score at seven digits so it never runs past the seven 8 px digit cells.
		if (((Sprite) (player)).score > 9999999) {
			((Sprite) (player)).score = 9999999;
		}

		// Digits are drawn right to left from x 152. In strip images[60], digit d from 1 to 9 sits
		// at source x (d-1)*8 and zero sits at 72. Score 305 draws 5 at x 152, 0 at 144 and 3 at
		// 136, then returns once remaining reaches 0, so leading zeros never appear.
		int remaining = ((Sprite) (player)).score;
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
				(g).drawImage(images[47 + collectedItems[slotIndex] - 3],
						176 - (17 * (slotIndex + 1)), 191, 0);
			}
		}

	}

	private void drawPanel(Graphics g) {
		if (!bossAlive) {
			(g).drawImage(images[53], 2, 196, 0);
		}
		(g).drawImage(images[50], 2, 3, 0);
		// The boss bar appears only while boostFlag or bossMode is set and bossWarned is still
		// false.
		if ((boostFlag || bossMode) && !bossWarned) {
			(g).drawImage(images[56], 1, 14, 0);
			drawProgressBar(g);
		}
	}

	private void drawProgressBar(Graphics g) {
		// Turns the boss's power into a fill width in pixels, using a different ratio per stage
		// and per boostFlag. Stage 1 without boost uses power*2/3, so power 30 gives 20 px.
		switch (stage) {
		case 1:
			if (boostFlag) {
				temp = ((Sprite) (enemies[bossSlot])).power;
			} else {
				temp = ((Sprite) (enemies[bossSlot])).power * 2 / 3;
			}
			break;

		case 2:
			temp = ((Sprite) (enemies[bossSlot])).power / 2;
			break;

		case 3:
			if (boostFlag) {
				temp = ((Sprite) (enemies[bossSlot])).power * 2 / 5;
			} else {
				temp = ((Sprite) (enemies[bossSlot])).power / 6;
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
		if (((Sprite) (player)).power > 19) {
			((Sprite) (player)).power = 19;
		}

		if (((Sprite) (player)).power < 0) {
			((Sprite) (player)).power = 0;
		}

		animTick = (animTick + 1) % 8;
		// The bar blinks red only when power is 4 or less and the player is still active.
		if (((Sprite) (player)).power > 4 || animTick < 5
				|| !((Sprite) (player)).active) {
			g.drawImage(images[51], 28, 4, 0);
			g.setColor(0x804834);
			g.fillRect(31 + ((Sprite) (player)).power * 3, 7,
					57 - ((Sprite) (player)).power * 3, 2);
		} else {
			g.drawImage(images[52], 28, 4, 0);
			g.setColor(0xff6034);
			g.fillRect(31 + ((Sprite) (player)).power * 3, 7,
					57 - ((Sprite) (player)).power * 3, 2);
		}
		g.setColor(0x06ff00);
		g.fillRect(31, 7, ((Sprite) (player)).power * 3, 2);
		bestTime++;
		// The prompt shows for 5 of every 10 calls, which makes it blink; it is placed against the
		// right edge of the 176 px screen.
		if (bestTime % 10 < 5) {
			g.setColor(0xff00);
			g.setFont(bigFont);
			g.drawString("按#键发送短信", 176 - defaultFont.stringWidth("按#键发送短信"), 0,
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
		actorData = new int[26];
		bulletData = new int[41];

		((Sprite) (player)).offset = 3;
		((Sprite) (player)).size = 3;
		((Sprite) (player)).direction = 2;
		((Sprite) (player)).hit = false;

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
		((Sprite) (player)).active = true;
		((Sprite) (player)).state = 0;
		((Sprite) (player)).power = 19;
		((Sprite) (player)).hit = false;
		((Sprite) (player)).score = 0;
		for (loopIndex = 0; loopIndex < 5; loopIndex++) {
			collectedItems[loopIndex] = 0;
		}

		stage = 0;
		selectedSlot = 0;
		bombCount = 0;
		finalStage = false;
	}

	private void prepareNextStage() {
		// The stage is incremented first so that the images loaded below belong to the new stage.
		// Stage 1 loads indices 1, 4, 7, 10, 13 and 16.
		stage++;
		// Asks for collection before loading the new stage images, to free memory held by the old
		// ones.
		System.gc();
		for (int i = 0; i < 6; i++) {
			loadStageImage(stage + 3 * i);
		}
		stageProgress = 0;
		((Sprite) (player)).posX = 88;
		((Sprite) (player)).posY = 172;
		spawnTimer = 0;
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
		attackActive = false;
		animating = false;
		boostFlag = false;
		bossMode = false;
		dialogPending = false;
		busy = false;
		alertFlag = false;
		specialFlag = false;
		extraFlag = false;
		bossWarned = false;
		autoBattle = false;
		blinking = false;
		blinkFlag = false;
		blinkPhase = 0;
		abortRequested = false;
		enemyKills = 0;
		bossAlive = false;
		bossEntered = false;
		warningShown = false;
		warningTimer = 0;
		bossTimer = 0;
		inGameFlag = false;
		confirmDialogOpen = false;
		effectTimer = 0;
		effectCount = 0;
		eventCode = 16;
		stageTime = 0;
		stageTick = 0;
		((Sprite) (player)).invincible = false;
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
			// only sets bossActive. After that, keys go to handleMenuKey. An open dialog takes
			// keys in priority order: caseFlag, formFlag, confirmDialogOpen, then the option
			// handler.
			if (!formFlag && !confirmFlag && !caseFlag && !confirmDialogOpen) {

				if (keyCode == -7 && !bossActive) {
					openSaveDialog();
					bossActive = true;
					cursor = 1;
				} else if (!bossActive) {
					if (keyCode == -6) {
						bossActive = true;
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
			if (((Sprite) (player)).power > 0 && keyCode == KEY_POUND) {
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
			handleAboutKey(keyCode);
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

			// Star plus a successful sendSms saves progress and, on stages other than 3, resumes
			// play. bossPhase is set to -1 and then incremented, so it becomes 0. Any other
			// outcome runs the game-over sequence: ten bullet bursts, insertScore, and progress
			// saved as 1.
			if (keyCode == KEY_STAR && sendSms(gameCode, answerCode)) {
				if (settings[2] == 0) {
					saveProgress(stage + 1);
				} else {
					saveProgress(stage + 4);
				}
				if (stage != 3) {
					screenState = 3;
					bossPhase = -1;
					this.playTrack(1);
					roundCount++;
					bossPhase++;
					repaint();
					sleepFor(100);
				}
			} else {
				this.playTrack(6);
				((Sprite) (player)).counter = 0;
				((Sprite) (player)).hit = true;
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
				screenState = 2;
				repaint();
			}
			if (keyCode == KEY_POUND) {
				this.playTrack(6);
				((Sprite) (player)).counter = 0;
				((Sprite) (player)).hit = true;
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
				screenState = 2;
				repaint();
			}
			repaint();
			break;

		case 778:
			// A successful send on # adds 9 power, capped at 19. In every case play resumes on
			// screen 3 with track 1, and roundCount and bossPhase advance.
			if (keyCode == KEY_POUND
					&& sendSms(gameCode, refillCode)) {
				((Sprite) (player)).power += 9;
				if (((Sprite) (player)).power > 19)
					((Sprite) (player)).power = 19;
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				bossPhase++;
				sleepFor(100);
				repaint();
			} else {
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				bossPhase++;
				repaint();
				sleepFor(100);
				repaint();
			}

			if (keyCode == KEY_STAR) {
				screenState = 3;
				this.playTrack(1);
				roundCount++;
				bossPhase++;
				repaint();
				sleepFor(100);
			}
			break;

		case 887:
			switch (keyCode) {

			case -5:

				// Key -5 confirms the choice: 0 selects serverUrl and 1 selects directUrl, then
				// the screen moves to menu 888. Keys -2 and -1 move bestLevel within 0..1.
				if (bestLevel == 0) {

					baseUrl = serverUrl;
				} else if (bestLevel == 1) {

					baseUrl = directUrl;
				}
				screenState = 888;
				break;

			case -2:
				if (bestLevel < 1) {
					bestLevel++;
				}

				break;

			case -1:
				if (bestLevel > 0)
					bestLevel--;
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

}
