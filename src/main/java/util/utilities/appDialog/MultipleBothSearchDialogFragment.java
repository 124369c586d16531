/*
 * A factory subclass that fills the parent's fields directly and adds a custom label for the
 * select-all box, which shows when showCheckBox is set.
 */
package util.utilities.appDialog;

import java.util.ArrayList;

/**
 * The search-and-pick dialog whose check-all box carries the given title.
 */
public class MultipleBothSearchDialogFragment extends MultiSearchDialogFragment {

    public static MultipleBothSearchDialogFragment getInstance(String title, String checkTitle, ArrayList<?> list,
                                                               ArrayList<?> selectedList, boolean isSingleSelect,
                                                               boolean showSearch, boolean showCheckBox) {
        MultipleBothSearchDialogFragment fragment = new MultipleBothSearchDialogFragment();
        fragment.mTitle = title;
        // Uses the four-argument SearchUtilDataItem constructor, passing checkTitle along with the
        // title.
        fragment.mLeft = new SearchUtilDataItem(title, checkTitle, list, selectedList);
        fragment.mSingleSelect = isSingleSelect;
        fragment.mShowSearch = showSearch;
        fragment.mSelectAllWSearch = showCheckBox;
        // A null checkTitle keeps the default label.
        if (checkTitle != null) {
            fragment.mSelectAllTitle = checkTitle;
        }
        return fragment;
    }
}
