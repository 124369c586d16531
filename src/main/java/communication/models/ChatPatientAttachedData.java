/*
 * Serializable bundle of patient data attached to a chat message: the patient, an encId, a uuid,
 * the data type and the list of shared records.
 */
package communication.models;

import fragments.Fax.models.PatientRecordDataModel;

import java.io.Serializable;
import java.util.ArrayList;

import models.Patient;

public class ChatPatientAttachedData implements Serializable {
    public Patient patient;
    public String encId;
    public String uuid;
    public String dataType;
    public ArrayList<PatientRecordDataModel.ShareData> dataList;

}
