package util.utilities;
import activities.DocToMeApplication;
import android.app.AlertDialog;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import fragments.eRx.ImportMedicationFromDictation.models.ParsedMedicationModel;
import fragments.eRx.MedUtil;
import fragments.eRx.models.DispenseUnitModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXPayerModel;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.RxSigRequested;
import fragments.encounter.EncounterUtil;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import listener.inputField.InputTextWatcher;
import models.Patient;
import org.json.JSONObject;
import org.evsarix.carecinch.R;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavListDividerItemDecoration;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ERXUtils {
    /**
     * Order matters: performRemoveMedication compares the filter against index 0 for pending and
     * index 1 for approved removals.
     */
    public static final String[] DISPLAY_KEYS = {"Pending", "Active", "Inactive"};
    public static String TYPE_SELF_REPORTED = "SelfReported";
    public static String TYPE_PRESCRIPTION = "Prescription";
    public static String STATUS_COMPLETED = "completed";

    /**
     * Adds one "<type> (<name>) : <status>" row at index position of layParent, with type and
     * status spaced out by insertSpaceForCapsLetter. The " (name)" part is left out when name is
     * null or empty.
     */
    public static void addEligibilityRow(final FragmentActivity mContext, LinearLayout layParent, ERXPayerModel.PharmacyEligibility eligibility, int position) {
        // The ViewScaler is created first so getDpFromPercentageOfHeight on the next line works
        // from this activity.
        new ViewScaler(mContext);
        float textSize = ViewScaler.getDpFromPercentageOfHeight(2.1f);
        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layParam.setMargins(0, 0, 0, 10);
        String pharmacyString = insertSpaceForCapsLetter(eligibility.pharmacyType);
        TextView txtView = new TextView(mContext);
        txtView.setTextSize(textSize);
        txtView.setLayoutParams(layParam);
        txtView.setText(TextUtils.getDifferentFontText(pharmacyString + (!(eligibility.name != null && !eligibility.name.isEmpty()) ?
                "" : " (" + eligibility.name + ")") + " : ", insertSpaceForCapsLetter(eligibility.eligibilityStatus)));

        layParent.addView(txtView, position);
    }

    /**
     * Returns the index of the last uppercase character, or -1 for an empty string or one with
     * none. For example, "abCdEf" gives 4.
     */
    public static int lastIndexOfUCL(String str) {
        for (int i = str.length() - 1; i >= 0; i--)
            if (Character.isUpperCase(str.charAt(i)))
                return i;
        return -1;
    }

    /**
     * Drops every digit, then puts a space before each capital that follows another character. For
     * example, "MailOrder2" becomes "Mail Order". Matches don't overlap, so "ABC" becomes "A BC".
     * A null str throws.
     */
    public static String insertSpaceForCapsLetter(String str) {
        return str.replaceAll("\\d+", "").replaceAll("(.)([A-Z])", "$1 $2").trim();
    }

    /**
     * Demographics count as present only when the patient has a usable first name.
     */
    public static boolean isDemographicsValid(ERXPayerModel.PayerData data) {
        return (data != null && data.rxPatient != null && TextUtils.isTextValid(data.rxPatient.fName));
    }

    public static boolean isEligibilityDetailsValid(ERXPayerModel.PayerData data) {
        return (data != null && ListUtil.isValidList(data.pharmacyEligibilities));
    }

    /****
     * Method for Calculating the height of the ListView
     *
     * @param listView
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Rows are built detached, with no convertView, so they carry no layout params of
            // their own. They get zero-size params before being measured unconstrained.
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight() + (listItem.getPaddingBottom() / 2);
            }
        }

        int totalDividersHeight = listView.getDividerHeight() * (listAdapter.getCount() - 1);

        return totalHeight + totalDividersHeight;
    }

    /**
     * layoutId must name a LinearLayout, because the view is cast without a check. isUseFixedValue
     * chooses Util's height calculation over this class's.
     */
    public static void setListViewLayoutParam(AQuery aQuery, int layoutId, ListView listView, boolean isUseFixedValue) {
        int listViewHeight = (isUseFixedValue) ?
                Util.getListViewHeight(listView) :
                getListViewHeight(listView);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                listViewHeight);
        LinearLayout topLayout = (LinearLayout) aQuery.id(layoutId).getView();
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * Resets every stored search value for the medication picker to an empty string.
     */
    public static void clearERXSearchMedication() {
        DocToMeApplication.prefs.setSelectedERXMed("");
        DocToMeApplication.prefs.setSelectedERXStrength("");
        DocToMeApplication.prefs.setSearchedERX("");
        DocToMeApplication.prefs.setSearchDrugCode("");
        DocToMeApplication.prefs.setSearchedERXStrength("");
        DocToMeApplication.prefs.setSearchedERXDesc("");
        DocToMeApplication.prefs.setSearchedERXBrand("");
        DocToMeApplication.prefs.setSearchedERXForm("");
    }

    /**
     * Sizes strengthTopLayout to fit the group's content. A measured height of 0 falls back to 30%
     * of the screen height. Nothing changes when that layout is missing from the view.
     */
    public static void setExpListViewLayoutParam(AQuery aQuery, ExpandableListView expListView, int groupPos) {
        int listViewHeight = Util.getExpandableListViewHeight(expListView, groupPos);

        // Set to default height
        if (listViewHeight == 0)
            listViewHeight = (int) ViewScaler.getDpFromPercentageOfHeight(30.0f);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                listViewHeight);
        LinearLayout linLayout = (LinearLayout) aQuery.id(R.id.strengthTopLayout).getView();

        if (linLayout != null)
            linLayout.setLayoutParams(layoutParams);
    }

    /**
     * Never returns null. On a match it returns a new copy of the first option whose name equals
     * selectedVal, ignoring case. Otherwise it returns an empty option. selectedVal must not be
     * null.
     */
    public static MedicationOptionModel.MedicationOption getErxOptionModel(String selectedVal, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (selectedVal.equalsIgnoreCase(data.name)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Same as getErxOptionModel, but matches on id, ignoring case. The result is always a new
     * option, empty when nothing matches.
     */
    public static MedicationOptionModel.MedicationOption getErxDispenseUnit(String selectedId, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (selectedId.equalsIgnoreCase(data.id)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Matches on id like getErxDispenseUnit and returns a new option, never null.
     */
    public static MedicationOptionModel.MedicationOption getERXRoute(String id, ArrayList<MedicationOptionModel.MedicationOption> list) {
        MedicationOptionModel.MedicationOption model = new MedicationOptionModel.MedicationOption();

        if (list != null) {
            for (MedicationOptionModel.MedicationOption data : list) {
                if (id.equalsIgnoreCase(data.id)) {
                    model.id = data.id;
                    model.name = data.name;
                    model.description = data.description;
                    model.mapping = data.mapping;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * Auto-measure is on and nested scrolling is off, so the list takes its full content height
     * inside a scrolling parent. Fixed size is off because the item count changes.
     */
    public static void setRecyclerSetting(FragmentActivity mActivity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(AQUtility.getContext()));
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new NavListDividerItemDecoration(mActivity, false));
    }

    /**
     * Same setup as setRecyclerSetting, without the divider decoration.
     */
    public static void setRecyclerSettingForShareData(FragmentActivity mActivity, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(AQUtility.getContext()));
        recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
    }

    public static boolean isMedicationSynced(ERXMedication medication) {
        return (medication != null && TextUtils.getBoolFromStr(medication.synced));
    }

    /**
     * A null medication or a null synced value counts as synced. Otherwise only "true" or "1", in
     * any case, means synced.
     */
    public static boolean isMedicationSynced(ParsedMedicationModel medication) {
        if (medication != null && medication.synced != null) {
            String val = TextUtils.getFormatText(medication.synced);
            return (val.equalsIgnoreCase("true") ||
                    val.equalsIgnoreCase("1"));
        } else {
            return true;
        }
    }

    /**
     * Returns an empty string when source is null or neither known type. erxMedication itself must
     * not be null.
     */
    public static String getPrescriptionType(ERXMedication erxMedication) {
        if (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) {
            return TYPE_SELF_REPORTED;
        } else {
            if (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("Prescription")) {
                return TYPE_PRESCRIPTION;
            }
        }
        return "";
    }

    /**
     * Unlike getErxOptionModel, this returns the list's own instance and null when nothing
     * matches. list and val must not be null.
     */
    public static MedicationOptionModel.MedicationOption getMedicationObject(String val, ArrayList<MedicationOptionModel.MedicationOption> list) {
        for (MedicationOptionModel.MedicationOption opt : list)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    /**
     * Looks up the dispense units already loaded into MedicationOptionModel. That response must be
     * loaded before this call. Null means no match.
     */
    public static MedicationOptionModel.MedicationOption getUnitItemObjectFromName(String val) {
        for (MedicationOptionModel.MedicationOption opt : MedicationOptionModel.getInstance().
                response.data.medication.dispense_units)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    /**
     * Looks up the dosage units already loaded into MedicationOptionModel. Null means no match.
     */
    public static MedicationOptionModel.MedicationOption getUnitDosageFromName(String val) {
        for (MedicationOptionModel.MedicationOption opt : MedicationOptionModel.getInstance().
                response.data.medication.dosageUnits)
            if (val.equalsIgnoreCase(opt.name))
                return opt;
        return null;
    }

    public static boolean isAutoDispenseCalculate(MedicationOptionModel.MedicationOption unit) {
        return (unit != null && TextUtils.getBoolFromStr(unit.autoCalculateDispense));
    }

    public static boolean isFromImportViaSpeech(String direction) {
        return (direction != null && direction.equalsIgnoreCase("directViaSpeech"));
    }

    public static boolean isFromPatPager(String direction) {
        return PatientUtil.isDirectionPatientPager(direction);
    }

    /**
     * True only when a patient is selected and its pharmacyId is a positive integer.
     */
    public static boolean isPharmacyAvailable() {
        return (AppData.getInstance().getSelectedPatient() != null
                && !TextUtils.isNotPositiveInt(AppData.getInstance().getSelectedPatient().pharmacyId));
    }

    public static boolean isRegisteredOnSureScript() {
        return DoseSpotRegisterModel.getInstance().isRegisteredOnSureScript(false);
    }

    public static boolean isPatAddressError() {
        return DoseSpotRegisterModel.getInstance().isRegisteredOnSureScript(true);
    }

    /**
     * Set only by invokeEditMedForRefill, and kept between calls. The other edit paths neither set
     * nor clear it.
     */
    public static String refillReqId;

    /**
     * Clears dispense-unit state and stores the drug, code and strength in prefs before opening
     * the editor. Opening from search always passes source type 0 and turns off the self-reported
     * order flag.
     */
    public static void invokeEditMed(FragmentActivity mActivity, String direction,
                                    ERXMedication erxMedication, boolean isFromSearchMed) {
        DispenseUnitModel.getInstance().onClearData();
        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMed(null, mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, "", "", "",
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode, "",
                isFromSearchMed, null, false, false);
    }

    /**
     * Same flow as invokeEditMed, but it also records the refill request id and passes the patient
     * and schedule.
     */
    public static void invokeEditMedForRefill(FragmentActivity mActivity, String direction,
                                              ERXMedication erxMedication, Patient patient,
                                              String erxRefillReqId, boolean isFromSearchMed) {
        DispenseUnitModel.getInstance().onClearData();
        refillReqId = erxRefillReqId;

        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMed(null, mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, "", "", "",
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode,
                erxMedication.schedule, isFromSearchMed, patient, false, false);
    }

    /**
     * Same preparation as invokeEditMed, then opens the change-request editor with the requested
     * drug and request JSON.
     */
    public static void invokeEditMedFRxCh(FragmentActivity mActivity, String direction,
                                          ERXMedication erxMedication,
                                          RxSigRequested.Drug requestedRx, boolean isFromSearchMed,
                                          Patient patient, JSONObject requestModel) {
        DispenseUnitModel.getInstance().onClearData();
        if (isFromSearchMed) {
            DocToMeApplication.prefs.setSelfReportedOrder(false);
        }

        // 1 for a self-reported medication, 0 otherwise
        int sourceType = (erxMedication.source != null && erxMedication.source.equalsIgnoreCase("SelfReported")) ?
                1 : 0;

        DocToMeApplication.prefs.setSearchedERX(erxMedication.drug);
        DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
        DocToMeApplication.prefs.setSearchedERXStrength(erxMedication.strength);

        MedUtil.invokeErxMedFRxCh(mActivity, direction, (isFromSearchMed) ? 0 : sourceType, "",
                erxMedication, requestedRx,
                "", "", erxMedication.drug,
                erxMedication.strength, erxMedication.drugRcopiaId, erxMedication.rxnormDrugcode,
                isFromSearchMed, patient, requestModel);
    }

    /**
     * A pharmacy is only required when the prescriber is registered. Unregistered prescribers
     * always pass.
     */
    public static boolean checkPharmacyAdded() {
        return (isPharmacyAvailable() || !isRegisteredOnSureScript());
    }

    public static ERXSection getSectionData(String groupTitle, ArrayList<?> data, int count, boolean isFromPending) {
        ERXSection objData = new ERXSection();
        objData.groupTitle = groupTitle;
        objData.childItemData = data;
        objData.badgeCount = count;
        // selectAll is on only for the pending section.
        objData.selectAll = isFromPending;
        return objData;
    }

    /**
     * Works out the removal type. Self-reported medications give "self_reported". Prescriptions
     * give "pending" under the Pending filter and "approved" under the Active filter. In every
     * other case the type is empty.
     */
    public static void performRemoveMedication(final FragmentActivity mActivity, final String direction, final ERXMedication erxMedication,
                                               final String pid, String filterVal, boolean isActive,
                                               final OnLoadSettingListener listener) {
        String type = "";
        if (erxMedication.source != null) {
            if (erxMedication.source.equalsIgnoreCase("SelfReported")) {
                type = "self_reported";
            } else if (erxMedication.source.equalsIgnoreCase("Prescription") &&
                    TextUtils.isValidValues(filterVal) &&
                    filterVal.equalsIgnoreCase(DISPLAY_KEYS[0])) {
                type = "pending";
            } else if (erxMedication.source.equalsIgnoreCase("Prescription") &&
                    TextUtils.isValidValues(filterVal) &&
                    filterVal.equalsIgnoreCase(DISPLAY_KEYS[1])) {
                type = "approved";
            }
        }

        // The synced value is read before any dialog opens, so removeMedication gets the state
        // from when removal started.
        String oldSyncedVal = TextUtils.getFormatText(erxMedication.synced);
        String enId = "";

        // Inside a provider note, the removal is tied to the current encounter, and the deleted id
        // is kept in MedUtil.
        if (EncounterUtil.isFromProviderNote(direction)) {
            enId = EncounterUtil.encounterId;
            MedUtil.sDeletedId = erxMedication.id;
        }

        final String finalEnId = enId;
        final String finalType = type;

        // Pop up to Remove Active Medication
        if (isActive && !type.equalsIgnoreCase("pending")) {
            showActiveMedicationRemoveOptions(mActivity, erxMedication.dateWritten,
                    erxMedication.daysSupply, finalEnId,
                    erxMedication.medicationId, pid, finalType,
                    oldSyncedVal, erxMedication.isCancelOpt, listener);
        } else {
            DialogUtil.showConformationDialog(mActivity, DialogUtil.CONFIRM,
                    "Are you sure you want to delete this medication?",
                    (status) -> {
                        if (status == DialogUtil.CONFIRM_YES) {
                            if (isActive && !finalType.equalsIgnoreCase("pending")) {
                                showActiveMedicationRemoveOptions(mActivity, erxMedication.dateWritten,
                                        erxMedication.daysSupply, finalEnId,
                                        erxMedication.medicationId, pid, finalType,
                                        oldSyncedVal, erxMedication.isCancelOpt, listener);
                            } else {
                                // The medication is removed with no reason, date or comment.
                                ERXUtils.getInstance().removeMedication(mActivity,
                                        erxMedication.medicationId,
                                        pid, finalType, "", "",
                                        "", oldSyncedVal, finalEnId, true, listener);
                            }
                        }
                    });
        }
    }

    /**
     * Shows the reason dialog for removing an active medication. Nothing happens when the activity
     * is null.
     */
    private static void showActiveMedicationRemoveOptions(final FragmentActivity mActivity,
                                                          String dateWritten,
                                                          String daySupply,
                                                          final String encounterId,
                                                          final String medicationId,
                                                          final String pid, final String type,
                                                          final String synced, boolean enableClinical,
                                                          final OnLoadSettingListener listener) {
        if (mActivity == null)
            return;

        // A one-element array so the spinner and button lambdas can share and replace the chosen
        // reason.
        final ERXMedicationModel.DeleteMedsStatusModel[] aSelectedStatus = new ERXMedicationModel.DeleteMedsStatusModel[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.dialog_active_remove_options, null);
        AQuery aq = new AQuery(view);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The dialog can only be closed with Cancel or OK.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        MaterialSpinner spStatus = SpinnerUtil.getCustomSpinnerForDialog(mActivity, view, "Reason",
                R.id.sp_delete_status, true, null);
        final EditText edtComment = aq.id(R.id.et_comments).getEditText();

        final EditText edtDate = Util.getDisableFloatingInput(aq, "Completed On", R.id.edt_completed_date,
                true, null, false);

        // The default completed date is today plus daysSupply, counted from today and not from
        // dateWritten. For example, a supply of "30" gives the date 30 days from now. When either
        // value is missing it is today.
        final String curntDate = DateTimeUtil.getCurrentDate(true);
        final String displayDate = (TextUtils.isTextValid(dateWritten)
                && TextUtils.isTextValid(daySupply))
                ? DateTimeUtil.getDisplayDate(DateTimeUtil
                .addDays(curntDate, TextUtils.getIntegerValue(daySupply)))
                : curntDate;

        edtDate.setText(displayDate);
        final TextView txtCounter = aq.id(R.id.txt_counter).getTextView();

        Button btnSave = aq.id(R.id.btnSave).getButton();
        btnSave.setText("OK");

        final AQuery aQuery = aq;

        edtComment.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left out of the comment_len limit. For example, a
                // limit of 200 with 15 typed shows "(185 characters left)".
                int comTextLen = (ListItemUtil.getInt(mActivity, R.integer.comment_len) - edtComment.getText().length());
                txtCounter.setText("(" + comTextLen + " characters left)");
            }
        });
        aq.id(R.id.btnCancel).getButton().setOnClickListener(v -> dialog.dismiss());

        edtComment.setHint("Comments");
        // The reason spinner is filled only when a delete-status list is loaded. Otherwise no
        // reason can be chosen, and OK only shows a prompt.
        if (ERXMedicationModel.getInstance().isValidDeleteMedsStatusList()) {
            SpinnerUtil.setSpinnerAdapter(mActivity, spStatus,
                    SpinnerUtil.getSpinnerData(ERXMedicationModel.getInstance().getMedDeleteStatusList())
                    , select -> {
                        if (select != null) {
                            aSelectedStatus[0] = (ERXMedicationModel.DeleteMedsStatusModel) select.dataItem;
                            updateViewsAfterStatusSelection(aSelectedStatus[0], aQuery, txtCounter);
                        }
                    });

            // The default reason is preselected, and the matching fields are shown for it.
            ERXMedicationModel.DeleteMedsStatusModel defaultStatus = ERXMedicationModel.getInstance().getDefaultDeleteMedStatus();
            aSelectedStatus[0] = defaultStatus;
            if (defaultStatus != null) {
                SpinnerUtil.setSpinnerDefaultData(spStatus, defaultStatus.toString());
            }

            updateViewsAfterStatusSelection(aSelectedStatus[0], aQuery, txtCounter);
        }

        edtDate.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(mActivity,
                edtDate, false, false));

        final AtomicReference<String> completedDate = new AtomicReference<>("");
        btnSave.setOnClickListener(view1 -> {
            // A reason is required. "completed" also needs a completed-on date.
            if (aSelectedStatus[0] == null) {
                ToastUtil.getInstance().showToast(mActivity, "Please select Reason", false);
                return;
            } else if (TextUtils.areTwoStrEqIgnore(aSelectedStatus[0].key, STATUS_COMPLETED)
                    && TextUtils.isEmptyET(edtDate)) {
                ToastUtil.getInstance().showToastMsg(mActivity, "Completed on Date is mandatory.");
                return;
            }

            // The date is sent in server format, and only for "completed". Other reasons send an
            // empty date.
            if (TextUtils.areTwoStringEqual(aSelectedStatus[0].key, "completed")) {
                completedDate.set(DateTimeUtil.getServerDate(TextUtils.getFieldText(edtDate)));
            } else {
                completedDate.set("");
            }

            ERXUtils.getInstance().removeMedication(mActivity, medicationId, pid, type, aSelectedStatus[0].key,
                    completedDate.get(), TextUtils.getEditTextValue(edtComment),
                    synced, encounterId, true, listener);
            dialog.dismiss();
        });
        DialogUtil.show(dialog, mActivity);
    }

    /**
     * Both optional fields are hidden first, so switching reasons never leaves the wrong ones
     * showing. "discontinued" shows only the counter, and "completed" shows the counter and the
     * date.
     */
    private static void updateViewsAfterStatusSelection(ERXMedicationModel.DeleteMedsStatusModel aSelectedStatus, AQuery aQuery, TextView txtCounter) {
        aQuery.id(R.id.edt_completed_date).visibility(View.GONE);
        ListItemUtil.goneViews(txtCounter);
        // No reason chosen yet: keep the optional fields hidden
        if (aSelectedStatus == null) {
            return;
        }
        if (TextUtils.areTwoStringEqual(aSelectedStatus.key, "discontinued")) {
            ListItemUtil.showViews(txtCounter);
        } else if (TextUtils.areTwoStringEqual(aSelectedStatus.key, "completed")) {
            ListItemUtil.showViews(txtCounter);
            aQuery.id(R.id.edt_completed_date).visibility(View.VISIBLE);
        }
    }
}
