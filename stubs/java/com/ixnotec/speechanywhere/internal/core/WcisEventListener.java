// Stand-in for the speech SDK core's WcisEventListener: the core's requests about its web content views.
package com.ixnotec.speechanywhere.internal.core;

import java.net.CookieStore;

public interface WcisEventListener {

    void OnShowView(String view, String url, String viewParameter);

    void OnHideView();

    void OnDisplay(String text);

    void OnClear();

    void OnSetCookie(String server, CookieStore cookieStore);

    void OnBridgeEvent(int actionId, String details);
}
