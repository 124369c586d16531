/*
 * Serializable record of a patient appointment, with Gson names for its snake_case fields.
 * encounterCreated is read from encounter_created and stays false unless set.
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientAppointments implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String status;

    @SerializedName("start_time")
    public String startTime;

    public String providers;

    @SerializedName("location_name")
    public String locationName;

    @SerializedName("encounter_created")
    public boolean encounterCreated;
}
