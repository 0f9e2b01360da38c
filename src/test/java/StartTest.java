import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startLoadsEveryImageAndShowsTheTitle() throws Exception {
        GameCanvas game = Phone.boot();
        assertSame(game, Phone.current());
        // loadAllImages sets loadProgress to 100 right after its last image
        assertNotNull(game.images[137]);
        assertNotNull(game.images[139]);
        assertEquals(2, game.screenState);
        assertFalse(game.bossActive);
        assertEquals("菜单", game.leftSoftKey);
        assertEquals("开始", game.rightSoftKey);
        Phone.sleep(300);
        // the softkey bar and the title image are on the screen
        assertEquals(4821136, Phone.pixel(88, 205));
        assertEquals(0xc8c8c8, Phone.pixel(88, 80));
    }
}
