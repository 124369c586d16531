/*
 * Shows one linked hospice organization and lets the user either add a comment to it or deactivate
 * it with a date and reason. newInstance packs the organization and a direction string into the
 * arguments, and onCreate reads them back. onViewCreated builds the inputs, fills the read-only
 * labels and wires the deactivate checkbox. The checkbox decides which inputs are visible, what
 * the save button says, which one receives speech input, and which request deactivateOrganization
 * sends. Results come back in deactivateOrgCallback or updateOrgCallback, whose names are passed
 * as strings to CallBack.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.models.AddOrgModel;
import fragments.Hospice.models.Organization;
import fragments.Hospice.services.HospiceService;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppLabel;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ViewOrgFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments only when isValidArgs passes, otherwise it stays null and
     * populateData fills nothing. After a successful update it is replaced by a clone of the
     * organization the server returned.
     */
    private Organization mSelectedOrg;
    private HospiceService mHospiceService;
    private EditText mInactiveReasonET, mDateEt, mCommentsET;
    private CheckBox mDeActiveChkBox;
    /**
     * Direction string from the arguments; its only use here is building the subtitle through
     * HospiceUtil.getOrgType.
     */
    private String mType;


    public ViewOrgFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the organization as a Serializable under BUNDLE_ORGANIZATION_KEY and the direction
     * through Util.putDirKey, the two keys onCreate reads back.
     */
    public static ViewOrgFragment newInstance(String dir, Organization org) {
        ViewOrgFragment fragment = new ViewOrgFragment();
        Bundle b = new Bundle();
        b.putSerializable(HospiceUtil.BUNDLE_ORGANIZATION_KEY, org);
        Util.putDirKey(b, dir);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mSelectedOrg = (Organization) getSerialize(HospiceUtil.BUNDLE_ORGANIZATION_KEY);
        }
        mType = getArgDirStr();
        mHospiceService = new HospiceService(getAct());
        // Inherited field, taken from the AppData singleton each time the fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is scoped to the inflated view and must exist before any getCheckBox, getTV
        // or id lookup below.
        mAQuery = new AQuery(getAct(), view);
        mDeActiveChkBox = getCheckBox(mAQuery, R.id.ros_chk_normal);
        mDeActiveChkBox.setText(HospiceUtil.DEACTIVATE);
        // The date field takes no typed input, and its clear action empties the text.
        mDateEt = Util.getDisableFloatingInput(mAQuery, "Date", R.id.edt_inactive_date, true, () -> mDateEt.setText(""), true);
        mInactiveReasonET = getCommentInput(HospiceUtil.REASON_HINT, R.id.edt_inactive_reason, true);
        mCommentsET = getCommentInput("Comments", R.id.edt_comments, true);
        mAQuery.id(R.id.btnSave).text("Update").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        // populateData runs first so the labels are filled, then updateDeActivatedViews brings the
        // inputs in line with the checkbox before any click listener is attached.
        populateData();
        updateDeActivatedViews();
        mDeActiveChkBox.setOnClickListener(view1 -> updateDeActivatedViews());
        // One listener serves both registrations: tapping the date opens the picker, which writes
        // the chosen date back into mDateEt.
        View.OnClickListener listener = (view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, true));
        mAQuery.id(R.id.edt_inactive_date).clicked(listener);
        mDateEt.setOnClickListener(listener);
    }

    /**
     * Switches the form between deactivate mode and comment mode. When checked, it shows the
     * reason and date, prefills today's date (overwriting any earlier pick), hides the comments
     * and resets them to NONE, relabels save, and moves speech input to the reason. When
     * unchecked, it does the reverse and resets the reason. Resetting the hidden field means old
     * text is not carried back when the box is toggled again.
     */
    private void updateDeActivatedViews() {
        if (mDeActiveChkBox.isChecked()) {
            showView(mAQuery, R.id.edt_inactive_reason, R.id.edt_inactive_date);
            mDateEt.setText(DateTimeUtil.getCurrentDate(true));
            goneView(mAQuery, R.id.edt_comments);
            mCommentsET.setText(NONE);
            mAQuery.id(R.id.btnSave).text(HospiceUtil.DEACTIVATE);
            disableSpeechView(mDateEt, mCommentsET);
            enableSpeechViewDelay(mInactiveReasonET);
        } else {
            goneView(mAQuery, R.id.edt_inactive_reason, R.id.edt_inactive_date);
            showView(mAQuery, R.id.edt_comments);
            mInactiveReasonET.setText(NONE);
            mAQuery.id(R.id.btnSave).text("Update");
            disableSpeechView(mDateEt, mInactiveReasonET);
            enableSpeechViewDelay(mCommentsET);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Linked Organization (" + HospiceUtil.getOrgType(mType) + ")");
        // Speech input defaults to the comments field, the same target as comment mode.
        disableSpeechViewDelay(mDateEt, mInactiveReasonET);
        enableSpeechViewDelay(mCommentsET);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the history action is shown.
        menu.clear();
        inflater.inflate(R.menu.task_history_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_history) {
            // Opens history for the current patient, filtered by this organization's type.
            HospiceUtil.invokeOrgHistory(getAct(), getPatPid(), mSelectedOrg.type);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills each label from mSelectedOrg. The comments row is hidden first and shown again only
     * when the comment history list is valid or the inactive reason is valid text. It is hidden
     * first because this method runs again after an update and must reset what the previous run
     * showed.
     */
    private void populateData() {

        if (mSelectedOrg != null) {
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_discharge_from), AppLabel.DISCHARGE_FROM, TextUtils.getDateTextWithDash(mSelectedOrg.dischargedFromTitle, mSelectedOrg.dischargedFromName));
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_discharge_to), AppLabel.DISCHARGE_TO, TextUtils.getDateTextWithDash(mSelectedOrg.dischargedToTitle, mSelectedOrg.dischargedToName));
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_org_name), "Organization: ", mSelectedOrg.name);
            // Effectivity is one text built from both startDate and endDate.
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_effectivity), "Effectivity: ", DateTimeUtil.getToDate(mSelectedOrg.startDate, mSelectedOrg.endDate));
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_services), "Services: ", mSelectedOrg.services);
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_address), "Address: ", mSelectedOrg.completeAddress);
            TextUtils.setLabelText(getTV(mAQuery, R.id.tv_phone), "Phone: ", mSelectedOrg.phone);
            TextUtils.setItemPhoneLabel(mAQuery, R.id.tv_fax, "Fax: ", mSelectedOrg.fax);
            goneView(mAQuery, R.id.tv_comments);
            if (ListUtil.isValidList(mSelectedOrg.commentsHistory) || TextUtils.isTextValid(mSelectedOrg.inActiveReason)) {
                showView(mAQuery, R.id.tv_comments);
                getTV(mAQuery, R.id.tv_comments).setText(TextUtils.getDiffFontNoNA("Comments: ", HospiceUtil.getOrgHComments(mSelectedOrg)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Hides the keyboard through the reason field before leaving the screen.
                KeyBoardUtil.hideKeyboard(mInactiveReasonET);
                onCustomBackPress();
                break;
            case R.id.btnSave:
                // In deactivate mode the checks run in order: date, then reason, then a
                // confirmation. Each failed check shows a toast and returns without sending
                // anything.
                if (mDeActiveChkBox.isChecked()) {
                    if (!TextUtils.isValidEditTextString(mDateEt)) {
                        ToastUtil.getInstance().showToastMsg(getAct(), "Please select date");
                        return;
                    }
                    if (!TextUtils.isValidEditTextString(mInactiveReasonET)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), HospiceUtil.INACTIVATE_REASON_EMPTY_MSG);
                        return;
                    }
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, HospiceUtil.INACTIVATE_ORG_CONFIRM_MSG, i -> {
                        // Only an explicit yes sends the request; any other answer leaves the form
                        // as it is.
                        if (i == DialogUtil.CONFIRM_YES) {
                            deactivateOrganization(true);
                        }
                    });

                } else {
                    if (!TextUtils.isValidEditTextString(mCommentsET)) {
                        ToastUtil.getInstance().showToastMsg(getAct(), "Please provide comments");
                        return;
                    }
                    // Comment updates go out without a confirmation dialog once the comments are
                    // non-empty.
                    deactivateOrganization(false);
                }
                break;
        }
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }

    /**
     * Builds the JSON body with pid and hospice_organization_id, then lets the flag pick the
     * endpoint. When true, it sends end_date (the display date converted by getServerDate) and
     * inactive_reason to deactivateOrganization. When false, it sends comments to
     * performUpdateOrg. Any exception while building is logged, and no request is sent.
     */
    private void deactivateOrganization(boolean isDeactivated) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", getPatPid());
            jsonObject.put("hospice_organization_id", mSelectedOrg.id);
            if (isDeactivated) {
                jsonObject.put("end_date", DateTimeUtil.getServerDate(TextUtils.getFieldText(mDateEt)));
                jsonObject.put("inactive_reason", TextUtils.getFieldText(mInactiveReasonET));
                mHospiceService.deactivateOrganization(jsonObject, new CallBack(this, "deactivateOrgCallback"), true);
            } else {
                jsonObject.put("comments", TextUtils.getFieldText(mCommentsET));
                mHospiceService.performUpdateOrg(jsonObject, new CallBack(this, "updateOrgCallback"), true);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the response in the GeneralModel singleton and always shows its message. It leaves
     * the screen only when the code is valid, so after a failure the user stays on the form and
     * can retry.
     */
    public void deactivateOrgCallback(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            onCustomBackPress();
        }
    }

    /**
     * Replaces the AddOrgModel singleton with the response and shows its message. Only when the
     * code is valid and an organization came back does it clear the comment box, take a clone of
     * that organization and redraw the labels. The user stays on this screen.
     */
    public void updateOrgCallback(Object caller, Object result) {
        AddOrgModel.getInstance().setList((AddOrgModel) result);
        showToast(ServiceUtil.getServiceMsg(AddOrgModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(AddOrgModel.getInstance().response.code) && AddOrgModel.getInstance().isValidOrg()) {
            mCommentsET.setText(NONE);
            mSelectedOrg = AddOrgModel.getInstance().response.org.clone();
            populateData();
        }

    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Keyboard visibility is handled against the bottom button bar.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared NuanceUtil speech helper and hides the subtitle before the view is
        // torn down.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

}
