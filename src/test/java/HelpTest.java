/*
 * Opens help from the title's third row, checks that every help line is free of '&' and fits 164
 * pixels, then scrolls to the end and one line back before returning to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: the help text, scrolled line by line to its end. */
public class HelpTest {
    @Test
    public void helpScrollsLineByLineToItsLastLineAndGoesBack() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(-6);
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(6, game.screenState);
        for (String line : game.helpLines) {
            assertEquals(line, -1, line.indexOf('&')); // '&' breaks the line and is not shown
            assertTrue(line, game.font.stringWidth(line) <= 164);
        }
        // Lines shown at once: the height above bottomY less 20, over the font height plus 1
        // pixel; last is the greatest scroll offset.
        int visible = (game.bottomY - 20) / (game.font.getHeight() + 1);
        int last = game.helpLines.length - visible;
        assertTrue(last > 0);
        for (int line = 1; line <= last; line++) {
            // Down (-2) and key 56 each scroll one line; alternating them checks both.
            Phone.press(line % 2 == 0 ? -2 : 56);
            assertEquals(line, game.scrollOffset);
        }
        // Down at the last offset leaves it there.
        Phone.press(-2);
        assertEquals(last, game.scrollOffset);
        // Key 50 scrolls up one line.
        Phone.press(50);
        assertEquals(last - 1, game.scrollOffset);
        Phone.press(-5);
        assertEquals(2, game.screenState);
        assertTrue(game.bossActive);
    }
}
