/*
 * Groups insurance entries under a type string. Gson reads each group's entries from the JSON key
 * "list". Each entry can be copied so that editing code works on copies.
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseInsurance implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String type;

    @SerializedName("list")
    public ArrayList<InsuranceDataItem> insuranceDataList = new ArrayList<>();

    /**
     * A static nested class, so items can be created or cloned without an enclosing CaseInsurance.
     */
    public static class InsuranceDataItem implements Cloneable {
        public String id;
        public String pid;
        public String type;

        @SerializedName("type_ordinal")
        public String typeOrdinal;

        public String priority;
        public String date;

        @SerializedName("plan_name")
        public String planName;

        public String provider;

        @SerializedName("is_default")
        public boolean isDefault;

        @SerializedName("provider_name")
        public String providerName;

        public boolean active;


        @Override
        public InsuranceDataItem clone() {
            try {
                // A shallow field-by-field copy. Every field is a String or boolean, so
                // reassigning a field on the copy leaves the source unchanged.
                InsuranceDataItem clone = (InsuranceDataItem) super.clone();
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
