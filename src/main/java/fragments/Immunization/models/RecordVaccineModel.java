package fragments.Immunization.models;

import fragments.Immunization.Util.ImmunizationUtil;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.DateTimeUtil;
import util.utilities.LocationSearchUtil.LocationModel;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

/**
 * Form state for recording a vaccine given elsewhere, held as one shared instance. Getters read
 * getInstance() rather than this. Unset selections come back as "".
 */
public class RecordVaccineModel implements ClearAllModelsListener {

    private static RecordVaccineModel instance;

    public ImmunizationCategoryModel selectedCategory;
    public VaccineSearchModel selectedVaccine;
    public ImmunizationOptionsModel sourceInfo;
    public String date;
    public ProviderSearchModel administeredBy;
    public LocationModel selectedLocation;
    public String dose;
    public ImmunizationOptionsModel selectedDoseUnit;
    public ImmunizationOptionsModel route;
    public ImmunizationOptionsModel bodySite;
    public ArrayList<ImmunizationOptionsModel> reactionsList;
    public String comments = "";

    private RecordVaccineModel() {
        reactionsList = new ArrayList<>();
    }

    public static RecordVaccineModel getInstance() {
        if (instance == null)
            instance = new RecordVaccineModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;

        return true;
    }

    public void setSelectedReactions(List<ImmunizationOptionsModel> list) {
        getInstance().reactionsList = new ArrayList<>();
        getInstance().reactionsList.addAll(ImmunizationUtil.getClonedImmunizationOptionObj(list));
    }

    /**
     * With forId true it joins option ids, otherwise it joins titles. It returns "" when nothing
     * is selected.
     */
    public String getSelectedReactions(boolean forId) {
        if (ListUtil.isValidList(getInstance().reactionsList))
            return forId ?
                    ListUtil.getListByKey(getInstance().reactionsList, "optionId") :
                    ListUtil.getListByKeySeparator(getInstance().reactionsList, "title");
        else
            return "";
    }

    public ArrayList<ImmunizationOptionsModel> getSelectedReactions() {
        return ListUtil.isValidList(getInstance().reactionsList) ?
                getInstance().reactionsList : new ArrayList<>();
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

    public String getSourceInfoId() {
        return getInstance().sourceInfo != null ? getInstance().sourceInfo.getOptionId() : "";
    }

    public String getAdministeredByName() {
        return getInstance().administeredBy != null ?
                TextUtils.getValidText(getInstance().administeredBy.getProviderName()) : "";
    }

    public String getDoseUnitId() {
        return getInstance().selectedDoseUnit != null ? getInstance().selectedDoseUnit.getOptionId() : "";
    }

    public String getRouteId() {
        return getInstance().route != null ? getInstance().route.getOptionId() : "";
    }

    public String getBodySiteId() {
        return getInstance().bodySite != null ? getInstance().bodySite.getOptionId() : "";
    }

    /**
     * Loads an existing record into the form; a null item leaves everything unchanged. The
     * administered-by provider and the location were saved as free text and come back as such.
     */
    public void populateModel(ImmunizationListItemModel item) {
        if (item == null) {
            return;
        }

        if (TextUtils.isValidValues(item.immunizationCategoryId, item.immunizationCategoryTitle))
            getInstance().selectedCategory = new ImmunizationCategoryModel(item.immunizationCategoryId,
                    item.immunizationCategoryTitle, null);
        getInstance().selectedVaccine = ImmunizationUtil.getVaccineFromImmunization(item);
        getInstance().sourceInfo = ImmunizationUtil.getSourceInfoFromImmunization(item);
        getInstance().date = DateTimeUtil.getDisplayDate(TextUtils.getValidText(item.datetime));

        if (TextUtils.isValidValues(item.recordAdministeredBy))
            getInstance().administeredBy = new ProviderSearchModel("", item.getRecordAdministeredBy(), "");

        if (TextUtils.isAnyValidValues(item.locationName, item.recordLocation))
            getInstance().selectedLocation = item.getRecordLocation();

        getInstance().dose = TextUtils.getValidText(item.dose);
        getInstance().selectedDoseUnit = ImmunizationUtil.getDoseUnitFromImmunization(item);
        getInstance().route = ImmunizationUtil.getRouteFromImmunization(item);
        getInstance().bodySite = ImmunizationUtil.getBodySiteFromImmunization(item);
        getInstance().reactionsList = ImmunizationUtil.getReactionsListFromImmunization(item);
        getInstance().comments = TextUtils.getValidText(item.comments);
    }

    public boolean isValidSelectedVaccine() {
        return getInstance().selectedVaccine != null;
    }

    public boolean isValidSelectedCategory() {
        return getInstance().selectedCategory != null;
    }
}
