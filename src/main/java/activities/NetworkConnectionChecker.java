/*
 * Shares one default-network callback among any number of listeners. The first registerListener
 * call installs it and removing the last listener takes it away. Each onAvailable or onLost is
 * forwarded to the current listeners on the main thread.
 */
package activities;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import util.utilities.Logger;

/**
 * Tells registered listeners, on the main thread, when the default network comes or goes. The
 * system callback is held only while someone listens.
 */
public class NetworkConnectionChecker {

    public interface OnConnectivityChangedListener {
        void connectivityChanged(boolean availableNow);
    }

    private final ConnectivityManager mConnectivityManager;
    /**
     * Its size drives registration: going from 0 to 1 installs the callback, and going from 1 to 0
     * removes it.
     */
    private final ArrayList<OnConnectivityChangedListener> mListeners = new ArrayList<>();
    /**
     * Network callbacks arrive on a system thread; this handler moves delivery to the main looper.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final ConnectivityManager.NetworkCallback mCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListeners(true);
        }

        @Override
        public void onLost(Network network) {
            notifyListeners(false);
        }
    };

    public NetworkConnectionChecker(Application application) {
        mConnectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerListener(OnConnectivityChangedListener listener) {
        // A duplicate listener is ignored, so it is never notified twice or in need of two
        // removals.
        if (mListeners.contains(listener)) return;
        mListeners.add(listener);
        if (mListeners.size() == 1 && mConnectivityManager != null) {
            try {
                // A failing registration is only logged, and the listener stays in the list.
                mConnectivityManager.registerDefaultNetworkCallback(mCallback);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void unregisterListener(OnConnectivityChangedListener listener) {
        // Nothing happens for an unknown listener, while other listeners remain, or without a
        // ConnectivityManager.
        if (!mListeners.remove(listener) || !mListeners.isEmpty() || mConnectivityManager == null) return;
        try {
            mConnectivityManager.unregisterNetworkCallback(mCallback);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void notifyListeners(boolean availableNow) {
        mUiHandler.post(() -> {
            // Iterates over a copy, so a listener may register or unregister during the callback
            // without breaking the loop. A listener removed after the post still gets this event.
            for (OnConnectivityChangedListener listener : new ArrayList<>(mListeners)) {
                listener.connectivityChanged(availableNow);
            }
        });
    }
}
