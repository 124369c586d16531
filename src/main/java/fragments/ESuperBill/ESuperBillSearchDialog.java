/*
 * Shows a full-size dialog with one autocomplete field that searches either diagnosis (ICD) codes
 * or procedure codes, chosen by the boolean given to newInstance and read back in onCreate. That
 * flag picks the title, the search URL and the parser for server responses. Parsed suggestions go
 * to the adapter, and the dropdown is opened after a short delay. Picking a suggestion clears the
 * field and checks ICD picks against the shared ESuperBillDataModel selection. An accepted pick
 * goes to the listener set through setPassDataListener, and the dialog closes.
 */
package fragments.ESuperBill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.ESuperBill.model.ESuperBillDataModel;

import java.util.ArrayList;

import listener.OnPassDataListener;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class ESuperBillSearchDialog extends DialogFragmentBase {

    /**
     * Argument key under which newInstance stores the ICD-versus-procedure flag and onCreate reads
     * it back.
     */
    private static String NEW_KEY = "passingNEwKey";
    private OnPassDataListener mPassDataListener;
    private AutoCompleteTextView mAutoCompleteTextView;
    /**
     * True for ICD search and false for procedure codes; it stays false when the arguments are not
     * valid.
     */
    private boolean mIsForIcd;

    public ESuperBillSearchDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The mode goes into the arguments bundle, not a field, so it is still there when the
     * framework recreates the dialog through the empty constructor.
     */
    public static ESuperBillSearchDialog newInstance(boolean isForIcd) {
        ESuperBillSearchDialog frag = new ESuperBillSearchDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(NEW_KEY, isForIcd);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mIsForIcd = getArgBool(NEW_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_e_super_bill_icd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        // The title depends on mIsForIcd, so onCreate must have read the arguments before the view
        // is built.
        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, getTitle(), false);
        // When KeyBoardUtil.getEditorValidate accepts the action, the keyboard is hidden and the
        // event consumed; any other action falls through to default handling.
        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });
        manageProviderAutoTv();
    }

    public String getTitle() {
        return mIsForIcd ? "Search Diagnosis" : "Search procedure codes";
    }


    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The mode-specific URL template is filled with the user token through String.format.
        String autoCompleteUrl = String.format(mIsForIcd ? Urls.getHCSearchICDSUrl() : Urls.getSearchCptsUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getAct(), mAQuery, autoCompleteUrl, R.id.mtvProviders,
                (response, dataHandler) -> {
                    ArrayList<AutoCompleteObject> dataList;
                    if (mIsForIcd) {
                        dataList = HistoryUtil.getIcdCodeData(response, false);
                    } else {
                        dataList = HistoryUtil.getCptSuggestionList(response);
                    }
                    dataHandler.setRequiredData(dataList);
                    if (ListUtil.isValidList(dataList)) {
                        // Opening the dropdown waits 300 ms and is skipped when
                        // DialogUtil.isActivityAlive reports the activity gone, since a reply can
                        // arrive after the dialog has closed.
                        mUiHandler.postDelayed(() -> {
                            if (DialogUtil.isActivityAlive(getAct())) {
                                mAutoCompleteTextView.showDropDown();
                            }
                        }, 300);
                    }
                });
        mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(mAutoCompleteTextView, item -> {
            // The field is cleared before validation, so it is emptied even when the pick is then
            // rejected.
            mAutoCompleteTextView.setText(NONE);
            if (item.itemData instanceof ICDDataModel) {
                // Only ICD picks are checked. If the shared selection already holds 12 codes, or
                // already contains this code, a toast is shown and the dialog stays open.
                // Procedure-code items skip both checks.
                if (ESuperBillDataModel.getInstance().icdCodesSelectionList.size() >= 12) {
                    showToast("You cannot add more than 12 ICD’s on the eSuperbill");
                    return;
                }
                if (!ESuperBillDataModel.getInstance().codeNotExist(((ICDDataModel) item.itemData).code)) {
                    showToast("The same ICD already exists");
                    return;
                }
            }
            // Without a listener the pick is dropped, but the keyboard is still hidden and the
            // dialog still dismissed.
            if (mPassDataListener != null) {
                mPassDataListener.setSelectedData(item.itemData);
            }
            Util.hideKeyboard(mAutoCompleteTextView);
            dismiss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AQuery) mAQuery.id(R.id.tvDialogTitle)).text(getTitle());
        enableSpeechViewDelay(mAutoCompleteTextView);
        setDialogFullSize();
    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    public void setPassDataListener(OnPassDataListener passDataListener) {
        mPassDataListener = passDataListener;
    }
}
