/*
 * Takes a new game from the title: the right softkey opens the difficulty dialog, one down and 53
 * pick difficulty 1, which is saved, then the story plays on track 3 until the left softkey skips
 * it and stage 1 starts with the player moving left under -3.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 3: a new game from the title, through the difficulty dialog and the story into stage 1. */
public class NewGameTest {
    @Test
    public void rightSoftkeyAsksTheDifficultySavesItAndPlaysTheStoryThenStageOne() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(-7);
        assertTrue(game.caseFlag);
        Phone.press(-2);
        assertEquals(1, game.choice);
        Phone.press(53);
        assertEquals(1, game.settings[2]);
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        // The difficulty is stored at index 2 of record 1 in store dragon1.
        assertEquals(1, store.getRecord(1)[2]);
        store.closeRecordStore();
        Phone.waitFor(() -> game.screenState == 3 && game.currentTrack == 3, 5000);
        assertTrue(game.bossAlive);
        assertEquals(0, game.phase);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[3].getState());
        int top = game.storyTimer;
        // The story timer rising shows the story running before it is skipped.
        Phone.waitFor(() -> game.storyTimer > top + 3, 5000);
        // Holding the left softkey for 400 ms skips the story.
        Phone.hold(-6, 400);
        Phone.waitFor(() -> game.currentTrack == 1, 5000);
        assertFalse(game.bossAlive);
        assertNull(game.lines);
        assertEquals(1, game.stage);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[1].getState());
        assertTrue(game.distanceTravelled < 25); // "游戏开始" shows until 25
        int x = game.player.x;
        // -3 moves the player left.
        Phone.hold(-3, 300);
        assertTrue(game.player.x < x);
    }
}
