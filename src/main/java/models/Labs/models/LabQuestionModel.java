/*
 * One lab order question with its key, a mandatory flag kept as text, and an attached
 * LabAnswersModel describing the accepted answer.
 */
package models.Labs.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class LabQuestionModel implements Serializable {

    public String id;

    public String question;

    @SerializedName("procedure_type_id")
    public String procedureTypeId;

    @SerializedName("question_key")
    public String questionKey;

    @SerializedName("is_mandatory")
    public String isMandatory;

    /**
     * Turns the textual isMandatory into a boolean through TextUtils.getBoolFromStr.
     */
    public boolean isRequired() {
        return TextUtils.getBoolFromStr(isMandatory);
    }

    public String answered;

    public LabAnswersModel answers;

    /**
     * The blank line below does not detach the annotation, which still maps field_type onto
     * fieldType.
     */
    @SerializedName("field_type")

    public String fieldType;

    public String toString() {
        return TextUtils.getValidText(question);
    }
}
