/*
 * One consent question parsed from JSON, plus an answer and comments filled in locally. Those two
 * are transient, so Gson and Java serialization both skip them. clone makes a shallow copy, and
 * since every field is a String, each copy can be edited independently.
 */
package fragments.PatientEnrollment.CovidConsents.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class PatEnrConsentQuestionsData implements Serializable, Cloneable {

    @SerializedName("id")
    public String id;
    @SerializedName("question")
    public String question;
    @SerializedName("input")
    public String hasTextField;
    public transient String comments;
    public transient String answer;


    @Override
    public PatEnrConsentQuestionsData clone(){
        try {
            return (PatEnrConsentQuestionsData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // won't happen
        }
    }

    @Override
    public String toString() {
        // The string form is the question text passed through getValidText, with no other fields
        // included.
        return TextUtils.getValidText(question);
    }
}
