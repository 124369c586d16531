/*
 * Maps one lab result row of a provider note from JSON, with the tested item nested under the
 * "TEST" key.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

public class NoteLabResult {

    /**
     * Without annotations Gson matches these by exact field name, so "date" and "DATE" are two
     * separate JSON keys.
     */
    public String date, DATE, NAME, LOINC, VALUE, UNIT;
    public String section;
    public String code;

    @SerializedName("is_active")
    public boolean isActive;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("snomed_code")
    public String snomedCode;

    @SerializedName("clu_snomed_code")
    public String cluSnomedCode;

    @SerializedName("TEST")
    public Test test;

    public static class Test {
        public String name;

        @SerializedName("loinc_code")
        public String loincCode;

        @SerializedName("procedure_code")
        public String procedureCode;

        @SerializedName("procedure_type_id")
        public String procedureTypeId;
    }



    /**
     * transient, so Gson never fills it; it stays "" until client code sets it.
     */
    public transient String displayDate = "";

}
