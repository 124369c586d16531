/*
 * Static helpers behind the medication (eRx) screens. They build the option lists shown when
 * adding a medication, acting on a pending one or acting on an approved one, and each entry is
 * gated by GlobalACLModel permissions, registration and patient-address checks in ERXUtils, or the
 * screen direction string. A tapped position is mapped back to an action by comparing its label
 * text case-insensitively, so each label constant is used both to add the entry and to match it.
 * Most actions replace the current fragment through BaseActivity.replaceFragmentByTag, often after
 * clearing shared search preferences or singleton models first. State shared between screens sits
 * in static fields: the open add dialog, the medication being reordered, and the single pending
 * listener that performRxCui keeps until its callback fires.
 */
package fragments.eRx;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.ACL.GlobalACLModel;
import fragments.Allergies.models.AllergyInteractions;
import fragments.CCM.goal.CCMGoalsFragment;
import fragments.CCM.models.LinkTypeModel;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.Fax.utils.FaxUtil;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.TCM.TCMUtil;
import fragments.eRx.ImportMedicationFromDictation.ImportMedicationInputFragment;
import fragments.eRx.ImportMedicationFromDictation.ImportedMedListFragment;
import fragments.eRx.ImportMedicationFromDictation.models.AddErxDataModel;
import fragments.eRx.ImportMedicationFromDictation.models.MedicationOrderModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxDirectModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.ListArrayAdapter;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.eRx.models.RxCuiPrescriptionModel;
import fragments.eRx.models.RxSigRequested;
import fragments.eRx.models.Strength;
import fragments.encounter.EncounterUtil;
import fragments.encounter.ShareDataViaFaxFragment;
import fragments.encounter.listeners.OnLoadSettingListener;
import fragments.encounter.providerNote.models.EncClinicalModel;

import interfaces.DialogOptionCallBack;
import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Arrays;

import models.Patient;
import models.PatientPharmacy;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class MedUtil {

    public static final String UPDATING_MEDICATIONS = "Updating medications";

    /**
     * Package-private string constants, visible only to classes in fragments.eRx; none of them is
     * read by the methods below.
     */
    static final String MED_ID = "med_id";
    static final String ALERT_TYPE = "alert_type";
    static final String DRUG_DRUG = "drug-drug";
    static final String DS_RESPONSE = "ds_response";
    static final String DS_RESPONSE_ALLERGY = "ds_response_allergy";
    static final String DRUG_ALLERGY = "drug-allergy";
    static final String COMMENTS = "comments";
    public static final String REASON = "reason";
    static final String PERMISSION_MSG = "You don't have permissions to override interactions";
    public static final String NO_SUB_KEY = "no_substitutions";
    public static final String SYNCED = "synced";


    /**
     * Selection codes passed as selCode to SearchERXMedicationFragment. The add dialog sends
     * PRESCRIPTION for new prescriptions, favorites and any unmatched label, and DETAILED for the
     * detailed-reported path, while both reorder flows pass the literal 4.
     */
    public static final int PRESCRIPTION = 0;
    public static final int DETAILED = 1;

    /**
     * Option labels are compared with equalsIgnoreCase against the tapped entry, and the same
     * constant is used to add and to match an option, so changing a label's text here keeps both
     * sides in step.
     */
    private static final String ADD_PATIENT_REPORTED = "Add Patient Reported";
    public static final String ADD_MEDICATION_REFUSAL = "Add Medication Refusal";
    private static final String ADD_NEW_PRESCRIPTION = "Add New Prescription";
    public static final String INTERACTION_ID = "interaction_id";
    public static final String CANCEL_SMALL = "cancel";
    private static final String ADD_DETAILED_REPORTED = "Add Detailed Reported";
    private static final String ADD_VIA_VOICE = "Add via Voice";
    public static final String MED_EMPTY_MSG = "No medication found.\nPress plus(+) button to add new medication.";
    public static final String MED_EMPTY_MSG_SEARCH = "No results found against your search!";

    public static final String NO_MED_MSG = "No medications added yet.";
    public static final String MED_STATUS_COMPLETE = "Completed";

    public static final String NO_MEDS_MSG = "No medication found.";
    public static final String EMPTY_MED_LIST_MSG = "Select medication to proceed";
    public static final String PLEASE_PROVIDE_COMMENTS = "Please provide comments.";


    /**
     * Holds a clone of the server order data while the search screen opened with code 4 is shown.
     * showApprovedDialog resets it to null each time it offers the Order option.
     */
    public static ERXMedication orderMed;
    public static boolean sIsMedParsed;
    /**
     * The add-medication dialog currently shown, if any. showMedicationOptionsDialog checks it so
     * a second tap cannot stack another dialog on top.
     */
    private static Dialog sAddMedDialog;
    public static String sDeletedId = "";
    public static String sNoteMedUrl = "";
    public static final String OTC_TITLE = " [OTC]";
    private static final String OTC_SLUG = "otc";
    /**
     * Label for the new-order option on self-reported medications; it is matched against the
     * tapped value in showApprovedDialog.
     */
    private static String NEW_ORDER = "Order";
    /**
     * Singleton used only by the instance methods performRxCui and getRxCuiMedicineCallBack; the
     * private constructor prevents other instances.
     */
    private final static MedUtil instance = new MedUtil();
    /**
     * One pending listener for performRxCui. A second call before the first response arrives
     * overwrites it, so only the latest caller is notified.
     */
    private OnDoneListener mListener;
    private MedUtil(){}

    /**
     * Parses the server reply into autocomplete items. Each JSON element must carry title, RxCUI,
     * FormatedSchedule, Schedule and Strength. Any exception stops the loop, is logged, and the
     * items built so far are returned; for example, if the third of five entries lacks Strength,
     * the list holds two items.
     */
    public static ArrayList<AutoCompleteObject> getSuggestionList(String msg) {
        ArrayList<AutoCompleteObject> list = new ArrayList<AutoCompleteObject>();
        try {
            JSONArray jsonArray = GsonUtil.getData(msg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AutoCompleteObject autoList = AutoCompleteObject.getAutoObject(null, null, json.getString("title"),
                        json.getString("RxCUI"), json.getString("FormatedSchedule"), json.getString("Schedule"), json.getString("Strength"));
                list.add(autoList);

            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return list;
    }


    /**
     * Adds the approve option only when the user holds the pending-approve permission.
     */
    private static void addApprovePendMed(ArrayList<String> arrayList) {
        if (GlobalACLModel.getInstance().isErxPendingApprove()) {
            arrayList.add("Approve Medication");
        }
    }

    /**
     * Adds the remove option only when the user holds the pending-delete permission.
     */
    private static void addRemovePendMed(ArrayList<String> arrayList) {
        if (GlobalACLModel.getInstance().isErxPendingDelete()) {
            arrayList.add("Remove Medication");
        }

    }

    /**
     * Applies the same label test as isEditMed.
     */
    public static boolean isUpdateMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Edit Medication");
    }

    private static boolean isApproveMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Approve Medication");
    }

    /**
     * Shared label matcher for every is* helper. position must be a valid index into orgUserList,
     * otherwise get throws IndexOutOfBoundsException; the match ignores case.
     */
    private static boolean isValidOption(ArrayList<String> orgUserList, int position, String editMedication) {
        return orgUserList.get(position).equalsIgnoreCase(editMedication);
    }

    /**
     * Matches either label, so the pending "Remove Medication" entry and the approved "Make
     * Inactive" entry both count as removal.
     */
    public static boolean isRemoveMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Remove Medication")||isValidOption(orgUserList, position, "Make Inactive");
    }

    public static boolean isEditMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Edit Medication");
    }

    /**
     * Offers a new prescription only with the pending-add permission.
     */
    private static void addNewMed(ArrayList<String> orgUserList) {
        if (GlobalACLModel.getInstance().isErxPendingAdd()) {
            orgUserList.add(ADD_NEW_PRESCRIPTION);
        }
    }

    /**
     * Offers the detailed-reported path only with the active-add permission.
     */
    private static void addPatAndDetail(ArrayList<String> orgUserList) {
        if (GlobalACLModel.getInstance().isErxActiveAdd()) {
            orgUserList.add(ADD_DETAILED_REPORTED);
        }
    }

    private static boolean isNewMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ADD_NEW_PRESCRIPTION);
    }

    private static boolean isPatReported(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ADD_PATIENT_REPORTED);
    }

    public static boolean isMedRefusal(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ADD_MEDICATION_REFUSAL);
    }
    public static boolean isBulkReorder(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Bulk Reorder");
    }
    private static boolean isDetailReported(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ADD_DETAILED_REPORTED);
    }
    private static boolean isFavoriteMed(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, "Add Favorite Medication");
    }
    private static boolean isAddVoice(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ADD_VIA_VOICE);
    }
    private static boolean isAddSpeech(ArrayList<String> orgUserList, int position) {
        return isValidOption(orgUserList, position, ERXUtils.ADD_VIA_SPEECH);
    }
    /**
     * Opens the medication search with no existing medication or JSON payload and empty strings
     * for every remaining argument.
     */
    public static void invokeSearchMed(final FragmentActivity act, String direction, Patient dto, final int selCode) {
        BaseActivity.replaceFragmentByTag(act, SearchERXMedicationFragment.newInstance(direction, dto, null, null, selCode, "", "", "", "", "","",""));
    }
    /**
     * Variant of invokeSearchMed that passes an existing medication through to the search screen.
     */
    public static void invokeSearchMedFMapMed(final FragmentActivity act, String direction, Patient constantPatient, ERXMedication erxMedication, final int selCode) {
        BaseActivity.replaceFragmentByTag(act, SearchERXMedicationFragment.newInstance(direction, constantPatient, erxMedication, null, selCode, "", "", "", "", "","",""));
    }
    /**
     * Variant for change-request flows: it passes the JSON request and rxPresMedId instead of a
     * medication object.
     */
    public static void invokeSearchMedFRxCh(final FragmentActivity act, String direction, Patient constantPatient, JSONObject erxMedication, final int selCode,String rxPresMedId) {
        BaseActivity.replaceFragmentByTag(act, SearchERXMedicationFragment.newInstance(direction, constantPatient, null, erxMedication, selCode, "", "", "", "", "","",rxPresMedId));
    }

    public static void invokeControlSubstance(final FragmentActivity act, String direction, String pid) {
        BaseActivity.replaceFragmentByTag(act, ControlledSubstanceFragment.newInstance(direction, pid));
    }

    /**
     * Shows the "add medication" chooser for a patient. The option list depends on registration,
     * patient-address state, permissions, direction and whether activeMedList has entries. The
     * dialog is kept in sAddMedDialog so it can be guarded and cancelled.
     */
    public static void showMedicationOptionsDialog(final FragmentActivity activity, final String direction, final Patient
            dto, final ArrayList<ERXMedication> activeMedList) {

        // Returns early when there is no activity or a previous dialog is still showing. The &&
        // binds tighter than ||, so a dismissed dialog left in the field does not block a new one.
        if (activity == null || sAddMedDialog != null && sAddMedDialog.isShowing()) {
            return;
        }
        // Clears the previous search and imported-medication data so each add flow starts empty.
        ERXUtils.clearERXSearchMedication();
        AddErxDataModel.getInstance().onClearData();


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.erx_medication_dialog, null, false);
        final ListView listView = (ListView) view.findViewById(R.id.dialogListView);

        final ArrayList<String> orgUserList = new ArrayList<>();
        // New prescription and patient-reported entries need both checks to pass; this is the same
        // condition that isValidForNew returns.
        if (ERXUtils.isRegisteredOnSureScript() && ERXUtils.isPatAddressError()) {
            addNewMed(orgUserList);
            orgUserList.add(ADD_PATIENT_REPORTED);
        }
        addPatAndDetail(orgUserList);
        // The speech option is left out when the direction comes from adding a provider note.
        if(!EncounterUtil.isFromAddProNote(direction)){
            orgUserList.add(ERXUtils.ADD_VIA_SPEECH);
        }
        addRefusalMed(orgUserList);
        orgUserList.add("Add Favorite Medication");
        // The bulk reorder handler reads activeMedList.get(0).patId, so the option is offered only
        // when ListUtil.isValidList accepts the list.
        if (ListUtil.isValidList(activeMedList)){
            orgUserList.add("Bulk Reorder");
        }

        // Copies labels into an array in list order, so adapter positions equal orgUserList
        // indices; the click handler depends on that when it matches by position.
        String[] medOptionsTitles = new String[orgUserList.size()];
        int i = 0;

        for (String medOption : orgUserList) {

            medOptionsTitles[i] = medOption;
            i = i + 1;
        }
        ListArrayAdapter adapter = new ListArrayAdapter(activity, Arrays.asList(medOptionsTitles));
        listView.setAdapter(adapter);


        Button cancelDialogButton = (Button) view.findViewById(R.id.btnMedicationCancel);


        // Every tap first resets the favorites flag and dismisses the dialog, then reads whether a
        // pharmacy is added, which gates the new prescription and bulk reorder paths.
        listView.setOnItemClickListener((adapterView, view1, position, l) -> {
            ERXUtils.isAddFavMed = false;
            DialogUtil.dismissDialog(sAddMedDialog);
            boolean isPharmacyAdded = ERXUtils.checkPharmacyAdded();
            // Clears the six stored search fields so the search screen opens blank; without a
            // pharmacy the user is asked to add one instead.
            if (isNewMed(orgUserList, position)) {
                DocToMeApplication.prefs.setSearchedERX("");
                DocToMeApplication.prefs.setSearchDrugCode("");
                DocToMeApplication.prefs.setSearchedERXStrength("");
                DocToMeApplication.prefs.setSearchedERXDesc("");
                DocToMeApplication.prefs.setSearchedERXBrand("");
                DocToMeApplication.prefs.setSearchedERXForm("");
                if (isPharmacyAdded){
                    invokeSearchMed(activity, direction, dto,PRESCRIPTION);
                }else {
                    ERXUtils.showAddPharmacyDialog(activity, null);
                }
            } else if (isPatReported(orgUserList, position)) {
                // Patient-reported medications skip the search and go straight to the
                // reported-medication form.
                BaseActivity.replaceFragmentByTag(activity, AddReportedMedicationFragment.newInstance(direction, dto));

            } else if (isDetailReported(orgUserList, position)) {
                invokeSearchMed(activity, direction, dto,DETAILED);

            } else if (isFavoriteMed(orgUserList, position)) {
                // The favorites flag is set after navigation is requested. Because every tap
                // resets it at the start, only this path leaves it true.
                invokeSearchMed(activity, direction, dto,PRESCRIPTION);
                ERXUtils.isAddFavMed = true;

            }else if (isAddVoice(orgUserList, position)) {
                BaseActivity.replaceFragmentByTag(activity, AddVoiceMedicationFragment.newInstance());
            }else if(isAddSpeech(orgUserList, position)) {
                BaseActivity.replaceFragmentByTag(activity, ImportMedicationInputFragment.newInstance(null,direction));
            }
            else if(isBulkReorder(orgUserList, position)) {
                // Shows a progress bar, loads form data for the first active medication's patient,
                // and builds the bulk reorder screen only once that load calls back, clearing its
                // lists before showing it.
                if (isPharmacyAdded) {
                    ServiceProgressDialog.showProgressBar(activity, "Selecting Medications");
                    ERXUtils.getInstance().loadMedicationFormDataWProgress(activity, activeMedList.get(0).patId, "", false,()->{
                        AddERXBulkOrderReorder erxBulkOrderReorder = AddERXBulkOrderReorder.getsInstance(activeMedList, direction);
                        erxBulkOrderReorder.clearLists();
                        BaseActivity.replaceFragmentByTag(activity,erxBulkOrderReorder);
                    });
                } else {
                    ERXUtils.showAddPharmacyDialog(activity, null);
                }

            }
            else {
                // Any label not matched above opens a prescription search.
                invokeSearchMed(activity, direction, dto,PRESCRIPTION);
            }
        });

        //Dismiss Button
        cancelDialogButton.setOnClickListener(v -> {

            // Cancels and then dismisses the stored dialog; the null check covers a tap that
            // arrives after the field has changed.
            if (sAddMedDialog != null) {
                sAddMedDialog.cancel();
                sAddMedDialog.dismiss();
            }
        });
        // Set the dialog in Alert
        builder.setView(view);
        // Stores the created dialog in the static field before showing it, so the showing check at
        // the top sees it on the next call.
        sAddMedDialog = builder.create();
        sAddMedDialog.show();

    }

    /**
     * Adds the refusal option only with the refusal-add permission; it is public so other option
     * lists can reuse it.
     */
    public static void addRefusalMed(ArrayList<String> orgUserList) {
        if (GlobalACLModel.getInstance().isRefusalMedAdd()){
            orgUserList.add(ADD_MEDICATION_REFUSAL);
        }
    }

    /**
     * Picks the status source by direction: provider-note directions read EncClinicalModel, all
     * others read ERXMedicationModel. The result is the negation of that model's isMedStatusFalse.
     */
    static boolean isDoseSpotValid(final String direction) {
        return EncounterUtil.isFromAddProNote(direction) ? !EncClinicalModel.getInstance().isMedStatusFalse() : !ERXMedicationModel.getInstance().isMedStatusFalse();
    }

    /**
     * Fills the print URL template with token, patient id and medication id in that order, passes
     * it through BaseService.getTimeZoneOffSet, and opens the result in OpenUrlFragment.
     */
    static void openMedForPrint(final String direction, FragmentActivity context, String pid, String medicationId) {

        String additionalUrl = String.format(Urls.printMedicationUrl(), AppData.getUserToken(), pid, medicationId);
        String url = BaseService.getTimeZoneOffSet(additionalUrl);
        BaseActivity.replaceFragmentByTag(context, OpenUrlFragment.newInstance(direction, url, true, false));
    }

    /**
     * Requires the eRx interaction-view permission, an active patient and the general
     * interaction-view permission. Failing any one shows a toast and opens nothing.
     */
    public static void invokeMedInteraction(final String direction, FragmentActivity activity, InteractSourceEnum sourceEnum, ArrayList<MedicationInteraction> medInteractions, final String drugKey) {
        if (!GlobalACLModel.getInstance().isErxInteractionView() || !PatientUtil.getInstance().isPatientActive() || !GlobalACLModel.getInstance().isInteractionView()) {
            ToastUtil.getInstance().showToastMsg(activity, "You don't have permissions to view medication interactions");
            return;
        }

        // Builds the interaction model with only the medication interactions, the literal "drug
        // key" label and the caller's drugKey; allergy interactions and prescription are null.
        InteractionDirectModel model = InteractionDirectModel.getInstance(medInteractions, null, null, "drug key", drugKey, "", "", "", "");
        model.setSourceEnum(sourceEnum);
        BaseActivity.replaceFragmentByTag(activity, InteractionAlertsListFragment.newInstance(direction, model));
    }

    /**
     * Inverse of getTypeKey: "Key Pending" in any case gives 0, and any other value, including
     * null, gives 1. For example, getTypeKey(0) gives "Key Pending", which maps back to 0.
     */
    public static int getIndexByType(String type) {
        return !"Key Pending".equalsIgnoreCase(type) ? 1 : 0;
    }

    /**
     * Option dialog for a pending medication. Entries appear in this order: change pharmacy
     * (outside TCM), edit (permission), approve (several conditions), remove (permission), then
     * prescriber details, pharmacy details and logs, which are always added. erxMedication is
     * dereferenced directly, so it must not be null.
     */
    public static void showPendingDialog(final FragmentActivity activity, InteractSourceEnum sourceEnum, final Patient dto, ERXMedication erxMedication, final String direction, final String title, final OnLoadSettingListener removeMedListener) {

        if (activity == null) {
            return;
        }

        final ArrayList<String> orgUserList = new ArrayList<>();
        if (!TCMUtil.isFromTCM(direction)) {
            orgUserList.add(ERXUtils.CHANGE_PHARMACY);
        }
        if (GlobalACLModel.getInstance().isErxPendingEdit()) {
            orgUserList.add("Edit Medication");
        }
        // Approval needs the canApprove flag, a provider user, no effective-date message and a
        // non-TCM direction. addApprovePendMed then also requires the pending-approve permission.
        if (TextUtils.getBoolFromStr(erxMedication.canApprove) && ProviderUtil.isUserProvider()
                && !TextUtils.isValidValues(erxMedication.effectiveDateMsg) && !TCMUtil.isFromTCM(direction)) {
            addApprovePendMed(orgUserList);
        }
        addRemovePendMed(orgUserList);
        orgUserList.add("View Prescriber Details");
        orgUserList.add("View Pharmacy Details");
        orgUserList.add(ERXUtils.VIEW_LOGS);

        String msg = "";
        if (!orgUserList.isEmpty()) {
            DialogUtil.showOptionDialog(activity, msg, ListUtil.getArrayFromList(orgUserList), position -> {
                String value = orgUserList.get(position);
                // The remove branch passes false as the flag to performRemoveMedication, while the
                // approved dialog's Make Inactive passes true.
                if (isRemoveMed(orgUserList, position)) {

                    ERXUtils.performRemoveMedication(activity, direction, erxMedication, dto.pid, title, false, removeMedListener);

                } else if (isApproveMed(orgUserList, position)) {
                    // canReceiveConSubs is true when the pharmacy's flag equals "n" ignoring case;
                    // in that case the EPCS error prompt is shown instead of the approval details
                    // screen.
                    if(canReceiveConSubs(erxMedication))
                    ERXUtils.invokeEpcsErrorPrompt(activity.getSupportFragmentManager(), erxMedication.drug);
                    else
                    BaseActivity.replaceFragmentByTag(activity, ERXMedicationDetailsFragment.newInstance(direction, erxMedication, "", false));

                } else if (value.equalsIgnoreCase("Edit Medication")) {

                    ERXUtils.invokeEditMed(activity, direction, erxMedication, false);

                } else if (value.equalsIgnoreCase(ERXUtils.CHANGE_PHARMACY)) {
                    BaseActivity.replaceFragmentByTag(activity, PharmacyPagerFragment.newInstance(direction, erxMedication, ""));

                } else if (value.equalsIgnoreCase("View Pharmacy Details")) {
                    ERXUtils.invokePharmDetails(activity, erxMedication);

                } else if (value.equalsIgnoreCase("View Prescriber Details")) {
                    ERXUtils.invokePrescriberDetails(activity, erxMedication.provider);

                } else if (value.equalsIgnoreCase(ERXUtils.VIEW_LOGS)) {
                    ERXUtils.getInstance().getPrescLog(activity,erxMedication.drug, erxMedication.medicationId);
                }


            });
        }
    }

    /**
     * Returns false when the medication or its pharmacy is null; otherwise it converts the
     * pharmacy object with getPharmacy and compares its canReceivContrSubs field to "n".
     */
    private static boolean canReceiveConSubs(ERXMedication erxMedication) {
        if(erxMedication != null && erxMedication.pharmacy != null)
        {
            return TextUtils.areTwoStrEqIgnore(MedUtil.getPharmacy(erxMedication.pharmacy).canReceivContrSubs, "n");
        }
        return false;

    }

    /**
     * True only when the schedule parses as a positive integer and the practice is registered per
     * ERXUtils.isRegisteredOnSureScript.
     */
    private static boolean isValidContSubstance(ERXMedication erxMedication) {
        return TextUtils.isPositiveInt(erxMedication.schedule) && ERXUtils.isRegisteredOnSureScript();
    }

    /**
     * Option dialog for an approved medication. Entries depend on delete, edit and reorder
     * permissions, the medication's source and sync state, the CCM care plan status and the base
     * URL. fragment is needed only for the eFax search dialog.
     */
    public static void showApprovedDialog(final FragmentActivity activity, final Fragment fragment, final Patient dto, final ERXMedication erxMedication, final String direction, final String title, final OnLoadSettingListener loadSettingListener) {

        if (activity == null) {
            return;
        }

        final ArrayList<String> orgUserList = new ArrayList<>();
        // The delete permission gates both entries: Make Inactive also needs a non-TCM direction,
        // and Cancel Prescription needs isCancelOpt.
        if (GlobalACLModel.getInstance().isErxActiveDelete()) {
            if (!TCMUtil.isFromTCM(direction)) {
                orgUserList.add("Make Inactive");
            }
            if (erxMedication.isCancelOpt){
                orgUserList.add("Cancel Prescription");
            }
        }
        if (ListUtil.isValidList(erxMedication.pharmRespList)){
            orgUserList.add("Prescription Log");
        }
        // Reduces to source equal to SelfReported and either a valid strength or an unsynced
        // medication. A synced self-reported medication with an empty strength gets no Edit entry,
        // while an unsynced one gets it whatever its strength; the edit permission is still
        // required.
        if ((erxMedication.source !=null &&erxMedication.source.equalsIgnoreCase("SelfReported") &&TextUtils.isValidValues(erxMedication.strength)&&ERXUtils.isMedicationSynced(erxMedication))||(erxMedication.source !=null &&erxMedication.source.equalsIgnoreCase("SelfReported")&&!ERXUtils.isMedicationSynced(erxMedication))) {
            if (GlobalACLModel.getInstance().isErxActiveEdit()) {
                orgUserList.add("Edit Medication");
            }
        }
        // Self-reported medications of a registered practice get Order, and prescriptions with the
        // reorder permission get Reorder Medication. Both can never appear together.
        if (TextUtils.getValidText(erxMedication.source).equalsIgnoreCase("SelfReported") && ERXUtils.isRegisteredOnSureScript()) {
            orgUserList.add(NEW_ORDER);
            MedUtil.orderMed = null;
        } else if (TextUtils.getValidText(erxMedication.source).equalsIgnoreCase("Prescription") && GlobalACLModel.getInstance().isErxActiveReOrder()) {
            orgUserList.add("Reorder Medication");
        }
        // Goal linking is offered only outside provider notes and when the patient's care plan
        // status equals COMPLETE.
        if (!EncounterUtil.isFromProviderNote(direction) && isValidStatus(dto.ccmCareplanStatus)) {
            orgUserList.add(CCMUtils.LINK_GOALS);
        }
        // The eFax share entry is left out when the stored base URL contains "api-qa".
        if(!DocToMeApplication.prefs.getBaseUrl().contains("api-qa")) {
            orgUserList.add("Share via eFax");
        }
        orgUserList.add("View Pharmacy Details");
        orgUserList.add("View Prescriber Details");
        orgUserList.add(ERXUtils.VIEW_LOGS);
        DialogUtil.showOptionDialog(activity, "", ListUtil.getArrayFromList(orgUserList), position -> {
            String value = orgUserList.get(position);

            // Make Inactive passes true to performRemoveMedication.
            if (value.equalsIgnoreCase("Make Inactive")) {

                ERXUtils.performRemoveMedication(activity, direction, erxMedication, dto.pid, title, true, loadSettingListener);
            }
            // Starts a second if chain. Since all labels differ, still only one branch acts per
            // tap.
            if (value.equalsIgnoreCase("Cancel Prescription")) {

                // Opens the details screen in cancel mode with an empty direction and passes
                // loadSettingListener to it through setMedCancelListener.
                ERXMedicationDetailsFragment detailsFragment = ERXMedicationDetailsFragment.newInstance("", erxMedication,
                        "", true);
                detailsFragment.setMedCancelListener(loadSettingListener);
                BaseActivity.replaceFragmentByTag(activity, detailsFragment);
            } else if (value.equalsIgnoreCase("View Pharmacy Details")) {
                ERXUtils.invokePharmDetails(activity, erxMedication);

            } else if (value.equalsIgnoreCase("View Prescriber Details")) {
                ERXUtils.invokePrescriberDetails(activity, erxMedication.provider);

            } else if (value.equalsIgnoreCase("Prescription Log")) {
                BaseActivity.replaceFragmentByTag(activity, PharmRespListFragment.newInstance(erxMedication.pharmRespList));

            } else if (value.equalsIgnoreCase("Edit Medication")) {
                ERXUtils.invokeEditMed(activity, direction, erxMedication, false);

            } else if (value.equalsIgnoreCase("Reorder Medication")) {

                // Reordering needs the patient's pharmacyId to be a positive integer; otherwise
                // the add-pharmacy dialog is shown.
                if (!TextUtils.isNotPositiveInt(dto.pharmacyId)){

                    // && binds tighter than ||, so free-text medications, or synced ones with a
                    // non-empty strength, go straight to the edit screen in reorder mode after
                    // isOrderReorder is set.
                    if (erxMedication.isFreeTextMed || ERXUtils.isMedicationSynced(erxMedication)&&TextUtils.isTextValid(erxMedication.strength)){
                        ERXUtils.isOrderReorder = true;
                        ERXUtils.invokeEditMed(activity, direction, erxMedication, true);

                    } else {
                        // Otherwise it clears the order model and fetches the order by id. If the
                        // fetched data has dsMatched, it opens the prescription form directly with
                        // selCode 4 and isNew true. If not, it seeds the search with the drug
                        // name's first word (for example "Lisinopril 10 mg tablet" becomes
                        // "Lisinopril"), stores a clone in orderMed and opens search with code 4.
                        MedicationOrderModel.getInstance().onClearData();
                        ERXUtils.getInstance().getMedicationOrder(activity,erxMedication.id,true, () -> {
                            if(MedicationOrderModel.getInstance().isValidData()){
                                ERXMedication data = MedicationOrderModel.getInstance().response.data;
                                if(data.dsMatched){
                                    invokeErxMed(null, activity, direction, 4, "", data,
                                            "", "", "","", "", data.drug, data.strength, data.drugRcopiaId, "", "", true, null, false,false);
                                }else{
                                    DocToMeApplication.prefs.setSearchedERX(data.drug.split(" ")[0]);
                                    DocToMeApplication.prefs.setSearchDrugCode(data.rxnormDrugcode);
                                    DocToMeApplication.prefs.setSearchedERXStrength(data.strength);
                                    orderMed = (ERXMedication) data.clone();
                                    invokeSearchMed(activity, direction, dto,4);
                                }

                            }else{
                                // When the fetched order is not valid, the server message is shown
                                // as a toast.
                                ToastUtil.getInstance().showToastMsg(activity, ServiceUtil.getServiceMsg(MedicationOrderModel.getInstance().response.msg));
                            }
                        });

                    }

                } else {
                    ERXUtils.showAddPharmacyDialog(activity, null);
                }

            } else if (value.equalsIgnoreCase(CCMUtils.LINK_GOALS)) {
                LinkTypeModel linkTypeModel = new LinkTypeModel();
                linkTypeModel.interventionType = CCMUtils.MEDICATION;
                linkTypeModel.dataItem = erxMedication;
                BaseActivity.replaceFragmentByTag(activity, CCMGoalsFragment
                        .newInstance(false, linkTypeModel, false,CCMUtils.DIRECTION_CARE_PLAN));
            } else if (value.equalsIgnoreCase(NEW_ORDER)) {

                if (!TextUtils.isNotPositiveInt(dto.pharmacyId)){

                    if (erxMedication.isFreeTextMed || ERXUtils.isMedicationSynced(erxMedication)&&TextUtils.isTextValid(erxMedication.strength)){
                        ERXUtils.isOrderReorder = true;
                        ERXUtils.invokeEditMed(activity, direction, erxMedication, true);

                    } else {
                        MedicationOrderModel.getInstance().onClearData();
                        ERXUtils.getInstance().getMedicationOrder(activity,erxMedication.id,true, () -> {
                            if(MedicationOrderModel.getInstance().isValidData()){
                                ERXMedication data = MedicationOrderModel.getInstance().response.data;
                                if(data.dsMatched){
                                    invokeErxMed(null, activity, direction, 4, "", data,
                                            "", "", "","", "", data.drug, data.strength, data.drugRcopiaId, "", "", true, null, false,false);
                                }else{
                                    DocToMeApplication.prefs.setSearchedERX(data.drug.split(" ")[0]);
                                    DocToMeApplication.prefs.setSearchDrugCode(data.rxnormDrugcode);
                                    DocToMeApplication.prefs.setSearchedERXStrength(data.strength);
                                    orderMed = (ERXMedication) data.clone();
                                    invokeSearchMed(activity, direction, dto,4);
                                }

                            }else{
                                ToastUtil.getInstance().showToastMsg(activity, ServiceUtil.getServiceMsg(MedicationOrderModel.getInstance().response.msg));
                            }
                        });

                    }

                } else {
                    ERXUtils.showAddPharmacyDialog(activity, null);
                }

            } else if (value.equalsIgnoreCase("Share via eFax")) {
                // The tapped medication starts out selected among the active medications. The ids
                // of the checked items are collected under the key "id" and sent to generate a fax
                // PDF. The fax screen opens only when the share model is valid and carries a
                // non-empty PDF uuid; otherwise the server message is toasted.
                ArrayList<ERXMedication> erxMedicationDynamicList = new ArrayList<>();
                erxMedicationDynamicList.add(erxMedication);
                SearchUtil.getInstance().loadSearchDialog(fragment, getActiveMedList(fragment), "Share via eFax", erxMedicationDynamicList, false,false, checkedList -> {
                    ArrayList<ERXMedication> selectedMeds = (ArrayList<ERXMedication>) checkedList;
                    FaxUtil.getInstance().generateFaxPdfForShareMed(activity, ListUtil.getListByKey(selectedMeds, "id"), isSuccess -> {
                        if (SharePreviewModel.getInstance().isValidShareData() && TextUtils.isValidValues(SharePreviewModel.getInstance().response.data.pdfData.uuid)) {
                            BaseActivity.replaceFragmentByTag(activity, ShareDataViaFaxFragment.getInstance("direction_erx_preview", SharePreviewModel.getInstance().response.data.pdfData.uuid, null));
                        } else {
                            ToastUtil.getInstance().showToastMsg(activity, ServiceUtil.getServiceMsg(SharePreviewModel.getInstance().response.message));
                        }
                    });
                });
            } else if (value.equalsIgnoreCase(ERXUtils.VIEW_LOGS)) {
                ERXUtils.getInstance().getPrescLog(activity,erxMedication.drug, erxMedication.medicationId);
            }

        });

    }

    /**
     * Medications imported from dictation use that fragment's own "Active" list; every other
     * caller gets ERXUtils.getClonedMed over ERXMedicationModel's approved medications.
     */
    private static ArrayList<ERXMedication> getActiveMedList(Fragment fragment) {
        if (fragment instanceof ImportedMedListFragment){
            return ImportedMedListFragment.getRespectiveMeds("Active");
        } else {
            return ERXUtils.getClonedMed(ERXMedicationModel.getInstance().response.data.approvedMedication);
        }

    }

    /**
     * Null or empty status gives false; otherwise the status must equal COMPLETE ignoring case.
     */
    private static boolean isValidStatus(String ccmCareplanStatus) {
        return TextUtils.isTextValid(ccmCareplanStatus)&& ccmCareplanStatus.equalsIgnoreCase(CCMUtils.CCMCarePlanStatus.COMPLETE);
    }

    /**
     * Joins address line, city, state and zip through TextUtils.getCommaSpacedString; the overload
     * below does the same for a patient's pharmacy.
     */
    public static String getPharmacyAddress(PrescriptionPharmacy prescPharm) {
        return TextUtils.getCommaSpacedString(prescPharm.address1, prescPharm.city, prescPharm.state, prescPharm.zipCode);
    }

    public static String getPharmacyAddress(PatientPharmacy prescPharm) {
        return TextUtils.getCommaSpacedString(prescPharm.address1, prescPharm.city, prescPharm.state, prescPharm.zipCode);
    }

    /**
     * The list is cast unchecked, so an element that is not an ERXMedication throws
     * ClassCastException while iterating. An empty list returns true.
     */
    public static boolean isAllChecked(ArrayList<?> meds) {
        for (ERXMedication erxMedication : (ArrayList<ERXMedication>) meds) {
            if (!erxMedication.isChecked) {
                return false;
            }
        }
        return true;
    }

    /* check whether pharmacy of erx medication is valid
     * */
    public static boolean isValidPharmacy(Object pharmacy){
        // A null pharmacy, or one that serializes to an empty JSON array, counts as no pharmacy.
        if(pharmacy == null)
            return false;
          return !GsonUtil.getStrFromObj(pharmacy).equals("[]");

    }

    /* converts pharmacy object to PrescriptionPharmacy
     * */
    public static PrescriptionPharmacy getPharmacy(Object pharmacy){
        // Round-trips the untyped pharmacy through its JSON string into PrescriptionPharmacy. On
        // any exception it logs and returns a new empty PrescriptionPharmacy.
        try {
            String pharmString = GsonUtil.getStrFromObj(pharmacy);
            return GsonUtil.getGson().fromJson(pharmString, PrescriptionPharmacy.class);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return new PrescriptionPharmacy();
    }

    /* get id of medication's pharmacy, or the given id if it has no valid pharmacy
     * */
    public static String getPharmacy(ERXMedication erxMedication, String ncpdpId) {
        // Returns the medication's own pharmacy id when isValidPharmacy accepts it, otherwise the
        // ncpdpId passed in, also when erxMedication is null.
        return erxMedication != null && isValidPharmacy(erxMedication.pharmacy) ?
                getPharmacy(erxMedication.pharmacy).id : ncpdpId;
    }
    /* get latest statuses of medications
     * */
    public static void loadDsMedications(String erxPid){
        // Requests the full list for the patient, with include_all_tabs_data=1 appended, through
        // callServiceWithHttpConnection and waits for the result. A null result or a parse failure
        // leaves ERXMedicationModel unchanged.
        String url = String.format(Urls.getERXMedicationList(), "", erxPid, AppData.getUserToken()) + "&include_all_tabs_data=1";
        StringBuilder result = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);
        if(result !=null){
            try{
                ERXMedicationModel medicationModel = new Gson().fromJson(result.toString(), ERXMedicationModel.class);
                if(medicationModel != null) {
                    ERXMedicationModel.getInstance().setList(medicationModel);
                }
            }catch (Exception e){
                Logger.logException(e);
            }
        }
    }

    /**
     * Exact negation of isValidForNew: true when either the registration check or
     * isPatAddressError fails.
     */
    public static boolean isDemographicsError() {
        return !ERXUtils.isRegisteredOnSureScript() || !ERXUtils.isPatAddressError();
    }

    public static boolean isValidForNew(){
        return ERXUtils.isRegisteredOnSureScript() && ERXUtils.isPatAddressError();
    }

    //check patient demographic error message
    public static void setErrorLayout(AQuery aQuery) {
        // Hides the error first so a stale message never stays visible. It shows the
        // DoseSpotRegisterModel message only when isPatAddressError returns false and that model
        // reports a valid message.
        aQuery.id(R.id.erx_error_tv).gone();
        if(!ERXUtils.isPatAddressError() && DoseSpotRegisterModel.getInstance().isValidPatMsg()){
            aQuery.id(R.id.erx_error_tv).text(DoseSpotRegisterModel.getInstance().getPatDMsg()).visible();
        }
    }



    /**
     * Checks the direction against "MedicalHistoryDirect" through TextUtils.isValidDir.
     */
    public static boolean isFromMedHistory(String direction) {
        return TextUtils.isValidDir(direction, "MedicalHistoryDirect");
    }

    /**
     * Shows the confirmation only when the strength carries refusal data. Otherwise nothing
     * happens and dialogOptionCallBack is not called, so callers must continue on their own in
     * that case.
     */
    static void invokeMedRefusalChk(FragmentActivity act, Strength selectedStrength, DialogOptionCallBack dialogOptionCallBack) {
        if(selectedStrength != null && selectedStrength.refused != null){
            DialogUtil.showCustomConformationDialog(act, "Continue", "Cancel", DialogUtil.CONFIRM
                    , getRefusalMsg(selectedStrength.refused)+". Do you still want to order?", dialogOptionCallBack);

        }
    }

    /**
     * Builds text such as "This medication has been refused by patient on <display date> due to
     * <reason>", formatting recordedDate with DateTimeUtil.getDisplayDateF.
     */
    static String getRefusalMsg(RefusalDataModel refused) {
        return "This medication has been refused by patient on "+ DateTimeUtil.getDisplayDateF(refused.recordedDate)+
                " due to "+TextUtils.getValidText(refused.refusalReason);
    }

    /**
     * Opens pharmacy search for the medication, preselecting pharmacyId.
     */
    public static void invokeSearchPharmacy(final FragmentActivity act, String direction, ERXMedication erxMedication, String pharmacyId) {
        BaseActivity.replaceFragmentByTag(act, SearchPharmacyFragment.newInstance(direction, erxMedication,pharmacyId));
    }

    /**
     * Clears the strength singleton before each form opens, so strengths loaded for a previous
     * medication are not shown.
     */
    private static void clearMedStrength() {
        MedicineStrengthModel.getInstance().onClearData();
    }

    /**
     * Packs all arguments into an ErxDirectModel with no change-request drug, no JSON params and
     * an empty rxPresMedId, then opens the prescription form.
     */
    public static void invokeErxMed(Strength selectedStrength, final FragmentActivity act, final String direction, final int selCode,
                                    String refillMedId, ERXMedication dto, String pidForDeny, String nonDosSpotPID, String reqRecopId,String provRecopId, String denialComments,
                                    String medName, String strength, String recopId, String rxCUI, String schedule, boolean isNew,
                                    Patient patient, boolean isPriorAuth, boolean fromSearch) {
        clearMedStrength();
        ErxDirectModel erxDirectModel = ErxDirectModel.getInstance(selectedStrength, direction, selCode, refillMedId, dto, null,
                pidForDeny, nonDosSpotPID,reqRecopId,provRecopId, denialComments, medName, strength, recopId, isNew, patient, null ,"", rxCUI, schedule, isPriorAuth, fromSearch);
        BaseActivity.replaceFragmentByTag(act, AddERXMedicationFragment.newInstance(erxDirectModel));
    }

    /**
     * Change-request entry: it passes rxChParams and rxPresMedId, leaves the strength null, uses
     * empty request and denial strings, and sets fromSearch to false.
     */
    public static void invokeErxMedFRxCh(final FragmentActivity act, final String direction, final int selCode,
                                         String refillMedId, ERXMedication dto, String pidForDeny, String nonDosSpotPID,
                                         String medName, String strength, String recopId, String rxCUI, String schedule, boolean isNew,
                                         Patient patient, JSONObject rxChParams,String rxPresMedId, boolean isPriorAuth) {
        clearMedStrength();
        ErxDirectModel erxDirectModel = ErxDirectModel.getInstance(null, direction, selCode, refillMedId, dto, null,
                pidForDeny , nonDosSpotPID,"","", "", medName, strength, recopId, isNew, patient, rxChParams,rxPresMedId, rxCUI, schedule, isPriorAuth, false);
        BaseActivity.replaceFragmentByTag(act, AddERXMedicationFragment.newInstance(erxDirectModel));
    }


    /**
     * Overload carrying the requested drug; schedule is empty and prior-auth and fromSearch are
     * false.
     */
    public static void invokeErxMedFRxCh(final FragmentActivity act, final String direction, final int selCode, String refillMedId, ERXMedication dto,
                                         RxSigRequested.Drug rxCChRequested, String pidForDeny, String nonDosSpotPID, String medName, String strength,
                                         String recopId, String rxCUI, boolean isNew, Patient patient,JSONObject obj) {
        clearMedStrength();
        ErxDirectModel erxDirectModel = ErxDirectModel.getInstance(null, direction, selCode, refillMedId, dto, rxCChRequested,
                pidForDeny , nonDosSpotPID,"","", "", medName, strength, recopId, isNew, patient, obj, "", rxCUI, "", false, false);
        BaseActivity.replaceFragmentByTag(act, AddERXMedicationFragment.newInstance(erxDirectModel));
    }


    /**
     * With isShowOTC, each strength whose legendStatus is OTC gets the " [OTC]" suffix; for
     * example "200 mg" with legendStatus "otc" becomes "200 mg [OTC]". An invalid list yields an
     * empty result. Without the flag, SpinnerUtil builds the items.
     */
    public static ArrayList<SpinnerItem> getStrengthSpinnerData(final ArrayList<Strength> strengthList, boolean isShowOTC) {
        if (isShowOTC) {
            ArrayList<SpinnerItem> val = new ArrayList<>();
            if (ListUtil.isValidList(strengthList)) {

                for (Strength strength : strengthList) {
                    String strength1 = strength.strength;
                    if (TextUtils.isValidValues(strength1, strength.legendStatus) && isLegendStatusOtc(strength.legendStatus)) {
                        strength1 = strength1 + OTC_TITLE;
                    }
                    val.add(new SpinnerItem(strength1, strength));
                }
            }
            return val;
        } else {
            return SpinnerUtil.getSpinnerData(strengthList);
        }
    }

    /**
     * Returns "[OTC]" without the leading space that OTC_TITLE has, or an empty string.
     */
    public static String getOtcValue(String legendStatus) {
        return isLegendStatusOtc(legendStatus) ? "[OTC]" : "";
    }

    public static boolean isLegendStatusOtc(String legendStatus) {
        return TextUtils.areTwoStringEqual(legendStatus, OTC_SLUG);
    }

    /**
     * Opens the interaction list for approve-and-send, with both interaction lists and the current
     * prescription from ERXMedDetailModel, tagged with the ERX source.
     */
    public static void invokeAppSendWithInter(FragmentActivity activity, String direction, String medicationId, ArrayList<MedicationInteraction> medInteractions, ArrayList<AllergyInteractions> allInteractions) {
        InteractionDirectModel model = InteractionDirectModel.getInstance(medInteractions, allInteractions, ERXMedDetailModel.getInstance().getPrescription(), "drug key", "", medicationId, "approveAndSend", "", "");
        model.setSourceEnum(InteractSourceEnum.ERX);
        BaseActivity.replaceFragmentByTag(activity, InteractionAlertsListFragment.newInstance(direction, model));

    }

    /**
     * Same model as invokeAppSendWithInter, but it attaches listener through
     * setOnOverrideAllListener before showing the fragment.
     */
    public static void invokeOverrInterFBulk(final FragmentActivity act, String direction, String medicationId, ArrayList<MedicationInteraction> medInteractions, ArrayList<AllergyInteractions> allInteractions, OnDoneListener listener) {
        InteractionDirectModel model = InteractionDirectModel.getInstance(medInteractions, allInteractions, ERXMedDetailModel.getInstance().getPrescription(), "drug key", "", medicationId, "approveAndSend", "", "");
        model.setSourceEnum(InteractSourceEnum.ERX);
        InteractionAlertsListFragment fragment = InteractionAlertsListFragment.newInstance(direction, model);
        fragment.setOnOverrideAllListener(listener);
        BaseActivity.replaceFragmentByTag(act, fragment);
    }
    public static MedUtil getInstance() {
        return instance;
    }

    /**
     * it call service according to rxCui, onDoneListener will provide callBack
     * @param act activity
     * @param rxCui for which req is made
     * @param patientId id of patient against which medication is added
     * @param onDoneListener set callback
     */
    public void performRxCui(FragmentActivity act, String rxCui, String patientId, OnDoneListener onDoneListener){
        // Nulls the previous response data before the request so a reader cannot mistake stale
        // data for this result. The CallBack gets this object and the method name as a string, so
        // renaming getRxCuiMedicineCallBack must be matched there.
        mListener = onDoneListener;
        RxCuiPrescriptionModel.getInstance().response.data = null;
        (new ERXService(act)).getMedicineByRxCui(rxCui,patientId, new CallBack(this, "getRxCuiMedicineCallBack"), true);
    }

    public void getRxCuiMedicineCallBack(Object caller, Object respone){
        // The response is cast to RxCuiPrescriptionModel and copied into the singleton before the
        // listener runs, so the listener can read it.
        RxCuiPrescriptionModel.getInstance().setList((RxCuiPrescriptionModel) respone);
        // The listener fires at most once per request and is then cleared, so a repeated callback
        // does not notify twice.
        if(mListener != null){
            mListener.performDone();
            mListener = null;
        }
    }

    /**
     * it provides key according to success code
     * @param successCode on which key is response
     * @return string value
     */
    public static String getTypeKey(int successCode){
        // 0 maps to "Key Pending" and every other code maps to "Key Active"; getIndexByType
        // reverses the mapping.
        return successCode== 0 ?"Key Pending":"Key Active";
    }
}
