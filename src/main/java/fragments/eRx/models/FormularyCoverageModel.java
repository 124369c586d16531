/*
 * Maps the formulary coverage response for a drug: the payer's coverage with formulary status,
 * copays and restrictions, plus payer alternatives and therapeutic alternatives, each with their
 * own warning, copay and cost lists. Gson fills the nested types from the JSON keys named in the
 * annotations, so those keys, not the Java names, tie fields to the payload. The parsed model sits
 * behind a static reference: setList installs it and marks it loaded, onClearData unmarks and
 * drops it, and getInstance returns an empty model in between. DetailObject can also travel
 * through an Android Parcel.
 */
package fragments.eRx.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class FormularyCoverageModel implements Serializable, ClearAllModelsListener {


	/**
	 * Root of the data payload: the queried drug's coverage, the payer alternatives under
	 * PayerAlternativeAPI and the therapeutic alternatives.
	 */
	public static class CoverageData {
		public Coverage coverage;
		@SerializedName("PayerAlternativeAPI")
		public ArrayList<AlternativeData> alternatives;
		/**
		 * The payload key is spelled theropeutic_alternatives, and the annotation must match it
		 * exactly for this list to be filled.
		 */
		@SerializedName("theropeutic_alternatives")
		public ArrayList<TherapeuticAlternativeMed> theropeuticAlternatives;
	}

	/**
	 * A therapeutic alternative drug with its identifiers, names, source fields, and its own
	 * warning and copay lists.
	 */
	public static class TherapeuticAlternativeMed {
    @SerializedName("NDCID")
		public String nDCID;
    @SerializedName("RxNormCUIList")
		public ArrayList<RxCuiPrescriptionModel.RxNormCUI> rxNormCUIList;
    @SerializedName("BrandName")
		public String brandName;
    @SerializedName("GenericName")
		public String genericName;
    @SerializedName("FirstDataBankMedID")
		public String firstDataBankMedID;
    @SerializedName("FullDescription")
		public String fullDescription;
    @SerializedName("BrandType")
		public String brandType;
    @SerializedName("LegendStatus")
		public String legendStatus;
    @SerializedName("RcopiaID")
		public String rcopiaID;
    @SerializedName("AlternativeSource")
		public String alternativeSource;
    @SerializedName("BrandSource")
		public String brandSource;
    @SerializedName("Number")
		public String number;

    @SerializedName("WarningList")
		public ArrayList<TherapeuticAltMedWarningList> warningList;
    @SerializedName("CoPayList")
		public ArrayList<TherapeuticAltMedCoPayList> coPayList;

		/**
		 * coPayList is null unless the payload supplies CoPayList, so readers must check for null
		 * rather than expect an empty list.
		 */
		public TherapeuticAlternativeMed() {
			coPayList = null;
		}

	}

	public class TherapeuticAltMedWarningList {
    @SerializedName("WarningText")
		public String warningText;
    @SerializedName("WarningCode")
		public String warningCode;
	}

	public class TherapeuticAltMedCoPayList {
    @SerializedName("CoPayCode")
		public String coPayCode;
    @SerializedName("PharmacyType")
		public String pharmacyType;
    @SerializedName("CoPayDescription")
		public String coPayDescription;
    @SerializedName("CoPayTier")
		public String coPayTier;
    @SerializedName("MaximumCoPayTier")
		public String maximumCoPayTier;
	}


	/**
	 * A payer alternative: names, identifiers, per-pharmacy details under
	 * PayerAlternativeDetailAPI, and warning, copay and relative-cost lists.
	 */
	public class   AlternativeData{
    @SerializedName("DisplayName")
		public String displayName;
    @SerializedName("LexiGenProductID")
		public String lexiGenProductID;
    @SerializedName("LexiSynonymID")
		public String lexiSynonymID;
    @SerializedName("LexiSynonymTypeID")
		public String lexiSynonymTypeID;
    @SerializedName("Ndc")
		public String ndc;
    @SerializedName("RxCUI")
		public String rxCUI;
    @SerializedName("FullDescription")
		public String fullDescription;
    @SerializedName("BrandType")
		public String brandType;
    @SerializedName("LegendStatus")
		public String legendStatus;
    @SerializedName("GenericName")
		public String genericName;
    @SerializedName("BrandName")
		public String brandName;
    @SerializedName("PayerAlternativeDetailAPI")
		public ArrayList<DetailObject> alternativeDetails;
    @SerializedName("RxNormCUIList")
		public ArrayList<RxNormCUI> rxNormCuiList;
    @SerializedName("WarningList")
		public ArrayList<TherapeuticAltMedWarningList> warningList;
    @SerializedName("CoPayList")
		public ArrayList<TherapeuticAltMedCoPayList> coPayList;
    @SerializedName("RelativeCostList")
		public ArrayList<RelativeCost> relativeCostList;

		/**
		 * Both lists are null unless the payload supplies CoPayList or RelativeCostList, so
		 * readers must check them for null.
		 */
		public AlternativeData() {
			coPayList = null;
			relativeCostList = null;
		}
	}

	public class RelativeCost {
    @SerializedName("RelativeCost")
		public String relativeCost;
    @SerializedName("RelativeCostCode")
		public String relativeCostCode;
    @SerializedName("RelativeCostDescription")
		public String relativeCostDescription;
    @SerializedName("RelativeCostLimit")
		public String relativeCostLimit;
	}

	public class RxNormCUI {
    @SerializedName("RxnormID")
		public String rxNormCui;
	}

	/**
	 * Per-pharmacy detail of an alternative, with its formulary status and a single PayerCopay
	 * under Copay.
	 */
	public class DetailObject implements Parcelable {
    @SerializedName("Ndc")
		public String ndc;
    @SerializedName("DisplayName")
		public String displayName;
    @SerializedName("RxCUI")
		public String rxCUI;
    @SerializedName("FormularyStatus")
		public String formattedStatus;
    @SerializedName("Copay")
		public PayerCopay alternativeCoverage;
    @SerializedName("LexiGenProductID")
		public String lexiGenProductId;
    @SerializedName("LexiSynonymID")
		public String lexiSynonymId;
    @SerializedName("LexiSynonymTypeID")
		public String lexiSynonymTypeId;

		/**
		 * A Parcel round trip carries only ndc, displayName and rxCUI; the status, copay and Lexi
		 * identifiers come back null.
		 */
		public final Creator<DetailObject> CREATOR = new Creator<DetailObject>() {
			@Override
			public DetailObject createFromParcel(Parcel in) {
				return new DetailObject(in);
			}

			@Override
			public DetailObject[] newArray(int size) {
				return new DetailObject[size];
			}
		};

		/**
		 * Reads the three strings in the same order writeToParcel writes them; changing one order
		 * without the other swaps the values.
		 */
		protected DetailObject(Parcel in) {
			ndc = in.readString();
			displayName = in.readString();
			rxCUI = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(ndc);
			dest.writeString(displayName);
			dest.writeString(rxCUI);
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * One step-therapy entry: a drug's identifiers, with StepDrugType and StepOrder kept as text.
	 */
	public class StepMedicationRestrictions {
    @SerializedName("DisplayName")
		public String displayName;
    @SerializedName("LexiGenProductID")
		public String lexiGenProductID;
    @SerializedName("LexiSynonymID")
		public String lexiSynonymID;
    @SerializedName("LexiSynonymTypeID")
		public String lexiSynonymTypeID;
    @SerializedName("Ndc")
		public String ndc;
    @SerializedName("RxCUI")
		public String rxCUI;
    @SerializedName("StepDrugType")
		public String stepDrugType;
    @SerializedName("StepOrder")
		public String stepOrder;
	}

	/**
	 * A quantity limit: maximum amount and unit over a time period, with start and end dates, all
	 * kept as text.
	 */
	public class QuantityLimitRestrictions {
    @SerializedName("AmountUnit")
		public String amountUnit;
    @SerializedName("EndDate")
		public String endDate;
    @SerializedName("StartDate")
		public String startDate;
    @SerializedName("MaximumAmount")
		public String maximumAmount;
    @SerializedName("MaximumTimePeriodUnits")
		public String maximumTimePeriodUnits;
    @SerializedName("TimePeriodUnit")
		public String timePeriodUnit;

	}

	public class AgeLimitRestrictions {
    @SerializedName("MinimumAgeUnit")
		public String minimumAgeUnit;
    @SerializedName("MaximumAge")
		public String maximumAge;
    @SerializedName("MaximumAgeUnit")
		public String maximumAgeUnit;
    @SerializedName("MinimumAge")
		public String minimumAge;
	}

	public class CoverageResource {
    @SerializedName("ResourceType")
		public String resourceType;
    @SerializedName("Url")
		public String url;
	}

	public class CoverageMessage {
    @SerializedName("Message")
		public String message;
    @SerializedName("LongMessage")
		public String longMessage;
	}

	/**
	 * One restriction block of a coverage: flags for step therapy, medical necessity, exclusion
	 * and prior authorization, plus age, gender, quantity and step-drug details, resources and
	 * messages.
	 */
	public class Restrictions {
    @SerializedName("HasStepTherapy")
		public boolean hasStepTherapy;
    @SerializedName("CoverageResource")
		public ArrayList<CoverageResource> coverageResource;
    @SerializedName("HasMedicalNecessity")
		public boolean hasMedicalNecessity;
    @SerializedName("AgeLimitRestriction")
		public AgeLimitRestrictions ageLimitRestriction;
    @SerializedName("CoverageMessage")
		public ArrayList<CoverageMessage> coverageMessage;
    @SerializedName("StepMedicationRestrictionDetailed")
		public ArrayList<StepMedicationRestrictions> stepMedicationRestrictions;
    @SerializedName("GenderRestriction")
		public String genderRestriction;
    @SerializedName("IsExcluded")
		public boolean isExcluded;
    @SerializedName("QuantityLimitRestriction")
		public ArrayList<QuantityLimitRestrictions> quantityLimitRestriction;
    @SerializedName("HasPriorAuthorization")
		public boolean hasPriorAuthorization;

    /**
     * These four fields carry no annotation, so Gson maps them from keys with the same names:
     * title, code, url and text.
     */
    public String title;
		public String code;
		public String url;
		public ArrayList<String> text;

	}

	/**
	 * Coverage of the queried drug: its formulary status, the copays under Copays and a list of
	 * restriction blocks.
	 */
	public class Coverage {
    @SerializedName("Copays")
		public Copay copay;
    @SerializedName("FormularyStatus")
		public String formularyStatus;
    @SerializedName("Restrictions")
		public ArrayList<Restrictions> restrictionList;
	}

	/**
	 * Wraps the array found under PayerCopay.
	 */
	public class Copay {
    @SerializedName("PayerCopay")
		public ArrayList<PayerCopay> payerCopay;
	}
	
	/**
	 * Same shape as Coverage's status and copays, but its copay object holds one PayerCopay
	 * instead of a list.
	 */
	public class AlternativeCoverage {
		@SerializedName("FormularyStatus")
		public String status;
		@SerializedName("Copays")
		public AlternativeCopay alternativeCopay;
	}

	/**
	 * Copay terms for one entry; every amount, tier and flag is a String, IsDrugSpecific included,
	 * so callers parse numbers and booleans themselves.
	 */
	public class PayerCopay {
    @SerializedName("PharmacyType")
		public String pharmacyType;
    @SerializedName("MaximumCoPayTier")
		public String maximumCopayTier;
    @SerializedName("MaximumCopayAmount")
		public String maximumCopayAmount;
    @SerializedName("IsDrugSpecific")
		public String isDrugSpecific;
    @SerializedName("CopayTier")
		public String copayTier;
    @SerializedName("MinimumCopayAmount")
		public String minimumCopayAmount;
    @SerializedName("PercentCopayAmount")
		public String percentCopayAmount;
    @SerializedName("DaysSupply")
		public String daysSupply;
    @SerializedName("FlatCopayAmount")
		public String flatCopayAmount;
    @SerializedName("CoPayCode")
		public String copayCode;
    @SerializedName("OutOfPocketMaximum")
		public String outOfPocketMaximum;
    @SerializedName("CoPayDescription")
		public String copayDesc;
    @SerializedName("FlatCopayAmountFirst")
		public String flatCopayAmountFirst;
	}
	
	public class AlternativeCopay {
    @SerializedName("PayerCopay")
		public PayerCopay coverageCopay;
	}

	
	private static final long serialVersionUID = 1L;
	public Response response = new Response();
  /**
   * Set true only by setList; an empty model from getInstance leaves it false.
   */
  public boolean isServiceDataLoaded;
	private static FormularyCoverageModel _obj;
	
	private FormularyCoverageModel() {
	}

	public static FormularyCoverageModel getInstance() {
		if (_obj == null) {
			_obj = new FormularyCoverageModel();
		}

		return _obj;
	}
	
	public void setList(FormularyCoverageModel obj) {
		_obj = obj;
		_obj.isServiceDataLoaded = true;
	}
	
	/**
	 * Acts on the shared reference, not this; the next getInstance call then returns a new empty
	 * model whose response has no data.
	 */
	@Override
	public boolean onClearData() {
		_obj.isServiceDataLoaded = false;
		_obj = null;
		return true;
	}

	/**
	 * Top-level payload: CoverageData under data, with code and msg.
	 */
	public class Response {
    @SerializedName("data")
		public CoverageData data;
    @SerializedName("code")
		public String code;
    @SerializedName("msg")
		public String message;
	}
}
