/*
 * Draws a divider drawable under each visible child of a RecyclerView. The constructor loads the
 * drawable once from the given context. On every redraw, onDrawOver stretches it across the list's
 * width inside its padding and places it just below each child's bottom margin. Because it draws
 * after the items, the divider is painted over item content.
 */
package fragments.PatientsList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.evsarix.carecinch.R;

import util.utilities.Logger;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    /**
     * Set once in the constructor and left null when the context is null or the lookup throws;
     * onDrawOver calls methods on it for every child.
     */
    private Drawable mDivider;

    public ItemOffsetDecoration(@NonNull Context context) {
        try {
            if (context != null)
                mDivider = ContextCompat.getDrawable(context, R.drawable.patient_list_divider);
        } catch (Exception e) {
            Logger.logException(e);
        }


    }


    @Override
    public void onDrawOver(@NonNull Canvas c, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // Example: a child with bottom 300, bottom margin 8 and a divider 2 pixels tall gets
            // bounds from top 308 to bottom 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }

    }
}
