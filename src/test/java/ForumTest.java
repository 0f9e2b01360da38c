/*
 * Boots the game with a Game-Server attribute that points at a GameServer on a free loopback port,
 * seeded with seven messages, and drives the forum screens by key codes and commands, checking the
 * notice text, the paged lists, the post form and its refusals. play writes the jad and brings a
 * game to its in-game menu; openRow walks from that menu through screens 887 and 888; choose fires
 * a form's commands and waitForForm waits for each new form. Every test shares the one static game
 * and server and ends back on screen 3, which the next openRow waits for.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The four rows of forum screen 888, against the server stand-in (stubs/server) on 127.0.0.1. */
public class ForumTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        // addFirst puts each message at the head, so the store runs 玩家7 down to 玩家1 and the newest
        // comes first on page 1.
        for (int k = 1; k <= 7; k++) {
            GameServer.messages.addFirst("玩家" + k + "|第" + k + "条留言");
        }
        int port = freePort();
        // GameServer.main blocks serving requests, so it runs on its own thread; as a daemon it
        // does not keep the JVM alive after the tests.
        Thread server = new Thread(() -> {
            try {
                GameServer.main(new String[] {"" + port});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        game = play(port);
    }

    @Test
    public void noticeShowsTheNoticeText() throws Exception {
        // The notice is trimmed and later compared with messageLines joined, because the game
        // breaks the text over several lines.
        String notice = new String(Files.readAllBytes(Paths.get("stubs/server/notice.txt")), StandardCharsets.UTF_8).trim();
        openRow(game, 0, 0);
        Phone.waitFor(() -> game.delayActive && String.join("", GameCanvas.messageLines).equals(notice), 10000);
        Phone.waitFor(() -> !game.delayActive, 10000);
        assertEquals(3, game.screenState);
    }

    @Test
    public void forumListsPagesAndGoesBack() throws Exception {
        // NET方式 (way 1), row 1 of screen 888.
        listPagesAndGoBack(1, 1);
    }

    @Test
    public void bestListsPagesAndGoesBack() throws Exception {
        // WAP方式 (way 0), row 3 of screen 888.
        listPagesAndGoBack(0, 3);
    }

    @Test
    public void postRefusesBlankFieldsAndSendsAFilledOne() throws Exception {
        // Row 2 of screen 888 over NET opens the post form, whose item 0 is the name field and
        // item 1 the message field.
        openRow(game, 1, 2);
        Form form = waitForForm(null);
        // The stored count shows that refused posts never reach the server.
        int stored = GameServer.messages.size();
        // Both fields are still empty here, so the send is refused with an alert.
        choose("发送");
        alertAndBack(form);
        ((TextField) form.get(0)).setString("测试员");
        ((TextField) form.get(1)).setString("   ");
        // A message of spaces only counts as blank and is refused like an empty one.
        choose("发送");
        alertAndBack(form);
        assertEquals(stored, GameServer.messages.size());
        ((TextField) form.get(1)).setString("你好 论坛 a=1&b=2");
        choose("发送");
        Phone.waitFor(() -> game.delayActive && "消息发送成功！".equals(GameCanvas.messageLines[0]), 10000);
        // The forum list shows each post as its name line followed by its text line.
        openRow(game, 1, 1);
        assertTrue(text(waitForForm(null)).contains("测试员\n你好 论坛 a=1&b=2\n"));
        choose("返回");
    }

    /**
     * The timeout fails the test if decoding does not return.
     */
    @Test(timeout = 5000)
    public void repliesAreDecodedWithoutTheirLeadCharacter() throws Exception {
        // Replies begin with a one-byte lead character, '0' here, which decodeUtf8 drops.
        byte[] reply = "0公告".getBytes(StandardCharsets.UTF_8);
        assertEquals("公告", GameCanvas.decodeUtf8(reply, 0, reply.length));
        // A zero length yields the empty string.
        assertEquals("", GameCanvas.decodeUtf8(reply, 0, 0));
        // a reply cut inside its last character keeps the characters before it
        assertEquals("公", GameCanvas.decodeUtf8(Arrays.copyOf(reply, reply.length - 1), 0, reply.length - 1));
    }

    /** Pages on, goes back, opens the list again (page 1) and pages on and back from there. */
    void listPagesAndGoBack(int way, int row) throws Exception {
        openRow(game, way, row);
        Form first = waitForForm(null);
        // Each message is followed by a separator line of 24 dashes.
        assertTrue(text(first).contains("玩家7\n第7条留言\n------------------------\n"));
        choose("下一页");
        assertTrue(text(waitForForm(first)).contains("玩家1\n第1条留言\n"));
        // Leaving and reopening the list must start again on page 1, which the next lines check.
        choose("返回");
        openRow(game, way, row);
        Form again = waitForForm(null);
        assertTrue(text(again).contains("玩家7\n第7条留言\n"));
        choose("下一页");
        Form second = waitForForm(again);
        assertTrue(text(second).contains("玩家1\n第1条留言\n"));
        // The second page holds none of the first page's messages.
        assertFalse(text(second).contains("玩家7"));
        choose("上一页");
        assertTrue(text(waitForForm(second)).contains("玩家7\n第7条留言\n"));
        choose("返回");
        // 返回 from a list hands the display back to the canvas on screen 3.
        Phone.waitFor(() -> Phone.current() == game, 5000);
        assertEquals(3, game.screenState);
    }

    static void alertAndBack(Form form) throws Exception {
        // An unfilled form brings up an alert; its OK returns to the same form object, so the
        // fields keep their text.
        Phone.waitFor(() -> Phone.current() instanceof Alert, 5000);
        assertEquals("请将内容填写完整！", ((Alert) Phone.current()).getString());
        choose("OK");
        Phone.waitFor(() -> Phone.current() == form, 10000);
    }

    static Form waitForForm(Form previous) throws Exception {
        // Paging puts up a new Form, so the wait is for any Form other than previous; null accepts
        // the first Form shown.
        Phone.waitFor(() -> Phone.current() instanceof Form && Phone.current() != previous, 10000);
        return (Form) Phone.current();
    }

    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            // Every item is cast to StringItem, so a form holding any other item type throws
            // ClassCastException here.
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    /** Runs the current screen's command with this label, as the phone passes it to the screen's listener. */
    static void choose(String label) throws Exception {
        Displayable form = Phone.current();
        // getCommands is not public on Displayable, so it is reached by reflection and made
        // accessible.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(form)) {
            if (((Command) command).getLabel().equals(label)) {
                // The first command whose label matches runs.
                Phone.display().commandAction((Command) command, form);
                return;
            }
        }
        fail("no command " + label);
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes on return so the game's
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Boots with Game-Server at 127.0.0.1:port, starts a game, skips the story, opens the in-game menu. */
    static GameCanvas play(int port) throws Exception {
        File jad = File.createTempFile("forum", ".jad");
        jad.deleteOnExit();
        // The jad holds only the Game-Server attribute the forum reads.
        Files.write(jad.toPath(), ("Game-Server: http://127.0.0.1:" + port + "/jhxq/RC?\n").getBytes(StandardCharsets.UTF_8));
        GameCanvas game = Phone.boot(jad.getPath());
        // The right softkey opens the difficulty dialog and -5 takes its selected row.
        Phone.press(-7);
        Phone.press(-5);
        Phone.waitFor(() -> game.screenState == 3 && game.bossAlive, 10000);
        // '*' is pressed until the story ends and bossAlive drops.
        while (game.bossAlive) {
            Phone.press(42);
        }
        // The right softkey during play opens the in-game menu.
        Phone.press(-7);
        return game;
    }

    /** From the in-game menu: 进入论坛, then WAP方式 (way 0) or NET方式 (1), then the row of screen 888. */
    static void openRow(GameCanvas game, int way, int row) throws Exception {
        // Each row starts from the open in-game menu with no message still showing.
        Phone.waitFor(() -> Phone.current() == game && game.screenState == 3 && game.inGameFlag && !game.delayActive, 10000);
        Phone.sleep(200); // after delayActive drops, returnToPreviousState runs System.gc, then sets the screen
        // Up (-1) moves the cursor to row 6, 进入论坛, which leads to screen 887.
        while (game.cursor != 6) {
            Phone.press(-1);
        }
        Phone.press(-5);
        assertEquals(887, game.screenState);
        // Down (-2) raises connectionMode and up (-1) lowers it until it equals way.
        while (GameCanvas.connectionMode != way) {
            Phone.press(way > GameCanvas.connectionMode ? -2 : -1);
        }
        Phone.press(-5);
        assertEquals(888, game.screenState);
        while (GameCanvas.aboutSelection != row) {
            Phone.press(row > GameCanvas.aboutSelection ? -2 : -1);
        }
        Phone.press(-5);
    }
}
