/*
 * Builds the list of ICD codes for an eSuperBill: a checkable list plus an autocomplete search
 * that appends new codes already checked. The list is seeded from the shared ESuperBillDataModel
 * selection when that holds codes; otherwise it is fetched for the selected patient and delivered
 * to icdCodesCallBack, which CallBack names by string. mIcdCodesSelectedList backs every adapter
 * made by setCodeAdapter. The save button copies the checked items into the shared selection, with
 * a cap of 12 (4 in dental mode). It then pops back and, when opened as new, starts the add-bill
 * flow.
 */
package fragments.ESuperBill;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.ESuperBill.adapter.CodesListAdapter;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.services.ESuperBillService;

import java.util.ArrayList;

import models.Labs.ICDDataModel;
import models.Labs.LabsCodeModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.NuanceUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillSearchFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static String DENTAL_KEY = "dentalKey";
    private static String NEW_KEY = "passingNEwKey";
    private CodesListAdapter mCodesAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;
    private ListView mCodesListView;
    /**
     * Backing list for the adapter; it holds unchecked codes as well as checked ones, since
     * server-loaded codes all start unchecked.
     */
    private ArrayList<ICDDataModel> mIcdCodesSelectedList = new ArrayList<>();
    private String NO_RECORD_MSG = "No Record Found";

    /**
     * mIsNew labels the save button "Next" and makes switchToScreen open the add-bill screen;
     * mIsDental lowers the save cap from 12 codes to 4.
     */
    private boolean mIsNew;
    private boolean mIsDental;

    public ESuperBillSearchFragment() {
        // Required empty public constructor
    }

    public static ESuperBillSearchFragment newInstance(boolean isNew, boolean isFromDental) {
        ESuperBillSearchFragment fragment = new ESuperBillSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean(NEW_KEY, isNew);
        args.putBoolean(DENTAL_KEY, isFromDental);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because the server load in onViewCreated needs the patient's pid and onStart
        // uses the patient for the title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mIsNew = getArgBool(NEW_KEY);
            mIsDental = getArgBool(DENTAL_KEY);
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

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Diagnosis", false);
        mCodesListView = Util.getListViewWithEmptyView(mAQuery);

        Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        // The fragment instance and this field outlive a destroyed view, so each new view starts
        // from an empty list.
        mIcdCodesSelectedList.clear();
        ((AQuery) mAQuery.id(R.id.btnSave)).text("Done");
        if (mIsNew) {
            ((AQuery) mAQuery.id(R.id.btnSave)).text("Next");
        }
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {
            // With no adapter yet, nothing was loaded or searched, and the shared selection is
            // left as it was.
            if (mCodesAdapter != null) {
                ArrayList<ICDDataModel> selectedList = mCodesAdapter.getSelectedItems();
                // An empty selection also leaves the shared list untouched rather than clearing
                // it.
                if (selectedList.isEmpty()) {
                    switchToScreen();
                    return;
                } else {
                    // For example, 13 checked codes are refused in normal mode, and 5 are refused
                    // in dental mode.
                    if (!mIsDental && selectedList.size() > 12) {
                        showToast("Cannot add more than 12 icd codes");
                        return;
                    }
                    if (mIsDental && selectedList.size() > 4) {
                        showToast("Cannot add more than 4 icd codes");
                        return;
                    }
                }
                // The shared selection is replaced, not merged. Only checked items are copied, and
                // the contains test, which relies on ICDDataModel's equals, skips repeats.
                ESuperBillDataModel.getInstance().icdCodesSelectionList.clear();
                for (ICDDataModel dataModel : selectedList) {
                    if (dataModel.is_checked && !ESuperBillDataModel.getInstance().icdCodesSelectionList.contains(dataModel)) {
                        ESuperBillDataModel.getInstance().icdCodesSelectionList.add(dataModel);
                    }
                }
                switchToScreen();
            } else {
                switchToScreen();
            }
        });
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> popupBack());

        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });
        // Codes already in the shared model are shown checked without asking the server; otherwise
        // the service fetches the patient's codes and replies to icdCodesCallBack.
        if (ESuperBillDataModel.getInstance().isValidCodes()) {
            for (ICDDataModel model : ESuperBillDataModel.getInstance().icdCodesSelectionList) {
                if (!mIcdCodesSelectedList.contains(model)){
                    model.is_checked = true;
                    mIcdCodesSelectedList.add(model);
                }
            }
            // The no-record text is set first and blanked once rows exist, so it only shows for an
            // empty list.
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                // The sorted result becomes the new backing list before the adapter is built.
                mIcdCodesSelectedList = ESuperBillUtil.sortCodeCheckedList(mIcdCodesSelectedList);
                setCodeAdapter();
            }
        } else {
            new ESuperBillService(getAct()).loadESuperCodes(mSelectedPatient.pid, new CallBack(this, "icdCodesCallBack"), true);
        }
        manageProviderAutoTv();
    }

    private void switchToScreen() {
        // Pops this screen first, then opens the add-bill screen only in new-bill mode.
        popupBack();
        if (mIsNew) {
            ESuperBillUtil.invokeAddBill(getAct(), null, false, false, "add_new_bill");
        }
    }

    /**
     * Invoked through CallBack by method name, so renaming it breaks the reply path. The code is
     * turned into a string before comparing, so both a numeric 0 and "0" count as success. On
     * success with valid data, the list is replaced by the returned codes, all unchecked. Any
     * other outcome leaves the list and only shows the no-record text.
     */
    public void icdCodesCallBack(Object callerObject, Object object) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) object);
        if (("" + LabsCodeModel.getInstance().response.code).equalsIgnoreCase("0") && LabsCodeModel.getInstance().isDataValid()) {
            mIcdCodesSelectedList.clear();
            for (ICDDataModel dataModel : LabsCodeModel.getInstance().response.data) {
                dataModel.is_checked = false;
                mIcdCodesSelectedList.add(dataModel);
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, "");
                setCodeAdapter();
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
    }

    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String autoCompleteUrl = String.format(Urls.getHCSearchICDSUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getAct(), mAQuery, autoCompleteUrl, R.id.mtvProviders,
                (response, dataHandler) -> {
                    ArrayList<AutoCompleteObject> newObjectList = HistoryUtil.getIcdCodeData(response, false);
                    dataHandler.setRequiredData(newObjectList);
                    if (ListUtil.isValidList(newObjectList)) {
                        mUiHandler.postDelayed(() -> mAutoCompleteTextView.showDropDown(), 300);
                    }
                });
        mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, item -> {
            mAutoCompleteTextView.setText("");
            // Suggestions come from getIcdCodeData, and each itemData is cast to ICDDataModel.
            ICDDataModel icdDataModel = (ICDDataModel) item.itemData;
            // A code already in the list, matched ignoring case, is not added again, but the list
            // is still sorted and the adapter rebuilt.
            if (idNotExist(icdDataModel.code)) {
                icdDataModel.is_checked = true;
                mIcdCodesSelectedList.add(icdDataModel);
            }
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
            if (!mIcdCodesSelectedList.isEmpty()) {
                Util.setListViewEmptyViewText(mAQuery, NONE);
                ESuperBillUtil.sortCodeCheckedList(mIcdCodesSelectedList);
                setCodeAdapter();
            }
            Util.hideKeyboard(mAutoCompleteTextView);
        });
    }

    /**
     * Returns true when no entry matches ignoring case, and true for a null or empty list. For
     * example, "e11.9" against a list holding "E11.9" returns false.
     */
    private boolean idNotExist(String code) {
        if (mIcdCodesSelectedList != null && !mIcdCodesSelectedList.isEmpty()) {
            for (ICDDataModel dataModel : mIcdCodesSelectedList) {
                if (code.equalsIgnoreCase(dataModel.code)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Called after each change to the list; the save button reads getSelectedItems from this
     * adapter.
     */
    private void setCodeAdapter() {
        mCodesAdapter = new CodesListAdapter(getAct(), false, mIcdCodesSelectedList);
    }

    @Override
    public void onStart() {
        super.onStart();
        setPatientTwoLinesTitle(mSelectedPatient);
        setTitleBarBelowText("eSuperBill");
        setTitleBarBelowButtonText(DocToMeApplication.prefs.getUserName(), null);
        enableSpeechViewDelay(mAutoCompleteTextView);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Passes the bottom button row's id to handleKeyboard along with the keyboard state.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // The shared NuanceUtil instance is closed before the view is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }
}
