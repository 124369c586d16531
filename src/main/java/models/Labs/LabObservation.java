/*
 * Gson- and Serializable-mapped lab test or observation, carrying order details, specimen data,
 * questions, results and file references. clone makes the shallow copies that AddLabOrderDataModel
 * uses. isAllMandatoryAnswered checks the attached questions, and toString gives the display
 * label.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import models.Labs.models.LabQuestionModel;

import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class LabObservation implements Serializable,Cloneable{
    /**
     * testId maps the JSON observation_id, separate from id. Some conversions in
     * AddLabOrderDataModel fill only one of the two.
     */
    @SerializedName("observation_id")
    public String testId;
    public String id;
    public String code;
    @SerializedName("long_desc")
    public String longDescription;

    public String desciption;

    @SerializedName("short_desc")
    public String shortDescription;
    public String type;
    public String urgency;
    public String units;
    public String date;
    public String volume;
    public String specimen;
    public String active;
    public String created;
    public String updated;
    public String updated_by;
    /**
     * Two separate flags: JSON "is_checked" fills is_checked, and "isChecked" fills isChecked.
     */
    public boolean is_checked;
    public boolean isChecked;
    @SerializedName("health_conditions")
    public String healthConditions;
    @SerializedName("health_conditions_objs")
    public ArrayList<ProblemData> healthConditionsObjects;
    @SerializedName("associate_diagnosis")
    public transient ArrayList<ProblemData> associateDiagnosis;

    public String diet;
    @SerializedName("specimen_value")
    public String specimenValue;
    public String codes;
    @SerializedName("volume_unit")
    public String volumeUnit;

    @SerializedName("collected_at")
    public String collectedAt;
    @SerializedName("created_by")
    public String createdBy;
    public String status;

    @SerializedName("has_result")
    public boolean hasResult;
    @SerializedName("patient_instructions")
    public String patientInstructions;

    @SerializedName("test_instructions")
    public String testInstructions;
    @SerializedName("lab_order_id")
    public String labOrderId;
    @SerializedName("result_datetime")
    public String resultDatetime;
    public ArrayList<LabQuestionModel> questions;
    @SerializedName("TestResults")
    public ArrayList<LabTestResult> testResults;
    @SerializedName("cpt_id")
    public String cptId;
    @SerializedName("range_max")
    public String rangeMax;
    @SerializedName("range_min")
    public String rangeMin;
    @SerializedName("can_save_results")
    public boolean canSaveResult;
    public RefusalDataModel refusal;
    @SerializedName("file_id")
    public String fileId;
    @SerializedName("file_title")
    public String fileTitle;
    @SerializedName("mime_type")
    public String mimeType;
    @SerializedName("radiology_practice_id")
    public String radiologyPracticeId;
    @SerializedName("specimen_collected_date")
    public String specimenCollectedDate = "";

    @Override
    public LabObservation clone(){
        try {
            // This is a shallow copy, so questions, testResults, healthConditionsObjects and
            // refusal stay shared between the copy and the source.
            return (LabObservation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The check returns true when there are no questions. Otherwise it returns false at the first
     * question whose isMandatory passes TextUtils.isValueOne and whose answered text is not valid.
     * For example, a mandatory answered question followed by a mandatory unanswered one gives
     * false, while optional questions are never checked.
     */
    public boolean isAllMandatoryAnswered(){
        if (ListUtil.isValidArrayList(questions)) {
            for(LabQuestionModel obj:questions){
                if(TextUtils.isValueOne(obj.isMandatory)){
                    if(!TextUtils.isTextValid(obj.answered)){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives the same "code - short description" label as ICDDataModel, built from code and
        // shortDescription.
        return TextUtils.getValidText(code) + " - " + TextUtils.getValidText(shortDescription);
    }
}
