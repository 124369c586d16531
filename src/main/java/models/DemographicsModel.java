/*
 * Holds a patient's demographic record from the server: personal details, social and family
 * history, up to three insurance policies, employer, allergies and a list of states. All of it
 * sits under Response.data. One shared static object is swapped in by setList, which marks it
 * loaded. A clear marks the current object not loaded and drops it. Nested records are plain Gson
 * targets; the mix of inner and static nested classes decides which of them can be created without
 * an enclosing DemographicsModel.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class DemographicsModel implements ClearAllModelsListener,Serializable {

	private static DemographicsModel _instance;
	public boolean isServiceDataLoaded;
	public Response response = new Response();

	/**
	 * Private, so code outside the class gets objects only through getInstance or Gson parsing.
	 * Each construction registers a clear-data listener.
	 */
	private DemographicsModel() {
		BaseActivity.addClearDataListener(this);

	}

	public static DemographicsModel getInstance() {
		if (_instance == null) {
			_instance = new DemographicsModel();
		}
		return _instance;
	}

	/**
	 * The incoming object becomes the shared instance with isServiceDataLoaded set to true.
	 */
	public void setList(DemographicsModel _obj) {
		_instance = _obj;
		_instance.isServiceDataLoaded = true;
	}

	/**
	 * Returns false, where every other model shown here returns true from onClearData. It also
	 * reads _instance, so the slot must be set when the clear runs.
	 */
	@Override
	public boolean onClearData() {
		_instance.isServiceDataLoaded = false;
		_instance = null;
		return false;
	}

	public class Response implements Serializable {
		public String code;
		/**
		 * Has no initializer, so data stays null until a parsed response fills it; readers must
		 * check for null first.
		 */
		public Data data;
		@SerializedName("msg")
		public String message;
	}

	/**
	 * Inner classes such as this one and GeoZoneReference need an enclosing DemographicsModel to
	 * be created outside Gson.
	 */
	public class ZoneCountry {
		public String countries_id;
		public String countries_name;
		public String countries_iso_code_2;
		public String countries_iso_code_3;
	}

	public class GeoZoneReference {
		public String zone_id;
		public String zone_country_id;
		public String zone_code;
		public String zone_name;
	}

	/**
	 * Pairs a country with a zone reference. Both are filled from capitalized JSON keys and both
	 * are non-null when a State is built by its constructor.
	 */
	public class State {
		@SerializedName("ZoneCountry")
		public ZoneCountry zoneCountry = new ZoneCountry();
		@SerializedName("GeoZoneReference")
		public GeoZoneReference geoZoneReference = new GeoZoneReference();
	}

	/**
	 * Flat patient record. The annotations rename only some snake_case keys to camelCase fields;
	 * the others keep the server's names.
	 */
	public class Patient implements Serializable {
		public String id;
		public String state;
		public String phone_biz;
		public String postal_code;
		public String city;
		public String street;
		public String phone_cell;
		public String fname;
		public String lname;
		public String mname;
		public String language;
		public String sex;
		public String race;
		public String ethnicity;
		public String pid;
		@SerializedName("provider_name")
		public String providerName;
		@SerializedName("referral_prov_name")
		public String referralProvName;
		@SerializedName("allow_patient_portal")
		public String allowPatientPortal;
		@SerializedName("hipaa_allowemail")
		public String hipaaAlloweMail;
		public String DOB;
		@SerializedName("deceased_date")
		public String deceasedDate;
		public String phone_home;
		@SerializedName("pharmacy_name")
		public String pharmacyName;
		public String occupation;
		public String country_code;
		@SerializedName("hipaa_message")
		public String hipaaMessage;
		@SerializedName("allow_health_info_ex")
		public String allowHealthInfoEx;
		@SerializedName("allow_imm_info_share")
		public String allowImmInfoShare;
		public String user_id;
		public String suffix;
		public String title;
		public String referral_source;
		@SerializedName("deceased_reason")
		public String deceasedReason;
		public String homeless;
		public String family_size;
		public String financial_review;
		public String migrantseasonal;
		public String monthly_income;
		public String vfc;
	}

	/**
	 * One habit entry (status, text, reason, quit_date), reused for tobacco, alcohol, drugs,
	 * coffee, counseling, hazardous activities and exercise in HistoryDatum.
	 */
	public class SocialHistory implements Serializable {
		public String status;
		public String text;
		public String reason;
		public String quit_date;

	}

	public static class FamilyHistory implements Serializable {
		public String history_mother;
		public String history_father;
		public String history_siblings;
		public String history_offspring;
		public String history_spouse;
	}

	/**
	 * Each list holds strings for one disease; a list is null, not empty, when its key is missing.
	 */
	public static class RelativeDiseases implements Serializable {
		public ArrayList<String> relatives_diabetes;
		public ArrayList<String> relatives_high_blood_pressure;
		public ArrayList<String> relatives_heart_problems;
		public ArrayList<String> relatives_stroke;
		public ArrayList<String> relatives_epilepsy;
		public ArrayList<String> relatives_cancer;
		public ArrayList<String> relatives_tuberculosis;
		public ArrayList<String> relatives_suicide;
		public ArrayList<String> relatives_mental_illness;
	}

	/**
	 * Most habit fields are SocialHistory objects, but seatbelt_use and sleep_patterns arrive as
	 * plain strings and must be read differently.
	 */
	public class HistoryDatum implements Serializable {

		@SerializedName("tobacco")
		public SocialHistory tobacco;
		@SerializedName("alcohol")
		public SocialHistory alcohol;
		@SerializedName("recreational_drugs")
		public SocialHistory recreational_drugs;
		@SerializedName("coffee")
		public SocialHistory coffee;
		@SerializedName("seatbelt_use")
		public String seatbelt_use;
		@SerializedName("counseling")
		public SocialHistory counseling;
		@SerializedName("relative_diseases")
		public RelativeDiseases relativeDiseases;
		@SerializedName("hazardous_activities")
		public SocialHistory hazardous_activities;
		@SerializedName("exercise_patterns")
		public SocialHistory exercise_patterns;
		/**
		 * The JSON key "famil_history" differs from the field name; the annotation is the only
		 * thing that ties them.
		 */
		@SerializedName("famil_history")
		public FamilyHistory familyHistory;
		@SerializedName("sleep_patterns")
		public String sleep_patterns;
	}

	/**
	 * Primary, Secondary and Tertiary declare the same fields, so any field added for one policy
	 * level must be added to the other two by hand.
	 */
	public static class Primary implements Serializable {
		public String id;
		public String copay;
		public String pid;
		public String type;
		public String subscriber_mname;
		public String subscriber_postal_code;
		public String subscriber_ss;
		public String policy_type;
		public String date;
		public String subscriber_phone;
		public String subscriber_fname;
		public String subscriber_employer_postal_code;
		public String plan_name;
		public String policy_number;
		public String subscriber_employer_street;
		public String subscriber_city;
		public String subscriber_relationship;
		public String subscriber_employer_state;
		public String subscriber_sex;
		public String subscriber_state;
		public String subscriber_employer_city;
		public String accept_assignment;
		public String subscriber_DOB;
		public String subscriber_street;
		public String group_number;
		public String provider;
		public String subscriber_employer;
		public String subscriber_lname;
		public String subscriber_employer_country;
		public String subscriber_country;
	}

	public static class Secondary implements Serializable {
		public String id;
		public String copay;
		public String pid;
		public String type;
		public String subscriber_mname;
		public String subscriber_postal_code;
		public String subscriber_ss;
		public String policy_type;
		public String date;
		public String subscriber_phone;
		public String subscriber_fname;
		public String subscriber_employer_postal_code;
		public String plan_name;
		public String policy_number;
		public String subscriber_employer_street;
		public String subscriber_city;
		public String subscriber_relationship;
		public String subscriber_employer_state;
		public String subscriber_sex;
		public String subscriber_state;
		public String subscriber_employer_city;
		public String accept_assignment;
		public String subscriber_DOB;
		public String subscriber_street;
		public String group_number;
		public String provider;
		public String subscriber_employer;
		public String subscriber_lname;
		public String subscriber_employer_country;
		public String subscriber_country;
	}

	public static class Tertiary implements Serializable {
		public String id;
		public String copay;
		public String pid;
		public String type;
		public String subscriber_mname;
		public String subscriber_postal_code;
		public String subscriber_ss;
		public String policy_type;
		public String date;
		public String subscriber_phone;
		public String subscriber_fname;
		public String subscriber_employer_postal_code;
		public String plan_name;
		public String policy_number;
		public String subscriber_employer_street;
		public String subscriber_city;
		public String subscriber_relationship;
		public String subscriber_employer_state;
		public String subscriber_sex;
		public String subscriber_state;
		public String subscriber_employer_city;
		public String accept_assignment;
		public String subscriber_DOB;
		public String subscriber_street;
		public String group_number;
		public String provider;
		public String subscriber_employer;
		public String subscriber_lname;
		public String subscriber_employer_country;
		public String subscriber_country;
	}

	/**
	 * Creates all three policy levels up front, so a reader sees empty policy objects rather than
	 * null when an Insurance is built by its constructor.
	 */
	public static class Insurance implements Serializable {

		@SerializedName("primary")
		public Primary primary = new Primary();
		@SerializedName("secondary")
		public Secondary secondary = new Secondary();
		@SerializedName("tertiary")
		public Tertiary tertiary = new Tertiary();

	}

	/**
	 * Static and not Serializable, unlike most other records in this class.
	 */
	public static class EmployerDatum {

		public String id;
		public String name;
		public String postal_code;
		public String country;
		public String date;
		public String city;
		public String street;
		public String pid;
		public String state;
	}

	public class Allergy implements Serializable {
		public String id;
		public String title;
		public String type;
	}

	/**
	 * Root of the payload. None of its fields has an initializer, so every section, including the
	 * list of states and the allergy list, is null until the server sends it.
	 */
	public class Data implements Serializable {

		@SerializedName("states")
		public ArrayList<State>statesArray;
		@SerializedName("Patient")
		public Patient patient;
		@SerializedName("HistoryDatum")
		public HistoryDatum historyDatum;
		@SerializedName("EmployerDatum")
		public EmployerDatum mEmployerDatum;
		@SerializedName("Insurance")
		public Insurance insurance;
		@SerializedName("allergy")
		public ArrayList<Allergy> allergyList;

	}
}
