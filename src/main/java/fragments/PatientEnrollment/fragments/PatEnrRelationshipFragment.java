/*
 * Opening screen of patient enrollment that asks whether the patient or a relative is filling in
 * the form, and for a relative collects the relationship, name, phone numbers and contact type.
 * For a new enrollment, onCreate may load the enrollment summary to set whether the demographics
 * section is shown. onViewCreated waits for valid patient meta settings, loading them if needed,
 * before initViews wires the views. Mask listeners feed the three phone fields, and saveData
 * validates them and copies the answers into the shared AddPatEnrollmentProfileModel. It then
 * replaces this screen with the enrollment wizard pager, while back or cancel always asks for
 * confirmation first.
 */
package fragments.PatientEnrollment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentProfileModel;
import fragments.PatientEnrollment.models.PatEnrollmentSummaryModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;

import org.evsarix.carecinch.R;

import util.LocalizationManager;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class PatEnrRelationshipFragment extends BaseFragment {

    private static final String TAG = "PatEnrRelationshipFrag::: ";

    private RadioButton mRbPatientSelf;
    private RadioButton mRbPatientRelative;
    private EditText mEtFirstName, mEtLastName;
    private MaterialSpinner mSpRelationship;
    private EditText mEtPhoneNumber;
    private EditText mEtHomeNumber;
    private EditText mEtWorkNumber;
    private EditText mEtWorkExtension;
    /**
     * Filled only by the mask listeners from setPhoneNumberMasks and null until each listener
     * first fires; saveData reads these rather than the EditText text.
     */
    private String mMobileNumber, mHomeNumber, mWorkNumber;
    private MaterialSpinner mSpContactType;
    /**
     * Null means no relationship is picked, which keeps the relative section hidden and fails
     * saveData when Relative is checked.
     */
    private InsUtilModel.Data mSelectedRelationship;
    private InsUtilModel.Data mSelectedContactType;
    /**
     * Assigned in onCreateOptionsMenu; updateHints reaches it only through the language dialog,
     * which this menu item opens.
     */
    private MenuItem changeLangMenuItem;

    public static PatEnrRelationshipFragment newInstance() {
        return new PatEnrRelationshipFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu so only this screen's menu entries show.
        menu.clear();
        inflater.inflate(R.menu.pse_pager_menu, menu);
        changeLangMenuItem = menu.findItem(R.id.action_change_lang);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Other items go to the superclass; the language dialog calls updateHints back so visible
        // text is redrawn in the new language.
        if (id != R.id.action_change_lang) return super.onOptionsItemSelected(item);
        PatientEnrollmentUtil.getInstance().showLanguageDialog(getAct(), this::updateHints);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language menu is enabled only when AppData reports isFqhcPractice.
        setHasOptionsMenu(AppData.getInstance().isFqhcPractice());
        if (PatientEnrollmentUtil.getInstance().isNewEnrollment())
            PatientEnrollmentUtil.getInstance().loadPatEnrollmentSummary(
                    getAct(), true, false, isLoaded -> {
                        // Acts only when the summary's code and data are both valid; a summary
                        // without a location leaves the demographics flag unchanged.
                        if (ServiceUtil.isValidCode(PatEnrollmentSummaryModel.getInstance().response.code) &&
                                PatEnrollmentSummaryModel.getInstance().isDataValid()) {
                            if (PatEnrollmentSummaryModel.getInstance().response.data.location == null) return;
                            AddPatEnrollmentProfileModel.getInstance().setShowDemographicsSec(
                                    PatEnrollmentSummaryModel.getInstance().response.data.location.isShowSocialDemographics());
                        }
                    });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_enrollment_relationship, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view lookup in this class goes through this AQuery bound to the inflated view.
        mAQuery = new AQuery(getAct(), view);

        // initViews runs only once patient meta settings are valid; otherwise they are loaded
        // first and initViews runs in the callback whatever isLoaded reports.
        if (PatMetaModel.getInstance().isDataValid()) {
            log(TAG + "onViewCreated: data valid");
            initViews();
        } else {
            log(TAG + "onViewCreated: data invalid");
            PatientEnrollmentUtil.getInstance().loadPatMetaSettings(getAct(), false, true, isLoaded -> {
                log(TAG + "onViewCreated: data loaded");
                initViews();
            });
        }
    }

    /**
     * Reapplies each visible label after a language change. It uses mSpRelationship and
     * changeLangMenuItem, so it must run only after both initViews and menu creation.
     */
    public void updateHints() {

        ((AQuery) mAQuery.id(R.id.tv_welcome)).text(R.string.welcome);
        ((AQuery) mAQuery.id(R.id.tv_who_is_filling_form)).text(R.string.who_is_filling_the_form);
        ((AQuery) mAQuery.id(R.id.rb_patient_self)).text(R.string.i_m_the_patient_myself);
        ((AQuery) mAQuery.id(R.id.rb_patient_relative)).text(R.string.i_m_the);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.first_name), R.id.etFirstName, true);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.last_name), R.id.etLastName, true);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.mobile), R.id.etMobileNo, true);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.home), R.id.etHomeNo, false);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.work), R.id.etWorkNo, false);
        Util.setFloatingHintOnly(mAQuery, getStr(R.string.ext_short), R.id.etWorkExt, false);
        SpinnerUtil.updateRequiredToOptional(getAct(), getStr(R.string.contact_type), R.id.sp_contact_type, true);

        mSpRelationship.setHint(getStr(R.string.select));
        changeLangMenuItem.setTitle(R.string.change_language);
        ((AQuery) mAQuery.id(R.id.btnSave)).text(R.string.save);
        ((AQuery) mAQuery.id(R.id.btnCancel)).text(com.zaltero.sdk.R.string.cancel);
        setWizardTitle();
    }

    /**
     * Both radio buttons are checked and unchecked by hand in their click listeners, so the two
     * stay exclusive regardless of layout grouping.
     */
    private void initViews() {
        mRbPatientSelf = (RadioButton) mAQuery.id(R.id.rb_patient_self).getView();
        mRbPatientRelative = (RadioButton) mAQuery.id(R.id.rb_patient_relative).getView();

        mRbPatientSelf.setOnClickListener(v -> {
            mRbPatientSelf.setChecked(true);
            mRbPatientRelative.setChecked(false);
            // The spinner is enabled or disabled first so showHideRelativeView sees the radio
            // state that was just set.
            setRelationshipSpinner();
            showHideRelativeView();
        });

        mRbPatientRelative.setOnClickListener(v -> {
            mRbPatientRelative.setChecked(true);
            mRbPatientSelf.setChecked(false);
            setRelationshipSpinner();
            showHideRelativeView();
            // Posting to the UI handler opens the dropdown after the current click finishes; it
            // opens only while no relationship has been chosen.
            if (mSelectedRelationship == null) {
                mUiHandler.post(() -> mSpRelationship.showDropDown());
            }
        });

        mEtFirstName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.first_name), R.id.etFirstName, 0, true);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, getStr(R.string.last_name), R.id.etLastName, 0, true);

        mEtPhoneNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.mobile), R.id.etMobileNo, 0, true);
        mEtHomeNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.home), R.id.etHomeNo, 0, false);
        mEtWorkNumber = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.work), R.id.etWorkNo, 0, false);
        mEtWorkExtension = Util.getPhoneFloatingInput(mAQuery, getStr(R.string.ext_short), R.id.etWorkExt, 3, false);

        // Must follow the four assignments above because the listeners attach to those EditTexts.
        setPhoneNumberMasks();

        // No label is passed; setRelationshipSpinner then enables or disables it from whichever
        // radio button is checked at this point.
        mSpRelationship = SpinnerUtil.getCustomSpinner(getAct(), NONE, R.id.sp_relationship, false, null);
        mSpRelationship.setHint(getStr(R.string.select));
        setRelationshipSpinner();
        mSpContactType = SpinnerUtil.getCustomSpinner(getAct(), getStr(R.string.contact_type), R.id.sp_contact_type, true, null);
        SpinnerUtil.setSpinnerAdapter(
                getAct(), mSpContactType, PatientEnrollmentUtil.getSpinnerData(
                        PatEnrollmentProfileFragment.SpinnerOptions.CONTACT_TYPE), item -> {
                    // The chosen contact type is kept here; saveData requires it when Relative is
                    // checked.
                    mSelectedContactType = (InsUtilModel.Data) item.dataItem;
                });

        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> saveData());
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> showCancelDialog());


    }

    private void showCancelDialog() {
        // On accept the drawers are unlocked, the lock screen cleared and the language reset
        // before leaving. super.onCustomBackPress is used because this class's own override would
        // only show this dialog again.
        DialogUtil.showConformationDialog(getAct(), getStr(R.string.confirmation), getString(R.string.end_wizard_msg),
                button -> {
                    if (DialogUtil.isAccept(button)) {
                        NavToolBar.getInstance().unLockDrawers();
                        LockScreen.getInstance(getAct()).lockScreenNoLockScreen();
                        LocalizationManager.resetToDefaultLanguage(getAct());
                        super.onCustomBackPress();
                    }
                });
    }

    private void showHideRelativeView() {
        // Shown only when a relationship is chosen and Self is not checked; picking Relative alone
        // keeps it hidden until the spinner reports a selection.
        if (mSelectedRelationship != null && !mRbPatientSelf.isChecked())
            showView(mAQuery, R.id.ll_relative_info);
        else goneView(mAQuery, R.id.ll_relative_info);
    }

    /**
     * Checks run in order and the first failure shows a toast and returns. When Self is checked,
     * only the local relationship is cleared and no relation field of the shared model is written.
     */
    private void saveData() {
        AddPatEnrollmentProfileModel instance = AddPatEnrollmentProfileModel.getInstance();
        if (mRbPatientRelative.isChecked()) {
            if (mSelectedRelationship == null) {
                showToast(getString(R.string.invalid_relationship));
                return;
            }
            if (!TextUtils.isValidEtString(mEtFirstName)) {
                showToast(getStr(R.string.first_name_invalid));
                return;
            }
            if (!TextUtils.isValidEtString(mEtLastName)) {
                showToast(getStr(R.string.last_name_invalid));
                return;
            }
            // Mobile is required and length-checked, while work and home are checked only when
            // non-empty; a blank home number passes, but a non-empty work number that fails the
            // length check stops the save.
            if (!TextUtils.isValidValues(mMobileNumber) || !TextUtils.isPhoneNumberLimitValid(mMobileNumber)) {
                showToast(getStr(R.string.invalid_mobile_no));
                return;
            }
            if (TextUtils.isValidValues(mWorkNumber) && !TextUtils.isPhoneNumberLimitValid(mWorkNumber)) {
                showToast(getStr(R.string.invalid_work_no));
                return;
            }
            if (TextUtils.isValidValues(mHomeNumber) && !TextUtils.isPhoneNumberLimitValid(mHomeNumber)) {
                showToast(getStr(R.string.invalid_home_number));
                return;
            }

            if (mSelectedContactType == null) {
                showToast(getStr(R.string.invalid_contact_type));
                return;
            }

            instance.mSelectedRelationship = mSelectedRelationship;
            instance.selectedContactType = mSelectedContactType;
            instance.relationFName = TextUtils.getFieldText(mEtFirstName);
            instance.relationLName = TextUtils.getFieldText(mEtLastName);
            instance.relationHomePhone = mHomeNumber;
            instance.relationMobilePhone = mMobileNumber;
            instance.relationWorkPhone = mWorkNumber;
            // The extension is kept only alongside a work number; without one it is stored as
            // NONE.
            instance.relationWorkExt = TextUtils.isValidValues(mWorkNumber) ? TextUtils.getFieldText(mEtWorkExtension) : NONE;
        } else mSelectedRelationship = null;

        // This screen is popped before the pager is pushed, and the pager is registered in
        // PatientEnrollmentUtil so later steps such as the consent screen can route back presses
        // to it.
        popupBack();
        PatientEnrollmentWizardPagerFragment fragment = PatientEnrollmentWizardPagerFragment.newInstance();
        PatientEnrollmentUtil.setPatEnrWizardInstance(fragment);
        pushScreen(fragment);
    }

    /**
     * For Self the spinner is disabled; otherwise the adapter is set again on each call, and a
     * selection stores the item and re-evaluates the relative section.
     */
    private void setRelationshipSpinner() {
        if (mRbPatientSelf.isChecked()) {
            SpinnerUtil.disableSpinner(getAct(), mSpRelationship);
        } else {
            SpinnerUtil.setSpinnerAdapter(
                    getAct(), mSpRelationship, PatientEnrollmentUtil.getSpinnerData(
                            PatEnrollmentProfileFragment.SpinnerOptions.RELATIONSHIP), item -> {
                        mSelectedRelationship = (InsUtilModel.Data) item.dataItem;
                        showHideRelativeView();
                    });
        }
    }

    /**
     * Each listener only copies the value it reports into its field, so validation in saveData
     * depends on these callbacks.
     */
    private void setPhoneNumberMasks() {
        PhoneNumberMaskUtil.setMaskListener(mEtPhoneNumber, NONE, mobileNumber ->
                mMobileNumber = mobileNumber);
        PhoneNumberMaskUtil.setMaskListener(mEtHomeNumber, NONE, homeNumber ->
                mHomeNumber = homeNumber);
        PhoneNumberMaskUtil.setMaskListener(mEtWorkNumber, NONE, workNumber ->
                mWorkNumber = workNumber);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Keyboard visibility is handled against the bottom button bar.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The wizard locks the drawers here; in this class they are unlocked only when the cancel
        // dialog is accepted.
        NavToolBar.getInstance().setNavActivity(getAct());
        NavToolBar.getInstance().hideTopMenuButton();
        NavToolBar.getInstance().lockDrawers();
        setWizardTitle();
    }

    private void setWizardTitle() {
        setActionBarTitle(getStr(R.string.patient_enrollment), null, false);
    }

    @Override
    public void onDestroyView() {
        // The title bar text is hidden before the superclass tears the view down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        // Back always goes through the confirmation dialog instead of leaving directly.
        showCancelDialog();
    }
}
