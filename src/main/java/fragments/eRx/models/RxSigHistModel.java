/*
 * Holds one sig history entry parsed from JSON by Gson, with nested Drug and SourceDrug objects
 * that each have their own clone. The top-level clone is shallow, so a copy shares drug and
 * sourceDrug with the original unless their own clone methods are called separately.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RxSigHistModel implements Serializable, Cloneable{

	public static class SourceDrug implements Serializable, Cloneable{
		@SerializedName("SourceDrugDescription")public String sourceDrugDesc;
		@SerializedName("SourceDrugNDCID")public String sourceDrugNdcId;

		@Override
		public SourceDrug clone()  {
			try{
				return (SourceDrug) super.clone();
			}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
		}

	}

	public class Drug implements Serializable, Cloneable{
		@SerializedName("BrandName")		public String brandName;
		@SerializedName("BrandType")		public String brandType;
		/**
		 * Inside Drug the SourceDrugDescription key maps to drugDesc, alongside SourceSchedule and
		 * SourceNDCID, so source-drug data can appear both here and in the separate SourceDrug
		 * object.
		 */
		@SerializedName("SourceDrugDescription")		public String drugDesc;
		@SerializedName("FirstDataBankMedID")		public String fDataBankMedId;
		@SerializedName("Form")		public String form;
		@SerializedName("GenericName")		public String genericName;
		@SerializedName("LegendStatus")		public String legendStatus;
		@SerializedName("NDCID")		public String ndcid;
		@SerializedName("RcopiaID")		public String rcopiaId;
		@SerializedName("Route")		public String route;
		@SerializedName("RxnormID")		public String rxNormId;
		@SerializedName("RxnormIDType")		public String rxNormIdType;
		@SerializedName("Schedule")		public String schedule;
		@SerializedName("SourceSchedule")		public String souceSchedule;
		@SerializedName("SourceNDCID")		public String sourceNDCID;
		@SerializedName("Strength")		public String strength;


		@Override
		public Drug clone()  {

			try{
				return (Drug) super.clone();
			}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
		}
	}

	/*  all model objects  */
	@SerializedName("FillDate") public String fillDate;
	@SerializedName("Dose") public String dose;
	@SerializedName("PatientNotes") public String patNotes;
	@SerializedName("OtherNotes") public String otherNotes;
	@SerializedName("WrittenDate") public String writtenDate;
	@SerializedName("Refills") public String refills;
	/**
	 * RemainingRefills is kept apart from Refills, and the received quantity and unit apart from
	 * the ordered quantity, all as strings.
	 */
	@SerializedName("RemainingRefills") public String remRefills;
	@SerializedName("Quantity") public String quantity;
	@SerializedName("QuantityUnit") public String quantityUnit;
	@SerializedName("QuantityUnitCode")	 public String quantityUnitCode;
	@SerializedName("ReceivedQuantity")	 public String recivQuantity;
	@SerializedName("ReceivedQuantityUnit")	 public String recivQuantityUnit;
	@SerializedName("SubstitutionPermitted")	 public String isSubsPermit;
	/**
	 * Both nested objects start non-null when the model is built through its no-argument
	 * constructor, so a response without the Drug or SourceDrug key still leaves an empty object
	 * rather than null.
	 */
	@SerializedName("Drug")	 public Drug drug=new Drug();
	@SerializedName("SourceDrug")	 public SourceDrug sourceDrug=new SourceDrug();
	
	
	private static final long serialVersionUID = 1L;

	@Override
	public RxSigHistModel clone()  {
		
		try{
			return (RxSigHistModel) super.clone();
		}catch(CloneNotSupportedException e){throw new RuntimeException(e);}
	}
}
