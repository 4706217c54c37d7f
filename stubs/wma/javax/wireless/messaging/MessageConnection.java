/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.MessageConnection: only the members
 * the MIDlet calls (close comes from Connection). See Message.java.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
