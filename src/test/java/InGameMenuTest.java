/*
 * Starts a game, opens the in-game menu with the right softkey and checks that it freezes distance
 * and music, then runs each row in turn: continue, help, score, settings, forum, restart and back
 * to the title. choose moves down to a row and takes it with 53; newGame picks the dialog's
 * current difficulty and holds '*' through the story.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 7: the in-game menu, opened by the right softkey during play. */
public class InGameMenuTest {
    static GameCanvas game;

    static void choose(int row) {
        while (game.cursor != row) {
            Phone.press(-2);
        }
        Phone.press(53);
    }

    static void newGame() throws Exception {
        Phone.press(53);
        // Track 3 plays while the story runs.
        Phone.waitFor(() -> game.screenState == 3 && game.currentTrack == 3, 5000);
        Phone.hold(42, 400);
        // Distance rising with the story gone shows play has begun.
        Phone.waitFor(() -> !game.bossAlive && game.distanceTravelled > 0, 5000);
    }

    @Test
    public void rightSoftkeyFreezesPlayAndEveryRowDoesWhatItNames() throws Exception {
        game = Phone.boot();
        Phone.press(-7);
        newGame();
        Phone.press(-7);
        assertTrue(game.inGameFlag);
        assertEquals(0, game.cursor);
        // The open menu leaves stage music player 1 prefetched and distance unchanged over 300 ms.
        assertEquals(Player.PREFETCHED, GameCanvas.soundPlayers[1].getState());
        int distance = game.distanceTravelled;
        Phone.sleep(300);
        assertEquals(distance, game.distanceTravelled);
        // A second right softkey closes the menu and restarts the music.
        Phone.press(-7);
        assertFalse(game.inGameFlag);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[1].getState());
        Phone.waitFor(() -> game.distanceTravelled > distance, 2000);
        Phone.press(-7);
        choose(0); // 继续游戏
        assertFalse(game.inGameFlag);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[1].getState());
        Phone.press(-7);
        choose(3); // 帮助
        assertEquals(6, game.screenState);
        // From help the right softkey returns to screen 3 with the menu still open.
        Phone.press(-7);
        assertEquals(3, game.screenState);
        assertTrue(game.inGameFlag);
        choose(4); // 得分
        assertEquals(8, game.screenState);
        Phone.press(-7);
        choose(5); // 设置
        // 设置 opens a confirm dialog that the right softkey closes.
        assertTrue(game.confirmFlag);
        Phone.press(-7);
        assertFalse(game.confirmFlag);
        choose(6); // 进入论坛
        assertEquals(887, game.screenState);
        // On 887, -5 leads into screen 888, from which the right softkey returns to play.
        Phone.press(-5);
        Phone.press(-7);
        assertEquals(3, game.screenState);
        choose(1); // 重新开始
        // 重新开始 opens the difficulty dialog, and the new game starts again on stage 1.
        assertTrue(game.caseFlag);
        newGame();
        assertEquals(1, game.stage);
        Phone.press(-7);
        choose(7); // back to the title
        // Back on the title, player 0's title music plays again.
        Phone.waitFor(() -> game.screenState == 2 && !game.menuOpened, 2000);
        assertFalse(game.bossActive);
        assertFalse(game.inGameFlag);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[0].getState());
    }
}
