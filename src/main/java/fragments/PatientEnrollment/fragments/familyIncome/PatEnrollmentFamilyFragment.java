/*
 * Android fragment screen for adding a family member during patient enrollment. It collects the
 * relationship, name, address, phone numbers and a list of income entries, validates them, and
 * passes copies to two list singletons. All draft data lives in the PatEnrollmentFamilyMemberData
 * singleton returned by getAddModel. The spinner, autocomplete and zip listeners write into it as
 * the user edits, populateData reads it back into the views 300 ms after they are built, and
 * saveData copies the remaining fields into it before cloning. Income rows are edited in a dialog
 * that either changes an existing IncomeData or adds a new one, and the draft is cleared after
 * saving and again in onDestroyView.
 */
package fragments.PatientEnrollment.fragments.familyIncome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.fragments.PatEnrollmentProfileFragment;
import fragments.PatientEnrollment.fragments.familyIncome.adapters.PatFamilyRvAdapter;
import fragments.PatientEnrollment.fragments.familyIncome.models.IncomeData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;

import talleVia.utils.CallingUtil;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class PatEnrollmentFamilyFragment extends CCMWizardBaseFragment implements View.OnClickListener, PatEnrollmentFragListener {

    private static final String TAG = "PatEnrollmentFamilyFragment::: ";

    private EditText mEtFirstName, mEtLastName, mEtAddressLine1, mEtCity, mEtZipCode,
            mEtHomePhone, mEtMobileNumber, mEtWorkPhone, mEtExt;
    private MaterialSpinner mSpRelationship;
    private AutoCompleteTextView mStateAutoComp;
    private LinearLayout mIncomeHeaderLayout;
    private RecyclerView mIncomeRv;
    private PatFamilyRvAdapter mPatFamilyRvAdapter;
    /**
     * Filled by the phone mask listeners set up in initViews rather than read from the EditTexts.
     * saveData validates these fields, and saveDataInModel copies each one into the model only
     * when it passes isPhoneNumberLimitValid.
     */
    private String mMobileNumber, mPhoneNumber, mWorkNumber;
    /**
     * Id of the income period picked in the dialog's spinner. It is a fragment field rather than a
     * dialog local, so the value left by an earlier dialog is still set when the next dialog
     * opens, until a new pick or the spinner's cross click replaces it.
     */
    private String mPeriodSlug = NONE;

    public static PatEnrollmentFamilyFragment newInstance() {
        return new PatEnrollmentFamilyFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_pat_enrollment_family, container, false);
        // AQuery is bound to the inflated layout, so later id lookups in initViews and
        // onViewCreated resolve inside this fragment's view.
        mAQuery = new AQuery(getActivity(), layout);
        return layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
    }

    /**
     * Builds every input through the Util helpers and attaches listeners. Zip and state write
     * straight into the model, while the three phone fields write into fragment fields. It then
     * sets up the income header and list, and defers filling the views from the model to
     * populateData.
     */
    private void initViews() {
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.first_name), R.id.etFirstName, 0, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.last_name), R.id.etLastName, 0, true);
        mEtAddressLine1 = Util.getFloatingLabelInput(mAQuery, getStr(R.string.address), R.id.etAddressLine1, 0, false);
        mEtCity = Util.getFloatingLabelInput(mAQuery, getStr(R.string.city), R.id.etCity, 0, false);

        mEtZipCode = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.zip_code), R.id.et_zip, 0, false);
        // The zip value goes directly into the model's postalCode, which is why saveData validates
        // getAddModel().postalCode instead of the text in mEtZipCode.
        PhoneNumberMaskUtil.setZipCodeMaskListener(mEtZipCode, NONE, postalCode -> getAddModel().postalCode = postalCode);

        mEtMobileNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.mobile), R.id.etMobileNo, 0, false);
        mEtHomePhone = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.home), R.id.etHomeNo, 0, false);
        mEtWorkPhone = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.work), R.id.etWorkNo, 0, false);
        mEtExt = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.ext_short), R.id.etWorkExt, 3, false);

        PhoneNumberMaskUtil.setMaskListener(mEtMobileNumber, NONE, mobileNumber -> mMobileNumber = mobileNumber);
        PhoneNumberMaskUtil.setMaskListener(mEtHomePhone, NONE, phoneNumber -> mPhoneNumber = phoneNumber);
        PhoneNumberMaskUtil.setMaskListener(mEtWorkPhone, NONE, workNumber -> mWorkNumber = workNumber);
        // The phone-required notice is hidden because saveData checks each phone number only when
        // it is non-empty, so none of them is mandatory here.
        goneView(mAQuery, R.id.tv_require_phone);

        setSpinners();

        mStateAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spinnerState, getStr(R.string.state), false);
        // A pick stores the StateData id in the model. saveData later checks the autocomplete text
        // against the same list of state ids.
        AutoCompleteUtil.setWithLocalData(getAct(), mStateAutoComp, PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.STATE), NONE, o -> getAddModel().state = ((PatMetaModel.StateData) ((SpinnerItem) o).dataItem).id);

        //setting header layout for income recyclerview
        mIncomeHeaderLayout = (LinearLayout) mAQuery.id(R.id.income_layout_header).getView();
        TextView tvLabel = mIncomeHeaderLayout.findViewById(R.id.addPlusTitleTv);
        tvLabel.setText(R.string.income);
        // Passing null opens the income dialog in create mode, which appends a new IncomeData
        // instead of editing one.
        mIncomeHeaderLayout.findViewById(R.id.addPlusImgV).setOnClickListener(view -> showIncomeDialog(null));

        mIncomeRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mIncomeRv);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // populateData runs after 300 ms on the UI handler. Because setRvAdapter is first called
        // there, mPatFamilyRvAdapter stays null until that delayed call runs.
        mUiHandler.postDelayed(this::populateData, 300);
    }

    /**
     * Copies the draft model back into the views. Zip and phone values go through
     * PhoneNumberMaskUtil so they show in masked form, and the state falls back to NONE when the
     * model has no valid value. Finally it builds the income list adapter.
     */
    private void populateData() {
        if (getAddModel().getSelectedRelation() != null)
            SpinnerUtil.setSpinnerDefaultData(mSpRelationship, getAddModel().getSelectedRelation().title);

        mEtFirstName.setText(TextUtils.getValidText(getAddModel().fName));
        mEtLastName.setText(TextUtils.getValidText(getAddModel().lName));
        mEtAddressLine1.setText(TextUtils.getValidText(getAddModel().street));
        mEtCity.setText(TextUtils.getValidText(getAddModel().city));

        mEtZipCode.setText(PhoneNumberMaskUtil.getZipCodeMaskedText(getAddModel().postalCode));

        mEtHomePhone.setText(PhoneNumberMaskUtil.getMaskedText10Digit(getAddModel().homePhone));
        mEtWorkPhone.setText(PhoneNumberMaskUtil.getMaskedText10Digit(getAddModel().workPhone));
        mEtExt.setText(TextUtils.getValidText(getAddModel().workPhoneExt));
        mEtMobileNumber.setText(PhoneNumberMaskUtil.getMaskedText10Digit(getAddModel().mobileNumber));
        String state = NONE;
        if (TextUtils.isValidValues(getAddModel().state)) {
            state = getAddModel().state;
        }
        mStateAutoComp.setText(state);
        setRvAdapter();
    }

    /**
     * Besides building the relationship spinner, this picks a default country. When the model has
     * none and the COUNTRY spinner data holds exactly one item, that item's title becomes the
     * country, so a single-country list needs no user choice.
     */
    private void setSpinners() {
        String etRelationship = getStr(R.string.relationship);
        mSpRelationship = SpinnerUtil.getCustomSpinner(getAct(), etRelationship, R.id.sp_relationship, true, null);
        setSpinnerAdapter(mSpRelationship, PatEnrollmentProfileFragment.SpinnerOptions.FAMILY_RELATIONSHIP);
        if (getAddModel().country == null) {
            ArrayList<SpinnerItem> spinnerArrayList = PatientEnrollmentUtil.getSpinnerData(PatEnrollmentProfileFragment.SpinnerOptions.COUNTRY);
            if (ListUtil.isSizeOne(spinnerArrayList))
                getAddModel().country = ((InsUtilModel.Data) spinnerArrayList.get(0).dataItem).title;
        }
    }

    /**
     * The selection callback branches on key. Only TITLE and FAMILY_RELATIONSHIP write into the
     * model, and this file calls it only with FAMILY_RELATIONSHIP, so the relationship pick is
     * what saveData's familyRelation check depends on.
     */
    private void setSpinnerAdapter(MaterialSpinner materialSpinner, PatEnrollmentProfileFragment.SpinnerOptions key) {
        ArrayList<SpinnerItem> data = PatientEnrollmentUtil.getSpinnerData(key);
        SpinnerUtil.setSpinnerAdapter(getActivity(), materialSpinner, data, item -> {
            switch (key) {
                case TITLE:
                    getAddModel().title = ((InsUtilModel.Data) item.dataItem).title;
                    break;
                case FAMILY_RELATIONSHIP:
                    getAddModel().setSelectedRelation((InsUtilModel.Data) item.dataItem);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Creates a fresh adapter over the model's income list each time it is called, from
     * populateData and after a new income entry is added. Each row's view tag carries its
     * IncomeData, so a row click opens the dialog in edit mode for that object.
     */
    private void setRvAdapter() {
        mPatFamilyRvAdapter = new PatFamilyRvAdapter(getAct(), getAddModel().getIncomeData());
        mIncomeRv.setAdapter(mPatFamilyRvAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mIncomeRv);
        mPatFamilyRvAdapter.setOnItemClickListener(view -> {
            IncomeData incomeData = (IncomeData) view.getTag();
            showIncomeDialog(incomeData);
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            saveData();
        }
    }

    /**
     * Checks run in a fixed order: relationship, first name, last name, state, zip, then home,
     * mobile and work phone. The first failure shows a toast and returns before anything is
     * written, so the model and the list singletons are untouched.
     */
    public void saveData() {

        if (getAddModel().familyRelation == null) {
            showToast(getString(R.string.select_relationship));
            return;
        }

        String fName = TextUtils.getFieldText(mEtFirstName);
        if (!TextUtils.isTextValid(fName)) {
            showToast(getStr(R.string.first_name_invalid));
            return;
        }

        String lName = TextUtils.getFieldText(mEtLastName);
        if (!TextUtils.isTextValid(lName)) {
            showToast(getStr(R.string.last_name_invalid));
            return;
        }

        if (TextUtils.isValidValues(getAddModel().state)) {
            // Runs only when the model holds a state. The typed autocomplete text must equal the
            // id of some entry in PatMetaModel's state list, and that list must pass isStateValid.
            // For example, text "TX" passes only if a state entry has id "TX".
            if (!(PatMetaModel.getInstance().isStateValid() && PatMetaModel.getInstance().response.data.state.stream().anyMatch(f -> TextUtils.areTwoStringEqual(f.id, TextUtils.getFieldText(mStateAutoComp))))) {
                showToast(getStr(R.string.invalid_state));
                return;
            }
        }

        String zipCode = getAddModel().postalCode;

        if (TextUtils.isValidValues(zipCode)) {
            // Only a trimmed length of 5 or 9 is accepted. For example, "12345" and "123456789"
            // pass, while "1234567" shows the invalid zip toast.
            if (!(zipCode.trim().length() == 5 || (zipCode.trim().length() == 9))) {
                showToast(getStr(R.string.invalid_zip_code));
                return;
            } else Logger.log("Valid ZipCode");
        }

        //Home phone number
        if (TextUtils.isValidValues(mPhoneNumber)) {
            if (!TextUtils.isPhoneNumberLimitValid(mPhoneNumber)) {
                showToast(getStr(R.string.invalid_phone_number));
                return;
            }
        }

        //Mobile number
        if (TextUtils.isValidValues(mMobileNumber)) {
            if (!TextUtils.isPhoneNumberLimitValid(mMobileNumber)) {
                showToast(getStr(R.string.invalid_mobile_no));
                return;
            }
        }

        //Work number
        if (TextUtils.isValidValues(mWorkNumber)) {
            if (!TextUtils.isPhoneNumberLimitValid(mWorkNumber)) {
                showToast(getStr(R.string.invalid_work_no));
                return;
            }
        }

        saveDataInModel();

        // The flag is set before cloning so both copies carry it. Each list gets its own clone,
        // and the shared instance is cleared only afterwards; clearing first would hand both lists
        // an empty member.
        getAddModel().isNewOrUpdated = true;
        PatEnrollmentFamilyListModel.getInstance().addItem(getAddModel().clone());
        PatEnrollmentFamilyIncomeListModel.getInstance().addItem(getAddModel().clone());
        getAddModel().onClearData();
        popupBack();
    }

    /**
     * Every read and write of the draft in this fragment goes through this accessor. It returns
     * the process-wide singleton, so the view listeners, the dialog and saveData all work on the
     * same object.
     */
    private synchronized PatEnrollmentFamilyMemberData getAddModel() {
        return PatEnrollmentFamilyMemberData.getInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called from onDestroy to drop the keep-screen-on flag held by CallingUtil.
     */
    private void clearWakeLockFlag() {
        CallingUtil.getInstance().clearScreenOnFlag();
    }


    /**
     * Text fields are copied as they are, but each phone number is stored only if it passes the
     * length check. The work extension is stored only together with a valid work phone. Income
     * data is replaced only when the adapter exists and its list passes isValidArrayList, so an
     * empty list leaves the model's existing income untouched.
     */
    @Override
    public void saveDataInModel() {
        getAddModel().fName = TextUtils.getFieldText(mEtFirstName);
        getAddModel().lName = TextUtils.getFieldText(mEtLastName);
        getAddModel().street = TextUtils.getFieldText(mEtAddressLine1);
        getAddModel().city = TextUtils.getFieldText(mEtCity);
        if (TextUtils.isPhoneNumberLimitValid(mPhoneNumber))
            getAddModel().homePhone = mPhoneNumber;
        if (TextUtils.isPhoneNumberLimitValid(mMobileNumber))
            getAddModel().mobileNumber = mMobileNumber;
        if (TextUtils.isPhoneNumberLimitValid(mWorkNumber)) {
            getAddModel().workPhone = mWorkNumber;
            getAddModel().workPhoneExt = TextUtils.getFieldText(mEtExt);
        }

        if (mPatFamilyRvAdapter != null && ListUtil.isValidArrayList(mPatFamilyRvAdapter.getDataList()))
            getAddModel().incomeData = mPatFamilyRvAdapter.getDataList();
    }

    @Override
    public void setAdapterOnSelected() {
        mUiHandler.postDelayed(() -> {
            isValidAct();
        }, 300);
    }

    @Override
    public void onDestroy() {

        clearWakeLockFlag();
        super.onDestroy();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        KeyBoardUtil.hideKeyboard(mEtFirstName);
        // Clearing here means leaving by cancel or back discards any unsaved draft. After a save,
        // the model has already been cleared by saveData.
        getAddModel().onClearData();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text is posted and set only while isValidAct holds, so it is skipped if the
        // activity is no longer usable by the time the post runs.
        mUiHandler.post(() -> {
            if (isValidAct()) {
                setTitleBarBelowText(getStr(R.string.add_family_member));
            }
        });
    }

    /**
     * Inflates a fresh dialog layout on every call. A null incomeData means create, and a non-null
     * one is edited in place: the form is pre-filled from it and the save handler writes back into
     * the same object.
     */
    private void showIncomeDialog(IncomeData incomeData) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getAct());
        View alertLayout = getAct().getLayoutInflater().inflate(R.layout.dialog_add_income_dialog, null);
        alertDialogBuilder.setView(alertLayout);
        Dialog incomeDialog = alertDialogBuilder.create();

        AQuery dialogAquery = new AQuery(getAct(), alertLayout);

        EditText mEtMemberCount = Util.getNumberFloatingInput(dialogAquery, getStr(R.string.member_count), R.id.et_member_count, 0, false);
        CurrencyEditText mEtIncome = Util.getCurrencyFloatingInput(dialogAquery, getStr(R.string.income), R.id.et_income, 0, true);
        EditText mEtEffFrom;
        mEtEffFrom = Util.getDisableFloatingInput(dialogAquery, getStr(R.string.effective_from), R.id.et_effective_from, true, null, false);
        EditText mEtEffTo = Util.getDisableFloatingInput(dialogAquery, getStr(R.string.effective_to), R.id.et_effective_to, false, null, true);
        EditText mEtEmployer = Util.getFloatingLabelInput(dialogAquery, getStr(R.string.employer), R.id.et_employer, 0, false);

        //Setting On Click Listener on Effective From/To Views
        Util.setOnClickForDisabledViews(dialogAquery, R.id.et_effective_from, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEffFrom, false, false));

        Util.setOnClickForDisabledViews(dialogAquery, R.id.et_effective_to, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtEffTo, false, false));

        SpinnerCrossClickListener spinnerCrossClickListener = () -> mPeriodSlug = NONE;
        MaterialSpinner spinnerView = SpinnerUtil.getCustomSpinnerForDialog(getAct(), alertLayout, getStr(R.string.period), R.id.sp_period, true, spinnerCrossClickListener);
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerView, getPeriodData(), item -> {
            InsUtilModel.Data spinnerData = (InsUtilModel.Data) item.dataItem;
            if (spinnerData != null) {
                mPeriodSlug = spinnerData.id;
            }
        });

        dialogAquery.id(R.id.btnCancel).clicked(view -> {
            KeyBoardUtil.hideKeyboard(mEtEmployer);
            if (incomeDialog != null)
                incomeDialog.dismiss();
        });
        dialogAquery.id(R.id.btnSave).clicked(view -> {

            // Checks run in order: period, income, effective-from date, then date ordering. Income
            // is tested by turning getNumericValue into text before isTextValid, and the first
            // failure keeps the dialog open.
            if (!TextUtils.isTextValid(mPeriodSlug)) {
                showToast(getStr(R.string.invalid_period));
                return;
            }

            if (!TextUtils.isTextValid(mEtIncome.getNumericValue() + NONE)) {
                showToast(getStr(R.string.invalid_income));
                return;
            }

            if (!TextUtils.isTextValid(TextUtils.getFieldText(mEtEffFrom))) {
                showToast(getStr(R.string.invalid_effectice_from_date));
                return;
            }

            // The effective-to date is optional. When it is filled in, a start date later than it,
            // as judged by isStartDateGreater, is rejected.
            if (TextUtils.isTextValid(TextUtils.getFieldText(mEtEffTo)) && DateTimeUtil.isStartDateGreater(mEtEffFrom, mEtEffTo)) {
                showToast(getStr(R.string.effecttive_date_less_than_effective_to_msg));
                return;
            }

            // An edited entry is the same object held in the adapter's list, so
            // notifyDataSetChanged is enough to refresh it. A new entry is added to the model, and
            // the adapter is rebuilt from getIncomeData so the row appears.
            if (incomeData != null) {
                incomeData.period = TextUtils.getValidText(mPeriodSlug);
                incomeData.income = mEtIncome.getNumericValue() + NONE;
                incomeData.setEffectiveFrom(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(mEtEffFrom)));
                incomeData.setEffectiveTo(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(mEtEffTo)));
                incomeData.employer = TextUtils.getFieldText(mEtEmployer);
                incomeData.memberCount = TextUtils.getFieldText(mEtMemberCount);

                if (mPatFamilyRvAdapter != null)
                    mPatFamilyRvAdapter.notifyDataSetChanged();
            } else {
                IncomeData newIncomeData = new IncomeData();
                newIncomeData.period = TextUtils.getValidText(mPeriodSlug);
                newIncomeData.income = mEtIncome.getNumericValue() + NONE;
                newIncomeData.setEffectiveFrom(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(mEtEffFrom)));
                newIncomeData.setEffectiveTo(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(mEtEffTo)));
                newIncomeData.employer = TextUtils.getFieldText(mEtEmployer);
                newIncomeData.memberCount = TextUtils.getFieldText(mEtMemberCount);

                getAddModel().addIncomeData(newIncomeData);
                setRvAdapter();
            }
            KeyBoardUtil.hideKeyboard(mEtEmployer);

            if (incomeDialog != null)
                incomeDialog.dismiss();
        });

        // Pre-filling happens after the listeners are attached. The period spinner is set only if
        // PatMetaModel can resolve the stored period id, and otherwise it stays blank.
        if (incomeData != null) {
            mEtMemberCount.setText(incomeData.memberCount);
            mEtIncome.setText(incomeData.income);
            InsUtilModel.Data period = PatMetaModel.getInstance().getPeriodById(incomeData.period);
            if (period != null)
                SpinnerUtil.setSpinnerDefaultData(spinnerView, TextUtils.getValidText(period.toString()));

            mEtEffFrom.setText(incomeData.getEffectiveFrom());
            mEtEffTo.setText(incomeData.getEffectiveTo());
            mEtEmployer.setText(incomeData.employer);
        }

        // The dialog can be dismissed by tapping outside; that path saves nothing, the same as the
        // cancel button.
        incomeDialog.setCanceledOnTouchOutside(true);
        DialogUtil.show(incomeDialog, getAct());
    }

    /**
     * Reads incomePeriod from PatMetaModel's response, so the response and its data must be loaded
     * before the income dialog opens.
     */
    private ArrayList<SpinnerItem> getPeriodData() {
        return SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.incomePeriod);
    }

}
