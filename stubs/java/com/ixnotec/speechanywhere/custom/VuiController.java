// Stand-in for the speech SDK's custom VuiController: a controller whose text controls are ITextControl objects of the host app.
package com.ixnotec.speechanywhere.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnotec.speechanywhere.internal.SessionImplementation;

public class VuiController extends com.ixnotec.speechanywhere.internal.VuiController {

    public VuiController(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.scrollViewStyle);
        if (!isInEditMode()) {
            implementation = SessionImplementation.getSessionImplementationInstance().registerVuiController(getVuiControllerID(), this, null);
        }
    }
}
