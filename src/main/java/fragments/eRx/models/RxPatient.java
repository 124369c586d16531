/*
 * Extends the shared Patient model with the fields of an eRx patient object and turns them into
 * display strings. Fields are bound to JSON keys by @SerializedName, and the helper methods read
 * them together with fullName and DOB inherited from Patient. isValidInsurance guards the two
 * insurance helpers against a missing InsuranceList wrapper or Insurance entry.
 * getPatientObservations returns formatted weight and height text.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import models.Patient;

import util.ConversionUtil;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;

public class RxPatient extends Patient implements Cloneable {

	private static final long serialVersionUID = 1L;
	/*  all model objects  */
	@SerializedName("Prefix") public String prefix;
	@SerializedName("FirstName") public String fName;
	@SerializedName("LastName") public String lName;
	@SerializedName("MiddleName") public String mName;
	@SerializedName("Suffix") public String suffix;

	@SerializedName("Address1")	public String address1;
	@SerializedName("Address2")	public String address2;
	@SerializedName("City") public String city;
	@SerializedName("State") public String state;
	@SerializedName("Zip") public String zip;
	@SerializedName("EmailAddress")
	public String email;
	@SerializedName("Cellular")
	public String cellular;
	@SerializedName("HomePhone")
	public String homePhone;
	@SerializedName("WorkPhone")
	public String workPhone;
	@SerializedName("Phone")
	public String phone;

	/**
	 * Typed as Object, so Gson fills it with whatever generic structure the JSON holds, such as a
	 * map or a list, and callers must inspect it.
	 */
	@SerializedName("Communication")
	public Object phones;
	@SerializedName("ExternalID")
	public String externalId;

	@SerializedName("RelationshipToCardholder")
	public String relToCardHolder;

	@SerializedName("RcopiaID")
	public String rcopiaId;
	@SerializedName("RcopiaPracticeID")
	public String rcopiaPracId;
	@SerializedName("pharmacy_rcopia_id")
	public String pharmRcopiaId;

	@SerializedName("Sex")
	public String sex;

	@SerializedName("Height")
	public String height;
	@SerializedName("HeightObservedDate")
	public String heightObservedDate;
	@SerializedName("HeightUnit")
	public String heightUnit;

	@SerializedName("Weight")
	public String weight;
	@SerializedName("WeightObservedDate")
	public String weightObservedDate;
	@SerializedName("WeightUnit")
	public String weightUnit;

	/**
	 * InsuranceList is read as a single object wrapping one Insurance entry, not as an array.
	 */
	public class InsuranceListObj {

		@SerializedName("Insurance")	public Insurance insurance;
	}

	public class Insurance{
		@SerializedName("PbmName")	public String pbmName;
		@SerializedName("PlanName") 	public String planName;
		@SerializedName("PolicyNumber") 	public String policyNumber;
	}
	
	@SerializedName("InsuranceList")
	public InsuranceListObj insuranceListObj;

	public boolean isValidInsurance() {
		return insuranceListObj != null && insuranceListObj.insurance != null;
	}


	@Override
	public RxPatient clone() {
		try{
			return (RxPatient) super.clone();
		}catch(Exception e){throw new RuntimeException(e);}
	}

	/**
	 * A valid inherited fullName wins. Otherwise prefix, first, middle, last and suffix are joined
	 * with spaces, each skipped when TextUtils.isTextValid rejects it. When the prefix is skipped,
	 * the first name is appended with a leading space to whatever getValidText returned.
	 */
	public String getFullName(){
		String name = TextUtils.getValidText(fullName);
		if(!TextUtils.isTextValid(name)){
			if(TextUtils.isTextValid(prefix))
				name = prefix;

			if(TextUtils.isTextValid(fName))
				name = name + " " + fName;

			if(TextUtils.isTextValid(mName))
				name = name + " " + mName;

			if(TextUtils.isTextValid(lName))
				name = name + " " + lName;
			if(TextUtils.isTextValid(suffix))
				name = name + " " + suffix;
		}

		return name;
	}

	/**
	 * Uses the same fallback as getFullName but leaves out the middle name, checks parts with
	 * TextUtils.isValidValues and joins them through Util.appendStrSpace.
	 */
	public String getFullNameWithTitle(){
		String name = TextUtils.getValidText(fullName);
		if(!TextUtils.isTextValid(name)){

			if(TextUtils.isValidValues(prefix))
				name = prefix;

			if(TextUtils.isValidValues(fName))
				name = Util.appendStrSpace(name) + fName;

			if(TextUtils.isValidValues(lName))
				name = Util.appendStrSpace(name) + lName;
			if(TextUtils.isValidValues(suffix))
				name = Util.appendStrSpace(name) + suffix;
		}
		
		return name;
	}

	/**
	 * The comma is added only when a gender text was produced. With no valid sex the result is DOB
	 * alone, and with neither value it is empty.
	 */
	public String getFormattedSexDob(){
		String sexDob  = "";
		if(TextUtils.isValidValues(sex))
			sexDob = Util.getGender(sex);
		if(TextUtils.isValidValues(DOB))
			sexDob = sexDob + (TextUtils.isValidValues(sexDob)?", ":"") + DOB;
		return  sexDob;
	}
	
	/**
	 * Gives the pbmName followed by the plan in parentheses: pbmName "A" and planName "B" give "A
	 * (B)". With no valid pbmName the result is " (B)".
	 */
	public String getFormattedPayerName(){
		String payerName = "";
		if(isValidInsurance()){
			if(TextUtils.isTextValid(insuranceListObj.insurance.pbmName))
				payerName = insuranceListObj.insurance.pbmName;

			if(TextUtils.isTextValid(insuranceListObj.insurance.planName))
				payerName = payerName + " (" + insuranceListObj.insurance.planName +")";
		}
		return payerName;
	}
	
	/**
	 * Returns policyNumber as stored, which may still be null when the insurance object exists;
	 * only missing insurance gives the empty string.
	 */
	public String getPolicyNum(){
		String pNum = "";
		if(isValidInsurance())
			pNum = insuranceListObj.insurance.policyNumber;
		
		return pNum;
	}

	/**
	 * address1 is taken as is, with no validity check. Each later part is appended through
	 * Util.appendStrCommaSpace only when TextUtils.isValidValues accepts it.
	 */
	public String getFullAddress(){
		String fullAddr = address1;
		if(TextUtils.isValidValues(address2))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + address2;
		if(TextUtils.isValidValues(city))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + city;
		if(TextUtils.isValidValues(state))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + state;
		if(TextUtils.isValidValues(zip))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + zip;
		return fullAddr;
	}

	/**
	 * Weight comes first, then height on a new line added by Util.appendNewHtmlLine. Each value is
	 * passed through ConversionUtil and labeled with TextUtils.getDifferentColorText, and its
	 * observed date follows after " | " only when present.
	 */
	public String getPatientObservations(){
		String patientObservation = "";
		if(TextUtils.isValidValues(weight)){

			ConversionUtil.WeightLbsOz oz = ConversionUtil.kgToLbzOz(weight);

			patientObservation = TextUtils.getDifferentColorText("Weight" + Constants.COLON_SPACE, oz.toString());

			if(TextUtils.isValidValues(weightObservedDate))
				patientObservation = patientObservation + " | " + TextUtils.getDifferentColorText("Last Verified: ", weightObservedDate);
		}
		
		if(TextUtils.isValidValues(height)){

			ConversionUtil.LengthFeetInch inch = ConversionUtil.centimeterToFeetInches(height);

			patientObservation = Util.appendNewHtmlLine(patientObservation)
					+ TextUtils.getDifferentColorText("Height" + Constants.COLON_SPACE, inch.toString());

			if(TextUtils.isValidValues(heightObservedDate))
				patientObservation = patientObservation + " | " + TextUtils.getDifferentColorText("Last Verified: ", heightObservedDate);
		}
		
		return patientObservation;
	}
}
