/*
 * Lets the user build a list of CPT procedure codes for the selected patient at a given location,
 * then hands the checked ones back through ProcedureDoneListener. When the view is created, the
 * list is seeded either from the codes passed to newInstance, marked checked, or from
 * ESuperBillService, whose response reaches cptCodesCallBack and adds codes unchecked, skipping
 * any cptCode already present. Search picks are added checked, and each change sorts the list and
 * rebuilds the CptCodesListAdapter. On Done, the adapter's selected items replace the backing
 * list, are checked against MAX_LIMIT, go to the listener once, and the fragment pops.
 */
package fragments.Calendar.triage;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.Calendar.triage.adapters.CptCodesListAdapter;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.model.CptSearchModel;
import fragments.ESuperBill.model.ESuperBillCptModel;
import fragments.ESuperBill.services.ESuperBillService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class SearchProcedureFragment extends BaseFragment {

    private ListView mCodesListView;
    private AutoCompleteTextView mAutoCompleteTextView;

    private CptCodesListAdapter mCodesAdapter;
    private String NO_RECORD_MSG = "No Record Found";
    private static final String PRE_SELECT_DATA = "passPreSelectedData";
    private static final String LOC_KEY = "locationPrefKey";
    /**
     * The location id read from the arguments. It is passed with the patient pid when loading the
     * CPT codes.
     */
    private String mLocationId = "";

    /**
     * Models parsed by getSuggestionList from the last search response. A picked cptCode is looked
     * up here.
     */
    private ArrayList<CptSearchModel> mCptCodesList;
    /**
     * Backing list of the list view. On Done it is replaced by the adapter's selected items.
     */
    private ArrayList<CptSearchModel> mCptCodesSelectedList = new ArrayList<>();
    private ProcedureDoneListener mProcedureDoneListener;

    private ArrayList<CptSearchModel> mPreSelected;
    private int MAX_LIMIT = 12;

    public static SearchProcedureFragment newInstance(String locPrefId, ArrayList<CptSearchModel> preSeleccted) {

        SearchProcedureFragment eSuperBillCptFragment = new SearchProcedureFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LOC_KEY, locPrefId);
        bundle.putSerializable(PRE_SELECT_DATA, preSeleccted);
        eSuperBillCptFragment.setArguments(bundle);
        return eSuperBillCptFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null){
            // getString returns null when the key is absent, which replaces the "" default.
            mLocationId = getArguments().getString(LOC_KEY);
            mPreSelected = (ArrayList<CptSearchModel>) getArguments().getSerializable(PRE_SELECT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search procedure codes", false);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        mCptCodesSelectedList.clear();
        // The fragment outlives its view, so both lists are emptied to keep a rebuilt view from
        // stacking stale entries.
        if (mCptCodesList != null) mCptCodesList.clear();

        mAQuery.id(R.id.btnSave).text("Done").clicked(v -> {
            // Only the items the adapter reports as selected are kept. mCodesAdapter is set only
            // once setCptCodeAdapter has run.
            mCptCodesSelectedList = mCodesAdapter.getSelectedItems();
            if (!mCptCodesSelectedList.isEmpty()) {
                if(mCptCodesSelectedList.size() > MAX_LIMIT){
                    showToast("Cannot add more than "+MAX_LIMIT+" cpt codes");
                    return;
                }
                if(mProcedureDoneListener != null){
                    mProcedureDoneListener.onDoneClick(mCptCodesSelectedList);
                    // Clearing the listener means a second Done press before the pop completes
                    // cannot deliver the selection again.
                    mProcedureDoneListener = null;
                }

                popupBack();
            }else {
                showToast("Please choose at least one procedure ");
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());

        mAutoCompleteTextView.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (KeyBoardUtil.getEditorValidate(i)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        // When pre-selected codes are passed, the service load is skipped and only those codes are
        // listed at first.
        if (ListUtil.isValidList(mPreSelected)){
            for (CptSearchModel preSelectedModel : mPreSelected) {
                if (!mCptCodesSelectedList.contains(preSelectedModel)){
                    preSelectedModel.is_checked = true;
                    mCptCodesSelectedList.add(preSelectedModel);
                }
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mCptCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                setCptCodeAdapter();
            }
        }else {
            // Codes are loaded for the stored location and the current patient's pid. The reply
            // arrives in cptCodesCallBack.
            new ESuperBillService(getAct()).loadESuperCptCodes(mLocationId, getPatPid(), new CallBack(this, "cptCodesCallBack"), true);
        }

        manageProviderAutoTv();
    }

    /**
     * The string given to CallBack names this method. Unlike the diagnosis screen, the list is not
     * cleared here, and codeNotExist decides, by cptCode, which loaded codes are added. A non-"0"
     * code or invalid data leaves the list and the empty-view text as they were.
     */
    public void cptCodesCallBack(Object cls, Object object) {
        ESuperBillCptModel.getInstance().setList((ESuperBillCptModel) object);
        if (("" + ESuperBillCptModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (ESuperBillCptModel.getInstance().isValidData()) {
                for (CptSearchModel model : ESuperBillCptModel.getInstance().response.data) {
                    if (codeNotExist(model.cptCode)) {
                        model.is_checked = false;
                        mCptCodesSelectedList.add(model);
                    }
                }
                if (!mCptCodesSelectedList.isEmpty()) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    setCptCodeAdapter();
                }
            }
        }
    }

    private void manageProviderAutoTv() {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The user token is substituted into the CPT search URL template. Suggestions are built by
        // HistoryUtil.getCptSuggestionList.
        String url = String.format(Urls.getSearchCptsUrl(), AppData.getUserToken());
        adapterUtil.setParams(getAct(), mAQuery, url, R.id.mtvProviders,
                (data, textChange) -> {
                    textChange.setRequiredData(HistoryUtil.getCptSuggestionList(data));
                });
        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAutoCompleteTextView,(selectedObject) -> {
            // Hides the clear icon and empties the field, so the box is ready for the next search.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.mtvProviders, false, null);
            mAutoCompleteTextView.setText(NONE);
            String id = selectedObject.id;

            if(mCptCodesSelectedList.size() > MAX_LIMIT){
                showToast("Cannot add more than "+MAX_LIMIT+" cpt codes");
                return;
            }

            // The suggestion id is a cptCode, matched case-insensitively against the parsed
            // models. A match is added checked only when codeNotExist finds no entry with that
            // code in the list.
            for (CptSearchModel codeModel : mCptCodesList) {
                if (codeModel.cptCode.equalsIgnoreCase(id) && codeNotExist(codeModel.cptCode)) {
                    codeModel.is_checked = true;
                    mCptCodesSelectedList.add(codeModel);
                }
            }

            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            // The empty-view text is cleared only when the list is non-empty. Each change sorts by
            // checked state and rebuilds the adapter.
            if (ListUtil.isValidList(mCptCodesSelectedList)) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                ESuperBillUtil.sortCheckedList(mCptCodesSelectedList);
                setCptCodeAdapter();
            }
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    public boolean codeNotExist(String string) {
        if(!ListUtil.isValidList(mCptCodesSelectedList)){
            for (CptSearchModel cptDataModel : mCptCodesSelectedList) {
                if(string.equalsIgnoreCase(cptDataModel.cptCode)){
                    return false;
                }
            }
        }else{
            return true;
        }
        return true;
    }

    private void setCptCodeAdapter() {
        mCodesAdapter = new CptCodesListAdapter(getAct(), mCptCodesSelectedList, true);
        mCodesListView.setAdapter(mCodesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("eSuperBill");
        setTitleBarBelowButtonText(DocToMeApplication.prefs.getUserName(), null);
    }


    /**
     * Unwraps the nested "response" and then "data" payload into CptSearchModel objects. Each
     * becomes a map whose "name" is cptCode + " - " + cptDescShort (code "0001" with description
     * "Sample" gives "0001 - Sample") and whose "id" is the cptCode.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String data) {
        ArrayList<HashMap<String, Object>> mArrayListHashPat = new ArrayList<>();
        try {
            JSONObject jLocations = new JSONObject(data);
            String responseString = jLocations.getString("response");
            Logger.log("provider reponse :: " + responseString);
            jLocations = new JSONObject(responseString);
            responseString = jLocations.getString("data");
            Type listType = new TypeToken<List<CptSearchModel>>() {
            }.getType();
            List<CptSearchModel> list = new Gson().fromJson(responseString, listType);
            mCptCodesList = (ArrayList<CptSearchModel>) list;
            if (list != null && !list.isEmpty()) {
                for (CptSearchModel model : mCptCodesList) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    String name = model.cptCode + " - " + model.cptDescShort;
                    hashMap.put("name", name);
                    hashMap.put("id", model.cptCode);
                    mArrayListHashPat.add(hashMap);
                }
            }

        } catch (Exception e) {
            // Parse errors are logged, and the maps built so far, possibly none, are returned.
            Logger.logException(e);
        }
        return mArrayListHashPat;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Delegates to BaseFragment to hide the bottom button bar while the keyboard is shown.
        handleKeyboard(isShow,R.id.llBottomButtons);
    }

    public void setProcedureDoneListener(ProcedureDoneListener listener){
        mProcedureDoneListener = listener;
    }

    /**
     * Implemented by the caller to receive the selected CPT codes. Because the listener is cleared
     * after its first call, set it again before showing the fragment anew.
     */
    public interface ProcedureDoneListener{
        void onDoneClick(ArrayList<CptSearchModel> selectedCptList);
    }

}
