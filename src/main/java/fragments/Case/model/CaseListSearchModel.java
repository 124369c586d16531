/*
 * Holds the case-list search filters and page number in one shared, lazily created object, and
 * turns them into a request URL. getSearchUrl reads the filters, rebuilds appliedFilters as
 * readable labels and formats Urls.getCaseListUrl with the token, pid, page and each filter value.
 * resetSearchData returns the filters to their defaults but keeps page and pid. onClearData drops
 * the instance, so the next getInstance starts again at page 1 with no filters.
 */
package fragments.Case.model;

import fragments.Case.CaseUtil;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class CaseListSearchModel implements ClearAllModelsListener {

    private static CaseListSearchModel instance;

    public boolean isAdvanceSearch = false;

    /**
     * Held in MM/dd/yyyy form. getSearchUrl converts it to yyyy-MM-dd for the request and uses
     * DateTimeUtil for display.
     */
    public String fromDate = "";
    public String toDate = "";
    public CaseType mCaseType;
    public CaseSettingsModel.CaseFilter mCaseStatus;
    public ProviderSearchModel mReferringProvider;
    public ProviderSearchModel mRenderingProvider;
    public String reason = "";
    public String pid = "";
    public CaseSettingsModel.CaseFilter caseFilter;

    /**
     * Pages are numbered from 1. CaseListModel.appendList lowers this by one when a fetched page
     * is rejected.
     */
    public int page = 1;
    /**
     * Human-readable labels of the active filters. Only getSearchUrl fills them, and only
     * resetSearchData or getSearchUrl clears them.
     */
    public ArrayList<String> appliedFilters = new ArrayList<>();

    public static CaseListSearchModel getInstance() {

        if (instance == null) {

            instance = new CaseListSearchModel();
        }

        return instance;
    }

    @Override
    public boolean onClearData() {

        // Only the shared reference is dropped. The old object keeps its field values for anyone
        // still holding it.
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Builds the URL from the shared instance's fields, except that the case type, status and
     * referring provider are read from this object. The call stores pid on the instance and
     * rebuilds appliedFilters as a side effect.
     */
    public String getSearchUrl(String pid) {


        String fromDateForUrl = DateTimeUtil.getFormattedDate("MM/dd/yyyy",
                "yyyy-MM-dd", getInstance().fromDate);

        getInstance().pid = pid;

        appliedFilters.clear();

        String dateRange;
        // Chooses the date-range text: "from,to" when both are set, "from" alone, ",to" when only
        // the end is set, and otherwise whatever the converter returned for the empty start date.
        if (TextUtils.isAnyValidValues(fromDateForUrl)
                && TextUtils.isAnyValidValues(getInstance().toDate)) {
            // Each side is converted on its own from MM/dd/yyyy to yyyy-MM-dd before the two are
            // joined with Constants.COMMA.
            dateRange = fromDateForUrl + Constants.COMMA + DateTimeUtil.getFormattedDate("MM/dd/yyyy",
                    "yyyy-MM-dd", getInstance().toDate);
            appliedFilters.add("Date: " + DateTimeUtil.getDisplayDateF(getInstance().fromDate) + " to " + DateTimeUtil.getDisplayDateF(getInstance().toDate));
        } else if (TextUtils.isAnyValidValues(fromDateForUrl)) {
            dateRange = fromDateForUrl;
            appliedFilters.add("From: " + DateTimeUtil.getDisplayDateF(dateRange));
        } else if (TextUtils.isAnyValidValues(getInstance().toDate)) {
            dateRange = Constants.COMMA + DateTimeUtil.getFormattedDate("MM/dd/yyyy",
                    "yyyy-MM-dd", getInstance().toDate);
            appliedFilters.add("To: " + DateTimeUtil.getDisplayDateF(getInstance().toDate));
        } else {
            dateRange = fromDateForUrl;
        }
        String caseType;
        if (mCaseType != null) {
            caseType = mCaseType.id;
            appliedFilters.add("Case Type: " + mCaseType.title);
        } else {
            caseType = "";
        }
        String caseStatus;
        if (mCaseStatus != null) {
            caseStatus = mCaseStatus.key;
            appliedFilters.add("Case Status: " + mCaseStatus.value);
        } else {
            caseStatus = "";
        }
        // The reason gets a label only when it has a valid value, but it is passed to the URL
        // either way.
        if (TextUtils.isAnyValidValues(getInstance().reason)) {
            appliedFilters.add("Reason: " + getInstance().reason);
        }
        String renderingProviderId;
        if (getInstance().mRenderingProvider != null) {
            renderingProviderId = mRenderingProvider.getProviderId();
            appliedFilters.add("Rendering Provider: " + mRenderingProvider.getProviderName());
        } else {
            renderingProviderId = "";
        }

        String referProviderId;
        if (mReferringProvider != null) {
            referProviderId = mReferringProvider.getProviderId();
            appliedFilters.add("Referring Provider: " + mReferringProvider.getProviderName());
        } else {
            referProviderId = "";
        }

        // The arguments must match the placeholder order of the Urls template: token, pid, page,
        // date range, reason, case type, rendering provider, referring provider, status.
        return String.format(Urls.getCaseListUrl(), AppData.getUserToken(),
                getInstance().pid, "" + getInstance().page, dateRange,
                getInstance().reason, caseType, renderingProviderId, referProviderId, caseStatus);

    }

    /**
     * Resets every filter and sets caseFilter to CaseUtil's default, but leaves page, pid and
     * isAdvanceSearch as they are.
     */
    public void resetSearchData() {

        getInstance().caseFilter = CaseUtil.getDefaultCaseFilter();
        getInstance().mCaseType = null;
        getInstance().mCaseStatus = null;
        getInstance().reason = "";
        getInstance().fromDate = "";
        getInstance().toDate = "";
        getInstance().mReferringProvider = null;
        getInstance().mRenderingProvider = null;
        appliedFilters.clear();
    }
}
