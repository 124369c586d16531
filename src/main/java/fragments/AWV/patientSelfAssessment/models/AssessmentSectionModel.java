/*
 * Holds the list of assessment sections for a patient, each with a title, slug, review and saved
 * state and nested child sections, parsed from the data key of a response through Gson. One shared
 * instance is built lazily by getInstance and replaced by setList, and isValidData always inspects
 * that shared instance.
 */
package fragments.AWV.patientSelfAssessment.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class AssessmentSectionModel {
    private static AssessmentSectionModel instance = null;
    public Response response;

    public AssessmentSectionModel() {
        response = new Response();
    }

    public static AssessmentSectionModel getInstance() {
        if (instance == null)
            instance = new AssessmentSectionModel();

        return instance;
    }

    public void setList(AssessmentSectionModel model) {
        instance = model;
    }

    /**
     * Passes the shared instance's section list, not this object's, to ListUtil.isValidList.
     */
    public boolean isValidData() {
        return ListUtil.isValidList(getInstance().response.sectionList);
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<SectionData> sectionList;

        public Response() {
            sectionList = new ArrayList<>();
        }
    }

    public static class SectionData {
        public String id;
        public String title, slug;

        @SerializedName("provider_reviewed")
        public String providerReviewed;

        @SerializedName("is_saved")
        public boolean isSaved;

        /**
         * The children key nests SectionData inside SectionData, so a section tree can go to any
         * depth.
         */
        @SerializedName("children")
        public ArrayList<SectionData> subSectionList;

        public SectionData(){
            subSectionList = new ArrayList<>();
        }
    }
}
