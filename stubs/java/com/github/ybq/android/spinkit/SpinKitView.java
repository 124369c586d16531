// Stand-in for com.github.ybq.android.spinkit.SpinKitView: an indeterminate loading spinner (the platform's own
// spinner here, not the library's animated styles).
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
