/*
 * Stand-in for the game's forum server, the jhxq/RC service that GameCanvas reaches through
 * serverUrl (the operator's WAP gateway) and directServerUrl; the jad attribute Game-Server
 * points both here. JDK only, on 127.0.0.1:
 *
 *     java stubs/server/GameServer.java [port [notice file]]    (18080, stubs/server/notice.txt)
 *
 * It answers what the client asks for, each answer UTF-8 text led by one status character '0',
 * which the client drops:
 *   c=getNotify&j=18                      the notice file's text
 *   c=getMSG&j=18&type=T&rc=R&page=N      page N (from 1) of R stored messages, newest first, as
 *                                         author|content|author|content...; both types list them
 *   c=sendMSG&j=18&uname=A&msg=M          stores the message (percent-decoded as UTF-8)
 * Messages are kept in memory. The request target is read up to the last " HTTP/"; a request
 * line holding raw non-ASCII bytes is refused with 400.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GameServer {
    /** "author|content", newest first. */
    static final LinkedList<String> messages = new LinkedList<String>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 18080, 50,
                InetAddress.getLoopbackAddress());
        String notice = args.length > 1 ? args[1] : "stubs/server/notice.txt";
        System.out.println("GameServer: http://127.0.0.1:" + server.getLocalPort() + "/jhxq/RC?");
        while (true) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                String requestLine = readLine(in);
                while (readLine(in).length() > 0) {
                    // headers are not needed
                }
                String status = "200 OK";
                String answer;
                try {
                    answer = "0" + answer(requestLine, notice);
                } catch (RuntimeException e) {
                    status = "400 Bad Request";
                    answer = e.toString();
                }
                System.out.println(requestLine + " -> " + status);
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                        + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                socket.getOutputStream().write(body);
            } catch (IOException e) {
                System.out.println(e);
            }
        }
    }

    static String answer(String requestLine, String notice) throws IOException {
        for (int i = 0; i < requestLine.length(); i++) {
            if (requestLine.charAt(i) >= 0x80) {
                throw new IllegalArgumentException("raw non-ASCII byte in the request line");
            }
        }
        String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
        if (!target.startsWith("/jhxq/RC?")) {
            throw new IllegalArgumentException("no such path: " + target);
        }
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals), decode(pair.substring(equals + 1)));
            }
        }
        String command = query.get("c");
        if ("getNotify".equals(command)) {
            return new String(Files.readAllBytes(Paths.get(notice)), StandardCharsets.UTF_8).trim();
        } else if ("getMSG".equals(command)) {
            int pageSize = Integer.parseInt(query.get("rc"));
            int page = Integer.parseInt(query.get("page"));
            StringBuilder list = new StringBuilder();
            for (int i = Math.max(0, (page - 1) * pageSize); i < Math.min(messages.size(), page * pageSize); i++) {
                list.append(list.length() > 0 ? "|" : "").append(messages.get(i));
            }
            return list.toString();
        } else if ("sendMSG".equals(command) && query.containsKey("uname") && query.containsKey("msg")) {
            messages.addFirst(query.get("uname") + "|" + query.get("msg"));
            return "OK";
        }
        throw new IllegalArgumentException("unknown request: " + target);
    }

    /** Percent escapes become bytes, read as UTF-8; everything else stands as it is. */
    static String decode(String value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '%') {
                bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(value.charAt(i));
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** One line of bytes up to LF, CR dropped, each byte one char. */
    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
