// Stand-in for the speech SDK's VuiControllerBase: one controller's speech form as the core knows it.
package com.ixnotec.speechanywhere.internal.core;

import com.ixnotec.speechanywhere.internal.Logger;

public abstract class VuiControllerBase {

    protected final AndroidSdkCore _core;
    protected final String _contextId;
    /** The core's handle of the form, 0 until it is registered. */
    private long _native;

    protected VuiControllerBase(String contextId, AndroidSdkCore core) {
        _contextId = contextId;
        _core = core;
    }

    /** Registers the form with the core (there is no embedded-field web view, so its handle is 0). */
    public void open() {
        if (_native == 0) {
            _native = _core.RegisterVuiController(_contextId, 0);
        }
        Logger.i("Android", _contextId + " opened, form handle " + _native);
    }

    /** The text control that has the focus now, by its native handle. */
    protected void onGuiFocusChanged(long textControl) {
        Logger.t("Android", _contextId + " focus on text control " + textControl);
    }

    /** The item the user picked in the correction list, or "" when the list was closed without a pick. */
    public abstract void choose(String itemId);
}
