/*
 * Holds one appointment-calendar entry as Gson maps it from JSON, and can copy itself field by
 * field. Fields with @SerializedName read the given JSON key. The others read a key equal to the
 * Java field name.
 */
package fragments.Case.model;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, boolean or int, so the shallow copy from clone gives an entry whose
 * fields can be reassigned without touching the source.
 */
public class ApptCalendar implements Cloneable {



	@SerializedName("id")
	public String id;

	@SerializedName("calender_type_id")
	public String calender_type_id;

	@SerializedName("practice_id")
	public String practiseID;

	@SerializedName("title")
	public String title;

	public String created;
	public String created_by;
	public String updated;
	public String updated_by;


	@SerializedName("shift_type")
	public String shiftType;

	@SerializedName("user_id")
	public  String userID;

	@SerializedName("notify_user")
	public String notify_user;

	@SerializedName("reason")
	public String reason;

	@SerializedName("slot_booking")
	public String slotBooking;

	@SerializedName("from_date")
	public String fromDate;

	@SerializedName("to_date")
	public String toDate;

	@SerializedName("start_time")
	public String startTime;

	@SerializedName("slot_time")
	public String slotTime;

	@SerializedName("duration")
	public String duration;

	@SerializedName("from_time")
	public String fromTime;

	@SerializedName("to_time")
	public String toTime;

	@SerializedName("location_id")
	public String locationID;


	@SerializedName("every_n_days")
	public boolean every_n_days;

	@SerializedName("weekly")
	public boolean weekly;

	@SerializedName("every_n_weeks")
	public boolean every_n_weeks;

	@SerializedName("alternate_weeks")
	public boolean alternate_weeks;

	@SerializedName("overnight")
	public boolean overnight;


	@SerializedName("weekday_fequency")
	public String weekdayFrequency;

	/**
	 * One int per weekday, with no JSON annotation, so Gson matches keys named exactly sunday
	 * through saturday.
	 */
	public int sunday;
	public int monday;
	public int tuesday;
	public int wednesday;
	public int thursday;
	public int friday;
	public int saturday;


	public boolean active;


	public String location;

	public String shift_frequency;
	public String shift;

	public String obgyn_trimester;

	public String slot_time_formatted;


	public boolean showCalError;

	@Override
	public ApptCalendar clone() {
		try {
			// Object.clone copies every field value as it stands, and no field is copied deeper.
			ApptCalendar clone = (ApptCalendar) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here. The catch only
			// turns the checked exception into an unchecked one.
			throw new RuntimeException(e);
		}
	}
}
