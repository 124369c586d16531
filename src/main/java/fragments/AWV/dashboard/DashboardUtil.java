/*
 * Holds dashboard display strings and request keys, builds the collapsible option list for the CCM
 * category, and reads fields of the dashboard selection stored in the AppData singleton. Each
 * field getter checks isValidDBTypeObj before dereferencing the selection. When that check fails
 * they fall back to an empty string, or to "0" for the count.
 */
package fragments.AWV.dashboard;

import fragments.AWV.AWVUtil;
import fragments.AWV.models.DashboardItemModel;

import java.util.ArrayList;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DashboardUtil {
    public static String SHOW_MORE = "Show more";
    public static String SHOW_LESS = "Show less";
    public static String ADD_REVIEW_OPTION = "Add Review";
    public static String APPROVE_AND_SIGN = "Review and Approve";
    public static String pending_discus_with_pat = "careplan_review_pending_discussion_with_patients";
    public static String PENDING_APPROVALS = "careplan_review_pending_approvals";
    public static String PENDING_REVIEWS = "careplan_review_pending_reviews";
    public static String PATIENT_PASS_KEY = "patient";
    public static String CHECKED_BOOLEAN_KEY = "checked";
    public static String CONTACT_PATIENT_AND_DISCUSS_CARE_PLAN = "Contact Patient And Discuss Care Plan";

    /**
     * showType selects the mode. SHOW_MORE keeps the first five items and appends a "Show more"
     * row. Any other value keeps every item and appends a "Show less" row. Example: eight items
     * with SHOW_MORE give five items plus the toggle, six rows. An invalid list returns an empty
     * list with no toggle row.
     */
    public static ArrayList<DashboardItemModel> getOptionsListForCCM(ArrayList<DashboardItemModel> list, String showType) {
        ArrayList<DashboardItemModel> mDummyList = new ArrayList<>();
        if (!ListUtil.isValidList(list)) {
            return mDummyList;
        }

        // showType must be non-null here, since equalsIgnoreCase is called on it.
        if (showType.equalsIgnoreCase(SHOW_MORE)) {
            for (DashboardItemModel model : list) {
                // The loop still visits every item but adds only while fewer than five are held.
                if (mDummyList.size() < 5) {
                    mDummyList.add(model);
                }
            }

            // The toggle row carries an empty key and count; only its title marks it as the
            // toggle.
            DashboardItemModel model = new DashboardItemModel();
            model.count = "";
            model.displayTitle = SHOW_MORE;
            model.key = "";
            mDummyList.add(model);
        } else {
            mDummyList.addAll(list);

            DashboardItemModel model = new DashboardItemModel();
            model.count = "";
            model.displayTitle = SHOW_LESS;
            model.key = "";
            mDummyList.add(model);
        }
        return mDummyList;
    }

    /**
     * Unlike the getters below, this returns the stored selection without the isValidDBTypeObj
     * check.
     */
    public static DashboardItemModel getDashboardSelectedItem() {
        return AppData.getInstance().getDBPatTypeObject();
    }

    public static String getDashboardTitleFromAppData() {
        return AppData.getInstance().isValidDBTypeObj() ? TextUtils.getValidText(AppData.getInstance().getDBPatTypeObject().displayTitle) : "";
    }

    public static String getDashboardCountFromAppData() {
        return AppData.getInstance().isValidDBTypeObj() ? TextUtils.getValidText(AppData.getInstance().getDBPatTypeObject().count) : "0";
    }

    public static String getDashboardKeyFromAppData() {
        return AppData.getInstance().isValidDBTypeObj() ? TextUtils.getValidText(AppData.getInstance().getDBPatTypeObject().key) : "";
    }

    /**
     * Maps the selection's key to a category title through AWVUtil. Package-private, so it is
     * callable only from this package.
     */
    static String getDashboardCategoryTitle() {
        return AppData.getInstance().isValidDBTypeObj() ? AWVUtil.getCategoryTitle(getDashboardKeyFromAppData()) : "";
    }

    public static String getSearchFilterString() {
        return AppData.getInstance().isValidDBTypeObj() ? TextUtils.getValidText(AppData.getInstance().getDBPatTypeObject().searchParamStr) : "";
    }
}
