package fragments.Calendar.oakmed.horizontalviewpagerwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import fragments.Calendar.oakmed.OpenEncUrlFragment;

/**
 * WebView inside a pager page. While a finger is on content that can scroll sideways, it asks its
 * fragment to stop the pager from paging, and lets the pager page again when the finger lifts.
 */
public class CustomWebView extends WebView {

    private OpenEncUrlFragment mFragment;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(OpenEncUrlFragment fragment) {
        mFragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFragment != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mFragment.setViewPager(!(canScrollHorizontally(1) || canScrollHorizontally(-1)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mFragment.setViewPager(true);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
