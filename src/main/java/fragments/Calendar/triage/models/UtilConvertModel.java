/*
 * Static converters that copy fields between a scheduler Appointment and an OakMedAppointment,
 * each building a new target object. The two directions copy different field sets, so converting
 * there and back does not restore every field.
 */
package fragments.Calendar.triage.models;

import fragments.Calendar.models.Appointment;
import fragments.Calendar.oakmed.models.OakMedAppointment;

import java.util.ArrayList;

import models.Patient;

import util.utilities.TextUtils;

public class UtilConvertModel {

    /*Return OakMedAppointment*/
    public static OakMedAppointment covertToOakMedAppointment(Appointment schedulerAppointment) {
        OakMedAppointment appointment = new OakMedAppointment();
        appointment.id = schedulerAppointment.id;
        appointment.callForSlot = true;
        appointment.locId = schedulerAppointment.locationId;
        if (TextUtils.isTextValid(schedulerAppointment.getProvider().id)) {
            appointment.providerId = schedulerAppointment.getProvider().id;
        }
        appointment.startTime = schedulerAppointment.startTime;
        appointment.endTime = schedulerAppointment.endDate;

        Patient patient = schedulerAppointment.getPatient();
        appointment.patPid = patient.pid;
        appointment.patFullName = patient.getPatientFullName();
        appointment.patDob = patient.DOB;
        appointment.patSex = patient.gender;
        appointment.age = patient.age;

        return appointment;
    }



    /*Return Appointment*/
    public static Appointment convertToAppointment(OakMedAppointment oakMedAppointment) {
        Appointment appointment = new Appointment();
        //Patient
        appointment.patients = new ArrayList<>(1);
        Patient patient = new Patient();
        patient.pid = oakMedAppointment.patPid;
        patient.age = oakMedAppointment.age;
        patient.dob = oakMedAppointment.patDob;
        patient.mrn = oakMedAppointment.patMRN;
        patient.gender = oakMedAppointment.patSex;
        patient.fullName = oakMedAppointment.patFullName;
        patient.setFname(oakMedAppointment.fname);
        patient.setLname(oakMedAppointment.lname);
        // The getter's result is kept unless it is valid text, in which case the raw field
        // replaces it; admissionLocType below follows the same rule.
        patient.admissionType = oakMedAppointment.getPatAdmissionType();
        if (TextUtils.isTextValid(patient.admissionType)) {
            patient.admissionType = oakMedAppointment.patAdmissionType;
        }
        patient.admissionLocType = oakMedAppointment.getPatAdmissionLocType();
        if (TextUtils.isTextValid(patient.admissionLocType)) {
            patient.admissionLocType = oakMedAppointment.patAdmissionLocType;
        }
        appointment.patients.add(patient);

        //Time
        appointment.startTimeAmPm = oakMedAppointment.startTimeAmPm;

        appointment.arrivedTime = oakMedAppointment.arrivedTime;

        //Status
        appointment.status = oakMedAppointment.status;
        appointment.totalTime = oakMedAppointment.totalTime;
        appointment.id = oakMedAppointment.id;

        return appointment;
    }
}
