/*
 * Collects the patients a fax should be linked to, then sends them all in one request. The fax's
 * OCR-detected patient, if any, becomes the first row, and each patient picked from the search box
 * adds another LinkPatientToFaxViewHolder row. Each row is shown in mLlItemsLayout and tracked in
 * mItemViewsList. The Link button checks every row, builds one JSON body from the rows, and posts
 * it through EFaxService. linkFaxCallBack reads the shared GeneralModel response and, on success,
 * writes linked-page info back onto the fax and notifies OnFaxLinkListener. Arguments are read in
 * onCreate, before onViewCreated builds the view that uses them.
 */
package fragments.Fax.fragments.dialogs.linkMultiplePatients;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.listeners.OnFaxLinkListener;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.LinkedPagesInfo;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;

public class LinkMultiplePatientsDialogFragment extends DialogFragmentBase implements View.OnClickListener,
        IOnLinkPatientRemoved {

    private static final String BUNDLE_UUID_KEY = "UUID_KEY";
    private static final String BUNDLE_SELECTED_FAX_KEY = "BUNDLE_SELECTED_FAX_KEY";
    private static final String BUNDLE_NAV_DIRECTION = "BUNDLE_NAV_DIRECTION";
    private static final String SEARCH_PATIENT = "Search Patient";
    /**
     * Stays NONE, like mNavDirection, when the fragment has no valid arguments.
     */
    private String mUUID = NONE;
    private String mNavDirection = NONE;
    private OnFaxLinkListener mOnFaxLinkListener;
    private AutoCompleteTextView autoTvPatient;
    private EFaxService mEFaxService;
    private View mSelectedPatView;
    private LinearLayout mLlItemsLayout;
    private Button mLinkBtn;
    private FaxData mSelectedFax;

    /**
     * Appended in insertion order, while the views are inserted at the top of the layout, so the
     * list order is the reverse of the on-screen order.
     */
    ArrayList<LinkPatientToFaxViewHolder> mItemViewsList = new ArrayList<>();

    public void setOnFaxLinkListener(
            OnFaxLinkListener onFaxLinkListener) {
        this.mOnFaxLinkListener = onFaxLinkListener;
    }

    /**
     * Arguments stored here are read back in onCreate under the same keys.
     */
    public static LinkMultiplePatientsDialogFragment getInstance(String navigationDirection,
                                                                 String uuid, FaxData selectedFax) {
        LinkMultiplePatientsDialogFragment fragment = new LinkMultiplePatientsDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_NAV_DIRECTION, navigationDirection);
        args.putString(BUNDLE_UUID_KEY, uuid);
        args.putSerializable(BUNDLE_SELECTED_FAX_KEY, selectedFax);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is created even when arguments are missing; mSelectedFax then stays null,
        // and isValidFax guards its uses.
        mEFaxService = new EFaxService(getAct());
        if (isValidArgs()) {
            mUUID = getArgStr(BUNDLE_UUID_KEY);
            mSelectedFax = (FaxData) getSerialize(BUNDLE_SELECTED_FAX_KEY);
            mNavDirection = getArgStr(BUNDLE_NAV_DIRECTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.link_multiple_patient_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        // Back press and outside taps do not close the dialog, so it can only close through the
        // buttons, which route through dismiss.
        setCancelable(false);
        initDialogView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window can be null before the dialog is attached, so it is checked before stretching
        // the dialog to full screen.
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

    }

    private boolean isPatSelected() {
        // Counts as selected only when the panel exists and is currently visible.
        return mSelectedPatView != null && mSelectedPatView.getVisibility() == View.VISIBLE;
    }

    private void setSelectedUserV(boolean show) {
        mAQuery.id(R.id.recycler_users).visibility(show ? View.VISIBLE : View.GONE);
    }

    private void initDialogView(View view) {
        mSelectedPatView = mAQuery.id(R.id.selectedPatientPanel).getView();
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery,
                R.id.mtvPatient, SEARCH_PATIENT, true);

        mLlItemsLayout = getLinearLayout(R.id.ll_items_layout);

        // Starts the search with NONE as the selected patient id, and also seeds the OCR patient
        // row.
        setPatientSearchLayout(NONE);

        // Both controls only hide the dialog, so the fragment and its rows survive for when it is
        // shown again.
        mAQuery.id(R.id.tv_show_original_fax).clicked(v -> {
            handleHideDialogClick();
        });
        mAQuery.id(R.id.img_minimize).clicked(v -> {
            handleHideDialogClick();
        });
        mLinkBtn = view.findViewById(R.id.btnSave);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mLinkBtn.setText(R.string.link);
        // In the link-and-schedule flow the label set just above is replaced.
        if (FaxUtil.isFromLinkAndSchedule(mNavDirection)) {
            mLinkBtn.setText(getString(R.string.link_schedule_appoint));
        }
        mLinkBtn.setOnClickListener(this);
    }

    private void handleHideDialogClick() {
        if (getDialog() != null) {
            getDialog().hide();
        }
        // The keyboard is hidden only when a listener is attached.
        if (mOnFaxLinkListener != null) {
            mOnFaxLinkListener.onDialogHidden();
            KeyBoardUtil.hideKeyboard(autoTvPatient);
        }
    }


    private void setPatientSearchLayout(String selectedPatId) {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formatted with the current user token.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        adapterUtil.setParamsWithPracticeId(getAct(), mAQuery, url, selectedPatId, R.id.mtvPatient,
                (object, dataListener) -> dataListener.setRequiredData(
                        PatientSearchUtil.getPatientSearchSuggestionList(object)));
        autoTvPatient.setAdapter(adapterUtil.getAutocompleteAdapter());


        // The fax's OCR-detected patient is pre-added so the user starts with a suggested row.
        if (isValidFax() && mSelectedFax.patientOCR != null) {
            addPatientToList(mSelectedFax.patientOCR);
        }
        AutoCompleteUtil.setItemListener(autoTvPatient, object -> {
            Patient patient = (Patient) object.itemData;
            // Clears the search text so the next search starts empty.
            autoTvPatient.setText(NONE);
            addPatientToList(patient);
            KeyBoardUtil.hideKeyboard(autoTvPatient);
        });
    }

    private void addPatientToList(Patient patient) {
        // A null patient adds no row.
        if (patient == null) {
            return;
        }
        LinkPatientToFaxViewHolder viewHolder = new LinkPatientToFaxViewHolder(this,
                patient, mSelectedFax, mUUID, this);
        // Index 0 puts the newest row at the top of the layout.
        mLlItemsLayout.addView(viewHolder.getView(), 0);
        mItemViewsList.add(viewHolder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // Asks for confirmation only when rows exist; with no rows the dialog closes at
                // once.
                if (ListUtil.isValidList(mItemViewsList)) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, Constants.CANCEL_MSG, which -> {
                        if (DialogUtil.isAccept(which)) dismiss();
                    });
                    break;
                }
                dismiss();
                break;
            case R.id.btnSave:
                linkFaxWithPatient();
                break;
            case R.id.img_cross:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Notifies the listener, and rows are cleared only when a listener is attached.
        if (mOnFaxLinkListener != null) {
            mOnFaxLinkListener.onDialogDismissed();
            if (ListUtil.isValidList(mItemViewsList)) {
                mItemViewsList.clear();
            }
        }

        // super.dismiss runs only while the dialog is on screen.
        if (getDialog() != null && getDialog().isShowing()) {
            super.dismiss();
        }
    }

    private void linkFaxWithPatient() {
        // An empty list shows a toast and sends nothing.
        if (!ListUtil.isValidList(mItemViewsList)) {
            showToast("Nothing to link");
            return;
        }

        // A single invalid row cancels the whole submission.
        for (LinkPatientToFaxViewHolder item : mItemViewsList) {
            if (!item.isValidData()) {
                return;
            }
        }

        JSONObject postData = new JSONObject();
        try {
            JSONArray links = new JSONArray();
            for (LinkPatientToFaxViewHolder item : mItemViewsList) {
                links.put(item.getPostData());
            }
            postData.put("link_patients", links);
            // Sends "1" only when the navigation direction is send-and-link, otherwise "0".
            postData.put("sent_and_link",
                    TextUtils.isValidDir(mNavDirection, ZalteRoUtils.DIRECTION_SEND_AND_LINK) ? "1" : "0");

        } catch (Exception e) {
            // A JSON error is only logged, and the request is still sent with whatever was put
            // before it.
            Logger.logException(e);
        }

        // Disabled so repeated taps cannot send duplicate requests; linkFaxCallBack enables it
        // again.
        mLinkBtn.setEnabled(false);
        ServiceProgressDialog.showProgressBar(getAct(), NONE);
        mEFaxService.linkFaxWithPatient(postData, new CallBack(this, "linkFaxCallBack"), false);
    }

    private boolean isValidFax() {
        return mSelectedFax != null;
    }

    /**
     * The string passed to CallBack in linkFaxWithPatient names this method, so the two must stay
     * identical and the method public.
     */
    public void linkFaxCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // Prefixing with NONE yields a non-null string, so equalsIgnoreCase below cannot throw on
        // a missing field.
        String message = NONE + GeneralModel.getInstance().response.message;
        String code = NONE + GeneralModel.getInstance().response.code;
        ServiceProgressDialog.dismissProgressBar();
        // Only code "0" counts as success; any other code leaves the dialog open with the button
        // enabled again.
        if (code.equalsIgnoreCase("0")) {

            for (LinkPatientToFaxViewHolder item : mItemViewsList) {
                // Rows needing review are skipped. Each other row clears linkedPagesInfo before
                // adding its own entry, so only the last qualifying row in list order remains. For
                // example, with rows A then B both not needing review, the fax ends with B's pages
                // and patientOCR set to B.
                if (!item.needsReview() && isValidFax()) {
                    if (mSelectedFax.linkedPagesInfo == null) {
                        mSelectedFax.linkedPagesInfo = new ArrayList<>();
                    }
                    mSelectedFax.linkedPagesInfo.clear();
                    LinkedPagesInfo info = new LinkedPagesInfo();
                    info.pages = item.getSelectedPagesStrForApi();
                    info.patientName = TextUtils.getValidText(item.getPatient().getPatientFullName());
                    info.pid = TextUtils.getValidText(item.getPatient().getPid());
                    mSelectedFax.linkedPagesInfo.add(info);
                    mSelectedFax.patientOCR = item.getPatient();
                }
            }

            ToastUtil.getInstance().showToastMsg(getAct(), message);
            // Extra navigation happens only in the send-and-link direction.
            if (TextUtils.isValidDir(mNavDirection, ZalteRoUtils.DIRECTION_SEND_AND_LINK)) {
                if (mOnFaxLinkListener != null) {
                    mOnFaxLinkListener.onEFaxLinkedWithPatient();
                }
                // When a document share is pending, it is completed instead of navigating to the
                // sent fax.
                if (ShareDocumentModel.getInstance().documentShared) {
                    ShareDocumentModel.getInstance().setDocumentDirect(getAct());
                } else {
                    if (mOnFaxLinkListener != null) {
                        mOnFaxLinkListener.onFaxLinkedAndNavigateToSentFax();
                    }
                }

            }
            dismiss();
        }

        mLinkBtn.setEnabled(true);
    }

    private boolean reviewItemExist() {
        // Returns true as soon as any row needs review; an empty list returns false.
        for (LinkPatientToFaxViewHolder item : mItemViewsList) {
            if (item.needsReview()) {
                return true;
            }
        }
        return false;
    }

    private String getFaxId() {
        // Falls back to NONE when no fax was passed in.
        return isValidFax() ? TextUtils.getValidText(mSelectedFax.id) : NONE;
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Keyboard handling is tied to the bottom button bar.
        handleKeyboard(show, R.id.ll_bottom_btns);
    }

    @Override
    public void onLinkPatientRemoved(LinkPatientToFaxViewHolder item) {
        // A null item is ignored; otherwise the row leaves the list and the layout before its
        // holder is destroyed.
        if (item == null) return;
        mItemViewsList.remove(item);
        mLlItemsLayout.removeView(item.getView());
        item.destroy();
    }
}
