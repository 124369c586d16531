/*
 * Holds the shared filter criteria for clinical assessment lists: a chosen assessment, a keyword,
 * and the type, signed and status options. Each isValid check reports whether one criterion is
 * set, and isValidFilters reports whether any criterion is set.
 */
package models.ClinicalAssessments;

import fragments.CCM.PlanWizard.models.MetaKeyValue;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class ClinicalAssessmentFilterModel implements ClearAllModelsListener {
	private static ClinicalAssessmentFilterModel _instance;

	public ClinicalAssessmentItem assessment;
	public String		keyword;
	public MetaKeyValue type;
	public MetaKeyValue signed;
	public MetaKeyValue status;

	public static ClinicalAssessmentFilterModel getInstance() {
		if ( _instance == null ) { _instance = new ClinicalAssessmentFilterModel(); }
		return _instance;
	}

	@Override
	public boolean onClearData() {
		_instance = null;
		return true;
	}

	/**
	 * An assessment counts as set only when it is non-null and its code passes
	 * TextUtils.isValidValues.
	 */
	public boolean isValidAssessment() {
		return this.assessment != null && TextUtils.isValidValues( this.assessment.code );
	}

	public boolean isValidKeyword() {
		return TextUtils.isValidValues( this.keyword );
	}

	/**
	 * The option objects are checked by their key alone; a selected option with an invalid key
	 * counts as unset.
	 */
	public boolean isValidType() {
		return this.type != null && TextUtils.isValidValues( this.type.key );
	}

	public boolean isValidSigned() {
		return this.signed != null && TextUtils.isValidValues( this.signed.key );
	}

	public boolean isValidStatus() {
		return this.status != null && TextUtils.isValidValues( this.status.key );
	}

	/**
	 * Short-circuits at the first criterion that is set. It returns false only when all five are
	 * unset, as on the fresh instance that getInstance builds after onClearData.
	 */
	public boolean isValidFilters() {
		return isValidAssessment() || isValidStatus() || isValidType() || isValidKeyword() || isValidSigned();
	}
}
