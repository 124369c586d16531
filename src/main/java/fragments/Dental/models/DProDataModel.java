/*
 * Holds the dental procedure being edited as one static shared instance that Gson fills through
 * the serialized keys below. The fields use empty strings as defaults, except unit, unitType,
 * dentalCatId and dentalCpt. The primary tooth number and surfaces are kept in toothNSurfaces.
 * Extra tooth/surface pairs go in toothSurfaceList.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;
import models.Labs.ICDDataModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DProDataModel extends BaseModel implements ClearAllModelsListener {

    /**
     * Created eagerly, so getInstance never returns null unless setInstance is passed null.
     */
    private static DProDataModel instance = new DProDataModel();
    public String id = "";
    public String title = "";
    public String start = "";
    public String note = "";
    public String unit;
    public String modifiers = "";
    @SerializedName("dos_start")
    public String dosStart = "";
    @SerializedName("placement_date")
    public String placementDate = "";
    @SerializedName("charge_id")
    public String chargeId = "";
    @SerializedName("prior_placement_date")
    public String priorPlacDate = "";
    @SerializedName("treatment_start_date")
    public String treatStartDate = "";
    @SerializedName("treatment_completion_date")
    public String treatComDate = "";
    @SerializedName("non_specific_desc")
    public String description = "";
    @SerializedName("charge_amount")
    public String chargeAmount = "";
    @SerializedName("placement_status")
    public String placeStatusId = "";
    @SerializedName("prior_placement")
    public String priorPlaceId = "";
    @SerializedName("diagnosis_pointer")
    public ArrayList<ICDDataModel> icdList = new ArrayList<>();
    @SerializedName("tooth_number_n_surfaces")
    public ArrayList<ToothNSurface> toothNSurfaces = new ArrayList<>();
    @SerializedName("additional_tooth_number_n_surface")
    public ArrayList<ToothSurfaceModel> toothSurfaceList = new ArrayList<>();
    @SerializedName("oral_cavity")
    public ArrayList<DentalDefaultModel> oralCavList = new ArrayList<>();
    @SerializedName("unit_type")
    public String unitType;
    @SerializedName("dental_category_id")
    public String dentalCatId;
    @SerializedName("cpt_code")
    public DentalCode dentalCpt = null;
    @SerializedName("is_self_pay")
    public boolean isSelfPay;

    private DProDataModel() {}

    public static DProDataModel getInstance() {
        return instance;
    }

    public static void setInstance(DProDataModel itemDataModel) {
        // Replaces the shared instance, so references obtained earlier keep pointing to the old
        // object.
        instance = itemDataModel;
    }

    @Override
    public boolean onClearData() {
        instance = null; // Clear the data in static instance
        // Swaps in a fresh model and returns true; callers holding the old instance still see its
        // data.
        instance = new DProDataModel();
        return true;
    }

    public boolean isValidDentalCpt() {
        // Checks the shared instance, not the object this method is called on.
        return getInstance().dentalCpt != null;
    }

    public ToothNSurface getToothNSurface() {
        // The primary entry is always index 0. When isValidToothNSurfLst is false, an empty
        // ToothNSurface is appended first, so a caller that only reads this value still changes
        // the list. For example, an empty list becomes one entry with toothNumId "".
        if (isValidToothNSurfLst())
            return toothNSurfaces.get(0);
        ToothNSurface toothNSurface = new ToothNSurface();
        toothNSurfaces.add(toothNSurface);
        return toothNSurfaces.get(0);
    }

    @Override
    public DProDataModel clone() {
        return super.clone(this);
    }

    /*
    Tooth surfaces method
     */
    public boolean isValidToothNSurfLst() {
        return ListUtil.isValidList(toothNSurfaces);
    }

    public boolean isValidIcdLst() {
        return ListUtil.isValidList(icdList);
    }
    public boolean isValidAdditionalToothNSurfLst() {
        return ListUtil.isValidList(toothSurfaceList);
    }
    /**
     * Collects the tooth value of each additional entry on the shared instance and joins them with
     * TextUtils.join. For example, entries with tooth "3" and "14" give their joined form, and an
     * empty list joins nothing.
     */
    public String getCommaSepAddToothNum(){
        ArrayList<String> listToothNum=new ArrayList<>();
        if(getInstance().isValidAdditionalToothNSurfLst()){
            for(ToothSurfaceModel toothSurfaceModel: getInstance().toothSurfaceList){
                listToothNum.add(toothSurfaceModel.tooth);
            }
        }
        return TextUtils.join(listToothNum);
    }
    public static class ToothNSurface extends BaseModel {
        @SerializedName("tooth_number")
        public String toothNumId = "";
        public ArrayList<DentalDefaultModel> surfaces = new ArrayList<>();
    }
}
