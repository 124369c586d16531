/*
 * Describes one lot number record from the lot search, with Gson mapping the JSON keys onto its
 * fields. It nests small manufacturer and NDC types, offers checks on those two lists, and returns
 * the first manufacturer's id. toString gives the vaccine title as the display text.
 */
package fragments.Immunization.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class LotNumberSearchModel implements Serializable {

    public String id;
    public String quantity;
    public boolean active;
    public String route;
    public String created;
    public String updated;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("update_by")
    public String updateBy;
    @SerializedName("remaining_quantity")
    public String remainingQuantity;
    @SerializedName("single_quantity_dose")
    public String singleQuantityDose;
    @SerializedName("single_quantity_unit")
    public String singleQuantityUnit;
    @SerializedName("immunization_vaccine_title")
    public String immunizationVaccineTitle;
    @SerializedName("immunization_vaccine_id")
    public String immunizationVaccineId;
    @SerializedName("manufacturer")
    public ArrayList<Manufacturer> manufacturerList = new ArrayList<>();
    @SerializedName("ndc")
    public ArrayList<NDC> ndcList = new ArrayList<>();
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("lot_number")
    public String lotNumber;
    @SerializedName("manufacturer_title")
    public String manufacturerTitle;

    /**
     * The field initializer has already made manufacturerList an empty list, so the given
     * manufacturer, null included, always becomes its only entry; the remaining fields stay unset.
     */
    public LotNumberSearchModel(String id, String lotNumber,
                                Manufacturer manufacturer, String expiryDate) {
        this.id = id;
        this.lotNumber = lotNumber;
        if (manufacturerList != null && !manufacturerList.contains(manufacturer)) {
            manufacturerList.add(manufacturer);
        }
        this.expiryDate = expiryDate;
    }

    /**
     * Nested manufacturer; optionId has no constructor argument and stays null unless it is set.
     */
    public static class Manufacturer {
        public Manufacturer(String title, String id) {
            this.title = title;
            this.id = id;
        }

        public String title;
        public String id;
        @SerializedName("option_id")
        public String optionId;
    }

    public static class NDC {
        public String ndc;
    }

    @Override
    public String toString() {
        // Concatenating with an empty string gives the text null when the vaccine title is
        // missing.
        return "" + immunizationVaccineTitle;
    }

    public boolean isValidManufacturerList() {
        return ListUtil.isValidList(manufacturerList);
    }

    public boolean isValidNdcList() {
        return ListUtil.isValidList(ndcList);
    }

    /**
     * Returns the first manufacturer's id, or an empty string when the list fails its check; any
     * later manufacturers are ignored.
     */
    public String getManufacturerId() {
        if (isValidManufacturerList()) {
            return manufacturerList.get(0).id;
        } else {
            return "";
        }
    }
}
