/*
 * A clinical assessment option as parsed from JSON. Each option lists its allowed statuses, and
 * each status lists the reasons that can be given for it. The nested types override toString to
 * return their description or status text, via TextUtils.getValidText.
 */
package models.ClinicalAssessments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ClinicalAssessmentItem {

	public String id;
	public String pid;
	public String code;
	public String type;
	public String description;

	/**
	 * reason, reasonTitle, statusIndex and is_checked carry no SerializedName, so they keep their
	 * own names as JSON keys.
	 */
	public String		reason;
	public String		reasonTitle;
	public int			statusIndex;
	public boolean	is_checked;

	@SerializedName( "patient_assessment_id" )
	public String	patientAssessmentId;

	@SerializedName( "recorded_datetime" )
	public String	recordedDatetime;

	/**
	 * The JSON key statuses is read into this list, which is named status.
	 */
	@SerializedName( "statuses" )
	public ArrayList<AssessmentStatus>	status;

	public static class StatusReason implements Serializable {
		public String id;
		public String code;
		public String description;

		@Override
		public String toString() {
			return TextUtils.getValidText( this.description );
		}
	}

	public static class AssessmentStatus implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String status;

		@SerializedName( "findings" )
		public	ArrayList<StatusReason>	reasons;

		/**
		 * Delegates to ListUtil.isValidArrayList on the reasons read from the findings key.
		 */
		public boolean isValidReasons() {
			return ListUtil.isValidArrayList( this.reasons );
		}

		@Override
		public String toString() {
			return TextUtils.getValidText( this.status );
		}
	}

}
