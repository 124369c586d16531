/*
 * Holds the encounter list's search criteria in one process-wide instance and turns them either
 * into the encounter list request URL or into readable filter labels for the screen. getSearchUrl
 * does both jobs. With isForFilter false it builds and returns the URL; with it true it only
 * appends labels to appliedFilters and returns an empty string. Callers set fields on
 * getInstance() and then call setFiltersForDisplay to refresh labels, getSearchUrl to load, or
 * resetSearchData to empty the criteria.
 */
package fragments.encounter.models;

import fragments.Case.model.CaseListModel;
import fragments.encounter.EncounterUtil;
import fragments.scribe.models.LinkEncToDiktoNotesModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class EncounterListSearchModel implements ClearAllModelsListener {
    /**
     * Dropped by onClearData, so the next getInstance call builds a fresh, empty model.
     */
    private static EncounterListSearchModel instance;
    public boolean isAdvanceSearch = false;
    public String fromDate = "";
    public String toDate = "";
    public PatientsCase caseType;
    public String pid = "";
    public String reason;
    public ProviderSearchModel mSearchedProvider; // It is set if user has searched provider else it is null
    public EncFindBy encounterFilter;
    public CaseListModel.CaseObject caseListingObj;
    public EncType encType;
    public EncTemplate encTemplate;
    /**
     * Page number sent with the list request; resetSearchData leaves it unchanged.
     */
    public int page = 1;

    // Filters to display on screen
    public ArrayList<String> appliedFilters = new ArrayList<>();

    private EncounterListSearchModel() {
        // Such class should not be instantiated from anywhere else
    }

    /**
     * Lazily creates the single instance on first use; every criterion read or written below goes
     * through it.
     */
    public static EncounterListSearchModel getInstance() {
        if (instance == null)
            instance = new EncounterListSearchModel();
        return instance;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; an object a caller still holds keeps its criteria.
        if (instance != null)
            instance = null;
        return true;
    }

    /**
     * df is the screen direction and must be non-null, since it is compared with equalsIgnoreCase.
     * In URL mode the given pid also becomes the stored pid.
     */
    public String getSearchUrl(String pid, boolean isForFilter, String df) {
        String mainUrl = "";

        // The range is sent as server dates joined by Constants.COMMA, even when one side is
        // empty.
        String from = DateTimeUtil.getServerDate(getInstance().fromDate);
        String fromTo = from + Constants.COMMA;
        String to = DateTimeUtil.getServerDate(getInstance().toDate);
        fromTo += to;

        String displayDate = DateTimeUtil.getDisplayDateF(getInstance().fromDate);
        displayDate += Constants.COMMA;
        displayDate += DateTimeUtil.getDisplayDateF(getInstance().toDate);
        int length = displayDate.length();

        if (!isForFilter)
            getInstance().pid = pid;

        // A from date alone renders as "X," and the trailing comma gives "From: X". A to date
        // alone gives ",Y" and "To: Y", and both give "Date: X to Y". A lone separator has length
        // 1 and adds no label.
        if (isForFilter && TextUtils.isTextValid(displayDate) && length > 1) {
            if (displayDate.charAt(length - 1) == ',') {
                String dateStr = displayDate.replace(",", "");
                appliedFilters.add(getFilterStr("From", dateStr));
            } else if (displayDate.charAt(0) == ',') {
                String dateStr = displayDate.replace(",", "");
                appliedFilters.add(getFilterStr("To", dateStr));
            } else {
                String dateStr = displayDate.replace(",", " to ");
                appliedFilters.add("Date: " + dateStr);
            }
        }

        String providerId = "";
        // Each criterion below is split the same way: URL mode copies its id or slug into a
        // request parameter, and filter mode adds a label instead. An unset criterion adds nothing
        // to either.
        if (getInstance().mSearchedProvider != null)
            if (!isForFilter)
                providerId = mSearchedProvider.getProviderId();
            else
                appliedFilters.add(getFilterStr("Provider", mSearchedProvider.getProviderName()));

        String templateSlug = "";
        if (getInstance().encTemplate != null)
            if (!isForFilter)
                templateSlug = getInstance().encTemplate.slug;
            else
                appliedFilters.add(getFilterStr("Template", getInstance().encTemplate.title));

        String encounterSlug = "";
        if (getInstance().encType != null)
            if (!isForFilter)
                encounterSlug = getInstance().encType.slug;
            else
                appliedFilters.add(getFilterStr("Encounter Type", getInstance().encType.toString()));

        String caseId = "";

        // On the case listing screen the listed case takes precedence, and caseType is then
        // ignored even when it is set.
        if (df.equalsIgnoreCase("direction_case_listing") && getInstance().caseListingObj != null) {
            caseId = getInstance().caseListingObj.id;
            if (isForFilter)
                appliedFilters.add(getFilterStr("Case", getInstance().caseListingObj.toString()));
            else
                caseId = getInstance().caseListingObj.id;
        } else if (getInstance().caseType != null) {
            if (!isForFilter)
                caseId = getInstance().caseType.id;
            else
                appliedFilters.add(getFilterStr("Case", getInstance().caseType.toString()));
        }


        String visitReason = "";
        if (TextUtils.isValidValues(getInstance().reason)) // the form keeps an empty reason as ""
            if (!isForFilter)
                visitReason = getInstance().reason;
            else
                appliedFilters.add(getFilterStr("Visit Reason", getInstance().reason));

        // Filter mode stops here, so the draft override below affects only the URL.
        if (isForFilter)
            return mainUrl;
        // For a draft encounter, template and type slugs come from LinkEncToDiktoNotesModel and
        // replace any chosen in the search.
        if (EncounterUtil.isFromDiktoDraftEnc(df)) {
            templateSlug = LinkEncToDiktoNotesModel.getInstance().getTemplateSlug();
            encounterSlug = LinkEncToDiktoNotesModel.getInstance().getEncTypeSlug();
        }
        // Nine arguments in this fixed order fill the template from Urls.getEncountersListUrl, so
        // its placeholders must follow the same order.
        return String.format(Urls.getEncountersListUrl(), AppData.getUserToken(), pid, (getInstance().page + ""), fromTo, caseId, providerId, visitReason, templateSlug, encounterSlug);
    }

    private String getFilterStr(String str1, String str2) {
        return str1 + Constants.COLON + " " + str2;
    }

    /**
     * Clears old labels first, or each call would append duplicates. The empty pid is ignored
     * because filter mode does not store it.
     */
    public void setFiltersForDisplay(String df) {
        appliedFilters.clear();
        getSearchUrl("", true, df);
    }

    /**
     * On the case listing screen the case selections survive the reset, so the list stays scoped
     * to that case. page, pid and isAdvanceSearch are not touched.
     */
    public void resetSearchData(String df) {
        getInstance().encounterFilter = null;
        getInstance().reason = null;
        getInstance().encTemplate = null;
        getInstance().fromDate = "";
        getInstance().toDate = "";
        getInstance().mSearchedProvider = null;
        getInstance().encType = null;
        if (!TextUtils.areTwoStringEqual(df, "direction_case_listing")) {
            getInstance().caseType = null;
            getInstance().caseListingObj = null;
        }
        appliedFilters.clear();
    }

    /**
     * Returns "" rather than null when no find-by filter is chosen.
     */
    public String getEncFilter() {
        String str = "";
        if (getInstance().encounterFilter != null)
            return getInstance().encounterFilter.toString();
        return str;
    }
}
