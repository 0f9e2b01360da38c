/*
 * Opens the title menu with the left softkey and checks that it starts on row 1 and that the
 * cursor wraps between rows 1 and 7 in both directions. It also checks that the right softkey
 * closes the menu and which screen select opens for the rows it reaches.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the title menu, opened by the left softkey. */
public class TitleMenuTest {
    @Test
    public void leftSoftkeyOpensTheMenuOnRowOneTheCursorWrapsAndSelectRunsTheRow() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(-6);
        assertTrue(game.bossActive);
        assertEquals(1, game.cursor);
        // Up from row 1 wraps to row 7; after that, 56 wraps back to 1, 50 goes to 7 again, and
        // down returns to 1.
        Phone.press(-1);
        assertEquals(7, game.cursor);
        Phone.press(56);
        assertEquals(1, game.cursor);
        Phone.press(50);
        assertEquals(7, game.cursor);
        Phone.press(-2);
        assertEquals(1, game.cursor);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-7);
        assertFalse(game.bossActive);
        assertEquals(2, game.screenState);
        // Reopening starts on row 1 again, though the cursor was on row 3 when the menu closed.
        Phone.press(-6);
        assertEquals(1, game.cursor);
        // each select key runs the row under the cursor: 帮助 (3), then 得分 (4) twice
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(53);
        assertEquals(6, game.screenState);
        Phone.press(-7);
        assertEquals(2, game.screenState);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(8, game.screenState);
        Phone.press(-5);
        assertEquals(2, game.screenState);
        Phone.press(-6);
        assertEquals(8, game.screenState);
    }
}
