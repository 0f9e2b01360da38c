/*
 * Stand-in for the WMA API's Message (javax.wireless.messaging, JSR 120), which no package
 * registry serves: only the member the game calls.
 */
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
