/*
 * Keeps one shared list of clinical assessment items, created on demand by getInstance and
 * discarded by onClearData so that the next call starts afresh.
 */
package models.ClinicalAssessments;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddClinicalAssessmentsModel implements ClearAllModelsListener {
	private static AddClinicalAssessmentsModel _instance;

	/**
	 * Starts as null; nothing in this class creates the list.
	 */
	public ArrayList<ClinicalAssessmentItem> assessments;

	public static AddClinicalAssessmentsModel getInstance() {
		if ( _instance == null ) { _instance = new AddClinicalAssessmentsModel(); }
		return _instance;
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	public void isValidAssessments() {
		ListUtil.isValidArrayList( assessments );
	}

}
