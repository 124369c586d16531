// Stand-in for the speech SDK's WebViewJavaInterface: the web views registered for dictation and the controller they
// report to. No page script is driven here, as no recognition happens.
package com.ixnotec.speechanywhere.internal;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewJavaInterface {

    private final List<WebView> _webViews = new ArrayList<WebView>();
    private VuiController _activeVuiController;
    private boolean _isWebViewReport;

    /** True while the active controller is one made for a web view. */
    public void setIsWebViewReport(boolean isWebViewReport) {
        _isWebViewReport = isWebViewReport;
    }

    public void registerActiveVuiController(VuiController vuiController) {
        _activeVuiController = vuiController;
    }

    /** The page of the web view runs scripts, so the session's web content can work in it. */
    public void registerForSpeechRecognition(WebView webView) {
        if (!_webViews.contains(webView)) {
            webView.getSettings().setJavaScriptEnabled(true);
            _webViews.add(webView);
        }
        Logger.i("Android", "registered web view " + webView.hashCode() + " (web view report: " + _isWebViewReport
                + ", controller: " + (_activeVuiController != null ? _activeVuiController.hashCode() : 0) + ")");
    }
}
