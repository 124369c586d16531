/*
 * Holds lab list filter criteria in two separate lazily created instances, one returned by
 * getInstance and one by getInstanceResult. Each isValid method checks one criterion, and
 * isValidFilters reports whether any filter is active. The static onClearData methods null an
 * instance, while clear and clearResult replace it with a blank one.
 */
package models.Labs;

import fragments.CCM.Interventions.models.RadiologyProvider;

import util.utilities.TextUtils;

public class LabFilterModel {


    public boolean isValidTest() {
        return test != null && test.code != null;
    }

    public boolean isValidLab() {
        return lab != null && TextUtils.isTextValid(lab.ppid);
    }

    public String getLabName() {
        // Shows the lab's toString text, or an empty string when no lab is chosen.
        return lab != null ? lab.toString() : "";
    }

    public boolean isValidOrderNumber() {
        return orderNumber != null && !orderNumber.trim().isEmpty();
    }

    public boolean isValidOrderingProvider() {
        // Any non-empty id counts, including "0", whereas isValidAssignTo rejects "0".
        return orderingProvider != null && orderingProvider.id != null && !orderingProvider.id.isEmpty();
    }

    public boolean isValidAssignTo() {
        // The id must pass TextUtils.isValidValues and must not be "0".
        return assignedTo != null && TextUtils.isValidValues(assignedTo.id) && !assignedTo.id.equalsIgnoreCase("0");
    }

    public boolean isValidLocation() {
        return location != null && location.id != null;
    }

    public boolean isValidStatus() {
        // status.key is read directly, so a status with a null key fails here.
        return status != null && !status.key.isEmpty();
    }

    public boolean isValidDateFrom() {
        return dateFrom != null && !dateFrom.trim().isEmpty();
    }

    public boolean isValidDateTo() {
        return dateTo != null && !dateTo.trim().isEmpty();
    }

    public boolean isValidKeyword() {
        return keyword != null && !keyword.trim().isEmpty();
    }

    public boolean isValidFilters() {
        // The filter is active if any single criterion is set, or if isNotAssigned is true even
        // when nothing else is set.
        return isValidAssignTo() || isValidLocation() || isValidStatus() || isValidDateTo() || isValidDateFrom() || isValidKeyword() || isValidTest() || isValidOrderNumber() || isValidLab() || isValidOrderingProvider() || isNotAssigned;
    }

    /**
     * The two instances are independent, so setting a field on one never affects the other.
     */
    private static LabFilterModel _instance;
    private static LabFilterModel _instanceResult;

    private LabFilterModel(){

    }

    public static LabFilterModel getInstance(){
        if( _instance == null ){
            _instance = new LabFilterModel();
        }
        return _instance;
    }

    public static LabFilterModel getInstanceResult(){
        if( _instanceResult == null ){
            _instanceResult = new LabFilterModel();
        }
        return _instanceResult;
    }

    public static boolean onClearData(){
        // Only nulls the reference. The next getInstance() builds a fresh filter, with isBasic
        // true and isNotAssigned false.
        _instance = null;
        return  true;
    }

    public static boolean onClearDataResult(){
        _instanceResult = null;
        return  true;
    }

    public boolean isNotAssigned = false;
    public boolean isFiltering;
    /**
     * Starts in basic mode.
     */
    public boolean isBasic = true;
    public String orderNumber;
    public LabSettingsModel.Lab lab;
    public LabSettingsModel.LabFilter selectedBasicFilter;
    public LabObservation test;
    public RadiologyProvider assignedTo;
    public RadiologyProvider orderingProvider;
    public LabSettingsModel.Location location;
    public LabSettingsModel.LabOption status = null;
    public String dateFrom;
    public String dateTo;
    public String keyword;

    public void clear() {
        // Unlike the static onClearData, this creates the blank replacement at once.
        _instance = null;
        _instance = new LabFilterModel();
    }
    public void clearResult() {
        _instanceResult = null;
        _instanceResult = new LabFilterModel();
    }

}
