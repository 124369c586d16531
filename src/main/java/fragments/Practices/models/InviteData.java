/*
 * Holds one invitation as Gson maps it from JSON, with snake_case keys bound through
 * SerializedName; flags such as active, isPracticeAdmin and inviteActive are kept as strings, not
 * booleans.
 */
package fragments.Practices.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InviteData implements Serializable{
    private static final long serialVersionUID = 1L;

    public String id;
    public String active;
    public String email;
    public String phone;
    public String date;
    @SerializedName("user_type")
    public String userType;
    @SerializedName("extra_data")
    public ExtraData extraData;
    @SerializedName("practice_id")
    public String practiceId;
    @SerializedName("practice_name")
    public String practiceName;
    @SerializedName("invite_type")
    public String inviteType;
    @SerializedName("is_practice_admin")
    public String isPracticeAdmin;
    @SerializedName("invite_active")
    public String inviteActive;

    /**
     * Invitee name in its own JSON object; PracticeListModel.isValidExtraData checks that it is
     * present with a first name.
     */
    public static class ExtraData {
        @SerializedName("fname")
        public String firstName;
        @SerializedName("lname")
        public String lastName;
    }

}
