/*
 * Checks screen 777, reached after stage 1's result with billing unpaid. Both '*' and '#' end the
 * run, return to the title with the menu closed and add the score to the top five exactly once.
 * Each test replays stage 1 through reachUnlockScreen on the one game started in boot.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 8, unpaid: screen 777 after stage 1's result ends the run as a game over, once. */
public class UnlockTest {
    static GameCanvas g;

    @BeforeClass
    public static void boot() throws Exception {
        g = Phone.boot();
        // With paid false, the SMS connection refuses to open, so no purchase can go through.
        Connection.paid = false;
    }

    /** Plays stage 1 from before its final boss to the result, and opens screen 777. */
    static void reachUnlockScreen() throws Exception {
        Pilot.newGame(g);
        Pilot.jump(g, 132);
        Pilot.fly(g, () -> g.screenState == 4, 300000);
        Phone.waitFor(() -> g.gameMode > 0, 3000); // the tally is done
        Phone.press(-6);
        Phone.waitFor(() -> g.gameMode > 10, 2000);
        Phone.press(-6);
        Phone.waitFor(() -> g.screenState == 777, 2000);
    }

    /**
     * Counts how many top-five entries equal score, so a test can compare before and after and see
     * exactly one new entry even if that score was already listed.
     */
    static int entries(int score) {
        int n = 0;
        for (int s : g.topScores) {
            n += s == score ? 1 : 0;
        }
        return n;
    }

    @Test
    public void starWithBillingUnpaidEndsTheRunAndReturnsToTheTitle() throws Exception {
        reachUnlockScreen();
        int before = entries(g.player.score);
        int score = g.player.score;
        Phone.press(42);
        Phone.waitFor(() -> g.screenState == 2 && !g.menuOpened, 3000);
        // sent stays 0 because opening the connection already failed, so send was never reached.
        assertEquals(0, Connection.sent);
        assertEquals(before + 1, entries(score));
        assertEquals(1, g.settings[0]);
        assertEquals(1, g.stage);
        assertFalse(g.bossActive);
        assertEquals(1, g.cursor);
        assertEquals(0, g.currentTrack);
    }

    @Test
    public void poundCancelsAndRecordsTheScoreOnce() throws Exception {
        reachUnlockScreen();
        int before = entries(g.player.score);
        int score = g.player.score;
        Phone.press(35);
        Phone.waitFor(() -> g.screenState == 2 && !g.menuOpened, 3000);
        assertEquals(before + 1, entries(score));
        assertEquals(1, g.settings[0]);
    }
}
