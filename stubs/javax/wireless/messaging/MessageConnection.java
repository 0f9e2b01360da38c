/*
 * Stand-in for the WMA API's MessageConnection (javax.wireless.messaging, JSR 120), which no
 * package registry serves: only the members the game calls. MicroEmulator has no SMS service, so
 * Connector.open("sms://...") finds no implementation and every send fails (billing answers unpaid).
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
