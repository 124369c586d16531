/*
 * Serializable record naming a patient, with a pid and a pages value. Gson maps "pname" to
 * patientName and uses the field names for the other two.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LinkedPagesInfo implements Serializable {

    @SerializedName("pname")
    public String patientName;
    public String pid;
    public String pages;

}
