/*
 * Serializable patient record for a prescription. Gson maps PascalCase JSON keys to fields, with
 * "full_name" as the only snake-case key. Every value, including date of birth and age, is kept as
 * a String.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrescriptionPatient implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("LastName")
    public String lastName;
    @SerializedName("MiddleName")
    public String middleName;
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("Prefix")
    public String prefix;
    @SerializedName("Suffix")
    public String suffix;
    /**
     * The date of birth is stored exactly as received; no date parsing or format check happens
     * here.
     */
    @SerializedName("DateOfBirth")
    public String dob;
    @SerializedName("Address1")
    public String address;
    @SerializedName("City")
    public String city;
    @SerializedName("State")
    public String state;
    @SerializedName("ZipCode")
    public String zipCode;
    @SerializedName("PrimaryPhone")
    public String primaryPhone;
    @SerializedName("PrimaryPhoneExt")
    public String primaryPhoneExt;
    @SerializedName("PhoneAdditional1")
    public String phoneAdditional1;
    /**
     * mrn and pid are read from two different record-number keys and can hold different values.
     */
    @SerializedName("MRN")
    public String mrn;
    @SerializedName("NonDoseSpotMedicalRecordNumber")
    public String pid;
    @SerializedName("full_name")
    public String fullName;
    /**
     * Gender and age are Strings, so an age is compared as text unless a caller converts it.
     */
    @SerializedName("Gender")
    public String gender;
    @SerializedName("Age")
    public String age;
}
