/*
 * Holds the immunization option lists from one server response in a lazily created shared
 * instance, and turns them into plain lists, spinner items, labels and lookups. getInstance builds
 * the instance on first use. setList swaps in another one, such as a parsed response. onClearData
 * blanks the response code and message and drops the instance, so the next getInstance starts
 * empty. Most methods read through getInstance() rather than this, so whichever instance they are
 * called on, they work on the shared one. Each list has a check that needs response.data to be
 * non-null and the list to pass ListUtil, and the list getters fall back to a fresh empty list
 * when that check fails.
 */
package fragments.Immunization.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Immunization.Util.ImmunizationUtil;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.ndcMaskingUtil.NdcNumberMaskUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ImmunizationSettingsModel extends BaseModel implements ClearAllModelsListener {

    /**
     * The shared instance: null until getInstance runs or setList is called, and null again after
     * onClearData.
     */
    private static ImmunizationSettingsModel _obj;
    /**
     * Built empty in the constructor so response is never null on a new instance; its data field
     * stays null until filled, and that null is what isValidData tests.
     */
    public Response response;

    public ImmunizationSettingsModel() {
        response = new Response();
        // Registers this object as a clear-data listener with BaseActivity; onClearData then
        // resets the shared instance, which need not be this object.
        BaseActivity.addClearDataListener(this);
    }

    public static ImmunizationSettingsModel getInstance() {
        return _obj == null ? _obj = new ImmunizationSettingsModel() : _obj;
    }

    /**
     * The argument itself becomes what every getInstance caller sees; passing null makes the next
     * getInstance build a new empty instance.
     */
    public void setList(ImmunizationSettingsModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        // Code and message are blanked on the old shared instance before it is dropped, so any
        // holder of that object sees empty status text; the method always returns true.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * When valid, this returns the stored immunity list itself, not a copy, so edits by the caller
     * change the shared data.
     */
    public ArrayList<ImmunizationOptions2LModel> getImmunityTypeData() {
        return getInstance().isImmunityDataValid() ?
                getInstance().response.data.immunityTypes : new ArrayList<>();
    }

    /**
     * Same guard-or-empty shape as above; a valid list is again the stored list object.
     */
    public ArrayList<ImmunizationOptionsModel> getContraindicationData() {
        return getInstance().isContraindicationDataValid() ?
                getInstance().response.data.contraindicationPrecautions : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getImmunityTypeSpinnerData() {
        return getInstance().isImmunityDataValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunityTypes)
                : new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getPopulationIndicatorSpinnerData() {
        return getInstance().isPopulationIndicatorValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.specialPopulationIndicator)
                : new ArrayList<>();
    }

    /**
     * Walks the immunity types in order and returns the first whose option id equals key by
     * TextUtils.areTwoStringEqual; returns null when nothing matches or the list fails its check.
     */
    public ImmunizationOptions2LModel getImmunityTypeDataFromKey(String key) {
        ImmunizationOptions2LModel tempModel = null;
        if (getInstance().isImmunityDataValid()) {
            for (ImmunizationOptions2LModel option2LModel : getInstance().getImmunityTypeData()) {
                if (TextUtils.areTwoStringEqual(option2LModel.getOptionId(), key)) {
                    tempModel = option2LModel;
                    break;
                }
            }
        }
        return tempModel;
    }

    /**
     * Returns the live reactions list when valid, or a new empty list.
     */
    public ArrayList<ImmunizationOptionsModel> getImmunizationReactions() {
        return getInstance().isReactionsValid() ?
                getInstance().response.data.immunizationReactions : new ArrayList<>();
    }

    /**
     * Base check for every is...Valid method below; true once a data object exists, even if all of
     * its lists are empty.
     */
    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isUnitValid() {
        // Each check below tests response.data first, so a null data object never reaches
        // ListUtil.
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationUnit);
    }

    public boolean isRouteValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationRoute);
    }

    public boolean isBodySiteValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationBodySite);
    }

    public boolean isReactionsValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationReactions);
    }

    public boolean isFundingSourceValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationFundingSource);
    }

    public boolean isSourceInfoValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationSourceInfo);
    }

    public boolean isEligibilityValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationEligibility);
    }

    public boolean isEligibilityObservationValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.eligibilityObservations);
    }

    public boolean isPopulationIndicatorValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.specialPopulationIndicator);
    }

    public boolean isRefusalReasonValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationRefusalReason);
    }

    public boolean isScheduleMethodValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationScheduleMethod);
    }

    public boolean isVisDocumentationValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.visDocumentation);
    }

    public boolean isCategoryDataValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunizationCategory);
    }

    /**
     * Guards getImmunityTypeData, getImmunityTypeSpinnerData and getImmunityTypeDataFromKey.
     */
    public boolean isImmunityDataValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.immunityTypes);
    }

    public boolean isContraindicationDataValid() {
        return getInstance().isValidData() &&
                ListUtil.isValidList(getInstance().response.data.contraindicationPrecautions);
    }

    /**
     * Every spinner getter has one shape: when the matching check passes, SpinnerUtil converts the
     * stored options; otherwise a new empty list comes back.
     */
    public ArrayList<SpinnerItem> getUnitsSpinnerData() {
        return getInstance().isUnitValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationUnit) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getRoutesSpinnerData() {
        return getInstance().isRouteValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationRoute) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getBodySiteSpinnerData() {
        return getInstance().isBodySiteValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationBodySite) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getReactionsSpinnerData() {
        return getInstance().isReactionsValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationReactions) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getFundingSourceSpinnerData() {
        return getInstance().isFundingSourceValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationFundingSource) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getEligibilitySpinnerData() {
        return getInstance().isEligibilityValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationEligibility) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getEligibilityObservationSpinnerData() {
        return getInstance().isEligibilityObservationValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.eligibilityObservations) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getRefusalSpinnerData() {
        return getInstance().isRefusalReasonValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationRefusalReason) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getScheduleMethodSpinnerData() {
        return getInstance().isScheduleMethodValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationScheduleMethod) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getSourceInfoSpinnerData() {
        return getInstance().isSourceInfoValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.immunizationSourceInfo) :
                new ArrayList<>();
    }

    public ArrayList<SpinnerItem> getVisDocumentationSpinnerData() {
        return getInstance().isVisDocumentationValid() ?
                SpinnerUtil.getSpinnerData(getInstance().response.data.visDocumentation) :
                new ArrayList<>();
    }

    /**
     * Builds VIS display labels. Each label starts with the entry's toString(), which is the
     * title, or the text null when the title is null. When visEdition parses as yyyy-MM-dd, the
     * label gets " - " plus DateTimeUtil's display form of that date. Labels that fail
     * TextUtils.isTextValid are left out, so positions in the result can differ from positions in
     * visDocumentation.
     */
    public List<String> getVISDocumentationOptionsData() {
        if (getInstance().isVisDocumentationValid()) {
            List<String> tempList = new ArrayList<>();
            for (VisDocumentationModel visDocumentationModel : getInstance().response.data.visDocumentation) {
                String temp = visDocumentationModel.toString();
                // An edition in any other format, or a missing one, leaves the label as the title
                // alone.
                if (DateTimeUtil.isDateValid(
                        visDocumentationModel.visEdition, "yyyy-MM-dd")) {
                    temp += " - " + DateTimeUtil.getDisplayDate(visDocumentationModel.visEdition);
                }

                if (TextUtils.isTextValid(temp)) {
                    tempList.add(temp);
                }
            }
            return tempList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Response envelope: code and msg from JSON plus the option data; data has no initializer, so
     * it is null on a new Response.
     */
    public class Response extends BaseModel {

        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;
    }

    /**
     * Maps each JSON option list to a field; every list starts as an empty ArrayList when a Data
     * object is built with new.
     */
    public class Data extends BaseModel {
        @SerializedName("immunization_unit")
        public ArrayList<ImmunizationOptionsModel> immunizationUnit = new ArrayList<>();
        @SerializedName("immunization_route")
        public ArrayList<ImmunizationOptionsModel> immunizationRoute = new ArrayList<>();
        @SerializedName("immunization_body_site")
        public ArrayList<ImmunizationOptionsModel> immunizationBodySite = new ArrayList<>();
        @SerializedName("immunization_reactions")
        public ArrayList<ImmunizationOptionsModel> immunizationReactions = new ArrayList<>();
        @SerializedName("immunization_funding_source")
        public ArrayList<ImmunizationOptionsModel> immunizationFundingSource = new ArrayList<>();
        @SerializedName("immunization_eligibility")
        public ArrayList<ImmunizationOptionsModel> immunizationEligibility = new ArrayList<>();
        /**
         * Refusal reasons come from the reason_category key and use the two-level option model, as
         * immunityTypes does.
         */
        @SerializedName("reason_category")
        public ArrayList<ImmunizationOptions2LModel> immunizationRefusalReason = new ArrayList<>();
        @SerializedName("immunization_schedule_method")
        public ArrayList<ImmunizationOptionsModel> immunizationScheduleMethod = new ArrayList<>();
        @SerializedName("immunization_source_information")
        public ArrayList<ImmunizationOptionsModel> immunizationSourceInfo = new ArrayList<>();
        @SerializedName("immunization_eligibility_observation_method")
        public ArrayList<ImmunizationOptionsModel> eligibilityObservations = new ArrayList<>();
        @SerializedName("immunization_special_population_indicator")
        public ArrayList<ImmunizationOptionsModel> specialPopulationIndicator = new ArrayList<>();
        @SerializedName("immunization_contraindication_precaution")
        public ArrayList<ImmunizationOptionsModel> contraindicationPrecautions = new ArrayList<>();
        @SerializedName("immunization_immunity")
        public ArrayList<ImmunizationOptions2LModel> immunityTypes = new ArrayList<>();
        @SerializedName("immunization_reminder_recall")
        public ArrayList<ImmunizationOptionsModel> reminderRecalls = new ArrayList<>();
        @SerializedName("immunization_registry_status")
        public ArrayList<ImmunizationOptionsModel> registryStatuses = new ArrayList<>();
        @SerializedName("vis_documentation")
        public ArrayList<VisDocumentationModel> visDocumentation = new ArrayList<>();
        @SerializedName("immunization_category")
        public ArrayList<ImmunizationCategoryModel> immunizationCategory = new ArrayList<>();
        /**
         * Manufacturer, NDC and vaccine lists are checked with ListUtil.isValidArrayList rather
         * than isValidList.
         */
        @SerializedName("immunization_manufacture")
        public ArrayList<Manufacturer> manufacturerList = new ArrayList<>();
        @SerializedName("ndc_list")
        public ArrayList<NDC> ndcList = new ArrayList<>();
        /**
         * Vaccine entries are the source loadNDCList copies NDC codes from.
         */
        @SerializedName("immunization_vaccine")
        public ArrayList<VaccineSearchModel> immunizationVaccineList = new ArrayList<>();
    }

    /**
     * One VIS document entry; visEdition is the date string that getVISDocumentationOptionsData
     * checks against yyyy-MM-dd.
     */
    public class VisDocumentationModel extends BaseModel {
        public String id;
        public String title;
        @SerializedName("vis_edition")
        public String visEdition;
        @SerializedName("edition_status")
        public String editionStatus;
        public String created;
        public String updated;
        @SerializedName("pdf_link")
        public String pdfLink;
        @SerializedName("html_link")
        public String htmlLink;
        public boolean selected;

        public VisDocumentationModel() {
        }

        @Override
        public String toString() {
            // Concatenating with an empty string gives the text null instead of throwing when
            // title is null.
            return "" + title;
        }

        /**
         * Passes visEdition through TextUtils.getValidText rather than returning the raw field.
         */
        public String getVisEdition() {
            return TextUtils.getValidText(visEdition);
        }

        @Override
        public VisDocumentationModel clone() {
            // Delegates to BaseModel.clone with this entry and returns the result typed as this
            // class.
            return super.clone(this);
        }
    }

    /**
     * Filters categories by keyStatus: ALL keeps every entry, ACTIVE keeps only those with active
     * set, INACTIVE keeps only those without it, and any other status keeps none. Each kept entry
     * becomes a SpinnerItem labelled with its title, through TextUtils.getValidText, and carrying
     * the category model. response.data must already be set, because this method reads it without
     * the isValidData guard.
     */
    public ArrayList<SpinnerItem> getImmunizationCategorySpinnerData(ImmunizationUtil.StatusEnum keyStatus) {
        ArrayList<SpinnerItem> tempCategory = new ArrayList<>();
        if (ListUtil.isValidList(
                getInstance().response.data.immunizationCategory)) {
            for (ImmunizationCategoryModel temp : getInstance().response.data.immunizationCategory) {
                if (keyStatus == ImmunizationUtil.StatusEnum.ALL ||
                        (keyStatus == ImmunizationUtil.StatusEnum.ACTIVE && temp.active) ||
                        (keyStatus == ImmunizationUtil.StatusEnum.INACTIVE && !temp.active)) {
                    tempCategory.add(new SpinnerItem(TextUtils.getValidText(temp.title), temp));
                }
            }
        }
        return tempCategory;
    }

    /**
     * Case-insensitive id lookup; returns null for a blank id, a category list that fails its
     * check, or no match.
     */
    public ImmunizationCategoryModel getImmunizationCategoryById(String selectedCategoryID) {
        if (getInstance().isCategoryDataValid() && TextUtils.isTextValid(selectedCategoryID)) {
            for (ImmunizationCategoryModel temp : getInstance().response.data.immunizationCategory) {
                if (TextUtils.areTwoStrEqIgnore(temp.id, selectedCategoryID)) {
                    return temp;
                }
            }
        }
        return null;
    }

    // Get comma separated ids for vis doc
    public String getVISDocSelectedIds(ArrayList<ImmunizationSettingsModel.VisDocumentationModel>
                                               selectedVISDocs) {
        // Stays empty when the selection fails ListUtil.isValidArrayList, so callers get an empty
        // string, not null.
        String visDocIds = "";
        ArrayList<String> visdocIdList = new ArrayList<>();
        if (ListUtil.isValidArrayList(selectedVISDocs)) {
            // Ids are collected in selection order, null ids included, then joined by
            // Util.getCommaSeparatedArray.
            for (ImmunizationSettingsModel.VisDocumentationModel temp : selectedVISDocs) {
                visdocIdList.add(temp.id);
            }
            visDocIds = Util.getCommaSeparatedArray(visdocIdList);
        }
        return visDocIds;
    }

    public boolean isValidManufacturerList() {
        return getInstance().isValidData() &&
                ListUtil.isValidArrayList(getInstance().response.data.manufacturerList);
    }

    public boolean isValidNDCList() {
        return getInstance().isValidData() &&
                ListUtil.isValidArrayList(getInstance().response.data.ndcList);
    }

    /**
     * Returns a new list holding the clone() result of each non-null VIS entry, so the shared list
     * object itself is never handed out.
     */
    public ArrayList<ImmunizationSettingsModel.VisDocumentationModel> getVisDocListClone() {
        ArrayList<ImmunizationSettingsModel.VisDocumentationModel> tempList = new ArrayList<>();
        if (isVisDocumentationValid()) {
            for (VisDocumentationModel updatedVISDoc : getInstance().response.data.visDocumentation) {
                if (updatedVISDoc != null) {
                    tempList.add(updatedVISDoc.clone());
                }
            }
        }
        return tempList;
    }

    /**
     * Case-insensitive id lookup; returns null when the list fails its check, the id is blank, or
     * nothing matches.
     */
    public Manufacturer getManufacturerById(String manuFactureId) {
        if (isValidManufacturerList()) {
            if (TextUtils.isTextValid(manuFactureId)) {
                for (Manufacturer data : getInstance().response.data.manufacturerList) {
                    if (TextUtils.areTwoStrEqIgnore(data.id, manuFactureId)) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Manufacturer option; its field names match the JSON keys directly, and toString returns
     * title, which may be null.
     */
    public class Manufacturer extends BaseModel {
        public String id;
        public String option_id;
        public String title;
        public String notes;
        public String parent_id;
        public String active;

        public Manufacturer() {
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Returns a new list with one clone per stored NDC. Each clone's ndcCode is replaced by
     * NdcNumberMaskUtil's masked form of the stored entry's code. An NDC list that fails its check
     * gives an empty result.
     */
    public ArrayList<NDC> getMaskedNDCNumberList() {
        ArrayList<NDC> tempModels = new ArrayList<>();
        if (getInstance().isValidNDCList()) {
            for (NDC temp : getInstance().response.data.ndcList) {
                NDC tempData = temp.clone();
                tempData.ndcCode = NdcNumberMaskUtil.getMaskedText(temp.ndcCode);
                tempModels.add(tempData);
            }
        }
        return tempModels;
    }

    /**
     * NDC option; ndcCode holds the JSON ndc_code value and is also the toString text.
     */
    public class NDC extends BaseModel {
        public String id;
        public String generic_name;
        public String proprietary_name;
        @SerializedName("ndc_code")
        public String ndcCode;

        public NDC() {
        }

        @Override
        public String toString() {
            return ndcCode;
        }

        @Override
        public ImmunizationSettingsModel.NDC clone() {
            return super.clone(this);
        }
    }

    public boolean isValidVaccineList() {
        return isValidData() &&
                ListUtil.isValidArrayList(getInstance().response.data.immunizationVaccineList);
    }

    /**
     * Appends one NDC per vaccine whose ndc passes TextUtils.isValidValues, with only ndcCode set
     * and id and names left null. ndcList is created first if it is null. Nothing checks for codes
     * already present, so each call appends the same codes again.
     */
    public void loadNDCList() {
        if (getInstance().isValidData()) {
            if (isValidVaccineList()) {
                for (VaccineSearchModel vaccineSearchModel :
                        getInstance().response.data.immunizationVaccineList) {
                    if (TextUtils.isValidValues(vaccineSearchModel.ndc)) {
                        NDC ndc = new NDC();
                        ndc.ndcCode = vaccineSearchModel.ndc;
                        if (getInstance().response.data.ndcList == null) {
                            getInstance().response.data.ndcList = new ArrayList<>();
                        }
                        getInstance().response.data.ndcList.add(ndc);
                    }
                }
            }
        }
    }
}
