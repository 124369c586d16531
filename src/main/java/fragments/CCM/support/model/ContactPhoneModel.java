/*
 * Holds a contact's phone numbers as strings, with the JSON key work_ext read into workExt.
 */
package fragments.CCM.support.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactPhoneModel implements Serializable {

    public String phone;
    public String mobile;
    public String work;
    @SerializedName("work_ext")
    public String workExt;
}
