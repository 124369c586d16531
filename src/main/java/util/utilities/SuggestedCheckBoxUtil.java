/*
 * Tracks which suggested goals are selected in a list, using one static id list shared by every
 * row and every call. For each row, setCheckBoxListener restores the checkbox from that list. It
 * then makes both the checkbox and a tap on the whole row toggle the id through
 * populateResultData. That method re-syncs the select-all checkbox and tells the SuggestedIdStatus
 * listener whether anything is selected. getIds joins the selection into one comma-separated
 * string, and clearData or clearSuggestedData empty it.
 */
package util.utilities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

public class SuggestedCheckBoxUtil {

    /**
     * Ids in the order they were selected. No id appears twice as long as entries are added only
     * through populateResultData or addIdToList. Being static, the list keeps its contents until
     * it is cleared.
     */
    public static ArrayList<String> selectedIds = new ArrayList<>();

    public static CheckBox getSuggestedCheckbox(View view) {
        return (CheckBox) view.findViewById(R.id.add_suggested_checkbox);
    }


    public static CheckBox getSuggestedCheckboxOneMore(View view) {
        return (CheckBox) view.findViewById(R.id.add_suggested_checkbox_extra);
    }

    public static void setCheckBoxListener(View view, final String goalId, final CheckBox suggestedCheckBox,
                                           final SuggestedIdStatus listener, final AQuery aQuery, final int itemCount) {
        suggestedCheckBox.setVisibility(View.VISIBLE);
        // The listener is detached first, so restoring the checked state on a reused row does not
        // fire the old listener and toggle an id.
        suggestedCheckBox.setOnCheckedChangeListener(null);
        suggestedCheckBox.setChecked(selectedIds.contains(goalId));
        suggestedCheckBox.setTag(goalId);


        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The user has already flipped the box here, so no checkbox is passed and only the
                // id list is toggled.
                populateResultData((String) buttonView.getTag(), listener, null, aQuery, itemCount);
            }
        };

        suggestedCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

        view.setOnClickListener(null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed while populateResultData sets the box. Otherwise
                // setChecked would fire it and toggle the id a second time, undoing the row tap.
                suggestedCheckBox.setOnCheckedChangeListener(null);
                populateResultData(goalId, listener, suggestedCheckBox, aQuery, itemCount);
                suggestedCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        });
        handleSelectAllCheckBox(aQuery, listener, itemCount);
    }

    private static void handleSelectAllCheckBox(final AQuery aQuery, final SuggestedIdStatus listener, final int itemCount) {
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking select-all empties the whole selection. Checking it adds no ids here,
                // so whatever handles onAllChecked has to add them, for example with addIdToList.
                if (!isChecked)
                    selectedIds.clear();
                if (null != listener) {
                    listener.onAllChecked(isChecked);
                    listener.onIdSelected(!selectedIds.isEmpty());
                }
            }
        };

        CheckBox selectAllCheckBox = aQuery.id(R.id.suggested_select_all_checkbox).getCheckBox();
        aQuery.id(R.id.suggested_select_all_layout).getView().setVisibility(View.VISIBLE);
        selectAllCheckBox.setOnCheckedChangeListener(null);
        // Checked only when the selection size equals itemCount, for example 3 ids for 3 items.
        // The listener is off during this sync, so syncing never clears the list.
        selectAllCheckBox.setChecked(itemCount == selectedIds.size());
        selectAllCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private static void populateResultData(String goalId, SuggestedIdStatus listener, CheckBox checkBox, AQuery aQuery, int itemCount) {
        // Toggles membership: an absent id is added and a present one is removed.
        if (!selectedIds.contains(goalId)) {
            selectedIds.add(goalId);
            if (checkBox != null)
                checkBox.setChecked(true);
        } else {
            selectedIds.remove(goalId);
            if (checkBox != null)
                checkBox.setChecked(false);
        }
        handleSelectAllCheckBox(aQuery, listener, itemCount);
        if (null != listener)
            listener.onIdSelected(!selectedIds.isEmpty());
    }

    public static String getIds() {
        String ids = "";
        // Ids a and b build "a,b," before the string is handed to TextUtils.removeCommaFromEnd.
        for (String id : selectedIds) {
            ids = ids + id + ",";
        }
        return TextUtils.removeCommaFromEnd(ids);
    }

    public static void clearData() {
        selectedIds.clear();
    }

    public static void addIdToList(String goalId) {
        if (!selectedIds.contains(goalId)) {
            selectedIds.add(goalId);
        }
    }

    public interface SuggestedIdStatus {
        void onIdSelected(boolean isAnySelected);

        void onAllChecked(boolean isChecked);
    }

    /**
     * Hidden with GONE. The next handleSelectAllCheckBox call, which every setCheckBoxListener
     * makes, shows it again.
     */
    public static void hideSelectAllCheckBox(AQuery aQuery) {
        aQuery.id(R.id.suggested_select_all_layout).getView().setVisibility(View.GONE);
    }

    public static void clearSuggestedData(AQuery aQuery) {
        SuggestedCheckBoxUtil.clearData();
        // Also disables the btnSave view found through aQuery.
        aQuery.id(R.id.btnSave).enabled(false);
    }
}
