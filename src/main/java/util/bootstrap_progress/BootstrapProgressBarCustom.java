/*
 * A horizontal ProgressBar on a 0 to 100 scale. Its fill colour comes from a
 * DefaultBootstrapBrand, and setProgress animates the change while animation is enabled.
 */
package util.bootstrap_progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar in one of the DefaultBootstrapBrand colours; when animated, changes
 * of progress slide instead of jumping.
 */
public class BootstrapProgressBarCustom extends ProgressBar {
    private boolean mAnimated;

    public BootstrapProgressBarCustom(Context context) {
        this(context, null);
    }

    public BootstrapProgressBarCustom(Context context, AttributeSet attrs) {
        // Passing the horizontal style as the default style attribute makes the bar horizontal
        // without any style in the layout.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setBootstrapBrand(DefaultBootstrapBrand brand) {
        setProgressTintList(ColorStateList.valueOf(brand.getColor()));
    }

    public void setAnimated(boolean animated) {
        mAnimated = animated;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (mAnimated) {
            // Uses the platform overload that takes an animate flag, so the bar slides to the new
            // value.
            setProgress(progress, true);
        } else {
            super.setProgress(progress);
        }
    }
}
