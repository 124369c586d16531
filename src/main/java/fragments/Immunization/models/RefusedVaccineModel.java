package fragments.Immunization.models;

import fragments.Immunization.Util.ImmunizationUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.TextUtils;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Form state for a vaccine refusal, held as one shared instance. Getters read getInstance()
 * rather than this. Unset selections come back as "".
 */
public class RefusedVaccineModel implements ClearAllModelsListener {

    /**
     * Option id of the reason category that takes a typed reason instead of a listed one.
     */
    private static final String REASON_CATEGORY_OTHER = "other";

    private static RefusedVaccineModel instance;

    public ImmunizationCategoryModel selectedCategory;
    public VaccineSearchModel selectedVaccine;
    public ImmunizationOptions2LModel reasonCategory;
    public ImmunizationOptionsModel reasonRefused;
    public String otherReason;
    public String date;
    public LocationModel selectedLocation;
    public String comments = "";

    private RefusedVaccineModel() {
    }

    public static RefusedVaccineModel getInstance() {
        if (instance == null)
            instance = new RefusedVaccineModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;

        return true;
    }

    public LocationModel getLocationObject() {
        return getInstance().selectedLocation;
    }

    public String getCategoryId() {
        return getInstance().selectedCategory != null ?
                getInstance().selectedCategory.getId() : "";
    }

    public String getVaccineId() {
        return getInstance().selectedVaccine != null ?
                getInstance().selectedVaccine.getId() : "";
    }

    public String getReasonCategoryId() {
        return getInstance().reasonCategory != null ? getInstance().reasonCategory.getOptionId() : "";
    }

    /**
     * For the "other" reason category this is the typed reason, otherwise the listed reason's id.
     */
    public String getRefusedReasonId() {
        if (getInstance().isSelectedCategoryOther())
            return TextUtils.getValidText(getInstance().otherReason);
        return getInstance().reasonRefused != null ? getInstance().reasonRefused.getOptionId() : "";
    }

    public boolean isSelectedCategoryOther() {
        return getInstance().reasonCategory != null &&
                TextUtils.areTwoStrEqIgnore(getInstance().reasonCategory.getOptionId(), REASON_CATEGORY_OTHER);
    }

    /**
     * The reasons listed under the selected reason category; empty while none is selected.
     */
    public ArrayList<SpinnerItem> getRefusedReasonSpinnerData() {
        return getInstance().reasonCategory != null ?
                SpinnerUtil.getSpinnerData(getInstance().reasonCategory.getSubList()) : new ArrayList<>();
    }

    /**
     * Loads an existing refusal into the form; a null item leaves everything unchanged.
     */
    public void populateModel(ImmunizationListItemModel item) {
        if (item == null) {
            return;
        }

        if (TextUtils.isValidValues(item.immunizationCategoryId, item.immunizationCategoryTitle))
            getInstance().selectedCategory = new ImmunizationCategoryModel(item.immunizationCategoryId,
                    item.immunizationCategoryTitle, null);
        getInstance().selectedVaccine = ImmunizationUtil.getVaccineFromImmunization(item);
        getInstance().reasonCategory = ImmunizationUtil.getReasonRefusedFromImmunization(item);

        if (getInstance().isSelectedCategoryOther()) {
            getInstance().otherReason = item.getRefusalReasonTitle();
        } else if (getInstance().reasonCategory != null) {
            for (ImmunizationOptionsModel reason : getInstance().reasonCategory.getSubList()) {
                if (reason.getOptionId().equalsIgnoreCase(item.getRefusalReasonId())) {
                    getInstance().reasonRefused = reason;
                    break;
                }
            }
        }

        getInstance().date = DateTimeUtil.getDisplayDate(TextUtils.getValidText(item.datetime));
        if (TextUtils.isAnyValidValues(item.locationName, item.recordLocation))
            getInstance().selectedLocation = item.getRecordLocation();
        getInstance().comments = TextUtils.getValidText(item.comments);
    }

    public boolean isValidSelectedVaccine() {
        return getInstance().selectedVaccine != null;
    }

    public boolean isValidSelectedCategory() {
        return getInstance().selectedCategory != null;
    }
}
