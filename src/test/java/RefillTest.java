/*
 * Checks the refill screen 778 that '#' (key code 35) opens during play. Unpaid, any key resumes
 * play with life unchanged; paid, a second '#' adds nine life. Both tests share the one game
 * started in boot, so each sets the life it needs first.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Job 9: life refill by SMS, screen 778, '#' during play. */
public class RefillTest {
    static GameCanvas g;

    @BeforeClass
    public static void boot() throws Exception {
        g = Phone.boot();
        Pilot.newGame(g);
    }

    @Test
    public void unpaidAnyKeyResumesWithLifeUnchangedAndTheWavesGoOn() throws Exception {
        Connection.paid = false;
        g.player.power = 10;
        Phone.press(35);
        Phone.waitFor(() -> g.screenState == 778, 2000);
        // the loop stands still on 778: put the schedule on the tick of the next row
        int row = g.levelIndex;
        // Setting the schedule to the next row's spawn tick means that, once play resumes, the
        // wait below sees levelIndex move past row.
        g.bossPhase = g.spawnTicks[0][row];
        Phone.press(53);
        assertEquals(3, g.screenState);
        assertEquals(10, g.player.power);
        Phone.waitFor(() -> g.levelIndex > row, 2000);
    }

    @Test
    public void paidAddsNineLifeUpToNineteen() throws Exception {
        Connection.paid = true;
        try {
            g.player.power = 5;
            Phone.press(35);
            Phone.waitFor(() -> g.screenState == 778, 2000);
            Phone.press(35);
            assertEquals(3, g.screenState);
            assertEquals(14, g.player.power);
            Phone.press(35);
            Phone.waitFor(() -> g.screenState == 778, 2000);
            // The first purchase took life from 5 to 14; this one would make 14 + 9 = 23, so the
            // assertion below checks the cap at 19.
            Phone.press(35);
            assertEquals(19, g.player.power);
        } finally {
            // paid is static, so it is reset for any later test that expects the unpaid default.
            Connection.paid = false;
        }
    }
}
