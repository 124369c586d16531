/*
 * Android form screen that adds, updates or maps one allergy for the patient held in AppData. The
 * arguments carry an optional PatientAllergy and a navigation direction. No allergy means add
 * mode; an allergy switches to edit mode, and its values are filled in a moment after the views
 * are built. The severity, type and reaction spinners read the AllergySettingsModel singleton, and
 * choosing a type rebuilds the URL that the allergy search box queries. Saving takes one of three
 * routes, chosen by the direction: a provider note checks for duplicates and then updates the open
 * note form; a referral keeps the data in memory with no request; every other direction sends JSON
 * through AllergyService and handles the reply in a callback named by string.
 */
package fragments.Allergies.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.Allergies.AllergyEnum;
import fragments.Allergies.AllergyService;
import fragments.Allergies.models.AddAllergyModel;
import fragments.Allergies.models.Allergy;
import fragments.Allergies.models.AllergySettingsModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.Allergies.models.TypesData;
import fragments.BaseFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.Referral.ReferralUtil;
import fragments.Referral.model.AddReferralsModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.eRx.MedUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.allergies.AllergyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddAllergyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key for the serialized PatientAllergy; onCreate reads it back together with
     * CCMUtils.DIRECTION_KEY.
     */
    private static final String KEY_SELECTED_ALLERGY = "keySelectedAllergy";

    private MaterialSpinner mSeveritySpinner, mAllergyTypeSpinner, mReactionsSpinner;
    private EditText mOnsetDateEditText, mCommentsEditText, mUpdatedEt, mEtRefDate;
    private AutoCompleteTextView mAllergyAutoComplete;
    private AutoCompleteAdapterUtil adapterUtil;
    /**
     * Current spinner choices: key is the code sent to the server or to referrals, and value is
     * the display label. Each is null until the user picks an entry or the prefill sets it, and
     * the isValid checks also require a non-null key.
     */
    private TypesData mSelectedSeverity, mSelectedAllergyType, mSelectedReaction;
    private AQuery mAQuery;
    private AllergyService mAllergyService;
    /**
     * Coded allergy picked from the search suggestions, or rebuilt from the passed allergy when
     * that has a code. Changing the type or resetting the form clears it, and
     * savePatientAllergyAPI refuses to save while it is null.
     */
    private Allergy searchedAllergy;
    /**
     * Null means add mode. saveAllergyForNote creates an instance when it is still null.
     */
    private PatientAllergy mSelectedAllergy;
    private String mNavigationDirection = "", mRefDate = "";
    /**
     * Set by onClick before each save; handleSaveMore reads it to choose between leaving the
     * screen and clearing the form for another entry.
     */
    private boolean mSaveAddMore = false;

    /**
     * Pass a null allergy to open the form in add mode; the direction string later selects the
     * save route and the request flags.
     */
    public static AddAllergyFragment newInstance(PatientAllergy allergy, String naviDirection) {
        AddAllergyFragment addAllergyFragment = new AddAllergyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SELECTED_ALLERGY, allergy);
        bundle.putString(CCMUtils.DIRECTION_KEY, naviDirection);
        addAllergyFragment.setArguments(bundle);

        return addAllergyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient's pid is used in the search URL, in the request payloads and in the
        // duplicate check.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mAllergyService = new AllergyService(getAct());
        adapterUtil = new AutoCompleteAdapterUtil();

        // When isValidArgs fails, mSelectedAllergy stays null and the screen acts as an add form.
        if (isValidArgs()) {
            mSelectedAllergy = (PatientAllergy) getSerialize(KEY_SELECTED_ALLERGY);
            mNavigationDirection = getArgStr(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Titles: "Map Allergy" for an allergy flagged forMap, "Update Allergy" for any other
        // passed allergy, and "Add Allergy" when none was passed. The referral check below
        // overrides the map title with "Update Allergy".
        setTitleBarBelowText(isValidAllergy() ? mSelectedAllergy.forMap ? "Map Allergy" : "Update Allergy" : "Add Allergy");
        if (ReferralUtil.isFromRefTCM(mNavigationDirection) && isValidAllergy()) {
            setTitleBarBelowText("Update Allergy");
        }
        // Speech input is turned off for the search, date and spinner fields and kept only for the
        // comments box.
        disableSpeechViewDelay(mAllergyAutoComplete, mOnsetDateEditText, mSeveritySpinner,
                mAllergyTypeSpinner, mReactionsSpinner, mAllergyAutoComplete);

        enableSpeechView(mCommentsEditText);
    }

    private boolean isValidAllergy() {
        return mSelectedAllergy != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_add_allergy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be bound to the inflated root before initViews, because every field lookup
        // goes through it.
        mAQuery = new AQuery(getAct(), view);
        initViews();
    }

    private void initViews() {
        mSeveritySpinner = getSpinner("Severity", R.id.spinnerSeverity, false, null);
        mAllergyTypeSpinner = getSpinner("Allergy Type", R.id.spinnerAllergyType, true, null);
        mReactionsSpinner = getSpinner("Reactions", R.id.spinnerReactions, false, null);
        mOnsetDateEditText = Util.getDisableFloatingInput(mAQuery, "Onset Date", R.id.etOnsetDate, false, null, true);
        mUpdatedEt = Util.getDisableFloatingInput(mAQuery, "Updated", R.id.etUpdated, false, null,false);
        mCommentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Comments",
                R.id.etAllergyComments, false);
        // Caps comment input at Constants.COMMENTS_LENGTH characters.
        mCommentsEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Constants.COMMENTS_LENGTH)});

        mAllergyAutoComplete = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery,
                R.id.tvSearchAllergy, "Search Allergy", true);
        // The referral date field always exists but stays hidden unless the direction is a
        // referral. Its picker listener converts the chosen MM/dd/yyyy text into yyyy-MM-dd.
        mEtRefDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.refDate, true, null,false);
        goneView(mAQuery, R.id.refDate);
        if (ReferralUtil.isFromRefTCM(mNavigationDirection)){
            showView(mAQuery, R.id.refDate);
            mEtRefDate.setOnClickListener(v -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtRefDate,
                        false, true);
                DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
                        mRefDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mEtRefDate.getText()+""));
            });
        }

        // In edit mode only one record is being changed, so the "save and add more" button is
        // hidden.
        if (isValidAllergy()) {
            goneView(mAQuery, R.id.btnSave);
        }
        // btnCancel is relabelled as the primary save button, and btnSave becomes "save and add
        // more". Both route to onClick.
        mAQuery.id(R.id.btnCancel).text("Save").clicked(this);
        mAQuery.id(R.id.btnSave).text(getStr(R.string.saveAddMore)).clicked(this);

        mOnsetDateEditText.setOnClickListener(v -> DateTimePickerUtil.getInstance()
                .showDatePickerDialog(getAct(), mOnsetDateEditText, false, true));

        setSpinnerData();
        setAllergyAutoCompleteTv();

        if (isValidAllergy()) {
            // Prefill runs 300 ms later on the UI handler, after setSpinnerData and
            // setAllergyAutoCompleteTv below have attached their adapters and listeners.
            mUiHandler.postDelayed(this::populateAllergyData, 300);
        }

        // The label reads "Update" only for a passed allergy that is not being mapped. Add and map
        // modes both show "Save".
        mAQuery.id(R.id.btnCancel).text(isValidAllergy() && !mSelectedAllergy.forMap ? "Update" : "Save");
    }

    /**
     * An allergy counts as stored on the server only when it has a non-empty id. This locks the
     * name and type fields in edit mode and decides whether a provider-note update goes to the
     * server or back to the create path.
     */
    private boolean isValidForEdit(PatientAllergy allergy) {
        return allergy != null && TextUtils.isTextValid(allergy.id);
    }

    /**
     * Fills the form from mSelectedAllergy, so it must run only when that field is non-null.
     * initViews guarantees this.
     */
    private void populateAllergyData() {
        if (TextUtils.isTextValid(mSelectedAllergy.name) || TextUtils.isTextValid(mSelectedAllergy.title)) {
            // Rebuilding searchedAllergy from a coded allergy lets the save pass its "select an
            // allergy" check without a new search.
            if (TextUtils.isValidValues(mSelectedAllergy.code)) {
                searchedAllergy = new Allergy();
                searchedAllergy.code = mSelectedAllergy.code;
                searchedAllergy.name = mSelectedAllergy.name;
                searchedAllergy.codeType = mSelectedAllergy.codeType;
                searchedAllergy.rxCUI = mSelectedAllergy.rxcui;
            }

            if (isValidForEdit(mSelectedAllergy) && mAllergyAutoComplete != null)
                mAllergyAutoComplete.setEnabled(false);
            // With no code, the name is set 300 ms later while search is still on, so the search
            // can run. The adapter callback then opens the dropdown, because isCodeEmpty is true,
            // and the user can pick a coded match.
            if (isCodeEmpty() && mAllergyAutoComplete != null)
                mAllergyAutoComplete.postDelayed(() -> {
                    if (mAllergyAutoComplete != null)
                        mAllergyAutoComplete.setText(getName());
                }, 300);
            else {
                // set the name without triggering a search
                adapterUtil.setSearchEnabled(false);
                if (mAllergyAutoComplete != null)
                    mAllergyAutoComplete.setText(getName());
                adapterUtil.setSearchEnabled(true);
            }
        }
        // getTypeData accepts either a settings value or a key, so stored severities show in the
        // spinner in either form.
        if (TextUtils.isValidValues(mSelectedAllergy.severity)) {
            mSelectedSeverity = getTypeData(AllergyEnum.SEVERITY, mSelectedAllergy.severity);
            SpinnerUtil.setSpinnerDefaultData(mSeveritySpinner, mSelectedSeverity.toString());
        }
        if (TextUtils.isValidValues(mSelectedAllergy.allergenType)) {
            mSelectedAllergyType = getTypeData(AllergyEnum.ALLERGEN_TYPE, mSelectedAllergy.allergenType);
            // For an allergy already stored on the server, the type is shown but locked, so the
            // search type cannot change.
            setAllergenType();
            if (isValidForEdit(mSelectedAllergy))
                SpinnerUtil.disableSpinner(getAct(), mAllergyTypeSpinner);
        }
        if (TextUtils.isValidValues(mSelectedAllergy.reaction)) {
            mSelectedReaction = getTypeData(AllergyEnum.REACTION, mSelectedAllergy.reaction);
            SpinnerUtil.setSpinnerDefaultData(mReactionsSpinner, mSelectedReaction.toString());
        }

        if (TextUtils.isTextValid(mSelectedAllergy.onsetDate)) {
            // The stored onset date is in server format and is converted for display;
            // getFormattedDate converts it back on save.
            mOnsetDateEditText.setText(DateTimeUtil.getDisplayDateF(mSelectedAllergy.onsetDate));
        }

        if (TextUtils.isTextValid(mSelectedAllergy.updated)) {
            // The Updated field appears only when the server sent a timestamp, and it is always
            // read-only.
            mAQuery.id(mUpdatedEt).text(DateTimeUtil.getDisplayDateServerSS(mSelectedAllergy.updated))
                    .enabled(false).visible();
        }

        if (TextUtils.isTextValid(mSelectedAllergy.comments)) {
            mCommentsEditText.setText(mSelectedAllergy.comments);
        }

        if (ReferralUtil.isFromRefTCM(mNavigationDirection)) {
            if(TextUtils.isTextValid(mSelectedAllergy.date)){
                mEtRefDate.setText(DateTimeUtil.getDisplayDate(mSelectedAllergy.date));
            }
        }
    }

    /**
     * True only in edit or map mode when the passed allergy has a blank code, meaning it still
     * needs a coded search match.
     */
    private boolean isCodeEmpty() {
        return isValidAllergy() && !TextUtils.isTextValid(mSelectedAllergy.code);
    }

    /**
     * The name is preferred and the title is the fallback; NONE is returned when there is no
     * passed allergy.
     */
    private String getName() {
        if (isValidAllergy())
            return TextUtils.isTextValid(mSelectedAllergy.name) ? mSelectedAllergy.name : mSelectedAllergy.title;
        else
            return NONE;
    }

    /**
     * Looks up the settings list for the key, matching the "value" field first and the "key" field
     * second. When settings are invalid or nothing matches, it builds an entry with key set to the
     * raw input and value set to its formatted text, so callers never get null. For example, a
     * stored "mild" missing from the list yields key "mild".
     */
    private TypesData getTypeData(AllergyEnum key, String value) {
        TypesData data = null;
        if (AllergySettingsModel.getInstance().isValidData()) {
            data = (TypesData) DataUtil.getObjByKV(getTypeData(key), "value", value);
            if (data == null)
                data = (TypesData) DataUtil.getObjByKV(getTypeData(key), "key", value);
        }

        if (data == null) {
            data = new TypesData();
            data.key = value;
            data.value = TextUtils.getFormatText(value);
        }

        return data;
    }

    /**
     * Returns the raw settings list behind each spinner, or an empty list for any other enum
     * constant.
     */
    private ArrayList<?> getTypeData(AllergyEnum key) {
        switch (key) {
            case SEVERITY:
                return AllergySettingsModel.getInstance().response.data.severities;
            case ALLERGEN_TYPE:
                return AllergySettingsModel.getInstance().response.data.allergenTypes;
            case REACTION:
                return AllergySettingsModel.getInstance().response.data.reactions;
        }

        return new ArrayList<>();
    }

    /**
     * Checks run in order: a picked allergy, then an allergy type, then, for referrals only, a
     * date that converts to server format. The first failure shows a toast and stops.
     */
    private void savePatientAllergyAPI() {
        if (!isValidSearchAllergy()) {
            showToast("Please select an allergy.");
            return;
        }

        if (!isValidAllergyType()) {
            showToast("Please select Allergy Type.");
            return;
        }

        if (ReferralUtil.isFromRefTCM(mNavigationDirection) &&
                !TextUtils.isTextValid(DateTimeUtil.getServerDate("" + mEtRefDate.getText()))) {
            showToast("Please enter a valid date");
            return;
        }

        // Provider-note route: AllergyUtil checks whether this name already exists for the patient
        // and stores the answer in AddAllergyModel. If a check is required and the user confirms,
        // a PatientAllergy with the existing id is filled from the form, added to the note without
        // leaving, and then sent as an update. If no check is needed, the allergy is added to the
        // note and the screen closes. A failing code shows the server message.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            AllergyUtil.getInstance().performAlreadyExist(getAct(), mSelectedPatient.pid,
                    TextUtils.getFieldText(mAllergyAutoComplete), () -> {
                        if (ServiceUtil.isValidCode(AddAllergyModel.getInstance().response.code)) {
                            if (AddAllergyModel.getInstance().isCheckRequired()) {
                                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                                        AddAllergyModel.getInstance().getMsg(), type -> {
                                            if (type == DialogUtil.CONFIRM_YES) {
                                                PatientAllergy updateAllergy = new PatientAllergy();
                                                updateAllergy.id = AddAllergyModel.getInstance().getId();
                                                updateAllergyItem(updateAllergy);
                                                saveAllergyForNote(false);
                                                updateAllergyData(updateAllergy);
                                            }
                                        });
                            } else saveAllergyForNote(true);
                        } else showToast(ServiceUtil.getServiceMsg(AddAllergyModel.getInstance().response.message));
                    });
            return;
        }

        // Request shape: {"data":[{field values}], "pid":..., "encounter":...}, plus the flags
        // below. JSON errors are logged, and the request is still sent with whatever was built.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            JSONObject valObj = new JSONObject();
            valObj.put("status_type", getStatus());
            valObj.put("comments", TextUtils.getFieldText(mCommentsEditText));
            valObj.put("reaction_type", "allergy");
            valObj.put("onset_date", getFormattedDate());
            // Optional fields are added only for valid choices, and keys are sent, not labels.
            if (isValidAllergyType())
                valObj.put("allergen_type", mSelectedAllergyType.key);
            if (isValidSeverity())
                valObj.put("severity", mSelectedSeverity.key);
            if (isValidReaction())
                valObj.put("reaction", mSelectedReaction.key);

            if (isValidSearchAllergy()) {
                valObj.put("code", searchedAllergy.code);
                valObj.put("code_type", searchedAllergy.codeType);
                valObj.put("name", searchedAllergy.name);
                valObj.put("rxcui", searchedAllergy.rxCUI);
                valObj.put("drug_rcopia_id", searchedAllergy.drugRcopiaId);
            }

            array.put(valObj);
            object.put("data", array);
            object.put("pid", mSelectedPatient.pid);
            // The encounter id depends on the direction: the RPM encounter with is_rpm, the last
            // CCM encounter with is_ccm for care plans, and otherwise the AWV encounter.
            if (RPMUtil.isFromRpm(mNavigationDirection)) {
                object.put("encounter", getPatRpmEncounterId());
                object.put("is_rpm", "1");
            } else if (CCMUtils.isFromCarePlan(mNavigationDirection)) {
                object.put("encounter", getPatLastCCMEncId());
                object.put("is_ccm", "1");
            } else {
                object.put("encounter", getPatAWVEncounterId());
            }
            EncounterUtil.addProviderNoteParam(mNavigationDirection, object);
            // Marks the record as not synced while MedUtil reports a demographics error.
            if (MedUtil.isDemographicsError()) {
                object.put("synced", "0");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Referrals are kept through saveAllergyForReferrals instead of a request. The add reply
        // reaches saveAllergyCallBack by name, so that public method's name must stay in step with
        // this string.
        if (ReferralUtil.isFromRefTCM(mNavigationDirection))
            saveAllergyForReferrals();
        else
            mAllergyService.addPatientAllergy(object, getPatPid(), new CallBack(this, "saveAllergyCallBack"), true);
    }

    /**
     * Edit mode writes the form onto mSelectedAllergy and closes the screen. Add mode builds a new
     * PatientAllergy and hands it to AddReferralsModel.addAllergy; only a false return continues
     * to handleSaveMore. Reaction and severity store both the key and the label. The reference
     * date goes through DateTimeUtil.getServerDate in edit mode and through an explicit MM/dd/yyyy
     * to yyyy-MM-dd conversion in add mode.
     */
    private void saveAllergyForReferrals() {
        if (isValidAllergy()){
            mSelectedAllergy.name = searchedAllergy.name;
            mSelectedAllergy.code = searchedAllergy.code;
            mSelectedAllergy.codeType = searchedAllergy.codeType;
            mSelectedAllergy.date = DateTimeUtil.getServerDate(TextUtils.getFieldText(mEtRefDate));
            if (isValidReaction()) {
                mSelectedAllergy.reaction = mSelectedReaction.key;
                mSelectedAllergy.reactionTitle = mSelectedReaction.value;
            }
            if (isValidSeverity()) {
                mSelectedAllergy.severity = mSelectedSeverity.key;
                mSelectedAllergy.severityTitle = mSelectedSeverity.value;
            }
            if (isValidAllergyType())
                mSelectedAllergy.allergenType = mSelectedAllergyType.key;
            mSelectedAllergy.onsetDate = getFormattedDate();
            mSelectedAllergy.comments = TextUtils.getFieldText(mCommentsEditText);
            showToast("Updated successfully");
            popupBack();
        }else {
            PatientAllergy allergy = new PatientAllergy();
            allergy.name = searchedAllergy.name;
            allergy.code = searchedAllergy.code;
            allergy.codeType = searchedAllergy.codeType;
            allergy.date = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mEtRefDate.getText()+"");
            if (isValidReaction()) {
                allergy.reaction = mSelectedReaction.key;
                allergy.reactionTitle = mSelectedReaction.value;
            }
            if (isValidSeverity()) {
                allergy.severity = mSelectedSeverity.key;
                allergy.severityTitle = mSelectedSeverity.value;
            }
            if (isValidAllergyType())
                allergy.allergenType = mSelectedAllergyType.key;
            allergy.onsetDate = getFormattedDate();
            allergy.comments = TextUtils.getFieldText(mCommentsEditText);
            if (!AddReferralsModel.getInstance().addAllergy(getAct(), allergy))
                handleSaveMore();
        }
    }

    /**
     * Leaves the screen after a plain save. After "save and add more", it clears the form 450 ms
     * later and stays open.
     */
    private void handleSaveMore() {
        if (!mSaveAddMore)
            popupBack();
        else mUiHandler.postDelayed(this::resetAddForm, 450);
    }

    /**
     * Clears the text fields, the picked allergy, the reaction and the severity. The allergy type
     * and the search URL stay, so the next search uses the same type. Errors, such as from views
     * already nulled in onDestroyView, are swallowed.
     */
    private void resetAddForm(){
        try{
            mCommentsEditText.setText(NONE);
            mUpdatedEt.setText(NONE);
            mOnsetDateEditText.setText(NONE);
            mEtRefDate.setText(NONE);
            mAllergyAutoComplete.setText(NONE);
            searchedAllergy = null;
            mSelectedReaction = null;
            mSelectedSeverity = null;
            SpinnerUtil.setSpinnerDefaultData(mReactionsSpinner, NONE);
            SpinnerUtil.setSpinnerDefaultData(mSeveritySpinner, NONE);
        }catch (Exception ignore){}
    }

    /**
     * Copies form values onto the given allergy for the note and update routes. The type key goes
     * to allergenTypeSlug and its label to allergenType. Severity and reaction store labels,
     * unlike the referral route, which stores keys. Fields for invalid choices are left untouched,
     * while onset date, comments and status are always overwritten.
     */
    private void updateAllergyItem(PatientAllergy updateAllergy) {
        if (isValidSearchAllergy()) {
            updateAllergy.code = searchedAllergy.code;
            updateAllergy.codeType = searchedAllergy.codeType;
            updateAllergy.name = searchedAllergy.name;
            updateAllergy.title = searchedAllergy.name;
            updateAllergy.rxcui = searchedAllergy.rxCUI;
            updateAllergy.drugRcopiaId = searchedAllergy.drugRcopiaId;
        }

        if (isValidAllergyType()) {
            updateAllergy.allergenTypeSlug = mSelectedAllergyType.key;
            updateAllergy.allergenType = mSelectedAllergyType.value;
        }

        if (isValidSeverity()) {
            updateAllergy.severity = mSelectedSeverity.value;
        }

        if (isValidReaction()) {
            updateAllergy.reaction = mSelectedReaction.value;
        }

        updateAllergy.onsetDate = getFormattedDate();
        updateAllergy.comments = TextUtils.getFieldText(mCommentsEditText);
        updateAllergy.statusType = getStatus();
    }

    /**
     * Adds or refreshes the entry in the open provider-note form. The allergy is marked checked
     * and not deleted, and updateForm(true) redraws the form. The screen closes only when isPopped
     * is true; the duplicate-confirm route passes false because an update request follows.
     */
    private void saveAllergyForNote(boolean isPopped) {
        if (!isValidAllergy())
            mSelectedAllergy = new PatientAllergy();
        updateAllergyItem(mSelectedAllergy);
        mSelectedAllergy.isChecked = true;
        mSelectedAllergy.isDeleted = false;
        if (MedUtil.isDemographicsError()) {
            mSelectedAllergy.synced = "0";
        }
        EncOpenFormNew.getInstance().updateForm(true);
        if (isPopped)
            popupBack();
    }

    private boolean isValidSearchAllergy() {
        return searchedAllergy != null;
    }

    private boolean isValidReaction() {
        return mSelectedReaction != null && mSelectedReaction.key != null;
    }

    private boolean isValidSeverity() {
        return mSelectedSeverity != null && mSelectedSeverity.key != null;
    }

    /**
     * Always stores the reply in AddAllergyModel and toasts its message. On a valid code, RPM pops
     * back to the RPM summary pager, OBGynae goes to handleSaveMore, and every other direction
     * first marks note allergy data as stale so it reloads.
     */
    public void saveAllergyCallBack(Object object, Object urlObject) {
        AddAllergyModel.getInstance().setList((AddAllergyModel) urlObject);
        showToast(ServiceUtil.getServiceMsg(AddAllergyModel.getInstance().response.message));
        if (ServiceUtil.isValidCode(AddAllergyModel.getInstance().response.code)) {
            if (RPMUtil.isFromRpm(mNavigationDirection))
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
            else if (OBGynaeUtil.isFromOBGynae(mNavigationDirection))
                handleSaveMore();
            else {
                ComponentDataLoadingUtil.getInstance().setAllergiesDataLoaded(false);
                handleSaveMore();
            }
        }
    }

    /**
     * For provider notes, an allergy without a server id goes back to the create route instead of
     * an update. Otherwise status, comments and onset date are refreshed from the form, serialized
     * by AllergyUtil.putAllergyObj and sent, with the reply handled by updateAllergyCallBack by
     * name.
     */
    private void updateAllergyData(final PatientAllergy allergy) {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection) && !isValidForEdit(allergy)) {
            savePatientAllergyAPI();
            return;
        }
        JSONObject object = new JSONObject();
        allergy.status = getStatus();
        allergy.comments = TextUtils.getFieldText(mCommentsEditText);
        allergy.onsetDate = getFormattedDate();
        AllergyUtil.putAllergyObj(object, allergy, getPatPid());
        mAllergyService.updatePatientAllergy(object, mSelectedPatient.pid,
                new CallBack(this, "updateAllergyCallBack"), true);
    }

    /**
     * Converts the onset date from its display format back to the server format.
     */
    private String getFormattedDate() {
        return DateTimeUtil.getServerDate(TextUtils.getFieldText(mOnsetDateEditText));
    }

    public void updateAllergyCallBack(Object object, Object urlObject) {
        AddAllergyModel.getInstance().setList((AddAllergyModel) urlObject);
        showToast(ServiceUtil.getServiceMsg(AddAllergyModel.getInstance().response.message));
        // The code is prefixed with NONE so that a non-string code is turned into text before
        // validation.
        if (ServiceUtil.isValidCode(NONE + AddAllergyModel.getInstance().response.code)) {
            // For both provider-note directions, the note form entry with the returned id is
            // refreshed before the screen closes.
            if (EncounterUtil.isFromAddProNote(mNavigationDirection) ||
                    EncounterUtil.isFromProviderNote(mNavigationDirection))
                EncOpenFormNew.getInstance().updateEditForm(AddAllergyModel.getInstance().getId());

            popupBack();
        }
    }

    /**
     * getAllergyTypeData runs while building the type adapter and picks the default type, so
     * setAllergenType below can show it. Picking a type clears the search text and the picked
     * allergy, then points the search at that type with the patient pid and user token.
     */
    private void setSpinnerData() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mSeveritySpinner, getSeverityData(), item ->
                mSelectedSeverity = (TypesData) item.dataItem);

        SpinnerUtil.setSpinnerAdapter(getAct(), mAllergyTypeSpinner, getAllergyTypeData(), item -> {
            TypesData data = (TypesData) item.dataItem;
            mSelectedAllergyType = (TypesData) item.dataItem;
            mAllergyAutoComplete.setText(NONE);
            searchedAllergy = null;
            if (isValidAllergyType()) {
                String url = String.format(Urls.searchAllergyUrl(), getPatPid(),
                        AppData.getUserToken(), mSelectedAllergyType.key);
                adapterUtil.updateDynamicUrl(url);
            }
        });
        setAllergenType();

        SpinnerUtil.setSpinnerAdapter(getAct(), mReactionsSpinner, getReactionsData(), item ->
                mSelectedReaction = (TypesData) item.dataItem);
    }

    private void setAllergenType() {
        if (isValidAllergyType())
            SpinnerUtil.setSpinnerDefaultData(mAllergyTypeSpinner, mSelectedAllergyType.toString());
    }

    private boolean isValidAllergyType() {
        return mSelectedAllergyType != null && mSelectedAllergyType.key != null;
    }

    /**
     * The first search URL uses the preselected type key, or AllergyUtil.GENERAL_KEY when there is
     * none; setSpinnerData has already chosen it. Replies are parsed into Allergy items, and
     * choosing a suggestion sets searchedAllergy.
     */
    private void setAllergyAutoCompleteTv() {
        String url, type = AllergyUtil.GENERAL_KEY;
        if (isValidAllergyType())
            type = mSelectedAllergyType.key;
        url = String.format(Urls.searchAllergyUrl(), mSelectedPatient.pid, AppData.getUserToken(), type);
        adapterUtil.setParams(getAct(), mAQuery, url, R.id.tvSearchAllergy, (resObject, requiredData) -> {
            requiredData.setRequiredData(GsonUtil.getParseData(resObject, Allergy.class));
            if (isCodeEmpty())
                showDropDown();
        });
        mAllergyAutoComplete.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(mAllergyAutoComplete, item ->
                searchedAllergy = (Allergy) item.itemData);
    }

    /**
     * Because && binds before ||, the first group reads: (add mode with nothing picked) or a code
     * is still missing. Either case also needs an adapter with at least one item.
     */
    private boolean isShownDropDown() {
        return (!isValidAllergy() && searchedAllergy == null || isCodeEmpty()) &&
                mAllergyAutoComplete.getAdapter() != null &&
                mAllergyAutoComplete.getAdapter().getCount() > 0;
    }

    /**
     * Waits 300 ms and opens the list only if this fragment is still on top, so it does not appear
     * over another screen.
     */
    private void showDropDown() {
        mUiHandler.postDelayed(() -> {
            if (Util.isFragmentOnTop(getAct(), AddAllergyFragment.class.getName()))
                mAllergyAutoComplete.showDropDown();
        }, 300);
    }

    /**
     * Returns an empty spinner when the severity settings are invalid; getReactionsData below does
     * the same for reactions.
     */
    private ArrayList<SpinnerItem> getSeverityData() {
        if (AllergySettingsModel.getInstance().isValidSeverityData())
            return SpinnerUtil.getSpinnerData(AllergySettingsModel.getInstance().response.data.severities);

        return new ArrayList<>();
    }

    /**
     * Before an update, copies the spinner labels onto mSelectedAllergy, with the type key in
     * allergenTypeSlug, matching updateAllergyItem's mapping.
     */
    private void updateDropDownVals() {
        if (isValidAllergy()) {
            if (isValidAllergyType()) {
                mSelectedAllergy.allergenTypeSlug = mSelectedAllergyType.key;
                mSelectedAllergy.allergenType = mSelectedAllergyType.value;
            }
            if (isValidSeverity()) {
                mSelectedAllergy.severity = mSelectedSeverity.value;
            }
            if (isValidReaction()) {
                mSelectedAllergy.reaction = mSelectedReaction.value;
            }

        }
    }

    private ArrayList<SpinnerItem> getReactionsData() {
        if (AllergySettingsModel.getInstance().isValidReactions())
            return SpinnerUtil.getSpinnerData(AllergySettingsModel.getInstance().response.data.reactions);

        return new ArrayList<>();
    }

    /**
     * Besides building the list, this sets mSelectedAllergyType: from the passed allergy's type
     * when present, otherwise the settings entry keyed by GENERAL_KEY, which is null if no entry
     * has that key. Nothing is set when allergen type settings are invalid.
     */
    private ArrayList<SpinnerItem> getAllergyTypeData() {
        if (AllergySettingsModel.getInstance().isValidAllergenTypes()) {
            if (isValidAllergy() && TextUtils.isValidValues(mSelectedAllergy.allergenType))
                mSelectedAllergyType = getTypeData(AllergyEnum.ALLERGEN_TYPE, mSelectedAllergy.allergenType);
            else mSelectedAllergyType = ((TypesData) DataUtil.getObjByKV(AllergySettingsModel
                    .getInstance().response.data.allergenTypes, "key", AllergyUtil.GENERAL_KEY));

            return SpinnerUtil.getSpinnerData(AllergySettingsModel.getInstance().response.data.allergenTypes);
        }

        return new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        try {
            mReactionsSpinner = clearSpListener(mReactionsSpinner);
            mAllergyTypeSpinner = clearSpListener(mAllergyTypeSpinner);
            mSeveritySpinner = clearSpListener(mSeveritySpinner);
            mAQuery.id(R.id.btnCancel).clicked(null);
            mAQuery.id(R.id.btnSave).clicked(null);
            mCommentsEditText = null;
            mOnsetDateEditText = clearDateEt(mOnsetDateEditText);
            mUpdatedEt = clearDateEt(mUpdatedEt);
            mEtRefDate = clearDateEt(mEtRefDate);
            mAllergyAutoComplete = clearAutoListener(mAllergyAutoComplete);
            mAQuery = null;
        } catch (Exception ignore) {
        }
        super.onDestroyView();
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    /**
     * Asks before discarding only when the search text is non-blank after formatting; in either
     * case the keyboard is hidden before the default back handling.
     */
    private void showDiscardConfirmation() {
        if (!TextUtils.getFormatText(mAllergyAutoComplete.getText().toString()).isEmpty()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_MSG, type -> {
                        if (type == DialogUtil.CONFIRM_YES) {
                            KeyBoardUtil.hideKeyboard(mCommentsEditText);
                            super.onCustomBackPress();
                        }
                    });
        } else {
            KeyBoardUtil.hideKeyboard(mCommentsEditText);
            super.onCustomBackPress();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons save through performService; only btnSave keeps the form open afterwards
        // for another entry.
        switch (v.getId()) {
            case R.id.btnCancel:
                mSaveAddMore=false;
                performService();
                break;
            case R.id.btnSave:
                mSaveAddMore=true;
                performService();
                break;
        }
    }

    /**
     * Edit mode with a referral goes through savePatientAllergyAPI, which writes onto
     * mSelectedAllergy in memory; other edit modes copy the labels and send an update. Add mode
     * always uses savePatientAllergyAPI.
     */
    private void performService() {
        if (isValidAllergy()) {
            if (ReferralUtil.isFromRefTCM(mNavigationDirection))
                savePatientAllergyAPI();
            else {
                updateDropDownVals();
                updateAllergyData(mSelectedAllergy);
            }
        } else {
            savePatientAllergyAPI();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShowingKeyboard) {
        handleKeyboard(isShowingKeyboard, R.id.llBottomButtons);
    }

    /**
     * Every saved or updated allergy is sent with status "active".
     */
    private String getStatus() {
        return "active";
    }
}
