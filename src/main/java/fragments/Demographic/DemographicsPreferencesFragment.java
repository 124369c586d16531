/*
 * Lets the user view and edit a patient's preferences: a data-protection indicator, an
 * immunization reminder/recall choice, three effective dates, a deliver-statement contact, and a
 * discontinue-statement flag with a reason. When the view is created, it loads the preferences
 * through DemographicsService with an empty JSON body. The callback stores the result in the
 * DemographicPreferencesModel singleton, then fills the dates and two spinners. Separately,
 * contacts are loaded through DemographicUtil, and the deliver-statement spinner is filled using
 * the current patient values from the DemographicModel singleton. The three selected-value fields
 * are set both by spinner listeners and by this default population. savePreferences reads them,
 * sends them through the same service method, and leaves the screen only if the server returns a
 * valid code.
 */
package fragments.Demographic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import fragments.BaseFragment;
import fragments.Demographic.models.ContactModel;
import fragments.Demographic.models.DemographicModel;
import fragments.Demographic.models.DemographicPreferencesModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class DemographicsPreferencesFragment extends BaseFragment {

    private MaterialSpinner mDataProtectionSp, mRecallSp, mSpDeliverStatement;
    private EditText mPrefEffectiveDateEt, mImmunityEffectiveDateEt;
    private EditText mRegEffectiveDateEt;
    private CheckBox mCbDiscontinue;
    private EditText mEtReason;
    /**
     * Current choices, set either from the server's stored option or from the user's spinner pick;
     * a null value means the matching key is left out of the save request.
     */
    private DemographicPreferencesModel.DataProtectionIndicator mSelectedProtectionIndicator;
    private DemographicPreferencesModel.ReminderRecall mSelectedReminderRecall;
    private ContactModel.ContactData mSelectedContact;
    /**
     * Created in onCreate only when the activity is valid; getPreferencesData and savePreferences
     * both depend on it being set by then.
     */
    private DemographicsService mDemographicsService;

    public static DemographicsPreferencesFragment getInstance() {
        return new DemographicsPreferencesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct())
            mDemographicsService = new DemographicsService(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demographic_preferences,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);

            initViews();

            getPreferencesData();

            // The contacts load runs independently of the preferences request, so the
            // deliver-statement spinner may be filled before or after the other two spinners.
            DemographicUtil.getInstance().getContacts(getAct(), AppData.getInstance().getPatPid(), false, () -> {
                if (ServiceUtil.isValidCode(ContactModel.getInstance().response.code)) {
                    setSpDeliverStatementData();
                }
            });
        }
    }

    private void initViews() {
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.preference_tv, "Preferences");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.immunization_tv, "Immunization");
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.patient_statement_tv, "Patient Statement");

        mDataProtectionSp = SpinnerUtil.getCustomSpinner(getAct(), "Data Protection Indicator", R.id.spinner_data_protection, false, null);
        mRecallSp = SpinnerUtil.getCustomSpinner(getAct(), "Reminder/Recall", R.id.spinner_recall, false, null);
        mSpDeliverStatement = SpinnerUtil.getCustomSpinner(getAct(), "Deliver Statement To", R.id.sp_deliver_statement_to, false, null);

        mPrefEffectiveDateEt = Util.getDisableFloatingInput(mAQuery, "Effective Date", R.id.et_pref_effective_date, false, null, false);
        mImmunityEffectiveDateEt = Util.getDisableFloatingInput(mAQuery, "Effective Date", R.id.et_immunity_effective_date, false, null, false);
        mRegEffectiveDateEt = Util.getDisableFloatingInput(mAQuery, "Immunization Registry Effective Date", R.id.et_registry_effective_date, false, null, false);

        mPrefEffectiveDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mPrefEffectiveDateEt, true, false));

        mImmunityEffectiveDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mImmunityEffectiveDateEt, true, false));

        mRegEffectiveDateEt.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mRegEffectiveDateEt, false, false));

        mCbDiscontinue = getCheckBox(mAQuery, R.id.chk_discontinue_statement);
        mEtReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.et_reason, 0, true);

        // Every toggle first clears and hides the reason, then shows it again only when checked.
        // As a result, unchecking discards any typed reason and checking starts with an empty
        // field.
        mCbDiscontinue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mEtReason.setText(NONE);
            goneView(mAQuery, R.id.et_reason);
            if (isChecked){
                showView(mAQuery, R.id.et_reason);
            }
        });

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> super.onCustomBackPress());
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> savePreferences());
    }

    public void getPreferencesData() {
        // An empty JSON body fetches the current values; savePreferences calls the same method
        // with a filled body. The callback is named by a string, so renaming the callback method
        // requires changing this string too.
        mDemographicsService.getPreferencesImmunization(AppData.getInstance().getPatPid(), new JSONObject(), new CallBack(this, "getPreferencesImmunizationCallback"), true);
    }

    public void getPreferencesImmunizationCallback(Object caller, Object response) {
        // The response is cached in the singleton first, because populateData and the spinner
        // setup read from the singleton rather than from the response argument.
        DemographicPreferencesModel.getInstance().setList((DemographicPreferencesModel) response);

        if (ServiceUtil.isValidCode(DemographicPreferencesModel.getInstance().response.code)) {
           populateData();
        }
    }

    private void populateData() {

        // Each date is written only if its display conversion gives a valid value, otherwise the
        // field stays empty. The spinner setters called below read prefData without their own
        // check, relying on this guard.
        if (DemographicPreferencesModel.getInstance().isValidPrefData()) {

            DemographicPreferencesModel.PrefData prefData = DemographicPreferencesModel.getInstance().response.data.prefData;

            String date = DateTimeUtil.getDisplayDate(prefData.shareDataEffectiveDate);

            if (TextUtils.isValidValues(date))
                mPrefEffectiveDateEt.setText(date);

            String immunityDate = DateTimeUtil.getDisplayDate(prefData.immunizationEffectiveDate);

            if (TextUtils.isValidValues(immunityDate))
                mImmunityEffectiveDateEt.setText(immunityDate);

            String regEffectiveDate = DateTimeUtil.getDisplayDate(prefData.registryActiveDate);

            if (TextUtils.isValidValues(regEffectiveDate))
                mRegEffectiveDateEt.setText(regEffectiveDate);

            setDataProtectionSpAdapter();
            setRecallSpAdapter();
        }
    }

    private void setDataProtectionSpAdapter() {
        if (isValidAct()) {

            ArrayList<SpinnerItem> list = SpinnerUtil.getSpinnerData(DemographicPreferencesModel.getInstance().getDataProtectionSpList());

            // Each user pick also opens an information dialog showing that option's message text.
            SpinnerUtil.setSpinnerAdapter(getAct(), mDataProtectionSp, list, item -> {

                mSelectedProtectionIndicator = (DemographicPreferencesModel.DataProtectionIndicator) item.dataItem;

                DialogUtil.showInformationDialog(getAct(), "Info!", mSelectedProtectionIndicator.message, null);
            });

            // The preselection matches the stored shareData option id against the model's list.
            // The spinner is then set by the option's display text, so two options with the same
            // text would select the first match.
            mSelectedProtectionIndicator = DemographicPreferencesModel.getInstance().getProtectionDataObjectByOptionId(DemographicPreferencesModel.getInstance().response.data.prefData.shareData);

            if (mSelectedProtectionIndicator != null) {
                SpinnerUtil.setSpinnerDefaultData(mDataProtectionSp, mSelectedProtectionIndicator.toString());
            }
        }
    }

    private void setRecallSpAdapter() {
        if (isValidAct()) {

            // If the reminder list is invalid, the spinner gets no adapter and
            // mSelectedReminderRecall stays null, so the save omits immunization_reminder.
            if (DemographicPreferencesModel.getInstance().isValidReminderList()) {
                ArrayList<SpinnerItem> list = SpinnerUtil.getSpinnerData(DemographicPreferencesModel.getInstance().response.data.reminderRecallList);

                SpinnerUtil.setSpinnerAdapter(getAct(), mRecallSp, list, item -> mSelectedReminderRecall = (DemographicPreferencesModel.ReminderRecall) item.dataItem);

                mSelectedReminderRecall = DemographicPreferencesModel.getInstance().getReminderRecallObjectByOptionId(DemographicPreferencesModel.getInstance().response.data.prefData.immunizationReminder);

                if (mSelectedReminderRecall != null)
                    SpinnerUtil.setSpinnerDefaultData(mRecallSp, mSelectedReminderRecall.toString());
            }
        }
    }

    private void setSpDeliverStatementData() {

        // The self option is added before the spinner list is built, so it appears as a selectable
        // contact and can serve as the default below.
        ContactModel.getInstance().addSelfOptionToContacts();

        ArrayList<SpinnerItem> list = SpinnerUtil.getSpinnerData(ContactModel.getInstance().response.data);

        SpinnerUtil.setSpinnerAdapter(getAct(), mSpDeliverStatement, list, item -> mSelectedContact = (ContactModel.ContactData) item.dataItem);

        //Populate data
        if (DemographicModel.getInstance().isDataValid()) {
            DemographicModel.Patient patient = DemographicModel.getInstance().response.data.demographics.patient;

            if (patient != null) {

                // The default is self, overridden by the patient's stored contact id when that is
                // non-blank. If the id matches no contact, the selection becomes null, no default
                // is shown and the save omits deliver_statement_to.
                mSelectedContact = ContactModel.getInstance().getSelfContactOption();

                if (TextUtils.isTextValid(patient.deliverStatementTo)) {

                    mSelectedContact = ContactModel.getInstance().getContactObjById(patient.deliverStatementTo);
                }

                if (mSelectedContact != null) {
                    SpinnerUtil.setSpinnerDefaultData(mSpDeliverStatement, mSelectedContact.toString());
                }

                // setChecked comes before the reason is filled in because a state change fires the
                // checkbox listener, which empties the reason. Reversing these steps would wipe
                // the loaded reason.
                mCbDiscontinue.setChecked(patient.discontinueStatement);

                if (patient.discontinueStatement && TextUtils.isTextValid(patient.discontinueStatementReason)) {
                    mEtReason.setText(patient.discontinueStatementReason);
                    showView(mAQuery, R.id.et_reason);
                }
            }
        }
    }

    /**
     * Builds the save body from the current field text and selections; each date is converted from
     * display format to server format.
     */
    private void savePreferences() {
        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("share_data_effective_date", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mPrefEffectiveDateEt)));
            jsonObject.put("immunization_effective_date", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mImmunityEffectiveDateEt)));
            jsonObject.put("registry_active_date", DateTimeUtil.getServerDate(TextUtils.getEditTextString(mRegEffectiveDateEt)));

            if (mSelectedProtectionIndicator != null) {
                jsonObject.put("share_data", mSelectedProtectionIndicator.optionId);
            }

            if (mSelectedReminderRecall != null) {
                jsonObject.put("immunization_reminder", mSelectedReminderRecall.optionId);
            }

            if (mSelectedContact != null) {
                jsonObject.put("deliver_statement_to", mSelectedContact.id);
            }

            boolean isDiscontinueChecked = mCbDiscontinue.isChecked();

            // Checking discontinue requires a reason. The return exits the whole method, so no
            // request is sent until a reason is entered.
            if (isDiscontinueChecked){
                if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtReason))){
                    showToast("Please enter Discontinue statement reson");
                    return;
                }
            }

            // The flag is sent as the string "true" or "false", not as a JSON boolean, and the
            // reason key is added only when the box is checked.
            jsonObject.put("discontinue_statement", isDiscontinueChecked ? "true": "false");

            if (isDiscontinueChecked) {
                jsonObject.put("discontinue_statement_reason", TextUtils.getFieldText(mEtReason));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mDemographicsService.getPreferencesImmunization(AppData.getInstance().getPatPid(), jsonObject, new CallBack(this, "savePreferencesCallback"), true);
    }

    /**
     * The server message is shown whether or not the save succeeded, but the screen is popped only
     * on a valid code, so the user stays on the form after a failure.
     */
    public void savePreferencesCallback(Object caller, Object response) {
        DemographicPreferencesModel.getInstance().setList((DemographicPreferencesModel) response);

        showToast(DemographicPreferencesModel.getInstance().response.message);

        if (ServiceUtil.isValidCode(DemographicPreferencesModel.getInstance().response.code)) {
            popupBackDefault();
        }
    }

    /**
     * The base class is given the id of the bottom button bar when the keyboard is shown or
     * hidden.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }
}
