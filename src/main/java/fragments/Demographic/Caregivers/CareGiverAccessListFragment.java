/*
 * Shows caregiver access groups with their options in an expandable list that always stays
 * expanded, and lets the user toggle each option's allowed flag one at a time or all at once from
 * a menu item. The rows read and write the accessList held by the AddCareGiverDataModel singleton
 * directly, so every toggle changes that shared model in place. Each change re-checks whether all
 * options are allowed to retitle the menu item, rebinds the rows, and raises the static
 * isListModified flag. The save button is hidden, and the cancel button, relabelled Save, calls
 * popupBack.
 */
package fragments.Demographic.Caregivers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.Caregivers.models.AddCareGiverDataModel;
import fragments.Demographic.Caregivers.models.CareGiverAccessListModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * <h1>CareGiverAccessListFragment</h1>
 * CareGiverAccessListFragment class is used to
 * show and change the care giver access.
 *
 * @see CareGiverAccessListModel
 */

public class CareGiverAccessListFragment extends BaseFragment {
    private ExpandableListView accessListView;
    AccessListViewAdapter mAccessListViewAdapter;
    private MenuItem mSelectAllMenu;
    /**
     * Static, so it outlives this fragment instance; within this class it is only ever set to
     * true, by a single toggle or by select/deselect all.
     */
    public static boolean isListModified;

    public static CareGiverAccessListFragment newInstance() {
        return new CareGiverAccessListFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.care_giver_access_menu, menu);
        // mSelectAllMenu must be found before updateSelectAllMenu runs, because that method sets
        // its title without a null check.
        mSelectAllMenu = menu.findItem(R.id.action_select_all);
        updateSelectAllMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select_all) {
            // The branch depends on the exact titles that updateSelectAllMenu and this method set;
            // any other title leaves both the selection and the title unchanged.
            if (item.getTitle().equals("Select All")) {
                item.setTitle("Deselect All");
                mAccessListViewAdapter.updateItemSelection(true);
            } else if (item.getTitle().equals("Deselect All")) {
                item.setTitle("Select All");
                mAccessListViewAdapter.updateItemSelection(false);
            }
        }

        // Returning false leaves the event unconsumed, so normal menu processing continues after
        // the selection change.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_care_giver_access, container, false);
        // mAQuery is bound to the inflated view, so the id lookups in onViewCreated resolve inside
        // this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        accessListView = mAQuery.id(R.id.care_giver_access_listView).getExpandableListView();
        setAccessListAdapter();
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Save").clicked(v -> popupBack());
    }

    private void setAccessListAdapter() {
        mAccessListViewAdapter = new AccessListViewAdapter();
        accessListView.setAdapter(mAccessListViewAdapter);

        // Consuming every group click stops groups from collapsing, so the expansion done by
        // expandAllGroups stays in place.
        accessListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
        // Tapping anywhere on a child row toggles its option, the same way the checkbox listener
        // in getChildView does.
        accessListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            AccessListViewAdapter parentAdapter = (AccessListViewAdapter) accessListView.getExpandableListAdapter();
            parentAdapter.setCheckedOption(groupPosition, childPosition);
            return true;
        });
        // This must run after setAdapter, because expandAllGroups reads the group count from the
        // attached adapter.
        expandAllGroups();
    }

    private void expandAllGroups() {
        int count = accessListView.getExpandableListAdapter().getGroupCount();
        for (int position = 0; position < count; position++) {
            accessListView.expandGroup(position);
        }
    }

    /**
     * <h2>isAllItemChecked</h2>
     * isAllItemChecked use for check
     * checked the item are all selected.
     */
    public boolean isAllItemChecked() {
        // Returns true for a null or empty list, and skips groups without options; only an allowed
        // value of exactly 0 counts as unchecked. Example: options with allowed 1, 1, 0 give
        // false, and 1, 1, 1 give true.
        if (ListUtil.isValidList(getData())) {
            for (CareGiverAccessListModel.CareGiverAccessItem groupItem : getData()) {
                if (ListUtil.isValidList(groupItem.optionList)) {
                    for (CareGiverAccessListModel.CareGiverAccessOption option : groupItem.optionList) {
                        if (option.allowed == 0) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void updateSelectAllMenu() {
        if (isAllItemChecked()) {
            mSelectAllMenu.setTitle("Deselect All");
        } else {
            mSelectAllMenu.setTitle("Select All");
        }
    }

    /**
     * Returns the live list, not a copy, so the adapter's writes to allowed land in the shared
     * model.
     */
    public ArrayList<CareGiverAccessListModel.CareGiverAccessItem> getData() {
        return AddCareGiverDataModel.getInstance().accessList;
    }

    private class GroupRowViewHolder {
        TextView title_textView;
    }

    private class ChildRowViewHolder {
        TextView option_textView;
        CheckBox option_checkbox;
    }

    private class AccessListViewAdapter extends BaseExpandableListAdapter {
        LayoutInflater mInflater;

        AccessListViewAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getGroupCount() {
            return AdapterUtil.getItemCount(AddCareGiverDataModel.getInstance().accessList);
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public int getChildrenCount(int i) {
            // Reads optionList.size() directly, so it expects every group to have a non-null
            // option list.
            return getData().get(i).optionList.size();
        }

        @Override
        public CareGiverAccessListModel.CareGiverAccessItem getGroup(int i) {
            return getData().get(i);
        }

        @Override
        public CareGiverAccessListModel.CareGiverAccessOption getChild(int groupPosition, int childPosition) {
            return getData().get(groupPosition).optionList.get(childPosition);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpend, View view, ViewGroup viewGroup) {
            CareGiverAccessListModel.CareGiverAccessItem mRowData = getGroup(groupPosition);
            GroupRowViewHolder mViewHolder;
            // A null view means no recycled row is available; otherwise the holder stored in the
            // tag is reused to avoid further findViewById calls.
            if (view == null) {
                mViewHolder = new GroupRowViewHolder();
                view = mInflater.inflate(R.layout.caregiver_access_group_item, null, false);
                mViewHolder.title_textView = (TextView) view.findViewById(R.id.textViewHeaderTitle);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (GroupRowViewHolder) view.getTag();
            }
            mViewHolder.title_textView.setText(mRowData.title);

            return view;
        }


        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isExpend, View view, ViewGroup viewGroup) {
            final CareGiverAccessListModel.CareGiverAccessOption mRowData = getChild(groupPosition, childPosition);
            ChildRowViewHolder mViewHolder;
            if (view == null) {
                mViewHolder = new ChildRowViewHolder();
                view = mInflater.inflate(R.layout.caregiver_access_list_item, null, false);
                mViewHolder.option_textView = (TextView) view.findViewById(R.id.access_list_child_title);
                mViewHolder.option_checkbox = (CheckBox) view.findViewById(R.id.access_list_child_checkbox);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ChildRowViewHolder) view.getTag();
            }

            mViewHolder.option_textView.setText(mRowData.getTitle());
            // Only allowed == 1 shows as checked; every other value shows as unchecked.
            mViewHolder.option_checkbox.setChecked(mRowData.allowed == 1);
            // The listener is set again on every bind, so a recycled checkbox toggles the position
            // it currently shows.
            mViewHolder.option_checkbox.setOnClickListener(v -> setCheckedOption(groupPosition, childPosition));

            return view;
        }

        /**
         * Flips the flag so that 1 becomes 0 and any other value becomes 1 (0 → 1, 2 → 1). It then
         * refreshes the menu title and rebinds the rows.
         */
        public void setCheckedOption(int groupPosition, int childPosition) {
            int checked = getData().get(groupPosition).optionList.get(childPosition).allowed;
            if (checked == 1) {
                checked = 0;
            } else {
                checked = 1;
            }
            getData().get(groupPosition).optionList.get(childPosition).allowed = checked;
            updateSelectAllMenu();
            notifyDataSetChanged();
            isListModified = true;
        }

        /**
         * Sets every option in every non-empty group to 1 or 0, then syncs the menu title and rows
         * like a single toggle.
         */
        public void updateItemSelection(boolean isChecked) {
            if (ListUtil.isValidList(getData())) {
                for (CareGiverAccessListModel.CareGiverAccessItem groupItem : getData()) {
                    if (ListUtil.isValidList(groupItem.optionList)) {
                        Iterator<CareGiverAccessListModel.CareGiverAccessOption> iterator = groupItem.optionList.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().allowed = isChecked ? 1 : 0;
                        }
                    }
                }
            }
            updateSelectAllMenu();
            notifyDataSetChanged();
            isListModified = true;
        }
    }
}
