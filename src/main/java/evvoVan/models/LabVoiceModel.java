/*
 * Holds a patient list and a start and end date in one lazily created shared instance. Gson maps
 * the keys start_date and end_date to the two date fields, and patients stays null until assigned.
 */
package evvoVan.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

public class LabVoiceModel implements Serializable
{

    private static LabVoiceModel obj = null;
    private static final long serialVersionUID = 1L;
    public ArrayList<Patient> patients;
    @SerializedName("start_date")
    public String startDate;
    @SerializedName("end_date")
    public String endDate;

    public static LabVoiceModel getInstance() {
        if (obj == null) {
            obj = new LabVoiceModel();
            return obj;
        }
        return obj;
    }

    /**
     * Replaces the shared instance that later getInstance calls return, since obj is static.
     */
    public void setList(LabVoiceModel obj) {
        this.obj = obj;
    }

    private LabVoiceModel() {

    }

}
