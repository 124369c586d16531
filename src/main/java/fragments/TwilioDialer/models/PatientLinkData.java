/*
 * Plain holder pairing a patient with call minutes, CCM/RPM flags and comments.
 */
package fragments.TwilioDialer.models;

import models.Patient;

public class PatientLinkData {

    public Patient patient;
    public String callMinutes;
    public boolean isCCM;
    public boolean isRPM;
    public String comments;

}
