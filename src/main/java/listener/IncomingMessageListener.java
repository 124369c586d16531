/*
 * Callback interface with one no-argument method for a received message.
 */
package listener;

public interface IncomingMessageListener {
    void onMessageReceived();
}
