/*
 * Forwards each scroll change of a horizontal scroll view to at most one listener, after the base
 * view has handled it. The listener can be swapped or cleared through the setter at any time; with
 * none set the view scrolls as usual.
 */
package util.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener every time it scrolls.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private OnHorizontalScrollListener mListener;

    public interface OnHorizontalScrollListener {
        void updateScrollPosition(int l, int t, int oldl, int oldt);
    }

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHorizontalScrollListener(OnHorizontalScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base call runs first, so the view's own scroll handling is done before the listener
        // sees the new offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.updateScrollPosition(l, t, oldl, oldt);
        }
    }
}
