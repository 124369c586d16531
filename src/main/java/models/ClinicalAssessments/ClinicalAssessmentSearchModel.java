/*
 * Holds the shared result of a clinical assessment item search. setList replaces the held
 * instance, and isValidData checks that the response succeeded and returned items.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ClinicalAssessmentSearchModel {
	private static ClinicalAssessmentSearchModel _instance;

	public Response response = new Response();

	private ClinicalAssessmentSearchModel() {
	}

	public static ClinicalAssessmentSearchModel getInstance() {
		if ( _instance == null ) { _instance = new ClinicalAssessmentSearchModel(); }
		return _instance;
	}

	/**
	 * Replaces the shared instance, whichever instance this is called on.
	 */
	public void setList( ClinicalAssessmentSearchModel model ) {
		_instance = model;
	}

	/**
	 * Requires both a code accepted by ServiceUtil.isValidCode and a data list accepted by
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

		@SerializedName( "data" )
		public ArrayList<ClinicalAssessmentItem> data = new ArrayList<>();
	}

}
