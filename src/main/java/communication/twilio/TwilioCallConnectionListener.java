/*
 * Adapts Call.Listener events from the voice SDK to a TwilioConnectCallbackListener. Each event is
 * forwarded with the stored FragmentActivity as the first argument, and events are dropped when no
 * listener was supplied.
 */
package communication.twilio;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;

import communication.interfaces.twilio.TwilioConnectCallbackListener;

public class TwilioCallConnectionListener implements Call.Listener {

    private final FragmentActivity mContext;
    TwilioConnectCallbackListener mTwilioListener;

    /**
     * Package-private, so only classes in communication.twilio can construct it.
     */
    TwilioCallConnectionListener(FragmentActivity context, TwilioConnectCallbackListener listener) {
        mContext = context;
        mTwilioListener = listener;
    }

    /**
     * A null listener is allowed, and every callback checks this guard before forwarding.
     */
    private boolean isValidListener() {
        return mTwilioListener != null;
    }
    /*
     * onConnectFailure is called when the call fails to connect
     */
    @Override
    public void onConnectFailure(@NonNull Call call, @NonNull CallException error) {
        if (isValidListener()) {
            mTwilioListener.onConnectFailure(mContext, call, error);
        }
    }

    @Override
    public void onRinging(@NonNull Call call) {
        if (isValidListener()) {
            mTwilioListener.onRinging(mContext, call);
        }
    }

    /*
     * onConnected is called when the call is connected
     */
    @Override
    public void onConnected(@NonNull Call call) {
        if (isValidListener()) {
            mTwilioListener.onConnected(mContext, call);
        }
    }

    @Override
    public void onReconnecting(@NonNull Call call, @NonNull CallException callException) {
        if (isValidListener()) {
            mTwilioListener.onReconnecting(mContext, call, callException);
        }
    }

    @Override
    public void onReconnected(@NonNull Call call) {
        if (isValidListener()) {
            mTwilioListener.onReconnected(mContext, call);
        }
    }

    @Override
    public void onDisconnected(@NonNull Call call, CallException error) {
        if (isValidListener()) {
            mTwilioListener.onDisconnected(mContext, call, error);
        }
    }
}
