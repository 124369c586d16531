package fragments.ESuperBill;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import fragments.BaseFragment;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.ToothSurfaceModel;
import fragments.ESuperBill.model.BillCharge;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;
import fragments.ESuperBill.services.ESuperBillService;
import models.Labs.ICDDataModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * Screen for adding or editing an e-super-bill. It serializes the entered charge, copay, diagnoses
 * and procedures into one JSON request for ESuperBillService.
 */
public class AddESuperBillFragment extends BaseFragment {
    private AQuery mAQuery;
    private EditText mCommentsET;
    private EditText mCopayAmountET;
    private AutoCompleteTextView mVisitReasonAutoComp;
    private MaterialSpinner mInsTypeSp;
    private boolean mCreateAnyway;
    private ESuperBillService mEBillService;
    private boolean mBillStatus;
    private ESuperBillSettingModel.UnBilledEncounter mSelectedEncounter;
    private boolean mIsAssistantSurgeon;
    private boolean mOrthoTreatment;
    private BillCharge mIsBillCharge;

    /**
     * The empty-list message is cleared once valid codes exist.
     */
    private void setIcdListEmptyMsg() {
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.icd_recycler_view, getAddInstance().isValidCodes() ? NONE : "No diagnosis are attached yet.");
    }

    /**
     * Builds the e-super-bill request and sends it. The checks run in this order: location,
     * insurance, copay, diagnosis, then at least one procedure. The first check that fails shows
     * its message and nothing is sent.
     */
    private void performSaveOrSign(boolean isSignedStatus) {
        if (!getAddInstance().isValidLocation()) {
            showToast("Location is required");
            return;
        }
        // This is set before the remaining checks, so it keeps the requested status even when a
        // later check stops the save.
        mBillStatus = isSignedStatus;
        Logger.log("performSaveOrSign called before getting data");
        String serviceDate = DateTimeUtil.get24FormatDate(getServiceDate());
        String comments = getComments();
        String billStatus = isSignedStatus ? "signed" : "draft";
        Gson gson = new Gson();
        JSONObject mJsonObject = new JSONObject();
        try {
            // An id is sent only when editing an existing charge with its BillCharge loaded.
            // Without one, the request has no id.
            if (getAddInstance().chargeId != null) {
                if (getAddInstance().isEditable && mIsBillCharge != null) {
                    mJsonObject.put("id", NONE + mIsBillCharge.id);
                }
            }
            mJsonObject.put("type", "e_super_bill");
            mJsonObject.put("amount", TextUtils.getFieldText(mCopayAmountET));
            if (getAddInstance().selectCopayType != null) {
                mJsonObject.put("copay_type", getAddInstance().selectCopayType.optionId);
            }
            mJsonObject.put("status", billStatus);
            mJsonObject.put("encounter_date", serviceDate);

            if (isFromAppointment()) {
                mJsonObject.put("appointment_date", serviceDate);
            }
            mJsonObject.put("pid", getPatPid());
            mJsonObject.put("notes", comments);
            if (getAddInstance().isValidLocation()) {
                mJsonObject.put("location_id", getAddInstance().getLocationId());
            }
            // Appointment saves use the rendering provider id and other saves the ordering
            // provider id. Name and specialty are added only for appointments with a valid
            // rendering provider.
            if (getAddInstance().isValidOrdPro() || getAddInstance().isValidRendPro()) {
                mJsonObject.put("rendering_provider_id", isFromAppointment() ? getAddInstance().getRendProId() : getAddInstance().ordProId());
                if (isFromAppointment() && getAddInstance().isValidRendPro()) {
                    mJsonObject.put("rendering_provider_name", getAddInstance().renderingProvider.getProviderName());
                    mJsonObject.put("rendering_provider_specialty_id", getAddInstance().renderingProvider.getProviderSpecialtyID());
                }
            }
            if (getAddInstance().isValidRefPro()) {
                mJsonObject.put("referring_provider_id", getAddInstance().referringProvider.getProviderId());
                if (isFromAppointment()) {
                    mJsonObject.put("referring_provider_name", getAddInstance().referringProvider.getProviderName());
                }
            }
            String text = TextUtils.getFieldText(mVisitReasonAutoComp);
            if (isTextValid(text)) {
                mJsonObject.put("visit_reason", text);
            }
            if (getAddInstance().isValidEncType()) {
                mJsonObject.put("encounter_visit_type", "" + getAddInstance().encType.slug);
            }
        } catch (JSONException e1) {
            Logger.logException(e1);
        }
        // The insurance check is skipped when charges are not viewed, or when the insurance
        // spinner reads "Patient" (case ignored). Otherwise, if no parent insurance exists and
        // isValidInsurance() holds, the save stops. Everything put into the request so far is
        // dropped.
        if (!ESuperBillUtil.isNotViewCharges()) {
            boolean isParentInsuranseExist = getAddInstance().isParentInsureExist();
            if (!TextUtils.areTwoStrEqIgnore(getInsSpText(), "Patient")) {
                if (!isParentInsuranseExist) {
                    if (isValidInsurance()) {
                        showLongToast("Primary Insurance must exist");
                        return;
                    }
                }
            }
        }
        // Stops here when putCopayParam rejected the copay. Its message has already been shown.
        if (putCopayParam(mJsonObject)) return;
        try {
            String insureIds = getAddInstance().getInsureIds();
            if (isTextValid(insureIds)) {
                // The trailing comma of the joined insurance ids is removed before sending.
                mJsonObject.put("insurances", TextUtils.removeCommaFromEnd(insureIds));
            }
            if (isValidClaim()) {
                mJsonObject.put("responsible_party", getAddInstance().selectClaimType.optionId);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        getAddInstance().putAdvancesParam(mJsonObject, getAdvanceEtText(), NONE, getPatPid());
        // The diagnosis check wraps everything below, so with neither diagnoses nor procedures the
        // user sees the diagnosis message.
        if (getAddInstance().isValidCodes()) {
            JSONArray array = new JSONArray();
            ICDDataModel model1 = null;
            // After the loop, model1 is the first selected diagnosis. It is the fallback pointer
            // for procedures below.
            for (ICDDataModel model : getAddInstance().icdCodesSelectionList) {
                if (model1 == null) {
                    model1 = model;
                }
                try {
                    JSONObject object = GsonUtil.getJSONObj(model);
                    // A diagnosis serialized without an id gets a blank one, so the key is always
                    // present.
                    if (!object.has("id")) {
                        object.put("id", NONE);
                    }
                    object.put("name", model.code + " - " + model.short_desc);
                    object.put("pointer", model.position);
                    object.put("text", model.position + Constants.COLON + model.code);
                    array.put(object);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
            if (array.length() > 0) {
                try {
                    mJsonObject.put("icd_10_codes", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Non-appointment saves send CPT lines and appointment saves send dental procedures.
            // Each path needs at least one valid line.
            if (!isFromAppointment()) {
                if (!getAddInstance().isValidCptCodeModel()) {
                    showToast("Please select at least one procedure");
                    return;
                }
                JSONArray proArray = new JSONArray();
                for (CptCodeItemDataModel model : getAddInstance().cptCodeDataModelList) {
                    if (model != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("dos_start", serviceDate);
                            jsonObject.put("dos_end", serviceDate);
                            // A blank title or short description is filled from description on the
                            // model itself, so the change persists beyond this request.
                            if (!isTextValid(model.cptModel.title)) {
                                model.cptModel.title = model.cptModel.description;
                            }
                            if (!isTextValid(model.cptModel.cptDescShort)) {
                                model.cptModel.cptDescShort = model.cptModel.description;
                            }
                            jsonObject.put("cpt_code", new JSONObject(gson.toJson(model.cptModel)));
                            jsonObject.put("modifiers", model.getModifiers());
                            // An empty unit is sent as "1".
                            String unit = TextUtils.getFormatText(model.unit);
                            if (unit.isEmpty()) {
                                unit = "1";
                            }
                            jsonObject.put("unit", unit);
                            jsonObject.put("charge_amount", model.chargeAmount);
                            jsonObject.put("unit_type", model.unitType);
                            // A procedure without its own diagnosis pointer falls back to the first selected diagnosis
                            if (!ListUtil.isValidList(model.dxPtnList)) {
                                // The fallback is added to the procedure's own list, so it stays
                                // attached to that procedure after this save.
                                model.dxPtnList.add(model1);
                            }
                            if (ListUtil.isValidList(model.dxPtnList)) {
                                JSONArray array1 = new JSONArray();
                                for (ICDDataModel model3 : model.dxPtnList) {
                                    String jcStr = gson.toJson(model3);
                                    try {
                                        JSONObject object = new JSONObject(jcStr);
                                        object.put("name", model3.code + " - " + model3.short_desc);
                                        object.put("pointer", model3.position);
                                        object.put("icd10_code", model3.code);
                                        object.put("dx_code", model3.code);
                                        object.put("id", model3.code);
                                        object.put("text", model3.position + Constants.COLON + model3.code);
                                        array1.put(object);
                                    } catch (JSONException e) {
                                        Logger.logException(e);
                                    }
                                }
                                if (array1.length() > 0) {
                                    jsonObject.put("diagnosis_pointer", array1);
                                }
                            }
                            jsonObject.put("is_self_pay", model.isSelfPay);
                            jsonObject.put("ordering_provider_id", model.orderingProviderId);
                            jsonObject.put("line_note", model.lineNote);
                            jsonObject.put("non_specific_desc", model.nonSpecificDesc);
                            jsonObject.put("is_emergency_procedure", model.isEmergencyProcedure);
                            jsonObject.put("print_in_claim", model.printInClaim);
                            jsonObject.put("ndc", model.ndc);
                            jsonObject.put("rx_units", model.rxUnits);
                            jsonObject.put("rx_unit_type", model.rxUnitType);
                            jsonObject.put("rx_no", model.rxNo);
                            jsonObject.put("rx_date", model.rxDate);
                            proArray.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }
                if (proArray.length() > 0) {
                    try {
                        mJsonObject.put("ChargeProcedure", proArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!getAddInstance().isValidDentalCpt()) {
                    showToast("Please select at least one procedure");
                    return;
                }
                JSONArray proArray = new JSONArray();
                for (DProDataModel model : getAddInstance().dentalProcList) {
                    if (model != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", model.id);
                            jsonObject.put("charge_id", model.chargeId);
                            jsonObject.put("dos_start", model.dosStart);
                            if (model.dentalCpt != null) {
                                jsonObject.put("cpt_code", GsonUtil.getJSONObj(model.dentalCpt));
                                jsonObject.put("procedure_name", model.dentalCpt.shortDesc);
                            }
                            jsonObject.put("modifiers", model.modifiers);
                            String unit = TextUtils.getFormatText(model.unit);
                            if (unit.isEmpty()) {
                                unit = "1";
                            }
                            jsonObject.put("unit", unit);
                            jsonObject.put("unit_type", model.unitType);
                            jsonObject.put("charge_amount", model.chargeAmount);
                            jsonObject.put("unit_type", "UN");
                            if (ListUtil.isValidList(model.icdList)) {
                                JSONArray array1 = new JSONArray();
                                // This loop has no catch of its own, so one failing diagnosis
                                // drops the whole dental procedure line.
                                for (ICDDataModel model3 : model.icdList) {
                                    JSONObject object = GsonUtil.getJSONObj(model3);
                                    object.put("name", model3.code + " - " + model3.short_desc);
                                    object.put("pointer", model3.position);
                                    object.put("icd10_code", model3.code);
                                    object.put("dx_code", model3.code);
                                    object.put("id", model3.code);
                                    object.put("text", model3.position + Constants.COLON + model3.code);
                                    array1.put(object);
                                }
                                if (array1.length() > 0) {
                                    jsonObject.put("diagnosis_pointer", array1);
                                }
                            }
                            jsonObject.put("non_specific_desc", model.description);
                            jsonObject.put("dental_category_id", TextUtils.getValidText(model.dentalCatId));
                            if (ListUtil.isValidList(model.oralCavList)) {
                                JSONArray oralArray = new JSONArray();
                                for (DentalDefaultModel defaultModel : model.oralCavList) {
                                    oralArray.put(GsonUtil.getJSONObj(defaultModel));
                                }
                                if (oralArray.length() > 0) {
                                    jsonObject.put("oral_cavity", oralArray);
                                }
                            }
                            jsonObject.put("placement_status", TextUtils.getValidText(model.placeStatusId));
                            jsonObject.put("placement_date", model.placementDate);
                            jsonObject.put("prior_placement_date", model.priorPlacDate);
                            jsonObject.put("prior_placement", TextUtils.getValidText(model.priorPlaceId));

                            if (ListUtil.isValidList(model.toothSurfaceList)) {
                                JSONArray array2 = new JSONArray();
                                for (ToothSurfaceModel defaultModel : model.toothSurfaceList) {
                                    array2.put(GsonUtil.getJSONObj(defaultModel));
                                }
                                if (array2.length() > 0) {
                                    jsonObject.put("additional_tooth_number_n_surface", array2);
                                }
                            }

                            jsonObject.put("treatment_start_date", model.treatStartDate);
                            jsonObject.put("treatment_completion_date", model.treatComDate);
                            jsonObject.put("is_self_pay", model.isSelfPay);
                            // The primary tooth and its surfaces are sent as a one-element array.
                            if (model.isValidToothNSurfLst()) {
                                JSONArray array3 = new JSONArray();
                                JSONObject object2 = new JSONObject();
                                object2.put("tooth_number", model.getToothNSurface().toothNumId);
                                if (ListUtil.isValidList(model.getToothNSurface().surfaces)) {
                                    JSONArray array1 = new JSONArray();
                                    for (DentalDefaultModel model3 : model.getToothNSurface().surfaces) {
                                        array1.put(GsonUtil.getJSONObj(model3));
                                    }
                                    object2.put("surfaces", array1);
                                }
                                array3.put(object2);
                                jsonObject.put("tooth_number_n_surfaces", array3);
                            }
                            proArray.put(jsonObject);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }
                if (proArray.length() > 0) {
                    try {
                        mJsonObject.put("ChargeProcedure", proArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any failure here is ignored. The remaining keys of these four are then missing and
            // the save still goes ahead.
            try {
                mJsonObject.put("encounter_id", getEncId());
                mJsonObject.put("copay", getCopayEtText());
                mJsonObject.put("paid", isPaidChecked());
                mJsonObject.put("advance", getAdvanceEtText());
            } catch (Exception ignore) {
            }
            if (isValidemCat() && TextUtils.isValidValues(getAddInstance().emCategory.id)) {
                try {
                    mJsonObject.put("enm_category_id", getAddInstance().emCategory.id);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // Only appointment saves carry the assistant-surgeon, orthodontic and tooth-status
            // fields. With no service date, both DOS dates fall back to today.
            if (isFromAppointment()) {
                try {
                    mJsonObject.put("rendering_as_assistance_surgeon", mIsAssistantSurgeon);
                    mJsonObject.put("is_orthodontics_treatment", mOrthoTreatment);
                    mJsonObject.put("orthodontics_treatment_placement_date", DateTimeUtil.getServerDate(getAddInstance().placementDate));
                    mJsonObject.put("orthodontics_treatment_total_months", getAddInstance().treatmentTotalMonths);
                    mJsonObject.put("orthodontics_treatment_remaining_months", getAddInstance().treatmentRemainingMonths);
                    mJsonObject.put("dos_date", TextUtils.isTextValid(getServiceDate()) ? DateTimeUtil.getServerDate(getServiceDate()) : DateTimeUtil.getCurrentDate(false));
                    mJsonObject.put("dos_date_end", TextUtils.isTextValid(getServiceDate()) ? DateTimeUtil.getServerDate(getServiceDate()) : DateTimeUtil.getCurrentDate(false));
                    if (getAddInstance().isValidAppoint()) {
                        mJsonObject.put("appointment_id", getAddInstance().linkedAppointment.id);
                    }
                    // Inside this branch isFromAppointment() is true, so this always sends "2".
                    mJsonObject.put("appointment_type_id", isFromAppointment() ? "2" : "1");
                    // Tooth statuses are sent only when both the missing and the extracted lists
                    // are valid. "M" and "E" carry their option ids.
                    if (getAddInstance().isValidSelectedMissingToothList() && getAddInstance().isValidExtMissingToothList()) {
                        JSONObject object = new JSONObject();
                        object.put("M", ListUtil.getListByKey(getAddInstance().selectedMissingToothNum, "optionId"));
                        object.put("E", ListUtil.getListByKey(getAddInstance().selectedExtractedToothNum, "optionId"));
                        mJsonObject.put("tooth_statuses_n_numbers", object);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (!isValidBill()) {
                try {
                    mJsonObject.put("dos_date", NONE);
                    mJsonObject.put("dos_date_end", NONE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // save_anyway is sent only when isSMC() holds and mCreateAnyway is set.
            if (isSMC()) {
                if (mCreateAnyway) {
                    try {
                        mJsonObject.put("save_anyway", 1);
                    } catch (Exception ignore) {
                    }
                }
            }
            mEBillService.performToSaveEBill(mJsonObject, new CallBack(this, "saveSuperBillCallBack"));
        } else {
            showToast("Please select at least one diagnosis");
        }
    }

    /**
     * Returns NONE when there is no spinner, so the "Patient" comparison fails and the insurance
     * check applies.
     */
    private String getInsSpText() {
        if (mInsTypeSp != null) {
            return mInsTypeSp.getSelectedText();
        }
        return NONE;
    }

    /**
     * Blank for appointment saves. Otherwise it uses the bill's encounter id when that is a
     * positive integer, then the selected encounter, else blank.
     */
    private String getEncId() {
        String encounterId = NONE;
        if (!isFromAppointment()) {
            if (isValidBill() && !TextUtils.isNotPositiveInt(mIsBillCharge.encounterId)) {
                encounterId = mIsBillCharge.encounterId;
            } else if (isValidEnc()) {
                encounterId = mSelectedEncounter.encounter;
            }
        }
        return encounterId;
    }

    private String getComments() {
        return TextUtils.getFieldText(mCommentsET);
    }

    /**
     * Returns true only when the save must stop because the copay is below the amount already
     * paid. Every other path returns false and the save goes on, including a JSON failure, which
     * only drops the "Copay" object. If copay is null or the amount field is not valid, nothing is
     * added. Example: field 20 and paid 30 is rejected; field 30 and paid 20 attaches "Copay".
     */
    private boolean putCopayParam(JSONObject mJsonObject) {
        if (getAddInstance().copay == null || !TextUtils.isValidEtString(mCopayAmountET)) {
            return false;
        }
        try {
            JSONObject mJsonCopay = new JSONObject();
            if (TextUtils.isValidValues(getAddInstance().copay.id)) {
                mJsonCopay.put("id", getAddInstance().copay.id);
            }
            if (isValidBill()) {
                // This also writes the existing bill's id onto the copay model, not only into the
                // request.
                getAddInstance().copay.chargeId = mIsBillCharge.id;
                mJsonCopay.put("charge_id", getAddInstance().copay.chargeId);
            }
            if (getAddInstance().selectCopayType != null) {
                mJsonCopay.put("copay_type", getAddInstance().selectCopayType.optionId);
            }
            // These defaults are written onto the shared copay model, so they are still there
            // after this call: type "copay", method "cash" with payment_type_id "1", and today as
            // the payment date.
            if (TextUtils.getValidText(getAddInstance().copay.type).isEmpty()) {
                getAddInstance().copay.type = "copay";
            }
            mJsonCopay.put("type", getAddInstance().copay.type);
            if (!TextUtils.isTextValid(getAddInstance().copay.method)) {
                getAddInstance().copay.method = "cash";
                getAddInstance().copay.payment_type_id = "1";
            }
            if (!TextUtils.isTextValid(getAddInstance().copay.paymentDate)) {
                getAddInstance().copay.paymentDate = DateTimeUtil.getCurrentDate(false);
            }
            mJsonCopay.put("method", getAddInstance().copay.method);
            double amount = TextUtils.getDoubleValue(TextUtils.getFieldText(mCopayAmountET));
            String copayAmount = getCopayAmount();
            // The paid-amount check applies only to type "copay", compared case-insensitively.
            // Other types skip it.
            if (TextUtils.isTextValid(getAddInstance().copay.type) && TextUtils.areTwoStrEqIgnore(getAddInstance().copay.type, "copay") && amount < TextUtils.getDoubleValue(copayAmount)) {
                showToast("Copay amount is invalid, it cannot be less than paid amount");
                return true;
            }
            mJsonCopay.put("amount", TextUtils.getFieldText(mCopayAmountET));
            mJsonCopay.put("payment_date", getAddInstance().copay.paymentDate);
            mJsonCopay.put("check_number", getAddInstance().copay.chequeNumber);
            mJsonCopay.put("check_date", getAddInstance().copay.chequeDate);
            mJsonCopay.put("bank", getAddInstance().copay.bank);
            mJsonCopay.put("card_number", getAddInstance().copay.cardNumber);
            mJsonCopay.put("card_type", getAddInstance().copay.cardType);
            mJsonCopay.put("card_expiry_date", getAddInstance().copay.cardExpiryDate);
            mJsonCopay.put("comments", getAddInstance().copay.comments);
            mJsonCopay.put("omni_paid", getAddInstance().copay.omni_paid);
            mJsonCopay.put("paid", isPaidChecked());
            mJsonObject.put("Copay", mJsonCopay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isValidEnc() {
        return mSelectedEncounter != null;
    }

    /**
     * Returns the already-paid amount used for the comparison. It is copayAmount when that has
     * text, otherwise getAmount().
     */
    private String getCopayAmount() {
        String copayAmount;
        if (TextUtils.isTextValid(getAddInstance().copay.copayAmount)) {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.copayAmount);
        } else {
            copayAmount = TextUtils.getValidText(getAddInstance().copay.getAmount());
        }
        return copayAmount;
    }
}
