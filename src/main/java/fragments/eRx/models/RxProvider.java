/*
 * Holds a prescriber record parsed from JSON by Gson, including license, DEA and identifier data,
 * and builds its display name and address. clone gives a shallow copy, so the nested License
 * object is shared with the original.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;
import util.utilities.Util;

public class RxProvider implements Serializable, Cloneable {

	public class License{
		@SerializedName("Number")	public String licenseNum;
		@SerializedName("ExpirationDate") 	public String	licenseExpdate;
		@SerializedName("State") 	public String licenseState;
	}

	private static final long serialVersionUID = 1L;
	/*  all model objects  */
	@SerializedName("Prefix")			public String prefix;
	@SerializedName("FirstName") 		public String fName;
	@SerializedName("LastName")			public String lName;
	@SerializedName("MiddleName")		public String mName;
	@SerializedName("Suffix")			public String suffix;

	@SerializedName("Address1")			public String address1;
	@SerializedName("Address2")			public String address2;
	@SerializedName("City")				public String city;
	@SerializedName("State")			public String state;
	@SerializedName("Zip")				public String zip;
	@SerializedName("EmailAddress")			public String email;
	@SerializedName("Cellular")			public String cellular;
	@SerializedName("HomePhone")		public String homePhone;
	@SerializedName("WorkPhone")		public String workPhone;
	@SerializedName("Sex")				public String sex;
	public String mrn;
	@SerializedName("Phone")			public String phone;
	@SerializedName("Communication")	public Object phones;

	@SerializedName("NightPhone")		public String nightPhone;
	@SerializedName("Fax")		public String fax;
	@SerializedName("DOB")		public String dob;
	@SerializedName("Specialization")		public String specialization;
	@SerializedName("RcopiaID")		public String rcopiaId;
	@SerializedName("ExternalID")		public String externalId;
	@SerializedName("RcopiaPracticeID")		public String rcopiaPracId;
	public String pid;
	@SerializedName("UPIN")		public String upin;
	@SerializedName("NPI")		public String npi;
	/**
	 * Typed as Object, so its structure is whatever Gson builds from the JSON.
	 */
	@SerializedName("ProviderIdentifier")		public Object providerIdentifier;

	@SerializedName("StateLicense")		public License license;

	@SerializedName("DEA")		public String dea;
	/**
	 * Number and ExpirationDate here are top-level keys of the provider object, separate from the
	 * same keys nested inside StateLicense.
	 */
	@SerializedName("Number")		public String number;
	@SerializedName("ExpirationDate")		public String expiryDate;



	@SerializedName("Username")		public String userName;

	@Override
	public RxProvider clone() {
		try{
			return (RxProvider) super.clone();
		}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
	}

	/**
	 * Uses only the first and last name and ignores middle name, prefix and suffix. fName "Ann"
	 * and lName "Lee" give "Ann Lee", while a rejected first name leaves a leading space, as in "
	 * Lee".
	 */
	public String getFullName(){
		String name = "";
		if(TextUtils.isTextValid(fName))
			name = fName;

		if(TextUtils.isTextValid(lName))
			name = name + " " + lName;
		return name;
	}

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
}
