/*
 * Name parts, title, suffix, file and speciality title of a room's user, mapped by Gson from short
 * JSON keys such as fname, mname and lname.
 */
package talleVia.models;

import com.google.gson.annotations.SerializedName;

public class RoomUserModel {

    public String title;
    public String suffix;
    @SerializedName("fname")
    public String firstName;
    @SerializedName("mname")
    public String middleName;
    @SerializedName("lname")
    public String lastName;
    public String file;
    @SerializedName("speciality_title")
    public String specialityTitle;
}
