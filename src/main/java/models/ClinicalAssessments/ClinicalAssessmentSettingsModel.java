/*
 * Holds the shared settings that feed the clinical assessment filters: lists of status, type and
 * signed-value options as MetaKeyValue pairs. setList installs a loaded response, and the isValid
 * checks tell callers which lists can be shown.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ClinicalAssessmentSettingsModel {

	public Response response = new Response();
	private static ClinicalAssessmentSettingsModel _instance;

	public static ClinicalAssessmentSettingsModel getInstance() {
		if ( _instance == null ) { _instance = new ClinicalAssessmentSettingsModel(); }
		return _instance;
	}

	/**
	 * A null argument is ignored, so the previously held instance stays in place.
	 */
	public static void setList(ClinicalAssessmentSettingsModel object) {
		if ( object != null ) {
			_instance = object;
		}
	}

	/**
	 * Reads the code from the shared instance rather than from this, so the answer follows
	 * whatever setList last installed.
	 */
	public boolean isValidResponse() {
		return ServiceUtil.isValidCode( _instance.response.code );
	}

	/**
	 * The list checks require a valid response first, so a failed response reports no options even
	 * if lists came with it.
	 */
	public boolean isValidStatusList() {
		return isValidResponse() && ListUtil.isValidArrayList( this.response.data.status );
	}

	public boolean isValidSignedList() {
		return isValidResponse() && ListUtil.isValidArrayList( this.response.data.signedValues );
	}

	public boolean isValidTypeList() {
		return isValidResponse() && ListUtil.isValidArrayList( this.response.data.types );
	}

	public class Response {

		@SerializedName( "code" )
		public String code;

		@SerializedName( "msg" )
		public String message;

		public Data data;

	}

	public class Data implements Serializable {

		public ArrayList<MetaKeyValue> status;
		public ArrayList<MetaKeyValue> types;
		/**
		 * The JSON key is signed_values; status and types use their own names as keys.
		 */
		@SerializedName( "signed_values" )
		public ArrayList<MetaKeyValue> signedValues;

	}
}
