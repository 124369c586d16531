/*
 * Mirrors the connection-state callbacks of a Twilio Voice Call: failure, connected, reconnecting,
 * disconnected, reconnected and ringing. Each callback also receives the hosting FragmentActivity,
 * so a handler can reach the UI.
 */
package communication.interfaces.twilio;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;

public interface TwilioConnectCallbackListener {
    void onConnectFailure(FragmentActivity fragmentActivity, @NonNull Call call, @NonNull CallException callException);

    void onConnected(FragmentActivity fragmentActivity, @NonNull Call call);

    void onReconnecting(FragmentActivity fragmentActivity, @NonNull Call call, @NonNull CallException callException);

    void onDisconnected(FragmentActivity fragmentActivity, @NonNull Call call, CallException callException);

    void onReconnected(FragmentActivity fragmentActivity, @NonNull Call call);

    void onRinging(FragmentActivity fragmentActivity, @NonNull Call call);
}
