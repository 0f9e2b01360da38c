import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots Dragon in MicroEmulator, in this JVM, and drives it by key codes.
 */
public class Phone {
    static GameCanvas game;

    static GameCanvas boot() throws Exception {
        return boot(null);
    }

    /** Boots with the MIDlet attributes of the given jad file (--propertiesjad), when not null. */
    static GameCanvas boot(String jad) throws Exception {
        // the game prints a line or two on every paint; the tests do not read them
        System.setOut(new java.io.PrintStream(new java.io.ByteArrayOutputStream() {
            public void write(byte[] b, int off, int len) {
            }

            public void write(int b) {
            }
        }));
        Headless.main(jad == null ? new String[] {"--appclassloader", "system", "--resizableDevice", "176", "208", "Dragon"}
                : new String[] {"--appclassloader", "system", "--resizableDevice", "176", "208", "Dragon", "--propertiesjad", jad});
        waitFor(() -> Dragon.gameScreen != null, 20000);
        game = Dragon.gameScreen;
        waitFor(() -> game.screenState == 2 && game.player != null, 60000);
        sleep(300);
        return game;
    }

    /**
     * Destroys the MIDlet and starts it again in this JVM, as the emulator's launcher does; the
     * in-memory record stores stay. The old canvas's thread never ends, so it is paused first.
     */
    static GameCanvas restart() throws Exception {
        GameCanvas old = game;
        MIDletBridge.getMIDletAccess().pauseApp();
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(() -> Dragon.gameScreen != null && Dragon.gameScreen != old, 20000);
        game = Dragon.gameScreen;
        waitFor(() -> game.screenState == 2 && game.player != null, 60000);
        sleep(300);
        return game;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Holds a key for about 150 ms, long enough for the game loop to read it once. */
    static void press(int key) {
        display().keyPressed(key);
        sleep(150);
        display().keyReleased(key);
        sleep(150);
    }

    static void hold(int key, int millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(150);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** The colour of a pixel on the phone's screen, as 0xRRGGBB. */
    static int pixel(int x, int y) {
        java.awt.image.BufferedImage screen = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
                .getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        return screen.getRGB(x, y) & 0xffffff;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
