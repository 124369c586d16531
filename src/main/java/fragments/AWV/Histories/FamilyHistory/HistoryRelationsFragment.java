/*
 * Lets the user choose which family relations have one disease entry, or mark that the patient
 * denies it; the entry is the one at the newInstance position in
 * AddFamilyHistoryDataModel.familyDiseaseList. Relation names come from FamilySettingsModel and
 * become RelationItem objects kept in mIcdCodesSelectedList. The list adapter and the search
 * filter show those same objects, so a checkbox toggle changes the item everywhere. Nothing
 * reaches the model until Done, which compares each item with the entry's saved relations; Cancel
 * only pops back.
 */
package fragments.AWV.Histories.FamilyHistory;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.AddFamilyHistoryDataModel;
import fragments.AWV.Histories.FamilyHistory.model.FamilySettingsModel;
import fragments.BaseFragment;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;

public class HistoryRelationsFragment extends BaseFragment
{
    /**
     * Argument key for the disease entry's position in familyDiseaseList.
     */
    private static String NEW_KEY = "passingNEwKey";
    private static String SUPER_BILL_KEY = "superBillKey";
    private AutoCompleteTextView mAutoCompleteTextView;

    private ListView mCodesListView;
    private String NO_RECORD_MSG = "No Family Relations found.";
    /**
     * Master list of every relation item built from settings; Done walks it, and searches filter
     * it.
     */
    private ArrayList<RelationItem> mIcdCodesSelectedList = new ArrayList<>();
    private CodesListAdapter mCodesAdapter;
    private CheckBox chkDenies;
    /**
     * Denies state of the entry when the fragment was created, before any edit.
     */
    private boolean wasDenies;
    private int mSelectedPosition;

    public static HistoryRelationsFragment newInstance(int position)
    {
        HistoryRelationsFragment fragment = new HistoryRelationsFragment();
        Bundle args = new Bundle();
        args.putInt(NEW_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    public HistoryRelationsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Without arguments the position stays 0; the position must index an existing entry, since
        // get throws otherwise.
        if(getArguments() != null)
        {
            mSelectedPosition = getArguments().getInt(NEW_KEY);
            wasDenies = AddFamilyHistoryDataModel.getInstance().familyDiseaseList.get(mSelectedPosition).isDenies;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(
                R.layout.fragment_family_relations, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.mtvProviders, "Search relation", false);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        mAQuery.id(R.id.btnSave).text("Done");
        mAQuery.id(R.id.btnSave).clicked(v -> {

            boolean isDenies = chkDenies.isChecked();
            AddFamilyHistoryDataModel.getInstance().familyDiseaseList.get(mSelectedPosition).isDenies = isDenies;
            // If the entry was denied before, its saved relations are cleared first, so the loop
            // below rebuilds them from the checked items alone.
            if (wasDenies)
            {
                AddFamilyHistoryDataModel.getInstance().familyDiseaseList.get(mSelectedPosition).relationships
                .clear();
            }

            // Only relations listed in settings are compared, so a saved relation whose title
            // matches none of them is kept unless the clear above ran. When denying, every
            // matching saved relation is removed; otherwise checked items are added once and
            // unchecked ones are removed.
            for (RelationItem item : mIcdCodesSelectedList)
            {
                if (!isDenies)
                {
                    if (item.is_checked)
                    {
                        // isDenies is always false on this branch.
                        if(!AddFamilyHistoryDataModel.getInstance().
                                isRelationExists(mSelectedPosition, item.title))
                            AddFamilyHistoryDataModel.getInstance()
                                    .addRelationAtPosition(mSelectedPosition, isDenies, item);
                    }
                    else if (AddFamilyHistoryDataModel.getInstance().
                            isRelationExists(mSelectedPosition, item.title))
                    {
                        AddFamilyHistoryDataModel.getInstance()
                                .removeRelationAtPosition(mSelectedPosition, item.title);
                    }
                }
                else if (AddFamilyHistoryDataModel.getInstance().
                        isRelationExists(mSelectedPosition, item.title))
                {
                    AddFamilyHistoryDataModel.getInstance()
                            .removeRelationAtPosition(mSelectedPosition, item.title);
                }
            }
            popupBack();
        });

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        // On an editor action accepted by KeyBoardUtil, the keyboard is hidden and the event is
        // consumed.
        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) ->
        {
            if(KeyBoardUtil.getEditorValidate(actionId))
            {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });
        mAutoCompleteTextView.addTextChangedListener(new InputTextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text rebuilds the full list from settings and the saved model, so checks
                // toggled but not yet saved with Done return to the saved state.
                if(s.length() > 0)
                {
                    updateAdapterOnText(s.toString());
                }
                else {
                    setCodeAdapter();
                }
            }
        });

        // Built before the denies checkbox is read, so that toggleFormControl below finds an
        // adapter to disable.
        setCodeAdapter();


        chkDenies = mAQuery.id(R.id.chk_denies).getCheckBox();
        chkDenies.setChecked(AddFamilyHistoryDataModel.getInstance()
                .familyDiseaseList.get(mSelectedPosition).isDenies);
        // Checking denies clears every visible selection and disables search and the list;
        // unchecking re-enables them but does not restore the cleared checks.
        chkDenies.setOnClickListener(v ->
        {

            boolean isChecked = chkDenies.isChecked();
            if (mCodesAdapter != null)
                mCodesAdapter.clearAllSelection();
            toggleFormControl(!isChecked);
        });

        toggleFormControl(!chkDenies.isChecked());

    }


    /**
     * Keeps master items whose lowercased title contains the text. Each match has its title
     * rewritten from the lowercased form by makeFirstLetterCapital and is checked if the model
     * already has that relation; the filter never unchecks an item. Example: "bro" keeps "Brother"
     * and leaves out "Mother".
     */
    private void updateAdapterOnText(String searchText)
    {
        searchText = searchText.toLowerCase();
        ArrayList<RelationItem> selectedList = new ArrayList<>();
        for (RelationItem item : mIcdCodesSelectedList)
        {
            String val = item.title.toLowerCase();
            if(val.contains(searchText) || val.equalsIgnoreCase(searchText))
            {
                item.title = TextUtils.makeFirstLetterCapital(val);
                if (AddFamilyHistoryDataModel.getInstance().
                        isRelationExists(mSelectedPosition, item.title))
                    item.is_checked = true;
                selectedList.add(item);
            }
        }

        populateAdapter(selectedList);
    }

    /**
     * An empty result shows the no-record text and leaves mCodesAdapter pointing at the previous
     * adapter, which toggleListControl still uses.
     */
    private void populateAdapter(ArrayList<RelationItem> selectedList)
    {
        mCodesListView.setAdapter(null);
        if (!selectedList.isEmpty())
        {
            ArrayList<RelationItem> list = getSortedResult(selectedList);
            mCodesAdapter = new CodesListAdapter(getActivity(), list);
            mCodesListView.setAdapter(mCodesAdapter);
            Util.setListViewEmptyViewText(mAQuery, "");
        }
        else
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
    }

    /**
     * Stable partition done in place: checked items come first, each group keeps its order, and
     * the same list is returned. Example: [Aunt, Brother checked, Cousin] becomes [Brother, Aunt,
     * Cousin].
     */
    private ArrayList<RelationItem> getSortedResult(ArrayList<RelationItem> resultSet)
    {
        ArrayList<RelationItem> selectedList = new ArrayList<>();
        ArrayList<RelationItem> nonSelectedList = new ArrayList<>();

        for(RelationItem item : resultSet)
        {
            if (item.is_checked)
            {
                selectedList.add(item);
            }
            else
                nonSelectedList.add(item);
        }

        resultSet.clear();
        resultSet.addAll(selectedList);
        resultSet.addAll(nonSelectedList);
        return resultSet;
    }

    /**
     * Clears and refills the master list with fresh items, checking those the model already holds;
     * without valid settings data the master list ends empty and the shown list is not changed.
     */
    private void setCodeAdapter()
    {
        mIcdCodesSelectedList.clear();
        ArrayList<RelationItem> list = new ArrayList<>();

        if(FamilySettingsModel.getInstance().isValidData())
        {
            for (String item : FamilySettingsModel.getInstance().response.data.familyRelations)
            {
                RelationItem codeItem = new RelationItem();
                codeItem.title = TextUtils.makeFirstLetterCapital(item);
                if (AddFamilyHistoryDataModel.getInstance().
                        isRelationExists(mSelectedPosition, codeItem.title))
                    codeItem.is_checked = true;
                list.add(codeItem);
                mIcdCodesSelectedList.add(codeItem);
            }
            populateAdapter(list);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Family Relations");
    }

    /**
     * While the keyboard is shown, the bottom button bar is hidden.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        if (show) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    private class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }

    /**
     * Shows RelationItem rows with checkboxes; it keeps the list passed in, so its sorting and
     * toggles act on the caller's list.
     */
    private class CodesListAdapter extends BaseAdapter {
        private ArrayList<RelationItem> dataList;
        private Context context;
        private LayoutInflater mInflater;
        /**
         * When false, row and checkbox clicks are ignored and the checkboxes are drawn disabled.
         */
        private boolean mEnable = true;
        private View rowView;
        LabsCodeListRowHolder rowHolder;

        CodesListAdapter(Context context, ArrayList<RelationItem> list) {
            this.context = context;
            mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = list;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
            notifyDataSetChanged();
        }

        public int getCount() {
            return dataList.size();
        }

        public RelationItem getItem(int position) {
            return dataList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored on convertView when one is given; the listeners are set on
         * every bind, so each one refers to the row's current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            rowView = convertView;
            if (convertView == null) {
                rowHolder = new LabsCodeListRowHolder();
                // Code Item Row
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }

            RelationItem item = getItem(position);
            rowHolder.tvLabCode.setText(item.title);
            rowView.setBackgroundColor(Color.WHITE);

            rowHolder.codCheckBox.setChecked(item.is_checked);
            rowHolder.codCheckBox.setEnabled(true);

            if (!mEnable)
                rowHolder.codCheckBox.setEnabled(false);

            rowHolder.codCheckBox.setOnClickListener(v -> {
                if (mEnable)
                    setSelected(position);
            });

            rowView.setOnClickListener(v -> {
                if (mEnable)
                    setSelected(position);
            });

            return rowView;
        }

        /**
         * Flips the item's check and re-sorts, so the item moves between groups. Example: [Brother
         * checked, Aunt, Cousin] with Cousin toggled becomes [Brother, Cousin, Aunt].
         */
        private void setSelected(int pos) {

            dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
            dataList = getSortedResult(dataList);
            notifyDataSetChanged();
        }

        // To clear the chkboxes
        public void clearAllSelection() {
            for (RelationItem content : dataList) {
                content.is_checked = false;

            }
            notifyDataSetChanged();
        }

    }

    /**
     * Enables or disables search and the list together; the list part does nothing until an
     * adapter exists.
     */
    private void toggleFormControl(boolean toggleOn) {
        mAutoCompleteTextView.setEnabled(toggleOn);
        toggleListControl(toggleOn);
    }

    private void toggleListControl(boolean toggleOn) {
        if (mCodesAdapter != null)
            mCodesAdapter.setEnable(toggleOn);
    }

    /**
     * One selectable relation: isRelationExists compares title with the saved relations, and
     * is_checked holds the unsaved choice.
     */
    public class RelationItem
    {
        public String title;
        boolean is_checked;
    }
}
