import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The forum with its server stopped: nothing listens on the port Game-Server names, then a server answers 204. */
public class ForumFailureTest {
    @Test
    public void unreachableServerShowsConnectionFailedAndReturns() throws Exception {
        int port = ForumTest.freePort();
        GameCanvas game = ForumTest.play(port);
        ForumTest.openRow(game, 0, 0);
        failsAndReturns(game);
        // a status other than 200 with an empty body fails the same way
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                while (GameServer.readLine(socket.getInputStream()).length() > 0) {
                    // the request is not needed
                }
                socket.getOutputStream().write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        ForumTest.openRow(game, 0, 0);
        failsAndReturns(game);
        server.close();
    }

    static void failsAndReturns(GameCanvas game) throws Exception {
        Phone.waitFor(() -> game.delayActive && "连接失败，请重试！".equals(GameCanvas.messageLines[0]), 10000);
        Phone.waitFor(() -> !game.delayActive, 10000);
        assertEquals(3, game.screenState);
        assertTrue(game.inGameFlag);
        assertSame(game, Phone.current());
    }
}
