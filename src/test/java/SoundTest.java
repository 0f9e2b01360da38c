import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 13: 设置 switches the sound; the title music follows at once and the choice outlives a restart. */
public class SoundTest {
    @Test
    public void soundOffStopsTheTitleMusicAndStaysOffAfterARestart() throws Exception {
        GameCanvas game = Phone.boot();
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[0].getState());
        Phone.press(-6);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(-1);
        Phone.press(53); // 设置
        assertTrue(game.confirmFlag);
        Phone.press(-2);
        Phone.press(53); // 声音 开 -> 关
        assertEquals(0, game.settings[1]);
        assertEquals(Player.PREFETCHED, GameCanvas.soundPlayers[0].getState());
        Phone.press(53); // 声音 关 -> 开
        assertEquals(1, game.settings[1]);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[0].getState());
        Phone.press(53);
        assertEquals(0, game.settings[1]);
        Phone.press(-7);
        assertFalse(game.confirmFlag);
        game = Phone.restart();
        assertArrayEquals(new byte[] {1, 0, 0, 1}, game.settings);
        for (Player player : GameCanvas.soundPlayers) {
            assertNotEquals(Player.STARTED, player.getState());
        }
    }
}
