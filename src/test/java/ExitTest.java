import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: 退出游戏 on the title destroys the MIDlet. */
public class ExitTest {
    @Test
    public void exitRowStopsTheMusicAndDestroysTheMidlet() throws Exception {
        Phone.boot();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Dragon);
        Phone.press(-6);
        Phone.press(-1);
        Phone.press(53); // 退出游戏
        // notifyDestroyed hands the display to the emulator's launcher
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof Dragon), 5000);
        assertNotEquals(Player.STARTED, GameCanvas.soundPlayers[0].getState());
    }
}
