/*
 * Holds one fill-request response as parsed by Gson. Each field is bound to a JSON key by
 * @SerializedName, and the nested classes mirror nested JSON objects. Sig is used twice, for the
 * written and the dispensed sig, and RxProvider, RxPharmacy and RxPatient are reused from sibling
 * models. Apart from clone and the name builder in SourceProvider, the classes only carry data.
 * clone gives a shallow copy, so the nested objects are shared between the copy and the original.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

/******************************************************************************
 * <h1>Java class to handle response model of rx fill request</h1>
 * <p>
 * This class <b>RxFillResModel</b> bind the parsed response model of rx fill
 * request.
 * </p>
 */
public class RxFillResModel implements java.io.Serializable, Cloneable {

	/**
	 * Mirrors the FillStatusFormatted JSON object, keeping every value, status and reason code
	 * included, as the raw string from the response.
	 */
	public static class FillStatusFormatted {
		@SerializedName("FillNote")public String fillNote;
		@SerializedName("ReasonCode")public String reasonCode;
		@SerializedName("ReasonCodeDescription")public String reasonCodeDesc;
		@SerializedName("Status")public String status;
	}

	public static class SourceDrug {
		@SerializedName("SourceDrugDescription")public String	sourceDrugDesc;
		@SerializedName("SourceDrugNDCID")public String			sourceDrugNDCID;
	}
	
	public static class SourceProvider {
		@SerializedName("Address1")public String address1;
		@SerializedName("FirstName")public String fname;
		@SerializedName("LastName")public String lName;
		@SerializedName("MiddleName")public String mName;

		/**
		 * Builds the name by concatenation, adding each part only when TextUtils.isTextValid
		 * accepts it, with a leading space before the middle and last names. With fname "Ann", no
		 * middle name and lName "Lee" the result is "Ann Lee". If fname is rejected the result
		 * starts with a space, and with no valid part it is the empty string.
		 */
		public String getFullName() {
			String name="";
			
			if(TextUtils.isTextValid(fname))
				name = name + fname;
			
			if(TextUtils.isTextValid(mName))
				name = name + " " + mName;
			
			if(TextUtils.isTextValid(lName))
				name = name + " " + lName;
			
			return name;
		}

	}
	
	/**
	 * Mirrors the Drug object nested inside a Sig; identifiers such as NDCID, RxnormID and
	 * FirstDataBankMedID are held as strings, not numbers.
	 */
	public class Drug{

		@SerializedName("BrandName")		public String brandName;
		@SerializedName("BrandType")		public String brandType;
		@SerializedName("FirstDataBankMedID")		public String firstDataBankMedId;
		@SerializedName("Form")		public String form;
		@SerializedName("GenericName")		public String genericName;
		@SerializedName("LegendStatus")		public String legendStatus;
		@SerializedName("NDCID")		public String ndcid;
		@SerializedName("RcopiaID")		public String rcopiaId;
		@SerializedName("Route")		public String route;
		@SerializedName("RxnormID")		public String rxNormId;
		@SerializedName("RxnormIDType")		public String rxNormIdType;
		@SerializedName("Schedule")		public String schedule;
		@SerializedName("Strength")		public String strength;

	}
	
	public class Sig implements Serializable{
		@SerializedName("Action")		public String action;
		@SerializedName("Comments")		public String comments;
		@SerializedName("Dose")		public String dose;
		@SerializedName("DoseOther")		public String doseOther;
		@SerializedName("DoseTiming")		public String doseTiming;
		@SerializedName("DoseUnit")		public String doseUnit;
		@SerializedName("Drug")		public Drug drug;
		@SerializedName("Duration")		public String duration;
		/**
		 * SubstitutionPermitted is kept as a string, so any yes or no test is done on its text.
		 */
		@SerializedName("SubstitutionPermitted")		public String isSubsPermit;
		@SerializedName("MaximumDailyDose")		public String maxDailyDose;
		@SerializedName("MaximumDailyDoseUnit")		public String maxDailyDoseUnit;
		@SerializedName("OtherNotes")		public String otherNotes;
		@SerializedName("PatientNotes")		public String patNotes;
		@SerializedName("Quantity")		public String quantity;
		@SerializedName("QuantityUnit")		public String quantityUnit;
		@SerializedName("QuantityUnitCode")		public String quantityUnitCode;
		@SerializedName("Refills")		public String refills;
		@SerializedName("Route")		public String route;
		@SerializedName("SourceDrug")		public SourceDrug	sourceDrug;
		@SerializedName("WrittenDate")		public String writtenDate;
	}
	
	private static final long serialVersionUID = 1L;
	/*  all model objects  */
	@SerializedName("ds_medication_id")public String			dsMedId;
	@SerializedName("new_ds_medication_id")public String		newDsMedId;
	/**
	 * Filled from the JSON key SourceProvider, not Provider; the provider field below reads the
	 * Provider key into the richer RxProvider type.
	 */
	@SerializedName("SourceProvider")public SourceProvider		prescriber;
	@SerializedName("Provider")public RxProvider				provider;
	@SerializedName("Pharmacy")public RxPharmacy				pharmacy;
	@SerializedName("Patient")public RxPatient				patient;
	@SerializedName("SourcePatient")public RxPatient			sourcePatient;
	/**
	 * sig and sigDispensed share the Sig type but come from separate keys, Sig and SigDispensed,
	 * so either can be null independently of the other.
	 */
	@SerializedName("Sig")public Sig							sig;
	@SerializedName("SigDispensed")public Sig					sigDispensed;
	@SerializedName("FillDate")public String					fillDate;
	@SerializedName("LastUpdateDate")public String				lastUpdateDate;
	@SerializedName("NotificationID")public String				notifId;
	@SerializedName("FillStatusFormatted")public FillStatusFormatted fillStatusFormat;
	@SerializedName("primary_diagnosis_name")public String		primDiagName;
	@SerializedName("secondary_diagnosis_name")public String	secDiagName;
	
	@Override
	public RxFillResModel clone() {
		try{
			// Object.clone copies field references only, so sig, patient, pharmacy and the other
			// nested objects stay shared, and changing them through the copy changes the original.
			// The catch cannot trigger because the class implements Cloneable, and the exception
			// is rethrown unchecked so clone declares no checked exception.
			return (RxFillResModel) super.clone();
		}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
	}

}
