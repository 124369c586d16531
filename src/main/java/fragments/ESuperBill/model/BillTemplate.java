/*
 * Describes a reusable bill template as parsed from JSON: its title, the providers and specialties
 * it covers, default diagnosis codes and procedure templates, plus audit fields. The two helpers
 * report whether the procedure and specialty lists pass ListUtil.isValidList.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Labs.ICDDataModel;
import models.Provider;

import util.utilities.listAdapterUtil.ListUtil;

public class BillTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    @SerializedName("provider_name")
    public String providerName;
    @SerializedName("provider_ids")
    public String providerIds;
    @SerializedName("all_provider")
    public boolean isAllProvider;
    @SerializedName("all_specialty")
    public boolean isAllSpecialty;
    public String type;

    @SerializedName("icd_10_codes")
    public ArrayList<ICDDataModel> icdCodesList;

    @SerializedName("specialty")
    public ArrayList<TemplateSpecialityModel> specialityList;

    @SerializedName("ChargeProcedure")
    public ArrayList<EBillProcedureTemplate> procedureList;

    /**
     * Package-private, unlike the other fields, so code outside this package cannot read it
     * directly. Gson still fills it by reflection.
     */
    @SerializedName("providers")
    ArrayList<Provider> providerList;

    @SerializedName("updated_by")
    public String updatedBy;
    @SerializedName("updated_by_name")
    public String updatedByName;
    @SerializedName("updated")
    public String updated;
    @SerializedName("created_by")
    public String createdBy;
    @SerializedName("created")
    public String created;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("is_active")
    public boolean isActive;

    public boolean isValidProcedure(){
        return ListUtil.isValidList(procedureList);
    }

    public boolean isValidSpecialities() {
        return ListUtil.isValidList(specialityList);
    }

}
