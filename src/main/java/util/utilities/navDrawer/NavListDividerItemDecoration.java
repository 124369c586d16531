/*
 * Draws a horizontal divider under every visible row of a RecyclerView, choosing the divider
 * drawable once in the constructor.
 */
package util.utilities.navDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.Logger;

public class NavListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    /**
     * constructor
     *
     * @param mContext context
     * @param isNav    navigation drawer
     */
    public NavListDividerItemDecoration(Context mContext, boolean isNav) {
        if (null != mContext) {
            try {
                mDivider = ContextCompat.getDrawable(mContext, R.drawable.small_line_divider);
                // small_line_divider is loaded first and replaced by line_divider when isNav is
                // true.
                if (isNav) {
                    mDivider = ContextCompat.getDrawable(mContext, R.drawable.line_divider);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDrawOver paints after the rows, so dividers lie on top of row content. Each divider
        // spans from the left padding to the width minus the right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For example, a child with bottom 100, bottomMargin 4 and a 2px-high drawable gets a
            // divider from 104 to 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
