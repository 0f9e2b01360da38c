/*
 * Runs a full-screen game canvas that spawns enemy bullets, moves and bounces dropped pickups, and
 * resolves hits between the player, enemy bullets and enemies. The methods share state through
 * fields rather than parameters. Loop indices such as moveDirection, tickCount, animFrame2 and
 * fontHeight are fields, so these routines must not be nested on the same index. spawnSprites
 * fills slotIndices and currentSlot in its pattern switch, and its type switch then reads them.
 * dropItems reads the enemy chosen by animFrame2, and checkCollisions2 leaves that field pointing
 * past the last enemy.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable, Updatable, CommandListener {
    static String serverUrl = "http://game.example:8080/jhxq/RC?";
    static final String downloadDoneMessage = "下载完成，保存数据！";
    /**
     * Key code compared elsewhere; its value is kept as given.
     */
    static final byte exitKeyCode = -4;
    public String answerCode;
    public String alertText;
    public int frameCounter;
    /**
     * Five inventory slots where 0 means empty; checkPickups stores kinds 3 to 5 in the first
     * empty slot.
     */
    public int[] collectedItems;
    /**
     * Raised by one each time checkPickups stores an item in collectedItems.
     */
    public int bombCount;
	/**
	 * Set to true and comboTimer reset to 0 when spawnSprites handles pattern 7; no bullet is
	 * created for that pattern.
	 */
	public boolean charging;
    public int stage;
    /**
     * Indices into bulletSprites chosen by spawnSprites. Entry 0 is the first free slot, and later
     * entries are extra slots found by scanning forward. Multi-bullet patterns write one entry
     * beyond the last bullet, so pattern 4 touches index 5.
     */
    public int[] spareIndices;
    public int[] slotIndices;
	/**
	 * Enemy whose position spawnSprites uses as the bullet origin; callers must set it before
	 * calling.
	 */
	public int currentIndex;
	/**
	 * Bullet loop index in checkCollisions2; it runs 0 to 39.
	 */
	public int tickCount;
    /**
     * Enemy index shared by checkCollisions2, which loops it over 0 to 23, and dropItems, which
     * reads the enemy at this index.
     */
    public int animFrame2;
	/**
	 * Index into enemies2 shared by dropItems, updateEnemies, bounceEnemy and checkPickups.
	 * bounceEnemy relies on the caller having set it.
	 */
	public int moveDirection;
	public int collectedIndex;
    public int animFrame;
    public boolean alertFlag;
    /**
     * Set when a kind-2 pickup restores hp.
     */
    public boolean healed;
    /**
     * While true, every player hit test uses a fixed half-size of 17 in place of the player's own
     * half-size. Shielded touches on enemies damage the enemy but never the player.
     */
    public boolean shielded;
    public Sprite player;
    /**
     * 24 enemies scanned by checkCollisions2.
     */
    public Sprite[] enemies;
    /**
     * Pool of 40 enemy bullets; an inactive entry is free for spawnSprites to reuse.
     */
    public Sprite[] bulletSprites;
    /**
     * Five pickup items released by dropItems, moved by updateEnemies and collected by
     * checkPickups.
     */
    public Sprite[] enemies2;
	/**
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
    public int comboTimer;
    /**
     * Scratch copy of the player's damage, applied to an enemy on contact.
     */
    public int damage;
	/**
	 * settings[2] nonzero makes every bullet hit on the player cost one extra hp.
	 */
	public byte[] settings;
    /**
     * Cycles 0 to 9 to pick the next angleTable entry for pattern 17, so angleTable needs at least
     * ten entries.
     */
    public int bossBulletCount;
    /**
     * Read by pattern 17 as a horizontal offset added to the enemy's x.
     */
    public final short[] angleTable;
    /**
     * Seven sound players shared across all instances.
     */
    public static Player[] soundPlayers = new Player[7];
    protected final Font font;
    /**
     * Number of pickups already released in the current dropItems call; it also picks each
     * pickup's kind and velocity.
     */
    int spawnCount;
    private int waitTicks;
    int elapsedFrames;
    static int sharedState;

    // Drops one, two or three items where the current enemy stands, depending on its kind
    private void dropItems() {
        // The enemy comes from animFrame2, so the caller must point that field at the defeated
        // enemy first.
        Sprite enemy = enemies[this.animFrame2];
        // Kinds below 6 drop one pickup of the same kind, kinds 6 to 11 drop two, and 12 and above
        // drop three. If fewer of the five pickup slots are free, fewer pickups appear.
        if (enemy.kind < 6) {
            for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
                if (!enemies2[this.moveDirection].active) {
                    enemies2[this.moveDirection].activate(enemy.x, enemy.y);
                    enemies2[this.moveDirection].kind = enemy.kind;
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
        } else if (enemy.kind < 12) {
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
                        switch (enemy.kind) {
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
                        switch (enemy.kind) {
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
                        switch (enemy.kind) {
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
                        switch (enemy.kind) {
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
                        switch (enemy.kind) {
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
private void updateEnemies()
 {
     for (this.moveDirection = 0; this.moveDirection < 5; this.moveDirection++) {
         if (enemies2[this.moveDirection].active) {
             // Bouncing runs before movement, so a pickup that crossed an edge last call reverses
             // before stepping again.
             bounceEnemy();
 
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
    private void bounceEnemy() {
        // x at or below 0 and x at or above 176 each negate vx and count one bounce.
        if (enemies2[this.moveDirection].x <= 0) {
            enemies2[this.moveDirection].vx = (0 - enemies2[this.moveDirection].vx);
            Sprite item = enemies2[this.moveDirection];
            item.phase += 1;
        }

        if (enemies2[this.moveDirection].x >= 176) {
            enemies2[this.moveDirection].vx = (0 - enemies2[this.moveDirection].vx);
            Sprite item = enemies2[this.moveDirection];
            item.phase += 1;
        }

        // At the top edge, a pickup with fewer than two bounces is pushed down with vy 2 and no
        // bounce is counted. Afterwards it reflects and counts like the other edges.
        if (enemies2[this.moveDirection].y <= 0) {
            if (enemies2[this.moveDirection].phase < 2) {
                enemies2[this.moveDirection].vy = 2;
            } else {
                enemies2[this.moveDirection].vy = (0 - enemies2[this.moveDirection].vy);
                Sprite item = enemies2[this.moveDirection];
                item.phase += 1;
            }
        }

        // The bottom edge at 208 always reflects and counts.
        if (enemies2[this.moveDirection].y >= 208) {
            enemies2[this.moveDirection].vy = (0 - enemies2[this.moveDirection].vy);
            Sprite item = enemies2[this.moveDirection];
            item.phase += 1;
        }
    }

    /**
     * Two passes run in order. First, each of the 40 enemy bullets is tested against the player.
     * Then each of the 24 enemies that passes isIgnored and isHeavyType is tested for body
     * contact. Both passes use an axis-aligned box test: the gap on each axis must not exceed the
     * sum of half-sizes.
     */
    private void checkCollisions2() {
		Sprite pb;
		Sprite e;

        this.tickCount = 0;
        while (this.tickCount < 40) {
			pb = bulletSprites[this.tickCount];
            if (pb.active && this.player.active) {
                // When shielded, the player box is 17 on each side and the player takes no damage
                // from the bullet.
                if (this.shielded) {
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
                            this.player.hp -= pb.damage;
                        else {
                            this.player.hp -= (pb.damage + 1);
                        }
						// Runs after every damaging hit; it starts blinking, and either kills the
						// player or drops one power level.
						onPlayerDeath();
                        // A survivor is knocked back by half the offset from player to bullet. A
                        // bullet at x 100 hitting a player at x 90 gives knockX 5.
                        if (!this.player.dead) {
                            this.player.hurt = true;
                            this.player.hurtTimer = 0;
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
                    (isHeavyType(e.enemyType))) {
                // A shielded player damages a touching enemy with the player's own damage and
                // takes none back. Enemies already flagged dead are skipped.
                if (this.shielded) {
                    if ((absDiff(e.x, this.player.x) <= (e.halfWidth + 17)) &&
                            (absDiff(e.y, this.player.y) <= (e.halfHeight + 17)) &&
                            (!e.dead)) {
                        this.damage = this.player.damage;

                        e.hp -= this.damage;
                        onEnemyHit();
                    }
                } else if ((absDiff(e.x, this.player.x) <= (e.halfWidth +
                        this.player.halfWidth)) &&
                        (absDiff(e.y, this.player.y) <= (e.halfHeight +
                        this.player.halfHeight)) &&
                        (!e.dead)) {
                    this.damage = this.player.damage;

                    e.hp -= this.damage;
                    onEnemyHit();
                    // Unshielded contact damages both sides, but the player's loss is skipped
                    // while blinking.
                    if (!this.blinking) {
                        this.player.hp -= e.damage;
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
        if (player.hp < 0) {
            playTrack(6);
			player.phase = 0;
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
        } else if (player.level > 0) {
            // A surviving player drops one power level, stopping at 0.
            player.level--;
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
                    (enemies2[this.moveDirection].halfHeight +
                    this.player.halfHeight + 4)) &&
                    (this.player.active)) {
                enemies2[this.moveDirection].active = false;
                // Kind 1 adds 100 score and one power level only while level is below 8. At level
                // 8 it matches no branch and is simply consumed.
                if ((enemies2[this.moveDirection].kind == 1) &&
                        (this.player.level < 8)) {
                    this.player.score += 100;
                    this.player.scored = true;
                    this.player.frame = 0;
                    this.player.level += 1;
                    this.alertFlag = true;
                } else if (enemies2[this.moveDirection].kind == 2) {
                    this.player.score += 100;
                    this.player.scored = true;
                    this.player.frame = 0;
                    // Kind 2 heals 8 but caps hp at 19. For example, hp 10 becomes 18, while hp 11
                    // or more becomes 19.
                    if (this.player.hp >= 11)
                        this.player.hp = 19;
                    else {
                        this.player.hp += 8;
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
                this.bulletSprites[this.slotIndices[0]].vx = 0;
                this.bulletSprites[this.slotIndices[0]].vy = 1;
                this.currentSlot = 1;
                // Only type 0 clears the enemy's grounded flag here. Type 1 also starts lower, at
                // 15 below the enemy.
                if (type != 0) 
				break;
                enemies[this.currentIndex].grounded = false;
                break;
            case 2:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                this.bulletSprites[this.slotIndices[0]].vx = -1;
                // Bullets fall at speed 5 in stage 1 and 4 otherwise.
                this.bulletSprites[this.slotIndices[0]].vy = this.stage != 1 ? 4 : 5;
                this.currentSlot = 1;
                // Scans forward from the slot after slotIndices[0] for more free bullets. It stops
                // at the end of the pool or once the pattern's count is reached, so near the end
                // of the pool a spread may fire with fewer bullets.
                this.slotIndices[this.currentSlot] = (this.slotIndices[0] + 1);
                while ((this.slotIndices[this.currentSlot] < 40) && (this.currentSlot < 2)) {
                    if (!this.bulletSprites[this.slotIndices[this.currentSlot]].active) {
                        this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                        this.bulletSprites[this.slotIndices[this.currentSlot]].vx = 1;
                        this.bulletSprites[this.slotIndices[this.currentSlot]].vy = this.stage != 1 ? 4 : 5;
                        this.slotIndices[(this.currentSlot + 1)] = (this.slotIndices[this.currentSlot] + 1);
                        this.currentSlot += 1;
                    }
                    this.slotIndices[this.currentSlot] += 1;
                }
                break;
            case 3:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y + 5);
                this.bulletSprites[this.slotIndices[0]].vx = -1;
                this.bulletSprites[this.slotIndices[0]].vy = 4;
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
                                    this.slotIndices[this.currentSlot]].vx = 0;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 4;
                        } else if (this.currentSlot == 2) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vx = 1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 4;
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
                this.bulletSprites[this.slotIndices[0]].vx = -2;
                this.bulletSprites[this.slotIndices[0]].vy = 2;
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
                                    this.slotIndices[this.currentSlot]].vx = -1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 2;
                        } else if (this.currentSlot == 2) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vx = 0;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 2;
                        } else if (this.currentSlot == 3) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vx = 1;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 2;
                        } else if (this.currentSlot == 4) {
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vx = 2;
                            this.bulletSprites[
                                    this.slotIndices[this.currentSlot]].vy = 2;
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
                enemies[this.currentIndex].grounded = false;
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
                this.bulletSprites[this.slotIndices[0]].aimed = 0;
                setDirection12(
                        this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 17, this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 11:
                this.currentSlot = 0;
				// The muzzle is 29 above the enemy unless variant is 1, which uses 16. The aim
				// offset adds the same amount back to y.
				this.bulletSprites[this.slotIndices[this.currentSlot]].activate(enemies[this.currentIndex].x,
					enemies[this.currentIndex].variant != 1 ? enemies[this.currentIndex].y - 29 : enemies[this.currentIndex].y - 16);

				this.bulletSprites[this.slotIndices[this.currentSlot]].aimed = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x,
						enemies[this.currentIndex].variant != 1 ? this.player.y - enemies[this.currentIndex].y + 29 : this.player.y - enemies[this.currentIndex].y + 16,
						this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 12:
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x, enemies[this.currentIndex].y);
                this.bulletSprites[this.slotIndices[0]].aimed = 0;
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
                this.bulletSprites[this.slotIndices[0]].aimed = 0;
                setDirection12(
                        this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y - 5, this.slotIndices[0]);
                this.currentSlot = 1;
                break;
            case 15:
                // Patterns 15 and 16 fire from fixed points on the top edge, x 45 and x 131, but
                // aim with the enemy's offset to the player.
                this.bulletSprites[this.slotIndices[0]].activate(45, 0);
                this.bulletSprites[this.slotIndices[0]].aimed = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y, this.slotIndices[0]);
                break;
            case 16:
                this.bulletSprites[this.slotIndices[0]].activate(131, 0);
                this.bulletSprites[this.slotIndices[0]].aimed = 0;
                setDirection8(this.player.x - enemies[this.currentIndex].x, this.player.y - enemies[this.currentIndex].y, this.slotIndices[0]);
                break;
            case 17:
                // Each shot is shifted sideways by the next angleTable entry. After the tenth shot
                // the counter wraps back to 0.
                this.bulletSprites[this.slotIndices[0]].activate(enemies[this.currentIndex].x + this.angleTable[this.bossBulletCount], enemies[this.currentIndex].y + 10);
                this.bulletSprites[this.slotIndices[0]].vx = 0;
                this.bulletSprites[this.slotIndices[0]].vy = 1;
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
		this.bulletSprites[this.slotIndices[this.fontHeight]].lifetime = lifetime;
	
	}

	/**
	 * Same as setSpriteParams but always targets the first spawned bullet, slotIndices[0].
	 */
	private void setFirstSpriteParams(int damage, int halfWidth, int halfHeight, int lifetime)
	{
		this.bulletSprites[this.slotIndices[0]].damage = damage;
		this.bulletSprites[this.slotIndices[0]].halfWidth = halfWidth;
		this.bulletSprites[this.slotIndices[0]].halfHeight = halfHeight;
		this.bulletSprites[this.slotIndices[0]].lifetime = lifetime;
	
	}


}
