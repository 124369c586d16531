/*
 * Holds a patient's EDD record as a lazily created singleton; unlike the other models here, it
 * does not register for data clearing. For each dating method, the record keeps the source value,
 * the EDD derived from it and, for some methods, a week and day count. It also holds initial and
 * final EDD values and audit fields.
 */
package fragments.OBGynae.model;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class PatientEDDModel extends BaseModel {
    private static PatientEDDModel instance;
    /**
     * No constructor creates it, so response is null until setList installs a populated instance;
     * isValidData reads it directly.
     */
    public Response response;

    public static PatientEDDModel getInstance() {
        if (instance == null)
            instance = new PatientEDDModel();

        return instance;
    }

    public void setList(PatientEDDModel obj) {
        instance = obj;
    }

    /**
     * True when the singleton's response carries a PatientEDD, which is filled from the "data"
     * key.
     */
    public boolean isValidData() {
        return getInstance().response.patientEDD != null;
    }

    public class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public PatientEDD patientEDD;
    }

    public class PatientEDD {
        public String id;
        public String pid;

        /**
         * LMP group: lmp is the input and lmpEdd its EDD, with euWeek and euDays stored alongside
         * as week and day counts.
         */
        @SerializedName("lmp_edd")
        public String lmpEdd;
        @SerializedName("eu_week")
        public String euWeek;
        @SerializedName("eu_days")
        public String euDays;
        public String lmp;

        @SerializedName("conception_edd")
        public String conceptionEdd;
        @SerializedName("eg_week")
        public String egWeek;
        @SerializedName("eg_days")
        public String egDays;
        public String conception;

        @SerializedName("ultrasound_edd")
        public String ultrasoundEdd;
        @SerializedName("u_week")
        public String uWeek;
        @SerializedName("u_days")
        public String uDays;
        public String ultrasound;

        /**
         * The fhtw, quickaning and umbil groups each have an input and an EDD but no week or day
         * counts; cgWeek and cgDays stand without an input or EDD field.
         */
        @SerializedName("fhtw_edd")
        public String fhtwEdd;
        public String fhtw;

        @SerializedName("quickaning_edd")
        public String quickaningEdd;
        public String quickaning;

        @SerializedName("umbil_edd")
        public String umbilEdd;
        public String umbil;

        @SerializedName("cg_week")
        public String cgWeek;
        @SerializedName("cg_days")
        public String cgDays;

        @SerializedName("initial_exam_edd")
        public String initialExamEdd;
        @SerializedName("initial_exam")
        public String initialExam;

        @SerializedName("final_default_show")
        public String finalDefaultShow;
        @SerializedName("init_default_show")
        public String initDefaultShow;

        @SerializedName("initial_ultrasound_edd")
        public String initialUltrasoundEdd;
        @SerializedName("initial_ultrasound")
        public String initialUltrasound;

        @SerializedName("initial_edd")
        public String initialEdd;

        @SerializedName("final_edd")
        public String finalEdd;
        public String type;
        public String updated;
        public String created;
        @SerializedName("created_by")
        public String createdBy;
        @SerializedName("updated_by")
        public String updatedBy;
    }
}
