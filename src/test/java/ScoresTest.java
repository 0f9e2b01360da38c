import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 12: 得分 shows the top five kept in RMS record 2, also after a restart of the MIDlet. */
public class ScoresTest {
    @Test
    public void scoresShowsTheTopFiveOfRecordTwoAfterARestart() throws Exception {
        Phone.boot();
        // record 2 as saveProgress(1) writes it: five big-endian ints, best first
        byte[] table = new byte[20];
        for (int rank = 0; rank < 5; rank++) {
            table[rank * 4 + 2] = (byte) (5 - rank);
        }
        RecordStore store = RecordStore.openRecordStore("dragon1", false);
        store.setRecord(2, table, 0, table.length);
        store.closeRecordStore();
        GameCanvas game = Phone.restart();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(53); // 得分
        assertEquals(8, game.screenState);
        assertArrayEquals(new int[] {1280, 1024, 768, 512, 256}, game.topScores);
        Phone.press(-7);
        assertEquals(2, game.screenState);
    }
}
