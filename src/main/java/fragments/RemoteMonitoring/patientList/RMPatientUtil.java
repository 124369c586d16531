/*
 * Keeps the patient list's filter, date range and current page in one lazily created process-wide
 * instance, so they survive when the list fragment is destroyed and rebuilt. A new instance starts
 * with the "today" filter on page 1, and clearInstance discards the state so the next getInstance
 * returns fresh defaults. The page size is a shared string constant of "20".
 */
package fragments.RemoteMonitoring.patientList;

import util.utilities.Logger;
import util.utilities.TextUtils;

public class RMPatientUtil
{
    private static RMPatientUtil instance;
    private String mCurrentFilterType = "";
    private String mFromDate = "";
    private String mToDate  = "";
    private int mCurrentPage;
    public static String PAGE_LIMIT = "20";


    private RMPatientUtil()
    {
        mCurrentFilterType = FiltersTypes.TODAY;
        mCurrentPage = 1;
    }


    public static RMPatientUtil getInstance()
    {
        if (instance == null)
        { instance = new RMPatientUtil(); }
        return instance;
    }

    /**
     * An instance method, yet it resets the static reference for all callers.
     */
    public void clearInstance()
    { instance = null; }




    /**
     * Maps the stored filter key to the menu title that disableMenuItem matches on; an unknown key
     * returns "", which matches no titled item.
     */
    public String getCurrentMenuItemTitle()
    {
        String str = this.getCurrentFilter();

        if (str.equalsIgnoreCase(FiltersTypes.ALL))
        { return "All"; }
        else if (str.equalsIgnoreCase(FiltersTypes.TODAY))
        { return "Today"; }
        else if (str.equalsIgnoreCase(FiltersTypes.LAST_3_DAYS))
        { return "Last 3 Days"; }
        else if (str.equalsIgnoreCase(FiltersTypes.THIS_WEEK))
        { return "This Week"; }
        else if (str.equalsIgnoreCase(FiltersTypes.THIS_MONTH))
        { return "This Month"; }
        else if (str.equalsIgnoreCase(FiltersTypes.DATE_RANGE))
        { return "Date Range"; }

        return "";
    }


    public void setCurrentFilter(String currentFilterType)
    {
        // A value rejected by isValidValues leaves the current filter unchanged.
        if (TextUtils.isValidValues(currentFilterType))
        { this.mCurrentFilterType = currentFilterType; }
    }

    public String getCurrentFilter()
    { return this.mCurrentFilterType; }

    public void setCurrentPage(int currentPage)
    { this.mCurrentPage = currentPage; }


    /**
     * Returned as a string because the list request takes the page as text; for example, 3 becomes
     * "3".
     */
    public String getCurrentPage()
    {
        String result = "";
        try
        { result = Integer.toString(mCurrentPage); }
        catch (Exception e)
        { Logger.logException(e); }
        return result;
    }

    public String getFromDate()
    { return mFromDate; }

    public void setFromDate(String fromDate)
    { mFromDate = fromDate; }

    public String getToDate()
    { return mToDate; }

    public void setToDate(String toDate)
    { mToDate = toDate; }



    /**
     * Keys sent to the list service and compared case-insensitively throughout.
     */
    public static class FiltersTypes
    {
        public static String ALL = "all";
        public static String TODAY = "today";
        public static String LAST_3_DAYS = "last_3_days";
        public static String THIS_WEEK = "this_week";
        public static String THIS_MONTH = "this_month";
        public static String DATE_RANGE = "date_range";
    }
}
