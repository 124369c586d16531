/*
 * Provides the form for creating or editing a scheduled Garvavo session (title, date and time,
 * provider, optional patient with contact checkboxes, and external guests) and posts it as JSON
 * through TeleMService. Form state lives in the AddGarvavoSessionDataModel singleton. onCreate
 * clears that singleton and seeds it, from the edit item or from the current rounded time.
 * onViewCreated builds the widgets and then refills them from the model after a delay. The title
 * follows the date and the chosen patient until the user types in it. saveSession validates,
 * builds the payload and sends it, and saveGarvaVoCallback either returns to the previous screen
 * with the result or starts the call.
 */
package garvavo.room;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.util.VezoDisclosureUtil;

import fragments.BaseFragment;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.Patient;

import talleVia.adapters.TelemExternalGuestRvAdapter;
import talleVia.models.TeleMParticipants;
import talleVia.utils.AppUrls;
import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import garvavo.room.models.AddSessionDataModel;
import garvavo.room.models.AddGarvavoSessionDataModel;
import garvavo.room.models.PatientContactsModel;
import garvavo.room.models.Provider;
import garvavo.room.models.ProviderListModel;
import garvavo.room.models.TeleMItemModel;
import garvavo.room.models.TeleMProvider;
import garvavo.room.services.TeleMService;
import garvavo.room.utils.IReInviteSessionListener;
import garvavo.room.utils.SessionTypeEnum;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Most form state is kept in shared singletons (AddGarvavoSessionDataModel, PatientContactsModel,
 * ProviderListModel) rather than in fields, so the view can be rebuilt from them at any time.
 */
public class AddTeleMSessionFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back with getSerialize in onCreate.
     */
    private static final String BUNDLE_SESSION_TYPE = "bundle_session_type";
    private static final String BUNDLE_ITEM_DATA = "bundle_item_data";
    protected AutoCompleteTextView autoTvPatient;
    private EditText mEtTitle, mEtEmail, mEtPhone, mEtDateTime;
    private MaterialSpinner mProviderSpinner;
    /**
     * Stays false while the title is machine-generated, so date changes and patient selection may
     * rewrite it. mTitleTextWatcher sets it to true on any text change that does not go through
     * setTitle.
     */
    private boolean mIsTitleChanged = false;
    private String mNavigationDirection;
    private SessionTypeEnum mSessionTypeEnum;
    private TelemExternalGuestRvAdapter mExternalGuestAdapter;
    private TeleMService mTeleMService;
    /**
     * Null means create mode and non-null means edit mode (see isForEdit); it also picks the Save
     * or Update label and whether the re-invite dialog appears.
     */
    private TeleMItemModel mSelectedItemData;
    private boolean saveSessionToStart, alreadySaving;
    private MenuItem menuStartSession;
    private RecyclerView mRvExternalGuest;
    private LinearLayout mContactsLayout;

    /**
     * Passing a null selectedItemData opens the form in create mode; a non-null item is loaded
     * into the model for editing in onCreate.
     */
    public static AddTeleMSessionFragment newInstance(String direction, SessionTypeEnum sessionTypeEnum, TeleMItemModel selectedItemData) {
        AddTeleMSessionFragment fragment = new AddTeleMSessionFragment();
        Bundle bundle = new Bundle();
        DirectionUtil.setArgumentForDirection(bundle, direction);
        bundle.putSerializable(BUNDLE_SESSION_TYPE, sessionTypeEnum);
        bundle.putSerializable(BUNDLE_ITEM_DATA, selectedItemData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both singletons outlive the fragment, so they are cleared first; otherwise values from
        // an earlier form would appear here. populateModelForEdit must run after this clear.
        AddGarvavoSessionDataModel.getInstance().onClearData();
        PatientContactsModel.getInstance().onClearData();
        mTeleMService = new TeleMService(getAct());
        mNavigationDirection = getArgDirStr();
        mSessionTypeEnum = (SessionTypeEnum) getSerialize(BUNDLE_SESSION_TYPE);
        mSelectedItemData = (TeleMItemModel) getSerialize(BUNDLE_ITEM_DATA);
        if (isForEdit()) {
            AddGarvavoSessionDataModel.getInstance().populateModelForEdit(mSelectedItemData);
        } else {
            // The default date and time is the current time, passed through getRoundedDateTime
            // with a step of 5, in the same format the date field displays.
            String currDate = DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");
            String roundedDate = DateTimeUtil.getRoundedDateTime("MM/dd/yyyy h:mm a", currDate, 5, "MM/dd/yyyy h:mm a");

            String updateForAMPM = Util.updateForAMPM(roundedDate);
            // Date and title get the same string, so a new session's default title is just its
            // date and time until a patient is chosen or the user edits the title.
            AddGarvavoSessionDataModel.getInstance().date = updateForAMPM;
            AddGarvavoSessionDataModel.getInstance().title = updateForAMPM;
            ProviderListModel.getInstance().getOwnerPro();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.add_telem_session_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alreadySaving = false;
        mAQuery = new AQuery(getActivity(), view);
        // The button label follows edit mode, while the click goes through saveSession(false), the
        // non-resume path that only saves and then returns.
        mAQuery.id(R.id.btnSave).text(mSelectedItemData == null ? "Save" : "Update");
        mAQuery.id(R.id.header_external_guest).text("Invite Guests");
        mAQuery.id(R.id.btnSave).clicked(v -> saveSession(false));
        mAQuery.id(R.id.btnCancel).clicked(v -> popupBack());
        // In edit mode the model already holds a provider, so the spinner preselects it by its
        // toString text.
        mProviderSpinner = SpinnerUtil.getCustomSpinner(getAct(), AppHint.GARVAVO_PROVIDER, R.id.spinnerProvider, true, null);
        if (AddGarvavoSessionDataModel.getInstance().garvavoProvider != null) {
            SpinnerUtil.setSpinnerDefaultData(mProviderSpinner, AddGarvavoSessionDataModel.getInstance().garvavoProvider.toString());
        }
        initViews();
        // Delayed so the fields from initViews and the spinner exist before the model values are
        // written into them.
        mUiHandler.postDelayed(this::populateDataFromModel, 400L);

        // The provider list is fetched only when the cached ProviderListModel is not valid;
        // otherwise the cached list fills the spinner straight away.
        if (!ProviderListModel.getInstance().isValidData()) {
            ProviderUtil.getInstance().loadTelMedProvider(getAct(), () -> populateProviders(0), false, "");
        } else {
            populateProviders(200);
        }
    }

    private void populateProviders(long delay) {
        mUiHandler.post(() -> {
            if (ProviderListModel.getInstance().isValidData()) {
                // Picking a spinner item stores the Provider in the model. saveSession reads it
                // for user_id and user_name, and isValidDataBeforeSave rejects a save without it.
                SpinnerUtil.setSpinnerAdapter(getAct(), mProviderSpinner, SpinnerUtil.getSpinnerData(ProviderListModel.getInstance().response.data), item -> AddGarvavoSessionDataModel.getInstance().garvavoProvider = (Provider) item.dataItem);
                // set the owner provider as default if no provider is selected
                if (AddGarvavoSessionDataModel.getInstance().garvavoProvider == null) {
                    SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, ProviderListModel.getInstance().getOwnerPro());
                }
            }
        });
    }

    private void populateDataFromModel() {
        setTitle(AddGarvavoSessionDataModel.getInstance().getTitle());
        // The date watcher is detached while the date is loaded; otherwise it would replace the
        // title just set from the model with the bare date.
        mEtDateTime.removeTextChangedListener(dateTimeTextWatcher);
        mEtDateTime.setText(AddGarvavoSessionDataModel.getInstance().getDateTime());
        mEtDateTime.addTextChangedListener(dateTimeTextWatcher);
        // Falls back to the owner provider when the model has none, matching the default chosen in
        // populateProviders.
        if (AddGarvavoSessionDataModel.getInstance().garvavoProvider != null) {
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, AddGarvavoSessionDataModel.getInstance().garvavoProvider.toString());
        } else {
            SpinnerUtil.setSpinnerDefaultDataNoDelay(mProviderSpinner, ProviderListModel.getInstance().getOwnerPro());
        }

        // Load patient and its contacts If patient available in model (in case of Edit)
        if (AddGarvavoSessionDataModel.getInstance().patient != null) {
            populateSelectedPatient(AddGarvavoSessionDataModel.getInstance().patient);
            // In edit mode the saved contacts are fetched again without a loading indicator.
            // updatePatContactsApi merges the server list into the saved selection, so the
            // checkboxes keep their saved checked state.
            if (AddGarvavoSessionDataModel.getInstance().isValidPatContacts()) {
                PatientSearchUtil.getInstance().loadPatContacts(getAct(), AddGarvavoSessionDataModel.getInstance().patient.pid, false, () -> {
                    if (PatientContactsModel.getInstance().isValidData()) {
                        // update saved contact list with server response
                        AddGarvavoSessionDataModel.getInstance().updatePatContactsApi(PatientContactsModel.getInstance().getData());
                        // mark saved contacts selected on UI
                        populatePatContacts(AddGarvavoSessionDataModel.getInstance().getPatContacts());
                    }
                });
            }
        }

        // The model holds the phone as the mask listener produced it (with country code); it is
        // masked again for display.
        mEtPhone.setText(PhoneNumberMaskUtil.getMaskedText10Digit(AddGarvavoSessionDataModel.getInstance().phone));
        // inviteTempEmail holds an email that was typed but not yet added as a guest;
        // saveDataInModel stores it so it survives a view rebuild.
        mEtEmail.setText(AddGarvavoSessionDataModel.getInstance().getInviteTempEmail());
    }

    private void initViews() {
        mEtTitle = Util.getFloatingLabelInput(mAQuery, "Title", R.id.et_title, 100, true);
        mEtTitle.addTextChangedListener(mTitleTextWatcher);
        mEtDateTime = Util.getDisableFloatingInputNoFocus(mAQuery, "Date and Time", R.id.et_datetime, true, () -> {
        }, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_datetime, mDateTimeClickListener);
        mEtDateTime.addTextChangedListener(dateTimeTextWatcher);
        mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, false);
        mEtPhone = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.et_phone, 0, false);
        mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Attached after a short delay. Each change writes the country-coded phone into the model,
        // and handleAddGuestClick validates that model value rather than the field text.
        mUiHandler.postDelayed(() -> PhoneNumberMaskUtil.setMaskListener(mEtPhone, NONE, phoneWithCountryCode -> AddGarvavoSessionDataModel.getInstance().phone = phoneWithCountryCode), 300);
        // The plus button passes true, so empty email and phone give a toast instead of being
        // treated as nothing to add.
        mAQuery.id(R.id.et_add_external).clicked(view -> handleAddGuestClick(true));
        mContactsLayout = getLinearLayout(R.id.patContactsLayout, mAQuery);
        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", false);
        setPatientSearchLayout();
        setRecyclerViews();
    }

    // return true is value is added or empty value on optional +clicked
    private boolean handleAddGuestClick(boolean isPlusClick) {
        // if any value of email or phone exist
        if (TextUtils.isAnyValidEtString(mEtEmail, mEtPhone)) {
            // Each value is checked only when it is present. For example, a valid email with an
            // empty phone adds a guest with only an email, while a malformed email stops with a
            // toast and returns false, which also aborts a save.
            String email = TextUtils.getFieldText(mEtEmail);
            if (TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
                showToast("Please enter valid email");
                return false;
            }

            String phone = AddGarvavoSessionDataModel.getInstance().phone;
            if (TextUtils.isValidValues(phone) && !TextUtils.isPhoneNumberLimitValid(phone)) {
                showToast("Please enter valid mobile number");
                return false;
            }
            // After a guest is added, both inputs are cleared and the guest list adapter is
            // rebuilt, so the new entry shows at once.
            AddGarvavoSessionDataModel.getInstance().addExternalGuest(email, phone);
            mEtPhone.setText(NONE);
            mEtEmail.setText(NONE);
            setRecyclerAdapter(false);
            return true;
        } else {
            // if both are empty
            if (isPlusClick) {
                showToast("Please provide Email or Mobile number");
                return false;
            } else {
                // if called on save (default true)
                return true;
            }
        }
    }

    /**
     * The recycler shows an empty-view text when there are no guests; its adapter is built from
     * the model's external guest list.
     */
    private void setRecyclerViews() {
        mRvExternalGuest = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_external);
        Util.showHideRecyclerViewEmptyViewText(mAQuery, true, R.id.rv_external);
        setRecyclerAdapter(false);
    }

    /**
     * Only the external branch exists. The adapter is rebuilt from the model list on every change,
     * and the remove callback deletes the guest from the model first and then rebuilds.
     */
    private void setRecyclerAdapter(boolean isInternal) {
        if (!isInternal) {
            // external guests
            mExternalGuestAdapter = new TelemExternalGuestRvAdapter(getAct(), AddGarvavoSessionDataModel.getInstance().getExternalGuestList(), object -> {
                AddGarvavoSessionDataModel.getInstance().removeExternalGuest(object);
                setRecyclerAdapter(isInternal);
            });
            // The adapter is cleared before the new one is set, so the recycler rebinds from the
            // fresh list.
            mRvExternalGuest.setAdapter(null);
            mRvExternalGuest.setAdapter(mExternalGuestAdapter);
            RecyclerViewUtil.setRecyclerSetting(getAct(), mRvExternalGuest);
        }
    }

    private void setPatientSearchLayout() {
        // AUTOCOMPLETE TEXT VIEW FOR PATIENT

        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // Suggestions come from the patient search URL filled in with the user token; each
        // response string is turned into suggestion items by PatientSearchUtil.
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, String.format(AppUrls.searchProviderPatientUrl(), AppData.getUserToken()), R.id.mtvPatient, (s, callBack) -> callBack.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(s)));
        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(autoTvPatient, item -> {
            // The selected suggestion carries a Patient, which becomes the session patient in the
            // model.
            Patient tmpPatient = (Patient) item.itemData;
            // Patient.dob from service is "dob" in small letter  so have to set "DOB" in model as same is used in  model,  object,  adapters etc
            tmpPatient.DOB = tmpPatient.dob;
            AddGarvavoSessionDataModel.getInstance().patient = tmpPatient;

            // The search text is cleared and populateSelectedPatient hides the search box behind
            // the selected-patient panel.
            autoTvPatient.setText("");
            populateSelectedPatient(tmpPatient);
            KeyBoardUtil.hideKeyboard(autoTvPatient);
            // The previous patient's contacts and checked selections are cleared before the new
            // patient's contacts load, so they do not carry over.
            PatientContactsModel.getInstance().onClearData();
            AddGarvavoSessionDataModel.getInstance().resetPatContacts();
            // load patient contacts
            loadPatientContacts(tmpPatient);
        });


    }

    private void loadPatientContacts(Patient patientSelected) {
        // Shows a loading indicator (true), and populatePatientContacts runs when the contacts
        // arrive.
        PatientSearchUtil.getInstance().loadPatContacts(getAct(), patientSelected.pid, true, this::populatePatientContacts);
    }

    private void populatePatientContacts() {
        if (PatientContactsModel.getInstance().isValidData()) {
            // For a newly chosen patient the fetched list replaces the model's contacts; the edit
            // path in populateDataFromModel merges it instead.
            AddGarvavoSessionDataModel.getInstance().setPatientContacts(PatientContactsModel.getInstance().getData());
            populatePatContacts(AddGarvavoSessionDataModel.getInstance().getPatContacts());
        }
    }

    private void populatePatContacts(ArrayList<PatientContactsModel.PatientContact> list) {
        // If no patient is set, for example because it was removed before the contacts arrived,
        // nothing is drawn.
        if (AddGarvavoSessionDataModel.getInstance().patient == null) {
            return;
        }
        // Old rows are removed first, so loading the contacts again does not duplicate them.
        mContactsLayout.removeAllViews();
        showView(mAQuery, R.id.patContactsLayout, R.id.tv_invite_pat);
        // Called from Patient Search and on Edit, populate patient
        for (PatientContactsModel.PatientContact patContact : list) {
            View v = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.patient_contact_item, null);
            String title = patContact.getName();
            // A contact type is appended with its first letter capitalised; for example, type
            // guardian gives the contact name followed by "  -  Guardian".
            if (TextUtils.isTextValid(patContact.type)) {
                title += "  -  " + TextUtils.makeFirstLetterCapital(patContact.type);
            }
            ListItemUtil.getTV(v, R.id.tvTitle).setText(title);
            // Each contact gets one checkbox per channel it has, so a contact with both email and
            // phone shows two and one with neither shows only its title.
            if (TextUtils.isTextValid(patContact.email)) {
                CheckBox checkBox = getCheckbox(true, patContact.email, patContact);
                ListItemUtil.getLinearLayout(v, R.id.ll_contacts).addView(checkBox);
            }
            if (TextUtils.isTextValid(patContact.phone)) {
                CheckBox checkBox = getCheckbox(false, PhoneNumberMaskUtil.getMaskedText10Digit(patContact.phone), patContact);
                ListItemUtil.getLinearLayout(v, R.id.ll_contacts).addView(checkBox);
            }
            mContactsLayout.addView(v);
        }
    }

    /**
     * The checkbox is tagged with its contact and starts in the checked state the model keeps for
     * that channel. Clicks hand the view to addPatContacts along with the email-or-phone flag.
     */
    private CheckBox getCheckbox(boolean isEmail, String title, PatientContactsModel.PatientContact patientContact) {
        CheckBox checkBoxCall = new CheckBox(getAct());
        checkBoxCall.setPadding(3, 0, 3, 0);
        checkBoxCall.setText(title);
        checkBoxCall.setTag(patientContact);
        checkBoxCall.setChecked(patientContact.getChecked(isEmail));
        checkBoxCall.setOnClickListener(v -> AddGarvavoSessionDataModel.getInstance().addPatContacts(isEmail, v));
        return checkBoxCall;
    }

    private void populateSelectedPatient(Patient tmpPatient) {
        if (tmpPatient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            String patientName = tmpPatient.getPatientName();
            mAQuery.id(R.id.tvSearchedPatientName).text(patientName);
            mIsTitleChanged = false; // as patient changed title also should changed
            // The title becomes the patient name followed by the current date text, because
            // mIsTitleChanged was just reset.
            setTitle(patientName + " " + mEtDateTime.getText());
            String gen = "";
            if (tmpPatient.gender != null && !tmpPatient.gender.isEmpty()) {
                gen = tmpPatient.gender;
            }
            String genDob;

            // With a DOB, the yyyy-MM-dd value is shown as MM/dd/yyyy with the age in parentheses,
            // preceded by the gender and a comma when a gender is known. Without a DOB only the
            // gender (possibly empty) is shown.
            if (TextUtils.isValidValues(tmpPatient.DOB)) {
                genDob = (gen.isEmpty() ? Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", tmpPatient.DOB) : (gen + ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", tmpPatient.DOB))) + " (" + DateTimeUtil.getAgeFromDob(tmpPatient.DOB, "yyyy-MM-dd") + ")";
            } else {
                genDob = gen;
            }

            mAQuery.id(R.id.tvSearchedPatientDetails).text(genDob);
            // Removing the patient needs confirmation; only an accepted dialog clears it.
            mAQuery.id(R.id.imgRemovePatient).clicked(v -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, dialogResult -> {
                if (DialogUtil.isAccept(dialogResult)) {
                    // Reset Patient data from UI and model
                    resetPatientAutoTv();
                }
            }));
            // Loads the patient photo by pid, with a default contact picture as the placeholder.
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(tmpPatient.pid), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            // A null patient shows the search box again instead of the panel.
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    /**
     * Removes the patient from both the UI and the model and strips the patient name from the
     * title; for example, a title of the name plus the date becomes just the trimmed date.
     */
    private void resetPatientAutoTv() {
        mAQuery.id(R.id.selectedPatientPanel).gone();
        mAQuery.id(R.id.mtvPatient).visible();
        if (AddGarvavoSessionDataModel.getInstance().patient != null) {
            String patName = AddGarvavoSessionDataModel.getInstance().patient.getPatientName();
            if (TextUtils.getFieldText(mEtTitle).contains(patName)) {
                String tmpTitle = TextUtils.getFieldText(mEtTitle);
                String finalTitle = tmpTitle.replace(patName, "").trim();
                // This setText goes through mTitleTextWatcher rather than setTitle, so
                // mIsTitleChanged becomes true and later date picks no longer rewrite the title.
                mEtTitle.setText(finalTitle);
            }
        }
        AddGarvavoSessionDataModel.getInstance().patient = null;
        PatientContactsModel.getInstance().onClearData();
        goneView(mAQuery, R.id.patContactsLayout, R.id.tv_invite_pat);
        mContactsLayout.removeAllViews();
    }

    /**
     * While the title is machine-generated, every date text change replaces the whole title with
     * the date. That drops any patient name, which the picker listeners add back through
     * appendPatientTitleAtStart.
     */
    private final InputTextWatcher dateTimeTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (!mIsTitleChanged) {
                String updateForAMPM = Util.updateForAMPM(s.toString());
                setTitle(updateForAMPM);
            }
        }
    };
    /**
     * Fires only for edits not made through setTitle or populateDataFromModel, which detach it; it
     * marks the title as user-owned.
     */
    private final InputTextWatcher mTitleTextWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            mIsTitleChanged = true;
        }
    };
    /**
     * Both pickers are shown and their listeners are registered on the shared DateTimePickerUtil
     * instance on each click, so the listeners from the latest click apply.
     */
    private final View.OnClickListener mDateTimeClickListener = view -> {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), view, false, false);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            EditText et = (EditText) view;
            // When the time is set, the field text is expected in the 24-hour pattern and is
            // converted to the 12-hour display pattern; for example, a time part of 14:30 becomes
            // 2:30 PM.
            String oldFormat = "MM/dd/yyyy HH:mm";
            String sDate = DateTimeUtil.convertTimeFormat(oldFormat, "MM/dd/yyyy h:mm a", et.getText().toString());
            et.setText(sDate);
            appendPatientTitleAtStart(sDate);
        });
        // title not changed by user, add patientname in title
        DateTimePickerUtil.getInstance().setOnTimeCancelListener(() -> appendPatientTitleAtStart(mEtTitle.getText().toString()));
        DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> appendPatientTitleAtStart(mEtTitle.getText().toString()));
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, true, false);
    };

    /**
     * Does nothing once the user has edited the title. It prefixes the patient name and a space
     * only when the title does not already contain it, so repeated picks do not stack the name.
     */
    private void appendPatientTitleAtStart(String s) {
        if (mIsTitleChanged) {
            return;
        }
        String patientName = AddGarvavoSessionDataModel.getInstance().patient == null ? NONE : AddGarvavoSessionDataModel.getInstance().patient.getPatientName() + " ";
        if (TextUtils.isTextValid(patientName) && !s.contains(patientName)) {
            setTitle(patientName + s);
        }

    }

    /**
     * The title watcher is detached around the write, so programmatic titles never set
     * mIsTitleChanged.
     */
    private void setTitle(String s) {
        mEtTitle.removeTextChangedListener(mTitleTextWatcher);
        mEtTitle.setText(s);
        mEtTitle.addTextChangedListener(mTitleTextWatcher);
    }

    /**
     * Steps run in this order: guard, copy fields into the model, validate, add any pending guest,
     * ask about re-invite, build the JSON, set the flags, send. An early return at any step sends
     * nothing.
     */
    private void saveSession(boolean isForResume) {
        // Blocks double submits; the flag is set just before the request is sent and cleared in
        // saveGarvaVoCallback and in onViewCreated.
        if (alreadySaving) {
            return;
        }
        // Title, date and typed email live only in the widgets until this copy; provider, phone
        // and patient are already in the model.
        saveDataInModel();
        // BEFORE API CALL: model validation
        if (isValidDataBeforeSave()) {
            return;
        }

        // An email or phone typed but not added with the plus button is added now; invalid input
        // aborts the save, and empty input lets it continue.
        if (!handleAddGuestClick(false)) {
            return;
        }

        // for an existing session: reInvite = 1/0 => YES/NO
        showReInviteDialog(isForResume, reInvite -> {
            JSONObject jsonObject = new JSONObject();
            try {
                // The re-invite flag is sent only when updating an existing session from the Save
                // button, never when creating one or saving to resume.
                if (isForEdit() && !isForResume) {
                    jsonObject.put("re-invite", reInvite ? "1" : "0");
                }
                if (TextUtils.isValidValues(AddGarvavoSessionDataModel.getInstance().id)) {
                    jsonObject.put("id", AddGarvavoSessionDataModel.getInstance().id);
                }
                jsonObject.put("title", AddGarvavoSessionDataModel.getInstance().getTitle());
                // vezo_id is sent only when RoomDataModel has a valid selected room.
                if (RoomDataModel.getInstance().isValidSelectedRoom()) {
                    jsonObject.put("vezo_id", RoomDataModel.getInstance().selectedRoom.vezoId);
                }
                jsonObject.put("description", NONE);
                // The stored date is in the 12-hour display format and is converted to the
                // server's date and time format here.
                String dateTimeServer = DateTimeUtil.getServerDateTimeAMPM(AddGarvavoSessionDataModel.getInstance().getDateTime());
                jsonObject.put("datetime", dateTimeServer);
                // garvavoProvider is non-null here because isValidDataBeforeSave stopped the save
                // earlier if it was null.
                jsonObject.put("user_id", AddGarvavoSessionDataModel.getInstance().garvavoProvider.id);
                jsonObject.put("user_name", AddGarvavoSessionDataModel.getInstance().garvavoProvider.toString());

                // PATIENT (OPTIONAL)
                if (AddGarvavoSessionDataModel.getInstance().patient != null) {
                    jsonObject.put("pid", AddGarvavoSessionDataModel.getInstance().patient.pid);
                    // PATIENT CONTACTS
                    if (AddGarvavoSessionDataModel.getInstance().isValidPatContacts()) {
                        // Contacts are sent only with a patient and only when the model reports a
                        // valid contact selection.
                        jsonObject.put("patient_contacts", AddGarvavoSessionDataModel.getInstance().getContacts());
                    }
                }
                // INTERNAL GUEST (OPTIONAL)
                if (AddGarvavoSessionDataModel.getInstance().isValidInternalGuestList()) {
                    // Each internal guest is sent with id, name, phone and email under providers;
                    // external guests further down carry only phone and email under participants.
                    JSONArray participants = new JSONArray();
                    for (TeleMProvider teleMProvider : AddGarvavoSessionDataModel.getInstance().getInternalGuestList()) {
                        JSONObject partic = new JSONObject();
                        partic.put("id", teleMProvider.id);
                        partic.put("name", teleMProvider.name);
                        partic.put("phone", teleMProvider.phone);
                        partic.put("email", teleMProvider.email);
                        participants.put(partic);
                    }
                    jsonObject.put("providers", participants);
                }
                // EXTERNAL GUEST (OPTIONAL)
                if (AddGarvavoSessionDataModel.getInstance().isValidExternalGuestList()) {
                    JSONArray participants = new JSONArray();
                    for (TeleMParticipants teleMProvider : AddGarvavoSessionDataModel.getInstance().getExternalGuestList()) {
                        JSONObject partic = new JSONObject();
                        partic.put("phone", teleMProvider.getPhone());
                        partic.put("email", teleMProvider.getEmail());
                        participants.put(partic);
                    }
                    jsonObject.put("participants", participants);
                }

                // Both the short and the long time zone are sent, so the server can interpret
                // datetime.
                jsonObject.put("tz", Util.getTimeZone());
                jsonObject.put("timezone_long", Util.getTimeZoneLong());
            } catch (Exception e) {
                Logger.logException(e);
            }

            // Kept in a field because saveGarvaVoCallback reads it to decide whether to start the
            // call after saving.
            saveSessionToStart = isForResume;
            alreadySaving = true;
            if (isForResume) {
                // When saving to resume, the disclosure screen is shown first and the request is
                // sent only from its callback.
                VezoDisclosureUtil.getInstance().showDisclosureScreen(getAct(), () -> performSaveService(jsonObject));
            } else {
                performSaveService(jsonObject);
            }
        });
    }

    private void performSaveService(JSONObject jsonObject) {
        // The callback is named by a string, so saveGarvaVoCallback must keep that exact public
        // name and signature.
        mTeleMService.saveSession(jsonObject, new CallBack(this, "saveGarvaVoCallback"), true);
    }

    private void saveDataInModel() {
        AddGarvavoSessionDataModel.getInstance().title = TextUtils.getFieldText(mEtTitle);
        AddGarvavoSessionDataModel.getInstance().date = TextUtils.getFieldText(mEtDateTime);
        AddGarvavoSessionDataModel.getInstance().inviteTempEmail = TextUtils.getFieldText(mEtEmail);
    }

    /**
     * Returns true when the data is invalid. The first failing check shows its toast and stops the
     * rest.
     */
    private boolean isValidDataBeforeSave() {
        if (!(TextUtils.isValidEtString(mEtTitle))) {
            showToast("Please Enter Title");
            return true;
        }
        if (AddGarvavoSessionDataModel.getInstance().garvavoProvider == null) {
            showToast("No Garvavo Provider selected");
            return true;
        }
        return false;
    }

    /**
     * Java applies && before ||. The dialog appears for an edit that is not a resume, or when the
     * listener is null. In every other case the listener gets false at once.
     */
    private void showReInviteDialog(final boolean isForResume, final IReInviteSessionListener reInviteSessionListener) {
        // show on edit and NOT on Save&Resume
        if (mSelectedItemData != null && !isForResume || reInviteSessionListener == null) {
            // Accept reports true and deny reports false; a result that is neither never calls the
            // listener, so nothing is saved.
            DialogUtil.showConformationDialog(getAct(), "Attention!", "Do you want to resend invitation to participants of selected Garvavo Session?", dialogResult -> {
                if (DialogUtil.isAccept(dialogResult)) {
                    if (reInviteSessionListener != null) {
                        reInviteSessionListener.reInviteResult(true);
                    }
                } else if (DialogUtil.isDeny(dialogResult)) {
                    if (reInviteSessionListener != null) {
                        reInviteSessionListener.reInviteResult(false);
                    }
                }
            });
        } else {
            // add
            reInviteSessionListener.reInviteResult(false);
        }
    }

    /**
     * alreadySaving is cleared first, whatever the outcome, so the form can be submitted again
     * after a failure.
     */
    public void saveGarvaVoCallback(Object taskOutput, Object model) {
        alreadySaving = false;
        RoomDataModel.getInstance().sessionSelection = true;
        // The response is copied into the shared AddSessionDataModel; the branches below read from
        // that singleton and not from the raw model argument.
        AddSessionDataModel.getInstance().setList((AddSessionDataModel) model);
        if (ServiceUtil.isValidCode(AddSessionDataModel.getInstance().response.code) && AddSessionDataModel.getInstance().isValidData()) {
            isForEdit();
            // saveSessionToStart was set from isForResume just before the request, so only the
            // resume path goes on to start a call.
            if (saveSessionToStart) {
                if (CallingUtil.getInstance().isUserInCall()) {
                    // popup back will trigger callback (model)to other fragment need to paas this model
                    setTransferData(AddSessionDataModel.getInstance().response.data);
                    showToast("You have already in call. After ending the call you can start session.");
                    popupBack();
                } else {
                    // user not in call => start the session call
                    popupBack();
                    // The new session id is stored in OpenVidManager before setDataAndStartCall
                    // starts the call.
                    OpenVidManager.getInstance().garvavoSessionId = AddSessionDataModel.getInstance().response.data.getId();
                    AddSessionDataModel.getInstance().setDataAndStartCall(getAct());
                }
            } else {
                // start  session  = false
                setTransferData(AddSessionDataModel.getInstance().response.data);
                popupBack();
            }
        }
        // The server message is shown whether or not the save succeeded.
        showToast(ServiceUtil.getServiceMsg(AddSessionDataModel.getInstance().response.message));
    }

    private boolean isForEdit() {
        return mSelectedItemData != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The header shows Update or Create depending on whether an edit item was passed.
        setActionBarTitle("ethizo", null, false);
        setTitleBarBelowText((isForEdit() ? "Update " : "Create ") + AppHint.SCHEDULE_SESSION);
        showTopIcon();
    }

    @Override
    public void onDestroyView() {
        // The secondary title text set in onStart is hidden before the view goes away.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // bottom buttons visibility depends on keyboard state
        handleKeyboard(isShowing, R.id.llBottomButtons);
    }

    /**
     * Copies the typed title, date and email into the model, so a later onViewCreated, which
     * refills the form from the model, shows what was entered.
     */
    @Override
    public void onStop() {
        super.onStop();
        saveDataInModel();
    }
}
