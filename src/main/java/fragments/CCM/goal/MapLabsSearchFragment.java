/*
 * Lets the user pick lab codes for a goal. Codes are found through a search box backed by a
 * lab-code web service, shown as a checkable list, and on Done the checked ones are written into
 * the shared AddGoalDataModel singleton. When the view is created, codes already stored in that
 * singleton are loaded, marked checked, sorted and shown, so reopening the screen restores the
 * earlier choice. Every change to the list builds a new CodesListAdapter, and the Done and search
 * handlers read the checked items from whichever adapter is current. Cancel leaves the screen
 * without writing the selection.
 */
package fragments.CCM.goal;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.Labs.LabsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.keyboard.KeyBoardUtil;

public class MapLabsSearchFragment extends BaseFragment {
    /**
     * Codes listed when the screen opens, seeded from the stored selection in onViewCreated;
     * getSuggestionList also replaces it with parsed search results.
     */
    private ArrayList<IcdCodeSearchModel> mIcdCodesList=new ArrayList<>();
    private ListView mCodesListView;
    /**
     * Null until a non-empty list is first shown; the Done and search handlers treat null as no
     * checked codes.
     */
    private CodesListAdapter mCodesAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    private String NO_RECORD_MSG = "No Record Found";

    public static MapLabsSearchFragment newInstance() {
        MapLabsSearchFragment fragment = new MapLabsSearchFragment();

        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited from BaseFragment and is used again in onStart for the
        // title bar.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search lab codes", false);

        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        ((AQuery) mAQuery.id(R.id.btnSave)).text("Done");
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored selection is created or emptied in place, then refilled with the
                // checked codes, so codes unchecked here are dropped from the model. indexOf
                // relies on the model's equals to skip repeats.
                ArrayList<IcdCodeSearchModel> checkedList = null;
                if(mCodesAdapter!=null)
                    checkedList = mCodesAdapter.getSelectedItems();
                if(checkedList==null)
                    checkedList = new ArrayList<>();

                if(AddGoalDataModel.getInstance().selectedMapCodeData == null){
                    AddGoalDataModel.getInstance().selectedMapCodeData = new ArrayList<>();
                }else{
                    AddGoalDataModel.getInstance().selectedMapCodeData.clear();
                }

                if (!checkedList.isEmpty()) {

                    for(IcdCodeSearchModel model: checkedList){
                        if(AddGoalDataModel.getInstance().selectedMapCodeData.indexOf(model)==-1){
                            AddGoalDataModel.getInstance().selectedMapCodeData.add(model);
                        }
                    }
                }

                popupBack();
            }
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBack();
            }
        });


        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For an editor action that KeyBoardUtil accepts, the keyboard is hidden and the
                // event consumed; any other action returns false and gets default handling.
                if (KeyBoardUtil.getEditorValidate(actionId)) {
                    Util.hideKeyboard(mAutoCompleteTextView);
                    return true;
                }
                return false;
            }
        });


        // Stored codes are flagged is_checked on the shared objects themselves, so toggling them
        // in the list changes those same objects even before Done is pressed.
        if (AddGoalDataModel.getInstance().isValidMapCodes()) {

            for (IcdCodeSearchModel model : AddGoalDataModel.getInstance().selectedMapCodeData) {
                if (mIcdCodesList.indexOf(model) == -1) {
                    model.is_checked = true;
                    mIcdCodesList.add(model);
                }
            }

            // The message is set first and cleared only when there is something to list, so an
            // empty stored selection keeps the no-record text.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                // The list returned by GoalUtil replaces mIcdCodesList before the adapter is built
                // over it.
                mIcdCodesList = GoalUtil.sortCodeCheckedList(mIcdCodesList);
                setCodeAdapter(mIcdCodesList);
            }
        }

        manageProviderAutoTv();
    }

    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formed by filling the user token and the lab type constant into the
        // format string. Each response is parsed by HistoryUtil.getIcdCodeData and passed to the
        // data listener, which supplies the suggestions.
        String url = String.format(Urls.labCodeSearchUrl(), AppData.getUserToken(), LabsUtil.KEY_LAB_TYPE_QUEST);
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String serviceResponseData, AutoCompleteDataListener autoCompleteDataListener) {
                autoCompleteDataListener.setRequiredData(HistoryUtil.getIcdCodeData(serviceResponseData,true));
            }
        });

        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, new OnAutoCompleteListener() {
            @Override
            public void onItemClicked(AutoCompleteObject clickItem) {

                // Picking a suggestion clears the box, then rebuilds the list from only the
                // currently checked codes plus the new one, so codes the user unchecked leave the
                // list at this point.
                mAutoCompleteTextView.setText("");

                IcdCodeSearchModel selectedItem = (IcdCodeSearchModel) clickItem.itemData;
                ArrayList<IcdCodeSearchModel> checkedList = null;
                if(mCodesAdapter!=null)
                    checkedList = mCodesAdapter.getSelectedItems();
                if(checkedList==null)
                    checkedList = new ArrayList<>();

                // Duplicates are matched by id ignoring case. With checked ids A1 and B2, picking
                // a1 shows the duplicate toast and keeps the list as it is, while picking C3 adds
                // it already checked.
                if (checkedList.isEmpty() || !checkDataExists(selectedItem, checkedList)) {
                    selectedItem.is_checked = true;
                    checkedList.add(selectedItem);
                }else{
                    ToastUtil.getInstance().showToastMsg(getActivity(), Constants.DUPLICATE_MSG);
                }

                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
                if (!checkedList.isEmpty()) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    checkedList = GoalUtil.sortCodeCheckedList(checkedList);
                    setCodeAdapter(checkedList);
                }

                Util.hideKeyboard(mAutoCompleteTextView);

            }
        });
    }

    /**
     * Linear scan: true on the first checked model whose id equals the given model's id ignoring
     * case, false when none does.
     */
    private boolean checkDataExists(IcdCodeSearchModel codeSearchModel, ArrayList<IcdCodeSearchModel> checkedList) {

        for (IcdCodeSearchModel model : checkedList) {
            if (model.id.equalsIgnoreCase(codeSearchModel.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when mIcdCodesList is null, empty or has no entry whose id equals itemId
     * ignoring case. It checks mIcdCodesList, not the adapter's current list, so it reflects the
     * codes loaded at start or last set by getSuggestionList.
     */
    public boolean idNotExist(String itemId) {
        boolean idNotExist = true;
        if(mIcdCodesList!=null && !mIcdCodesList.isEmpty()){

            for (IcdCodeSearchModel model : mIcdCodesList) {
                if (itemId.equalsIgnoreCase(model.id)) {
                    idNotExist = false;
                    break;
                }
            }
        }
        return idNotExist;
    }

    /**
     * The adapter keeps the given list itself, so checkbox toggles change is_checked on those
     * models and getSelectedItems reads them back.
     */
    private void setCodeAdapter(ArrayList<IcdCodeSearchModel> mIcdCodesList) {
        mCodesAdapter = new CodesListAdapter(getActivity(), mIcdCodesList);
        mCodesListView.setAdapter(mCodesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("Add Goal");
    }


    /**
     * Parses an outer object whose response field is a JSON string that in turn holds a data array
     * of codes. mIcdCodesList is replaced by the parsed list, and each code becomes a map with its
     * label under AutoCompleteUtil.NAME and the model under object; code 123 with description
     * Glucose gives the label 123 - Glucose. On any parse failure the error is logged and the maps
     * built so far are returned, possibly none.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String responseData) {
        ArrayList<HashMap<String, Object>> suggestionsHashList = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject jobj = new JSONObject(responseData);
            String response = jobj.getString("response");

            Logger.log("provider reponse :: " + response);

            String data = new JSONObject(response).getString("data");

            mIcdCodesList = (ArrayList<IcdCodeSearchModel>) new Gson().fromJson(data, new TypeToken<List<IcdCodeSearchModel>>() {
            }.getType());

            if (mIcdCodesList != null && !mIcdCodesList.isEmpty()) {
                for (IcdCodeSearchModel item : mIcdCodesList) {

                    HashMap<String, Object> objMap = new HashMap<>();

                    String displayText = item.code + " - " + item.shortDesc;

                    objMap.put(AutoCompleteUtil.NAME, displayText);
                    objMap.put("object", item); //Passing whole object to get data on Item Selected

                    suggestionsHashList.add(objMap);
                }
            }
        } catch (Exception e) {
            Log.d("TAG", e.toString());
        }
        return suggestionsHashList;
    }

    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        // The bottom button bar is hidden while the keyboard is shown and made visible again when
        // it closes.
        if (showKeyboard)
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        else
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
    }


    /**
     * Backs the checkable code list. The checked state lives on each model's is_checked rather
     * than in the adapter, so a new adapter over the same models keeps it.
     */
    private class CodesListAdapter extends BaseAdapter {

        private ArrayList<IcdCodeSearchModel> dataList;
        private LayoutInflater mInflater;
        private Context context;
        private View rowView;
        LabsCodeListRowHolder rowHolder;

        public CodesListAdapter(Context context, ArrayList<IcdCodeSearchModel> mCodesList) {
            this.context = context;
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            this.dataList = mCodesList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public IcdCodeSearchModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled through the holder stored as the tag. rowView and rowHolder are
            // adapter fields reassigned on every call, so only their values within this call
            // matter.
            rowView = convertView;
            if (convertView == null) {
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }

            IcdCodeSearchModel dataModel = getItem(position);

            rowHolder.tvLabCode.setText(dataModel.code + " - " + dataModel.shortDesc);

            rowView.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(dataModel.is_checked);

            // The checkbox and the whole row toggle the same item. Listeners are replaced on each
            // bind, so a recycled row toggles the position it now shows.
            rowHolder.codCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setSelected(position);

                }
            });

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setSelected(position);

                }
            });

            return rowView;
        }

        private void setSelected(int position) {

            // Flips the flag and rebinds all rows, which redraws the checkbox from the model.
            dataList.get(position).is_checked = !dataList.get(position).is_checked;
            notifyDataSetChanged();
        }

        /**
         * Builds a new list on each call with the checked models in display order; it is empty
         * when none are checked.
         */
        public ArrayList<IcdCodeSearchModel> getSelectedItems() {
            ArrayList<IcdCodeSearchModel> selectedIcdCodesList = new ArrayList<>();
            for (IcdCodeSearchModel model : dataList) {
                if (model.is_checked) {
                    selectedIcdCodesList.add(model);
                }
            }
            return selectedIcdCodesList;
        }
    }

    private class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }
}
