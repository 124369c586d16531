/*
 * Carries one immunization record as exchanged in JSON: who ordered, administered or scheduled it,
 * the vaccine, lot and category, site and dose details, eligibility and funding data, refusal
 * reasons and a list of contraindications. Most String getters append an empty string to the
 * field, which turns a null into the text "null" rather than returning null, while
 * getScheduleOnDisplayString and getUuid pass through TextUtils.getValidText instead. The
 * contraindication methods share one rule: the stored list is used only when
 * ListUtil.isValidArrayList accepts it, otherwise a new empty list stands in.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import fragments.Immunization.Util.ContraindicationPrecautionsUtil;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ImmunizationListItemModel implements Serializable {

    public String id;
    public String pid;
    public String type;
    public String dose;
    public String unit;
    public String route;
    public String reaction;
    /**
     * Marked transient, so Java serialization and Gson both skip it; it is local selection state
     * and starts false on a parsed or deserialized item.
     */
    public transient boolean checked;

    public String comments;
    public String created;
    public String updated;
    public String manufacturer;


    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("datetime")
    public String datetime;
    @SerializedName("administered_by")
    public String administeredBy;
    @SerializedName("administered_by_name")
    public String administeredByName;
    @SerializedName("scheduled_by_name")
    public String scheduledByName;
    @SerializedName("ordered_by")
    public String orderedBy;
    @SerializedName("ordered_by_name")
    public String orderedByName;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("location_id")
    public String locationId;
    @SerializedName("location_name")
    public String locationName;
    @SerializedName("update_by")
    public String updateBy;
    @SerializedName("immunization_category_id")
    public String immunizationCategoryId;
    @SerializedName("immunization_vaccine_id")
    public String immunizationVaccineId;
    @SerializedName("immunization_lot_id")
    public String immunizationLotId;
    @SerializedName("immunization_category_title")
    public String immunizationCategoryTitle;
    @SerializedName("immunization_vaccine_title")
    public String immunizationVaccineTitle;
    @SerializedName("body_site")
    public String bodySite;
    @SerializedName("vis_presented")
    public String visPresented;
    @SerializedName("vis_documentation")
    public String visDocumentation;
    /**
     * A JSON boolean; an absent key leaves it false.
     */
    @SerializedName("counseling_given")
    public boolean counselingGiven;

    @SerializedName("eligibility")
    public String eligibility;
    @SerializedName("eligibility_method")
    public String eligibilityMethod;
    @SerializedName("population_indicator")
    public String populationIndicator;
    @SerializedName("source_information")
    public String sourceInformation;
    @SerializedName("funding_source")
    public String fundingSource;

    /**
     * The record_* keys hold administering and location details apart from administered_by and
     * location_id; getRecordLocation combines recordLocation with locationId and locationName.
     */
    @SerializedName("record_administered_by")
    public String recordAdministeredBy;
    @SerializedName("record_location")
    public String recordLocation;

    @SerializedName("refusal_reason")
    public String refusalReason;
    @SerializedName("refusal_reason_title")
    public String refusalReasonTitle;
    @SerializedName("reason_category")
    public String reasonCategory;

    @SerializedName("scheduled_by")
    public String scheduledBy;
    @SerializedName("to_datetime")
    public String toDatetime;

    @SerializedName("schedule_type")
    public String scheduleType;

    @SerializedName("vis_editions")
    public String visEditions;

    public String getPid() {
        // For example a null pid returns "null", while "42" returns "42" unchanged.
        return pid + "";
    }

    @SerializedName("schedule_date_range")
    public String scheduleDateRange;

    /**
     * Filled from the JSON key vaccine_display_string.
     */
    @SerializedName("vaccine_display_string")
    public String scheduleOnDisplayString;

    @SerializedName("contraindication_precaution")
    public ArrayList<ContraindicationListItemModel> contraindications;
    public String uuid;

    @SerializedName("lot_number")
    public String lotNumber;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("lot_quantity")
    public String lotQuantity;
    @SerializedName("manufacturer_title")
    public String manufacturerTitle;

    public boolean isValidContraindications() {
        return ListUtil.isValidArrayList(contraindications);
    }

    public ArrayList<ContraindicationListItemModel> getContraindications() {
        // Returns the stored list itself when valid, so changes made through it reach this item;
        // the fallback empty list is new on each call, and changes to it are lost.
        return isValidContraindications() ? contraindications : new ArrayList<>();
    }

    public ArrayList<ContraindicationListItemModel> getClonedContraindications() {
        // Copies through ContraindicationPrecautionsUtil.cloneData, so edits to the result stay
        // apart from this item; an invalid stored list means the copy starts from the empty
        // fallback.
        return ContraindicationPrecautionsUtil.cloneData(getContraindications());
    }

    public String getRefusalReasonId() {
        return refusalReason + "";
    }

    public String getRefusalCategoryId() {
        return reasonCategory + "";
    }

    public String getId() {
        return id + "";
    }

    public String getType() {
        return type + "";
    }

    public String getDose() {
        return dose + "";
    }

    public String getUnit() {
        return unit + "";
    }

    public String getRoute() {
        return route + "";
    }

    public String getReaction() {
        return reaction + "";
    }

    public String getComments() {
        return comments + "";
    }

    public String getCreated() {
        return created + "";
    }

    public String getUpdated() {
        return updated + "";
    }

    public String getLocation() {
        // Returns the location name, not the id, which getLocationId gives.
        return locationName + "";
    }

    public String getManufacturer() {
        return manufacturer + "";
    }

    public String getPracticeId() {
        return practiceId + "";
    }

    public String getImmunizationCategoryId() {
        return immunizationCategoryId + "";
    }

    public String getImmunizationVaccineId() {
        return immunizationVaccineId + "";
    }

    public String getDatetime() {
        return datetime + "";
    }

    public String getAdministeredBy() {
        return administeredBy + "";
    }

    public String getOrderedBy() {
        return orderedBy + "";
    }

    public String getLocationId() {
        return locationId + "";
    }

    public String getImmunizationLotId() {
        return immunizationLotId + "";
    }

    public String getBodySite() {
        return bodySite + "";
    }

    public String getVisPresented() {
        return visPresented + "";
    }

    public String getVisDocumentation() {
        return visDocumentation + "";
    }

    public boolean isCounselingGiven() {
        return counselingGiven;
    }

    public String getFundingSource() {
        return fundingSource + "";
    }

    public String getEligibility() {
        return eligibility + "";
    }

    public String getEligibilityObservation() {
        // Reads eligibilityMethod, the field mapped from eligibility_method.
        return eligibilityMethod + "";
    }

    public String getPopulationIndicator() {
        return populationIndicator + "";
    }

    public String getSourceInformation() {
        return sourceInformation + "";
    }

    public String getRecordAdministeredBy() {
        return recordAdministeredBy + "";
    }

    public LocationModel getRecordLocation() {
        // Builds a new LocationModel on every call from the location id, the location name and the
        // record location text.
        return new LocationModel(locationId, locationName, recordLocation);
    }

    public String getRefusalReasonTitle() {
        // Prefers the readable title; when TextUtils.isValidValues rejects it, falls back to the
        // refusal reason id as given by TextUtils.getValidText.
        return TextUtils.isValidValues(refusalReasonTitle) ? refusalReasonTitle : TextUtils.getValidText(refusalReason);
    }

    public String getScheduledBy() {
        return scheduledBy + "";
    }

    public String getToDatetime() {
        return toDatetime + "";
    }

    public String getScheduleType() {
        return scheduleType + "";
    }

    public String getCreatedBy() {
        return createdBy + "";
    }

    public String getUpdateBy() {
        return updateBy + "";
    }

    public String getVisEditions() {
        return visEditions + "";
    }

    public String getScheduleDateRange() {
        return scheduleDateRange + "";
    }

    public String getLotNumber() {
        return lotNumber + "";
    }

    public String getExpiryDate() {
        return expiryDate + "";
    }

    public String getLotQuantity() {
        return lotQuantity + "";
    }

    public String getImmunizationCategoryTitle() {
        return immunizationCategoryTitle + "";
    }

    public String getImmunizationVaccineTitle() {
        return immunizationVaccineTitle + "";
    }

    public String getOrderedByName() {
        return orderedByName + "";
    }

    public String getAdministeredByName() {
        return administeredByName + "";
    }

    public String getScheduledByName() {
        return scheduledByName + "";
    }

    public boolean isOrderedByValid() {
        // Passes both the name and the id to TextUtils.isValidValues, so the answer is drawn from
        // the pair, not from one field alone.
        return TextUtils.isValidValues(orderedByName, orderedBy);
    }

    public boolean isAdministeredByValid() {
        return TextUtils.isValidValues(administeredBy, administeredByName);
    }

    public boolean isScheduleByValid() {
        return TextUtils.isValidValues(scheduledBy, scheduledByName);
    }

    public String getScheduleOnDisplayString() {
        // Goes through TextUtils.getValidText instead of concatenation, so its null handling is
        // that helper's, not the "null" text the other getters produce.
        return TextUtils.getValidText(scheduleOnDisplayString);
    }

    public String getUuid() {
        return TextUtils.getValidText(uuid);
    }

    public void removeContraindications(ContraindicationListItemModel obj) {
        if(isValidContraindications()) {
            // The isValidContraindications guard means removal only touches the stored list;
            // ArrayList.remove drops the first element equal to obj and does nothing when there is
            // none.
            getContraindications().remove(obj);
        }
    }
}
