package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test-only SMS service for MicroEmulator, which opens "sms://" through this class. Unpaid (the
 * default) it refuses like a phone without the service; a test that sets paid makes the purchase go
 * through and sees the messages sent.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
    public static boolean paid;
    public static int sent;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException(name);
        }
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setAddress(String address) {
            }

            public void setPayloadText(String text) {
            }
        };
    }

    public void send(Message msg) {
        sent++;
    }

    public void close() {
    }
}
