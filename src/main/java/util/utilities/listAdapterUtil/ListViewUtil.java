/*
 * One shared instance saves a ListView's first visible row and later scrolls back to it.
 * setListPosition must run before setListSelection, which resets the saved row to 0, so each saved
 * position is restored at most once.
 */
package util.utilities.listAdapterUtil;

import android.widget.ListView;

public class ListViewUtil {

    private int listPrePosition = 0;
    private static final ListViewUtil ourInstance = new ListViewUtil();

    public static ListViewUtil getInstance() {
        return ourInstance;
    }

    private ListViewUtil() {
    }


    public void setListPosition(ListView mListView) {
        if (mListView != null) {
            listPrePosition = mListView.getFirstVisiblePosition();
        }
    }

    public void setListSelection(ListView mListView) {
        if (mListView != null) {
            mListView.setSelection(listPrePosition);
        }
        listPrePosition = 0;
    }
}
