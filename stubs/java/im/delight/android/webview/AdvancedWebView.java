// Stand-in for im.delight.android.webview.AdvancedWebView: a WebView. Its caller uses only WebView's own methods, so
// none of the library's extras are reproduced.
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
