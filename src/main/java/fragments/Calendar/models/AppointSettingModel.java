/*
 * Caches the scheduler's option lists (calendar types, provider roles, facilities, statuses, visit
 * reasons and types, cancel reasons) as a process-wide singleton and answers questions about them.
 * setList installs a parsed response and marks it loaded. BaseActivity's clear-data hook discards
 * it, after which getInstance returns a fresh object whose data is an empty OptionData with null
 * lists. Most helpers read the shared instance through getInstance, so their results depend on
 * what setList last stored rather than on the receiver.
 */
package fragments.Calendar.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.models.EncType;
import fragments.encounter.models.VisitReason;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.DataUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AppointSettingModel implements ClearAllModelsListener, Serializable {
    private static final long serialVersionUID = 1L;

    private static AppointSettingModel _obj;
    public Response response = new Response();
    /**
     * Set to true only by setList on the object being installed and reset by onClearData; a
     * freshly constructed instance starts false.
     */
    public boolean isServiceDataLoaded;

    public AppointSettingModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AppointSettingModel getInstance() {
        if (_obj == null) {
            _obj = new AppointSettingModel();
        }
        return _obj;
    }

    /**
     * Statuses hidden for future dates; the match is exact and case-sensitive, so "Checked Out"
     * would not be filtered.
     */
    private static ArrayList<String> statusesToRemove() {
        ArrayList<String> toRemove = new ArrayList<>();
        toRemove.add("Checked In");
        toRemove.add("Checked out");
        toRemove.add("Pre Exam");
        toRemove.add("Post Exam");
        return toRemove;
    }

    public void setList(AppointSettingModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    /**
     * True when at least one of facility, statuses or calendar types is a valid list; the other
     * option lists are not consulted.
     */
    public boolean isValidData() {
        return isValidLocationData()
                || isValidStatusesData()
                || isValidTypes();
    }

    /**
     * Returns a new list filled from the shared statuses, or an empty list when there are none, so
     * callers can change it without touching the cache.
     */
    public ArrayList<String> getRequiredStatuses() {
        ArrayList<String> validData = new ArrayList<>();
        if (getInstance().isValidStatusesData()) {
            validData.addAll(getInstance().response.data.statuses);
        }
        return validData;
    }

    /**
     * With isFutureDate set, statuses found in statusesToRemove are skipped; otherwise all
     * statuses are copied in order. Example: [Scheduled, Checked In, Completed] gives [Scheduled,
     * Completed] for a future date and all three otherwise.
     */
    public ArrayList<String> getStatusListForFutureDate(boolean isFutureDate) {
        ArrayList<String> statuses = new ArrayList<>();
        if (getInstance().isValidStatusesData()) {
            List<String> toRemove = statusesToRemove();
            for (String status: getInstance().response.data.statuses) {
                if (isFutureDate) {
                    //Don't add statuses that are in toRemove list
                    if (toRemove.contains(status)) {
                        statuses.remove(status);
                    } else {
                        statuses.add(status);
                    }
                } else {
                    statuses.add(status);
                }
            }
        }
        return statuses;
    }

    /**
     * Finds the calendar type whose title equals the given text through DataUtil.getObjByKV;
     * returns null when no calendar types are loaded.
     */
    public CalenderType getCalenderType(String calenderType) {
        if (isValidTypes()) {
            return (CalenderType) DataUtil.getObjByKV(getInstance().response.data.calenderTypes, "title", calenderType);
        }
        return null;
    }

    /**
     * Drops the entry titled "Both" and keeps the rest in order; no validity check runs first, so
     * calenderTypes must already be loaded.
     */
    public ArrayList<CalenderType> getTypes() {
        ArrayList<CalenderType> types = new ArrayList<>();
        for (CalenderType type : getInstance().response.data.calenderTypes) {
            if (TextUtils.areTwoStringEqual(type.title, "Both")) {
                continue;
            }
            types.add(type);
        }
        return types;
    }

    /**
     * True only when the slot colour setting, passed through TextUtils.getValidText, is exactly
     * "visit_type".
     */
    public boolean isColorPracticeBased() {
        return isValidData()
                && TextUtils.getValidText(response.data.schedulerSlotColorBaseOn).equals("visit_type");
    }

    /**
     * Only checks that data exists, unlike isValidData, which also needs one of three lists to be
     * populated.
     */
    public boolean isDataValid() {
        return getInstance().response.data != null;
    }

    public boolean isValidLocationData() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.facility);
    }

    /**
     * Gated by isValidData, so roles alone do not count unless facility, statuses or calendar
     * types are also valid.
     */
    public boolean isValidRoles() {
        return isValidData() && ListUtil.isValidArrayList(response.data.bulkAppointmentRoles);
    }

    public boolean isValidTypes() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.calenderTypes);
    }

    public boolean isValidStatusesData() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.statuses);
    }

    /**
     * The scan ignores case, so "scheduled" or "SCHEDULED" also counts.
     */
    public boolean isScheduleExist() {
        if (isValidStatusesData()) {
            for (String status: getInstance().response.data.statuses) {
                if (TextUtils.areTwoStrEqIgnore(status, "Scheduled")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "" rather than null when no statuses are loaded.
     */
    public String getFirstStatus() {
        if (isValidStatusesData()) {
            return getInstance().response.data.statuses.get(0);
        }
        return "";
    }

    /**
     * Like isVisitTypeValid, this also requires isValidData, so visit reasons are only reported
     * when one of the three core lists is present.
     */
    public boolean isVisitReasonsValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.visitReasons);
    }

    public boolean isVisitTypeValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.visitTypes);
    }

    public boolean isValidCancelReasons() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.cancelReasonList);
    }

    public static class Response {
        public String code;
        public String msg;
        @SerializedName("data")
        public OptionData data = new OptionData();
    }

    /**
     * Gson fills this from the response's data object. facility and statuses use their field names
     * as keys, the others use the annotated snake_case names, and any list missing from the JSON
     * stays null.
     */
    public static class OptionData {
        @SerializedName("calendar_types")
        public ArrayList<CalenderType> calenderTypes;
        @SerializedName("bulk_appointment_roles")
        public ArrayList<ProviderRole> bulkAppointmentRoles;
        public ArrayList<Facility> facility;
        @SerializedName("scheduler_slot_color_base_on")
        public String schedulerSlotColorBaseOn;
        public List<String> statuses;
        @SerializedName("visit_reasons")
        public ArrayList<VisitReason> visitReasons;
        @SerializedName("visit_types")
        public ArrayList<EncType> visitTypes;
        @SerializedName("cancel_reasons")
        public List<String> cancelReasonList;

    }

    public static class ProviderRole {
        public String title;
        public String color;
        public String provider;

        /**
         * The string form is the title passed through TextUtils.getValidText.
         */
        @Override
        public String toString() {
            return TextUtils.getValidText(title);
        }
    }

    public static class Category implements Serializable {
        private static final long serialVersionUID = 1L;
        public String pc_catid;
        public String pc_catdesc;
        public String pc_catname;
        public String pc_duration;

        /**
         * The string form is the raw category name, which may be null.
         */
        @Override
        public String toString() {
            return pc_catname;
        }
    }
}
