import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * Jobs 4, 5, 8 (paid) and 17: the three stages one after another, each from its first wave through
 * its mid-boss and final boss to the result screen, the next stage bought on screen 777, and the
 * ending after the last one. The tests run in order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {
    static GameCanvas g;

    @BeforeClass
    public static void boot() throws Exception {
        g = Phone.boot();
        Connection.paid = true;
        Pilot.newGame(g);
    }

    /** Plays the current stage from its first wave to the result screen. */
    static void playStage(int midBossRow, int midBossKind, int afterMidBoss, int beforeFinalBoss) throws Exception {
        int stage = g.stage;
        Phone.waitFor(() -> g.levelIndex > 0, 10000);
        boolean firstRow = false;
        for (Sprite e : g.enemies) {
            firstRow |= e.active && e.level == 0;
        }
        assertTrue(firstRow);
        Pilot.jump(g, midBossRow);
        Phone.waitFor(() -> g.boostFlag, 10000);
        assertEquals(midBossKind, g.enemies[g.bossSlot].kind);
        assertEquals(2, g.requestedTrack); // the warning track
        Pilot.fly(g, () -> !g.boostFlag, 300000);
        assertTrue(g.levelIndex >= afterMidBoss);
        Pilot.jump(g, beforeFinalBoss);
        Pilot.fly(g, () -> g.bossAlive && g.phase == 1, 60000);
        assertNotNull(g.lines);
        assertTrue(g.bossMode);
        Pilot.fly(g, () -> g.stageCleared, 400000); // "过 关"
        Phone.waitFor(() -> g.screenState == 4, 30000);
        // the result lines come one by one; the left softkey shows them all
        Phone.waitFor(() -> g.gameMode == 2, 5000);
        assertEquals(stage + 1, g.stage);
        Phone.waitFor(() -> g.gameMode == 3, 5000);
        assertEquals(g.previousScore + g.bonusScore + g.levelBonus, g.player.score);
        assertEquals(g.accuracy * 100 * stage, g.bonusScore);
        assertEquals((g.player.power + 1) * 200 * stage, g.levelBonus);
        Phone.press(-6);
        Phone.waitFor(() -> g.gameMode > 10, 2000);
    }

    /** Buys the next stage on screen 777 and checks that play goes on there. */
    static void buyNextStage(int unlocked) throws Exception {
        Phone.press(-6);
        Phone.waitFor(() -> g.screenState == 777, 2000);
        int sent = Connection.sent;
        Phone.press(42);
        assertEquals(sent + 1, Connection.sent);
        assertEquals(3, g.screenState);
        assertEquals(unlocked, g.settings[0]);
        Phone.waitFor(() -> g.bossPhase > 5, 3000);
    }

    @Test
    public void stage1() throws Exception {
        playStage(60, 5, 80, 132);
        buyNextStage(2);
        assertEquals(2, g.stage);
    }

    @Test
    public void stage2() throws Exception {
        playStage(61, 15, 79, 132);
        buyNextStage(3);
        assertEquals(3, g.stage);
    }

    @Test
    public void stage3AndTheEnding() throws Exception {
        playStage(59, 26, 78, 138);
        assertTrue(g.finalStage);
        assertEquals(g.player.score, g.topScores[0]);
        Phone.press(-6);
        Phone.waitFor(() -> g.screenState == 3 && g.phase == 2, 2000);
        assertEquals(4, g.requestedTrack);
        Phone.waitFor(() -> g.storyTimer > 120, 30000); // the epilogue image
        Phone.waitFor(() -> g.screenState == 2 && g.requestedTrack == 0, 30000); // the title, track 0
        assertFalse(g.bossAlive);
    }
}
