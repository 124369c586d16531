/*
 * Lets the user build a list of CPT procedure codes for either a surgical or a hospitalization
 * history entry. The history type arrives as a fragment argument. When the view is created, the
 * procedures already stored on the matching AddSurgicalHModel or AddHospitalHModel object are
 * loaded as checked rows, and codes picked from a server-backed autocomplete field are appended.
 * Tapping a row toggles its checked flag. Done merges the rows back into the stored procedure
 * list, adding checked codes and removing unchecked ones, then leaves the screen; Cancel leaves
 * without changing list membership.
 */
package fragments.AWV.Histories;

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

import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalHModel;
import fragments.BaseFragment;
import fragments.ESuperBill.model.CptSearchModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.keyboard.KeyBoardUtil;

public class HistoryCptSearchFragment extends BaseFragment {

    /**
     * Argument key shared by newInstance, which writes the history type, and onCreate, which reads
     * it back.
     */
    private static String  FROM_HISTORY_KEY="from_history_key";
    private static String  SELECTED_POSITION="passingNEwKey";
    private ListView mCodesListView;
    private AutoCompleteTextView mAutoCompleteTextView;
    private CptCodesListAdapter mCodesAdapter;
    private String NO_RECORD_MSG = "No Record Found";
    /**
     * Only "surgical_history" and "hospitalization_history" (case ignored) lead to loading or
     * saving procedures; any other value makes both steps do nothing.
     */
    private String mFromHistoryType="";

    public static HistoryCptSearchFragment newInstance(String fromHistory) {
        HistoryCptSearchFragment fragment = new HistoryCptSearchFragment();
        Bundle args = new Bundle();
        args.putString(FROM_HISTORY_KEY,fromHistory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if(getArguments()!=null){
            mFromHistoryType = getArguments().getString(FROM_HISTORY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_histories_cpt_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The list's empty view shows the no-record text until setCptCodeAdapter blanks it.
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders,
                "Search procedure codes", false);
        setAutoCompleteView();
        // setDefaultAdapterData may create mCodesAdapter now; later autocomplete picks then append
        // to that adapter instead of creating a new one.
        setDefaultAdapterData();
        mAQuery.id(R.id.btnSave).text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // When no row was ever listed the adapter is null and Done does nothing, not even
              // hiding the keyboard or leaving the screen.
              if(mCodesAdapter!=null){
                  ArrayList<CptSearchModel> list = mCodesAdapter.getDataList();
                  if(!list.isEmpty()){
                     for(CptSearchModel model:list){
                         // Every row, checked or not, is merged into the list chosen by the
                         // history type; the assignment stores back the same list object that
                         // updateIcdCodeList received.
                         if(mFromHistoryType.equalsIgnoreCase("surgical_history")){
                             AddSurgicalHModel.getInstance().surgicalData.cptProcedure = updateIcdCodeList(model,
                                     AddSurgicalHModel.getInstance().surgicalData.cptProcedure);
                         }else if(mFromHistoryType.equalsIgnoreCase("hospitalization_history")){
                             AddHospitalHModel.getInstance().hospitalData.cptProcedure = updateIcdCodeList(model,
                                     AddHospitalHModel.getInstance().hospitalData.cptProcedure);
                         }
                     }
                  }
                  KeyBoardUtil.hideKeyboard(mAutoCompleteTextView);
                  onCustomBackPress();
              }
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyboard(mAutoCompleteTextView);
                onCustomBackPress();
            }
        });
    }

    /**
     * Merges one row into the stored list by its checked flag: a checked row is added only if no
     * entry has the same code, and an unchecked row is removed only if one does. Removal uses
     * List.remove, which matches by equals, so the row object itself is dropped when the list
     * holds it, as it does for rows preloaded by addIcdToList. Example: stored [A], with row A
     * unchecked and row B checked, gives [B].
     */
    private ArrayList<CptSearchModel> updateIcdCodeList(CptSearchModel item,
                                                        ArrayList<CptSearchModel>  icdCodeList) {
        if(item.is_checked){
             if(isIcdNotAlreadyExist(item,icdCodeList)){
                 icdCodeList.add(item);
             }
        }else {
            if(!isIcdNotAlreadyExist(item,icdCodeList)){
                icdCodeList.remove(item);
            }
        }
        return  icdCodeList;
    }

    /**
     * Returns false as soon as an entry's cptCode equals the candidate's ignoring case, and true
     * otherwise, including for an empty list; so "abc" and "ABC" count as the same code.
     */
    private boolean isIcdNotAlreadyExist(CptSearchModel cptSearch, ArrayList<CptSearchModel>  icdCodeList) {
        for(CptSearchModel model:icdCodeList){
            if(model.cptCode.equalsIgnoreCase(cptSearch.cptCode)){
                return  false;
            }
        }
        return  true;
    }

    private void setAutoCompleteView() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The user token is inserted into the search URL template through String.format before the
        // URL is handed to the adapter utility.
        String suggestUrl = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());
        adapterUtil.setParams(getActivity(), mAQuery, suggestUrl, R.id.mtvProviders, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String response, AutoCompleteDataListener callback) {
                // Each server response is parsed into CPT suggestions by HistoryUtil and passed
                // back through the callback to fill the dropdown.
                callback.setRequiredData(HistoryUtil.getCptSuggestionList(response));
            }
        });
        //pass adapter to autocomplete view
        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());

        // on selection autocomplete listener..
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, object -> {
            CptSearchModel cptClickedObj=(CptSearchModel)object.itemData;
            // A picked suggestion enters the list already checked, so Done adds it unless the user
            // unchecks it first.
            cptClickedObj.is_checked=true;
            // The first pick creates the adapter with a one-item list; later picks go through
            // addObject, which refuses a code already listed.
            if (mCodesAdapter == null) {
                //used to show data list adapter

                ArrayList<CptSearchModel> objectList = new ArrayList<>();
                objectList.add(cptClickedObj);
                setCptCodeAdapter(objectList);
            } else {
                mCodesAdapter.addObject(cptClickedObj);
            }
            KeyBoardUtil.hideKeyboard(mAutoCompleteTextView);
            // Clearing the field after a pick readies it for the next search.
            mAutoCompleteTextView.setText("");
        });
    }


    private void setDefaultAdapterData() {
        // When TextUtils.isValidValues rejects the history type nothing is preloaded, and the list
        // keeps its no-record text.
        if(TextUtils.isValidValues(mFromHistoryType)){
            ArrayList<CptSearchModel> list = null;
            if(mFromHistoryType.equalsIgnoreCase("surgical_history")){
                   if(AddSurgicalHModel.getInstance().isValidProcedures()){
                       list = addIcdToList(AddSurgicalHModel.getInstance().surgicalData.cptProcedure);
                   }
            } else if(mFromHistoryType.equalsIgnoreCase("hospitalization_history")){
                 if(AddHospitalHModel.getInstance().isValidProcedures()){
                     list = addIcdToList(AddHospitalHModel.getInstance().hospitalData.cptProcedure);
                 }
            }
            // An adapter is created only for a non-empty list, so a history without stored
            // procedures keeps mCodesAdapter null until the first autocomplete pick.
            if(list!=null && !list.isEmpty()){
                setCptCodeAdapter(list);
            }
        }
    }

    private void setCptCodeAdapter(ArrayList<CptSearchModel> list) {
        mCodesAdapter = new CptCodesListAdapter(getActivity(),list);
        mCodesListView.setAdapter(mCodesAdapter);
        Util.setListViewEmptyViewText(mAQuery, "");
    }

    /**
     * Builds a new list but keeps the same objects, setting is_checked on each. Toggles in the
     * list therefore change the stored objects' flags directly, even if the user then cancels,
     * while list membership changes only on Done.
     */
    private ArrayList<CptSearchModel> addIcdToList(ArrayList<CptSearchModel> icdCodeList) {
        ArrayList<CptSearchModel> list = new ArrayList<>();
        for(CptSearchModel model:icdCodeList){
            model.is_checked=true;
            list.add(model);
        }
        return  list;
    }

    /**
     * List adapter over the working rows. dataList is the list passed in, not a copy, and the
     * fragment reads it back through getDataList on Done.
     */
    private class CptCodesListAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater mInflater;
        private View rowView;
        private ArrayList<CptSearchModel> dataList;

        public CptCodesListAdapter(Context ctx, ArrayList<CptSearchModel> list){
            this.context=ctx;
            mInflater = LayoutUtil.getLayoutInflater(ctx);
            this.dataList =list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CptSearchModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holder of the row being bound; it is shared across getView calls and reassigned on every
         * bind.
         */
        LabsCodeListRowHolder rowHolder;
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            rowView = convertView;
            // A new row is inflated and its views cached in the tag, while a recycled row reuses
            // the cached holder.
            if (convertView == null) {
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.e_bill_code_list_item, parent, false);
                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.icdCodeItemTv);
                rowHolder.codCheckBox = (CheckBox) rowView.findViewById(R.id.codeCheckBox);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }
            CptSearchModel currentObject = getItem(position);
            // Row text joins the code and short description with " - ", so code 12345 with
            // description Foo shows "12345 - Foo".
            rowHolder.tvLabCode.setText(currentObject.cptCode+" - "+currentObject.cptDescShort);
            rowView.setBackgroundColor(Color.WHITE);
            rowHolder.codCheckBox.setChecked(currentObject.is_checked);
            // Listeners are set on every bind so a recycled row toggles its current position, not
            // the one it was first created for; a checkbox tap and a row tap do the same toggle.
            rowHolder.codCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryCptSearchFragment.CptCodesListAdapter.this.setSelected(position);
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HistoryCptSearchFragment.CptCodesListAdapter.this.setSelected(position);
                }
            });
            return rowView;
        }

        /**
         * Flips the row's checked flag and redraws; getView then sets the checkbox from the model.
         */
        private void setSelected(int pos) {
            dataList.get(pos).is_checked = !dataList.get(pos).is_checked;
            notifyDataSetChanged();
        }

        public ArrayList<CptSearchModel> getDataList() {
            return  dataList;
        }

        /**
         * Appends a new code and redraws. A code already present, compared ignoring case, is not
         * added, and a duplicate toast is shown instead.
         */
        void addObject(CptSearchModel cptClickedObj) {
                   if (isIcdNotAlreadyExist(cptClickedObj, dataList)) {
                       dataList.add(cptClickedObj);
                       notifyDataSetChanged();
                   } else {
                       ToastUtil.getInstance().showToastMsg(getActivity(), Constants.DUPLICATE_MSG);
                   }
        }
    }


    private static class LabsCodeListRowHolder {
        TextView tvLabCode;
        CheckBox codCheckBox;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Forwards keyboard visibility to the base class together with the bottom button bar's id.
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

}
