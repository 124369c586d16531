// Stand-in for the speech SDK's Display: a host's window for the session's web content.
package com.ixnotec.speechanywhere.internal;

import android.webkit.WebView;

public interface Display {

    WebView getWebView();

    void show();

    void dismiss();
}
