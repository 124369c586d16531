package util.utilities;

import activities.BaseActivity;
import activities.MainActivity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.eRx.AddERXBulkOrderReorder;
import fragments.eRx.DrugRestrictionDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.PrescriptionLogDialogFragment;
import fragments.eRx.ReviewMedicationDialogFragment;
import fragments.eRx.adapters.ERXListAdapter;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.DoseCalculationResponseModel;
import fragments.eRx.models.DoseCalculatorModel;
import fragments.eRx.models.DoseSpotRegisterModel;
import fragments.eRx.models.DrugRestrictionModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.MedicineStrengthModel;
import fragments.eRx.models.PrescriptionLogModel;
import fragments.eRx.models.SigBreakdownModel;
import fragments.encounter.listeners.OnDoneListener;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;
import util.utilities.enumUtil.DoseCalculatorEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

/**
 * Holds one pending listener per request type. A second request of the same type made before the
 * first response arrives replaces the stored listener, so only the latest caller is notified. Each
 * response handler stores the result with the matching model's getInstance().setList and then
 * reads the response code back from there.
 */
public class ERXUtils {

    /**
     * Used both as the option label and as the value matched when an option is picked, so the two
     * always agree.
     */
    public static String VIEW_LOGS = "View Logs";
    private OnDoneListener mDrugResListener, mCalDrugDoseListener, mSigBreakdownListener,
            mRxChProcessListener, mFormDataLoadListner;
    private OnLoadSettingListener mOnMedRemoveListener, mOnPharmacyChangeListener;
    private fragments.Calendar.listeners.OnLoadDataListener mOnLoadDataListener;
    private ReviewMedicationDialogFragment mReviewDialog;
    private String mDirection = "", medNameForLogs;
    private OnLoadDataListener mStrengthLoadListener;

    /**
     * Builds the option list for an inactive medication and dispatches on the label picked. Labels
     * are matched case-insensitively by text, so the strings added here must stay identical to the
     * ones compared in the handler.
     */
    public static void showInactiveDialog(final FragmentActivity act, final ERXMedication erx,
                                          fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (act == null) return;

        final ArrayList<String> options = new ArrayList<>();

        // The activate option needs the ACL flag and a status other than "Changed" in any case.
        // medicationStatus is only read when the flag is set, and it must then be non-null.
        if (GlobalACLModel.getInstance().isErxInActiveActivate()
                && !erx.medicationStatus.equalsIgnoreCase("Changed"))
            options.add("Activate Medication");

        options.add("View Pharmacy Details");
        options.add(VIEW_LOGS);

        if (!options.isEmpty()) {
            DialogUtil.showOptionDialog(act, "", ListUtil.getArrayFromList(options), i -> {
                if (options.get(i).equalsIgnoreCase("Activate Medication"))
                    showApproveReorderDialog(act, erx, true, listener);
                else if (options.get(i).equalsIgnoreCase("View Pharmacy Details"))
                    invokePharmDetails(act, erx);
                else if (options.get(i).equalsIgnoreCase(VIEW_LOGS))
                    getInstance().getPrescLog(act, erx.drug, erx.medicationId);
            });
        }
    }

    /**
     * Non-cancelable confirmation dialog, so the user has to press Cancel or Continue. With
     * isActivate false, Continue only dismisses the dialog and sends nothing.
     */
    private static void showApproveReorderDialog(final FragmentActivity act, final ERXMedication erx,
                                                 final boolean isActivate,
                                                 fragments.Calendar.listeners.OnLoadDataListener listener) {
        if (act == null) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View rootView = LayoutUtil.getLayoutInflater(act).inflate(R.layout.dialog_approve_medication, null);
        AQuery aq = new AQuery(rootView);
        builder.setView(rootView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        TextView title = aq.id(R.id.tvActivateTitle).getTextView(),
                tvConfirmation = aq.id(R.id.tvConfirmation).getTextView(),
                txtReason = aq.id(R.id.txtReason).getTextView();

        String reason = "";

        // Without status notes the reason line is hidden. Its text is still set, with an empty
        // reason.
        if (TextUtils.isValidValues(erx.statusNotes))
            reason = erx.statusNotes;
        else
            txtReason.setVisibility(View.GONE);

        title.setText(isActivate ? "Activate Medication" : "Reorder Medication");
        tvConfirmation.setText(act.getString(isActivate ? R.string.activate_med_msg : R.string.still_activate_med_msg));
        txtReason.setText(act.getString(R.string.med_discontinue_msg) + " " + reason);

        String type = "";

        // Maps the medication source to the request value: "SelfReported" to self_reported,
        // "Prescription" to prescription. A null or any other source sends an empty type.
        if (erx.source != null) {
            if (erx.source.equalsIgnoreCase("SelfReported"))
                type = "self_reported";
            else if (erx.source.equalsIgnoreCase("Prescription"))
                type = "prescription";
        }

        Button cancel = aq.id(R.id.btnCancel).getButton();
        Button btnAction = aq.id(R.id.btnSave).getButton();
        btnAction.setText("Continue");

        cancel.setOnClickListener(v -> alertDialog.dismiss());

        final String finalType = type;
        btnAction.setOnClickListener(v -> {
            alertDialog.dismiss();

            if (isActivate)
                getInstance().activateMedication(act, erx.patId,
                        erx.medicationId, finalType, true, listener);
        });

        DialogUtil.show(alertDialog, act);
    }

    /**
     * Selecting education on a list row opens the recommended fragment tagged
     * "directionMedication" for that row's RxNorm code.
     */
    public static void setMedEduDirection(final FragmentActivity act, ERXListAdapter mErxListAdapter) {
        mErxListAdapter.setEducationListener(medication ->
                BaseActivity.replaceFragmentByTag(act, RecommendedFragment.newInstance("directionMedication",
                        TextUtils.getValidText(medication.rxnormDrugcode))));
    }

    /**
     * Adding is allowed if any one of the pending-add, active-add or DoseSpot flags is set.
     */
    public static boolean getAddERXPermission() {
        return GlobalACLModel.getInstance().isErxPendingAdd()
                || GlobalACLModel.getInstance().isErxActiveAdd()
                || GlobalACLModel.getInstance().isErxDoseSpot();
    }


    public void removeMedication(FragmentActivity act, String med_id, String patPid,
                                 String type, String medStatus, String completedDate,
                                 String notes, String synced, String encounterNote,
                                 boolean show, OnLoadSettingListener listener) {
        if (act != null) {
            mOnMedRemoveListener = listener;
            // synced goes through TextUtils.getFormatText before it is sent.
            new ERXService(act).removeMedication(med_id, patPid, type, medStatus,
                    completedDate, notes, TextUtils.getFormatText(synced), encounterNote,
                    new CallBack(this, "removeMedicationCallBack"), show);
        }
    }

    /**
     * The progress bar is dismissed and the listener fired only on a valid code. The server
     * message is shown as a toast either way.
     */
    public void removeMedicationCallBack(Object caller, Object method) {
        // The name passed to CallBack matches this method. Rename both together, here and for
        // every other callback.
        GeneralModel.getInstance().setList((GeneralModel) method);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ServiceProgressDialog.dismissProgressBar();
            invokeRemoveListener();
        }
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());
    }

    /**
     * ***************  Check for Drug Restrictions ****************
     */

    public void setDrugResListener(OnDoneListener drugResListener) {
        mDrugResListener = drugResListener;
    }

    /**
     * returns the parsed dose calculation method.
     */
    private String getDoseCalMethod(DoseCalculatorEnum calculatorEnum) {
        // Enum values without a case give an empty method string. A null calType throws
        // NullPointerException from the switch.
        switch (calculatorEnum) {
            case BY_WEIGHT:
                return "by_weight";
            case BY_BSA:
                return "by_bsa";
            case BY_YOUNG_RULE:
                return "by_young";
            case BY_CLARK_RULE:
                return "by_clark";
        }
        return "";
    }

    public void calDrugDoseCalculation(FragmentActivity mainInstance, DoseCalculatorEnum calType, OnDoneListener calDoneListener) {
        if (mainInstance != null) {
            mCalDrugDoseListener = calDoneListener;
            final JSONObject params = new JSONObject();

            try {
                params.put("method", getDoseCalMethod(calType));

                // Frequency is optional. When present, both its text form and its mapping are
                // sent.
                if (DoseCalculatorModel.getInstance().frequency != null) {
                    params.put("dose_frequency", DoseCalculatorModel.getInstance().frequency.toString());
                    params.put("dose_frequency_mapping", DoseCalculatorModel.getInstance().frequency.mapping);
                }

                params.put("dose", DoseCalculatorModel.getInstance().dose);
                params.put("dose_unit", DoseCalculatorModel.getInstance().doseUnit);
                params.put("weight", DoseCalculatorModel.getInstance().getVitalsData().weightVal);

                // Extra inputs depend on the method: weight_unit for weight and Clark, bsa for
                // BSA, age for Young. weight is sent for every method.
                if (calType == DoseCalculatorEnum.BY_WEIGHT || calType == DoseCalculatorEnum.BY_CLARK_RULE)
                    params.put(
                            "weight_unit",
                            DoseCalculatorModel.getInstance().weightUnit);

                if (calType == DoseCalculatorEnum.BY_BSA)
                    params.put("bsa", DoseCalculatorModel.getInstance().bsa);

                if (calType == DoseCalculatorEnum.BY_YOUNG_RULE)
                    params.put("age", DoseCalculatorModel.getInstance().age);

                params.put("concentration_mg", DoseCalculatorModel.getInstance().consMg);
                params.put("concentration_ml", DoseCalculatorModel.getInstance().consMl);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even when the calculator is null.
            new ERXService(mainInstance)
                    .calculateDose(params, new CallBack(this, "calculateDrugDoseCallBack"), false);
        }
    }

    public void calculateDrugDoseCallBack(Object caller, Object method) {
        DoseCalculationResponseModel.getInstance().setList((DoseCalculationResponseModel) method);

        // The listener fires only on a valid code and is cleared after one use. The message toast
        // and the progress bar dismissal happen in every case.
        if (ServiceUtil.isValidCode(DoseCalculationResponseModel.getInstance().response.code)) {
            if (mCalDrugDoseListener != null) {
                mCalDrugDoseListener.onSuccess();
                mCalDrugDoseListener = null;
            }
        }

        ToastUtil.getInstance().showToast(MainActivity.sMainInstance,
                DoseCalculationResponseModel.getInstance().response.message, true);
        ServiceProgressDialog.dismissProgressBar();
    }

    public void getSigBreakdown(FragmentActivity mainInstance, final ArrayList<ERXMedication> medicationList,
                                OnDoneListener sigBreakdownListener) {
        // A null or empty list sends nothing.
        if (mainInstance != null && ListUtil.isValidList(medicationList)) {
            mSigBreakdownListener = sigBreakdownListener;
            final JSONObject params = new JSONObject();
            boolean isValid = false;

            try {
                JSONObject jsonObject;
                final JSONArray jsonArray = new JSONArray();

                for (ERXMedication medicationModel : medicationList) {
                    // Only medications whose isSigBreakdown equals "1", ignoring case, are
                    // included. The id falls back through getValidText.
                    if (TextUtils.areTwoStrEqIgnore(medicationModel.isSigBreakdown, "1")) {
                        jsonObject = new JSONObject();
                        jsonObject.put("id", TextUtils.getValidText(medicationModel.id));
                        jsonObject.put("text", getSigStr(medicationModel));
                        jsonArray.put(jsonObject);
                        isValid = true;
                    }
                }

                params.put("sigs", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With no qualifying medication, no request is made and the listener is never fired.
            if (isValid)
                new ERXService(mainInstance)
                        .callSigBreakdown(params, new CallBack(this, "sigBreakdownCallBack"), false);
        }
    }

    public void sigBreakdownCallBack(Object caller, Object method) {
        SigBreakdownModel.getInstance().setList((SigBreakdownModel) method);

        // On an invalid code the listener stays stored and is reused by the next successful
        // response.
        if (ServiceUtil.isValidCode(SigBreakdownModel.getInstance().response.code)) {
            if (mSigBreakdownListener != null) {
                mSigBreakdownListener.onSuccess();
                mSigBreakdownListener = null;
            }
        }
    }

    public void checkDrugRestriction(FragmentActivity mainInstance, JSONObject paramObj, String pid) {
        if (mainInstance != null) {
            new ERXService(mainInstance)
                    .callDrugDoseCheck(paramObj, pid, new CallBack(this,
                            "checkDrugDoseCallBack"), false);
        }
    }

    public void checkDrugDoseCallBack(Object caller, Object method) {
        DrugRestrictionModel.getInstance().setList((DrugRestrictionModel) method);

        // The caller's listener runs before the restriction popup is shown. Both happen only on a
        // valid code.
        if (ServiceUtil.isValidCode(DrugRestrictionModel.getInstance().response.code)) {
            if (mDrugResListener != null) {
                mDrugResListener.onSuccess();
                mDrugResListener = null;
            }
            invokeDrugResPopup(MainActivity.sMainInstance, DrugRestrictionModel.getInstance().response.data);
        }
    }

    public void invokeDrugResPopup(FragmentActivity mainInstance, ArrayList<String> messages) {
        // An empty or null message list shows no dialog.
        if (ListUtil.isValidList(messages)) {
            DrugRestrictionDialogFragment drugResDialog =
                    DrugRestrictionDialogFragment.getInstance(messages);
            // Tagged with the class name, so the fragment manager can find it again.
            drugResDialog.show(mainInstance.getSupportFragmentManager(),
                    DrugRestrictionDialogFragment.class.getName());
        }
    }

    /**
     * ********** Prescription Log **************
     */

    public void getPrescLog(FragmentActivity mainInstance, String medName, String prescId) {
        if (mainInstance != null) {
            medNameForLogs = medName;
            new ERXService(mainInstance).fetchPrescLog(prescId, new CallBack(this,
                    "prescriptionLogCallBack"), true);
        }
    }

    public void prescriptionLogCallBack(Object caller, Object method) {
        PrescriptionLogModel.getInstance().setList((PrescriptionLogModel) method);

        // The dialog title comes from the name stored by the latest getPrescLog call. The log
        // entries themselves are held by PrescriptionLogModel.
        if (ServiceUtil.isValidCode(PrescriptionLogModel.getInstance().response.code)) {
            PrescriptionLogDialogFragment drugResDialog =
                    PrescriptionLogDialogFragment.getInstance(medNameForLogs);
            drugResDialog.show(MainActivity.sMainInstance.getSupportFragmentManager(),
                    PrescriptionLogDialogFragment.class.getName());
        } else {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    PrescriptionLogModel.getInstance().response.message);
        }
    }

    public static void showAddPharmacyDialog(final FragmentActivity mainInst, ERXMedication erxMedication) {
        if (mainInst == null) return;
        // With a medication, the pharmacy search opens directly. Without one, the user is first
        // asked to confirm adding a pharmacy, and the search then opens with no medication.
        if (erxMedication != null) {
            MedUtil.invokeSearchPharmacy(mainInst, "", erxMedication, "");
        } else
            DialogUtil.showCustomConformationDialog(mainInst, "Add New Pharmacy",
                    DialogUtil.CANCEL, "Add Pharmacy", "This patient does not have any selected Pharmacy. Please click to add new Pharmacy.", i -> {
                        if (DialogUtil.isAccept(i)) {
                            MedUtil.invokeSearchPharmacy(mainInst, "", null, "");
                        }
                    });
    }


    public void changePharmacy(FragmentActivity act, String prescId,
                               String pharmacyId, OnLoadSettingListener listener) {
        if (act != null) {
            mOnPharmacyChangeListener = listener;
            new ERXService(act).changeMedPharmacy(prescId, pharmacyId,
                    new CallBack(this, "changePharmacyCallBack"), true);
        }
    }

    public void changePharmacyCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The server message is shown even on failure. The listener runs only on a valid code.
        ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, Constants.getGeneralMsg());

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (mOnPharmacyChangeListener != null) {
                mOnPharmacyChangeListener.onLoadSuccess();
                mOnPharmacyChangeListener = null;
            }
        }

    }


    public void activateMedication(FragmentActivity act, String patPid,
                                   String prescId, String type,
                                   boolean show,
                                   fragments.Calendar.listeners.OnLoadDataListener listener) {
        mOnLoadDataListener = listener;
        if (act != null)
            new ERXService(act)
                    .activateMedication(patPid, prescId,
                            "Active", type,
                            new CallBack(this, "activateCallBack"), show);
    }

    public void activateCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The listener gets 1 for a valid code and 0 otherwise, then it is cleared.
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess(ServiceUtil.isValidCode(Constants.getGeneralCode()) ?
                    1 : 0);
            mOnLoadDataListener = null;
        }
    }

    public void checkDoseSpotAvailability(FragmentActivity mainInstance, String pid) {
        if (mainInstance != null)
            new ERXService(mainInstance).checkRegisterOnDoseSpot(pid, new CallBack(this,
                    "doseSpotRegisterCallBack"), false);
    }

    public void doseSpotRegisterCallBack(Object caller, Object method) {
        // Only stores the registration result. No listener is notified.
        DoseSpotRegisterModel.getInstance().setList((DoseSpotRegisterModel) method);
    }

    public void loadMedicationFormData(FragmentActivity act, String pid,
                                       String drugCode, OnDoneListener listener) {
        mFormDataLoadListner = listener;
        // No request is sent without a pid that has valid text.
        if (act != null && TextUtils.isTextValid(pid))
            new ERXService(act).getMedicationOptions(pid, drugCode,
                    new CallBack(this, "getMedicationOptionsCallBack"), false);
    }

    /**
     * Same as loadMedicationFormData, except the caller decides whether a progress dialog is
     * shown.
     */
    public void loadMedicationFormDataWProgress(FragmentActivity act, String pid,
                                                String drugCode, boolean isShow,
                                                OnDoneListener listener) {
        mFormDataLoadListner = listener;
        if (act != null && TextUtils.isTextValid(pid))
            new ERXService(act)
                    .getMedicationOptions(pid, drugCode,
                            new CallBack(this, "getMedicationOptionsCallBack"),
                            isShow);
    }

    public void getMedicationOptionsCallBack(Object caller, Object model) {
        MedicationOptionModel.getInstance().setList((MedicationOptionModel) model);
        // Fires whatever the response code is. The listener has to check MedicationOptionModel
        // itself.
        if (mFormDataLoadListner != null) {
            mFormDataLoadListner.onSuccess();
            mFormDataLoadListner = null;
        }
    }


    /**
     * **************************** Reorder Medication  ****************************
     */

    public void reorderMedication(FragmentActivity act, String pid, String unique_id,
                                  OnLoadSettingListener listener) {
        if (act != null) {
            // Shares the remove listener with removeMedication, so both completions go through
            // invokeRemoveListener.
            mOnMedRemoveListener = listener;
            new ERXService(act).reorderMedication(pid, unique_id,
                    new CallBack(this, "reorderMedicationCallBack"), true);
        }
    }

    public void reorderMedicationCallBack(Object caller, Object method) {
        GeneralModel.getInstance().setList((GeneralModel) method);
        // On success a fixed toast is shown. On failure the server message is shown and the
        // listener stays stored.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    "Medication reordered Successfully");
            invokeRemoveListener();
        } else
            ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance,
                    GeneralModel.getInstance().response.message);
    }

    /**
     * One-shot: clearing the field after the call keeps a later response from notifying the same
     * caller again.
     */
    private void invokeRemoveListener() {
        if (mOnMedRemoveListener != null) {
            mOnMedRemoveListener.onLoadSuccess();
            mOnMedRemoveListener = null;
        }
    }

    public void getMedStrength(FragmentActivity act, String strArray,
                               String search, String pid,
                               String isDetailReported, boolean show,
                               OnLoadDataListener listener) {
        if (act != null) {
            mStrengthLoadListener = listener;

            JSONObject params = new JSONObject();
            try {
                params.put("medicine", search);
                // The strength key is added only when strArray has text. Otherwise only the
                // medicine name is searched.
                if (TextUtils.isTextValid(strArray))
                    params.put("strength", strArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ERXService(act).searchMedStrength(params, search, pid, isDetailReported,
                    new CallBack(this, "getMedicineStrengthCallBack"), show, "");
        }
    }

    /**
     * Stores no listener. The response is routed to its row in the bulk order screen instead.
     */
    public void getMedStrengthFBulk(FragmentActivity act, final MedicineStrengthModel medicineStrengthModel,
                                    String strArray, String search,
                                    String pid, String isDetailReported,
                                    boolean show, final int index) {
        if (act != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("medicine", search);
                if (TextUtils.isTextValid(strArray))
                    params.put("strength", strArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new ERXService(act).searchMedStrengthFBulk(params, medicineStrengthModel, search, pid, isDetailReported,
                    new CallBack(this, "getMedicineStrengthCallBackFBulk"), show, "");
        }
    }

    public void getMedicineStrengthCallBack(Object caller, Object method) {
        MedicineStrengthModel.getInstance().setList((MedicineStrengthModel) method);
        // Fires whatever the response code is.
        if (mStrengthLoadListener != null) {
            mStrengthLoadListener.onLoadSuccess();
            mStrengthLoadListener = null;
        }
    }

    public void getMedicineStrengthCallBackFBulk(Object caller, Object method) {
        // A null response or an empty data list is ignored.
        MedicineStrengthModel strengthModel = (MedicineStrengthModel) method;
        if (strengthModel.response != null) {
            if (ListUtil.isValidList(strengthModel.response.data)) {
                // The row is found by the brand name of the first result, so each bulk row needs a
                // distinct medicine name. All results go into that one row's strength model.
                AddErxViewsModel addErxViewsModel = AddERXBulkOrderReorder.getViewModelFMedName(strengthModel.response.data.get(0).brandName);
                addErxViewsModel.mStrengthModel = strengthModel;
                addErxViewsModel.mStrengthLoadListener.setSelectedData(addErxViewsModel);
            }
        }
    }

    public void processRxChMed(FragmentActivity context,
                               JSONObject params, OnDoneListener listener) {
        // The listener is stored for the Rx change response handler.
        mRxChProcessListener = listener;
        new ERXService(context).processRxChangReq(params,
                new CallBack(this, "processRxChangeCallback"), true);
    }

    public void modifyRefillRequest(FragmentActivity act, String direction, ReviewMedicationDialogFragment fragment,
                                    JSONObject params) {
        // The direction and the review dialog are kept for the refill response handler. A newer
        // call replaces both.
        mDirection = direction;
        mReviewDialog = fragment;
        new ERXService(act).modifyRefillReq(params,
                new CallBack(this, "modifyRefillRequestCallback"), true);
    }


}
