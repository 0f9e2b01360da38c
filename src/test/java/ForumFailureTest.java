import static org.junit.Assert.*;

import org.junit.Test;

/** The forum with its server stopped: nothing listens on the port Game-Server names. */
public class ForumFailureTest {
    @Test
    public void unreachableServerShowsConnectionFailedAndReturns() throws Exception {
        GameCanvas game = ForumTest.play(ForumTest.freePort());
        ForumTest.openRow(game, 0, 0);
        Phone.waitFor(() -> game.delayActive && "连接失败，请重试！".equals(GameCanvas.messageLines[0]), 10000);
        Phone.waitFor(() -> !game.delayActive, 10000);
        assertEquals(3, game.screenState);
        assertTrue(game.inGameFlag);
        assertSame(game, Phone.current());
    }
}
