// Stand-in for the speech SDK's internal VuiController base: the view that carries a controller's speech bar and hands the
// app's calls to its VuiControllerImplementation.
package com.ixnotec.speechanywhere.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.ixnotec.speechanywhere.internal.ui.UiView;

import java.util.Locale;

public class VuiController extends ScrollView {

    /** Set by the subclass constructor from SessionImplementation.registerVuiController; null in edit mode. */
    protected VuiControllerImplementation implementation;

    /** The speech bar view, made by createUIViewAfterInflate. */
    public UiView uiView;

    private final String _topic = "GeneralMedicine";
    private final String _language = Locale.getDefault().getLanguage();

    public VuiController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The key of this controller's implementation: its view id, or a generated one for a controller without id. */
    protected int getVuiControllerID() {
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        return getId();
    }

    /** Adds the speech bar once the controller exists (XML inflation reaches it through onFinishInflate). */
    protected void createUIViewAfterInflate() {
        if (implementation != null && uiView == null) {
            uiView = new UiView(getContext(), implementation);
            addView(uiView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createUIViewAfterInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (uiView != null) {
            SessionImplementation.getSessionImplementationInstance().connectUiView(uiView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (uiView != null) {
            SessionImplementation.getSessionImplementationInstance().disconnectUiView(uiView);
        }
        super.onDetachedFromWindow();
    }

    /** Opens this controller's speech form in the session. */
    public void open() {
        if (implementation != null) {
            implementation.open();
        }
    }

    public String getTopic() {
        return _topic;
    }

    public String getLanguage() {
        return _language;
    }
}
