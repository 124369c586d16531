/*
 * Gson-mapped fields read from an ID or driving license, plus two upload ids that are filled in
 * separately. The isValid methods check text with TextUtils, and most getters pass values through
 * getValidText. Date of birth is normalised in place: the validator and the getter both rewrite
 * hyphens to slashes before use, so the stored field changes once either is called. The class is
 * Serializable, so a whole instance can be carried in a Bundle or Intent extra.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.DateTimeUtil;

import static util.utilities.TextUtils.getValidText;
import static util.utilities.TextUtils.isTextValid;
import static util.utilities.TextUtils.isValidZip;

public class IdLicenseExtractedData implements Serializable {

    @SerializedName("address")
    private String address;
    @SerializedName("city_in_address")
    private String cityInAddress;
    @SerializedName("class")
    private String _class;
    @SerializedName("county")
    private String county;

    private String frontUuid;
    private String backUuid;

    @SerializedName("date_of_birth")
    private String dateOfBirth;
    @SerializedName("date_of_issue")
    private String dateOfIssue;
    @SerializedName("document_number")
    private String documentNumber;

    @SerializedName("endorsements")
    private String endorsements;
    @SerializedName("expiration_date")
    private String expirationDate;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("id_type")
    private String idType;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("middle_name")
    private String middleName;
    @SerializedName("place_of_birth")
    private String placeOfBirth;
    @SerializedName("restrictions")
    private String restrictions;
    @SerializedName("state_in_address")
    private String stateInAddress;
    @SerializedName("state_name")
    private String stateName;
    @SerializedName("suffix")
    private String suffix;
    @SerializedName("veteran")
    private String veteran;
    @SerializedName("zip_code_in_address")
    private String zipCodeInAddress;

    @Override
    public String toString() {
        // Omits gender and both uuids; it also prints null fields as the text null.
        return "IdLicenseExtractedData{" +
                "address='" + address + '\'' +
                ", cityInAddress='" + cityInAddress + '\'' +
                ", _class='" + _class + '\'' +
                ", county='" + county + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", dateOfIssue='" + dateOfIssue + '\'' +
                ", documentNumber='" + documentNumber + '\'' +
                ", endorsements='" + endorsements + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", firstName='" + firstName + '\'' +
                ", idType='" + idType + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", placeOfBirth='" + placeOfBirth + '\'' +
                ", restrictions='" + restrictions + '\'' +
                ", stateInAddress='" + stateInAddress + '\'' +
                ", stateName='" + stateName + '\'' +
                ", suffix='" + suffix + '\'' +
                ", veteran='" + veteran + '\'' +
                ", zipCodeInAddress='" + zipCodeInAddress + '\'' +
                '}';
    }

    // VALIDATION BLOCK STARTED

    public boolean isValidFirstName() {
        return isTextValid(firstName);
    }

    public boolean isValidMiddleName() {
        return isTextValid(middleName);
    }

    public boolean isValidLastName() {
        return isTextValid(lastName);
    }

    public boolean isValidAddress() {
        return isTextValid(address);
    }

    public boolean isValidCityName() {
        return isTextValid(cityInAddress);
    }

    /**
     * Uses the zip-specific check from TextUtils rather than plain text validity.
     */
    public boolean isValidZipCode() {
        return isValidZip(zipCodeInAddress);
    }

    /**
     * Normalises first, so an input such as 01-31-1990 is stored as 01/31/1990 before it is
     * checked against MM/dd/yyyy.
     */
    public boolean isValidDateOfBirth() {
        transformDateOfBirth();

        return DateTimeUtil.isDateValid(dateOfBirth, "MM/dd/yyyy");
    }

    /**
     * Overwrites the field, replacing every hyphen. It runs only on valid text, so a null stays
     * null. Repeated calls change nothing further, so the validator and the getter can both call
     * it.
     */
    private void transformDateOfBirth() {
        if (isTextValid(dateOfBirth)) {
            dateOfBirth = dateOfBirth.replace("-", "/");
        }
    }

    public boolean isValidStateId() {
        return isTextValid(stateInAddress);
    }

    public boolean isValidStateName() {
        return isTextValid(stateName);
    }

    // VALIDATION BLOCK ENDED


    public String getAddress() {
        // Unlike most getters below, getAddress, getCityName, get_class and getCounty return the
        // raw field without getValidText, so they can return null.
        return address;
    }

    public String getCityName() {
        return cityInAddress;
    }

    public String get_class() {
        return _class;
    }

    public String getCounty() {
        return county;
    }

    public String getFrontUuid() {
        return getValidText(frontUuid);
    }

    public void setFrontUuid(String frontUuid) {
        this.frontUuid = frontUuid;
    }

    public String getBackUuid() {
        return getValidText(backUuid);
    }

    public void setBackUuid(String backUuid) {
        this.backUuid = backUuid;
    }

    /**
     * Returns the slash-normalised field without getValidText, so a missing date comes back as
     * null.
     */
    public String getDateOfBirth() {
        transformDateOfBirth();

        return dateOfBirth;
    }

    public String getDateOfIssue() {
        return getValidText(dateOfIssue);
    }

    public String getDocumentNumber() {
        return getValidText(documentNumber);
    }

    public String getEndorsements() {
        return getValidText(endorsements);
    }

    public String getExpirationDate() {
        return getValidText(expirationDate);
    }

    public String getFirstName() {
        return getValidText(firstName);
    }

    public String getIdType() {
        return getValidText(idType);
    }

    public String getLastName() {
        return getValidText(lastName);
    }

    public String getMiddleName() {
        return getValidText(middleName);
    }

    public String getPlaceOfBirth() {
        return getValidText(placeOfBirth);
    }

    public String getGender() {
        return getValidText(gender);
    }

    public String getRestrictions() {
        return getValidText(restrictions);
    }

    /**
     * Reads stateInAddress; getStateName reads the separate state_name field.
     */
    public String getStateId() {
        return getValidText(stateInAddress);
    }

    public String getStateName() {
        return getValidText(stateName);
    }

    public String getSuffix() {
        return getValidText(suffix);
    }

    public String getVeteran() {
        return getValidText(veteran);
    }

    public String getZipCode() {
        return getValidText(zipCodeInAddress);
    }
}
