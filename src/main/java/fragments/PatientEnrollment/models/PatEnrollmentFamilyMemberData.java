/*
 * Models one family member entered during patient enrollment, with fields mapped to JSON keys
 * through Gson annotations. A lazily created static instance holds the member being edited, and
 * onClearData drops it so the next getInstance() starts empty. The relation is stored both as the
 * raw familyRelation id and as a cached InsUtilModel.Data, which is resolved from PatMetaModel on
 * first read. The remaining methods build display text for the enrollment summary and the address
 * line, and manage the income list held on the shared instance.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.fragments.PatEnrollmentSummaryFragment;
import fragments.PatientEnrollment.fragments.familyIncome.models.IncomeData;
import fragments.Patients.models.PatMetaModel;
import fragments.Settings.SpecialtyBasedSettings.OBGYNEducation.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentFamilyMemberData extends BaseModel implements Serializable, ClearAllModelsListener {

    /**
     * Shared record returned by getInstance(); it stays null until first requested and is set back
     * to null by onClearData().
     */
    private static PatEnrollmentFamilyMemberData instance;
    private String pid;
    private String family_id;
    private String family_pid;
    private String unregister_family_id;

    /**
     * Cache for the relation lookup, filled lazily by getSelectedRelation() or directly by
     * setSelectedRelation().
     */
    private InsUtilModel.Data selectedRelation;
    private InsUtilModel.Data selectedGender;

    @SerializedName("patient_family_id")
    public String pFamilyId;

    @SerializedName("fname")
    public String fName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("mname")
    public String mName;

    public String suffix;
    @SerializedName("lname")
    public String lName;
    @SerializedName("family_relation")
    public String familyRelation;
    public String id;
    public String title;
    public String street;
    public String street2;
    public String city;
    @SerializedName("postal_code")
    public String postalCode;
    public String state;
    public String country;
    @SerializedName("languagejj1234")
    public String languageId;
    @SerializedName("language_title")
    public String languageTitle;
    @SerializedName("phone_biz")
    public String workPhone;
    @SerializedName("phone_biz_ext")
    public String workPhoneExt;
    @SerializedName("phone_cell")
    public String mobileNumber;
    @SerializedName("phone_home")
    public String homePhone;
    public String email;
    public String fax;
    public String mode = "add";
    @SerializedName("is_registered")
    public String isRegistered;
    public boolean isNewOrUpdated = false;
    public ArrayList<IncomeData> incomeData;
    /**
     * Local id set by Utils.getTempId() when the object is built, so a record can be told apart
     * before it has a server id field.
     */
    public String tempId;

    public PatEnrollmentFamilyMemberData() {
        this.tempId = Utils.getTempId();
    }

    /**
     * Resolves familyRelation through PatMetaModel only while the cache is null; once cached, a
     * later direct change to familyRelation is not re-resolved here, so changes should go through
     * setSelectedRelation().
     */
    public InsUtilModel.Data getSelectedRelation() {
        if (selectedRelation == null) {
            selectedRelation = PatMetaModel.getInstance().getFamilyRelationById(familyRelation);
        }
        return selectedRelation;
    }

    /**
     * Keeps the cached object and the raw familyRelation id in step; the argument must be non-null
     * because its id is read.
     */
    public void setSelectedRelation(InsUtilModel.Data selectedRelation) {
        this.selectedRelation = selectedRelation;
        this.familyRelation = selectedRelation.id;
    }

    public static PatEnrollmentFamilyMemberData getInstance() {
        if (instance == null) {
            instance = new PatEnrollmentFamilyMemberData();
        }
        return instance;
    }

    /**
     * Replaces the shared record, for example with a member loaded for editing; passing null makes
     * the next getInstance() build a fresh one.
     */
    public static void setInstance(PatEnrollmentFamilyMemberData instance) {
        PatEnrollmentFamilyMemberData.instance = instance;
    }

    /**
     * Prefers the server-supplied full_name when TextUtils.isTextValid accepts it, otherwise joins
     * the parts, so fName "Ann" and lName "Lee" give "Ann Lee".
     */
    public String fullName() {
        if (TextUtils.isTextValid(fullName)) {
            return fullName;
        }
        return fName + " " + lName;
    }

    /**
     * Only the static reference is dropped; objects already held elsewhere keep their data.
     */
    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Returns "" for a null fragment; otherwise appends a name line and a relationship line
     * through PatEnrollmentSummaryFragment.getHtmlLine.
     */
    public String getHtmlStr(CCMWizardBaseFragment f) {
        if (f == null) return "";
        String htmlStr = "";

        // The name comes from the shared instance returned by getInstance(), not from the object
        // this method is called on.
        htmlStr = PatEnrollmentSummaryFragment.getHtmlLine(htmlStr, f.getStr(R.string.name), PatEnrollmentFamilyMemberData.getInstance().fullName());
        // getSelectedRelation() runs first so the selectedRelation field is filled before it is
        // read; if the lookup finds nothing, the raw familyRelation id is shown instead.
        htmlStr = PatEnrollmentSummaryFragment.getHtmlLine(htmlStr, f.getStr(R.string.relationship), getSelectedRelation() != null ? selectedRelation.toString() : familyRelation);

        return htmlStr;
    }

    /**
     * Compares familyRelation with "self" through TextUtils.areTwoStrEqIgnore; the result decides
     * whether fullAddress() builds anything.
     */
    public boolean isSelf() {
        return TextUtils.areTwoStrEqIgnore(familyRelation, "self");
    }

    @Override
    public PatEnrollmentFamilyMemberData clone() {
        return (PatEnrollmentFamilyMemberData) super.clone(this);
    }

    /**
     * Returns "" when the member is the patient. Otherwise it starts from street and appends each
     * further part that TextUtils.isValidValues accepts.
     */
    public String fullAddress() {
        String fullAddress = "";
        if (!isSelf()) {
            fullAddress = street;
            if (TextUtils.isValidValues(street2)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + this.street2;
            }
            if (TextUtils.isValidValues(city)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + this.city;
            }
            if (TextUtils.isValidValues(state)) {
                fullAddress = Util.appendStrCommaSpace(fullAddress) + this.state;
            }
            if (TextUtils.isValidValues(postalCode)) {
                // The postal code is joined with appendStrSpace rather than the comma helper used
                // for street2, city and state.
                fullAddress = Util.appendStrSpace(fullAddress) + this.postalCode;
            }
        }

        return fullAddress;
    }

    /**
     * Reads and writes the list on the shared instance, not on the receiver; a new list is
     * installed whenever ListUtil rejects the current one, so the result is never null.
     */
    public ArrayList<IncomeData> getIncomeData() {
        if (!ListUtil.isValidArrayList(getInstance().incomeData)) {
            getInstance().incomeData = new ArrayList<>();
        }
        return getInstance().incomeData;
    }

    /**
     * Null entries are ignored.
     */
    public void addIncomeData(IncomeData incomeData) {
        if (incomeData != null) {
            getIncomeData().add(incomeData);
        }
    }

    public void removeIncomeData(IncomeData incomeData) {
        getIncomeData().remove(incomeData);
    }

    /**
     * The position must lie within the shared list, or ArrayList throws IndexOutOfBoundsException.
     */
    public void removeIncomeData(int position) {
        getIncomeData().remove(position);
    }

}
