/*
 * Stand-in for the WMA (JSR-120) type javax.wireless.messaging.Message: no registry serves WMA,
 * so this keeps only the member the MIDlet calls. It is a device API; MicroEmulator opens no
 * "sms://" connection, so nothing here ever sends a message.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
