/*
 * Draws a scrolling row of tab labels bound to a ViewPager, with a sliding underline beneath the
 * current page. setViewPager registers the inner page listener and builds one TextView per adapter
 * page. Page events update the current position and offset; onDraw uses these to interpolate the
 * underline between two tabs, and a page selection scrolls the strip to centre that tab. Each
 * event is then forwarded to the optional delegate. Tabs are built only in notifyDataSetChanged,
 * so it must be called again after the page count or titles change.
 */
package util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager, with a line under the current tab. The titles are
 * TextViews in the LinearLayout that is this view's only child; a tap on one shows its page. Without a background
 * from its layout, the strip has the app's primary colour, on which the titles (white) show.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final PageListener mPageListener = new PageListener();
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegateListener;
    private int mCurrentPosition;
    private float mCurrentOffset;
    private int mTextSize;
    private int mTabPadding;
    private final int mIndicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to full width when the tabs are narrower than the
        // strip. setWillNotDraw(false) is needed because the underline is drawn in onDraw, which a
        // ViewGroup skips by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Sizes are converted once here. For example, at density 2.0 the underline is 6 px high
        // and each tab gets 48 px of side padding.
        mIndicatorHeight = (int) (3 * density);
        mTabPadding = (int) (24 * density);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        if (getBackground() == null) {
            // Runs after super has applied any layout background, so a background set in XML is
            // kept.
            setBackgroundResource(org.evsarix.carecinch.R.color.primary);
        }
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The strip's listener is added alongside any listeners the pager already has. The current
        // item is read now so the underline starts on the right tab before any scroll event
        // arrives.
        pager.addOnPageChangeListener(mPageListener);
        mCurrentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are always rebuilt from scratch; with no pager or no adapter, the strip is left
        // empty.
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            // position is captured per tab, so each click moves the pager to that tab's own page.
            tab.setOnClickListener(v -> mPager.setCurrentItem(position));
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        invalidate();
    }

    /**
     * Receives the pager's page events after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegateListener = listener;
    }

    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        // Only existing tabs are updated here; tabs built later read mTextSize.
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            mTabsContainer.getChildAt(i).setPadding(paddingPx, 0, paddingPx, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an out-of-range index, so with no tabs nothing is drawn.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentOffset > 0f) {
            // The underline is interpolated linearly. If tab 0 spans 0 to 100 and tab 1 spans 100
            // to 180, an offset of 0.5 draws the line from 50 to 140.
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private void scrollToTab(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. A 100 px tab at left 400 in a 300 px strip scrolls to 400 - (300 -
            // 100) / 2 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            scrollToTab(position);
            if (mDelegateListener != null) {
                mDelegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling goes idle, the position is resynced from the pager and the offset
                // is cleared, so the underline rests exactly on the selected tab.
                mCurrentPosition = mPager.getCurrentItem();
                mCurrentOffset = 0f;
                invalidate();
            }
            if (mDelegateListener != null) {
                mDelegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}
