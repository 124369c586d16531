/*
 * Lets the user choose barriers for a goal. The list starts with barriers already held in
 * AddGoalDataModel, grows with picks from a server-backed autocomplete, and on Done writes the
 * checked rows back to AddGoalDataModel.selectedBarriersData before popping. Check state lives in
 * each Barrier's is_checked flag, which the adapter rows, the select-all box and the save handler
 * all read and write. getSuggestionList reassigns mItemDataList on every search response, while
 * the adapter keeps the list it was built with. So items picked later go into the adapter's own
 * list, not mItemDataList.
 */
package fragments.CCM.goal;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;

import fragments.BaseFragment;
import fragments.CCM.barrier.AddCCMBarriersFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.goal.models.Barrier;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.goal.model.AddNoteBarrierModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class BarrierSearchFragment extends BaseFragment {

    private AutoCompleteTextView mAutoCompleteTextView;
    private String mPassKey;
    private ListView mCodesListView;
    private CodesListAdapter mCodesAdapter;
    private ArrayList<Barrier> mItemDataList = new ArrayList<>();
    private CheckBox mBarrierAllCheckBox;

    /**
     * Used as the list's empty-view text; it is set to "" whenever the list has rows.
     */
    private String NO_RECORD_MSG = "No Record Found";
    private static final String PASS_KEY = "barrierPassKey";

    /**
     * The pass key travels in the fragment arguments, so it is still there when the fragment is
     * recreated.
     */
    public static BarrierSearchFragment newInstance(String passKey) {
        BarrierSearchFragment barrierSearchFragment = new BarrierSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PASS_KEY, passKey);
        barrierSearchFragment.setArguments(bundle);
        return barrierSearchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            // mPassKey stays null when no arguments were supplied.
            mPassKey = TextUtils.getFormatText(getArguments().getString(PASS_KEY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_barrier_search_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Barriers", false);

        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        ((AQuery) mAQuery.id(R.id.btnSave)).text("Done");

        mBarrierAllCheckBox = mAQuery.id(R.id.barrierAllCheckBox).getCheckBox();
        // Select-all applies the box's new state to every row in the adapter list. It does nothing
        // before an adapter exists.
        mBarrierAllCheckBox.setOnClickListener(view1 -> {

            if (mCodesAdapter == null) {
                return;
            }
            CheckBox checkBox = (CheckBox) view1;

            boolean isChecked = checkBox.isChecked();
            for (Barrier data : mCodesAdapter.dataList) {
                data.is_checked = isChecked;
            }
            checkBox.setChecked(isChecked);
            mCodesAdapter.notifyDataSetChanged();
        });

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view1 -> {

            // The Done handler uses an empty list when no adapter was ever built, so saving with
            // no rows clears the stored selection.
            ArrayList<Barrier> barrierList = null;
            if (mCodesAdapter != null) {
                barrierList = mCodesAdapter.getSelectedItems();
            }
            if (barrierList == null) {
                barrierList = new ArrayList<>();
            }
            // Clearing first makes the stored selection exactly the checked rows. Barriers
            // unchecked here are removed, not kept from the earlier selection.
            if (AddGoalDataModel.getInstance().selectedBarriersData == null) {
                AddGoalDataModel.getInstance().selectedBarriersData = new ArrayList<>();
            } else {
                AddGoalDataModel.getInstance().selectedBarriersData.clear();
            }
            if (!barrierList.isEmpty()) {
                for (Barrier data : barrierList) {
                    // indexOf relies on Barrier equality and skips entries already stored, so a
                    // repeated item is saved once.
                    int pos = AddGoalDataModel.getInstance().selectedBarriersData.indexOf(data);
                    if (pos == -1) {
                        AddGoalDataModel.getInstance().selectedBarriersData.add(data);
                    }
                }
            }

            popupBack();
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view12 -> popupBack());

        // When KeyBoardUtil accepts the action id, the keyboard is hidden and the event is
        // consumed. Other actions fall through to default handling.
        mAutoCompleteTextView.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (KeyBoardUtil.getEditorValidate(id)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        // Barriers chosen earlier come back pre-checked. The indexOf guard keeps repeats out of
        // the list. If there are none, no adapter is built and the empty-view message stays.
        if (AddGoalDataModel.getInstance().isValidBarriers() == true) {
            for (Barrier data : AddGoalDataModel.getInstance().selectedBarriersData) {
                int pos = mItemDataList.indexOf(data);
                if (pos == -1) {
                    data.is_checked = true;
                    mItemDataList.add(data);
                }
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mItemDataList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                // The sorted list returned here replaces mItemDataList and becomes the list the
                // adapter edits.
                mItemDataList = GoalUtil.sortBarrierCheckedList(mItemDataList);
                setCodeAdapter(mItemDataList);
            }
        }

        mPassKey.equalsIgnoreCase("suggestedGoal");
        manageProviderAutoTv();

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view14 -> {

            // Resets AddNoteBarrierModel before replacing this screen with AddCCMBarriersFragment
            // in add-provider-note mode.
            AddNoteBarrierModel.getInstance().clearData();
            BaseActivity.replaceFragmentByTag(getAct(),
                    AddCCMBarriersFragment.newInstance(null, false, false, EncounterUtil.ADD_PRO_NOTE));
        });

    }

    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL template is filled with the user token and two empty values.
        String url = String.format(Urls.searchSystemSuggestedBarrierUrl(), AppData.getUserToken(), "", "");

        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders,
                (result, listener) -> {
                    ArrayList<AutoCompleteObject> suggestionList = getSuggestionList(result);
                    listener.setRequiredData(suggestionList);
                });
        mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        // Picking a suggestion clears the text field and adds the barrier as checked, unless its
        // id is already listed, in which case a duplicate toast is shown. The adapter is then
        // rebuilt on the re-sorted list.
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, autoData -> {
            mAutoCompleteTextView.setText("");
            Barrier itemData = (Barrier) autoData.itemData;

            ArrayList<Barrier> barrierList = null;
            if (mCodesAdapter != null) {
                barrierList = mCodesAdapter.dataList;
            }
            if (barrierList == null) {
                barrierList = new ArrayList<>();
            }
            if (!barrierList.isEmpty()) {
                // Ids are compared ignoring case, so an existing row with id "B1" blocks a pick
                // whose id is "b1".
                if (checkDataExists(itemData, barrierList)) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), Constants.DUPLICATE_MSG);
                } else {
                    itemData.is_checked = true;
                    barrierList.add(itemData);
                }

            } else {
                itemData.is_checked = true;
                barrierList.add(itemData);
            }
            // An add always leaves at least one row, so the empty text ends up "" here. A
            // duplicate pick leaves the list as it was.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!barrierList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                barrierList = GoalUtil.sortBarrierCheckedList(barrierList);
                setCodeAdapter(barrierList);
            }
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * A linear scan over searchList; each listed barrier must have a non-null id.
     */
    private boolean checkDataExists(Barrier data, ArrayList<Barrier> searchList) {
        for (Barrier obj : searchList) {
            if (obj.id.equalsIgnoreCase(data.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when mItemDataList is null or empty, or when no id in it matches searchString
     * ignoring case. After a search, mItemDataList holds the last response, not the rows on
     * screen.
     */
    public boolean idNotExist(String searchString) {
        if (mItemDataList == null || mItemDataList.isEmpty()) {
            return true;
        }
        for (Barrier data : mItemDataList) {
            if (searchString.equalsIgnoreCase(data.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The adapter holds this exact list, so row toggles change the same Barrier objects that Done
     * and select-all read. The select-all box is shown once rows exist.
     */
    private void setCodeAdapter(ArrayList<Barrier> listData) {
        mCodesAdapter = new CodesListAdapter(getActivity(), listData);
        mCodesListView.setAdapter(mCodesAdapter);
        mBarrierAllCheckBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("Add Goal");
    }

    /***
     * Parses the barrier search response into auto-complete entries.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> autoCompleteList = new ArrayList<>();
        try {
            // The "barriers" array inside the data object replaces mItemDataList. A parse error is
            // logged, and only the entries added before the failure are returned.
            JSONObject dataJsonObj = GsonUtil.getObjData(response);
            mItemDataList = GsonUtil.getGson().fromJson(dataJsonObj.getString("barriers"), new TypeToken<List<Barrier>>() {
            }.getType());
            if (ListUtil.isValidList(mItemDataList)) {
                for (Barrier data : mItemDataList) {
                    // The title is the visible label. The Barrier rides along as itemData, which
                    // the item listener casts back.
                    autoCompleteList.add(AutoCompleteObject.getAutoObject(data, null, data.title));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return autoCompleteList;
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
        }
    }

    /**
     * The select-all box is checked only when every row is checked. For 3 rows with 2 checked, 2
     * != 3, so it clears. An empty list gives 0 == 0 and checks it.
     */
    private void updateAllSelectedCheckbox(ArrayList<Barrier> list) {
        int check = 0;
        for (Barrier data : list) {
            if (data.is_checked) {
                check++;
            }
        }
        if (check == list.size()) {
            mBarrierAllCheckBox.setChecked(true);
        } else {
            mBarrierAllCheckBox.setChecked(false);
        }

    }

    /**
     * Shows the shared barrier list as checkable rows; the checked state lives on the Barrier
     * objects, not in the views.
     */
    private class CodesListAdapter extends BaseAdapter {
        private Context context;
        private View rowView;
        private LayoutInflater mInflater;
        private ArrayList<Barrier> dataList;
        LabsCodeListRowHolder rowHolder;

        CodesListAdapter(Context pContext, ArrayList<Barrier> list) {
            this.context = pContext;
            this.mInflater = LayoutUtil.getLayoutInflater(pContext);
            dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Barrier getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses its holder through the view tag. The click listeners are attached
         * again on every bind so they use the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            rowView = convertView;
            if (rowView == null) {
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }

            Barrier listData = getItem(position);
            rowHolder.tvLabCode.setText(listData.title);
            // The background and checkbox state are set on every bind because a recycled row keeps
            // whatever the previous item left.
            rowView.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(listData.is_checked);
            rowHolder.codCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    setSelected(position);
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    setSelected(position);
                }
            });
            return rowView;
        }

        /**
         * Flipping the flag, syncing select-all, then redrawing keeps the box and the rows in
         * agreement after each tap.
         */
        private void setSelected(int pos) {
            dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
            updateAllSelectedCheckbox(dataList);
            notifyDataSetChanged();
        }

        /**
         * Returns a new list of the checked rows in adapter order, so changes to it do not alter
         * the adapter's list.
         */
        public ArrayList<Barrier> getSelectedItems() {
            ArrayList<Barrier> selectedItemList = new ArrayList<>();
            for (Barrier data : dataList) {
                if (data.is_checked) {
                    selectedItemList.add(data);
                }
            }
            return selectedItemList;
        }
    }

    /**
     * Caches the title text view and checkbox of a row so rebinding skips findViewById.
     */
    private class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }
}
