/*
 * Holds search filter choices for radiology lists in two separate shared instances, one from
 * getInstance() and one from getInstanceResults(), so the two lists keep their own filters. Each
 * isValid method checks one filter field, and isValidFilters reports whether at least one filter
 * is set. onClearData and onClearDataResult each replace only their own instance, so references
 * fetched earlier keep the old values.
 */
package fragments.CCM.Interventions.radiology.models;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import util.utilities.TextUtils;

public class RadiologyFilterModel {

    private static RadiologyFilterModel ourInstance = new RadiologyFilterModel();
    /**
     * A second instance built the same way but kept apart from ourInstance, so changes to one
     * leave the other untouched.
     */
    private static RadiologyFilterModel ourInstanceResults = new RadiologyFilterModel();

    public boolean isFiltering;
    public boolean isBasic;
    public MetaKeyTitle selectedBasicFilter;

    public RadiologyProvider orderingProvider;
    public RadiologyProvider assignTo;
    public String keyword;
    public SearchRadiology test;
    public MetaIdName location;
    public MetaKeyValue status;
    public String fromDate;
    public String toDate;
    public String orderNo;
    public MetaIdName radiologyPractice;

    /**
     * Providers start as empty objects rather than null and isBasic starts true, so a new filter
     * is in basic mode with no provider chosen.
     */
    private RadiologyFilterModel() {
        orderingProvider = new RadiologyProvider();
        assignTo = new RadiologyProvider();
        isBasic = true;

    }

    public static RadiologyFilterModel getInstance() {
        return ourInstance;
    }
    public static RadiologyFilterModel getInstanceResults() {
        return ourInstanceResults;
    }

    public boolean isValidPractice() {
        return radiologyPractice != null && !TextUtils.getFormatText(radiologyPractice.id).isEmpty();
    }

    /**
     * Returns the practice id when isValidPractice passes, otherwise an empty string instead of
     * null.
     */
    public String getRadPracId() {
        if (isValidPractice()) {
            return radiologyPractice.id;
        }

        return "";
    }

    public boolean isValidLocation() {
        return location != null && !TextUtils.getFormatText(location.id).isEmpty();
    }

    public boolean isValidStatus() {
        return status != null && !TextUtils.getFormatText(status.key).isEmpty();
    }

    /**
     * Checks only that the id is not null; because the constructor builds empty providers, this
     * stays false until an id is assigned.
     */
    public boolean isValidOrderingProvider() {
        return orderingProvider != null && orderingProvider.id != null;
    }

    public boolean isValidAssignToProvider() {
        return assignTo != null && assignTo.id != null;
    }

    /**
     * Null is ruled out here, and TextUtils.isTextValid decides everything else.
     */
    public boolean isValidFromDate() {
        return fromDate != null && TextUtils.isTextValid(fromDate);
    }

    public boolean isValidToDate() {
        return toDate != null && TextUtils.isTextValid(toDate);
    }

    /**
     * Private, but it still counts toward isValidFilters.
     */
    private boolean isValidOrderNo() {
        return orderNo != null && !orderNo.isEmpty();
    }

    public boolean isValidTest() {
        return test != null && test.id != null;
    }

    public boolean isValidKeyword() {
        return keyword != null && !keyword.isEmpty();
    }

    /**
     * Stops at the first filter that is set, e.g. typing only a keyword gives true. isBasic,
     * isFiltering and selectedBasicFilter play no part in the result.
     */
    public boolean isValidFilters() {

        return isValidAssignToProvider() || isValidLocation() || isValidStatus() || isValidFromDate() ||
                isValidToDate() || isValidKeyword() || isValidOrderNo() ||
                isValidPractice() || isValidOrderingProvider() || isValidTest();
    }

    public void onClearData() {
        ourInstance = null;
        ourInstance = new RadiologyFilterModel();
    }
    public void onClearDataResult() {
        ourInstanceResults = null;
        ourInstanceResults = new RadiologyFilterModel();
    }
}
