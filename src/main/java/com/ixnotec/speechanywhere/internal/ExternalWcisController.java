package com.ixnotec.speechanywhere.internal;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.internal.ui.ClientBridge;

import java.net.HttpCookie;
import java.util.List;

public class ExternalWcisController {

	private List<HttpCookie> cookies;
	private ClientBridge clientBridge;
	private Display _display;

	
	public void onDisplayWcis(SessionInternalEventListener listener, String wcisConfiguration) {

		// The listener may return null; then every later call does nothing until a display is
		// shown.
		_display = listener.getDisplay(wcisConfiguration);
		
		if (_display != null) {
			_display.show();
			WebView webView = _display.getWebView();

			clientBridge = new ClientBridge(webView); // listeners are added in onAfterDisplayWcis
		}
	}
    
    public void onAfterDisplayWcis() {

        if ((_display != null) && (clientBridge != null)) {
            clientBridge.addToListeners();
        }
    }

	public void onHideWcis() {

		// Display and bridge are only ever set and cleared together, so a non-null display means
		// the bridge exists here.
		if (_display != null) {
			_display.dismiss();
			_display = null;
			clientBridge.removeFromListeners();
			clientBridge = null;
		}
	}

	public void onLoadWcisUrl(String wcisConfiguration, String url) {
		if (_display != null) {
			// Cookies are applied before loading, so the first request can carry them.
			setCookies();
			loadUrl(url);
		}
	}

    private void setCookies() {
        if (_display != null && _display.getWebView() != null) {
        	if(cookies != null) {
        		for (final HttpCookie c : cookies) {
        			CookieManager cookieManager = CookieManager.getInstance();
        			// A cookie with name "a", value "b" and domain "d" becomes "a=b; domain=d".
        			String cookieInfo = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();
        			cookieManager.setCookie(c.getDomain(), cookieInfo);
        			Logger.i("GUI", "Set cookie for WCIS: name=[" + c.getName() + "], domain=[" + c.getDomain() + "]");
        		}
        	}
        }
    }

    private void loadUrl(String url) {
        if (_display != null) {
        	WebView webView = _display.getWebView();

        	// Reload instead of loading again if the URL is the current one
            if ((webView != null) && (url != null) && !url.isEmpty()) {
                if (!url.equals(webView.getUrl())) {
                	Logger.i("GUI", "WCIS loading URL = [" + url + "]");
                	webView.loadUrl(url);
                } else {
                	Logger.i("GUI", "WCIS reloading URL = [" + webView.getUrl() + "]");
                    webView.reload();

                }
            }
        }
    }

    public void onSetWcisCookies(List<HttpCookie> cookies) {
        // The list is only stored and replaces any earlier one; it takes effect on the next
        // onLoadWcisUrl.
        this.cookies = cookies;
    }

	public void onBridgeEvent(int eventResult, String phrase) {
		if (_display != null && clientBridge != null) {
			clientBridge.onBridgeEvent(eventResult,  phrase);
		}
	}

	public void onClearWcis() {
		if (_display != null) {
			WebView webView = _display.getWebView();
			if (webView != null) {
				// The display stays open; only its history and page are cleared.
				webView.clearHistory();
				webView.loadUrl("about:blank");
			}
		}
	}
	
}
