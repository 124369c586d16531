/*
 * Holds one pharmacy record parsed from JSON by Gson. Every value, including flags such as
 * MailOrder, Is24Hour, Electronic and Deleted, is kept as a string. clone makes a shallow field
 * copy, and getFullAddress joins the address parts for display.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;
import util.utilities.Util;

public class RxPharmacy implements Serializable, Cloneable{
	private static final long serialVersionUID = 1L;
	/*  all model objects  */
	@SerializedName("NCPDPID")public String ncpdpid;
	@SerializedName("NPI") public String npi;
	@SerializedName("Name") public String name;
	@SerializedName("Level3") public String level3;
	@SerializedName("Address1") public String address1;
	@SerializedName("City") public String city;
	@SerializedName("State") public String state;
	@SerializedName("Zip") public String zip;
	@SerializedName("Phone") public String phone;
	@SerializedName("Fax") public String fax;
	@SerializedName("MailOrder") public String mailOrder;
	@SerializedName("RequiresEligibility") public String reqEligibility;
	@SerializedName("RcopiaID") public String rcopiaId;
	@SerializedName("pharmacy_type") public String pharmTypes;
	@SerializedName("Is24Hour") public String is24Hour;
	@SerializedName("RcopiaMasterID") public String rcopiaMasterId;
	@SerializedName("Electronic") public String isElectronic;
	@SerializedName("Deleted") public String deleted;

	@Override
	public RxPharmacy clone() {
		try{
			return (RxPharmacy) super.clone();
		}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
	}

	/**
	 * Unlike the patient and provider versions, there is no second address line. address1 is used
	 * as is, and city, state and zip are added through Util.appendStrCommaSpace only when
	 * TextUtils.isValidValues accepts them.
	 */
	public String getFullAddress(){
		String fullAddr = address1;
		if(TextUtils.isValidValues(city))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + city;
		if(TextUtils.isValidValues(state))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + state;
		if(TextUtils.isValidValues(zip))
			fullAddr = Util.appendStrCommaSpace(fullAddr) + zip;
		return fullAddr;
	}
}
