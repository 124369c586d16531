/*
 * Bundles the values one eRx flow needs (selected strength, directions, medication, requested
 * drug, patient, several identifiers, denial comments and flags) into one Serializable object
 * filled by a single static factory.
 */
package fragments.eRx.models;

import java.io.Serializable;

import models.Patient;

import org.json.JSONObject;

public class ErxDirectModel implements Serializable {
	public Strength selectedStrength;
	public String direction;
	/**
	 * An int code whose meaning is set by callers; this class never reads it.
	 */
	public int option;
	public String refillMedId;
	public ERXMedication medication;
	public RxSigRequested.Drug requestedRx;
	public String pidForDeny;
	public String nonDoseSpotPID;
	public String reqRecopId;
	public String provRecopId;
	public String denialComments;
	public String searchedMedName;
	public String searchedMedStrength;
	public String recopiaId;
	public boolean isNewMed;
	public Patient patient;
	public JSONObject rxChParams;
	public String rxPresMedId;
	public String rxCUI;
	public String schedule;
	public boolean isPriorAuth;
	public boolean isFromSearch;

	/**
	 * Creates a new object on each call rather than a shared instance, and copies every one of the
	 * 22 arguments into the field of the same name without checks, so nulls pass straight through.
	 * Callers must keep the argument order exactly, since many neighbouring String parameters
	 * would accept a swapped value without a compile error.
	 */
	public static ErxDirectModel getInstance(Strength selectedStrength, String direction, int option, String refillMedId, ERXMedication medication, RxSigRequested.Drug requestedRx, String pidForDeny, String nonDoseSpotPID, String reqRecopId,
	                                         String provRecopId, String denialComments, String searchedMedName, String searchedMedStrength, String recopiaId, boolean isNewMed, Patient patient, JSONObject rxChParams, String rxPresMedId,
	                                         String rxCUI,String schedule, boolean isPriorAuth, boolean isFromSearch) {
		ErxDirectModel obj = new ErxDirectModel();
		obj.selectedStrength = selectedStrength;
		obj.direction = direction;
		obj.option = option;
		obj.refillMedId = refillMedId;
		obj.medication = medication;
		obj.requestedRx = requestedRx;
		obj.pidForDeny = pidForDeny;
		obj.nonDoseSpotPID = nonDoseSpotPID;
		obj.reqRecopId = reqRecopId;
		obj.provRecopId = provRecopId;
		obj.denialComments = denialComments;
		obj.searchedMedName = searchedMedName;
		obj.searchedMedStrength = searchedMedStrength;
		obj.recopiaId = recopiaId;
		obj.isNewMed = isNewMed;
		obj.patient = patient;
		obj.rxChParams = rxChParams;
		obj.rxPresMedId = rxPresMedId;
		obj.rxCUI = rxCUI;
		obj.schedule = schedule;
		obj.isPriorAuth = isPriorAuth;
		obj.isFromSearch = isFromSearch;

		return obj;
	}
}
