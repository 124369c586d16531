/*
 * Detects a horizontal drag on a row in onInterceptTouchEvent: ACTION_DOWN records the start x and
 * the row under the finger, and a later move beyond the touch slop makes the list take over the
 * gesture and set mSwiping. onTouchEvent then shifts that row by the drag distance. On release it
 * either animates the row fully off to that side and reports onOpened, or springs it back. The
 * constructor wires item click and long-click listeners that forward to the same listener.
 */
package util.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A list whose rows can be swiped sideways. A row dragged past a third of the width stays open
 * and the listener hears onOpened; closeOpenedItem slides it back. Taps and long presses on a row
 * are reported too.
 */
public class SwipeListView extends PinnedSectionListView {
    private final int mTouchSlop;
    private BaseSwipeListViewListener mListener;
    private View mSwipedView;
    private int mSwipedPosition = INVALID_POSITION;
    private float mDownX;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is the system slop in pixels; horizontal movement at or below it stays a tap or
        // scroll handled by ListView.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnItemClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onClickFrontView(position);
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (mListener != null) {
                mListener.onLongClickFrontView(getAdapter(), position);
            }
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener;
    }

    /**
     * Resets a recycled row that may still be shifted.
     */
    public void recycle(View view, int position) {
        // Only the translation is reset, whatever the position.
        view.setTranslationX(0);
    }

    public void closeOpenedItem(int position) {
        // The child index is the position minus the first visible position; a row scrolled off
        // screen gives null and nothing animates.
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view != null) {
            view.animate().translationX(0).start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mSwiping = false;
            mSwipedPosition = pointToPosition((int) event.getX(), (int) event.getY());
            // A touch outside any row leaves mSwipedView null, so later moves never start a swipe.
            mSwipedView = mSwipedPosition == INVALID_POSITION ? null : getChildAt(mSwipedPosition - getFirstVisiblePosition());
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mSwipedView != null
                && Math.abs(event.getX() - mDownX) > mTouchSlop) {
            // Returning true takes the gesture from the row, and the rest of the gesture goes to
            // onTouchEvent.
            mSwiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwiping || mSwipedView == null) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mSwipedView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
                // For example, on a 900 px wide list a release at dx = 320 passes the 300 px
                // threshold and opens, while dx = -250 springs back.
                if (Math.abs(dx) > getWidth() / 3f) {
                    mSwipedView.animate().translationX(dx > 0 ? getWidth() : -getWidth()).start();
                    if (mListener != null) {
                        // The boolean is true for a swipe to the right.
                        mListener.onOpened(mSwipedPosition, dx > 0);
                    }
                } else {
                    mSwipedView.animate().translationX(0).start();
                }
                mSwiping = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwipedView.animate().translationX(0).start();
                mSwiping = false;
                break;
            default:
                break;
        }
        return true;
    }
}
