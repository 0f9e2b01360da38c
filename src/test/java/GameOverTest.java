/*
 * Starts a new game, waits for a first score, sets life (power) to zero and steers into enemies
 * until the player dies, then checks the game-over music, the saved top score and the menu that
 * follows.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 6: life below zero ends the run. */
public class GameOverTest {
    @Test
    public void lifeBelowZeroRecordsTheScoreAndOffersTheMenuWithoutContinue() throws Exception {
        GameCanvas g = Phone.boot();
        Pilot.newGame(g);
        Phone.waitFor(() -> g.player.score > 0, 60000);
        g.player.power = 0;
        // fly into what comes down
        long end = System.currentTimeMillis() + 60000;
        while (!g.player.dead && System.currentTimeMillis() < end) {
            // The target is the last enemy in the array that is active, not blowing up and inside
            // y 0..150; with none the player holds still.
            int target = g.player.x;
            for (Sprite e : g.enemies) {
                if (e.active && !e.animating && e.y > 0 && e.y < 150) {
                    target = e.x;
                }
            }
            // -4 moves right and -3 left, each only while the target is more than 5 pixels off.
            Pilot.steer(target > g.player.x + 5 ? -4 : target < g.player.x - 5 ? -3 : 0);
            Phone.sleep(40);
        }
        Pilot.steer(0);
        assertTrue(g.player.dead);
        assertEquals(6, g.requestedTrack);
        int score = g.player.score;
        assertEquals(score, g.topScores[0]);
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        byte[] scores = store.getRecord(2);
        store.closeRecordStore();
        // The score is the first four bytes of record 2, read big-endian.
        assertEquals(score, (scores[0] & 0xff) << 24 | (scores[1] & 0xff) << 16 | (scores[2] & 0xff) << 8 | scores[3] & 0xff);
        Phone.waitFor(() -> g.bossWarned && "菜单".equals(g.rightSoftKey), 5000); // "游戏结束"
        assertFalse(g.player.active);
        assertNull(g.leftSoftKey);
        Phone.press(-7);
        assertTrue(g.inGameFlag);
        assertEquals(1, g.cursor);
        // 继续游戏 (row 0) is left out: up from row 1 wraps to the last row
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(6, g.cursor);
    }
}
