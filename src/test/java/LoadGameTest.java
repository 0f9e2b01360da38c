import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 10: 载入游戏 lists the unlocked stages of a difficulty and plays the chosen one from its slot. */
public class LoadGameTest {
    @Test
    public void withNothingBoughtOnlyStageOneIsListedAndItPlaysFromRecordThree() throws Exception {
        GameCanvas game = Phone.boot();
        // record 3 as saveProgress(2) writes it: weapon level, score, five items, item count,
        // selected item, life
        int[] slot = {4, 1234, 3, 5, 0, 0, 0, 2, 1, 11};
        byte[] record = new byte[40];
        for (int i = 0; i < slot.length; i++) {
            record[i * 4 + 2] = (byte) (slot[i] >> 8);
            record[i * 4 + 3] = (byte) slot[i];
        }
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        store.setRecord(3, record, 0, record.length);
        store.closeRecordStore();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(53); // 载入游戏
        assertTrue(game.formFlag);
        Phone.press(53); // 简单难度
        assertEquals(0, game.settings[2]);
        assertTrue(game.confirmDialogOpen);
        assertEquals(0, game.baseStage);
        Phone.press(-2);
        assertEquals(1, game.baseStage);
        Phone.press(-2); // the list is 菜单, 关卡 1
        assertEquals(0, game.baseStage);
        Phone.press(-1);
        assertEquals(1, game.baseStage);
        Phone.press(-5);
        Phone.waitFor(() -> game.screenState == 3 && game.currentTrack == 1, 5000);
        assertEquals(1, game.stage);
        assertEquals(4, game.player.lane);
        assertEquals(0, game.player.score); // a loaded slot starts with a zero score
        assertArrayEquals(new int[] {3, 5, 0, 0, 0}, game.collectedItems);
        assertEquals(2, game.bombCount);
        assertEquals(1, game.selectedSlot);
        assertEquals(11, game.player.power);
        assertEquals(Player.STARTED, GameCanvas.soundPlayers[1].getState());
        Phone.waitFor(() -> game.distanceTravelled > 3, 2000);
        assertFalse(game.bossAlive); // no story
    }
}
