// Stand-in for the speech SDK's NativeVuiControllerImplementation: the implementation of a controller whose text controls
// are the app's own EditTexts.
package com.ixnotec.speechanywhere.internal;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixnotec.speechanywhere.internal.core.AndroidSdkCore;
import com.ixnotec.speechanywhere.internal.core.TextControlAdapter;

import java.util.ArrayList;

public class NativeVuiControllerImplementation extends VuiControllerImplementation {

    NativeVuiControllerImplementation(String contextId, VuiController vuiController, AndroidSdkCore androidSdkCore, WebView webView) {
        super(contextId, vuiController, androidSdkCore, webView);
        autoOpenIfAllowed();
    }

    /**
     * The text views inside the controller, and the views the app named to it that are still on screen, keep or get
     * their adapters; adapters of views that are gone are detached.
     */
    @Override
    public void synchronize() {
        ContextInfo context = _contextInfoProvider.tryGet("synchronize()", true);
        if (context == null) return;

        ArrayList<Object> views = new ArrayList<Object>();
        collectViews(context.Parent, views);
        for (TextControlAdapter adapter : _adapters) {
            if (adapter instanceof NativelySupportedViewAdapter) {
                View view = ((NativelySupportedViewAdapter) adapter).getView();
                if (view != null && view.isAttachedToWindow() && !views.contains(view)) {
                    views.add(view);
                }
            }
        }
        updateAdapters(views);
        super.synchronize();
    }

    private static void collectViews(View view, ArrayList<Object> views) {
        if (NativelySupportedViewAdapter.isSupported(view)) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), views);
            }
        }
    }
}
