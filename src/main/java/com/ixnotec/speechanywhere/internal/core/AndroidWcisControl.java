/*
 * Links the native core and view listeners in both directions. ShowView and HideView pass requests
 * down to AndroidSdkCore. The Raise methods and OnBridgeEvent push view, display, cookie and
 * bridge events to every WcisEventListener that EventSource.getListeners() returns, in that order.
 * A native handle is created in the constructor and exposed through getNative.
 */
package com.ixnotec.speechanywhere.internal.core;

import com.ixnotec.speechanywhere.internal.Logger;

import java.net.CookieStore;

public class AndroidWcisControl extends EventSource<WcisEventListener> {

    AndroidSdkCore _core;

    final long _native;
    public long getNative() { return _native; };
    public AndroidWcisControl(AndroidSdkCore core) {
        _native = initializeNative();
        _core = core;
    }

    public void ShowView(String view) {
        Logger.i("AndroidWcisControl", "Show view " + view);
        _core.ShowView(view);
    }
    
    public void HideView(boolean animate) {
        Logger.i("AndroidWcisControl", "Hide view");
        _core.HideView(animate);
    }

    /**
     * Only logs the value and changes no state.
     */
    public static void test(AudioQuality val){
        Logger.t("AndroidWcisControl", "message from android recorder " + val);
    }

    /**
     * Each listener is called synchronously on the calling thread; with no listeners registered
     * the event goes nowhere.
     */
    public void RaiseOnShowView(final String viewName, final String title, final String data)
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnShowView(viewName, title, data);
        }
    }

    public void RaiseOnHideView()
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnHideView();
        }
    }

    void RaiseOnDisplay(final String text)
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnDisplay(text);
        }
    }
    void RaiseOnClear()
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnClear();
        }
    }

    void RaiseOnSetCookie(final String requestUrl, final CookieStore cookieStore)
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnSetCookie(requestUrl, cookieStore);
        }
    }

    public void OnBridgeEvent(final int actionId, final String details)
    {
        for (WcisEventListener listener : getListeners()) {
            listener.OnBridgeEvent(actionId, details);
        }
    }

    private native long initializeNative();
}
