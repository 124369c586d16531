/*
 * Keeps a lazily created singleton of the latest clinical response, whose data arrives untyped,
 * and turns that data into typed medication or allergy objects. setList installs a parsed instance
 * and then runs transformData. transformData serializes data back to JSON and parses an object as
 * ErxMedData, or, when EncounterUtil.mClinicalType is the allergy type, parses an array as a
 * PatientAllergy list. The query helpers check for missing data and empty lists before anything is
 * read. Helpers that go through getInstance() and helpers that read the receiver's fields agree
 * only when called on the singleton.
 */
package fragments.encounter.providerNote.models;

import activities.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import fragments.Allergies.models.PatientAllergy;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ErxMedData;
import fragments.eRx.models.MedicationInteraction;
import fragments.encounter.ClinicalDataKey;
import fragments.encounter.EncounterUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class EncClinicalModel implements ClearAllModelsListener {

	public Response response;
	private static EncClinicalModel _obj;
	public ArrayList<PatientAllergy> noteAllergies;
	public ErxMedData erxMedData;

	public static EncClinicalModel getInstance() {
		if (_obj == null) {
			_obj = new EncClinicalModel();
		}
		return _obj;
	}

	/**
	 * The constructor is public, and each new instance registers for clear-data callbacks.
	 */
	public EncClinicalModel() {
		response = new Response();
		BaseActivity.addClearDataListener(this);
	}
	public void setList(EncClinicalModel list) {
		_obj =list;
		transformData();
	}

	// Object data holds medication data, or an allergy list when the clinical type is allergy
	private void transformData() {
		// This runs after _obj has been replaced, so it inspects the newly installed response.
		if(!isValidData())
			return;
		Gson gson = GsonUtil.getGson();
		String data = GsonUtil.getStrFromObj(_obj.response.data);
		// An empty JSON array leaves both erxMedData and noteAllergies null.
		if(data.equals("[]"))
			return;
		if(data.startsWith("{")) {
			try {
				_obj.erxMedData = gson.fromJson(data, ErxMedData.class);
			}catch(Exception e){
				// A parse failure is only logged, and erxMedData stays unset.
				Logger.logException(e);
			}
		}else{
			// An array for any other clinical type stays untyped in response.data.
			if(EncounterUtil.mClinicalType.equalsIgnoreCase(ClinicalDataKey.ALLERGY)){
				try {
					Type listType = new TypeToken<List<PatientAllergy>>() {}.getType();
					_obj.noteAllergies = gson.fromJson(data, listType);
				}catch(Exception e){
					Logger.logException(e);
				}
			}
		}
	}

	@Override
	public boolean onClearData() {
		// Code and message are blanked first, so holders of the old instance no longer see the
		// previous status.
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		return true;
	}

	public class Response{
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;
		public Object data;
	}

	private boolean isValidAllergies(){
		return ListUtil.isValidList(getInstance().noteAllergies);
	}

	/**
	 * activeAllergies is tested with String.contains, so it is a string of ids such as "4,7". Each
	 * allergy found in it adds its code and Constants.COMMA, and the trailing comma is then
	 * removed. With no allergies the result is an empty string.
	 */
	public String getActiveAllergyCodes(String activeAllergies){
		StringBuilder codes = new StringBuilder("");
		if(isValidAllergies()){
			for(PatientAllergy allergy : getInstance().noteAllergies){
				if(activeAllergies.contains(allergy.id)){
					codes.append(allergy.code).append(Constants.COMMA);
				}
			}
		}
		return TextUtils.removeCommaFromEnd(codes.toString());
	}

	public boolean isValidData(){
		return getInstance().response.data!=null;
	}
	public boolean isValidAllergyData(){
		return getInstance().isValidMedData() && ListUtil.isValidList(getInstance().erxMedData.allergyInteractions);
	}

	public boolean isMedStatusFalse(){
		// True only for a failed status that also carries a non-blank message.
		return isValidMedData() && !erxMedData.status && TextUtils.isTextValid(erxMedData.msg);
	}
	public String getMedErrorMsg(){
		return isValidMedData() ? erxMedData.msg : "";
	}
	public boolean isValidMedData(){
		return erxMedData !=null;
	}
	public boolean isAnyMedAvailable(){
		return isValidMedData() && (ListUtil.isValidList(erxMedData.approvedMedication) || ListUtil.isValidList(erxMedData.pendingMedication) || ListUtil.isValidList(erxMedData.inactiveMedication));
	}
	public boolean isValidApproveMed(){
		return isValidMedData() && ListUtil.isValidList(erxMedData.approvedMedication);
	}

	public boolean isValidInActiveMed(){
		return isValidMedData() && ListUtil.isValidList(erxMedData.inactiveMedication);
	}

	public boolean isValidPendingMed(){
		return isValidMedData() && ListUtil.isValidList(erxMedData.pendingMedication);
	}

	public boolean isValidNewIds(){
		return isValidMedData() && ListUtil.isValidList(erxMedData.newlyAddedMedId);
	}

	private boolean isValidInteractions(){
		return getInstance().isValidMedData() && getInstance().erxMedData.interactions != null;
	}

	public boolean isValidPendingInteractions(){
		return getInstance().isValidData() && isValidInteractions() && ListUtil.isValidList(getInstance().erxMedData.interactions.pendingAlerts);
	}

	public String getSourceMsg(){
		return isValidMedData() && TextUtils.isTextValid(getInstance().erxMedData.interactionSourceMsg)? TextUtils.getValidText(getInstance().erxMedData.interactionSourceMsg) : "";
	}

	public boolean isValidActiveInteractions(){
		return getInstance().isValidData() && isValidInteractions() && ListUtil.isValidList(getInstance().erxMedData.interactions.activeAlerts);
	}

	/**
	 * Follows the same pattern as getActiveAllergyCodes, but uses approved medications and their
	 * rxnormDrugcode.
	 */
	public String getActiveMedCodes(String activeMeds){
		StringBuilder codes = new StringBuilder("");
		if(isValidApproveMed()){
			for(ERXMedication med : erxMedData.approvedMedication){
				if(activeMeds.contains(med.id)){
					codes.append(med.rxnormDrugcode).append(Constants.COMMA);
				}
			}
		}
		return TextUtils.removeCommaFromEnd(codes.toString());
	}

	/**
	 * Index 0 selects pending alerts and any other index selects active ones. The model's own list
	 * is returned, not a copy, or a fresh empty list when none is available.
	 */
	public static ArrayList<MedicationInteraction> getInteractionsList(int selectedIndex){
		ArrayList<MedicationInteraction> interactions = new ArrayList<>();
		if(selectedIndex == 0){
			if(EncClinicalModel.getInstance().isValidPendingInteractions())
				interactions = EncClinicalModel.getInstance().erxMedData.interactions.pendingAlerts;
		}else{
			if(EncClinicalModel.getInstance().isValidActiveInteractions())
				interactions = EncClinicalModel.getInstance().erxMedData.interactions.activeAlerts;
		}
		return interactions;
	}

	/**
	 * Results follow the order of ParseDataListModel's selected ids, matched case-insensitively
	 * against approved medications. Each match is added as med.clone(), and an id listed twice is
	 * added twice.
	 */
	public ArrayList<ERXMedication> getValidSectionMeds() {
		ArrayList<ERXMedication> medications = new ArrayList<>();
		if(isValidApproveMed()){
			List<String> selectedSectionMedIds = ParseDataListModel.getInstance().getClinicalMedId();
			for(String id : selectedSectionMedIds){
				for (ERXMedication med : erxMedData.approvedMedication){
					if(id.equalsIgnoreCase(med.id)){
						medications.add((ERXMedication) med.clone());
					}
				}
			}
		}
		return medications;
	}
}
