/*
 * Serializable user record read from JSON, where @SerializedName maps short keys such as fname,
 * lname, sex and DOB onto descriptive fields.
 */
package fragments.Calendar.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppointmentUser implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String pid;
    public String email;

    /**
     * The JSON key jid is exposed here as callingId.
     */
    @SerializedName("jid")
    public String callingId;

    public String specialty;

    @SerializedName("fname")
    public String firstName;

    @SerializedName("lname")
    public String lastName;
    public String title;
    public String suffix;

    @SerializedName("age")
    public String age;

    @SerializedName("sex")
    public String gender;

    @SerializedName("DOB")
    public String dob;
}
