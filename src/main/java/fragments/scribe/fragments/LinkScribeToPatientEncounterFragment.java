/*
 * Lets the user link a scribe record to a patient encounter, either by creating a new encounter or
 * by choosing an old draft one. The scribe data passed to newInstance is copied into the shared
 * LinkEncToDiktoNotesModel singleton in onCreate, before any view exists. Each picker (patient,
 * visit reason, location, provider) writes its choice into that singleton through a callback.
 * isDataValid checks the singleton's values before either action. performSaveEncounter then builds
 * its request from them, while mergeRecordWithOldEncounter instead opens the encounter list.
 */
package fragments.scribe.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.PatientEncounterListFragment;
import fragments.encounter.listeners.OnReasonAddedListener;
import fragments.encounter.listeners.OnSectionImportListener;
import fragments.encounter.models.AddReasonDataModel;
import fragments.encounter.models.EncountersListModel;
import fragments.encounter.models.VisitReason;
import fragments.encounter.services.EncounterServices;
import fragments.scribe.models.LinkEncToDiktoNotesModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeMetaModel;
import fragments.scribe.services.ScribeServices;

import java.util.ArrayList;
import java.util.Collections;

import models.GeneralModel;
import models.Patient;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.LocationSearchUtil.LocationSearchLayoutUtil;
import util.utilities.LocationSearchUtil.LocationSearchResponseCallback;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Screen for attaching one scribe record to an encounter, with Cancel, "Link Old" and "Create"
 * buttons handled in onClick.
 */
public class LinkScribeToPatientEncounterFragment extends BaseFragment implements View.OnClickListener {


    private AutoCompleteTextView mVisitReasonAutoComp;
    private MaterialSpinner mEncTypeSpinner;
    private MaterialSpinner mEncTemplateSpinner;
    private AutoCompleteTextView autoTvPatient;

    private EncounterServices mEncounterServices;
    private LocationSearchLayoutUtil.SearchLayout mLocationSearchLayout;
    private LocationSearchLayoutUtil.SearchLayout.DefaultLocation mLocationSL;
    private ProviderSearchLayoutUtil.SearchLayout mProviderLayout;
    /**
     * Bundle key used both by newInstance to store the scribe data and by onCreate to read it
     * back.
     */
    private static String ARG_PASS_KEY = "encounterDataKey";
    private ScribeDataItemModel mSelectedScribeData;
    private ScribeServices mScribeService;


    /**
     * Wraps the scribe data in the arguments bundle, so the model must be Serializable and is
     * restored from the bundle rather than held by reference.
     */
    public static LinkScribeToPatientEncounterFragment newInstance(ScribeDataItemModel scribeData) {
        LinkScribeToPatientEncounterFragment fragment = new LinkScribeToPatientEncounterFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PASS_KEY, scribeData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEncounterServices = new EncounterServices(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mSelectedScribeData = (ScribeDataItemModel) getArguments().getSerializable(ARG_PASS_KEY);
            // Fills the shared model before onViewCreated runs, so the default provider, template
            // and type titles and any preset patient are ready when the views read them.
            LinkEncToDiktoNotesModel.getInstance().populateModel(mSelectedScribeData);
        }
        mScribeService = new ScribeServices(getAct());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scribe_link_patient, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before populateData, because the delayed task in populateData uses
        // autoTvPatient and both spinners.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        populateData();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Link Patient");
    }

    private void populateData() {
        // Runs 400 ms later on the UI handler. A patient already held in the model opens the
        // selected-patient panel; otherwise only the stored full name is put into the search box.
        mUiHandler.postDelayed(() -> {
            if (LinkEncToDiktoNotesModel.getInstance().patient != null) {
                setPatientView(LinkEncToDiktoNotesModel.getInstance().patient);
            } else {
                autoTvPatient.setText(LinkEncToDiktoNotesModel.getInstance().getPatientFullName());
            }

            // Template and encounter type are shown as disabled spinners holding the model's
            // titles, so they cannot be changed on this screen.
            SpinnerUtil.disableSpinner(getAct(), mEncTemplateSpinner, LinkEncToDiktoNotesModel.getInstance().getTemplateTitle());
            SpinnerUtil.disableSpinner(getAct(), mEncTypeSpinner, LinkEncToDiktoNotesModel.getInstance().getEncTypeTitle());
        }, 400);
    }

    private void initViews() {

        mVisitReasonAutoComp = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spinnerVisitReason,
                "Visit Reason", true);

        mEncTemplateSpinner = getSpinner("Template", R.id.spinnerEncTemplate);
        mEncTypeSpinner = getSpinner("Encounter Type", R.id.spinnerEncType);

        // The generic button ids are relabelled here, so btnThree means "Link Old" and btnSave
        // means "Create" in onClick.
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnThree).text("Link Old").clicked(this);
        mAQuery.id(R.id.btnSave).text("Create").clicked(this);

        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(
                mAQuery, R.id.mtvPatient, "Search Patient", true);

        setPatientSearchLayout();
        setReasonData();
        EncounterUtil.getInstance().addReasonLayout(mAQuery, R.id.spinnerVisitReason, getAct(),
                new OnReasonAddedListener() {
                    @Override
                    public void onAddSuccess() {
                        // A new reason is appended to the shared meta list only when the server
                        // says it was not already added. If that list is unusable but the meta
                        // data is valid, a new list is created first. If neither holds, nothing is
                        // appended.
                        if (!AddReasonDataModel.getInstance().response.data.isAdded) {
                            if (ScribeMetaModel.getInstance().isVisitReasonsValid()) {
                                ScribeMetaModel.getInstance().response.data.visitReasons
                                        .add(AddReasonDataModel.getInstance().response.data);
                            } else if (ScribeMetaModel.getInstance().isValidData()) {
                                ScribeMetaModel.getInstance().response.data.visitReasons = new ArrayList<>();
                                ScribeMetaModel.getInstance().response.data.visitReasons
                                        .add(AddReasonDataModel.getInstance().response.data);
                            }
                        } else {
                            showToast("This reason already exists");
                        }
                        // The returned reason becomes the selection even when it already existed,
                        // and setReasonData then re-sorts and rebinds the suggestions.
                        LinkEncToDiktoNotesModel.getInstance()
                                .selectedVisitReason = AddReasonDataModel.getInstance().response.data;
                        setReasonData();
                    }

                    @Override
                    public void onAddError() {
                        showToast(AddReasonDataModel.getInstance().response.message);
                    }
                });

        mLocationSearchLayout = LocationSearchLayoutUtil.getInstance().setSearchLayoutData("Location",
                getActivity(), R.id.ll_location_search, true,
                new LocationSearchResponseCallback() {
                    @Override
                    public void onLocationSearchCallback(LocationModel locationData) {
                        // The picked location is held only in the shared model; the cross button
                        // clears it back to null, which isDataValid later rejects.
                        LinkEncToDiktoNotesModel.getInstance().selectedLocation = locationData;
                    }

                    @Override
                    public void onCrossClick() {
                        LinkEncToDiktoNotesModel.getInstance().selectedLocation = null;
                    }
                });
        // mLocationSL is kept because setPatientView pushes each chosen patient's location into
        // it.
        mLocationSL = mLocationSearchLayout.setSearchLayout();

        mProviderLayout = ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Provider",
                getActivity(), R.id.ll_provider, true,
                new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel data) {
                        LinkEncToDiktoNotesModel.getInstance().selectedProvider = data;
                    }

                    @Override
                    public void onCrossClick() {
                        LinkEncToDiktoNotesModel.getInstance().selectedProvider = null;
                    }
                });

        // Starts the rendering-provider picker with the provider the model got from the scribe
        // data, or with none if that is null.
        mProviderLayout.setSearchLayout(ProviderSearchType.RENDERING_PROVIDER)
                .setDefaultProvider(LinkEncToDiktoNotesModel.getInstance().selectedProvider);
    }

    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil adapter = new AutoCompleteAdapterUtil();
        // The user token is formatted into the patient search URL template.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        adapter.setParams(getActivity(), mAQuery, url, R.id.mtvPatient,
                (response, searchListener) -> {
                    // Each search response is turned into suggestions, and the drop-down is then
                    // forced open after a short delay.
                    searchListener.setRequiredData(
                            PatientSearchUtil.getPatientSearchSuggestionList(response));
                    showDropDown();
                });
        autoTvPatient.setAdapter(adapter.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(autoTvPatient, object -> {
            // Selecting a suggestion stores its Patient in the model and then shows it in the
            // panel.
            LinkEncToDiktoNotesModel.getInstance().patient = (Patient) object.itemData;
            setPatientView(LinkEncToDiktoNotesModel.getInstance().patient);
        });
    }

    private void setPatientView(Patient patient) {
        // The search text is cleared first, even for a null patient, which then returns without
        // touching the panel or location.
        autoTvPatient.setText("");
        if (patient == null) return;

        populateSelectedPatient(patient);

        // Any earlier location is dropped, so choosing a patient always replaces the location. A
        // new one is built from the patient's two location fields only when
        // TextUtils.isValidValues accepts both; otherwise the location stays null.
        LinkEncToDiktoNotesModel.getInstance().selectedLocation = null;
        String locId = patient.locationName;
        String locName = patient.defaultLocation;
        if (TextUtils.isValidValues(locName, locId)) {
            LinkEncToDiktoNotesModel.getInstance().selectedLocation =
                    new LocationModel(locName, locId, "");
        }
        mLocationSL.setDefaultLocation(LinkEncToDiktoNotesModel.getInstance().selectedLocation);

        KeyBoardUtil.hideKeyboard(autoTvPatient);
    }

    private void showDropDown() {
        // Opens the suggestion list 300 ms later through the UI handler.
        mUiHandler.postDelayed(() -> autoTvPatient.showDropDown(), 300);
    }

    private void populateSelectedPatient(Patient patient) {
        if (patient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            mAQuery.id(R.id.tvSearchedPatientName).text(patient.getPatientName());
            mAQuery.id(R.id.tv_title).gone();
            // Builds the detail line from gender, then date of birth and age. For example, gender
            // "Female" and dob "1990-05-12" give "Female, 05/12/1990 (age)". A null gender gives
            // "05/12/1990 (age)", and an invalid dob leaves the gender alone.
            String details = patient.gender != null ? patient.gender : "";
            if (TextUtils.isValidValues(patient.dob)) {
                details += details.isEmpty() ?
                        Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob)
                        : ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob);
                details += " (" + DateTimeUtil.getAgeFromDob(patient.dob,
                        "yyyy-MM-dd") + ")";
            }
            mAQuery.id(R.id.tvSearchedPatientDetails).text(details);

            // Removing the patient hides the panel and clears only the model's patient; the
            // location set from that patient stays selected.
            mAQuery.id(R.id.imgRemovePatient).clicked(view -> {
                mAQuery.id(R.id.selectedPatientPanel).gone();
                mAQuery.id(R.id.mtvPatient).visible();
                LinkEncToDiktoNotesModel.getInstance().patient = null;
            });
            // Loads the patient photo by pid, with the default contact drawable as placeholder.
            BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(patient.pid),
                    mAQuery.id(R.id.imgSearchedPatient).getImageView(),
                    R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    private MaterialSpinner getSpinner(String hint, int id) {
        // The third argument is false only for spinnerEncCase, so both spinners made here get
        // true.
        return SpinnerUtil.getCustomSpinner(getAct(), hint, id,
                id != R.id.spinnerEncCase, null);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnSave) {
            performSaveEncounter();
        } else if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnThree) {
            mergeRecordWithOldEncounter();
        }
    }

    /**
     * The listener returns nothing, so the check of the imported section has no effect.
     */
    private final OnSectionImportListener mImportListener = (importedSection, encounterId) -> ListUtil.isValidList(importedSection);

    private void mergeRecordWithOldEncounter() {
        // Uses the same checks as Create, so a patient, reason, provider and location are required
        // before the old-encounter list opens.
        if (!isDataValid()) return;

        // Clears the shared encounter list data so the list fragment starts from an empty model.
        EncountersListModel.getInstance().onClearData();
        String intentExtra = NONE;
        String code = "direction_dikto_draft_encounter";

        PatientEncounterListFragment sectionFrag =
                PatientEncounterListFragment.getInstance(code, intentExtra, null);
        BaseActivity.replaceFragmentByTag(getActivity(), sectionFrag);
        // The import listener is attached after the fragment replacement is requested, on the same
        // instance that was passed in.
        sectionFrag.setImportListener(mImportListener);
    }

    @Override
    public void onCustomBackPress() {

        // Leaves at once only when none of the four selections is valid. If any one is set, a
        // discard dialog is shown, and only choice 0 goes back.
        if (!LinkEncToDiktoNotesModel.getInstance().isValidPatient()
                && !LinkEncToDiktoNotesModel.getInstance().isValidVisitReason()
                && !LinkEncToDiktoNotesModel.getInstance().isValidProvider()
                && !LinkEncToDiktoNotesModel.getInstance().isValidLocation()) {
            super.onCustomBackPress();
        } else
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,
                    DialogUtil.DISCARD_1_MSG, position -> {
                        if (position == 0)
                            super.onCustomBackPress();
                    });
    }

    private void performSaveEncounter() {
        if (!isDataValid()) return;
        // Every field comes from getters on the shared model. If one put fails, the exception is
        // logged and the request is still sent with the fields added before it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", LinkEncToDiktoNotesModel.getInstance().getPatientId());
            jsonObject.put("record_id", LinkEncToDiktoNotesModel.getInstance().getRecordId());
            jsonObject.put("provider_id", LinkEncToDiktoNotesModel.getInstance().getProviderId());
            jsonObject.put("visit_reason", LinkEncToDiktoNotesModel.getInstance().getVisitReasonSlug());
            jsonObject.put("template", LinkEncToDiktoNotesModel.getInstance().getEncounterTemplate());
            jsonObject.put("encounter_type", LinkEncToDiktoNotesModel.getInstance().getEncounterType());
            jsonObject.put("location_id", LinkEncToDiktoNotesModel.getInstance().getLocationId());
            jsonObject.put("date", LinkEncToDiktoNotesModel.getInstance().getRecordDate());
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The callback is named by the string "saveEncounterCallBack", so that string and the
        // public method below must keep the same name.
        mScribeService.createEncounter(jsonObject, new CallBack(this,
                "saveEncounterCallBack"), true);
    }


    /**
     * Checks run in the fixed order patient, visit reason, provider, location. Only the first
     * failure is reported, with a toast and focus on its field.
     */
    private boolean isDataValid() {
        if (!LinkEncToDiktoNotesModel.getInstance().isValidPatient()) {
            showToast("Please select patient");
            autoTvPatient.requestFocus();
            return false;
        }

        if (!LinkEncToDiktoNotesModel.getInstance().isValidVisitReason()) {
            showToast("Visit reason cannot be empty.");
            requestFocus(mVisitReasonAutoComp);
            return false;
        }
        if (!LinkEncToDiktoNotesModel.getInstance().isValidProvider()) {
            showToast("Provider cannot be empty.");
            mProviderLayout.requestFocus();
            return false;
        }
        if (!LinkEncToDiktoNotesModel.getInstance().isValidLocation()) {
            showToast("Location cannot be empty.");
            mLocationSearchLayout.requestFocus();
            return false;
        }
        return true;
    }


    public void saveEncounterCallBack(Object tag, Object object) {
        // The response is stored in the GeneralModel singleton before its code and message are
        // read back through Constants.
        GeneralModel.getInstance().setList((GeneralModel) object);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            // The screen pops back only on a success code, but the server message is shown as a
            // toast in either case.
            popupBack();
        }
        showToast(Constants.getGeneralMsg());
    }

    private void setReasonData() {
        if (ScribeMetaModel.getInstance().isVisitReasonsValid()) {
            // Sorts the shared meta list in place by title, ignoring case, so the suggestions
            // appear alphabetically. For example, "cough" comes before "Fever".
            Collections.sort(ScribeMetaModel.getInstance().response.data.visitReasons,
                    (p1, p2) -> p1.title.compareToIgnoreCase(p2.title));

            // Picking a suggestion stores it as the selected VisitReason in the model; nothing is
            // bound when the meta list is not valid.
            AutoCompleteUtil.setWithLocalData(getActivity(), mVisitReasonAutoComp,
                    ScribeMetaModel.getInstance().response.data.visitReasons, "",
                    object -> LinkEncToDiktoNotesModel.getInstance()
                            .selectedVisitReason = (VisitReason) object);
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Keyboard changes are handled against the bottom button bar.
        handleKeyboard(show, R.id.llBottomButtons);
    }

    @Override
    public void onDestroyView() {
        // Closes any open dialog and drops the reason-added listener before the view goes, so a
        // late add result does not call into this fragment's released views.
        DialogUtil.cancelDialog();
        EncounterUtil.getInstance().clearReasonListener();
        super.onDestroyView();
    }
}
