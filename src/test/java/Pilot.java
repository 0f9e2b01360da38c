/**
 * Test helper: plays the game through its keys. It starts a new game from the title, moves time
 * forward the way updateStage does (a row and its tick, set while the in-game menu holds the
 * loop), and flies: under the boss, away from its charge and from bullets coming down.
 */
public class Pilot {
    static int held;

    static void newGame(GameCanvas g) throws Exception {
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitFor(() -> g.screenState == 3 && g.bossAlive && g.phase == 0, 5000);
        Phone.press(42);
        Phone.waitFor(() -> !g.bossAlive && g.bossPhase > 0, 5000);
    }

    /** Moves the schedule to a few ticks before row's tick. */
    static void jump(GameCanvas g, int row) throws Exception {
        Phone.press(-7);
        Phone.waitFor(() -> g.inGameFlag, 2000);
        g.levelIndex = row;
        g.bossPhase = g.spawnTicks[g.stage - 1][row] - 3;
        Phone.press(-7);
        Phone.waitFor(() -> !g.inGameFlag, 2000);
    }

    /** Flies until the condition holds; skips boss dialogue with '*'. */
    static void fly(GameCanvas g, Phone.Condition until, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                steer(0);
                throw new AssertionError("still flying: bossPhase " + g.bossPhase + " levelIndex " + g.levelIndex + " power " + g.player.power);
            }
            if (g.bossAlive && g.phase == 1) {
                steer(0);
                Phone.press(42);
                continue;
            }
            if (org.microemu.cldc.sms.Connection.paid && g.player.power < 8 && !g.player.dead) {
                // life refill by SMS, screen 778
                steer(0);
                Phone.press(35);
                Phone.waitFor(() -> g.screenState == 778, 2000);
                Phone.press(35);
                continue;
            }
            steer(direction(g));
            Phone.sleep(40);
        }
        steer(0);
    }

    static int direction(GameCanvas g) {
        int x = g.player.x;
        if (threat(g, x)) {
            return !threat(g, x - 18) && x > 30 || x > 146 ? -3 : -4;
        }
        int target = 88;
        Sprite boss = g.enemies[g.bossSlot];
        if ((g.boostFlag || g.bossMode) && boss.active) {
            target = g.charging ? (boss.x > 88 ? boss.x - 50 : boss.x + 50) : boss.x;
        }
        int step = target > x + 5 ? 6 : target < x - 5 ? -6 : 0;
        return step == 0 || threat(g, x + 3 * step) ? 0 : step > 0 ? -4 : -3;
    }

    /** A bullet or an ordinary enemy coming down on column x. */
    static boolean threat(GameCanvas g, int x) {
        int y = g.player.y;
        for (int i = 0; i < 40; i++) {
            Sprite b = g.bulletSprites[i];
            if (b.active && !b.dead && Math.abs(b.x - x) < b.halfWidth + 14 && b.y > y - 90 && b.y < y + 10) {
                return true;
            }
        }
        for (int i = 0; i < 24; i++) {
            Sprite e = g.enemies[i];
            if (e.active && !e.animating && !e.special && Math.abs(e.x - x) < e.halfWidth + 16 && e.y > y - 100 && e.y < y + 20) {
                return true;
            }
        }
        return false;
    }

    static void steer(int key) {
        if (key == held) {
            return;
        }
        if (held != 0) {
            Phone.display().keyReleased(held);
        }
        if (key != 0) {
            Phone.display().keyPressed(key);
        }
        held = key;
    }
}
