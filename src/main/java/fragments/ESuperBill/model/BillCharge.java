/*
 * Holds one superbill charge as Gson parses it from the server's JSON: appointment and encounter
 * context, providers, copay and advance payments, diagnosis codes and procedure lines. Procedures
 * arrive untyped in chargeProcedure. convertCpt must run before procedureList or dentalCptList is
 * read, because it fills whichever list matches isDental. The amount getters prefer the nested
 * Copay objects and fall back to the flat copay and advance strings.
 */
package fragments.ESuperBill.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fragments.CCM.PlanWizard.models.InsuranceMeta;
import fragments.Calendar.models.Appointment;
import fragments.Dental.models.DProDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import models.Labs.ICDDataModel;

import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * JSON keys come from the SerializedName annotations. Fields without one, such as procedureList
 * and emCodes, are matched under their Java names.
 */
public class BillCharge implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String id;
    public Appointment appointment;
    @SerializedName("FormEncounter")
    public ESuperBillSettingModel.UnBilledEncounter formEncounter;
    @SerializedName("appointment_date")
    public String appointmentDate;
    @SerializedName("visit_reason")
    public String visitReason;
    @SerializedName("visit_reason_text")
    public String visitReasonText;
    @SerializedName("encounter_id")
    public String encounterId;
    @SerializedName("encounter_visit_type")
    public String encounterType;
    @SerializedName("encounter_date")
    public String encounterDate;
    @SerializedName("location_id")
    public String locationId;
    public String location;
    @SerializedName("appointment_id")
    public String appointmentId;
    @SerializedName("appointment_name")
    public String appointmentName;
    @SerializedName("appointment_type_name")
    public String appointmentTypeTitle;
    @SerializedName("appointment_type_id")
    public String appointmentTypeId;
    @SerializedName("rendering_provider_specialty_name")
    public String renderingProviderSpeciality;
    @SerializedName("rendering_provider_specialty_id")
    public String renderingProviderSpecialityId;
    @SerializedName("rendering_provider")
    public String renderingProvider;
    @SerializedName("rendering_provider_id")
    public String renderingProviderId;
    @SerializedName("rendering_as_assistance_surgeon")
    public boolean renderingAsstSurgeon;
    @SerializedName("enm_category_id")
    public String enmCategoryId;
    @SerializedName("notes")
    public String comments;
    @SerializedName("referring_provider")
    public String referringProvider;
    @SerializedName("referring_provider_id")
    public String referringProviderId;
    @SerializedName("referring_provider_name")
    public String referringProviderName;

    @SerializedName("copay_type")
    public String copayType;
    @SerializedName("copay")
    public String copayAmount;
    @SerializedName("advance")
    public String advanceAmount;
    @SerializedName("Copay")
    public Copay copay;
    @SerializedName("Advances")
    public ArrayList<Copay> advances;
    @SerializedName("responsible_party")
    public String responsibleParty;

    /**
     * Transient, so Gson and Java serialization both skip it and a deserialised charge starts with
     * false.
     */
    public transient boolean copyLast = false;

    @SerializedName("icd_10_codes")
    public ArrayList<ICDDataModel> icdCodesList;

    public ArrayList<DProDataModel> dentalCptList;

    /**
     * Held as generic objects because the element shape depends on the charge type. convertCpt
     * re-reads them into a typed list.
     */
    @SerializedName("ChargeProcedure")
    ArrayList<Object> chargeProcedure;

    public ArrayList<EBillProcedure> procedureList;

    public ArrayList<EMCode> emCodes;

    @SerializedName("ChargeInsurances")
    public ArrayList<InsuranceMeta> chargeInsurances;

    @SerializedName("tooth_statuses_n_numbers")
    public ToothMissingExt toothStatusMissingExt;

    public String status;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("is_orthodontics_treatment")
    public boolean isOrthodontic;
    @SerializedName("orthodontics_treatment_remaining_months")
    public String orthoRemainingMonths;
    @SerializedName("orthodontics_treatment_total_months")
    public String orthoTotalMonths;
    @SerializedName("orthodontics_treatment_placement_date")
    public String orthoDate;

    /**
     * True only for a non-empty status equal to signed or charged in any letter case. Any other
     * status, including null, gives false.
     */
    public boolean isChargeOrSign() {
        return TextUtils.isTextValid(status)
                && (status.equalsIgnoreCase("signed") || status.equalsIgnoreCase("charged"));
    }

    public boolean isValidCopay() {
        return copay!=null;
    }

    /**
     * Returns the first advance flagged is_default, else the first element, so advances must be
     * non-null and non-empty. A new Copay starts with is_default true, so an advance whose JSON
     * omits the flag wins the search.
     */
    public Copay getDefaultAdvance(){
        for (Copay copay : advances){
            if(copay.is_default)return copay;
        }
        return advances.get(0);
    }

    /**
     * The nested Copay amount is used only when it is a positive number. For example, an amount of
     * 0 falls through to the flat copay string via getValidText.
     */
    public String getCopayAmount() {
        if (copay !=null && TextUtils.isPositiveDouble(copay.getAmount())){
            return copay.getAmount();
        }else {
            return TextUtils.getValidText(copayAmount);
        }
    }

    /**
     * Uses the same fallback as the copay amount, applied to the default advance. The list check
     * comes first, so getDefaultAdvance only runs once advances has passed ListUtil.isValidList.
     */
    public String getAdvanceAmount() {
        if (ListUtil.isValidList(advances) && TextUtils.isPositiveDouble(getDefaultAdvance().getAmount())){
            return getDefaultAdvance().getAmount();
        }else {
            return  TextUtils.getValidText(advanceAmount);
        }
    }

    public boolean isValidToothMissingExt() {
        return toothStatusMissingExt != null;
    }

    /**
     * Matches when the type title equals Dental ignoring case, or the type id equals 2. This
     * result decides which list convertCpt fills.
     */
    public boolean isDental() {
        return TextUtils.areTwoStrEqIgnore(appointmentTypeTitle, "Dental")
                || TextUtils.areTwoStrEqIgnore(appointmentTypeId,"2");
    }

    public boolean isProfessional() {
        return TextUtils.areTwoStrEqIgnore(appointmentTypeTitle, "Professional");
    }

    public boolean isValidProcedure() {
        return ListUtil.isValidList(chargeProcedure);
    }

    // Parses the raw procedures into the dental or the general procedure list, depending on the bill type.
    public void convertCpt() {
        if (isValidProcedure()) {
            Gson gson = GsonUtil.getGson();
            // Round-trips the generic objects through a JSON string so Gson can bind them to the
            // typed model. On a parse error the exception is logged and the target list keeps its
            // previous value.
            String jsonStr = GsonUtil.getStrFromObj(chargeProcedure);
            if (isDental()) {
                try {
                    dentalCptList = gson.fromJson(jsonStr, new TypeToken<List<DProDataModel>>() {
                    }.getType());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    procedureList = gson.fromJson(jsonStr, new TypeToken<List<EBillProcedure>>() {
                    }.getType());
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }


    /**
     * Shallow copy via Object.clone: the copy shares its lists, Copay objects and appointment with
     * the original, so editing a list in the copy changes the source.
     */
    @Override
    public BillCharge clone() {
        try {
            return (BillCharge) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public static class ToothMissingExt {
        public String E;
        public String M;
    }

}
