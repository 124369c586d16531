/*
 * Holds the vaccine order form as one shared object that the ordering and administering screens
 * fill in and read back. populateModel loads an existing immunization record into it, the setters
 * take picks from the form, and the id getters turn each pick into the plain strings that are sent
 * on. onClearData drops the shared object, so the next getInstance call starts from an empty form.
 * Reactions and precautions are held in private lists that change only through this class's
 * methods.
 */
package fragments.Immunization.models;

import fragments.Immunization.Util.ContraindicationPrecautionsUtil;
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
 * Form state for ordering (and then administering) a vaccine, held as one shared instance.
 * Getters read getInstance() rather than this. Unset selections come back as "" so callers can
 * send them without null checks.
 */
public class OrderVaccineModel implements ClearAllModelsListener {

    /**
     * The one shared form; created on first getInstance call and reset to null by onClearData.
     */
    private static OrderVaccineModel instance;

    public ImmunizationCategoryModel selectedCategory;
    public VaccineSearchModel selectedVaccine;
    public String dateTime;
    public ProviderSearchModel orderedBy;
    public ProviderSearchModel administeredBy;
    public LocationModel administeredLocation;
    public LotNumberSearchModel selectedLotNumber;
    public String dose;
    public ImmunizationOptionsModel selectedDoseUnit;
    public ImmunizationOptionsModel selectedRoute;
    public ImmunizationOptionsModel selectedBodySite;
    public ImmunizationSettingsModel.VisDocumentationModel selectedVisDocumentation;
    public String visPresented;
    public String visEdition;
    /**
     * Filled in place by ImmunizationUtil.setSelectedVisDocListFromIds during populateModel, so
     * the list object itself is kept.
     */
    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> selectedVisDocList = new ArrayList<>();
    public ImmunizationOptionsModel selectedFundingResource;
    public ImmunizationOptionsModel selectedEligibilty;
    public ImmunizationOptionsModel selectedEligibilityObservation;
    public ImmunizationOptionsModel populationIndicator;
    /**
     * Changed only by setSelectedReactions and populateModel; read through the two
     * getSelectedReactions methods.
     */
    private ArrayList<ImmunizationOptionsModel> reactionsList;
    public String comments = "";
    /**
     * The contraindications and precautions picked for this vaccine, kept by setPrecautionsData
     * and trimmed by removePrecaution.
     */
    private ArrayList<ContraindicationListItemModel> contraindications;

    /**
     * Both lists start empty rather than null, so setPrecautionsData can clear a fresh form right
     * away.
     */
    private OrderVaccineModel() {
        reactionsList = new ArrayList<>();
        contraindications = new ArrayList<>();
    }

    public static OrderVaccineModel getInstance() {
        if (instance == null)
            instance = new OrderVaccineModel();
        return instance;
    }

    /**
     * Code that kept a reference to the old object still holds it, but that object's getters now
     * read the new, empty instance.
     */
    @Override
    public boolean onClearData() {
        if (instance != null)
            instance = null;

        return true;
    }

    /**
     * The stored list is always a new ArrayList, so later changes to the caller's list object do
     * not reach the form.
     */
    public void setSelectedReactions(List<ImmunizationOptionsModel> list) {
        getInstance().reactionsList = new ArrayList<>();
        getInstance().reactionsList.addAll(ImmunizationUtil.getClonedImmunizationOptionObj(list));
    }

    /**
     * Joins the reactions into one string, either their optionIds (forId true) or their titles.
     * Gives "" when ListUtil.isValidList rejects the stored list.
     */
    public String getSelectedReactions(boolean forId) {
        if (ListUtil.isValidList(getInstance().reactionsList))
            return forId ?
                    ListUtil.getListByKey(getInstance().reactionsList, "optionId") :
                    ListUtil.getListByKeySeparator(getInstance().reactionsList, "title");
        else
            return "";
    }

    /**
     * On a valid list this returns the stored list itself, so changes to it change the form.
     * Otherwise the empty list is a new one and is not kept.
     */
    public ArrayList<ImmunizationOptionsModel> getSelectedReactions() {
        return ListUtil.isValidList(getInstance().reactionsList) ?
                getInstance().reactionsList : new ArrayList<>();
    }

    public ArrayList<ContraindicationListItemModel> getSelectedPrecautions() {
        return ListUtil.getArrayList(getInstance().contraindications);
    }

    public String getCategoryId() {
        return getInstance().selectedCategory != null ?
                getInstance().selectedCategory.getId() : "";
    }

    public String getVaccineId() {
        return getInstance().selectedVaccine != null ?
                getInstance().selectedVaccine.getId() : "";
    }

    public String getOrderedById() {
        return getInstance().orderedBy != null ?
                getInstance().orderedBy.getProviderId() : "";
    }

    public String getAdministeredById() {
        return getInstance().administeredBy != null ?
                getInstance().administeredBy.getProviderId() : "";
    }

    public String getLocationId() {
        return getInstance().administeredLocation != null ?
                getInstance().administeredLocation.getId() : "";
    }

    /**
     * The lot number's own id; its manufacturer id comes from the same selection through
     * getManufacturerId.
     */
    public String getLotNumberId() {
        return getInstance().selectedLotNumber != null ?
                getInstance().selectedLotNumber.id : "";
    }

    public String getManufacturerId() {
        return getInstance().selectedLotNumber != null ?
                getInstance().selectedLotNumber.getManufacturerId() : "";
    }

    public String getDoseUnitId() {
        return getInstance().selectedDoseUnit != null ? getInstance().selectedDoseUnit.getOptionId() : "";
    }

    public String getRouteId() {
        return getInstance().selectedRoute != null ? getInstance().selectedRoute.getOptionId() : "";
    }

    public String getBodySiteId() {
        return getInstance().selectedBodySite != null ? getInstance().selectedBodySite.getOptionId() : "";
    }

    public String getFundingSourceId() {
        return getInstance().selectedFundingResource != null ? getInstance().selectedFundingResource.getOptionId() : "";
    }

    public String getEligibilityId() {
        return getInstance().selectedEligibilty != null ? getInstance().selectedEligibilty.getOptionId() : "";
    }

    public String getPopulationIndicatorId() {
        return getInstance().populationIndicator != null ? getInstance().populationIndicator.getOptionId() : "";
    }

    public String getEligibilityObservationId() {
        return getInstance().selectedEligibilityObservation != null ? getInstance().selectedEligibilityObservation.getOptionId() : "";
    }

    /**
     * A null item leaves the form untouched. Category, administering provider and ordering
     * provider are replaced only when the item's values pass their checks, so a blank one keeps
     * the earlier pick. Location and lot number are always rebuilt, even from empty fields.
     */
    public void populateModel(ImmunizationListItemModel item) {
        if (item == null) {
            return;
        }

        if (TextUtils.isValidValues(item.immunizationCategoryId,
                item.immunizationCategoryTitle)) {
            getInstance().selectedCategory =
                    new ImmunizationCategoryModel(item.immunizationCategoryId,
                            item.immunizationCategoryTitle, null);
        }
        getInstance().selectedVaccine = ImmunizationUtil.getVaccineFromImmunization(item);

        // Dates are stored in their display formats: full date-time here, date-time with AM/PM for
        // VIS presented, and date only for the VIS edition.
        getInstance().dateTime = DateTimeUtil.getDisplayDateTime(item.getDatetime());

        if (item.isAdministeredByValid())
            getInstance().administeredBy = new ProviderSearchModel(item.getAdministeredBy(),
                    item.getAdministeredByName(), "");

        if (item.isOrderedByValid())
            getInstance().orderedBy = new ProviderSearchModel(item.getOrderedBy(),
                    item.getOrderedByName(), "");

        getInstance().administeredLocation =
                new LocationModel(item.getLocationId(), item.getLocation(), "");

        getInstance().selectedLotNumber =
                new LotNumberSearchModel(item.getImmunizationLotId(), item.getLotNumber(),
                        new LotNumberSearchModel.Manufacturer(item.manufacturerTitle, item.manufacturer),
                        item.getExpiryDate());
        getInstance().dose = item.getDose();
        getInstance().selectedDoseUnit = ImmunizationUtil.getDoseUnitFromImmunization(item);
        getInstance().selectedRoute = ImmunizationUtil.getRouteFromImmunization(item);
        getInstance().selectedBodySite = ImmunizationUtil.getBodySiteFromImmunization(item);
        getInstance().reactionsList = ImmunizationUtil.getReactionsListFromImmunization(item);

        getInstance().visPresented = DateTimeUtil.getDisplayDateTimeFAMPM(item.getVisPresented());
        // Matches the record's VIS documentation ids against a clone of the settings' VIS list and
        // puts the matches into selectedVisDocList.
        ImmunizationUtil.getInstance().setSelectedVisDocListFromIds(item.visDocumentation,
                ImmunizationSettingsModel.getInstance().getVisDocListClone(), getInstance().selectedVisDocList);
        getInstance().visEdition = DateTimeUtil.getDisplayDateF(item.getVisEditions());

        getInstance().selectedFundingResource = ImmunizationUtil.getFundingSourceFromImmunization(item);
        getInstance().selectedEligibilty = ImmunizationUtil.getEligibilityFromImmunization(item);
        getInstance().selectedEligibilityObservation = ImmunizationUtil.getEligibilityObservationFromImmunization(item);
        getInstance().populationIndicator = ImmunizationUtil.getPopulationIndicatorFromImmunization(item);

        getInstance().comments = item.getComments();

        // Replaces the precautions list object with the item's cloned list instead of filling the
        // existing one.
        getInstance().contraindications = item.getClonedContraindications();
    }

    /**
     * The list is cleared first, so an invalid or empty data list leaves no precautions. The kept
     * list object stays the same.
     */
    public void setPrecautionsData(ArrayList<ContraindicationListItemModel> data) {
        getInstance().contraindications.clear();
        if (ListUtil.isValidList(data))
            getInstance().contraindications.addAll(ContraindicationPrecautionsUtil.cloneData(data));
    }

    public boolean isValidPrecautionsData() {
        return ListUtil.isValidArrayList(getInstance().contraindications);
    }

    /**
     * Uses removeIf, so every entry whose optionId matches the item's by
     * TextUtils.areTwoStrEqIgnore is dropped, not only the first. A null item or a list that fails
     * the validity check changes nothing.
     */
    public void removePrecaution(ContraindicationListItemModel item) {
        if (getInstance().isValidPrecautionsData() && item != null) {
            getInstance().contraindications.removeIf(m -> TextUtils.areTwoStrEqIgnore(m.getOptionId(), item.getOptionId()));
        }
    }

    /**
     * Only a null check. After populateModel this is true even for a record with no location,
     * since a LocationModel is always built there.
     */
    public boolean isValidLocation() {
        return getInstance().administeredLocation != null;
    }

    public boolean isValidLotNumber() {
        return getInstance().selectedLotNumber != null;
    }

    public boolean isValidSelectedVaccine() {
        return getInstance().selectedVaccine != null;
    }

    public boolean isValidSelectedCategory() {
        return getInstance().selectedCategory != null;
    }
}
