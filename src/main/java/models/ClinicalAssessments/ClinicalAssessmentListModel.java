/*
 * Holds the shared, paged list of clinical assessment records loaded from a service. appendList
 * adds another loaded page to the list already held, and onClearData drops it.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ClinicalAssessmentListModel implements ClearAllModelsListener {
	private static ClinicalAssessmentListModel _instance;

	public Response response = new Response();

	private ClinicalAssessmentListModel() {
	}

	public static ClinicalAssessmentListModel getInstance() {
		if ( _instance == null ) { _instance = new ClinicalAssessmentListModel(); }
		return _instance;
	}

	/**
	 * The records are written into the static instance, not into this one, so that instance must
	 * exist (via getInstance) before this is called. A page is skipped unless its code passes
	 * ServiceUtil.isValidCode and its data passes ListUtil.isValidArrayList.
	 */
	public void appendList( ClinicalAssessmentListModel model ) {
		if ( ServiceUtil.isValidCode( model.response.code ) && ListUtil.isValidArrayList( model.response.data ) ) {
			ClinicalAssessmentListModel._instance.response.data.addAll( model.response.data );
		}
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	public class Response implements Serializable {
		@SerializedName( "code" )
		public String code;

		@SerializedName( "msg" )
		public String message;

		/**
		 * Pagination metadata sent with each page; appendList keeps the meta of the held instance
		 * and does not copy it from the new page.
		 */
		public	PaginationMetaModel	meta;
		@SerializedName( "data" )
		public ArrayList<ClinicalAssessment> data = new ArrayList<>();
	}

}
