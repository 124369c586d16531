/*
 * A single clinical assessment record for a patient, as parsed from JSON. SerializedName maps the
 * snake_case keys onto camelCase fields, and fields without the annotation keep their JSON names.
 * Two records count as equal when their codes match, ignoring case.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.TextUtils;

public class ClinicalAssessment implements Serializable {

	public	String id;
	public	String pid;
	public	String type;
	public	String code;
	public	String status;
	public	String active;
	public	String created;
	public	String updated;
	public	String encounter;
	public	String findings_id;
	public	String description;
	public	String findings_code;
	@SerializedName( "updated_by" )
	public	String updatedBy;
	@SerializedName( "created_by" )
	public	String createdBy;
	public	String findings_description;
	public	String clinical_assessment_id;

	/**
	 * Has no SerializedName, so it is read from a JSON key named checked, if the payload has one.
	 */
	public	boolean	checked;

	@SerializedName( "no_delete_reason" )
	public	String	noDeleteReason;

	@SerializedName( "can_delete" )
	public	boolean	canDelete;

	@SerializedName( "practice_id" )
	public	String	practiceId;

	public	boolean	signed;
	@SerializedName( "signed_value" )
	public	String	signedValue;
	@SerializedName( "recorded_datetime" )
	public	String	recordedDatetime;

	@SerializedName( "created_by_name" )
	public	String	createdByName;
	@SerializedName( "updated_by_name" )
	public	String	updatedByName;

	@SerializedName( "signed_by_name" )
	public	String	signedByName;

	/**
	 * The nested object under the clinical_assessment key, carrying the item's code, statuses and
	 * reasons.
	 */
	@SerializedName( "clinical_assessment" )
	public ClinicalAssessmentItem clinicalAssessmentItem;

	/**
	 * Both codes go through TextUtils.getValidText before being compared with equalsIgnoreCase.
	 * For example, records with codes "ab" and "AB" are equal even when their ids differ. Any
	 * other type of object is never equal.
	 */
	@Override
	public boolean equals( Object obj ) {
		if ( obj instanceof ClinicalAssessment ) {
			return TextUtils.getValidText( ( (ClinicalAssessment) obj ).code ).equalsIgnoreCase( TextUtils.getValidText( code ) );
		}
		return false;
	}
}
