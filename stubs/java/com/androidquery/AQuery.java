// Stand-in for com.androidquery.AQuery of android-query 0.25.9: the jar's AQuery plus textColorId(int),
// which the jar lacks. Found before the jar's class on the class path; the rest comes from AbstractAQuery.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    public AQuery(Activity act, View root) {
        super(act, root);
    }

    /** Sets the text color of the current view from a color resource. */
    public AQuery textColorId(int colorId) {
        return textColor(ContextCompat.getColor(getContext(), colorId));
    }
}
