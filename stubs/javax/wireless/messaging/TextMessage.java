/*
 * Stand-in for the WMA API's TextMessage (javax.wireless.messaging, JSR 120), which no package
 * registry serves: only the member the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
