/*
 * Shows a sectioned, filterable list of medications and lets the user check rows, in one of two
 * modes chosen by the navigation direction: medications parsed from speech, or medications
 * gathered for a provider note. All sections live in the static ERXUtils.erxSectionsList, which
 * several loaders (encounter clinical data, refusals, favorites) rebuild in place before calling
 * setErxListAdapter to redraw the list. In speech mode, the save button posts the checked rows of
 * the first section to the server. In provider-note mode, it writes the checked ids and the edited
 * parsed medications back into ParseDataListModel. Every exit path clears the shared sections
 * before leaving, so the next screen starts from an empty list.
 */
package fragments.eRx.ImportMedicationFromDictation;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.TCM.TCMUtil;
import fragments.TCM.models.DischargeInfoModel;
import fragments.eRx.ERXPagerFragment;
import fragments.eRx.ImportMedicationFromDictation.models.AddErxDataModel;
import fragments.eRx.ImportMedicationFromDictation.models.ImportParsedMedicationModel;
import fragments.eRx.ImportMedicationFromDictation.services.ImportMedicationServices;
import fragments.eRx.InteractionAlertsListFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.encounter.ClinicalDataKey;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.EncClinicalModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;

import models.GeneralModel;
import models.MedicationFormList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.RefusalsUtil.models.RefusalsListModel;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridLayoutManager;
import util.utilities.volley.ServiceUtil;

/**
 * Owns no copy of the section data; every read and write goes through ERXUtils.erxSectionsList, so
 * anything else holding that list sees the same changes.
 */
public class ImportedMedListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mERXListView;
    private LinearLayout llPharmacyPanel;
    private ERXListAdapter mErxListAdapter;
    private TextView mAlertBadgeTv;
    private String mNavigationDirection = "";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filter state that SortUtil reads and updates. The same object drives filtering in
     * searchAndSortMedications and the choice of empty-list message.
     */
    private final JsonObject mFilters = new JsonObject();
    private ArrayList<ERXMedication> mBulkOrderErxList;

    /**
     * After a filter change, the adapter is rebuilt 300 ms later on the UI handler rather than at
     * once.
     */
    private final OnDoneListener mFilterListener = () -> mUiHandler.postDelayed(this::setErxListAdapter, 300);
    /**
     * Given to the pending and approved medication dialogs, so a change made there reloads the
     * encounter medication data.
     */
    private final OnLoadSettingListener mRemoveMedListener = this::loadEncMed;


    /**
     * The only way to create the fragment is newInstance, so the direction key is always present
     * in the arguments.
     */
    private ImportedMedListFragment() {
    }

    /**
     * The direction string stored here is read back in onCreate and decides every fromProNote
     * branch.
     */
    public static ImportedMedListFragment newInstance(String dir) {
        ImportedMedListFragment fragment = new ImportedMedListFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once per creation from the AppData singleton; later item clicks and dialogs use
        // this copy.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
        // Availability check runs in onCreate, before any view exists.
        ERXUtils.getInstance().checkDoseSpotAvailability(getAct(), getPatPid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_erx_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Medications");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The add button starts hidden, and showAddBtn reveals it only in provider-note mode. The
        // click does nothing in the other mode and passes the list from getActMedList, which is
        // empty when the active-view permission or the approved data is missing.
        mAQuery.id(R.id.addFloatingBtn).gone().clicked(view1 -> {
            if (fromProNote()) {
                MedUtil.showMedicationOptionsDialog(getAct(), EncounterUtil.ADD_PRO_NOTE, mSelectedPatient, getActMedList());
            }
        });

        mAQuery.id(R.id.btn_bulk_order).clicked(view1 -> {

        });

        // The list and the pharmacy panel start hidden; setERXGridAdapter makes the list visible
        // again.
        mERXListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        llPharmacyPanel = (LinearLayout) mAQuery.id(R.id.llPharmacyPanel).gone().getView();

        Util.setListViewEmptyViewText(mAQuery, NONE);
        goneViews(mERXListView);

        // Add-pharmacy button is shown only for active patients
        mAQuery.id(R.id.btnAddPharmacy).visibility(isPatNotActive() ? View.GONE : View.VISIBLE);
        mAQuery.id(R.id.btnAddPharmacy).clicked(view1 -> MedUtil.invokeSearchPharmacy(getAct(), mNavigationDirection, null, NONE));

        TextView tv = getTV(mAQuery, R.id.tv_allergy_alert);
        if (tv != null) {
            // Opens the allergy interaction list only when allergy data is valid and the user has
            // interaction-view permission; otherwise one of two toasts is shown.
            tv.setOnClickListener(view1 -> {
                if (EncClinicalModel.getInstance().isValidAllergyData()) {
                    if (GlobalACLModel.getInstance().isInteractionView()) {
                        InteractionDirectModel interactionData = InteractionDirectModel.getInstance(null, EncClinicalModel.getInstance().erxMedData.allergyInteractions, null, "allergy key", NONE, NONE, NONE, NONE, NONE);
                        interactionData.setSourceEnum(InteractSourceEnum.PRO_NOTE);
                        pushScreen(InteractionAlertsListFragment.newInstance(mNavigationDirection, interactionData));
                    } else {
                        showToast("You don't have permissions to view allergy interactions");
                    }
                } else showToast("No interactions for Allergies");
            });
        }
        mAlertBadgeTv = getTV(mAQuery, R.id.tv_alert_badge);

        // Population is posted to the UI handler, so the swipe layout and buttons below are set up
        // before the first render.
        setERXGridAdapter();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.erxListSwipeView);
        // Pull-to-refresh stops its spinner at once. It reloads encounter data only in
        // provider-note mode; in speech mode, a refresh just ends.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
            if (fromProNote()) loadEncMed();
        });
        RefreshLayoutUtil.setRefreshScrollListener(mERXListView, mSwipeRefreshLayout);

        showView(mAQuery, R.id.llBottomButtons);
        // Both labels ("Add" for speech import, "Accept" for provider note) lead to the btnSave
        // branch of onClick.
        mAQuery.id(R.id.btnSave).text("Add").clicked(this);
        if (fromProNote()) {
            mAQuery.id(R.id.btnSave).text("Accept");
        }

        mAQuery.id(R.id.btnCancel).clicked(this);
        EncounterUtil.setBottomButtonsForProviderNote(mAQuery, mNavigationDirection);

        // onClick sets this flag on Accept. When the view is created again with the flag still
        // set, the flag is reset and the encounter medications are reloaded once.
        if (ERXUtils.isPerformedApprove) {
            ERXUtils.isPerformedApprove = false;
            loadEncMed();
        }
        MedUtil.setErrorLayout(mAQuery);

        // Both loads are asynchronous; each callback rebuilds its own section and redraws the
        // list.
        loadRefusalMed();
        loadFavMeds(false);
    }

    /**
     * The first load passes false. The favorites dialog callback passes true after a favorite
     * changes.
     */
    private void loadFavMeds(boolean isCall) {
        ERXUtils.getInstance().loadFavMedList(getAct(), isCall, i -> {
            addFavMedData();
            setErxListAdapter();
        });
    }

    /**
     * Compares each entry's toString with the name. It returns true when the list is null or
     * empty, so population code adds a section only if it is not already there.
     */
    private boolean isSectionNotExist(String sectionName) {
        if (ListUtil.isValidList(ERXUtils.erxSectionsList)) {
            for (Object erxSection : ERXUtils.erxSectionsList) {
                if (isEqualStr(erxSection.toString(), sectionName)) return false;
            }
        }
        return true;
    }

    /**
     * Despite its name, this removes every section whose toString matches, and only in
     * provider-note mode; in speech mode it does nothing.
     */
    private void updateIfSectionExist(String sectionName) {
        if (fromProNote()) {
            if (ListUtil.isValidList(ERXUtils.erxSectionsList))
                ERXUtils.erxSectionsList.removeIf(erxSection -> isEqualStr(erxSection.toString(), sectionName));
        }
    }

    /**
     * Drops any earlier Favorites section before handing the list to ERXUtils.addFavMedList, so
     * repeated loads do not stack favorites sections.
     */
    private void addFavMedData() {
        if (fromProNote()) {
            updateIfSectionExist("Favorites");
            ERXUtils.addFavMedList(ERXUtils.erxSectionsList);
        }
    }

    /**
     * Loads medication refusals for the current patient in provider-note mode only. It is also the
     * callback after the refused-item dialog, so the Refused section is rebuilt after each edit
     * there.
     */
    private void loadRefusalMed() {
        if (fromProNote()) {
            RefusalsUtil.getInstance().loadRefusalList(getAct(), getPatPid(), "medication", NONE, () -> {
                addRefusalData();
                setErxListAdapter();
            });
        }
    }

    private void addRefusalData() {
        if (fromProNote()) {
            updateIfSectionExist("Refused");
            addRefusalMedToList();
        }
    }

    /**
     * Starts the asynchronous encounter MED load; its callback, updatedMedDataWithEncSettings,
     * rebuilds the sections. Meanwhile, a pending deleted id is sent for preview update once and
     * then reset to NONE, so it is not sent again on the next reload.
     */
    private void loadEncMed() {
        EncounterUtil.getInstance().loadEncClinicalData(
                getAct(), getPatPid(), ClinicalDataKey.MED, EncounterUtil.encounterId, true, this::updatedMedDataWithEncSettings
        );
        if (TextUtils.isTextValid(MedUtil.sDeletedId)) {
            EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), MedUtil.sDeletedId);
            MedUtil.sDeletedId = NONE;
        }

        // A failure while loading these medications is only logged, so the rest of the reload goes
        // on.
        try {
            MedUtil.loadDsMedications(getPatPid());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            if (EncOpenFormNew.getInstance().isChange()) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, i -> {
                    if (i == DialogUtil.CONFIRM_YES) {
                        clearData();
                    }
                });
            } else {
                clearData();
            }

        } else if (id == R.id.btnSave) {
            if ((isNewPrescriptionAnyMed() && !checkPharmacyAdded())) {
                ERXUtils.showAddPharmacyDialog(getAct(), null);

            } else if (fromProNote()) {

                if (ListUtil.isValidList(ERXUtils.erxSectionsList)) {
                    // In provider-note mode, the checked ids come from the Active and Pending
                    // sections plus Refused. When both lists exist, the pending rows are appended
                    // into the Active section's own list object, and that object is dropped when
                    // clearMedSections runs below.
                    ArrayList<ERXMedication> medications = getRespectiveMeds("Active");
                    ArrayList<ERXMedication> pendingMedications = getRespectiveMeds("Pending");
                    if (ListUtil.isValidList(medications) && ListUtil.isValidList(pendingMedications))
                        medications.addAll(pendingMedications);
                    else if (ListUtil.isValidList(pendingMedications)) medications = pendingMedications;

                    // Example: Active has checked ids "12" and "15", Pending has none checked, and
                    // Refused has id 7 checked; setActiveMed then receives "12", "15" and "ref_7".
                    ParseDataListModel.getInstance().setActiveMed(getSelectedIds(medications, getRefMed()));

                    // Replaces the parsed medications with the current rows of the process
                    // section, so the user's check and delete state survives after the sections
                    // are cleared.
                    if (ParseDataListModel.getInstance().response.data != null) {
                        if (ParseDataListModel.getInstance().response.data.medications == null)
                            ParseDataListModel.getInstance().response.data.medications = new ArrayList<>();

                        ParseDataListModel.getInstance().response.data.medications.clear();

                        medications = getRespectiveMeds(ERXUtils.PROCESS_MEDICATIONS);
                        if (ListUtil.isValidList(medications))
                            ParseDataListModel.getInstance().response.data.medications.addAll(ERXUtils.getClonedMed(medications));
                    }
                }
                // Flag, clear and pop happen in this order, so the list shown next reloads its
                // data from an empty section list.
                ERXUtils.isPerformedApprove = true;
                ERXUtils.clearMedSections();
                popupBack();

            } else saveMedications();
        }
    }


    /**
     * Resets the shared sections and sets the last clicked id to -1 before leaving, so reopening
     * starts without stale selection.
     */
    private void clearData() {
        ERXUtils.clearMedSections();
        EncounterUtil.lastClickedId = -1;
        popupBack();
    }

    /**
     * Returns the childItemData of the first section whose title matches, ignoring case; this is
     * the live list and not a copy. It returns null when there is no such section.
     */
    public static ArrayList<ERXMedication> getRespectiveMeds(String type) {
        for (ERXSection obj : ListUtil.getErxSectionList(ERXUtils.erxSectionsList)) {
            if (TextUtils.isValidValues(obj.groupTitle)) {
                if (obj.groupTitle.equalsIgnoreCase(type))
                    return (ArrayList<ERXMedication>) obj.childItemData;
            }
        }
        return null;
    }

    /**
     * Same lookup for the Refused section, with rows cast to refusal models.
     */
    private ArrayList<RefusalDataModel> getRefMed() {
        for (ERXSection obj : ListUtil.getErxSectionList(ERXUtils.erxSectionsList)) {
            if (TextUtils.areTwoStrEqIgnore(obj.groupTitle, "Refused"))
                return (ArrayList<RefusalDataModel>) obj.childItemData;
        }
        return null;
    }

    /**
     * A checked medication adds its id, or its newId when the id is empty. Checked refusals are
     * added as "ref_" plus their id, the same form updateMatchActiveRefMed searches for.
     */
    private String[] getSelectedIds(ArrayList<ERXMedication> medications, ArrayList<RefusalDataModel> refMed) {
        ArrayList<String> ids = new ArrayList<>();
        if (ListUtil.isValidList(medications))
            for (ERXMedication obj : medications) {
                if (obj.isChecked) {
                    if (TextUtils.isTextValid(obj.id)) {
                        ids.add(obj.id);
                    } else ids.add(TextUtils.getValidText(obj.newId));
                }
            }

        if (ListUtil.isValidList(refMed))
            for (RefusalDataModel obj : refMed) {
                if (obj.isChecked)
                    ids.add("ref_" + obj.id);
            }

        return ids.toArray(new String[0]);
    }

    /**
     * Checks only the first section of the shared list and returns true at the first checked row
     * flagged as a new prescription.
     */
    private boolean isNewPrescriptionAnyMed() {
        if (ListUtil.isValidList(ERXUtils.erxSectionsList)) {
            for (Object item : ListUtil.getErxSectionList(ERXUtils.erxSectionsList).get(0).childItemData) {
                ERXMedication obj = (ERXMedication) item;
                if (TextUtils.getBoolFromStr(obj.isNewPrescription) && obj.isChecked) return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }


    /**
     * Only checked rows of the first section go into the payload, and isValid turns true on the
     * first one. With no checked row, no request is made and a toast asks for a selection.
     */
    private void saveMedications() {
        boolean isValid = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", getPatPid());
            jsonObject.put("speech_id", ImportParsedMedicationModel.getInstance().getSpeechId());

            JSONArray jsonArray = new JSONArray();
            JSONObject object;
            if (ListUtil.isValidList(ERXUtils.erxSectionsList)) {
                for (Object item : ListUtil.getErxSectionList(ERXUtils.erxSectionsList).get(0).childItemData) {
                    ERXMedication obj = (ERXMedication) item;
                    if (obj.isChecked) {
                        isValid = true;
                        object = new JSONObject();
                        object.put("note", obj.note);
                        object.put("route", obj.route);
                        object.put("ds_route", obj.dsRoute);
                        object.put("strength", obj.strength);
                        object.put("name", obj.name);
                        object.put("code_system", obj.codeSystem);
                        object.put("code", obj.cluSnomedCode);
                        object.put("dispense", obj.dispense);
                        object.put("dispense_unit", obj.dispenseUnit);
                        object.put("dispense_unit_id", obj.dispenseUnitId);
                        object.put("dosage_unit", obj.dosageUnit);
                        object.put("dosage_unit_id", obj.dosageUnitId);
                        object.put("quantity_text", obj.quantityText);
                        object.put("quantity", obj.quantity);
                        object.put("days_supply", obj.daysSupply);
                        object.put("interval", obj.interval);
                        object.put("interval_text", obj.intervalText);
                        object.put("drug", obj.drug);
                        object.put("drug_search_name", obj.drugSearchName);
                        object.put("lexi_gen_product_id", obj.lexiGenProductId);
                        object.put("lexi_drug_syn_id", obj.lexiDrugSynId);
                        object.put("lexi_synonym_type_id", obj.lexiSynonymTypeId);
                        object.put("rxnorm_drugcode", obj.rxnormDrugcode);
                        object.put("ndc", obj.ndc);
                        object.put("drug_rcopia_id", obj.drugRcopiaId);
                        object.put("drug_description", obj.drugDesc);
                        object.put("medicine", obj.medicine);
                        object.put("nuance_drugcode", obj.nuanceDrugCode);
                        object.put("snomed_code", obj.snomedCode);
                        object.put("drug_brand_name", obj.drugBrandName);
                        object.put("generic_drug_name", obj.genericDrugName);
                        object.put("drug_form", obj.drugForm);

                        object.put("drug_brand_type", obj.drugBrandType);
                        object.put("legend_status", obj.legendStatus);
                        object.put("form", obj.drugForm);
                        object.put("brand_name", obj.brandName);
                        object.put("schedule", obj.schedule);
                        if (TextUtils.isValidValues(obj.dateWritten)) {
                            // The written date is converted from MM/dd/yyyy to yyyy-MM-dd before
                            // sending, and only when a value is present.
                            object.put("date_written", DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", obj.dateWritten));
                        }
                        object.put("additional_sig", obj.additionalSig);
                        object.put("pharmacy_notes", obj.pharmacyNotes);
                        object.put("instructions", obj.instructions);
						boolean isNew = TextUtils.getBoolFromStr(obj.isNewPrescription);

                        // Sent as the string "1" or "0"; is_past is added only for rows that are
                        // not new prescriptions.
                        object.put("is_new_prescription", isNew ? "1" : "0");
                        if(!isNew)
                            object.put("is_past", obj.isPast);
                        object.put("use_free_text", obj.useFreeText);
                        object.put("ds_matched", obj.dsMatched);
                        // Both are fixed to true, since only checked rows reach this point.
                        object.put("selected", true);
                        object.put("active", true);
                        object.put("no_substitutions", obj.noSubstitutions);

                        object.put("prn", obj.prn);
                        object.put("prn_option", obj.prnOption);
                        object.put("prn_other_text", obj.prnOtherText);
                        object.put("one_time", obj.onTime);
                        object.put("refill", obj.refills);
                        object.put("primary_diagnosis_id", obj.primaryDiagnosisId);
                        object.put("primary_diagnosis_name", obj.primDiagnosis);
                        object.put("primary_diagnosis_name", obj.primDiagnosis);
                        object.put("secondary_diagnosis_id", obj.secondaryDiagnosisId);
                        object.put("secondary_diagnosis_name", obj.secDiagnosis);
                        object.put("intake_action", obj.intakeAction);

                        // JSONObject.put replaces the medicine value put earlier with the drug
                        // name, or with the drug search name when the drug name is empty.
                        String tmp = TextUtils.getValidText(obj.drug);
                        if (!TextUtils.isTextValid(tmp))
                            tmp = TextUtils.getValidText(obj.drugSearchName);
                        object.put("medicine", tmp);

                        jsonArray.put(object);
                        isValid = true;
                    }
                }
            }
            jsonObject.put("medications", jsonArray);
            jsonObject.put("token", AppData.getUserToken());
            // Medication saves reached through the TCM flow are tied to the current discharge
            // record by its id.
            if (TCMUtil.isFromTCM(mNavigationDirection)) {
                jsonObject.put("entity", TCMUtil.TCM_ENTITY);
                jsonObject.put("entity_id", DischargeInfoModel.getInstance().response.dischargeInfo.id);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // saveMedCallback is named only by the string given to CallBack here, so the two must stay
        // in step if either is renamed.
        if (isValid)
            new ImportMedicationServices(getAct()).saveImportedMedications(jsonObject, new CallBack(this, "saveMedCallback"), true);
        else showToast("Please select at least 1 medication");
    }


    /**
     * Stores the response and always shows its message. On a valid code, it clears the sections
     * and pops back to the screen the direction came from: the eRx pager, the CCM wizard, the AWV
     * wizard, or the patient pager, else one step back.
     */
    public void saveMedCallback(Object obj, Object response) {
        GeneralModel responseData = (GeneralModel) response;
        GeneralModel.getInstance().setList(responseData);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ERXUtils.clearMedSections();
            if (TextUtils.isTextValid(mNavigationDirection) && mNavigationDirection.equals("direction_erx_pager"))
                Util.popupUntilPassingFragment(getAct(), ERXPagerFragment.class.getName());
            else if (CCMUtil.isCCMWizard(mNavigationDirection))
                Util.popupUntilPassingFragment(getAct(), CCMWizardPagerFragment.class.getName());
            else if (AWVUtil.isAWVWizard(mNavigationDirection) || AWVUtil.isFromAWV(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), AWVWizardPagerFragment.class.getName());
            } else if (PatientUtil.isDirectionPatientPager(mNavigationDirection))
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            else popupBack();
        }
    }

    /**
     * A pharmacy counts as added only when a pharmacy is available and the registration check also
     * passes.
     */
    private boolean checkPharmacyAdded() {
        return ERXUtils.isPharmacyAvailable() && ERXUtils.isRegisteredOnSureScript();
    }

    /**
     * Population and the first render are posted to the UI handler, and isValidAct skips them when
     * the activity is no longer usable.
     */
    private void setERXGridAdapter() {
        mERXListView.setVisibility(View.VISIBLE);
        llPharmacyPanel.setVisibility(View.GONE);

        mUiHandler.post(() -> {
            if (isValidAct()) {
                if (fromProNote()) populateProviderNoteMed();
                else populateImportedViaSpeech();
                setErxListAdapter();
            }
        });
    }


    /**
     * Adds the imported section once, with header count 0 and all-checked false, only when the
     * parsed model holds valid data.
     */
    private void populateImportedViaSpeech() {
        if (ImportParsedMedicationModel.getInstance().isValidData()) {
            if (isSectionNotExist(ERXUtils.IMPORT_MEDICATIONS_VIA_SPEECH)) {
                ERXUtils.erxSectionsList.add(ERXUtils.getSectionData
                        (ERXUtils.IMPORT_MEDICATIONS_VIA_SPEECH,
                                ERXUtils.getClonedMed(ImportParsedMedicationModel.getInstance().response.data.data.medicationsList), 0, false));
            }
        }
    }


    /**
     * The process section is added before any other, so it sits at index 0, where
     * isNewPrescriptionAnyMed and saveMedications look.
     */
    private void populateProviderNoteMed() {
        // Adding Process Data first.
        if (ParseDataListModel.getInstance().isValidMedications()) {
            if (isSectionNotExist(ERXUtils.PROCESS_MEDICATIONS)) {
                // The boolean from updateMedications controls whether the attention text is shown
                // above the list.
                boolean isActiveList = ParseDataListModel.getInstance().updateMedications();
                mAQuery.id(R.id.parseAttentionTv).visibility(isActiveList ? View.VISIBLE : View.GONE);
                ArrayList<ERXMedication> medicationsList = ERXUtils.getClonedMed(ParseDataListModel.getInstance().response.data.medications);
                updateMatchProcessMed(medicationsList);
                ERXUtils.erxSectionsList.add(ERXUtils.getSectionData(
                        ERXUtils.PROCESS_MEDICATIONS, medicationsList, 0, false)
                );
            }
        }

        populateMedDataFromEncSettings();
    }

    /**
     * Newly added ids are pushed into EncOpenFormNew first, so the matching helpers can pre-check
     * them. Sections are then added in the order Pending, Active, Inactive, Refused, Favorites,
     * each only with its view permission and valid data.
     */
    private void populateMedDataFromEncSettings() {
        if (EncClinicalModel.getInstance().isValidNewIds()) {
            EncOpenFormNew.getInstance().addBulkIds(ListUtil.getStrFromArray(EncClinicalModel.getInstance().erxMedData.newlyAddedMedId), true);
        }

        if (GlobalACLModel.getInstance().isErxPendingView() && EncClinicalModel.getInstance().isValidPendingMed()) {
            if (isSectionNotExist("Pending")) {
                ArrayList<ERXMedication> medicationsList = ERXUtils.getClonedMed(EncClinicalModel.getInstance().erxMedData.pendingMedication);
                updateMatchActiveMed(medicationsList);
                ERXUtils.erxSectionsList.add(ERXUtils.getSectionData(
                        "Pending", medicationsList, getPendingCount(), MedUtil.isAllChecked(medicationsList))
                );
            }
        }

        if (GlobalACLModel.getInstance().isErxActiveView() && EncClinicalModel.getInstance().isValidApproveMed()) {
            if (isSectionNotExist("Active")) {
                ArrayList<ERXMedication> medicationsList = ERXUtils.getClonedMed(EncClinicalModel.getInstance().erxMedData.approvedMedication);
                updateMatchActiveMed(medicationsList);
                ERXUtils.erxSectionsList.add(ERXUtils.getSectionData(
                        "Active", medicationsList, getActiveCount(), MedUtil.isAllChecked(medicationsList))
                );
            }
        }

        if (GlobalACLModel.getInstance().isErxInActiveView() && EncClinicalModel.getInstance().isValidInActiveMed()) {
            if (isSectionNotExist("Inactive")) {
                ERXUtils.erxSectionsList.add(ERXUtils.getSectionData(
                        "Inactive", ERXUtils.getClonedMed(EncClinicalModel.getInstance().erxMedData.inactiveMedication),
                        0, false)
                );
            }
        }
        addRefusalMedToList();
        addFavMedData();
    }

    /**
     * Returns the approved medications when the user may view them, and an empty list otherwise,
     * never null.
     */
    private ArrayList<ERXMedication> getActMedList() {
        if (GlobalACLModel.getInstance().isErxActiveView() && EncClinicalModel.getInstance().isValidApproveMed())
            return ERXUtils.getClonedMed(EncClinicalModel.getInstance().erxMedData.approvedMedication);
        else
            return new ArrayList<>();
    }

    /**
     * Rebuilds the Refused section from the refusal model: the old section is removed, the rows
     * are copied with RefusalsUtil.getClonedMed, previously chosen refusals are pre-checked, and
     * the section is appended.
     */
    private void addRefusalMedToList() {
        if (fromProNote() && GlobalACLModel.getInstance().isRefusalMedView() && RefusalsListModel.getInstance().isValidData()) {
            updateIfSectionExist("Refused");
            ArrayList<RefusalDataModel> refusalDataList = RefusalsUtil.getClonedMed(RefusalsListModel.getInstance().response.data);
            updateMatchActiveRefMed(refusalDataList);
            ERXUtils.erxSectionsList.add(ERXUtils.getSectionData("Refused", refusalDataList, 0, RefusalsUtil.isAllChecked(refusalDataList)));
        }
    }

    /**
     * Number of pending interaction alerts, or 0 when the pending interaction data is invalid.
     */
    private int getPendingCount() {
        return EncClinicalModel.getInstance().isValidPendingInteractions() ? EncClinicalModel.getInstance().erxMedData.interactions.pendingAlerts.size() : 0;
    }

    /**
     * Number of active interaction alerts, or 0 when the active interaction data is invalid.
     */
    private int getActiveCount() {
        return EncClinicalModel.getInstance().isValidActiveInteractions() ? EncClinicalModel.getInstance().erxMedData.interactions.activeAlerts.size() : 0;

    }

    /**
     * Takes a copy of the current process section, with the user's checks, before clearing
     * everything. It reinserts that copy at index 0, rebuilds the other sections from fresh
     * encounter data, and redraws.
     */
    private void updatedMedDataWithEncSettings() {
        mUiHandler.post(() -> {
            if (isValidAct()) {
                ArrayList<ERXMedication> erxMedList = ERXUtils.getClonedMed(getRespectiveMeds(ERXUtils.PROCESS_MEDICATIONS));
                ERXUtils.clearMedSections();
                if (ListUtil.isValidList(erxMedList))
                    ERXUtils.erxSectionsList.add(0, ERXUtils.getSectionData(
                            ERXUtils.PROCESS_MEDICATIONS, ListUtil.getObjectList(erxMedList), 0, MedUtil.isAllChecked(erxMedList))
                    );
                populateMedDataFromEncSettings();
                setErxListAdapter();
            }
        });
    }

    /**
     * getNewIds returns one string, and contains is a plain substring test of each row id against
     * it.
     */
    private void updateMatchActiveMed(ArrayList<ERXMedication> medicationsList) {
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(ids))
            for (ERXMedication obj : medicationsList) {
                if (ids.contains(obj.id)) {
                    obj.isChecked = true;
                }
            }
    }

    /**
     * Same substring test, but with the "ref_" prefix that getSelectedIds puts on refusal ids.
     */
    private void updateMatchActiveRefMed(ArrayList<RefusalDataModel> refusalDataList) {
        String ids = EncOpenFormNew.getInstance().getNewIds();
        if (TextUtils.isValidValues(ids))
            for (RefusalDataModel obj : refusalDataList) {
                if (ids.contains("ref_" + obj.id)) {
                    obj.isChecked = true;
                }
            }
    }

    // Unchecks and marks deleted the parsed medications whose code is already among the selected active ones
    private void updateMatchProcessMed(ArrayList<ERXMedication> medicationsList) {
        String ids = EncOpenFormNew.getInstance().getNewIds();

        if (TextUtils.isValidValues(ids)) {
            // Skipped when no ids are selected or when no active codes come back for them; rows
            // with an empty code are never changed.
            String nonMatchIds = EncClinicalModel.getInstance().getActiveMedCodes(ids);
            if (TextUtils.isValidValues(nonMatchIds))
                for (ERXMedication obj : medicationsList) {
                    if (TextUtils.isValidValues(obj.code) && nonMatchIds.contains(obj.code)) {
                        obj.isChecked = false;
                        obj.isDeleted = true;

                    }
                }
        }
    }

    /**
     * Shows the allergy block only when interactions exist, and puts the count in the badge, built
     * from NONE followed by the number of interactions.
     */
    private void updateAllergyInteraction() {
        if (EncClinicalModel.getInstance().isValidMedData()) {
            mAQuery.id(R.id.ll_allergies_inter).visibility(isAllergyAlertValid() ? View.VISIBLE : View.GONE);
            if (mAlertBadgeTv != null && isAllergyAlertValid()) {
                mAlertBadgeTv.setText(NONE + EncClinicalModel.getInstance().erxMedData.allergyInteractions.size());
                mAlertBadgeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isAllergyAlertValid() {
        return ListUtil.isValidList(EncClinicalModel.getInstance().erxMedData.allergyInteractions);
    }


    /**
     * Each call builds a new adapter from the filtered items and attaches every listener again,
     * instead of updating the old adapter. Any exception here is logged and the old list stays on
     * screen.
     */
    private void setErxListAdapter() {
        try {
            updateAllergyInteraction();
            ArrayList<Object> items = searchAndSortMedications();
            if (ListUtil.isValidList(items)) {

                if (fromProNote())
                    SortUtil.getInstance().showFilters(getAct(), mAQuery, mERXListView, mFilters, mFilterListener);

                showAddBtn();
                mAQuery.id(R.id.btnSave).enabled(true);

                Util.setListViewEmptyViewText(mAQuery, NONE);
                mErxListAdapter = null;

                // Provider-note directions are passed through to the adapter; every other
                // direction is replaced by "directViaSpeech".
                String navDirStr = EncounterUtil.isFromProviderNote(mNavigationDirection) ? mNavigationDirection : "directViaSpeech";
                mErxListAdapter = new ERXListAdapter(navDirStr
                        , getAct(), items);
                RecyclerViewUtil.setStickySetting(mERXListView, true);
                mERXListView.setAdapter(mErxListAdapter);
                mErxListAdapter.setOnItemClickListener(null);
                mErxListAdapter.setOnLongClickListener(null);

                // Taps act only for an active patient. A row matched to the prescribing service
                // seeds the saved search values and opens the prescription editor, then loads the
                // form lists for its drug id. An unmatched row opens the mapping search with the
                // drug name and code.
                mErxListAdapter.setOnItemClickListener(passdItem -> {
                    ERXMedication data = (ERXMedication) passdItem;
                    if (isPatActive() && data != null) {
                        AddErxDataModel.getInstance().onClearData();
                        if (data.dsMatched) {
                            DispenseUnitModel.getInstance().onClearData();
                            DocToMeApplication.prefs.setSearchedERX(data.drug);
                            DocToMeApplication.prefs.setSearchDrugCode(data.rxnormDrugcode);
                            DocToMeApplication.prefs.setSearchedERXStrength(data.strength);
                            DocToMeApplication.prefs.setSearchedERXDesc(data.drugDesc);
                            DocToMeApplication.prefs.setSearchedERXBrand(data.brandName);
                            DocToMeApplication.prefs.setSearchedERXForm(data.form);
                            DocToMeApplication.prefs.setSearchedERXGenericName(data.genericName);

                            data.forMap = true;
                            MedUtil.invokeErxMed(null, getAct(), mNavigationDirection, 2, NONE, data, NONE, NONE, NONE, NONE, NONE
                                    , data.drug, data.strength, NONE, NONE, NONE, false, null, false, false);
                            MedicationFormList.getInstance().loadLists(getAct(), mSelectedPatient != null ? mSelectedPatient.pid : NONE, data.drugRcopiaId);
                        } else {
                            DocToMeApplication.prefs.setSearchedERX(TextUtils.getValidText(data.drug));
                            DocToMeApplication.prefs.setSearchDrugCode(TextUtils.getValidText(data.rxnormDrugcode));
                            MedUtil.invokeSearchMedFMapMed(getAct(), "directMapMedication", mSelectedPatient, data, 2);
                        }
                    }
                });

                // Long presses are routed by section title. Refused and Favorites open their own
                // dialogs; Pending, Active and Inactive open the matching dialogs only for an
                // active patient, and any other title does nothing.
                mErxListAdapter.setOnLongClickListener((passdItem, type) -> {
                    if (type.equalsIgnoreCase("Refused")) {
                        RefusalDataModel data = (RefusalDataModel) passdItem;
                        RefusalsUtil.showRefusedDialog(getAct(), mSelectedPatient, data, this::loadRefusalMed);

                    } else if (type.equalsIgnoreCase("Favorites")) {
                        ERXMedication data = (ERXMedication) passdItem;
                        ERXUtils.showFavMedDialog(getAct(), data, navDirStr, () -> loadFavMeds(true));

                    } else {
                        ERXMedication data = (ERXMedication) passdItem;
                        data.forMap = false;

                        if (isPatActive()) {
                            if (type.equalsIgnoreCase("Pending")) {
                                MedUtil.showPendingDialog(getAct(), InteractSourceEnum.PRO_NOTE, mSelectedPatient, data, mNavigationDirection, type, mRemoveMedListener);
                            } else if (type.equalsIgnoreCase("Active")) {
                                MedUtil.showApprovedDialog(getAct(), this, mSelectedPatient, data, mNavigationDirection, type, mRemoveMedListener);
                            } else if (type.equalsIgnoreCase("Inactive")) {
                                ERXUtils.showInactiveDialog(getAct(), data, i -> {
                                    // Result 1 from the inactive dialog reloads the encounter
                                    // data; the general message toast is shown in every case.
                                    if (i == 1) loadEncMed();
                                    showToast(Constants.getGeneralMsg());
                                });
                            }
                        }
                    }

                });

                // Saves the vertical scroll offset before sorting, redraws once the sort option is
                // chosen, and after 450 ms passes the saved value to scrollToLastKnownPosition.
                mErxListAdapter.setSortClickListener(passdItem -> {
                    int scrollVerticalAt = mERXListView.computeVerticalScrollOffset();
                    if (passdItem instanceof String) {
                        SortUtil.getInstance().showMedicationSortingOptions(getAct(), (String) passdItem,
                                () -> {
                                    setErxListAdapter();
                                    mUiHandler.postDelayed(() -> scrollToLastKnownPosition(scrollVerticalAt), 450);
                                }, ERXUtils.erxSectionsList);
                    }
                });

                mErxListAdapter.setOnAlertListener(pos -> {
                    // The tapped position selects the interaction list, and MedUtil.getTypeKey
                    // maps the same position to the type key for the interaction screen.
                    ArrayList<MedicationInteraction> medInteractions = EncClinicalModel.getInteractionsList(pos);
                    if (ListUtil.isValidList(medInteractions))
                        MedUtil.invokeMedInteraction(mNavigationDirection, getAct(), InteractSourceEnum.PRO_NOTE, medInteractions, MedUtil.getTypeKey(pos));
                    else showToast("No interactions for the Medicine");
                });

                // Checking a row records its id in EncOpenFormNew, which the matching helpers
                // later read through getNewIds.
                mErxListAdapter.setOnMedCheckedListener(this::updateBottomBtn);
                ERXUtils.setMedEduDirection(getAct(), mErxListAdapter);

            } else {
                notifyAdapters();
                // The message says "no results" when sections exist or filters are active, and
                // otherwise prompts the user to add a medication; save is disabled in both cases.
                String msg = (ListUtil.isValidArrayList(ERXUtils.erxSectionsList) || SortUtil.getInstance().isValidFilters(mFilters))
                        ? "No results found against your search!"
                        : "No medication found.\nPress plus(+) button to add new medication.";

                showAddBtn();
                mAQuery.id(R.id.btnSave).enabled(false);
                Util.setListViewEmptyViewText(mAQuery, msg);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The single mode switch: true when the direction belongs to a provider note.
     */
    private boolean fromProNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    private void showAddBtn() {
        if (fromProNote())
            showView(mAQuery, R.id.addFloatingBtn);
    }

    /**
     * Flattens every ERXSection entry, in list order, into one list through SortUtil, which
     * applies mFilters and sorting; entries of other types are skipped.
     */
    private ArrayList<Object> searchAndSortMedications() {
        ArrayList<Object> items = new ArrayList<>();
        for (Object object : ERXUtils.erxSectionsList) {
            if (object instanceof ERXSection)
                SortUtil.getInstance().filterMedicationsAndSortByFilter((ERXSection) object, mFilters, items);
        }
        return items;
    }

    /**
     * A null id is ignored; otherwise the id and its newly-added flag go into the open form.
     */
    private void updateBottomBtn(String id, boolean isNewlyAdded) {
        if (id == null) return;
        EncOpenFormNew.getInstance().setNewId(id, isNewlyAdded);
    }

    /**
     * Posted to the UI handler and run only when an adapter exists; it also empties the bulk
     * selection and hides the bulk order button.
     */
    private void notifyAdapters() {
        mUiHandler.post(() -> {
            if (mErxListAdapter != null) {
                mErxListAdapter.notifyDataSetChanged();
                clearBulkSelection();
            }
        });
    }


    /**
     * Stops at the first Active row whose code equals curMed's code, ignoring case. Both rows get
     * isChecked = !isNewlyAdded and isDeleted = isNewlyAdded; for example, true leaves both
     * unchecked and deleted, and a toast names the medication.
     */
    private void updateActiveMeds(ERXMedication curMed, boolean isNewlyAdded) {
        ArrayList<ERXMedication> medications = getRespectiveMeds("Active");
        if (ListUtil.isValidList(medications)) {
            for (ERXMedication med : medications) {
                if (TextUtils.isValidValues(med.code) && TextUtils.isValidValues(curMed.code) && curMed.code.equalsIgnoreCase(med.code)) {
                    med.isChecked = !isNewlyAdded;
                    med.isDeleted = isNewlyAdded;
                    curMed.isChecked = !isNewlyAdded;
                    curMed.isDeleted = isNewlyAdded;
                    showToast(med.name + " already exists in patient's active medication list.");
                    break;
                }
            }
            if (mErxListAdapter != null) {
                mErxListAdapter.notifyDataSetChanged();
                clearBulkSelection();
            }
        }
    }

    /**
     * Scans the process section the same way. Example with isNewlyAdded true and a match: the
     * process row ends unchecked and deleted, while curMed ends checked and not deleted, because
     * the block after the loop sets it again.
     */
    private void updateProcessMedAdapter(ERXMedication curMed, boolean isNewlyAdded) {
        boolean isFound = false;
        ArrayList<ERXMedication> medications = getRespectiveMeds(ERXUtils.PROCESS_MEDICATIONS);
        if (ListUtil.isValidList(medications)) {
            for (ERXMedication med : medications) {
                if (TextUtils.isValidValues(med.code, curMed.code) && curMed.code.equalsIgnoreCase(med.code)) {
                    med.isChecked = !isNewlyAdded;
                    med.isDeleted = isNewlyAdded;
                    curMed.isChecked = !isNewlyAdded;
                    curMed.isDeleted = isNewlyAdded;
                    showToast(med.name + " already exists in patient's active medication list.");
                    isFound = true;
                    break;
                }
            }
        }

        if (isFound) {
            curMed.isChecked = isNewlyAdded;
            curMed.isDeleted = !isNewlyAdded;
        }

        // The list is refreshed even when nothing matched, unlike updateActiveMeds.
        if (mErxListAdapter != null) {
            mErxListAdapter.notifyDataSetChanged();
            clearBulkSelection();
        }
    }

    /**
     * Acts only with the sticky header grid layout manager and passes the saved value to
     * scrollToPosition as a position.
     */
    private void scrollToLastKnownPosition(int scrollVerticalAt) {
        if (mERXListView != null && mERXListView.getLayoutManager() instanceof StickyHeaderGridLayoutManager) {
            StickyHeaderGridLayoutManager layoutManager = (StickyHeaderGridLayoutManager) mERXListView.getLayoutManager();
            layoutManager.scrollToPosition(scrollVerticalAt);
        }
    }


    /**
     * True only when the bulk order list is non-null and holds rows.
     */
    private boolean isValidBulkOrderList() {
        return ListUtil.isValidList(mBulkOrderErxList);
    }

    /**
     * Empties the bulk order list when it exists and hides the bulk order button in every case.
     */
    private void clearBulkSelection() {
        if (mBulkOrderErxList != null) mBulkOrderErxList.clear();
        goneView(mAQuery, R.id.btn_bulk_order);

    }


}
