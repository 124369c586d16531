/*
 * Holds the in-progress patient enrollment profile as one shared instance and fills it from a
 * pending registration's summary demographics. getInstance creates the instance lazily,
 * setInstance replaces it, and onClearData drops it so the next getInstance starts empty.
 * populateModelForPendingReg and the other instance methods read and write through getInstance()
 * rather than this, so calling them on any object changes the shared profile. Most fields are
 * copied as text. Coded fields such as relationship, gender, marital status, housing, veteran and
 * English proficiency become InsUtilModel.Data or PatMetaModel.YesNoOption items through lookups
 * on PatMetaModel and InsUtilModel.
 */
package fragments.PatientEnrollment.models;

import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddPatEnrollmentProfileModel implements ClearAllModelsListener {

    /**
     * Replaces the shared profile outright; passing null makes the next getInstance build a fresh
     * empty one.
     */
    public static void setInstance(AddPatEnrollmentProfileModel mInstance) {
        AddPatEnrollmentProfileModel.mInstance = mInstance;
    }

    private static AddPatEnrollmentProfileModel mInstance;

    public static AddPatEnrollmentProfileModel getInstance() {
        if (mInstance == null) {
            mInstance = new AddPatEnrollmentProfileModel();
        }
        return mInstance;
    }

    /**
     * Clears the shared reference rather than the fields, so a caller still holding the old object
     * keeps its values while later getInstance calls get a new empty model. Always reports true.
     */
    @Override
    public boolean onClearData() {
        if (mInstance != null) {
            mInstance = null;
        }

        return true;
    }

    public String fname;
    public String mname;
    public String lname;
    /**
     * Used as-is by fullName() when valid; otherwise that method falls back to fname and lname.
     */
    @SerializedName("full_name")
    public String fullName;

    @SerializedName("full_ssn")
    public String fullSSN;

    /**
     * True only when the housing situation from the server matched a homeless status in
     * populateModelForPendingReg.
     */
    public boolean isHomelessStatus;
    public String lastStayLocation;

    public boolean receivingFoodStamps;
    public boolean receivingChildSupport;
    public boolean receivingDisabilitySupport;
    public boolean receivingSsi;
    public boolean receivingNone;

    @SerializedName("DOB")
    public String dob;
    public InsUtilModel.Data mSelectedRelationship;
    public InsUtilModel.Data selectedContactType;
    public InsUtilModel.Data mSelectedCountry;
    public InsUtilModel.Data mSelectedGender, mSelectedSexAtBirth, mSelectedMaritalStatus, mSelectedHomelessStatus, mSelectedResidentialStatus;
    public InsUtilModel.Data mSelectedGenderIdentity,mSelectedSexOrientation;

    public String genderIdentityDisplayField,sexualOrientationDisplayField;
    /**
     * These start as empty lists so callers can iterate without a null check;
     * populateModelForPendingReg replaces the list reference only when the incoming list is valid.
     */
    public ArrayList<InsUtilModel.Data> mSelectedEthnicities = new ArrayList<>();
    public ArrayList<InsUtilModel.Data> mSelectedRaces = new ArrayList<>();
    public boolean isShowDemographicsSec;
    public String relationHomePhone, relationMobilePhone, relationWorkPhone, relationWorkExt;
    public String relationFName, relationLName;

    /**
     * Copies a pending registration into the shared profile, and a null argument leaves everything
     * unchanged. Plain text fields are overwritten on every call. Most coded and optional fields
     * are written only when the incoming value is valid, so otherwise they keep whatever the
     * shared profile held before.
     */
    public void populateModelForPendingReg(PatEnrListItemData.SummaryDemographics screeningData) {
        if (screeningData == null) {
            return;
        }

        getInstance().pid = screeningData.pid;
        getInstance().mrn = screeningData.mrn;

        // With no contact block the relationship defaults to a Self item, and the relation name
        // and phone fields are left as they were.
        if (screeningData.contact == null) {
            getInstance().mSelectedRelationship = InsUtilModel.getInstance().getNewDataItem("Self", "self");
        } else {

            // Relationship and address type each arrive as a code plus a title, and both must be
            // valid before an item is built.
            if (TextUtils.isValidValues(screeningData.contact.relationship, screeningData.contact.relationshipTitle)) {
                getInstance().mSelectedRelationship = InsUtilModel.getInstance().getNewDataItem(screeningData.contact.relationshipTitle,
                        screeningData.contact.relationship);
            }

            if (TextUtils.isValidValues(screeningData.contact.addressType, screeningData.contact.addressTypeTitle)) {
                getInstance().selectedContactType = InsUtilModel.getInstance().getNewDataItem(screeningData.contact.addressTypeTitle,
                        screeningData.contact.addressType);
                // The id is set to the address type code explicitly after the item is built from
                // title and code.
                getInstance().selectedContactType.id = screeningData.contact.addressType;
            }

            if (screeningData.contact.phone != null) {
                getInstance().relationHomePhone = TextUtils.getValidText(screeningData.contact.phone.phone);
                getInstance().relationMobilePhone = TextUtils.getValidText(screeningData.contact.phone.mobile);
                getInstance().relationWorkPhone = TextUtils.getValidText(screeningData.contact.phone.work);
                getInstance().relationWorkExt = TextUtils.getValidText(screeningData.contact.phone.workExt);
            }

            getInstance().relationFName = TextUtils.getValidText(screeningData.contact.fname);
            getInstance().relationLName = TextUtils.getValidText(screeningData.contact.lname);
        }

        getInstance().fname = TextUtils.getValidText(screeningData.fname);
        getInstance().mname = TextUtils.getValidText(screeningData.mname);
        getInstance().lname = TextUtils.getValidText(screeningData.lname);
        getInstance().fullName = TextUtils.getValidText(screeningData.fullName);
        getInstance().dob = TextUtils.getValidText(screeningData.dob);

        // Sex and sex at birth share the same gender lookup by id.
        if (TextUtils.isValidValues(screeningData.sex)) {
            getInstance().mSelectedGender = PatMetaModel.getInstance().getGenderFromId(screeningData.sex);
        }

        if (TextUtils.isValidValues(screeningData.sexAtBirth)) {
            getInstance().mSelectedSexAtBirth = PatMetaModel.getInstance().getGenderFromId(screeningData.sexAtBirth);
        }

        if (TextUtils.isTextValid(screeningData.genderIdentity)) {
            getInstance().mSelectedGenderIdentity = PatMetaModel.getInstance().getGenderIdentityFromId(screeningData.genderIdentity);
        }

        getInstance().genderIdentityDisplayField = TextUtils.getValidText(screeningData.genderIdentityDisplayField);
        getInstance().sexualOrientationDisplayField = TextUtils.getValidText(screeningData.sexualOrientationDisplayField);

        if (TextUtils.isTextValid(screeningData.sexualOrientation)) {
            getInstance().mSelectedSexOrientation = PatMetaModel.getInstance().getSexOrientationFromId(screeningData.sexualOrientation);
        }

        getInstance().mSelectedLanguageId = TextUtils.getValidText(screeningData.language);
        getInstance().mSelectedLanguageTitle = TextUtils.getValidText(screeningData.languageTitle);

        // If the id is valid but the title is not, and the marital metadata is loaded, the item is
        // looked up by id and kept only when found. Otherwise, including whenever a title is
        // present, a new item is built from the given title and id, and its id is then set
        // explicitly.
        if (TextUtils.isValidValues(screeningData.maritalStatus)) {
            if (!TextUtils.isValidValues(screeningData.maritalStatusTitle)
                    && PatMetaModel.getInstance().isMaritalValid()) {
                InsUtilModel.Data item = PatMetaModel.getInstance().getMaritalById(screeningData.maritalStatus);
                if (item != null) {
                    getInstance().mSelectedMaritalStatus = item;
                }
            } else {
                getInstance().mSelectedMaritalStatus = InsUtilModel.getInstance().getNewDataItem(screeningData.maritalStatusTitle,
                        screeningData.maritalStatus);
                getInstance().mSelectedMaritalStatus.id = screeningData.maritalStatus;
            }
        }

        getInstance().fullSSN = TextUtils.getValidText(screeningData.fullSSN);
        getInstance().street = TextUtils.getValidText(screeningData.street);
        getInstance().street2 = TextUtils.getValidText(screeningData.street2);
        getInstance().city = TextUtils.getValidText(screeningData.city);
        getInstance().zip = TextUtils.getValidText(screeningData.postalCode);
        getInstance().phoneCell = TextUtils.getValidText(screeningData.phoneCell);
        getInstance().phoneHome = TextUtils.getValidText(screeningData.phoneHome);
        getInstance().phoneWork = TextUtils.getValidText(screeningData.phoneWork);
        getInstance().phoneWorkExt = TextUtils.getValidText(screeningData.phoneWorkExt);
        getInstance().email = TextUtils.getValidText(screeningData.email);
        // State is stored as the raw value, without a getValidText pass.
        getInstance().mSelectedState = screeningData.state;

        // Only a country code arrives, so it serves as both the title and the id of the built
        // item.
        if (TextUtils.isValidValues(screeningData.countryCode)) {
            getInstance().mSelectedCountry = InsUtilModel.getInstance().getNewDataItem(screeningData.countryCode,
                    screeningData.countryCode);
        }

        if (ListUtil.isValidList(screeningData.getEthnicties())) {
            getInstance().mSelectedEthnicities = screeningData.getEthnicties();
        }

        if (ListUtil.isValidList(screeningData.getRaces())) {
            getInstance().mSelectedRaces = screeningData.getRaces();
        }

        if (screeningData.socialDemographics != null) {

            // The housing code is first tried as a homeless status. On a match the residential
            // status becomes the shared homeless object and the last stay location is copied if
            // valid. With no match the same code is looked up as a residential status and any
            // homeless selection is cleared. An invalid code leaves all three fields untouched.
            if (TextUtils.isTextValid(screeningData.socialDemographics.housingSituation)) {
                getInstance().mSelectedHomelessStatus = PatMetaModel.getInstance().getHomelessStatusById(
                        screeningData.socialDemographics.housingSituation);
                if (getInstance().mSelectedHomelessStatus != null) {
                    getInstance().isHomelessStatus = true;
                    getInstance().mSelectedResidentialStatus = PatMetaModel.getInstance().getHomelessObj();

                    if (TextUtils.isTextValid(screeningData.socialDemographics.lastStayLocation)) {
                        getInstance().lastStayLocation = screeningData.socialDemographics.lastStayLocation;
                    }

                } else {
                    getInstance().isHomelessStatus = false;
                    getInstance().mSelectedResidentialStatus = PatMetaModel.getInstance().getResidentialStatusById(
                            screeningData.socialDemographics.housingSituation);
                    getInstance().mSelectedHomelessStatus = null;
                }
            }


            // Converts from the server pattern yyyy-MM-dd HH:mm:ss to the display pattern
            // MM/dd/yyyy; an invalid string keeps the previous value.
            if (TextUtils.isTextValid(screeningData.socialDemographics.lastMovedDate)) {
                getInstance().lastMovedDate = DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss",
                        "MM/dd/yyyy", screeningData.socialDemographics.lastMovedDate);
            }



            // Each benefit flag is parsed with getBoolFromStr only when its text is valid, so a
            // missing value keeps the flag's previous state instead of resetting it to false.
            if (TextUtils.isTextValid(screeningData.socialDemographics.receivingFoodStamps)) {
                getInstance().receivingFoodStamps = TextUtils.getBoolFromStr(screeningData.socialDemographics.receivingFoodStamps);
            }

            if (TextUtils.isTextValid(screeningData.socialDemographics.receivingChildSupport)) {
                getInstance().receivingChildSupport = TextUtils.getBoolFromStr(screeningData.socialDemographics.receivingChildSupport);
            }

            if (TextUtils.isTextValid(screeningData.socialDemographics.receivingDisabilitySupport)) {
                getInstance().receivingDisabilitySupport = TextUtils.getBoolFromStr(screeningData.socialDemographics.receivingDisabilitySupport);
            }

            if (TextUtils.isTextValid(screeningData.socialDemographics.receivingSsi)) {
                getInstance().receivingSsi = TextUtils.getBoolFromStr(screeningData.socialDemographics.receivingSsi);
            }

            if (TextUtils.isTextValid(screeningData.socialDemographics.receivingNone)) {
                getInstance().receivingNone = TextUtils.getBoolFromStr(screeningData.socialDemographics.receivingNone);
            }

            // Veteran and English proficiency are matched by value, not by id, into YesNoOption
            // items.
            if (TextUtils.isTextValid(screeningData.socialDemographics.isVeteran)) {

                getInstance().mSelectedVeteran = PatMetaModel.getInstance().getVeteranByValue(
                        screeningData.socialDemographics.isVeteran);
            }

            if (TextUtils.isTextValid(screeningData.socialDemographics.hasEngProficiency)) {

                getInstance().mSelectedEngProficiency = PatMetaModel.getInstance().getEngProficiencyByValue(
                        screeningData.socialDemographics.hasEngProficiency);
            }
        }





    }

    /**
     * Both the setter and the getter go through getInstance, so the flag lives on the shared
     * profile even when called on another object.
     */
    public void setShowDemographicsSec(boolean flag) {
        getInstance().isShowDemographicsSec = flag;
    }

    /** Check for rest demographics section yes/no view to visible */
    public boolean isShowDemographicsSec() {
        return getInstance().isShowDemographicsSec;
    }


    /**
     * Prefers the server-supplied full name. Otherwise it joins fname and lname directly with no
     * separator, so fname A and lname B give AB.
     */
    public String fullName() {
        if (TextUtils.isTextValid(fullName)) {
            return fullName;
        }

        return fname + lname;
    }

    public String phoneCell;
    public String phoneHome;
    public String phoneWork;
    public String phoneWorkExt;

    public String street;
    public String street2;
    @SerializedName("postal_code")
    public String zip;
    public  String city;
    public String mSelectedState;
    public String email;
    public String mrn;
    public String pid;

    public String mSelectedLanguageTitle;
    public String mSelectedLanguageId;

    public String lastMovedDate;

    public String frontUuid = "", backUuid = "";
    public boolean setProfileScan = false;

    public PatMetaModel.YesNoOption mSelectedVeteran;
    public PatMetaModel.YesNoOption mSelectedEngProficiency;


    /**
     * Clears the contact type and every relation name and phone field on the shared profile but
     * keeps mSelectedRelationship, so the chosen relationship survives the reset.
     */
    public void resetRelationshipFields() {
        getInstance().selectedContactType = null;
        getInstance().relationFName = "";
        getInstance().relationLName = "";
        getInstance().relationHomePhone = "";
        getInstance().relationMobilePhone = "";
        getInstance().relationWorkPhone = "";
        getInstance().relationWorkExt = "";
    }
}
