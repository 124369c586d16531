/*
 * A view that passes per-view speech settings and sync calls to an implementation object. It gets
 * that object by registering itself, with its ID and an optional WebView, with the session
 * singleton when it is constructed. The Context constructor and the WebView constructor also call
 * createUIViewAfterInflate. The constructor used by layout inflation, which takes an AttributeSet,
 * does not.
 */
package com.ixnotec.speechanywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.internal.SessionImplementation;

@SuppressWarnings("unused")
public final class VuiController extends com.ixnotec.speechanywhere.internal.VuiController {

    public void setConceptName(View view, String conceptName) {
        this.implementation.setConceptName(view, conceptName);
    }

    public void setDocumentFieldId(View view, String documentFieldId) {
        this.implementation.setDocumentFieldId(view, documentFieldId);
    }

    public void enableView(View view, boolean enable) {
        this.implementation.enableView(view, enable);
    }

    public void synchronize() {
        this.implementation.synchronize();
    }

    public VuiController(Context context) {
        this(context, null);
        this.createUIViewAfterInflate();
    }

    public VuiController(WebView webView) {
        // Uses the WebView's own context and the platform scroll-view default style, and passes
        // the WebView on to registration.
        this(webView.getContext(), null, android.R.attr.scrollViewStyle, webView);
        this.createUIViewAfterInflate();
    }

    public VuiController(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle, null);
    }

    public VuiController(Context context, AttributeSet attrs, int defStyle, WebView webView) {
        super(context, attrs, defStyle);

        // In the layout editor no session registration happens, so implementation stays null.
        if (this.isInEditMode() == false) {
            this.implementation = SessionImplementation.getSessionImplementationInstance().registerVuiController(this.getVuiControllerID(), this, webView);
        }
    }

    public void clear() {
        // Of the pass-through methods, only clear checks for the null implementation left by edit
        // mode.
        if (this.implementation != null) {
            this.implementation.clear();
        }
    }

}
