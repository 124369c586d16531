/*
 * Callback that receives a loaded voice token and its identity.
 */
package communication.twilio;

public interface TwilioTokenListener {
    void onTokenLoaded(String token, String identity);
}
