/*
 * A second shape of ID extraction response, kept as a lazily created singleton that clears through
 * BaseActivity like the first model. Besides code, message and data, it carries Meta with
 * processing timings and raw OCR text. Its ExtractedData holds a nested Address object, so every
 * address-based check and getter first tests that object for null and falls back to false or "".
 * Unlike IdLicenseExtractedData, the date of birth is not normalised or format-checked here.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import static util.utilities.TextUtils.getValidText;
import static util.utilities.TextUtils.isTextValid;

public class IdLicenseExtractionModel2 implements ClearAllModelsListener {

    private static IdLicenseExtractionModel2 _obj;
    public Response response;

    public IdLicenseExtractionModel2() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static IdLicenseExtractionModel2 getInstance() {
        if (_obj == null) {
            _obj = new IdLicenseExtractionModel2();
        }
        return _obj;
    }

    public void setList(IdLicenseExtractionModel2 obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;

        return true;
    }

    public boolean isValidData() {
        // Looks at the current singleton; a fresh instance has a Response but no Data, so this
        // returns false.
        return getInstance().response.data != null;
    }

    public static class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public Data data;
        /**
         * Meta is null when the JSON has no "meta" key; its Double timings are likewise null when
         * absent, not zero.
         */
        public Meta meta;
    }

    public static class Data {
        @SerializedName("back_uuid")
        public String backUuid;

        @SerializedName("extracted_data")
        public ExtractedData extractedData;

        @SerializedName("front_uuid")
        public String frontUuid;

        /**
         * The uuid getters go through getValidText, while the public fields stay directly
         * writable.
         */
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
    }

    public static class Meta {
        @SerializedName("aws_textract_time")
        public Double awsTextractTime;

        @SerializedName("ocr_text")
        public String ocrText;

        @SerializedName("openai_time")
        public Double openaiTime;

        @SerializedName("total_time")
        public Double totalTime;
    }

    /**
     * These fields are unannotated, so the JSON keys must be exactly city, state, street and zip.
     */
    public static class Address {
        public String city;
        public String state;
        public String street;
        public String zip;
    }

    public static class ExtractedData {
        public Address address;

        /**
         * The JSON key is the upper-case "DOB"; firstname, lastname, middlename and gender below
         * map by their literal field names.
         */
        @SerializedName("DOB")
        public String dob;

        public String firstname;
        public String gender;
        @SerializedName("id_type")
        public String idType;
        public String lastname;
        public String middlename;

        /* ---  IS VALID BLOCK STARTED --- */

        public boolean isValidFirstName() {
            return isTextValid(firstname);
        }

        public boolean isValidMiddleName() {
            return isTextValid(middlename);
        }

        /**
         * Only checks that the Address object exists, not its contents. The city, zip and state
         * checks add a text test on top.
         */
        public boolean isValidAddress() {
            return address != null;
        }

        /**
         * Only a text presence check; a value such as 13-45-2020 passes, because no date format is
         * applied.
         */
        public boolean isValidDateOfBirth() {
            return isTextValid(dob);
        }

        public String getDateOfBirth() {
            return getValidText(dob);
        }

        public boolean isValidLastName() {
            return isTextValid(lastname);
        }

        /* ---  IS VALID BLOCK ENDED --- */

        /* ---  GETTER BLOCK STARTED --- */

        public String getFirstName() {
            return getValidText(firstname);
        }

        public String getIdType() {
            return getValidText(idType);
        }

        public String getLastName() {
            return getValidText(lastname);
        }

        public String getMiddleName() {
            return getValidText(middlename);
        }

        public String getAddress() {
            // Street is returned raw, not through getValidText, so it can be null when address
            // exists but has no street.
            return isValidAddress() ? address.street : "";
        }

        public String getStateId() {
            // getStateId and getStateName both read address.state, so they always agree.
            return isValidAddress() ? getValidText(address.state) : "";
        }

        public String getGender() {
            return getValidText(gender);
        }

        public String getCityName() {
            return isValidAddress() ? getValidText(address.city) : "";
        }

        public boolean isValidCityName() {
            // Example: if address exists with city empty, this is false, while getCityName returns
            // getValidText of the empty city.
            return isValidAddress() && isTextValid(address.city);
        }

        public String getZipCode() {
            return isValidAddress() ? getValidText(address.zip) : "";
        }

        public boolean isValidZipCode() {
            return isValidAddress() && isTextValid(address.zip);
        }

        public boolean isValidStateName() {
            return isValidAddress() && isTextValid(address.state);
        }

        public String getStateName() {
            return isValidAddress() ? getValidText(address.state) : "";
        }

        /* ---  GETTER BLOCK ENDED --- */
    }
}
