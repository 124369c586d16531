/*
 * Holds the shared result of saving clinical assessments. setList installs a parsed response,
 * isValidData checks for success with records, and onClearData drops the instance so the next
 * getInstance starts empty.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class SaveClinicalAssessmentModel implements ClearAllModelsListener {
	private static SaveClinicalAssessmentModel _instance;

	public Response response = new Response();

	private SaveClinicalAssessmentModel() {
	}

	public static SaveClinicalAssessmentModel getInstance() {
		if ( _instance == null ) { _instance = new SaveClinicalAssessmentModel(); }
		return _instance;
	}

	/**
	 * Replaces the shared instance, whichever instance this is called on.
	 */
	public void setList( SaveClinicalAssessmentModel model ) {
		_instance = model;
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	/**
	 * True only when the code passes ServiceUtil.isValidCode and data passes
	 * ListUtil.isValidArrayList.
	 */
	public boolean isValidData() {
		return ServiceUtil.isValidCode( this.response.code ) && ListUtil.isValidArrayList( this.response.data );
	}

	public class Response implements Serializable {
		@SerializedName( "code" )
		public String code;

		@SerializedName( "msg" )
		public String message;

		/**
		 * Unlike the other response models, this list has no default, so it stays null until a
		 * parsed response fills it.
		 */
		public ArrayList<ClinicalAssessment>	data;
	}

}
