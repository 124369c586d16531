/*
 * Gson-mapped detail record for one appointment: identifiers, type, role, timing, audit fields,
 * guests, call and link strings, plus a nested last and next appointment summary. Scalar values
 * stay strings as the server sends them, so callers must parse times, flags and ids themselves.
 * clone delegates to BaseModel's clone helper and returns the narrowed type.
 */
package fragments.Calendar.oakmed.models;

import com.google.gson.annotations.SerializedName;

import models.BaseModel;

public class OakMedAppointDetailDataModel extends BaseModel
{
	/**
	 * Fields without SerializedName map to JSON keys identical to their Java names.
	 */
	public String id;

	@SerializedName("dialogue_id")
	public String dialogId;

	public String title;

	@SerializedName("encounter_type")
	public String encType;

	@SerializedName("visit_type")
	public String visitType;

	@SerializedName("provider_role")
	public String provRole;

	public String description;

	public String duration;

	@SerializedName("start_time")
	public String startTime;

	@SerializedName("end_time")
	public String endTime;

	public String created;

	@SerializedName("created_by")
	public String createdBy;

	public String updated;

	@SerializedName("updated_by")
	public String updatedBy;

	public String status;

	public String comments;

	@SerializedName("is_recurring")
	public String isRecurring;

	@SerializedName("cat_id")
	public String catId;

	@SerializedName("practice_id")
	public String pracId;

	@SerializedName("location_id")
	public String locId;

	@SerializedName("internal_guest")
	public String intGuest;

	@SerializedName("external_guest")
	public String extGuest;

	@SerializedName("external_provider")
	public String extProvider;

	public String counter;

	/**
	 * Stays null when the response has no last_next_appointment object.
	 */
	@SerializedName("last_next_appointment")
	public LastNextAppointment lastNextAppointment;

	@SerializedName("conf_call")
	public String confCall;

	@SerializedName("health_conditions")
	public String healthConditions;

	@SerializedName("host_link")
	public String hostLink;

	@SerializedName("other_link")
	public String otherLink;

	@Override
	public OakMedAppointDetailDataModel clone()
	{
		return super.clone(this);
	}
}
