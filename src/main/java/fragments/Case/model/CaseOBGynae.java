/*
 * Holds one obstetric/gynaecology case record as Gson maps it from JSON, with every scalar value
 * kept as a String, counts, flags and dates included, and the delivered infants in a nested list
 * of NeonatalData. Both the record and each infant extend BaseModel and copy themselves through
 * BaseModel's clone helper, narrowing the result to their own type.
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.BaseModel;

public class CaseOBGynae extends BaseModel implements Serializable{

    /**
     * Gson fills fields by the SerializedName key where one is given and by the field name
     * otherwise, so id, created and pid read JSON keys of the same name.
     */
    public String id;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("case_id")
    public String caseId;
    public String created;
    public String pid;
    @SerializedName("male_count")
    public String maleCount;
    @SerializedName("female_count")
    public String femaleCount;
    @SerializedName("type_of_work")
    public String typeOfWork;
    @SerializedName("husband_last_name")
    public String husbandLastName;
    @SerializedName("husband_first_name")
    public String husbandFirstName;
    @SerializedName("occupation_title")
    public String occupationTitle;
    @SerializedName("occupation_list_id")
    public String occupationListId;
    @SerializedName("education_title")
    public String educationTitle;
    @SerializedName("education_list_id")
    public String educationListId;
    @SerializedName("phone_no")
    public String phoneNo;
    @SerializedName("anesthesia_consult_planned")
    public String anesthesiaConsultPlanned;
    @SerializedName("antepartum_anesthesia_consult")
    public String antepartumAnesthesiaConsult;
    @SerializedName("religious_consideration")
    public String religiousConsideration;
    @SerializedName("blood_transfusion_acceptable")
    public String bloodTransfusionAcceptable;
    @SerializedName("patient_visit_with")
    public String patientVisitWith;
    /**
     * These three flags are text like the other values; nothing here converts them or checks that
     * only one is set.
     */
    @SerializedName("is_definite")
    public String isDefinite;
    @SerializedName("is_approximate")
    public String isApproximate;
    @SerializedName("is_unknown")
    public String isUnknown;
    @SerializedName("conception_date")
    public String conceptionDate;
    @SerializedName("lmp_date")
    public String lmpDate;
    @SerializedName("visit_date")
    public String visitDate;
    @SerializedName("provider_visit")
    public String providerVisit;
    @SerializedName("provider_visit_name")
    public String providerVisitName;
    /**
     * The key is matched character for character, so the spelling inside SerializedName must stay
     * exactly as the payload sends it.
     */
    @SerializedName("unplanned_pregnency")
    public String unplannedPregnency;
    @SerializedName("gestational_age_week")
    public String gestationalAgeWeek;
    @SerializedName("gestational_age_days")
    public String gestationalAgeDays;
    @SerializedName("delivery_date")
    public String deliveryDate;
    @SerializedName("hospital_of_delivery")
    public String hospitalOfDelivery;
    @SerializedName("gestation_count")
    public String gestationCount;
    @SerializedName("multiple_gestation")
    public String multipleGestation;
    @SerializedName("remind_later")
    public String remindLater;
    /**
     * Filled from the "neo_natal" array; the field has no initializer, so it stays null when the
     * key is absent.
     */
    @SerializedName("neo_natal")
    public ArrayList<NeonatalData> neonatalDataList;


    /**
     * Delegates to BaseModel's clone(Object) and casts; the cast throws ClassCastException if that
     * helper returns anything other than a CaseOBGynae.
     */
    @Override
    public CaseOBGynae clone() {
        return (CaseOBGynae)super.clone(this);
    }

    /**
     * One infant entry of the neo_natal list; static, so Gson can create it without an enclosing
     * CaseOBGynae.
     */
    public static class NeonatalData extends BaseModel {
        public String id;
        public String title;
        @SerializedName("delivery_provider")
        public String deliveryProvider;
        @SerializedName("delivery_provider_name")
        public String deliveryProviderName;

        @SerializedName("delivery_performed_by")
        public String deliveryPerformedBy;

        public String disposition;
        @SerializedName("disposition_reason")
        public String dispositionReason;
        @SerializedName("infant_status")
        public String infantStatus;
        @SerializedName("newborn_physician")
        public String newbornPhysician;
        @SerializedName("birth_weight")
        public String birthWeight;

        public NeonatalData() {
        }

        /**
         * Sets only the title, leaving every other field null.
         */
        public NeonatalData(String title) {
            this.title = title;
        }

        /**
         * Same cast rule as the outer clone, narrowed to NeonatalData.
         */
        @Override
        public NeonatalData clone() {
            return (NeonatalData)super.clone(this);
        }

    }
}
