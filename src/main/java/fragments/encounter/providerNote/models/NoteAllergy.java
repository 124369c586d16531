/*
 * Holds one allergy entry of a provider note as Gson maps it from JSON, plus a transient selection
 * flag that lives only on the client. An entry can be copied through the copy constructor or a
 * shallow clone, and two entries count as equal when their title and code match regardless of
 * case.
 */
package fragments.encounter.providerNote.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class NoteAllergy implements Serializable, Cloneable {

    public String id;
    public String code;
    @SerializedName("code_system")
    public String codeSystem;
    @SerializedName("first_word_is_code")
    public Integer firstWordIsCode;
    @SerializedName("status")
    public String status;
    @SerializedName("title")
    public String title;
    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("is_deleted")
    public boolean isDeleted;
    @SerializedName("snomed_code")
    public String snomedCode;
    public String section;

    /**
     * transient, so Gson skips it and Java serialization drops it, which means it is false again
     * after deserialization.
     */
    public transient boolean isChecked;


    public NoteAllergy(NoteAllergy obj) {
        this.code = obj.code;
        this.codeSystem = obj.codeSystem;
        this.firstWordIsCode = obj.firstWordIsCode;
        this.status = obj.status;
        this.title = obj.title;
        this.isDeleted = obj.isDeleted;
        this.isChecked = obj.isChecked;
        this.snomedCode = obj.snomedCode;
    }

    /**
     * Shallow copy through Object.clone; the String fields are shared, but Strings are immutable,
     * so reassigning a field on the copy never changes the original.
     */
    public NoteAllergy clone() {
        try {
            return (NoteAllergy) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Both titles and both codes pass through TextUtils.getValidText and are then compared
     * ignoring case, so "Penicillin"/"PCN" equals "penicillin"/"pcn"; status, flags and other
     * fields play no part.
     */
    public boolean equals(Object obj) {
        String str1 = TextUtils.getValidText(title);
        String str2 = TextUtils.getValidText(((NoteAllergy) obj).title);

        return str1.equalsIgnoreCase(str2) &&
                TextUtils.getValidText(code).equalsIgnoreCase(TextUtils.getValidText(((NoteAllergy) obj).code));
    }

    public class AllergyOptions {

        @SerializedName("Code")
        public String code;

        @SerializedName("CodeType")
        public String codeType;

        @SerializedName("RxCUI")
        public String rxCUI;

        @SerializedName("Name")
        public String name;
    }
}
