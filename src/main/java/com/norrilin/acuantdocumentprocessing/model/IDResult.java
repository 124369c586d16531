/*
 * Builds an ID document result from a JSON response string. Top-level string fields are copied by
 * key. Each nested object (Subscription, Biographic, Classification, Device) and array (Alerts,
 * DataFields, Fields, Images, Regions) goes to its own model's factory only when Utils returns it,
 * so an absent section leaves its field null. A JSONException is printed and the object built so
 * far is returned.
 */
package com.norrilin.acuantdocumentprocessing.model;

import com.norrilin.acuantdocumentprocessing.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ID result.
 *
 * When raw data response has complete id data, the class return as id data.
 */
public class IDResult extends ProcessingResult {

	public String instanceID;
	public String authenticationSensitivity;
	public String engineVersion;
	public String libraryVersion;
	public String processMode;
	public String result;
	public String tamperResult;
	public String tamperSensitivity;
	public Subscription subscription;
	public Biographic biographic;
	public Classification classification;
	public Device device;
	public Alerts alerts;
	public DataFields dataFields;
	public Fields fields;
	public Images images;
	public Regions regions;

	/**
	 * Private; instances come only from initWithJsonString.
	 */
	private IDResult() { }
	
	/**
	 * Returns the partly built object on a JSONException; no error field is set here, so a bad
	 * string yields an object whose fields are all null.
	 */
	public static IDResult initWithJsonString(String jsonString) {
		IDResult result = null;
		try {
			result = new IDResult();
			JSONObject json = new JSONObject(jsonString);
			// The instance id is read from the JSON itself rather than passed in.
			result.instanceID = Utils.getStringValue(json, "InstanceId");
			result.authenticationSensitivity = Utils.getStringValue(json, "AuthenticationSensitivity");
			result.engineVersion = Utils.getStringValue(json, "EngineVersion");
			result.libraryVersion = Utils.getStringValue(json, "LibraryVersion");
			result.processMode = Utils.getStringValue(json, "ProcessMode");
			result.result = Utils.getStringValue(json, "Result");
			result.tamperResult = Utils.getStringValue(json, "TamperResult");
			result.tamperSensitivity = Utils.getStringValue(json, "TamperSensitivity");

			// tempJsonObject and tempArray are reused for each section, and each null check skips
			// a missing one.
			JSONObject tempJsonObject = Utils.getObjectValue(json, "Subscription");
			if(tempJsonObject!=null)
				result.subscription = Subscription.initWithJsonObject(tempJsonObject);
			tempJsonObject = Utils.getObjectValue(json, "Biographic");
			if(tempJsonObject!=null)
				result.biographic = Biographic.initWithJsonObject(tempJsonObject);
			tempJsonObject = Utils.getObjectValue(json, "Classification");
			if(tempJsonObject!=null)
				result.classification = Classification.initWithJsonObject(tempJsonObject);
			tempJsonObject = Utils.getObjectValue(json, "Device");
			if(tempJsonObject!=null)
				result.device = Device.initWithJsonObject(tempJsonObject);
			JSONArray tempArray = Utils.getArrayValue(json, "Alerts");
			if(tempArray!=null)
				result.alerts = Alerts.initWithJsonArray(tempArray);
			tempArray = Utils.getArrayValue(json, "DataFields");
			if(tempArray!=null)
				result.dataFields = DataFields.initWithJsonArray(tempArray);
			tempArray = Utils.getArrayValue(json, "Fields");
			if(tempArray!=null)
				result.fields = Fields.initWithJsonArray(tempArray);
			tempArray = Utils.getArrayValue(json, "Images");
			if(tempArray!=null)
				result.images = Images.initWithJsonArray(tempArray);
			tempArray = Utils.getArrayValue(json, "Regions");
			if(tempArray!=null)
				result.regions = Regions.initWithJsonArray(tempArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
