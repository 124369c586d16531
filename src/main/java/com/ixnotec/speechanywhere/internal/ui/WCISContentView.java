/*
 * A full-screen overlay that hosts one JavaScript-enabled WebView above a semi-transparent black
 * cover, with a centred spinner that follows page-load progress. show and hide switch visibility,
 * register and unregister the ClientBridge as a listener, and save the parent's keyboard state on
 * show so hide can restore it. While the view is visible, the back key first closes the keyboard
 * and, if it is already closed, hides the session view. handleTouch lets the parent pass raw
 * touches that land inside this view's visible area. The constructor's createGUI call sets
 * theWebView, which every public method uses.
 */
package com.ixnotec.speechanywhere.internal.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixnotec.speechanywhere.internal.Logger;
import com.ixnotec.speechanywhere.internal.SDKResources;
import com.ixnotec.speechanywhere.internal.SessionImplementation;

public class WCISContentView extends RelativeLayout {
    /**
     * Keyboard state taken when show makes the view visible; hide reopens the keyboard when this
     * is true and keeps it hidden otherwise.
     */
    private boolean keyboardOpened = false;

    private WebView theWebView;
    private ClientBridge clientBridge;
    private ProgressBar theProgressBar;
    private UiView _parent;

    /**
     * Builds the view tree at once, so theWebView is non-null for every later call.
     */
    public WCISContentView(Context context, UiView parent) {
        super(context);
        _parent = parent;
        createGUI(context);
    }

    private void createGUI(Context context) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // s is the shorter screen side, and the spinner box is s/10 square; for example, a
        // 1080x1920 display gives a 108x108 pixel box.
        int x = metrics.widthPixels, y = metrics.heightPixels, s = Math.min(x, y);

        // Top level covers the whole content area.
        RelativeLayout coverall = new RelativeLayout(context);
        // Keeps an existing WebView, so a second createGUI pass from show reuses the same page and
        // history.
        getWebView(context);
        // Second level, actual Webview content.
        RelativeLayout web = new RelativeLayout(context);
        web.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        LayoutParams wLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        wLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A view can have only one parent, and addView throws if it still has one, so a reused
        // WebView is detached first.
        if(theWebView.getParent() != null) {
            ((ViewGroup)theWebView.getParent()).removeView(theWebView);
        }
        web.addView(theWebView);

        // Extra level for the darkening effect.
        Drawable colorDrawable = new ColorDrawable(Color.BLACK);
        ImageView cover = new ImageView(context);
        cover.setImageDrawable(colorDrawable);
        // An alpha of 200 out of 255 makes the black cover about 78% opaque, darkening whatever
        // lies under the overlay.
        cover.setImageAlpha(200);
        cover.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        coverall.addView(cover);

        // The web layer is added after the cover, so it draws on top of it.
        coverall.addView(web, wLayoutParams);

        // Progress bar in a top view
        theProgressBar = new ProgressBar(context);
        theProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
        theProgressBar.setVisibility(View.INVISIBLE);

        // A null URL means nothing has loaded yet, so the spinner starts out visible.
        if(theWebView.getUrl() == null)
            theProgressBar.setVisibility(View.VISIBLE);

        theWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner is hidden first and shown again only below 100 percent, so a
                // finished load leaves it hidden.
                theProgressBar.setVisibility(View.INVISIBLE);
                if (newProgress != 100) {
                    theProgressBar.setVisibility(View.VISIBLE);
                    ((View)theProgressBar).bringToFront();
                }
            }
        });
        RelativeLayout pb = new RelativeLayout(context);
        pb.setLayoutParams(new LayoutParams(s / 10, s / 10));
        LayoutParams pbLayoutParams = new LayoutParams(s / 10, s / 10);
        pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.addView(theProgressBar);
        // The spinner is added last, so it sits above both the cover and the web layer.
        coverall.addView(pb, pbLayoutParams);

        this.addView(coverall);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) { // called for both phy keys and on screen buttons. Does not get called for on screen keyboard.
        // Only a back key-down is handled, and only while visible. Returning true keeps the event
        // away from the WebView and the rest of the hierarchy.
        if (isVisible() && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            //back pressed
            if(_parent.isKeyboardOpen())
                _parent.hideKeyboard();
            else
                SessionImplementation.getSessionImplementationInstance().hideView();
            return true;
        } else
            return super.dispatchKeyEvent(event);
    }

    private void getWebView(Context context) {
        if(theWebView == null)
            theWebView = createWebView(context);
    }
    private ClientBridge getClientBridge() {
        if(clientBridge == null)
            clientBridge = new ClientBridge(theWebView);
        return clientBridge;
    }
    private WebView createWebView(Context context) {
        // Uses the application context, so the WebView does not keep a reference to the activity.
        WebView webView = new WebView(context.getApplicationContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Logger.i("GUI","WCIS URL = [" + request.getUrl() + "]", this.getClass().getSimpleName(), "shouldOverrideUrlLoading",0);
                // Returning false lets the WebView load every URL it navigates to itself; the
                // override only logs the URL.
                return false;
            }
        });
        webView.setFocusable(true);
        // show looks up this id to tell whether the view tree still contains the WebView.
        webView.setId(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_wcis_web_view);
        webView.setSaveEnabled(true);
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Allow third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
        webView.requestFocusFromTouch();
        return webView;
    }
    public void loadUrl(String url) {
        Logger.i("GUI","WCIS URL = [" + url + "], theWebView.url = [" + theWebView.getUrl() + "]", this.getClass().getSimpleName(), "shouldOverrideUrlLoading",0);
        // Null or empty URLs are ignored without any action.
        if(url != null && !url.isEmpty()) {
            if(!url.equals(theWebView.getUrl())) {   // only load new URLs; the one being displayed is reloaded
                Logger.i("GUI", "WCIS loading URL = [" + url + "]");
                theWebView.loadUrl(url);
            }
            else {
                Logger.i("GUI", "WCIS reloading URL = [" + theWebView.getUrl() + "]");
                theWebView.reload();
            }
        }
    }
    public void refresh() {
        // Switching a visible spinner off and on again forces it to redraw; a hidden spinner stays
        // hidden.
        if(theProgressBar.getVisibility() == View.VISIBLE) {
            theProgressBar.setVisibility(View.INVISIBLE);
            theProgressBar.setVisibility(View.VISIBLE);
        }
    }
    public String getUrl() {
        return theWebView.getUrl();
    }
    public void onBridgeEvent(int event, String response) {
        // The bridge is created on first use and wraps theWebView.
        getClientBridge().onBridgeEvent(event, response);
    }
    public void onShow() {
        if(!theWebView.hasFocus()) {
            theWebView.requestFocus();
            theWebView.requestFocusFromTouch();
        }
    }

    public boolean containsView(View queryView) {
        return containsViewRec(this, queryView);
    }

    /**
     * Depth-first search by identity. It returns true on the first direct-child match and
     * otherwise combines the results of nested groups, so it returns false only when no descendant
     * at any depth is queryView.
     */
    private boolean containsViewRec(ViewGroup viewGroup, View queryView) {
        boolean containsViewInside = false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (viewGroup.getChildAt(i) == queryView) {
                containsViewInside |= true;
                return containsViewInside;
            }
            if (ViewGroup.class.isInstance(childView)) {
                containsViewInside |= containsViewRec((ViewGroup) childView, queryView);
            }
        }
        return containsViewInside;
    }
    public View getWebView() {
        return theWebView;
    }
    /**
     * Clears the back history and loads a blank page, so the previous content is no longer shown.
     */
    public void clear() {
        theWebView.clearHistory();
        theWebView.loadUrl("about:blank");
    }
    /**
     * Returns TRUE or FALSE when a touch inside the visible rect was dispatched here, depending on
     * whether the tree consumed it; PROPAGATE means the view is hidden or the touch is outside, so
     * the caller passes it on.
     */
    public UiView.TouchEventOutcome handleTouch(final MotionEvent event) {
        int x,y;
        x=(int)event.getRawX();
        y=(int)event.getRawY();
        if (this.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            if(this.getGlobalVisibleRect(rect) && rect.contains(x,y)) {
                return this.dispatchTouchEvent(event) ? UiView.TouchEventOutcome.TRUE : UiView.TouchEventOutcome.FALSE;
            }
        }
        return UiView.TouchEventOutcome.PROPAGATE;
    }

    public boolean isVisible() {
        return (this.getVisibility() == View.VISIBLE);
    }
    /**
     * Listener registration and the keyboard snapshot happen only on the change from hidden to
     * visible, so repeated calls neither register twice nor overwrite the saved state.
     */
    public void show(Context context) {
        // Change visibility
        if(!isVisible()) {
            getClientBridge().addToListeners();
            keyboardOpened = _parent.isKeyboardOpen();
            _parent.hideKeyboard();
        }
        setVisibility(View.VISIBLE);
        getWebView().requestFocus();
        // If the WebView id is no longer found among the descendants, the tree is rebuilt;
        // createGUI reuses the existing WebView.
        View vv = findViewById(SDKResources.getInstance(context).id.com_ixnotec_speechanywhere_wcis_web_view);
        if (vv == null) {
            createGUI(context);
        }
    }
    public void hide() {
        // Unregisters and restores the keyboard only when leaving the visible state; GONE also
        // removes the view from layout.
        if(isVisible()) {
            getClientBridge().removeFromListeners();
            if(keyboardOpened)
                _parent.showKeyboard();
            else
                _parent.hideKeyboard();
        }
        setVisibility(View.GONE);
    }
}
