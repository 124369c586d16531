/*
 * Builds the search-filter screen for provider notes, where the user sets a patient, MRN,
 * encounter id, providers in three roles, locations, several status spinners and an encounter date
 * range. On view creation the fragment copies the current filters from the shared
 * PendingNoteSearchModel singleton into its own fields and lists, cloning providers and locations,
 * so edits stay local. Pressing Search validates the dates, writes everything back into the model
 * and notifies the listener. Provider and location pickers and the spinners take their choices
 * from NoteSettingsModel, and the note settings are loaded first when the provider or location
 * data is not valid.
 */
package fragments.encounter.providerNote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CcmConsentValue;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Calendar.models.Facility;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.encounter.providerNote.models.NoteSettingsModel;
import fragments.encounter.providerNote.models.NoteStatus;
import fragments.encounter.providerNote.models.PendingNoteSearchModel;

import java.util.ArrayList;
import java.util.List;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Search form that keeps its own working copy of the filters and publishes it to
 * PendingNoteSearchModel only when the user presses Search.
 */
public class PendingNoteSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Input views come from initViews() and are set to null again in onDestroyView(), so they are
     * usable only while the view exists.
     */
    private EditText mMRNEt;
    private EditText mEncIdEt;
    private EditText mProviderEt, mAssignProEt, mCreatedByProEt;
    private EditText mLocationEt;
    private EditText mFromDateEt;
    private EditText mToDateEt;
    private AutoCompleteTextView mPatientAutoCompleteTv;
    private LinearLayout mPatientRowLayout;

    /**
     * Each spinner's selection callback stores the chosen item in one of the model fields declared
     * below.
     */
    private MaterialSpinner mStatusSpinner, mBillStatusSp, mResponPartySp, mBillTypeSp, mCcmConsentSp;

    /**
     * Working copies of the chosen providers for the three roles and of the chosen locations. They
     * start as clones of the model's lists and are replaced with clones after each picker result,
     * so changes reach the model only through saveDataIntoModel().
     */
    private final List<Provider> mSelectedProviders = new ArrayList<>();
    private final List<Provider> mAssignToProviders = new ArrayList<>();
    private final List<Provider> mCreatedByProviders = new ArrayList<>();
    private final List<Facility> mSelectedLocations = new ArrayList<>();
    /**
     * Patient picked from the autocomplete or restored from the model. It is null when none is
     * selected.
     */
    private Patient mSearchedPatient = null;

    /**
     * Called after Search has saved the filters. It is held in a field rather than in the
     * arguments bundle.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;
    // models
    private NoteStatus mNoteStatus, mRespParty, mBillStatus;
    /**
     * Current spinner choices. They stay null until a spinner callback fires or the delayed
     * restore copies a non-null value from the model.
     */
    private MetaKeyValue mBillingType;
    private CcmConsentValue mCcmConsentValue;

    /**
     * Creates the fragment with an empty arguments bundle and keeps the listener directly on the
     * instance.
     */
    public static PendingNoteSearchFragment getInstance(CaseSearchDoneListener doneListener) {
        PendingNoteSearchFragment fragment = new PendingNoteSearchFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragment.mCaseSearchDoneListener = doneListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout. All view setup happens in onViewCreated().
        return inflater.inflate(R.layout.fragment_pending_note_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must exist before initViews(), which looks up every view through it.
        // populateDefaultData() then needs the views that initViews() created.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        populateDefaultData();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Provider Notes");
        hideBelowButton();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any inherited items so that only this screen's menu is shown, which includes the
        // reset-fields action.
        menu.clear();
        inflater.inflate(R.menu.task_and_alert_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset_fields) {
            // Hides the keyboard before the reset, so the form is not left with the keyboard open
            // after its text is cleared.
            KeyBoardUtil.hideKeyboardView(getView());
            resetFields();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Creates the floating inputs and spinners for each filter and relabels the shared save button
     * as "Search". Both buttons send their clicks to onClick().
     */
    private void initViews() {
        mPatientAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.patientAutoComplete,
                "Search a patient", false);
        mPatientRowLayout = (LinearLayout) mAQuery.id(R.id.encReferringProviderPanel).getView();
        mMRNEt = Util.getNumberFloatingInput(mAQuery, "MRN", R.id.mrnEditText, 8, false);
        mEncIdEt = Util.getNumberFloatingInput(mAQuery, "Encounter Id", R.id.et_enc_id, 0, false);
        mProviderEt = Util.getDisableFloatingInput(mAQuery, "Provider", R.id.providerEditText, false, null, false);
        mAssignProEt = Util.getDisableFloatingInput(mAQuery, "Assign To", R.id.providerAssignEditText, false, null, false);
        mCreatedByProEt = Util.getDisableFloatingInput(mAQuery, "Created By", R.id.providerCreatedByEditText, false, null, false);
        mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.locationEditText, false, null, false);
        mStatusSpinner = SpinnerUtil.getCustomSpinner(getAct(), "Status", R.id.statusSpinner, false, null);
        mBillStatusSp = SpinnerUtil.getCustomSpinner(getAct(), "eSuperbills Status", R.id.billSpinner, false, null);
        mBillTypeSp = SpinnerUtil.getCustomSpinner(getAct(), "Billing Type", R.id.sp_bill_type, false, null);
        mResponPartySp = SpinnerUtil.getCustomSpinner(getAct(), "Responsible Party", R.id.sp_resp_party, false, null);
        mCcmConsentSp = SpinnerUtil.getCustomSpinner(getAct(), "CCM Consent", R.id.sp_ccm_consent, false, null);
        mFromDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, "Encounter From", R.id.fromDateEditText, false, null, true);
        mToDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, "Encounter To", R.id.toDateEditText, false, null, true);
        mAQuery.id(R.id.btnSave).text("Search").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
    }

    /**
     * Wires the click handlers, fills the spinners, and loads the saved filters from
     * PendingNoteSearchModel into the views and working lists.
     */
    private void populateDefaultData() {
        setPatientSearchLayout(R.id.patientAutoComplete);
        // All three provider fields open the same picker. The direction value chooses which list
        // is shown preselected and which list receives the result.
        View.OnClickListener providerClicked = view -> invokeMultiSelectDialog(ProviderDirection.PROVIDER);
        View.OnClickListener assignProviderClicked = view -> invokeMultiSelectDialog(ProviderDirection.ASSIGN_TO);
        View.OnClickListener createdByProviderClicked = view -> invokeMultiSelectDialog(ProviderDirection.CREATED_BY);

        // Each handler is attached both through an AQuery lookup of the id and directly on the
        // input returned by initViews().
        mAQuery.id(R.id.providerEditText).clicked(providerClicked);
        mProviderEt.setOnClickListener(providerClicked);

        mAQuery.id(R.id.providerAssignEditText).clicked(assignProviderClicked);
        mAssignProEt.setOnClickListener(assignProviderClicked);

        mAQuery.id(R.id.providerCreatedByEditText).clicked(createdByProviderClicked);
        mCreatedByProEt.setOnClickListener(createdByProviderClicked);

        View.OnClickListener locationClicked = (view -> {
            // If the settings hold no valid locations yet, the note settings are loaded and the
            // dialog opens from the load callback. Otherwise the dialog opens at once.
            if (!NoteSettingsModel.getInstance().isLocationsValid()) {
                ProviderNoteUtil.getInstance().loadPendingNoteSettings(getActivity(), true, this::shownLocationDialog);
            } else {
                shownLocationDialog();
            }
        });
        mAQuery.id(R.id.locationEditText).clicked(locationClicked);
        mLocationEt.setOnClickListener(locationClicked);

        // Must run before the delayed restore below, because the restore selects spinner entries
        // by their text.
        setStatusAdapter();

        View.OnClickListener dateFromClicked = view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mFromDateEt, false, true);
        };
        mAQuery.id(R.id.fromDateEditText).clicked(dateFromClicked);
        mFromDateEt.setOnClickListener(dateFromClicked);

        View.OnClickListener dateToClicked = view -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mToDateEt, false, true);
        };
        mAQuery.id(R.id.toDateEditText).clicked(dateToClicked);
        mToDateEt.setOnClickListener(dateToClicked);

        // Puts the saved text and spinner choices back into the views 300 ms later on the UI
        // handler. A spinner field is copied only when the model value is non-null, so a null in
        // the model leaves the field null or set by a callback.
        mUiHandler.postDelayed(() -> {
            mMRNEt.setText(PendingNoteSearchModel.getInstance().mrn);
            mEncIdEt.setText(PendingNoteSearchModel.getInstance().encId);

            mProviderEt.setText(PendingNoteSearchModel.getInstance().getProvidersName());
            mAssignProEt.setText(PendingNoteSearchModel.getInstance().getAssignProName());
            mCreatedByProEt.setText(PendingNoteSearchModel.getInstance().getCreatedByProName());

            mLocationEt.setText(PendingNoteSearchModel.getInstance().getLocationsName());
            if (PendingNoteSearchModel.getInstance().noteStatus != null) {
                this.mNoteStatus = PendingNoteSearchModel.getInstance().noteStatus;
                SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, PendingNoteSearchModel.getInstance().noteStatus.toString());
            }
            if (PendingNoteSearchModel.getInstance().ccmConsentValue != null) {
                this.mCcmConsentValue = PendingNoteSearchModel.getInstance().ccmConsentValue;
                SpinnerUtil.setSpinnerDefaultData(mCcmConsentSp, PendingNoteSearchModel.getInstance().ccmConsentValue.toString());
            }
            if (PendingNoteSearchModel.getInstance().billStatus != null) {
                this.mBillStatus = PendingNoteSearchModel.getInstance().billStatus;
                SpinnerUtil.setSpinnerDefaultData(mBillStatusSp, PendingNoteSearchModel.getInstance().billStatus.toString());
            }
            if (PendingNoteSearchModel.getInstance().respParty != null) {
                this.mRespParty = PendingNoteSearchModel.getInstance().respParty;
                SpinnerUtil.setSpinnerDefaultData(mResponPartySp, PendingNoteSearchModel.getInstance().respParty.toString());
            }
            if (PendingNoteSearchModel.getInstance().billingType != null) {
                this.mBillingType = PendingNoteSearchModel.getInstance().billingType;
                SpinnerUtil.setSpinnerDefaultData(mBillTypeSp, PendingNoteSearchModel.getInstance().billingType.toString());
            }
            mFromDateEt.setText(PendingNoteSearchModel.getInstance().fromDate);
            mToDateEt.setText(PendingNoteSearchModel.getInstance().toDate);

        }, 300);

        // The working lists are filled right away rather than inside the delayed block. Cloning
        // keeps picker edits from touching the model's own objects before Search is pressed.
        ArrayList<Provider> providerArrayList = ProviderUtil.getClonedData(PendingNoteSearchModel.getInstance().mSelectedProviders);
        mSelectedProviders.addAll(providerArrayList);

        ArrayList<Provider> assignList = ProviderUtil.getClonedData(PendingNoteSearchModel.getInstance().assignedToPro);
        mAssignToProviders.addAll(assignList);

        ArrayList<Provider> createByList = ProviderUtil.getClonedData(PendingNoteSearchModel.getInstance().createdByPro);
        mCreatedByProviders.addAll(createByList);

        ArrayList<Facility> facilityArrayList = LocationUtil.getClonedData(PendingNoteSearchModel.getInstance().mSelectedLocations);
        mSelectedLocations.addAll(facilityArrayList);
    }

    /**
     * Ensures the provider list is loaded before the picker opens, in the same way as the location
     * handler.
     */
    private void invokeMultiSelectDialog(ProviderDirection providerDirection) {
        if (!NoteSettingsModel.getInstance().isValidProviders()) {
            ProviderNoteUtil.getInstance().loadPendingNoteSettings(getActivity(), true, () -> shownProviderDialog(providerDirection));
        } else {
            shownProviderDialog(providerDirection);
        }
    }

    /**
     * Attaches an adapter only to those spinners whose list is valid in NoteSettingsModel. A
     * spinner whose list is invalid gets no entries and its field stays as it was. resetFields()
     * calls this again.
     */
    private void setStatusAdapter() {
        if (NoteSettingsModel.getInstance().isValidStatuses()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mStatusSpinner,
                    SpinnerUtil.getSpinnerData(NoteSettingsModel.getInstance().response.data.status),
                    spinnerItem -> mNoteStatus = (NoteStatus) spinnerItem.dataItem);
        }
        if (NoteSettingsModel.getInstance().isValidBillStatuses()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mBillStatusSp,
                    SpinnerUtil.getSpinnerData(NoteSettingsModel.getInstance().response.data.billStatus),
                    spinnerItem -> {
                        mBillStatus = (NoteStatus) spinnerItem.dataItem;
                    });
        }
        if (NoteSettingsModel.getInstance().isValidResponParty()) {
            SpinnerUtil.setSpinnerAdapter(getAct(),
                    mResponPartySp, SpinnerUtil.getSpinnerData(
                            NoteSettingsModel.getInstance().response.data.responPartyList),
                    spinnerItem -> {
                        mRespParty = (NoteStatus) spinnerItem.dataItem;
                    });
        }
        if (NoteSettingsModel.getInstance().isValidCcmConsentList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCcmConsentSp, SpinnerUtil.getSpinnerData(
                    NoteSettingsModel.getInstance().response.data.ccmConsentList), spinnerItem -> {
                mCcmConsentValue = (CcmConsentValue) spinnerItem.dataItem;
            });
        }
        if (NoteSettingsModel.getInstance().isValidBillTypeList()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(),
                    mBillTypeSp, SpinnerUtil.getSpinnerData(
                            NoteSettingsModel.getInstance().response.data.billTypeList),
                    spinnerItem -> {
                        // The selected item is cast to MetaKeyValue. The other spinners cast to
                        // NoteStatus or CcmConsentValue, which matches the type of each settings
                        // list.
                        MetaKeyValue billingType = (MetaKeyValue) spinnerItem.dataItem;
                        mBillingType = billingType;
                    });
        }
    }

    /**
     * Checks provider validity again, so if the settings still have no valid providers after
     * loading, no picker opens.
     */
    private void shownProviderDialog(ProviderDirection providerDirection) {
        if (NoteSettingsModel.getInstance().isValidProviders()) {
            // Shows the bottom buttons again before the picker opens.
            mAQuery.id(R.id.llBottomButtons).visible();
            // The picker gets the full provider list and a clone of the current selection for this
            // role. Its result replaces that role's list with clones and rewrites the field as the
            // names joined by ListUtil.
            ProviderUtil.loadProviderSearchFragment(this,
                    NoteSettingsModel.getInstance().response.data.providerList,
                    getSelectedProvider(providerDirection), false, true,
                    itemList -> {
                        Logger.log("On Provider selected ::" + itemList.toString());
                        switch (providerDirection) {
                            case PROVIDER:
                                mSelectedProviders.clear();
                                mSelectedProviders.addAll(ProviderUtil.getClonedData((ArrayList<Provider>) itemList));
                                mProviderEt.setText(ListUtil.getListByKeySeparator(mSelectedProviders, "name"));
                                break;
                            case ASSIGN_TO:
                                mAssignToProviders.clear();
                                mAssignToProviders.addAll(ProviderUtil.getClonedData((ArrayList<Provider>) itemList));
                                mAssignProEt.setText(ListUtil.getListByKeySeparator(mAssignToProviders, "name"));
                                break;
                            case CREATED_BY:
                                mCreatedByProviders.clear();
                                mCreatedByProviders.addAll(ProviderUtil.getClonedData((ArrayList<Provider>) itemList));
                                mCreatedByProEt.setText(ListUtil.getListByKeySeparator(mCreatedByProviders, "name"));
                                break;
                        }
                        // Registers this fragment again for keyboard callbacks after the picker
                        // returns, so showHideKeyboard() keeps driving the bottom buttons.
                        KeyBoardUtil.setKayBoardCallBackListener(this);
                    });
        }
    }

    /**
     * Maps a role to a cloned copy of its working list. CREATED_BY and any other value share the
     * last branch.
     */
    private ArrayList<?> getSelectedProvider(ProviderDirection providerDirection) {
        switch (providerDirection) {
            case PROVIDER:
                return getSelectedProviders();
            case ASSIGN_TO:
                return getSelectedAssignProviders();
            case CREATED_BY:
            default:
                return getSelectedCreatedByProviders();
        }
    }

    /**
     * Mirrors shownProviderDialog() for locations. Nothing opens when the settings lack valid
     * locations, and a result replaces mSelectedLocations with clones.
     */
    private void shownLocationDialog() {
        if (NoteSettingsModel.getInstance().isLocationsValid()) {
            mAQuery.id(R.id.llBottomButtons).visible();
            LocationUtil.loadLocationSearchDialog(this, NoteSettingsModel.getInstance().response.data.locations,
                    getSelectedLocations(), false, true, itemList -> {
                        Logger.log("On location selected ::" + itemList.toString());
                        mSelectedLocations.clear();
                        mSelectedLocations.addAll(LocationUtil.getClonedData((ArrayList<Facility>) itemList));
                        mLocationEt.setText(ListUtil.getListByKeySeparator(mSelectedLocations, "name"));
                        KeyBoardUtil.setKayBoardCallBackListener(this);
                    });
        }
    }

    /**
     * Replaces the model's location list with clones of the given items. An invalid or empty
     * input, as judged by ListUtil.isValidList, leaves the model list empty. The cast assumes
     * every item is a Facility.
     */
    private void setSelectedLocations(List<?> selectedItems) {
        PendingNoteSearchModel.getInstance().mSelectedLocations.clear();
        if (ListUtil.isValidList(selectedItems)) {
            for (Facility item : (ArrayList<Facility>) selectedItems) {
                PendingNoteSearchModel.getInstance().mSelectedLocations.add(item.clone());
            }
        }
    }

    /**
     * Returns a clone, so the location dialog cannot change mSelectedLocations except through its
     * result callback.
     */
    private ArrayList<?> getSelectedLocations() {
        return LocationUtil.getClonedData( mSelectedLocations);
    }

    /**
     * The three provider setters share one pattern. Each clears its model list first, so it always
     * ends up holding clones of exactly the items passed in, or nothing at all.
     */
    private void setSelectedProviders(List<?> selectedItems) {
        PendingNoteSearchModel.getInstance().mSelectedProviders.clear();
        if (ListUtil.isValidList(selectedItems)) {
            for (Provider provider : (ArrayList<Provider>) selectedItems) {
                PendingNoteSearchModel.getInstance().mSelectedProviders.add(provider.clone());
            }
        }
    }

    private void setAssignToProviders(List<?> selectedItems) {
        PendingNoteSearchModel.getInstance().assignedToPro.clear();
        if (ListUtil.isValidList(selectedItems)) {
            for (Provider provider : (ArrayList<Provider>) selectedItems) {
                PendingNoteSearchModel.getInstance().assignedToPro.add(provider.clone());
            }
        }
    }

    private void setCreatedByProviders(List<?> selectedItems) {
        PendingNoteSearchModel.getInstance().createdByPro.clear();
        if (ListUtil.isValidList(selectedItems)) {
            for (Provider provider : (ArrayList<Provider>) selectedItems) {
                PendingNoteSearchModel.getInstance().createdByPro.add(provider.clone());
            }
        }
    }

    /**
     * These getters return clones for the pickers' preselection, which leaves the working lists
     * untouched until a result arrives.
     */
    private ArrayList<?> getSelectedProviders() {
        return ProviderUtil.getClonedData( mSelectedProviders);
    }

    private ArrayList<?> getSelectedAssignProviders() {
        return ProviderUtil.getClonedData(mAssignToProviders);
    }

    private ArrayList<?> getSelectedCreatedByProviders() {
        return ProviderUtil.getClonedData(mCreatedByProviders);
    }

    /**
     * Sets up the patient autocomplete against the patient-search URL, formatted with the user
     * token. Suggestions are built from the query by PatientSearchUtil.
     */
    private void setPatientSearchLayout(int resourceId) {
        AutoCompleteAdapterUtil autoAdapterUtil = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        autoAdapterUtil.
                setParams(getActivity(),
                        mAQuery, url, resourceId,
                        (query, listener) -> listener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(query)));

        mPatientAutoCompleteTv.setAdapter(autoAdapterUtil.getAutocompleteAdapter());
        // Choosing a suggestion clears the typed text, hides the autocomplete view, stores the
        // patient and shows the patient row in its place.
        AutoCompleteUtil.setItemListener(mPatientAutoCompleteTv, object -> {
            Patient patient = (Patient) object.itemData;
            mPatientAutoCompleteTv.setText("");
            mAQuery.id(resourceId).gone();
            mSearchedPatient = patient;
            setPatientRemoveListener(patient, resourceId);
        });

        // A patient saved in the model is shown as a row again. The autocomplete view itself is
        // not hidden on this path.
        if (PendingNoteSearchModel.getInstance().mSearchedPatient != null) {
            mSearchedPatient = PendingNoteSearchModel.getInstance().mSearchedPatient;
            setPatientRemoveListener(PendingNoteSearchModel.getInstance().mSearchedPatient, resourceId);
        }
    }

    /**
     * Fills the patient row with the patient, and its remove action calls removePatient().
     */
    private void setPatientRemoveListener(Patient patient, int resourceId) {
        PatientUtil.setPatientRow(getActivity(), patient, mPatientRowLayout, this::removePatient);

    }

    /**
     * Selects which provider role a picker result is written to: the note's provider, the assignee
     * or the creator.
     */
    enum ProviderDirection {
        PROVIDER, ASSIGN_TO, CREATED_BY
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            // The date order is checked only when both dates are present. When the checker reports
            // the From date as greater, a toast is shown and the method returns before anything is
            // saved or the listener is called.
            if (!TextUtils.getFieldText(mFromDateEt).isEmpty() && !TextUtils.getFieldText(mToDateEt).isEmpty() &&
                    DateTimeUtil.isStartDateGreater(TextUtils.getFieldText(mFromDateEt), TextUtils.getFieldText(mToDateEt))) {
                showToast("To date must be greater than From date");
                return;
            }
            // Saving comes before the listener call, so the listener reads the updated model.
            saveDataIntoModel();
            if (mCaseSearchDoneListener != null) {
                mCaseSearchDoneListener.onSearchDoneEvent();
            }
            onCustomBackPress();
        }
    }

    /**
     * Copies every working value into the singleton. The text fields are converted to String by
     * concatenation, and the spinner fields are written even when they are null, which clears that
     * filter in the model.
     */
    private void saveDataIntoModel() {
        // The dates and MRN are stored as the field text, which may be empty. An empty To date
        // means no upper bound passes the order check above.
        PendingNoteSearchModel.getInstance().fromDate = "" + mFromDateEt.getText();
        PendingNoteSearchModel.getInstance().toDate = "" + mToDateEt.getText();
        PendingNoteSearchModel.getInstance().mrn = "" + mMRNEt.getText();
        PendingNoteSearchModel.getInstance().encId = TextUtils.getFieldText(mEncIdEt);
        // Each list setter is passed the fragment's own working list, and the model stores clones
        // of its items.
        setSelectedLocations(mSelectedLocations);
        setSelectedProviders(mSelectedProviders);
        setAssignToProviders(mAssignToProviders);
        setCreatedByProviders(mCreatedByProviders);
        PendingNoteSearchModel.getInstance().mSearchedPatient = mSearchedPatient;
        PendingNoteSearchModel.getInstance().noteStatus = mNoteStatus;
        PendingNoteSearchModel.getInstance().ccmConsentValue = mCcmConsentValue;
        PendingNoteSearchModel.getInstance().billStatus = mBillStatus;
        PendingNoteSearchModel.getInstance().respParty = mRespParty;
        PendingNoteSearchModel.getInstance().billingType = mBillingType;
    }

    /**
     * Restores the on-screen defaults without touching PendingNoteSearchModel, so nothing changes
     * for the caller until Search is pressed.
     */
    private void resetFields() {
        mPatientAutoCompleteTv.setText(NONE);
        removePatient();
        mPatientRowLayout.setVisibility(View.GONE);
        mMRNEt.setText(NONE);
        mEncIdEt.setText(NONE);
        mSelectedProviders.clear(); // clear old data
        mLocationEt.setText(NONE);
        mSelectedLocations.clear();
        // The To date is cleared, while the From date is set to the model's default at the end of
        // the method.
        mToDateEt.setText(NONE);

        mSelectedProviders.clear();
        // After a reset the provider filter holds only the single provider returned by
        // ProviderUtil.getProviderInfo(), and its name is shown in the field.
        mSelectedProviders.add(ProviderUtil.getProviderInfo());
        mProviderEt.setText(ListUtil.getListByKeySeparator(mSelectedProviders, "name"));

        mAssignToProviders.clear();
        mAssignProEt.setText(NONE);

        mCreatedByProviders.clear();
        mCreatedByProEt.setText(NONE);
        // Rebinds the spinner adapters before the defaults below are selected by their display
        // text.
        setStatusAdapter();
        // These text values must match entries in the settings lists for setSpinnerDefaultData to
        // select them.
        SpinnerUtil.setSpinnerDefaultData(mStatusSpinner, "Draft");
        SpinnerUtil.setSpinnerDefaultData(mBillStatusSp, "all");
        SpinnerUtil.setSpinnerDefaultData(mResponPartySp, "all");
        SpinnerUtil.setSpinnerDefaultData(mBillTypeSp, "Billable");
        mFromDateEt.setText(PendingNoteSearchModel.getInstance().getDefaultFromDate());
    }

    /**
     * Clears only the selected patient and shows the autocomplete again. resetFields() hides the
     * patient row separately.
     */
    private void removePatient() {
        mSearchedPatient = null;
        mAQuery.id(R.id.patientAutoComplete).visible();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // Shows or hides the llBottomButtons container as the keyboard appears or disappears.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references and spinner and autocomplete listeners so that none outlive
        // the view. Clearing the working lists means the next onViewCreated() refills them from
        // the model.
        try {
            mMRNEt = null;
            mEncIdEt = null;
            mProviderEt = null;
            mAssignProEt = null;
            mCreatedByProEt = null;
            mLocationEt = null;
            mFromDateEt = null;
            mToDateEt = null;
            // The clear helpers detach the listeners and return the value stored back into each
            // field.
            mPatientAutoCompleteTv = clearAutoListener(mPatientAutoCompleteTv);
            mPatientRowLayout = null;

            mStatusSpinner = clearSpListener(mStatusSpinner);
            mBillStatusSp = clearSpListener(mBillStatusSp);
            mBillTypeSp = clearSpListener(mBillTypeSp);
            mResponPartySp = clearSpListener(mResponPartySp);
            mCcmConsentSp = clearSpListener(mCcmConsentSp);

            mSelectedProviders.clear();
            mAssignToProviders.clear();
            mCreatedByProviders.clear();
            mSelectedLocations.clear();
        } catch (Exception ignored) {
        }
        // Any exception during cleanup is ignored, so the superclass teardown always runs.
        super.onDestroyView();
    }
}
