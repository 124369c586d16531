/*
 * Gson-mapped practice record: text details, feature switches as primitive booleans, and its list
 * of locations. clone gives a shallow copy. The two lookups search that location list by id, one
 * against the location selected in AppData and one against a caller-supplied id. Each returns the
 * list's own element or null.
 */
package fragments.Practices.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PracticeData implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String slug;
    public String specialty;
    public String npi;
    @SerializedName("tax_id")
    public String taxId;
    @SerializedName("nuance_app_name")
    public String nuanceAppName;
    @SerializedName("nuance_org_id")
    public String nuanceOrgId;
    @SerializedName("nuance_org_token")
    public String nuanceOrgToken;
    @SerializedName("is_dental")
    public boolean isDentalEnable;
    @SerializedName("is_vezo")
    public boolean isVezoEnable;
    @SerializedName("is_billing")
    public boolean isBillingEnable;
    @SerializedName("is_scan_insurance_card_enabled")
    public boolean isScanEnable;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String country;
    public String phone;
    @SerializedName("contact_person")
    public String contactPerson;
    @SerializedName("contact_email")
    public String contactEmail;
    @SerializedName("contact_phone")
    public String contactPhone;
    public String created;
    @SerializedName("created_by")
    public String createdBy;
    public String updated;
    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("practice_type_id")
    public String practiceTypeId;
    @SerializedName("show_history_type")
    public String showHistoryType;
    @SerializedName("locations")
    public ArrayList<PracticeLocationData> practicesLocations = new ArrayList<>();
    @SerializedName("allow_apt_wo_prv")
    public boolean allowAptWithoutProvider;
    @SerializedName("fqhc")
    public boolean fqhcPractice;

    /**
     * Shallow copy: scalar fields are copied, but the clone shares the same practicesLocations
     * list object.
     */
    @Override
    public PracticeData clone() {
        try {
            return (PracticeData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reachable since the class implements Cloneable; rethrown unchecked so callers
            // need no try block.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        // Appending an empty string turns a null name into the text "null" instead of returning
        // null.
        return name + "";
    }

    /**
     * Matches by id, so with a selected location of id "7" it returns this practice's own entry
     * with id "7", not the AppData object. Returns null when nothing is selected, the list is
     * empty, or no id matches.
     */
    public PracticeLocationData getSelectedLocData() {
        PracticeLocationData selectedPracticeLocation = AppData.getInstance().getSelectedPracticeLocation();
        if(ListUtil.isValidArrayList(practicesLocations) && selectedPracticeLocation != null){
            for(PracticeLocationData locData : practicesLocations){
                if(TextUtils.isTextEquals(selectedPracticeLocation.id,locData.id)){
                    return locData;
                }
            }
        }
        return null;
    }

    public PracticeLocationData getPracticeLocDataById(String locId) {
        // Null or blank ids return null without scanning.
        if(TextUtils.isTextValid(locId)){
            for(PracticeLocationData locData : practicesLocations){
                if(TextUtils.isTextEquals(locId,locData.id)){
                    return locData;
                }
            }
        }
        return null;
    }
}
