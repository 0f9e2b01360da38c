/*
 * Checks that pauseApp moves the game to screen 9 and leaves its music prefetched, and that
 * startApp restores the screen and restarts the music, first on the title and then during play,
 * where the in-game menu comes back open and the right softkey closes it.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: pauseApp parks the game on state 9; startApp brings it back with its menu open. */
public class PauseResumeTest {
    @Test
    public void startAppAfterPauseAppRestoresTheScreenWithItsMenuOpen() throws Exception {
        GameCanvas game = Phone.boot();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(9, game.screenState);
        assertEquals(Player.PREFETCHED, GameCanvas.soundPlayers[0].getState());
        MIDletBridge.getMIDletAccess().startApp();
        Phone.sleep(300);
        assertEquals(2, game.screenState);
        assertTrue(game.bossActive);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[0].getState());
        // The title menu still takes keys after resume: one down moves the cursor to 2.
        Phone.press(-2);
        assertEquals(2, game.cursor);
        // during play the in-game menu opens on resume
        Phone.press(-7);
        // This right softkey and 53 take the difficulty dialog into the story, which '*' skips
        // until stage track 1 plays.
        Phone.press(-7);
        Phone.press(53);
        Phone.waitFor(() -> game.screenState == 3 && game.currentTrack == 3, 5000);
        Phone.hold(42, 400);
        Phone.waitFor(() -> game.currentTrack == 1, 5000);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(9, game.screenState);
        assertEquals(Player.PREFETCHED, GameCanvas.soundPlayers[1].getState());
        MIDletBridge.getMIDletAccess().startApp();
        Phone.sleep(300);
        // Play comes back on screen 3 with the in-game menu open, so play stays frozen until the
        // right softkey closes it.
        assertEquals(3, game.screenState);
        assertTrue(game.inGameFlag);
        Phone.press(-7);
        assertFalse(game.inGameFlag);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[1].getState());
    }
}
