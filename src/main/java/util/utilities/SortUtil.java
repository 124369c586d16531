/*
 * A process-wide singleton that remembers the sort choice for each medication group (pending,
 * active, inactive, history) and each problem group (active, chronic, inactive). Each choice is
 * one of the display strings "Most Recent", "Ascending" or "Descending". Choices arrive from
 * single-choice dialogs or from server response meta, which getTypeByKey converts. getSortParams
 * converts them back to keys with getKeyByType and sends them through UserService. sortByType and
 * sortProblems reorder lists in place, newest created date first or by drug or problem name.
 * Medication sections can also be filtered by keyword or date, and a filter header re-renders
 * itself after every change through recursive calls to showFilters.
 */
package util.utilities;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;

import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.eRx.models.ERXHistoryModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXSection;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.Collections;

import models.GeneralModel;

import org.json.JSONObject;

import services.CallBack;
import services.Users.UserService;

import util.utilities.enumUtil.SortTypeEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class SortUtil {

    /**
     * Every group starts at "Most Recent"; stored values must match the getOptionList strings,
     * because lookups compare against them.
     */
    private String sortByProblemActive = "Most Recent", sortByProblemChroic = "Most Recent", sortByProblemInactive = "Most Recent";
    private String sortByPending = "Most Recent", sortByActive = "Most Recent", sortByInactive = "Most Recent", sortByHistory = "Most Recent";
    private String sortByMedRef = "Most Recent";

    /**
     * Created on the first getInstance call and kept for the life of the process, so choices
     * persist across screens.
     */
    private static SortUtil _instance;

    public static SortUtil getInstance() {
        if (_instance == null) {
            _instance = new SortUtil();
        }
        return _instance;
    }

    /**
     * Finds the stored choice for the group and returns its position in sortType for preselecting
     * the dialog. An unknown group leaves mSort empty, indexOf gives -1, and that maps to 0.
     * Example: MED "Active" with "Descending" stored gives index 2. indexOf is case-sensitive,
     * unlike the group matching.
     */
    public int getSelectedSortBy(ArrayList<String> sortType, String type, SortTypeEnum module) {
        String mSort = "";
        if (type != null) {
            if (module.equals(SortTypeEnum.PROBLEM)) {
                if (type.equalsIgnoreCase("active")) {
                    mSort = sortByProblemActive;
                } else if (type.equalsIgnoreCase("inactive")) {
                    mSort = sortByProblemInactive;
                } else if (type.equalsIgnoreCase("chronic")) {
                    mSort = sortByProblemChroic;
                }
            } else if (module.equals(SortTypeEnum.MED)) {
                if (type.equalsIgnoreCase("Pending")) {
                    mSort = sortByPending;
                } else if (type.equalsIgnoreCase("Active")) {
                    mSort = sortByActive;
                } else if (type.equalsIgnoreCase("Inactive")) {
                    mSort = sortByInactive;
                } else if (type.equalsIgnoreCase("History")) {
                    mSort = sortByHistory;
                }
            }
        }
        int index = 0;
        if (ListUtil.isValidArrayList(sortType)) {
            int i = sortType.indexOf(mSort);
            index = i > 0 ? i : 0;
        }
        return index;
    }

    /**
     * The order fixes dialog indices: the dialog's which and getSelectedSortBy both index into
     * this list.
     */
    public ArrayList<String> getOptionList() {
        ArrayList<String> sortList = new ArrayList<>();
        sortList.add("Most Recent");
        sortList.add("Ascending");
        sortList.add("Descending");
        return sortList;
    }

    public String[] getOptionsArray() {
        return getOptionList().toArray(new String[0]);
    }

    /**
     * A null module or an unmatched group name changes nothing. Medication and problem groups are
     * stored separately, even though both have "active" and "inactive".
     */
    public void setSortingByType(String sort, String type, SortTypeEnum module) {
        String aType = TextUtils.getValidText(type);
        if (module == null)
            return;
        if (module == SortTypeEnum.MED) {
            if (aType.equalsIgnoreCase("Pending")) {
                sortByPending = TextUtils.getValidText(sort);
            } else if (aType.equalsIgnoreCase("Active")) {
                sortByActive = TextUtils.getValidText(sort);
            } else if (aType.equalsIgnoreCase("Inactive")) {
                sortByInactive = TextUtils.getValidText(sort);
            } else if (aType.equalsIgnoreCase("History")) {
                sortByHistory = TextUtils.getValidText(sort);
            }
        } else if (module == SortTypeEnum.PROBLEM) {
            if (aType.equalsIgnoreCase("active")) {
                sortByProblemActive = TextUtils.getValidText(sort);
            } else if (aType.equalsIgnoreCase("chronic")) {
                sortByProblemChroic = TextUtils.getValidText(sort);
            } else if (aType.equalsIgnoreCase("inactive")) {
                sortByProblemInactive = TextUtils.getValidText(sort);
            }
        }
    }

    /**
     * "Favorites" shares the inactive medication choice. Any unmatched group or module gets "Most
     * Recent".
     */
    public String getSortingByType(String type, SortTypeEnum module) {
        String aType = TextUtils.getValidText(type);
        if (module == SortTypeEnum.MED) {
            if (aType.equalsIgnoreCase("Pending")) {
                return sortByPending;
            } else if (aType.equalsIgnoreCase("Active")) {
                return sortByActive;
            } else if (aType.equalsIgnoreCase("Inactive")) {
                return sortByInactive;
            } else if (aType.equalsIgnoreCase("Favorites")) {
                return sortByInactive;
            } else if (aType.equalsIgnoreCase("History")) {
                return sortByHistory;
            }
        } else if (module == SortTypeEnum.PROBLEM) {
            if (aType.equalsIgnoreCase("active")) {
                return sortByProblemActive;
            } else if (aType.equalsIgnoreCase("chronic")) {
                return sortByProblemChroic;
            } else if (aType.equalsIgnoreCase("inactive")) {
                return sortByProblemInactive;
            }
        }
        return "Most Recent";
    }

    /**
     * Returns the first ERXSection whose groupTitle equals the type ignoring case, or null if none
     * or the list is invalid.
     */
    private Object getSectionByType(String StringType, ArrayList<Object> sectionList) {
        Object section = null;
        if (ListUtil.isValidArrayList(sectionList)) {
            for (Object sec : sectionList) {
                if (sec instanceof ERXSection) {
                    if (((ERXSection) sec).groupTitle.equalsIgnoreCase(StringType)) {
                        return sec;
                    }
                }
            }
        }
        return section;
    }

    /**
     * Reorders section.childItemData in place; the return value is null, so callers rely on the
     * mutated section. "Most Recent" compares rhs to lhs on yyyy-MM-dd dates, so newer items come
     * first. The other choices compare drug names, with operands swapped for "Descending".
     * Example: under Ascending, drugs "b" and "a" give "b".compareTo("a") > 0, so "a" sorts first.
     * Pairs with missing values or non-medication items return -1.
     */
    public ERXSection sortByType(ERXSection section) {
        String type = getSortingByType(section.groupTitle, SortTypeEnum.MED);
        if (ListUtil.isValidArrayList(section.childItemData)) {
            Collections.sort(section.childItemData, (lhs, rhs) -> {
                if (lhs != null && rhs != null && lhs instanceof ERXMedication && rhs instanceof ERXMedication) {
                    ERXMedication lEr = (ERXMedication) lhs;
                    ERXMedication rEr = (ERXMedication) rhs;
                    if (type.equalsIgnoreCase("Most Recent")) {
                        String lDate = lEr.created;
                        String rDate = rEr.created;
                        if (!TextUtils.isValidValues(lDate, rDate)) {
                            return -1;
                        }
                        return DateTimeUtil.getFormattedDate("yyyy-MM-dd", rDate).compareTo(DateTimeUtil.getFormattedDate("yyyy-MM-dd", lDate));
                    } else {
                        if (TextUtils.isValidValues(lEr.drug, rEr.drug)) {
                            String aDrug = type.equalsIgnoreCase("Ascending") ? lEr.drug : rEr.drug;
                            String bDrug = type.equalsIgnoreCase("Ascending") ? rEr.drug : lEr.drug;
                            return aDrug.compareTo(bDrug);
                        }
                    }
                }
                return -1;
            });
        }
        return null;
    }

    /**
     * The dialog preselects the current choice. On a pick it stores the choice, sorts the section
     * titled module, saves preferences to the server and notifies the listener. If no such section
     * exists, only the choice is stored.
     */
    public void showMedicationSortingOptions(final FragmentActivity mActivity, String module, OnDoneListener listener, final ArrayList<Object> sections) {
        String[] sortsOps = getInstance().getOptionsArray();
        ArrayList<String> sortTypes = getInstance().getOptionList();
        int selected = getInstance().getSelectedSortBy(sortTypes, module, SortTypeEnum.MED);
        DialogUtil.showSingleChoiceDialog(mActivity, "Sort By", sortsOps, selected, (which) -> {
            getInstance().setSortingByType(sortTypes.get(which), module, SortTypeEnum.MED);
            Object section = getInstance().getSectionByType(module, sections);
            if (section instanceof ERXSection) {
                getInstance().sortByType((ERXSection) section);
                getInstance().saveSortingPref(mActivity, SortUtil.MODULE_MEDICATIONS);
                listener.performDone();
            }
        });
    }

    /**
     * Stores and saves the choice only; the caller re-sorts, typically with sortProblems, when the
     * listener fires.
     */
    public void showProblemSortingOptions(final FragmentActivity mActivity, String module, OnDoneListener listener) {
        ArrayList<String> sortBy = getInstance().getOptionList();
        DialogUtil.showSingleChoiceDialog(mActivity, "Sort By", getInstance().getOptionsArray(), getInstance().getSelectedSortBy(sortBy, module, SortTypeEnum.PROBLEM), (which) -> {
            getInstance().setSortingByType(sortBy.get(which), module, SortTypeEnum.PROBLEM);
            getInstance().saveSortingPref(mActivity, MODULE_PROBLEMS);
            if (listener != null) {
                listener.performDone();
            }
        });
    }

    /**
     * Sorts in place using the choice stored for the given problem group: newest created_at first,
     * or by name, with operands swapped for anything other than "Ascending".
     */
    public void sortProblems(ArrayList<ProblemData> list, String type) {
        String t = getInstance().getSortingByType(type, SortTypeEnum.PROBLEM);
        if (TextUtils.isValidValues(t)) {
            if (t.equalsIgnoreCase("Most Recent")) {
                list.sort((lhs, rhs) -> {
                    if (lhs != null && rhs != null && !TextUtils.isValidValues(lhs.created_at, rhs.created_at)) {
                        return -1;
                    }
                    return DateTimeUtil.getFormattedDate("yyyy-MM-dd", rhs.created_at).compareTo(DateTimeUtil.getFormattedDate("yyyy-MM-dd", lhs.created_at));
                });
            } else {
                list.sort((lhs, rhs) -> {
                    if (lhs != null && rhs != null && !TextUtils.isValidValues(lhs.name, rhs.name)) {
                        return -1;
                    }
                    String aName = t.equalsIgnoreCase("Ascending") ? lhs.name : rhs.name;
                    String bName = t.equalsIgnoreCase("Ascending") ? rhs.name : lhs.name;
                    return aName.compareTo(bName);
                });
            }
        }
    }

    /**
     * Builds {"module_name": module, "sorting": {...}}. For "problems" the sorting object has
     * active, chronic and inactive; for any other module it has active, pending, history and
     * inactive from the medication fields. Example: problems with active "Ascending" gives
     * "active":"asc". Returns null when the module is invalid or a put throws.
     */
    public JSONObject getSortParams(String module) {
        if (TextUtils.isValidValues(module)) {
            try {
                JSONObject mainObj = new JSONObject();
                mainObj.put("module_name", module);

                JSONObject sortObj = new JSONObject();
                sortObj.put("active", getKeyByType(module.equalsIgnoreCase(SortUtil.MODULE_PROBLEMS) ? sortByProblemActive : sortByActive));
                if (module.equalsIgnoreCase(SortUtil.MODULE_PROBLEMS)) {
                    sortObj.put("chronic", getKeyByType(sortByProblemChroic));
                } else {
                    sortObj.put("pending", getKeyByType(sortByPending));
                    sortObj.put("history", getKeyByType(sortByHistory));
                }
                sortObj.put("inactive", getKeyByType(module.equalsIgnoreCase(SortUtil.MODULE_PROBLEMS) ? sortByProblemInactive : sortByInactive));
                mainObj.put("sorting", sortObj);
                return mainObj;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    /**
     * Display string to key; anything unrecognised, including null, maps to the most-recent key.
     */
    public static String getKeyByType(String type) {
        String sortKey = KEY_MOST_RECENT;
        if (TextUtils.isValidValues(type) && !type.equalsIgnoreCase("Most Recent")) {
            if (type.equalsIgnoreCase("Ascending")) {
                sortKey = KEY_ASCENDING;
            } else if (type.equalsIgnoreCase("Descending")) {
                sortKey = KEY_DESCENDING;
            }
        }
        return sortKey;
    }

    /**
     * Inverse of getKeyByType; unknown keys fall back to "Most Recent".
     */
    public static String getTypeByKey(String key) {
        String sortBy = "Most Recent";
        if (TextUtils.isValidValues(key) && !key.equalsIgnoreCase(KEY_MOST_RECENT)) {
            if (key.equalsIgnoreCase(KEY_ASCENDING)) {
                sortBy = "Ascending";
            } else if (key.equalsIgnoreCase(KEY_DESCENDING)) {
                sortBy = "Descending";
            }
        }
        return sortBy;
    }

    /**
     * Overwrites all three problem choices from the response meta, but only when the model reports
     * valid sorting.
     */
    public void setProblemSorting(ProblemDataModel model) {
        if (model != null && model.isValidSorting()) {
            sortByProblemActive = getTypeByKey(model.response.meta.sorting.active);
            sortByProblemChroic = getTypeByKey(model.response.meta.sorting.chronic);
            sortByProblemInactive = getTypeByKey(model.response.meta.sorting.inactive);
        }
    }

    /**
     * Overwrites all four medication choices from the response meta.
     */
    public void setMedicationSorting(ERXMedicationModel model) {
        if (model != null && model.isValidSorting()) {
            sortByActive = getTypeByKey(model.response.meta.sorting.active);
            sortByPending = getTypeByKey(model.response.meta.sorting.pending);
            sortByInactive = getTypeByKey(model.response.meta.sorting.inactive);
            sortByHistory = getTypeByKey(model.response.meta.sorting.history);
        }
    }

    /**
     * Same mapping as the ERXMedicationModel overload, gated by this model's data and meta checks.
     */
    public void setMedicationSorting(ERXHistoryModel model) {
        if (model != null && model.isValidData() && model.isValidMeta()) {
            sortByActive = getTypeByKey(model.response.meta.sorting.active);
            sortByPending = getTypeByKey(model.response.meta.sorting.pending);
            sortByInactive = getTypeByKey(model.response.meta.sorting.inactive);
            sortByHistory = getTypeByKey(model.response.meta.sorting.history);
        }
    }

    /**
     * An empty JSON object counts as no filters.
     */
    public boolean isValidFilters(JsonObject filters) {
        return filters != null && !filters.toString().equalsIgnoreCase("{}");
    }

    /**
     * Copies the section's children and applies the keyword filter, or the date filter when no
     * keyword is set. The "Refused" group is neither filtered nor sorted. The section's children
     * are replaced by the result, and the section is appended to list only if it still has items.
     */
    public void filterMedicationsAndSortByFilter(ERXSection section, JsonObject filters, ArrayList<Object> list) {
        ArrayList<Object> filteredList = new ArrayList<>();
        if (section != null) {
            if (ListUtil.isValidArrayList(section.childItemData)) {
                filteredList.addAll(section.childItemData);
                if (!section.groupTitle.equalsIgnoreCase("Refused")) {
                    if (filters != null && isValidFilters(filters)) {
                        String filter = filters.has(SortUtil.KEY_KEYWORD) ? filters.get(SortUtil.KEY_KEYWORD).getAsString() : filters.get(SortUtil.KEY_DATE).getAsString();
                        filteredList = filterMedicationsAndSortByFilter(filteredList, filter, filters.has(SortUtil.KEY_KEYWORD));
                    }
                }
            }
            section.childItemData = filteredList;
            if (!section.groupTitle.equalsIgnoreCase("Refused")) {
                getInstance().sortByType(section);
            }
            if (ListUtil.isValidArrayList(section.childItemData)) {
                list.add(section);
            }
        }
    }

    /**
     * Keyword mode keeps items whose lowercased drug contains the lowercased filter; for example
     * "Asp" matches "Aspirin". Date mode keeps items whose dateWritten equals the server-formatted
     * filter, ignoring case. Returns an empty list when the input list or filter is invalid.
     */
    private ArrayList<Object> filterMedicationsAndSortByFilter(ArrayList<Object> list, String filter, boolean isKeyword) {
        ArrayList<Object> mList = new ArrayList<>();
        if (ListUtil.isValidArrayList(list) && TextUtils.isTextValid(filter)) {
            filter = TextUtils.getValidText(filter).toLowerCase();
            String formattedDate = !isKeyword ? DateTimeUtil.getServerDate(filter) : "";
            for (Object item : list) {
                if (isKeyword) {
                    String keyword = getKeyword(item);
                    if (keyword.contains(filter)) {
                        mList.add(item);
                    }
                } else {
                    String date = getSearchDate(item);
                    if (date.equalsIgnoreCase(formattedDate)) {
                        mList.add(item);
                    }
                }
            }
        }
        return mList;
    }

    private String getKeyword(Object item) {
        String keyword = item instanceof ERXMedication ? ((ERXMedication) item).drug : "";
        return TextUtils.getValidText(keyword).toLowerCase();
    }

    /**
     * Non-medication items give an empty string, so they never match a date filter.
     */
    private String getSearchDate(Object item) {
        String date = item instanceof ERXMedication ? ((ERXMedication) item).dateWritten : "";
        return date;
    }

    /**
     * Sends the current choices for the module to the server. The callback is named by a string,
     * which must stay equal to saveSortingPrefCallback's name.
     */
    public void saveSortingPref(FragmentActivity act, String module) {
        if (act != null && TextUtils.isValidValues(module)) {
            JSONObject sortParams = getInstance().getSortParams(module);
            new UserService(act).saveSortingPreference(sortParams, new CallBack(this, "saveSortingPrefCallback"), false);
        }
    }

    public void saveSortingPrefCallback(Object caller, Object model) {
        // Unchecked cast: the response must be a GeneralModel.
        GeneralModel generalModel = (GeneralModel) model;
        GeneralModel.getInstance().setList(generalModel);
    }

    /**
     * Renders applied filters as "Keyword:value" and "Date:value" entries. Tapping the header
     * opens a prefilled search dialog; accepting it replaces both keys in mFilters from the
     * returned JSON. The close icon clears both keys. Either path re-renders by calling this
     * method again and then fires filterPerfromListener. mFilters is mutated in place, so the
     * caller's object holds the state.
     */
    public void showFilters(final FragmentActivity activity, final AQuery mAQuery, final RecyclerView recyclerView, final JsonObject mFilters, OnDoneListener filterPerfromListener) {
        if (activity != null && mAQuery != null && recyclerView != null && mFilters != null) {
            final View.OnClickListener listener = v -> {
                // The list is hidden while the dialog is open and shown again 450 ms after any
                // dialog result, accepted or not.
                ListItemUtil.goneViews(recyclerView);
                DialogUtil.showSearchInputDateDialog(activity, "Search Medication", "Search", "Cancel", "Keyword", "Date", getSortKey(mFilters, SortUtil.KEY_KEYWORD), getSortKey(mFilters, SortUtil.KEY_DATE), (text, mAction) -> {
                    if (DialogUtil.isAccept(mAction)) {
                        // Drops the old adapter before the listener rebuilds the list from the new
                        // filters.
                        recyclerView.setAdapter(null);
                        JsonObject filters = GsonUtil.getGson().fromJson(text, JsonObject.class);
                        // Clearing first means a key left empty in the dialog is removed rather
                        // than kept from before.
                        clearFilters(mFilters);
                        if (filters != null) {
                            if (filters.has(KEY_KEYWORD)) {
                                mFilters.addProperty(KEY_KEYWORD, filters.get(KEY_KEYWORD).getAsString());
                            }
                            if (filters.has(KEY_DATE)) {
                                mFilters.addProperty(KEY_DATE, filters.get(KEY_DATE).getAsString());
                            }
                        }
                        showFilters(activity, mAQuery, recyclerView, mFilters, filterPerfromListener);
                        filterPerfromListener.performDone();
                    }
                    new Handler().postDelayed(() -> {
                        recyclerView.setVisibility(View.VISIBLE);
                    }, 450);
                });
            };
            ArrayList<String> mFiltersList = new ArrayList<>();
            if (mFilters.has(KEY_KEYWORD)) {
                mFiltersList.add(TextUtils.makeFirstLetterCapital(KEY_KEYWORD) + Constants.COLON + mFilters.get(KEY_KEYWORD).getAsString());
            }
            if (mFilters.has(KEY_DATE)) {
                mFiltersList.add(TextUtils.makeFirstLetterCapital(KEY_DATE) + Constants.COLON + mFilters.get(KEY_DATE).getAsString());
            }
            FilterUtil.showAppliedFilters(mAQuery, mFiltersList, (rootLt, headTxt, imgCls) -> {
                if (imgCls != null && headTxt != null && rootLt != null) {
                    imgCls.setOnClickListener(v -> {
                        clearFilters(mFilters);
                        showFilters(activity, mAQuery, recyclerView, mFilters, filterPerfromListener);
                        filterPerfromListener.performDone();
                    });
                    rootLt.setOnClickListener(listener);
                    headTxt.setOnClickListener(listener);
                }
            });
            // With no filters applied, the header falls back to the default title and icon.
            if (!ListUtil.isValidArrayList(mFiltersList)) {
                FilterUtil.setTitleTxt(mAQuery, "Search Medication");
                FilterUtil.setIcon(mAQuery, mFiltersList);
            }
        }
    }

    /**
     * Missing keys prefill the dialog with an empty string.
     */
    private String getSortKey(JsonObject mFilters, String key) {
        return mFilters.has(key) ? mFilters.get(key).getAsString() : "";
    }

    private void clearFilters(JsonObject mFilters) {
        mFilters.remove(KEY_KEYWORD);
        mFilters.remove(KEY_DATE);
    }

    /**
     * Keys sent in getSortParams and read back by getTypeByKey, so both directions must use these
     * values.
     */
    public static final String KEY_ASCENDING = "asc";
    public static final String KEY_DESCENDING = "desc";
    public static final String KEY_MOST_RECENT = "most_recent";
    public static final String KEY_DATE = "date";
    public static final String KEY_KEYWORD = "keyword";

    /**
     * Module names compared by getSortParams; anything but "problems" is treated as medications.
     */
    public static final String MODULE_MEDICATIONS = "medication";
    public static final String MODULE_PROBLEMS = "problems";
}
