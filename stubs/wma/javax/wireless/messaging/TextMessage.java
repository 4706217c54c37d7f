/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.TextMessage: only the member the
 * MIDlet calls (see Message.java).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
