/*
 * Vertical LinearLayout that animates its on-screen children once, after the first layout pass.
 * Both constructors register the view as a global-layout listener. On the first callback it
 * unregisters itself and starts alternating slide-up animations on each child whose top edge lies
 * within the display height.
 */
package util.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import org.evsarix.carecinch.R;

public class CustomLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutObserver();
    }

    public CustomLayout(Context context) {
        super(context);
        initLayoutObserver();
    }

    private void initLayoutObserver() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every layout change, so removing the listener first makes the
        // animation run only once per instance.
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        boolean isLeftAniTurn = false;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int y = location[1];
            // Children are stacked vertically, so once one starts below the display height all
            // later ones do too, and the loop stops.
            if (y <= displayHeight) {
                if (!isLeftAniTurn) {
                    view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_left));
                } else {
                    view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_right));
                }
                // Alternates per animated child: index 0 gets slide_up_left, 1 gets
                // slide_up_right, 2 gets slide_up_left again.
                isLeftAniTurn = !isLeftAniTurn;
            } else {
                break;
            }
        }
    }
}
