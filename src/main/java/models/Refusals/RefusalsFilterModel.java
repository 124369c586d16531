/*
 * Keeps the refusals search filter in a shared instance: basic or advanced mode, a filtering flag,
 * and criteria such as practice, test code, keyword, ordering provider, date range, location,
 * refusal reason and lab. Each isValid method checks one criterion, and isValidFilters reports
 * whether at least one of them is set. onClearData drops the instance so the next getInstance
 * builds an empty one, while clear swaps in a new instance at once.
 */
package models.Refusals;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;

import models.Labs.LabSettingsModel;

import util.utilities.RefusalsUtil.models.RefusalReason;
import util.utilities.TextUtils;

public class RefusalsFilterModel {
    private static RefusalsFilterModel _instance;
    /**
     * Starts true, so a new or cleared filter begins in basic mode.
     */
    public boolean isBasic = true;
    public boolean isFiltering;
    public MetaIdName radiologyPractice;
    public String description;
    public String code;
    public String reason;
    public String keyword;
    public RadiologyProvider orderingProvider;
    public String dateFrom;
    public String dateTo;
    public ProcedureOrdersSettingsModel.Location location;
    public RefusalReason refusalReason;
    public MetaKeyTitle selectedBasicFilter;
    public LabSettingsModel.Lab lab;

    private RefusalsFilterModel() {

    }

    public static RefusalsFilterModel getInstance() {
        if (_instance == null) {
            _instance = new RefusalsFilterModel();
        }
        return _instance;
    }

    private static RefusalsFilterModel _instanceResult;

    /**
     * Always returns true; objects already fetched through getInstance keep their field values.
     */
    public static boolean onClearData() {
        _instance = null;
        return true;
    }

    public boolean isValidLab() {
        return lab != null && TextUtils.isTextValid(lab.ppid);
    }

    public static boolean onClearDataResult() {
        _instanceResult = null;
        return true;
    }

    public boolean isValidTest() {
        return code != null && TextUtils.isValidValues(code);
    }

    public boolean isValidPractice() {
        return radiologyPractice != null && !TextUtils.getFormatText(radiologyPractice.id).isEmpty();
    }

    public String getRadPracId() {
        if (isValidPractice()) {
            return radiologyPractice.id;
        }
        return "";
    }

    public boolean isValidOrderingProvider() {
        // A provider with a null id and one with an empty id are both treated as not set.
        return orderingProvider != null && orderingProvider.id != null && !orderingProvider.id.isEmpty();
    }

    public boolean isValidLocation() {
        // Only null is checked here, so a location whose id is an empty string still counts as
        // set.
        return this.location != null && this.location.id != null;
    }

    public boolean isValidDateTo() {
        return TextUtils.isValidValues(this.dateTo);
    }

    public boolean isValidDateFrom() {
        return TextUtils.isValidValues(this.dateFrom);
    }

    public boolean isValidKeyword() {
        return TextUtils.isValidValues(this.keyword);
    }

    /**
     * Stops at the first criterion that is set; radiologyPractice, description, reason and
     * selectedBasicFilter are not part of this check, so a filter with only a practice chosen
     * returns false.
     */
    public boolean isValidFilters() {
        return isValidLocation() || isValidDateTo() || isValidDateFrom() || isValidKeyword() || isValidTest() || isValidOrderingProvider() || isValidRefusalReason() || isValidLab();
    }

    public void clear() {
        _instance = null;
        _instance = new RefusalsFilterModel();
    }


    public boolean isValidRefusalReason() {
        return refusalReason != null && TextUtils.isValidValues(refusalReason.optionId);
    }
}
