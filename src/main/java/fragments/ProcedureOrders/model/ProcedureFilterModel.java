/*
 * Holds search filter values for procedure lists in two separate, lazily built shared instances.
 * getInstance returns the one for basic filtering and getInstanceResult the one for result
 * filtering. Both share the same fields and validity checks, and isValidFilters reports whether
 * any single filter is set. The static onClearData methods drop an instance so the next getter
 * call rebuilds it, while clear and clearResult replace it at once.
 */
package fragments.ProcedureOrders.model;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import util.utilities.TextUtils;

public class ProcedureFilterModel {

    ///Simple Filtering
    private static ProcedureFilterModel _instance = null;
    public ProcedureOrdersSettingsModel.Location location;
    public Procedure test;
    public String orderNumber;
    public RadiologyProvider orderingProvider;
    public MetaKeyValue status;
    public String dateFrom;
    public String dateTo;
    public String keyword;
    /**
     * Same type as the entries of ProcedureOrdersSettingsModel.Data.filters.
     */
    public ProcedureOrdersSettingsModel.ProcedureFilter selectedBasicFilter;
    ///Result Filter
    private static ProcedureFilterModel _instanceResult = null;

    /**
     * Starts true for every new instance, so clearing resets the mode to basic.
     */
    public boolean isBasic = true;
    public boolean isFiltering;

    private ProcedureFilterModel() {
    }

    public static ProcedureFilterModel getInstance() {
        if (_instance == null) {
            _instance = new ProcedureFilterModel();
        }
        return _instance;
    }

    public static ProcedureFilterModel getInstanceResult() {
        if (_instanceResult == null) {
            _instanceResult = new ProcedureFilterModel();
        }
        return _instanceResult;
    }

    public static boolean onClearData() {
        _instance = null;
        return true;
    }

    public static boolean onClearDataResult() {
        _instanceResult = null;
        return true;
    }


    public boolean isValidTest() {
        return test != null && TextUtils.isValidValues(test.code);
    }

    public boolean isValidOrderNumber() {
        return TextUtils.isValidValues(orderNumber);
    }

    public boolean isValidOrderingProvider() {
        return orderingProvider != null && orderingProvider.id != null && !orderingProvider.id.isEmpty();
    }

    public boolean isValidLocation() {
        // Only a null id fails here; unlike the other checks, the value is not passed through
        // TextUtils.
        return location != null && location.id != null;
    }

    public boolean isValidStatus() {
        return status != null && TextUtils.isValidValues(status.key);
    }

    public boolean isValidDateFrom() {
        return TextUtils.isValidValues(dateFrom);
    }

    public boolean isValidDateTo() {
        return TextUtils.isValidValues(dateTo);
    }

    public boolean isValidKeyword() {
        return TextUtils.isValidValues(keyword);
    }


    /**
     * True as soon as any one filter is set. For example, a keyword accepted by
     * TextUtils.isValidValues is enough on its own, with every other field null.
     */
    public boolean isValidFilters() {
        return (isValidLocation() || isValidStatus() || isValidDateTo() || isValidDateFrom() || isValidKeyword() || isValidTest() || isValidOrderNumber() || isValidOrderingProvider());
    }


    /**
     * Resets the basic instance no matter which instance calls it; clearResult below does the same
     * for the result instance.
     */
    public void clear() {
        _instance = null;
        _instance = new ProcedureFilterModel();
    }


    public void clearResult() {
        _instanceResult = null;
        _instanceResult = new ProcedureFilterModel();
    }
}
