/*
 * Keeps an array of item labels and a boolean array of the same length marking which are checked.
 * performClick opens a checkbox dialog backed by that boolean array, and each tick updates it and
 * the one-line summary the spinner shows. The Done and Add New Problem buttons report through
 * PerformDoneClick with a flag saying which was pressed. setItems must be called before any
 * selection, dialog or getter call, since those all read the two arrays.
 */
package util.utilities.multiSelectionDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import fragments.AWV.AWVUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import util.utilities.TextUtils;

/**
 * Spinner that lets the user pick several items from a multi-choice dialog.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    private final String SELECT_ALL = "Select All";
    private final String UN_SELECT_ALL = "Unselect All";

    /**
     * Parallel to mSelection: index i of both refers to the same item, and setItems replaces both
     * together.
     */
    String[] _items = null;
    boolean[] mSelection = null;
    PerformDoneClick mPerformDoneClick;

    /**
     * Holds a single string, the summary of checked items, which is what the spinner displays.
     */
    ArrayAdapter<String> simple_adapter;
    private String mTitle;
    private String mDirection;

    public MultiSelectionSpinner(Context context) {
        super(context);
        initAdapter(context);
    }

    public MultiSelectionSpinner(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    public MultiSelectionSpinner(Context context,
                                 AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(context);
    }

    public void setPerformDoneClick(PerformDoneClick performDoneClick) {
        mPerformDoneClick = performDoneClick;
    }

    /**
     * Goes through super.setAdapter because this class's own setAdapter always throws.
     */
    private void initAdapter(Context context) {
        simple_adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        super.setAdapter(simple_adapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (mSelection != null && which < mSelection.length) {
            mSelection[which] = isChecked;
            simple_adapter.clear();
            simple_adapter.add(buildSelectedItemString());
        } else {
            throw new IllegalArgumentException(
                    "Argument 'which' is out of bounds.");
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDirection(String Direction) {
        mDirection = Direction;
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(mTitle);
        builder.setMultiChoiceItems(_items, mSelection, this);
        builder.setCancelable(true);
        builder.setPositiveButton("Done", (dialog, which) -> {
            if (mPerformDoneClick != null) {
                mPerformDoneClick.onDoneClick(false);
            }
        });
        // "Add New Problem" is offered for every direction except the e-superbill one.
        if (!TextUtils.isValidDir(mDirection, AWVUtil.InterventionDirection.FROM_ADD_E_SUPER_BILL))
            builder.setNegativeButton("Add New Problem", (dialog, which) -> {

                if (mPerformDoneClick != null) {
                    mPerformDoneClick.onDoneClick(true);
                }
            });
        builder.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException(
                "setAdapter is not supported by MultiSelectSpinner.");
    }

    /**
     * Clears every selection and shows the first item as the summary, so the array must hold at
     * least one item.
     */
    public void setItems(String[] items) {
        _items = items;
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    public void setItems(List<String> items) {
        _items = items.toArray(new String[items.size()]);
        mSelection = new boolean[_items.length];
        simple_adapter.clear();
        simple_adapter.add(_items[0]);
        Arrays.fill(mSelection, false);
    }

    /**
     * Adds to the existing selection without clearing it first, and leaves the summary as it was.
     * Matching is by exact equality, so every equal label is checked.
     */
    public void setSelection(String[] selection) {
        for (String cell : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(cell)) {
                    mSelection[j] = true;
                }
            }
        }
    }

    /**
     * Unlike the array form, this clears all checks first and then refreshes the summary.
     */
    public void setSelection(List<String> selection) {
        Arrays.fill(mSelection, false);
        for (String sel : selection) {
            for (int j = 0; j < _items.length; ++j) {
                if (_items[j].equals(sel)) {
                    mSelection[j] = true;
                }
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    @Override
    public void setSelection(int index) {
        // Clearing happens before the range check, so an out-of-range index leaves nothing
        // selected when it throws.
        Arrays.fill(mSelection, false);
        if (index >= 0 && index < mSelection.length) {
            mSelection[index] = true;
        } else {
            throw new IllegalArgumentException("Index " + index
                    + " is out of bounds.");
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    /**
     * An empty array clears every check and makes the summary "". An invalid index throws after
     * the earlier valid ones are already set.
     */
    public void setSelection(int[] selectedIndicies) {
        Arrays.fill(mSelection, false);
        for (int index : selectedIndicies) {
            if (index >= 0 && index < mSelection.length) {
                mSelection[index] = true;
            } else {
                throw new IllegalArgumentException("Index " + index
                        + " is out of bounds.");
            }
        }
        simple_adapter.clear();
        simple_adapter.add(buildSelectedItemString());
    }

    public List<String> getSelectedStrings() {
        List<String> selection = new LinkedList<>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(_items[i]);
            }
        }
        return selection;
    }

    /**
     * Returns indices in ascending order. Callers map these back through lists built in the same
     * order as the items.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selection = new LinkedList<>();
        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                selection.add(i);
            }
        }
        return selection;
    }

    /**
     * For items ["A", "B", "C"] with 0 and 2 checked this gives "A, C"; with nothing checked it
     * gives "".
     */
    private String buildSelectedItemString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Produces the same text as buildSelectedItemString, for callers outside the class.
     */
    public String getSelectedItemsAsString() {
        StringBuilder sb = new StringBuilder();
        boolean foundOne = false;

        for (int i = 0; i < _items.length; ++i) {
            if (mSelection[i]) {
                if (foundOne) {
                    sb.append(", ");
                }
                foundOne = true;

                sb.append(_items[i]);
            }
        }
        return sb.toString();
    }

    /**
     * The flag is true for the Add New Problem button and false for Done.
     */
    public interface PerformDoneClick {
        void onDoneClick(boolean isRightBtnClicked);
    }

}
