/*
 * Gson-mapped fields read from an insurance card, including an optional provider and provider
 * address matched in a database. Getters prefer those matched objects and fall back to the
 * extracted text. The effective date is cleaned in place: hyphens become slashes and spaces are
 * removed. It is then accepted as MM/dd/yy or MM/dd/yyyy, and the getter always hands back the
 * four-digit layout. The upload uuids are set through setters, and the class is Serializable so it
 * can travel in a Bundle.
 */
package fragments.PatientEnrollment.utils.customIdScanner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.DateTimeUtil;

import static util.utilities.TextUtils.getValidText;
import static util.utilities.TextUtils.isTextValid;
import static util.utilities.Util.SPACE;

public class InsuranceExtractedData implements Serializable {

    /**
     * Upper-case JSON key "ID_TYPE"; getIdType returns it raw, possibly null.
     */
    @SerializedName("ID_TYPE")
    private String idType;

    @SerializedName("db_provider")
    private DbProvider dbProvider;

    @SerializedName("db_provider_address")
    private DbProviderAddress dbProviderAddress;

    @SerializedName("effective_date")
    private String effectiveDate;

    @SerializedName("group_name")
    private String groupName;

    @SerializedName("group_number")
    private String groupNumber;

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("policy_number")
    private String policyNumber;

    @SerializedName("rx_id")
    private String rxId;

    @SerializedName("firstname")
    private String firstname;

    @SerializedName("lastname")
    private String lastname;

    @SerializedName("middlename")
    private String middlename;

    @SerializedName("name")
    private String name;

    @SerializedName("plan")
    private String plan;

    @SerializedName("provider")
    private String provider;

    /**
     * Unannotated, so it maps from the key "address", whose nested keys are the capitalised City,
     * State and StreetAddress.
     */
    private InsuranceExtractedAddress address;

    private String frontUuid;
    private String backUuid;

    public DbProvider getDbProvider() {
        return dbProvider;
    }

    /**
     * A non-null provider counts as valid even when its name is empty.
     */
    public boolean isValidDbProvider() {
        return dbProvider != null;
    }

    public DbProviderAddress getDbProviderAddress() {
        return dbProviderAddress;
    }

    public boolean isValidDbProviderAddress() {
        return dbProviderAddress != null;
    }

    public boolean isValidPolicyNumber() {
        return isTextValid(policyNumber);
    }

    public boolean isValidGroupNumber() {
        return isTextValid(groupNumber);
    }

    public boolean isValidPlanName() {
        return isTextValid(plan);
    }

    public boolean isValidFirstName() {
        return isTextValid(firstname);
    }

    public boolean isValidMiddleName() {
        return isTextValid(middlename);
    }

    public boolean isValidLastName() {
        return isTextValid(lastname);
    }

    public boolean isValidEffectiveDate() {
        cleanDateString();

        // isTextValid runs first, so a null date never reaches the parser. Example: "01 - 15 - 24"
        // is cleaned to "01/15/24" and matches MM/dd/yy.
        return isTextValid(effectiveDate) && (DateTimeUtil.isDateValid(effectiveDate, "MM/dd/yy") || DateTimeUtil.isDateValid(effectiveDate, "MM/dd/yyyy"));
    }

    public boolean isValidUserName() {
        return isTextValid(name);
    }

    public boolean isValidMemberId() {
        return isTextValid(memberId);
    }

    public boolean isValidRxId() {
        return isTextValid(rxId);
    }

    private boolean isValidAddressData() {
        // Null guard so the address checks below never call into a missing object.
        return address != null;
    }

    public boolean isValidCityName() {
        return isValidAddressData() && address.isValidCityName();
    }

    public boolean isValidStateId() {
        return isValidAddressData() && address.isValidStateId();
    }

    public boolean isValidAddress() {
        return isValidAddressData() && address.isValidAddress();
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

    @Override
    public String toString() {
        // Only some fields are printed; the member, group, rx and provider values are left out.
        return "InsuranceExtractedData{" +
                "idType='" + idType + '\'' +
                ", address=" + address +
                ", effectiveDate='" + effectiveDate + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", middlename='" + middlename + '\'' +
                ", name='" + name + '\'' +
                ", plan='" + plan + '\'' +
                ", policyNumber='" + policyNumber + '\'' +
                '}';
    }

    /**
     * Mutates the stored field; repeating it has no further effect.
     */
    private void cleanDateString() {
        if (isTextValid(effectiveDate)) {
            effectiveDate = effectiveDate.replace("-", "/");
            effectiveDate = effectiveDate.replace(" ", "");
        }
    }

    public String getIdType() {
        return idType;
    }

    public String getCityName() {
        // Returns the raw city only after the null and text checks pass, otherwise "".
        return isValidCityName() ? address.city : "";
    }

    public String getStateId() {
        return isValidStateId() ? address.state : "";
    }

    public String getAddress() {
        // The provider address, when present, wins over the address read from the card, even if
        // that one is filled.
        if (isValidDbProviderAddress()) {
            return getDbProviderAddress().getName();
        } else {
            return isValidAddress() ? address.streetAddress : "";
        }
    }

    public String getEffectiveDate() {
        cleanDateString();

        // Tried first. A match is converted from the MM/dd/yy layout to MM/dd/yyyy, so callers get
        // one date shape.
        if (DateTimeUtil.isDateValid(effectiveDate, "MM/dd/yy")) {
            return DateTimeUtil.getFormattedDate("MM/dd/yy", "MM/dd/yyyy", effectiveDate);
        } else if (DateTimeUtil.isDateValid(effectiveDate, "MM/dd/yyyy")) {
            return effectiveDate;
        } else {
            // Covers null, empty and unparseable values alike.
            return "";
        }
    }

    public String getFirstName() {
        return getValidText(firstname);
    }

    public String getLastName() {
        return getValidText(lastname);
    }

    public String getMiddleName() {
        return getValidText(middlename);
    }

    public String getFullName() {
        return getValidText(name);
    }

    public String getPlanName() {
        return getValidText(plan);
    }

    public String getProviderName() {
        // Fallback order: matched provider name, then extracted provider text, then plan name.
        // Example: no dbProvider and provider "" returns the plan, e.g. "Gold PPO". A non-null
        // dbProvider with an empty name does not fall through.
        if (isValidDbProvider()) {
            return getValidText(dbProvider.name);
        } else if (isTextValid(provider)) {
            return getValidText(provider);
        } else {
            return getPlanName();
        }
    }

    public String getPolicyNumber() {
        return getValidText(policyNumber);
    }

    public String getRxId() {
        return getValidText(rxId);
    }

    public String getMemberId() {
        return getValidText(memberId);
    }

    public String getGroupNumber() {
        return getValidText(groupNumber);
    }

    public String getGroupName() {
        return getValidText(groupName);
    }

    public static class InsuranceExtractedAddress {
        @SerializedName("City")
        public String city;

        @SerializedName("State")
        public String state;

        @SerializedName("StreetAddress")
        public String streetAddress;

        public boolean isValidCityName() {
            return isTextValid(city);
        }

        public boolean isValidStateId() {
            return isTextValid(state);
        }

        public boolean isValidAddress() {
            return isTextValid(streetAddress);
        }

        @Override
        public String toString() {
            return "InsuranceExtractedAddress{" +
                    "city='" + city + '\'' +
                    ", state='" + state + '\'' +
                    ", streetAddress='" + streetAddress + '\'' +
                    '}';
        }
    }

    public static class DbProvider {
        public String id;
        public String name;
        /**
         * Gson uses the implicit no-arg constructor, so this default survives when the JSON omits
         * planType.
         */
        public String planType = "1";
    }

    public static class DbProviderAddress {
        public String city;
        public String country;
        public String id;
        public String line1;
        public String line2;
        public String state;
        public String zip;

        boolean active;

        public boolean isValidCity() {
            return isTextValid(city);
        }

        public boolean isValidState() {
            return isTextValid(state);
        }

        public String getName() {
            // All six parts are joined with SPACE and none is skipped, so an empty line2 still
            // leaves its separator in the result.
            return getValidText(line1) + SPACE + getValidText(line2) + SPACE + getValidText(city) + SPACE + getValidText(state) + SPACE + getValidText(zip) + SPACE + getValidText(country);
        }
    }
}
