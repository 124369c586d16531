/*
 * Serializable, Gson-mapped appointment row carrying patient, provider, timing, recurrence,
 * encounter and AWV fields, nearly all as raw strings. Gson and Java serialization both skip
 * transient members such as isEdited and provider. The owning list model reads the edit flag, id
 * and isDeleted to choose which rows to show or send. Helper methods build display text from
 * whichever fields are filled, and validity checks decide whether a row holds enough data, with
 * different rules in OakMed mode.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.TriageComment;
import fragments.TaskAndAlert.models.TaskAndAlertModel;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class OakMedAppointment implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("awv_in_progress")
	public boolean awvInProgress;

	@SerializedName("checked_out_time")
	public String checkedOutTime;

	@SerializedName("completed_time")
	public String completedTime;

	@SerializedName("cancelled_reason")
	public String cancelReason;

	@SerializedName("cancelled_reason_text")
	public String cancelReasonText;

	@SerializedName("encounter_type")
	public String encType;

	@SerializedName("is_pan_patient")
	public String isPanPat;

	/**
	 * Starts as one space, and Gson keeps this default when follow_up_text is absent.
	 */
	@SerializedName("follow_up_text")
	public String encFollowUpText = " ";

	/**
	 * Set by setEdited and cleared by setUnedited; isEdited() also reports true when scheduling
	 * fields hold values.
	 */
	public transient boolean isEdited;

	public transient boolean isChecked = false;

	@SerializedName("room_name")
	public String roomName = "";

	@SerializedName("provider_visit_notes")
	public String proVisitNotes;

	/**
	 * A non-blank id marks a saved appointment, and the list model's getChangeDate and isEdited
	 * keep such rows even when they are flagged deleted.
	 */
	public String id;

	@SerializedName("appointment_type_id")
	public String calenderType;

	@SerializedName("patient_id")
	public String patId;

	public boolean callForSlot;

	@SerializedName("provider_id")
	public String providerId;

	public transient Provider provider;

	@SerializedName("last_awv_encounter_id")
	public String lastAWEncounterId = "";

	@SerializedName("last_awv_case_id")
	public String lastAwvCaseId = "";

	public String title;

	public String comments;

	public String duration;

	@SerializedName("duration_formated")
	public String durationFormatted;

	public String status;

	@SerializedName("patient_name")
	public String patName;

	@SerializedName("patient_cell")
	public String patCell;

	/**
	 * Has no SerializedName, so it maps to a DOB key; patient_dob fills patDob instead.
	 */
	public String DOB;

	@SerializedName("patient_dob")
	public String patDob;

	@SerializedName("patient_email")
	public String patEmail;

	@SerializedName("patient_contact")
	public String patContact;

	@SerializedName("patient_phone")
	public String patPhone;

	@SerializedName("patient_sex")
	public String patSex;

	@SerializedName("patient_pid")
	public String patPid;

	@SerializedName("patient_notes")
	public String patNotes;

	@SerializedName("provider_name")
	public String provName;

	@SerializedName("provider_phone")
	public String provPhone;

	@SerializedName("provider_phonecell")
	public String provPhoneCell;

	@SerializedName("start_time")
	public String startTime;

	@SerializedName("end_time")
	public String endTime;

	@SerializedName("provider_email")
	public String provEmail;

	@SerializedName("provider_role")
	public String providerRole;

	@SerializedName("role_color")
	public String roleColor;

	@SerializedName("startTime_ampm")
	public String startTimeAmPm;

	@SerializedName("arrived_time")
	public String arrivedTime;

	public String patEligibility;

	@SerializedName("is_recurring")
	public String isRecurring;

	@SerializedName("visit_reason")
	public String visitReason;

	@SerializedName("visit_type")
	public String visitType;

	@SerializedName("visit_type_title")
	public String visitTypeTitle;

	@SerializedName("reason_title")
	public String reasonTitle;

	@SerializedName("practice_id")
	public String practiceId;

	@SerializedName("week_days")
	public String weekDays;

	@SerializedName("repeat_frequency")
	public String repeatFrequency;

	@SerializedName("repeat_unit")
	public String repeatUnit;

	@SerializedName("repeat_until")
	public String repeatUntil;

	@SerializedName("repeat_until_val")
	public String repeatUntilVal;

	@SerializedName("location_id")
	public String locId;

	@SerializedName("awv_status")
	public String awvStatus;

	@SerializedName("awv_wizard_status")
	public String awvWizardStatus;

	@SerializedName("awv_subsequent_date")
	public String awvSubsequentDate;

	@SerializedName("awv_initial_date")
	public String awvInitialDate;

	@SerializedName("awv_welcome_date")
	public String awvWelcomeDate;

	@SerializedName("location_name")
	public String locName;

	/**
	 * The value "1" marks deletion, and getDate in the list model always drops such rows.
	 */
	@SerializedName("is_deleted")
	public String isDeleted;

	@SerializedName("notify_user")
	public String notifyUser;

	@SerializedName("updated_by")
	public String updatedBy;

	@SerializedName("created_by")
	public String createdBy;

	public String date;

	public ArrayList<Provider> providers;

	public String time;

	public String description;

	public String created;

	public String fname;

	public String lname;

	public String mname;

	public String age;

	@SerializedName("full_name")
	public String patFullName;

	public String patMRN;

	@SerializedName("triage_label")
	public String triageLabel;

	@SerializedName("triage_label_color")
	public String triageLabelColor;

	public String displayTimer;

	public String displayTimerColor;

	@SerializedName("total_time")
	public String totalTime;

	// Additional parameters for oakmed related calendar.
	@SerializedName("encounter_id")
	public String encId;

	@SerializedName("encounter_status")
	public String encStatus;

	@SerializedName("encounter_dos")
	public String encDate;

	@SerializedName("encounter_type_title")
	public String encounterTypeTitle;

	@SerializedName("encounter_type_awv")
	public boolean encTypeAwv;

	@SerializedName("encounter_type_color")
	public String encTypeColor;

	@SerializedName("encounter_type_text_color")
	public String encTypeTxtColor;

	@SerializedName("appointment_status_color")
	public String statusColor;

	@SerializedName("appointment_status_text_color")
	public String statusTextColor;

	// For internal use only to identify what kind of call is being made.
	public transient boolean scrollForAPICall = false;

	public String encounter;

	/**
	 * Uses only the first triage comment followed by a newline, and returns an empty string when
	 * commentHistoryValid fails.
	 */
	public String getCommentsHistory()
	{
		StringBuilder builder = new StringBuilder("");

		if (commentHistoryValid())
		{
			builder.append(commentHistory.get(0).comment).append(Constants.NEW_LINE);
		}

		return builder.toString();
	}

	@SerializedName("triage_history")
	public ArrayList<TriageComment> commentHistory;

	public boolean commentHistoryValid()
	{
		return ListUtil.isValidList(commentHistory);
	}

	/**
	 * encId must pass isPositiveInt, so "0" or a blank id counts as no encounter.
	 */
	public boolean isValidEnc()
	{
		return TextUtils.isPositiveInt(encId);
	}

	public boolean isValidAWVEnc()
	{
		return TextUtils.isPositiveInt(lastAWEncounterId);
	}

	/**
	 * The match ignores case, so "Signed" or "SIGNED" also count.
	 */
	public boolean isEncSigned()
	{
		return TextUtils.areTwoStrEqIgnore(encStatus, "signed");
	}

	/**
	 * True when the flag is set or when any of time, startTime, providerId or the three recurrence
	 * fields holds a value. A row with only a time filled therefore counts as edited even if
	 * setEdited was never called.
	 */
	public boolean isEdited()
	{
		return isEdited ||
			TextUtils.isAnyValidValues(time, startTime, providerId, repeatFrequency, repeatUnit, repeatUntilVal);
	}

	/**
	 * Outside OakMed mode, date, time, providerId and visitType are all required. In OakMed mode
	 * time is not required, and either providerRole or providerId may accompany date and
	 * visitType; for example, date plus role "MD" plus a visit type passes without a providerId.
	 */
	public boolean hasValidData()
	{
		if (!AppData.getInstance().isOakMed())
		{
			return TextUtils.isValidValues(date, time, providerId, visitType);
		}

		else
		{
			return TextUtils.isValidValues(date, providerRole, visitType) ||
				TextUtils.isValidValues(date, providerId, visitType);
		}
	}

	/**
	 * Prefers the server title; otherwise it formats the raw visitType and capitalises its first
	 * letter, and it returns an empty string when neither is set.
	 */
	public String getVisitType()
	{
		if (TextUtils.isTextValid(visitTypeTitle))
		{
			return visitTypeTitle;
		}

		else if (TextUtils.isTextValid(visitType))
		{
			return TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(visitType));
		}

		return "";
	}

	/**
	 * Joins the reason and its text with an HTML line break, so "Sick" and "Fever" give
	 * "Sick<br>Fever". Either value alone is returned as is, and neither gives an empty string.
	 */
	public String getCancelReason()
	{
		if (TextUtils.isTextValid(this.cancelReason))
		{
			String cancelReason = this.cancelReason;
			if (TextUtils.isTextValid(cancelReasonText))
			{
				cancelReason += "<br>" + cancelReasonText;
			}

			return cancelReason;
		}

		else if (TextUtils.isTextValid(cancelReasonText))
		{
			return this.cancelReasonText;
		}

		return "";
	}

	/**
	 * Only rows whose isPanPat reads as true get a value: pan itself, or the word "Patient" when
	 * pan is zero or blank. All other rows get an empty string.
	 */
	public String getPan()
	{
		if (TextUtils.getBoolFromStr(this.isPanPat))
		{
			return !TextUtils.isStringZero(pan) && TextUtils.isTextValid(pan) ? pan : "Patient";
		}

		return "";
	}

	/**
	 * Shallow copy from Object.clone, so lists and nested objects such as providers,
	 * commentHistory, admission and tasks are shared with the original.
	 */
	@Override
	public OakMedAppointment clone()
	{
		try
		{
			return (OakMedAppointment) super.clone();
		}

		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * The role must be "MD", ignoring case.
	 */
	public boolean isProvider()
	{
		return TextUtils.areTwoStrEqIgnore(this.providerRole, "MD");
	}

	public void setEdited()
	{
		this.isEdited = true;
	}

	public void setUnedited()
	{
		this.isEdited = false;
	}

	/**
	 * Takes the date part of startTime, meaning the text before the first space, so "2017-04-22
	 * 07:30:00" gives "2017-04-22". It falls back to the date field, and when neither is set it
	 * passes startTime's own value on.
	 */
	public Long getDateMilli()
	{
		String date = this.startTime;
		if (TextUtils.isTextValid(date))
		{
			String[] split = date.split(" ");
			date = split[0];
		}

		else if (TextUtils.isTextValid(this.date))
		{
			date = this.date;
		}

		return DateTimeUtil.getTimeToMilli(date);
	}

	// startTime and endTime hold date and time, e.g. 2017-04-22 07:30:00
	public String getTimeAndSlot()
	{
		// With startTime set, splits start and end at the space, so "2017-04-22 07:30:00" becomes
		// a date and "07:30:00", and appends both times through convertTimeAMPM. Otherwise it uses
		// the date and time fields, and endTime must be set whenever startTime is.
		String timeAndSlot = "";

		if (TextUtils.isTextValid(startTime))
		{
			String[] startTime = this.startTime.split(" ");
			String[] endTime = this.endTime.split(" ");
			timeAndSlot = DateTimeUtil.getDisplayDate(startTime[0]);
			if (startTime.length > 1)
			{
				timeAndSlot += " " + DateTimeUtil.convertTimeAMPM(startTime[1]);
			}

			if (endTime.length > 1)
			{
				timeAndSlot += " - " + DateTimeUtil.convertTimeAMPM(endTime[1]);
			}
		}

		else
		{
			if (TextUtils.isTextValid(date))
			{
				timeAndSlot = DateTimeUtil.getDisplayDate(date);
			}

			// When there is no date, the result begins with a space before the time.
			if (TextUtils.isTextValid(time))
			{
				timeAndSlot += " " + DateTimeUtil.convertTimeFormat(time, true);
			}
		}

		return timeAndSlot;
	}

	public String getAppointDateTime(boolean forDate)
	{
		String dateTime = "";
		String date = this.startTime;

		if (!TextUtils.isTextValid(date))
		{
			if (TextUtils.isTextValid(date))
			{
				date = this.date + " " +
					TextUtils.getValidText(date);
			}

			else
			{
				date = this.date;
			}
		}

		// Formats the chosen value with getValidDateFormatAMPM, and the result stays empty when
		// nothing is set; forDate then keeps only the text before the first space.
		if (TextUtils.isTextValid(date))
		{
			dateTime = DateTimeUtil.getValidDateFormatAMPM(date);
		}

		if (forDate && dateTime.contains(" "))
		{
			return dateTime.split(" ")[0];
		}

		return dateTime;
	}

	public boolean isValidRole()
	{
		return TextUtils.isTextValid(providerRole);
	}

	/**
	 * Checks in order: the server's roleColor, then the color of the first bulk role in the shared
	 * AppointSettingModel whose title matches providerRole ignoring case, then a fixed default hex
	 * color.
	 */
	public String getRoleColor()
	{
		if (TextUtils.isTextValid(roleColor))
		{
			return roleColor;
		}

		if (AppointSettingModel.getInstance().isValidRoles())
		{
			for (AppointSettingModel.ProviderRole role : AppointSettingModel.getInstance().response.data.bulkAppointmentRoles)
			{
				if (TextUtils.areTwoStrEqIgnore(providerRole, role.title))
				{
					return role.color;
				}
			}
		}

		return "#018BBA";
	}

	/**
	 * Builds a new Provider on each call from providerId, provName, locId and locName, and neither
	 * reads nor sets the transient provider field.
	 */
	public Provider getProvider()
	{
		Provider provider = new Provider();
		provider.id = this.providerId;
		provider.name = this.provName;
		provider.locationId = this.locId;
		provider.locationName = this.locName;

		return provider;
	}

	public boolean isValidComment()
	{
		return TextUtils.isTextValid(comments);
	}

	public boolean isValidAlert()
	{
		return TextUtils.isTextValid(patNotes);
	}

	public boolean isValidNotes()
	{
		return TextUtils.isTextValid(proVisitNotes);
	}

	/**
	 * Compares toString output, so only the fields listed there count; two rows that differ only
	 * in patName compare equal. The argument must not be null.
	 */
	public boolean isNotEqual(OakMedAppointment mBackAppointment)
	{
		return !toString().equals(mBackAppointment.toString());
	}

	/**
	 * This field list is the equality key for isNotEqual, so changing it changes what counts as an
	 * edit.
	 */
	@Override
	public String toString()
	{
		return "OakMedAppointment{" +
			"title='" + title + '\'' +
			", comments='" + comments + '\'' +
			", duration='" + duration + '\'' +
			", status='" + status + '\'' +
			", startTime='" + startTime + '\'' +
			", endTime='" + endTime + '\'' +
			", providerRole='" + providerRole + '\'' +
			", encType='" + encType + '\'' +
			", visitReason='" + visitReason + '\'' +
			", visitType='" + visitType + '\'' +
			", patPid='" + patPid + '\'' +
			", time='" + time + '\'' +
			", isRecurring='" + isRecurring + '\'' +
			", repeatFrequency='" + repeatFrequency + '\'' +
			", repeatUnit='" + repeatUnit + '\'' +
			", weekDays='" + weekDays + '\'' +
			", repeatUntil='" + repeatUntil + '\'' +
			", repeatUntilVal='" + repeatUntilVal + '\'' +
			", calenderType='" + calenderType + '\'' +
			", providerId='" + providerId + '\'' +
			'}';
	}

	/**
	 * Checks the encounter field, whereas isValidEnc checks encId.
	 */
	public boolean isValidEncId()
	{
		return TextUtils.isPositiveInt(encounter);
	}

	public boolean isEncStatusCheck()
	{
		// Applies the same signed test as isEncSigned, but only once encId is a positive integer.
		if (isValidEnc())
		{
			return TextUtils.areTwoStrEqIgnore(encStatus, "signed");
		}

		return false;
	}

	@SerializedName("medicare_id")
	public String medicareId;

	@SerializedName("medicare_enrollment_date")
	public String medicareEnrollmentDate;

	public String pan;

	/**
	 * Reads the nested admission object rather than the patAdmissionType field, and returns an
	 * empty string when admission or its type is missing.
	 */
	public String getPatAdmissionType()
	{
		if (null != admission && TextUtils.isTextValid(admission.admissionType))
		{
			return admission.admissionType;
		}

		return "";
	}

	public String getPatAdmissionLocType()
	{
		if (null != admission && TextUtils.isTextValid(admission.admissionLocType))
		{
			return admission.admissionLocType;
		}

		return "";
	}

	public Admission admission;

	public String patAdmissionType;

	public String patAdmissionLocType;

	public TaskAndAlertModel tasks;

	public boolean isValidTasks()
	{
		return tasks != null;
	}

	public boolean isAWVEncCompleted()
	{
		// awvStatus goes through getValidText before a case-insensitive match with "complete".
		return TextUtils.areTwoStrEqIgnore(TextUtils.getValidText(awvStatus), "complete");
	}

	/**
	 * Needs the encTypeAwv flag and an enrollment date other than the empty-date constant. The
	 * date is read only when the flag is true, and it must then be non-null.
	 */
	public boolean isEncTypeAwv()
	{
		return encTypeAwv && !medicareEnrollmentDate.equalsIgnoreCase(Constants.DEFAULT_SERVER_EMPTY_DATE);
	}
}
