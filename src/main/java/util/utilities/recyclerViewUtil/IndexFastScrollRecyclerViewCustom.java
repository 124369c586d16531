/*
 * Extends the alphabet index fast-scroll list so that an optional DrawerClickListener hears about
 * every touch before the base class handles it.
 */
package util.utilities.recyclerViewUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import interfaces.DrawerClickListener;

/**
 * A subclass of {@link IndexFastScrollRecyclerView} supporting custom touch listener.
 */
public class IndexFastScrollRecyclerViewCustom extends IndexFastScrollRecyclerView {

    private DrawerClickListener mCustomTouchListener = null;

    public IndexFastScrollRecyclerViewCustom(final Context context) {
        super(context);
    }

    public IndexFastScrollRecyclerViewCustom(final Context context,
                                             final AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerViewCustom(final Context context,
                                             final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Each touch first calls resetDataModel, passing true when the event is non-null. With no
        // listener set, touches go straight to the base handling. The base result is returned
        // unchanged, so the listener cannot consume the event.
        if (mCustomTouchListener != null) {
            mCustomTouchListener.resetDataModel(e != null);
        }
        return super.onTouchEvent(e);
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setCustomTouchListenerTouch(final DrawerClickListener customTouchListener) {
        mCustomTouchListener = customTouchListener;
    }
}
