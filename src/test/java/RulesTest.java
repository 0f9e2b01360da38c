/*
 * Checks single game rules by setting GameCanvas fields directly and running its no-argument
 * methods through reflection. The game is booted once and paused, so the loop does not change the
 * fields between steps. All tests share that one paused game, so each test sets the fields its
 * method reads, and several clear the flags they raised.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules that play rests on, run on the booted game while it is paused (state 9, the loop only
 * sleeps).
 */
public class RulesTest {
    static GameCanvas g;

    @BeforeClass
    public static void bootAndPause() throws Exception {
        g = Phone.boot();
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.waitFor(() -> g.screenState == 9, 2000);
        Phone.sleep(300);
    }

    static void call(String name) throws Exception {
        // getDeclaredMethod finds only methods declared in GameCanvas itself, private ones
        // included. setAccessible lets them be invoked, and an exception thrown inside arrives
        // wrapped in InvocationTargetException.
        Method m = GameCanvas.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(g);
    }

    @Test
    public void usingAnItemKeepsTheSlotsPacked() throws Exception {
        g.collectedItems = new int[] {5, 4, 3, 0, 0};
        g.bombCount = 3;
        g.selectedSlot = 0;
        // A fresh slotTimer lets this use go through; the third call below gets no such reset and
        // is refused.
        g.slotTimer = 5;
        g.shieldActive = false;
        // Item 5 in slot 0 raises the shield, the items behind it shift one place left, and
        // bombCount drops from 3 to 2.
        call("useSlotItem");
        assertTrue(g.shieldActive);
        assertArrayEquals(new int[] {4, 3, 0, 0, 0}, g.collectedItems);
        assertEquals(2, g.bombCount);
        // the last item used moves the selection back inside the list
        g.selectedSlot = 1;
        g.slotTimer = 5;
        // hintShown is cleared so the assertion below shows that this use, item 3 in slot 1, set
        // it; the other flags are cleared alongside.
        g.busy = g.hintShown = g.effectActive = g.animating = false;
        call("useSlotItem");
        assertTrue(g.hintShown);
        assertArrayEquals(new int[] {4, 0, 0, 0, 0}, g.collectedItems);
        assertEquals(1, g.bombCount);
        assertEquals(0, g.selectedSlot);
        // too soon after the last use: nothing happens
        call("useSlotItem");
        assertEquals(1, g.bombCount);
    }

    @Test
    public void scoresStayInOrderInTheTopFive() throws Exception {
        g.topScores = new int[] {50, 40, 30, 20, 10};
        g.player.score = 35;
        // 35 lands between 40 and 30 and pushes 10 out; 5 is below every entry and changes
        // nothing; 60 goes first and pushes 20 out.
        call("insertScore");
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, g.topScores);
        g.player.score = 5;
        call("insertScore");
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, g.topScores);
        g.player.score = 60;
        call("insertScore");
        assertArrayEquals(new int[] {60, 50, 40, 35, 30}, g.topScores);
    }

    @Test
    public void bossLoopsRewindTheSchedule() throws Exception {
        g.stage = 1;
        g.boostFlag = true;
        g.charging = false;
        g.bossPhase = 935;
        // With boostFlag set in stage 1, bossPhase 935 is rewound to 671 and levelIndex becomes
        // 61; in stage 3 with bossMode, 2021 is rewound to 1920 and levelIndex becomes 145.
        call("updateStage");
        assertEquals(671, g.bossPhase);
        assertEquals(61, g.levelIndex);
        g.boostFlag = false;
        g.bossMode = true;
        g.stage = 3;
        g.bossPhase = 2021;
        call("updateStage");
        assertEquals(1920, g.bossPhase);
        assertEquals(145, g.levelIndex);
        // bossMode is cleared so it does not carry into other tests on the shared game.
        g.bossMode = false;
    }

    @Test
    public void hardEnemiesInStage3GrowWithTheWeaponLevel() throws Exception {
        g.stage = 3;
        g.levelIndex = 0;
        g.loadProgress = 0;
        g.enemies[0].kind = 21;
        g.player.lane = 7;
        g.settings[2] = 1;
        // The same arguments give different results for two weapon setups: lane 7 with settings[2]
        // = 1 gives hp 24 and score 33, while lane 4 with settings[2] = 0 gives hp 12.
        g.configureSprite(8, 9, 2, 8, 0, 3350);
        assertEquals(24, g.enemies[0].hp);
        assertEquals(33, g.enemies[0].score);
        g.settings[2] = 0;
        g.player.lane = 4;
        g.configureSprite(8, 9, 2, 8, 0, 3350);
        assertEquals(12, g.enemies[0].hp);
        // bosses ignore the weapon level
        g.enemies[0].kind = 26;
        // Kind 26 keeps the passed hp of 300 even though lane is still 4.
        g.configureSprite(23, 31, 3, 300, 6, 34000);
        assertEquals(300, g.enemies[0].hp);
    }

    @Test
    public void pickupsAreCapped() throws Exception {
        g.player.active = true;
        g.player.x = 88;
        g.player.y = 172;
        g.player.power = 12;
        g.player.lane = 8;
        // Each pickup of kind 1 to 3 is placed on the ship, so checkPickups collects it and
        // deactivates it. With lane at 8, five bombs and all five slots full, only power changes,
        // and it stops at 19.
        g.collectedItems = new int[] {3, 4, 5, 3, 4};
        g.bombCount = 5;
        for (int kind = 1; kind <= 3; kind++) {
            g.enemies2[0].activate(88, 172);
            g.enemies2[0].kind = kind;
            call("checkPickups");
            assertFalse(g.enemies2[0].active);
        }
        assertEquals(19, g.player.power);
        assertEquals(8, g.player.lane);
        assertEquals(5, g.bombCount);
        assertArrayEquals(new int[] {3, 4, 5, 3, 4}, g.collectedItems);
    }

    @Test
    public void shotsFollowTheWeaponLevel() throws Exception {
        // lane, bullets, damage, slots taken by bullets already in flight
        int[][] expected = {{0, 1, 3, 0}, {4, 3, 4, 0}, {8, 5, 5, 0}, {8, 5, 5, 18}};
        for (int[] e : expected) {
            for (int i = 0; i < g.actors.length; i++) {
                // The first e[3] actors stand for bullets already in flight. The count below
                // starts after them, so new bullets must land in later slots; with 18 taken, five
                // still fit.
                g.actors[i].active = i < e[3];
            }
            g.player.lane = e[0];
            g.player.dead = false;
            g.fireKey = g.busy = g.hintShown = g.animating = false;
            g.fireCooldown = 5;
            call("fireShots");
            int bullets = 0;
            for (int i = e[3]; i < g.actors.length; i++) {
                Sprite a = g.actors[i];
                if (a.active) {
                    bullets++;
                    assertEquals(e[2], a.damage);
                    // A bullet's lane is the weapon level mod 3: 0, 1 and 2 for levels 0, 4 and 8.
                    assertEquals(e[0] % 3, a.lane);
                }
            }
            assertEquals(e[1], bullets);
        }
    }

    @Test
    public void theShipStaysOnTheScreen() throws Exception {
        g.player.active = true;
        g.player.dead = false;
        g.player.x = 12;
        g.LEFT = true;
        // From x 12, one step left gives 6, and the next step stays at 6, the left limit.
        call("handleMovement");
        assertEquals(6, g.player.x);
        call("handleMovement");
        assertEquals(6, g.player.x);
        // LEFT is cleared so it does not carry into other tests.
        g.LEFT = false;
    }
}
