/*
 * Holds one provider record read from JSON by Gson: name parts, specialty, title, an availability
 * flag and a from/to time window, with the snake_case keys mapped by SerializedName.
 */
package fragments.TeleMedicine.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data class holding a Garvavo provider and its availability.
 */
@SuppressWarnings("unused")
public class GarvaVo implements Serializable, Cloneable
{
    @SerializedName("jid")
    public String jid;
    @SerializedName("user_id")
    public String userId;
    public String suffix;
    public String fname;
    public String mname;
    public String lname;
    public String specialty;
    public String title;
    public boolean available;
    @SerializedName("from_time")
    public String fromTime;
    @SerializedName("to_time")
    public String toTime;

    @Override
    public GarvaVo clone()
    {
        try
        {
            // Object.clone copies each field, and every field here is a String or a boolean, so
            // the copy shares no mutable state with the original.
            return (GarvaVo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
