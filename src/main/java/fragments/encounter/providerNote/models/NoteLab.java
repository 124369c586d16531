/*
 * Maps a lab section of a provider note from JSON, holding its section name, status and the tests
 * read from the "LabTests" key.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class NoteLab {

    public String section;
    public String status;


    @SerializedName("LabTests")
    public ArrayList<LabTest> labTestList;


    /**
     * Delegates to ListUtil.isValidArrayList, so the answer depends only on labTestList.
     */
    public boolean isValidLabTestes() {
        return ListUtil.isValidArrayList(labTestList);
    }

    /**
     * Inner class; the JSON key "observation_id" fills testId, not id.
     */
    public class LabTest {

        public String id;
        public String code;
        public String loinc;

        @SerializedName("short_desc")
        public String shortDesc;

        @SerializedName("long_desc")
        public String longDesc;

        @SerializedName("observation_id")
        public String testId;

        @SerializedName("test_instructions")
        public String testInstructions;

        @SerializedName("patient_instructions")
        public String patientInstructions;

        public String urgency;
        public String active;

        @SerializedName("clu_loinc")
        public String cluloinc;
    }
}
