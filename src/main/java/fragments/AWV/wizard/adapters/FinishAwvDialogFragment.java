/*
 * Dialog that finishes or shares an AWV exam, choosing which buttons show from the navigation
 * direction given in its arguments. A visit date must be on record before any action runs. If the
 * server already has one, the action runs at once. Otherwise the date in the picker field is
 * reformatted and sent, and the action runs from updateDateCallback on success. The button's text,
 * not its id, names the action: updateDate stores it and finishAwvExam compares it with the MENU_
 * constants.
 */
package fragments.AWV.wizard.adapters;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.services.AWWizardService;
import fragments.AWV.wizard.fragments.ShareViaFaxDialogFragment;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.AWV.wizard.models.AwvVisitDateModel;
import fragments.CCM.CCMPlanUtil;
import fragments.CCM.sharedData.models.FaxLocalSettingModel;

import interfaces.DialogOptionCallBack;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;

public class FinishAwvDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * These labels are set on the buttons in initViews and matched again in finishAwvExam, so each
     * one acts as both the display text and the action key.
     */
    public static final String MENU_FINISH = "Finish";
    public static final String MENU_FINISH_AND_CREATE_BILL = "Finish & Create eSuper Bill";
    public static final String MENU_SHARE_VIA_FAX_PRV = "Share Provider Report via eFax";
    public static final String MENU_SHARE_VIA_FAX_PT = "Share Patient Summary via eFax";
    public static String FINISH_CONFIRMATION_MSG = "Are you sure you want to finish AWV exam?";
    public static String FINISH_AND_CREATE_BILL_CONFIRMATION_MSG = "Are you sure you want to finish AWV exam and create eSuper Bill?";
    public static final String DIRECTION_SUMMARY = "direction_awv_summary";
    private static final String BUNDLE_DIRECTION_KEY = "direction_key";
    private AQuery mAQuery;
    private String mNavigationDirection;
    private AWWizardService mAwWizardService;

    private EditText mEtVisitDate;
    /**
     * True when no date needs sending. It is set by the care plan direction, by a cached updated
     * visit-date model, or by the server check, and updateDate reads it to decide whether to send
     * the date first.
     */
    private boolean isDateUpdated = false;
    private String mSelectedType;

    public FinishAwvDialogFragment() {
    }

    /**
     * Pass a non-null direction: outside the care plan case, initViews calls equalsIgnoreCase on
     * it, and finishAwvExam does so for share actions.
     */
    public static FinishAwvDialogFragment newInstance(String direction) {
        FinishAwvDialogFragment dialogFragment = new FinishAwvDialogFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_DIRECTION_KEY, direction);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);

        mAwWizardService = new AWWizardService(getActivity());
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.finish_awv_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the dialog to 98 percent of screen width and keeps the height from the window
        // attributes; this happens in onStart because the dialog window is available by then.
        int screenWidth = new ViewScaler(getActivity()).getPixelsFromPercentageOfWidth(98);
        if (getDialog() != null && getDialog().getWindow() != null) {
            int height = getDialog().getWindow().getAttributes().height;
            getDialog().getWindow().setLayout(screenWidth, height);
        }
    }

    private void initViews(View rootView) {
        mAQuery = new AQuery(getActivity(), rootView);

        mAQuery.id(R.id.btn_finish_awv).text(MENU_FINISH).clicked(this);
        mAQuery.id(R.id.btn_finish_awv_bill).text(MENU_FINISH_AND_CREATE_BILL).clicked(this);
        mAQuery.id(R.id.btn_finish_awv_share_prv).text(MENU_SHARE_VIA_FAX_PRV).clicked(this);
        mAQuery.id(R.id.btn_finish_awv_share_pat).text(MENU_SHARE_VIA_FAX_PT).clicked(this);

        mEtVisitDate = Util.getDisableFloatingInputNoFocus(mAQuery, "Visit Date", R.id.et_visit_date, true, null, true);
        mEtVisitDate.setOnClickListener(dateClickListener);
        mAQuery.id(R.id.et_visit_date).clicked(dateClickListener);
        // Prefills the field with the stored encounter date when AppData has one, else with the
        // current date and time.
        mEtVisitDate.setText(getAWVDateTimeAMPM());

        // In the care plan flow only the two share buttons remain, the date row is hidden and the
        // date counts as done. In other flows, an unloaded visit-date model triggers a server
        // check whose callback sets the row's visibility, and a cached updated date hides the row.
        // The summary direction then hides the finish buttons, and the AWV wizard hides the share
        // buttons.
        if (CCMUtils.isFromCarePlan(mNavigationDirection)) {
            mAQuery.id(R.id.btn_finish_awv).gone();
            mAQuery.id(R.id.btn_finish_awv_bill).gone();
            mAQuery.id(R.id.ll_visit_date).gone();
            isDateUpdated = true;
            mAQuery.id(R.id.tv_title_dialog).text(getString(R.string.share));
        } else {
            if (!AwvVisitDateModel.getInstance().isDataLoaded()) {
                loadCheckIfDateExistApi(true);
            } else if (AwvVisitDateModel.getInstance().isVisitDateUpdated()) {
                mAQuery.id(R.id.ll_visit_date).gone();
                isDateUpdated = true;
            }

            if (mNavigationDirection.equalsIgnoreCase(DIRECTION_SUMMARY)) {
                mAQuery.id(R.id.btn_finish_awv).gone();
                mAQuery.id(R.id.btn_finish_awv_bill).gone();
                mAQuery.id(R.id.tv_title_dialog).text(getString(R.string.share));
            }

            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                mAQuery.id(R.id.btn_finish_awv_share_prv).getView().setVisibility(View.GONE);
                mAQuery.id(R.id.btn_finish_awv_share_pat).getView().setVisibility(View.GONE);
            }
        }
    }

    private String getAWVDateTimeAMPM() {
        if (TextUtils.isTextValid(AppData.getInstance().AWVEncDate)) {
            return DateTimeUtil.getDisplayDateTimeFAMPM(AppData.getInstance().AWVEncDate);
        } else {
            return DateTimeUtil.getCurrentDateTimeAMPM();
        }
    }

    private void loadCheckIfDateExistApi(boolean showProgressBar) {
        mAwWizardService.getIsVisitDateUpdated(new CallBack(this, "isVisitDateUpdatedCallback"), showProgressBar);
    }

    /**
     * Its name is passed as a string to CallBack in loadCheckIfDateExistApi, so renaming it means
     * changing that string. A response code of 0 with an updated date sets the flag; any other
     * code, or no updated date, clears it and shows the date row. The + "" turns a null code into
     * the text null, which never equals 0.
     */
    public void isVisitDateUpdatedCallback(Object caller, Object object) {
        AwvVisitDateModel.getInstance().setList((AwvVisitDateModel) object);
        String code = AwvVisitDateModel.getInstance().response.code + "";
        String message = AwvVisitDateModel.getInstance().response.message + "";

        if (code.equalsIgnoreCase("0")) {
            if (AwvVisitDateModel.getInstance().isVisitDateUpdated()) {
                isDateUpdated = true;
            } else {
                isDateUpdated = false;
                mAQuery.id(R.id.ll_visit_date).visible();
            }
        } else {
            isDateUpdated = false;
            mAQuery.id(R.id.ll_visit_date).visible();
        }
    }

    private void cancelDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // All four action buttons go through updateDate; only the cancel id closes the dialog
        // directly.
        switch (v.getId()) {
            case R.id.btn_finish_awv:
                updateDate(v);
                break;

            case R.id.btn_finish_awv_bill:
                updateDate(v);
                break;

            case R.id.btn_finish_awv_share_prv:
                updateDate(v);
                break;

            case R.id.btn_finish_awv_share_pat:
                updateDate(v);
                break;

            case R.id.btnCancel:
                cancelDialog();
                break;
        }

    }

    /**
     * The text of the clicked button becomes the pending action. With no date on record, an empty
     * field stops with a toast. Otherwise the field is converted from MM/dd/yyyy h:mm a to
     * yyyy-MM-dd HH:mm before sending, so 2:30 PM becomes 14:30.
     */
    private void updateDate(View view) {
        mSelectedType = ((Button) view).getText().toString();
        if (isDateUpdated) {
            finishAwvExam(mSelectedType);
        } else {
            String visitDate = mEtVisitDate.getText().toString();

            if (!TextUtils.isValidValues(visitDate)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select visit date");
                return;
            }

            visitDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy h:mm a", "yyyy-MM-dd HH:mm", visitDate);
            mAwWizardService.updateVisitDate(visitDate, new CallBack(this, "updateDateCallback"), true);
        }
    }

    /**
     * Runs the pending action only when the general response code is 0 and an action was stored.
     * It then re-checks the visit date without a progress bar, so isDateUpdated follows the server
     * for the next click.
     */
    @SuppressWarnings("unused")
    public void updateDateCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);

        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (TextUtils.isValidValues(mSelectedType)) {
                finishAwvExam(mSelectedType);
                loadCheckIfDateExistApi(false);
            }
        }
    }

    private void finishAwvExam(String type) {
        // Both finish paths confirm first and close the dialog only on yes. The share path clears
        // the fax settings so the fax fragment starts empty, and it closes this dialog only in the
        // summary or care plan flow.
        if (type.equalsIgnoreCase(MENU_FINISH)) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, FINISH_CONFIRMATION_MSG,
                    (int position) -> {
                        if (position == DialogUtil.CONFIRM_YES) {
                            AWVStepperDataModel.getInstance().performStepperService(getActivity(), CCMPlanUtil.COMPLETE, false, true, null);
                            cancelDialog();
                        }
                    });
        } else if (type.equalsIgnoreCase(MENU_FINISH_AND_CREATE_BILL)) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, FINISH_AND_CREATE_BILL_CONFIRMATION_MSG, new DialogOptionCallBack() {
                @Override
                public void passClickedPosition(int position) {
                    if (position == DialogUtil.CONFIRM_YES) {
                        AWVStepperDataModel.getInstance().finishAWVAndCreateSuperBill(getActivity(), CCMPlanUtil.COMPLETE, false, true);
                        cancelDialog();
                    }
                }
            });
        } else if (type.equalsIgnoreCase(MENU_SHARE_VIA_FAX_PRV) || type.equalsIgnoreCase(MENU_SHARE_VIA_FAX_PT)) {
            if (mNavigationDirection.equalsIgnoreCase(DIRECTION_SUMMARY) || CCMUtils.isFromCarePlan(mNavigationDirection)) {
                cancelDialog();
            }
            FaxLocalSettingModel.getInstance().clearInstance();
            BaseActivity.replaceFragmentByTag(getActivity(), ShareViaFaxDialogFragment.getInstance(type));
        }
    }

    private final View.OnClickListener mVisitDateClickListener = v ->
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtVisitDate, false, true);

    /**
     * Opens the time and date pickers on the field and registers a listener that runs once a time
     * is set. A time after now shows a toast, reopens the time picker and stores the part before
     * the first space as the field's tag; otherwise the field is reformatted for display. The
     * check parses the field as yyyy-MM-dd HH:mm, so the picker is expected to write that format.
     */
    private final View.OnClickListener dateClickListener = v -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mEtVisitDate, false, true);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            String mEncDateTime = "" + mEtVisitDate.getText();
            Logger.log("mEncDateTime :: " + mEncDateTime);
            if (!DateTimeUtil.isPastEqualDateTime("yyyy-MM-dd HH:mm", mEncDateTime)) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Cannot select future time");
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mEtVisitDate, false, true);
                String[] date = mEncDateTime.split(" ");
                mEtVisitDate.setTag(date[0]);
            } else {
                mEtVisitDate.setText(DateTimeUtil.getDisplayDateTimeAMPM(mEncDateTime));
            }
        });
        DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtVisitDate, false, true);
    };
}
