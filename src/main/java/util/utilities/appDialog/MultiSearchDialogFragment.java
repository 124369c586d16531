/*
 * Builds the whole dialog in code: an optional search box, then one Section per list, each with
 * its own ListView, select-all box and set of checked items. Typing filters every Section by a
 * case-insensitive substring of toString, and checks are reapplied to whatever rows are shown. The
 * Done button is wired after the dialog shows, so onDone can refuse to close when too many items
 * are checked; a single-select tap calls onDone directly. The factories set fields on a new
 * instance, and onCreateDialog dismisses at once if mLeft is null.
 */
package util.utilities.appDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import listener.MultiSelectionSearchListener;
import listener.inputField.InputTextWatcher;
import util.utilities.ToastUtil;

/**
 * Lets the user pick one or several items of a list (or of two lists), with an optional search
 * field and select-all box. Items are shown by their toString; items of the given selected list
 * start checked. Done reports the checked items of each list.
 */
public class MultiSearchDialogFragment extends DialogFragment {
    /**
     * Read only when a Section is built; setting it before the dialog is created shows the
     * select-all box even without mSelectAllWSearch.
     */
    public boolean isSelectAll;

    protected String mTitle;
    protected SearchUtilDataItem mLeft;
    protected SearchUtilDataItem mRight;
    protected boolean mTwoLists;
    protected boolean mSingleSelect;
    protected boolean mShowSearch;
    protected boolean mSelectAllWSearch;
    /**
     * Zero, the default, means no limit.
     */
    protected int mMaxSelection;
    protected String mErrorMsg;
    protected String mSelectAllTitle = "Select All";
    private MultiSelectionSearchListener mSelectionListener;
    private OnDismissListener mDismissListener;
    private Fragment mCallerFragment;
    private final ArrayList<Section> mSections = new ArrayList<>();

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * In the single-list form mRight stays null, so Done reports the whole input list as its
     * second value.
     */
    public static MultiSearchDialogFragment getInstance(String title, ArrayList<?> list, ArrayList<?> selectedList,
                                                        boolean isSingleSelect, boolean showSearch, boolean isSelectAllWSearch) {
        MultiSearchDialogFragment fragment = new MultiSearchDialogFragment();
        fragment.mTitle = title;
        fragment.mLeft = new SearchUtilDataItem("", list, selectedList);
        fragment.mSingleSelect = isSingleSelect;
        fragment.mShowSearch = showSearch;
        fragment.mSelectAllWSearch = isSelectAllWSearch;
        return fragment;
    }

    /**
     * At most maxSelection items may be checked; Done with more shows errorMsg.
     */
    public static MultiSearchDialogFragment getInstance(String title, ArrayList<?> list, ArrayList<?> selectedList,
                                                        boolean showSearch, int maxSelection, String errorMsg) {
        // This form is always multi-select with no select-all box, and the limit is checked in
        // onDone.
        MultiSearchDialogFragment fragment = getInstance(title, list, selectedList, false, showSearch, false);
        fragment.mMaxSelection = maxSelection;
        fragment.mErrorMsg = errorMsg;
        return fragment;
    }

    /**
     * Two lists, each under its own title; Done reports the checked items of each.
     */
    public static MultiSearchDialogFragment getInstance(SearchUtilDataItem left, SearchUtilDataItem right,
                                                        boolean isSingleSelect, boolean showSearch) {
        MultiSearchDialogFragment fragment = new MultiSearchDialogFragment();
        // The left list's title also serves as the dialog title.
        fragment.mTitle = left.title;
        fragment.mLeft = left;
        fragment.mRight = right;
        // mTwoLists makes Done report an empty second list instead of the left input when mRight
        // is null.
        fragment.mTwoLists = true;
        fragment.mSingleSelect = isSingleSelect;
        fragment.mShowSearch = showSearch;
        return fragment;
    }

    public void setSelectionListener(MultiSelectionSearchListener selectionListener) {
        mSelectionListener = selectionListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    public void setCallerFragment(Fragment callerFragment) {
        mCallerFragment = callerFragment;
    }

    public Fragment getCallerFragment() {
        return mCallerFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no data the fragment dismisses itself and returns a plain Dialog, and
        // setShowsDialog(false) keeps it from being shown.
        if (mLeft == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, for example 42 px at density 2.625.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        // It is created even when hidden, because the watcher below is attached to it either way.
        EditText searchEt = new EditText(getActivity());
        searchEt.setHint("Search");
        searchEt.setSingleLine();
        if (mShowSearch) {
            content.addView(searchEt);
        }
        // Cleared because onCreateDialog can run again for the same fragment, and sections from an
        // earlier dialog would otherwise still be filtered and read.
        mSections.clear();
        // The left title shows only when there is a right list; both lists get weight 1 and split
        // the height equally.
        mSections.add(new Section(content, mRight != null ? mLeft.title : null, mLeft, 1f));
        if (mRight != null) {
            mSections.add(new Section(content, mRight.title, mRight, 1f));
        }
        searchEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                for (Section section : mSections) {
                    section.filter(s.toString());
                }
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setView(content)
                .setPositiveButton("Done", null)
                .setNegativeButton("Cancel", null)
                .create();
        // The click listener is replaced after show because a builder button always closes the
        // dialog; this one closes only through dismissAllowingStateLoss in onDone.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onDone()));
        return dialog;
    }

    private void onDone() {
        // Only the first Section is checked against mMaxSelection.
        List<?> checked = mSections.get(0).getChecked();
        // With mMaxSelection 3 and four items checked, a toast shows and the dialog stays open.
        if (mMaxSelection > 0 && checked.size() > mMaxSelection) {
            ToastUtil.getInstance().showToastMsg(getActivity(), mErrorMsg);
            return;
        }
        if (mSelectionListener != null) {
            // The second argument is the right Section's checks when there is one, an empty list
            // in the two-list form, and otherwise the whole left input list.
            mSelectionListener.onItemSelected(checked, mRight != null ? mSections.get(1).getChecked()
                    : mTwoLists ? new ArrayList<>() : mLeft.dataList);
        }
        // Dismisses on Done even when no listener is set.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, whether from Done, Cancel or a touch outside.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * One list with its checked items, which stay checked while the search hides them.
     */
    private class Section {
        /**
         * mItems keeps the input order, mChecked holds the chosen items across filters, and mShown
         * maps ListView positions to items for the current filter.
         */
        private final ArrayList<Object> mItems = new ArrayList<>();
        private final ArrayList<Object> mChecked = new ArrayList<>();
        private final ArrayList<Object> mShown = new ArrayList<>();
        private final ListView mListView;
        private final ArrayAdapter<String> mAdapter;
        private final CheckBox mSelectAllCb;

        Section(LinearLayout parent, String title, SearchUtilDataItem data, float weight) {
            if (data.dataList != null) {
                mItems.addAll(data.dataList);
            }
            if (data.selectedList != null) {
                for (Object item : mItems) {
                    for (Object selected : data.selectedList) {
                        // An item counts as preselected if it equals a selected one or has the
                        // same toString, and each item is added at most once.
                        if (item.equals(selected) || String.valueOf(item).equals(String.valueOf(selected))) {
                            mChecked.add(item);
                            break;
                        }
                    }
                }
            }
            if (title != null) {
                TextView titleTv = new TextView(getActivity());
                titleTv.setText(title);
                parent.addView(titleTv);
            }
            mSelectAllCb = new CheckBox(getActivity());
            mSelectAllCb.setText(mSelectAllTitle);
            // Single-select never gets the box; otherwise it appears when isSelectAll or
            // mSelectAllWSearch is set.
            if (!mSingleSelect && (isSelectAll || mSelectAllWSearch)) {
                parent.addView(mSelectAllCb);
            }
            mListView = new ListView(getActivity());
            mListView.setChoiceMode(mSingleSelect ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
            mAdapter = new ArrayAdapter<>(getActivity(), mSingleSelect ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
            mListView.setAdapter(mAdapter);
            // Zero height with a weight lets the lists share the remaining dialog height.
            parent.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, weight));
            mListView.setOnItemClickListener((adapterView, view, position, id) -> {
                // The position is a row among the shown items, so mShown, not mItems, maps it back
                // to an item.
                Object item = mShown.get(position);
                if (mSingleSelect) {
                    // The ListView has already set the tapped row's new state; in single mode the
                    // old choice is dropped first.
                    mChecked.clear();
                }
                if (mListView.isItemChecked(position)) {
                    mChecked.add(item);
                } else {
                    mChecked.remove(item);
                }
                if (mSingleSelect) {
                    // A single-select tap acts as Done straight away.
                    onDone();
                }
            });
            mSelectAllCb.setOnClickListener(v -> {
                // Only shown rows change: with a filter active, select-all toggles just the
                // matching items and leaves hidden checks as they were.
                for (Object item : mShown) {
                    // Removing first keeps an item from being added twice.
                    mChecked.remove(item);
                    if (mSelectAllCb.isChecked()) {
                        mChecked.add(item);
                    }
                }
                refreshChecks();
            });
            // The first fill shows every item and applies the preselected checks.
            filter("");
        }

        void filter(String query) {
            // Both are rebuilt from mItems each time, so mShown and the adapter rows line up by
            // index.
            mShown.clear();
            mAdapter.clear();
            // The query is trimmed and matched case-insensitively as a substring of toString, so "
            // asp" finds "Aspirin".
            String lowerQuery = query.trim().toLowerCase();
            for (Object item : mItems) {
                if (String.valueOf(item).toLowerCase().contains(lowerQuery)) {
                    mShown.add(item);
                    mAdapter.add(String.valueOf(item));
                }
            }
            // ListView checks are positional, so they must be redone after every rebuild.
            refreshChecks();
        }

        private void refreshChecks() {
            // Clearing first drops checks left on positions that now hold other items.
            mListView.clearChoices();
            for (int i = 0; i < mShown.size(); i++) {
                mListView.setItemChecked(i, mChecked.contains(mShown.get(i)));
            }
        }

        List<?> getChecked() {
            ArrayList<Object> checked = new ArrayList<>();
            // Walks mItems instead of mChecked, so the result follows the input order, not the tap
            // order.
            for (Object item : mItems) {
                if (mChecked.contains(item)) {
                    checked.add(item);
                }
            }
            return checked;
        }
    }
}
