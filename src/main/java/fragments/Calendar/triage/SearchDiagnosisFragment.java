/*
 * Lets the user build a list of ICD diagnosis codes for the selected patient and hands that list
 * back through DiagnosisDoneListener. When the view is created, the list is seeded in one of two
 * ways: from the codes passed to newInstance, which are marked checked, or, when none were passed,
 * from ESuperBillService, whose response reaches icdCodesCallBack with every code unchecked. Picks
 * from the search box are added to that same list, which is then sorted and shown by rebuilding
 * the CodesListAdapter. Done sends the whole list to the listener and pops the fragment, but
 * refuses when the list holds more than MAX_LIMIT entries.
 */
package fragments.Calendar.triage;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.util.Log;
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
import fragments.Calendar.triage.adapters.CodesListAdapter;
import fragments.ESuperBill.ESuperBillUtil;
import fragments.ESuperBill.services.ESuperBillService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.Labs.ICDDataModel;
import models.Labs.LabsCodeModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class SearchDiagnosisFragment extends BaseFragment {

    private ListView mCodesListView;
    private AutoCompleteTextView mAutoCompleteTextView;

    private CodesListAdapter mCodesAdapter;
    private String NO_RECORD_MSG = "No Record Found";

    /**
     * Models parsed by getSuggestionList from the last search response. The item listener looks up
     * a picked id here to get the full model.
     */
    private ArrayList<ICDDataModel> mIcdCodesList;
    /**
     * Backing list of the list view. It holds the pre-selected or service-loaded codes plus any
     * picked from search, and it is the list handed to the listener on Done.
     */
    private ArrayList<ICDDataModel> mIcdCodesSelectedList = new ArrayList<>();

    private DiagnosisDoneListener mDiagnosisDoneListener;

    /**
     * Bundle key under which newInstance stores the pre-selected codes and onCreate reads them
     * back.
     */
    private static String PRE_SELECT_DATA = "passPreSelectedData";
    private static String NEW_KEY = "passingNEwKey";

    private ArrayList<ICDDataModel> mPreSelected;
    /**
     * Upper bound on the codes that Done accepts and that search picks may grow the list to.
     */
    private int MAX_LIMIT = 12;

    public static SearchDiagnosisFragment newInstance(ArrayList<ICDDataModel> preSeleccted) {
        SearchDiagnosisFragment eSuperBillIcdFragment = new SearchDiagnosisFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PRE_SELECT_DATA, preSeleccted);
        eSuperBillIcdFragment.setArguments(bundle);
        return eSuperBillIcdFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mSelectedPatient is inherited from BaseFragment. Its pid is later used to load codes,
        // and onStart uses it for the title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null){
            // mPreSelected stays null when no arguments were set, and onViewCreated then falls
            // through to loading codes from the service.
            mPreSelected = (ArrayList<ICDDataModel>) getArguments().getSerializable(PRE_SELECT_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_super_bill_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Diagnosis", false);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);

        // The fragment instance and its fields outlive its view, so the list is emptied here to
        // stop a rebuilt view from adding the pre-selected codes a second time.
        mIcdCodesSelectedList.clear();

        mAQuery.id(R.id.btnSave).text("Done").clicked(v -> {
            // An empty list makes Done do nothing at all, with no message and no pop. The size
            // check counts every row, checked or not.
            if (!mIcdCodesSelectedList.isEmpty()) {
                if(mIcdCodesSelectedList.size() > MAX_LIMIT){
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Cannot add more than "+MAX_LIMIT+" icd codes");
                    return;
                }
                if(mDiagnosisDoneListener != null){
                    mDiagnosisDoneListener.onDoneClick(mIcdCodesSelectedList);
                }
                popupBack();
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


        // With pre-selected codes present the service is not called, so only those codes appear
        // until the user adds more from search.
        if (ListUtil.isValidList(mPreSelected)){
            for (ICDDataModel preSelectedModel : mPreSelected) {
                // The contains check skips duplicates within the passed list. is_checked is set on
                // the passed objects themselves.
                if (!mIcdCodesSelectedList.contains(preSelectedModel)){
                    preSelectedModel.is_checked = true;
                    mIcdCodesSelectedList.add(preSelectedModel);
                }
            }
            // The empty-view text is first set to the no-record message and cleared only when
            // there are rows, so an empty result keeps the message.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                mIcdCodesSelectedList = ESuperBillUtil.sortCodeCheckedList(mIcdCodesSelectedList);
                setCodeAdapter();
            }
        }else {
            new ESuperBillService(getActivity()).loadESuperCodes(mSelectedPatient.pid, new CallBack(this, "icdCodesCallBack"), true);
        }

        manageProviderAutoTv();
    }

    /**
     * The string given to CallBack in onViewCreated names this method, so keep the two in step.
     * Prefixing with "" turns the response code into text, so a numeric 0 and the string "0" both
     * match, while a null code becomes "null" and takes the else branch.
     */
    public void icdCodesCallBack(Object cls, Object object) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) object);
        if (("" + LabsCodeModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (LabsCodeModel.getInstance().isDataValid()) {
                // The list is cleared before refilling, so codes picked before the response
                // arrives are replaced by the loaded set, all unchecked.
                mIcdCodesSelectedList.clear();
                for (ICDDataModel icdDataModel : LabsCodeModel.getInstance().response.data) {
                    icdDataModel.is_checked = false;
                    mIcdCodesSelectedList.add(icdDataModel);
                }
                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
                if (!mIcdCodesSelectedList.isEmpty()) {
                    Util.setListViewEmptyViewText(mAQuery, "");
                    setCodeAdapter();
                }
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
    }

    private void manageProviderAutoTv() {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The user token is substituted into the search URL template. Raw responses are turned
        // into suggestions by HistoryUtil.getIcdCodeData.
        String url = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders,
                (data, textChange) -> {
                    textChange.setRequiredData(HistoryUtil.getIcdCodeData(data, true));
                });
        mAutoCompleteTextView.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAutoCompleteTextView,(selectedObject) -> {
            mAutoCompleteTextView.setText("");
            String id = selectedObject.id;
            //Check if codes more than the limit
            if(mIcdCodesSelectedList.size() >= MAX_LIMIT){
                ToastUtil.getInstance().showToastMsg(getActivity(), "Cannot add more than "+MAX_LIMIT+" icd codes");
                return;
            }
            // The picked id is matched case-insensitively against the parsed search models, and a
            // match is added checked only if idNotExist reports no code with that id already in
            // the list.
            for (ICDDataModel codeModel : mIcdCodesList) {
                if (codeModel.id.equalsIgnoreCase(id) && idNotExist(codeModel.id)) {
                        codeModel.is_checked = true;
                        mIcdCodesSelectedList.add(codeModel);
                    }
            }

            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (mIcdCodesSelectedList.size() > 0) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                // The result of the sort is not assigned here, unlike the pre-selected branch, so
                // the sort affects this list only if the method reorders it in place.
                ESuperBillUtil.sortCodeCheckedList(mIcdCodesSelectedList);
                setCodeAdapter();
            }
            Util.hideKeyboard(mAutoCompleteTextView);
        });

    }

    public boolean idNotExist(String string) {
        if(!ListUtil.isValidList(mIcdCodesSelectedList)){
            for (ICDDataModel icdDataModel : mIcdCodesSelectedList) {
                if(string.equalsIgnoreCase(icdDataModel.id)){
                    return false;
                }
            }
        }else{
            return true;
        }
        return true;
    }

    /**
     * A new adapter is built over the same list object on every change, instead of notifying an
     * existing adapter.
     */
    private void setCodeAdapter() {
        mCodesAdapter = new CodesListAdapter(getActivity(), mIcdCodesSelectedList, true);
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
     * The payload is nested: the outer object's "response" value is parsed again as an object, and
     * its "data" value is read by Gson as a list of ICDDataModel. Each model becomes a map whose
     * "name" is code + " - " + short_desc (code "A01" with short_desc "Sample" gives "A01 -
     * Sample") and whose "id" is the model id.
     */
    private ArrayList<HashMap<String, Object>> getSuggestionList(String data) {
        ArrayList<HashMap<String, Object>> mArrayListHashPat = new ArrayList<>();
        try {
            JSONObject jLocations = new JSONObject(data);
            String responseString = jLocations.getString("response");
            Logger.log("provider reponse :: " + responseString);
            jLocations = new JSONObject(responseString);
            responseString = jLocations.getString("data");
            Type listType = new TypeToken<List<ICDDataModel>>() {
            }.getType();
            List<ICDDataModel> list = new Gson().fromJson(responseString, listType);
            // The cast works because Gson builds an ArrayList for a List type. A null result
            // leaves mIcdCodesList null and the returned list empty.
            mIcdCodesList = (ArrayList<ICDDataModel>) list;
            if (list != null && !list.isEmpty()) {
                for (ICDDataModel model : mIcdCodesList) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    String name = model.code + " - " + model.short_desc;
                    hashMap.put("name", name);
                    hashMap.put("id", model.id);
                    mArrayListHashPat.add(hashMap);
                }
            }

        } catch (Exception e) {
            // Any parse error is only logged, and the method returns the maps built so far, which
            // may be none.
            Log.d("TAG", e.toString());
        }
        return mArrayListHashPat;
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // The bottom Done and Cancel bar is hidden while the keyboard is up and shown again when
        // it closes.
        if (isShow) {

            mAQuery.id(R.id.llBottomButtons).gone();

        } else {

            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    public void setDiagnosisDoneListener(DiagnosisDoneListener listener){
        mDiagnosisDoneListener = listener;
    }

    /**
     * Implemented by the caller to receive the codes when Done is pressed. It is called at most
     * once per press, just before the fragment pops.
     */
    public interface DiagnosisDoneListener{
        void onDoneClick(ArrayList<ICDDataModel> selected);
    }
}
