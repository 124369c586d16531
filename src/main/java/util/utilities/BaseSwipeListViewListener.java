package util.utilities;

import android.widget.ListAdapter;

/**
 * Events of a SwipeListView row; override the ones needed.
 */
public class BaseSwipeListViewListener {

    public void onClickFrontView(int position) {
    }

    public void onLongClickFrontView(ListAdapter adapter, int position) {
    }

    /**
     * A row was swiped open, to the right or to the left.
     */
    public void onOpened(int position, boolean toRight) {
    }
}
