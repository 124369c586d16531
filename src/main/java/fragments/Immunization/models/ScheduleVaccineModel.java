package fragments.Immunization.models;

import fragments.Immunization.Util.ContraindicationPrecautionsUtil;
import fragments.Immunization.Util.ImmunizationUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

/**
 * Form state for scheduling a vaccine, held as one shared instance. Getters read getInstance()
 * rather than this. Unset selections come back as "".
 */
public class ScheduleVaccineModel implements ClearAllModelsListener {

    private static ScheduleVaccineModel instance;

    public ImmunizationCategoryModel selectedCategory;
    public VaccineSearchModel selectedVaccine;
    public ImmunizationOptionsModel scheduleByType;
    public ProviderSearchModel scheduleBy;
    public ImmunizationOptionsModel populationIndicator;
    public String scheduleValue1;
    public String scheduleValue2;
    public String scheduleValueUnit1;
    public String scheduleValueUnit2;
    private ArrayList<ContraindicationListItemModel> contraindications;

    private ScheduleVaccineModel() {
        contraindications = new ArrayList<>();
    }

    public static ScheduleVaccineModel getInstance() {
        if (instance == null)
            instance = new ScheduleVaccineModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;

        return true;
    }

    public String getCategoryId() {
        return getInstance().selectedCategory != null ?
                getInstance().selectedCategory.getId() : "";
    }

    public String getVaccineId() {
        return getInstance().selectedVaccine != null ?
                getInstance().selectedVaccine.getId() : "";
    }

    public String getScheduleType() {
        return getInstance().scheduleByType != null ? getInstance().scheduleByType.getOptionId() : "";
    }

    public String getScheduleById() {
        return getInstance().scheduleBy != null ? getInstance().scheduleBy.getProviderId() : "";
    }

    public String getPopulationIndicatorId() {
        return getInstance().populationIndicator != null ? getInstance().populationIndicator.getOptionId() : "";
    }

    /**
     * Loads an existing schedule into the form; a null item leaves everything unchanged. Dates
     * come back as display dates, and ages such as "2 years" are split into value and unit label.
     */
    public void populateModel(ImmunizationListItemModel item) {
        if (item == null) {
            return;
        }

        if (TextUtils.isValidValues(item.immunizationCategoryId, item.immunizationCategoryTitle))
            getInstance().selectedCategory = new ImmunizationCategoryModel(item.immunizationCategoryId,
                    item.immunizationCategoryTitle, null);
        getInstance().selectedVaccine = ImmunizationUtil.getVaccineFromImmunization(item);
        getInstance().scheduleByType = ImmunizationUtil.getScheduleByFromImmunization(item);

        if (item.isScheduleByValid())
            getInstance().scheduleBy = new ProviderSearchModel(item.getScheduledBy(),
                    item.getScheduledByName(), "");

        if (getInstance().getScheduleType().contains("date")) {
            getInstance().scheduleValue1 = DateTimeUtil.getDisplayDate(TextUtils.getValidText(item.datetime));
            getInstance().scheduleValue2 = DateTimeUtil.getDisplayDate(TextUtils.getValidText(item.toDatetime));
        } else {
            String[] age1 = TextUtils.getValidText(item.datetime).trim().split(" ");
            String[] age2 = TextUtils.getValidText(item.toDatetime).trim().split(" ");
            getInstance().scheduleValue1 = age1[0];
            getInstance().scheduleValue2 = age2[0];
            getInstance().scheduleValueUnit1 = age1.length > 1 ? getUnitLabel(age1[1]) : "";
            getInstance().scheduleValueUnit2 = age2.length > 1 ? getUnitLabel(age2[1]) : "";
        }

        getInstance().populationIndicator = ImmunizationUtil.getPopulationIndicatorFromImmunization(item);
        getInstance().contraindications = item.getClonedContraindications();
    }

    // The unit is sent in lower case ("years"); the form's label shows "Years" or "Months".
    private String getUnitLabel(String unit) {
        return unit.equalsIgnoreCase(ImmunizationUtil.STR_YEARS) ? ImmunizationUtil.STR_YEARS : ImmunizationUtil.STR_MONTHS;
    }

    public ArrayList<ContraindicationListItemModel> getSelectedPrecautions() {
        return ListUtil.getArrayList(getInstance().contraindications);
    }

    /**
     * Replaces the current precautions with clones of data. Null or empty data leaves the list
     * empty.
     */
    public void setPrecautionsData(ArrayList<ContraindicationListItemModel> data) {
        getInstance().contraindications.clear();
        if (ListUtil.isValidList(data))
            getInstance().contraindications.addAll(ContraindicationPrecautionsUtil.cloneData(data));
    }

    public boolean isValidPrecautionsData() {
        return ListUtil.isValidArrayList(getInstance().contraindications);
    }

    public void removePrecaution(ContraindicationListItemModel item) {
        if (getInstance().isValidPrecautionsData() && item != null) {
            getInstance().contraindications.removeIf(m -> TextUtils.areTwoStrEqIgnore(m.getOptionId(), item.getOptionId()));
        }
    }

    public boolean isValidSelectedVaccine() {
        return getInstance().selectedVaccine != null;
    }

    public boolean isValidSelectedCategory() {
        return getInstance().selectedCategory != null;
    }
}
