/*
 * Remembers, as a lazily created singleton, the encounter type, template, location and date of
 * service chosen before an edit. It compares them with a saved EncounterData to build confirmation
 * text. The class does not register as a clear-data listener, so it is reset only when something
 * calls onClearData. The validity checks read the singleton while getChangeMsg compares the
 * receiver's own fields, so the two agree only when the method is called on getInstance().
 */
package fragments.encounter.providerNote.models;

import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;

import java.io.Serializable;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class AppendEncDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private static AppendEncDataModel _obj;
	public String encounterId;
	/**
	 * dateOfService starts empty and is compared with the encounter date as formatted by
	 * DateTimeUtil.getValidDateFormatAMPM.
	 */
	public String updateData = "0", dateOfService="";
	public EncType encType;
	public EncTemplate encTemplate;
	public EncLocation encLocation;
	
	public static AppendEncDataModel getInstance() {
		if (_obj == null) {
			_obj = new AppendEncDataModel();
		}
		return _obj;
	}

	public boolean onClearData() {
		_obj = null;

		return true;
	}
	
	public boolean isValidTemplate(){
		return getInstance().encTemplate!=null;
	}
	public boolean isValidEncType(){
		return getInstance().encType!=null;
	}
	public boolean isValidEncLocation(){
		// A location with a blank id counts as not chosen.
		return getInstance().encLocation!=null && TextUtils.isTextValid(getInstance().encLocation.id);
	}

	public String getEncTypeString() {
		if(getInstance().isValidEncType()){
			return getInstance().encType.toString();
		}
		return "";
	}

	public String getEncTemplateString() {
		if(getInstance().isValidTemplate()){
			return getInstance().encTemplate.toString();
		}
		return "";
	}

	public String getChangeMsg(EncounterData enc) {
		StringBuilder msg = new StringBuilder();
		boolean isReviewEsuperBill = false;
		// With no appointment (an id that is zero or blank) and a generated eSuperbill, only a
		// template change is reported; otherwise the result is an empty string.
		if ((TextUtils.isStringZero(enc.appointmentId) || !TextUtils.isTextValid(enc.appointmentId)) && enc.isGeneratedEsuperBill) {
			if(isValidTemplate() && !TextUtils.areTwoStringEqual(encTemplate.slug, enc.template)){
				return String.format("You are changing the template %s to %s Kindly review CPTs on eSuperbill.", encTemplate.title, enc.templateTitle);
			}
			return msg.toString();
		}else{
			// Fields are compared only for a positive appointment id; any other id falls through
			// to the empty result.
			if(TextUtils.isPositiveInt(enc.appointmentId)){
				String date = DateTimeUtil.getValidDateFormatAMPM(enc.date);
				if(!TextUtils.areTwoStringEqual(dateOfService, date)){
					msg.append("Date & Time").append(getDifStr(date, dateOfService));
				}
				if(isValidEncLocation() && !TextUtils.areTwoStringEqual(encLocation.id, enc.locationId)){
					// The separator is added only after an earlier change, so a location change
					// plus a type change reads "Location (From A To B) " then
					// Constants.COMMA_SPACE then "Encounter type (From C To D) ".
					msg.append(TextUtils.isTextValid(msg.toString())? Constants.COMMA_SPACE :"")
							.append("Location").append(getDifStr(encLocation.name, enc.getLocationString()));
				}
				if(isValidEncType() && !TextUtils.areTwoStringEqual(encType.slug, enc.encounterType)){
					msg.append(TextUtils.isTextValid(msg.toString())? Constants.COMMA_SPACE :"")
							.append("Encounter type").append(getDifStr(encType.type, enc.encounterTypeTitle));
				}
				if(isValidTemplate() && !TextUtils.areTwoStringEqual(encTemplate.slug, enc.template)){
					isReviewEsuperBill = true;
					msg.append(TextUtils.isTextValid(msg.toString())? Constants.COMMA_SPACE :"")
							.append("Encounter template").append(getDifStr(encTemplate.title, enc.templateTitle));
				}
				if(TextUtils.isTextValid(msg.toString())){
					// The joined change list fills both placeholders.
					String appointmentToUpdate = String.format("An appointment with %s is already associated with this encounter. Do you want to update %s of appointment as well", msg, msg);
					if(isReviewEsuperBill && enc.isGeneratedEsuperBill){
						appointmentToUpdate += " Kindly review CPTs on eSuperbill.";
					}
					return appointmentToUpdate;
				}
			}

		}
		return msg.toString();
	}

	private String getDifStr(String from, String to){
		return " (From "+from+" To "+to+") ";
	}

}
