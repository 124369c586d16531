/*
 * Holds the roster form being edited as a lazily created singleton. populateModelFromObject loads
 * a server roster into it, turning yyyy-MM-dd dates and 24-hour times into display formats.
 * getConvertedDaysArray turns the checked days back into a JSON array with 24-hour times for
 * sending. All methods read and write through getInstance() rather than this, so every call acts
 * on the shared instance. The data list must already hold the candidate days before loading,
 * because server days are matched against it by name rather than added.
 */
package fragments.Settings.RosterSettings.models;

import activities.BaseActivity;

import fragments.Calendar.models.Facility;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import org.json.JSONArray;
import org.json.JSONObject;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RosterSettingsDataModel implements ClearAllModelsListener {
    private static RosterSettingsDataModel _obj;

    public String title;
    public Facility selectedLocaion;
    public String startDate;
    public String endDate;
    public String frequency;
    public boolean chkFax;
    public boolean chkIvr;

    /**
     * Candidate days, each carrying its own isChecked flag; only checked days are exported.
     */
    public ArrayList<RosterDay> data;

    public RosterSettingsDataModel() {
        data = new ArrayList<>();

        // Each instance registers for the global clear, so onClearData can drop the singleton and
        // the next getInstance call builds a fresh one.
        BaseActivity.addClearDataListener(this);
    }

    public static RosterSettingsDataModel getInstance() {
        if (_obj == null) {
            _obj = new RosterSettingsDataModel();
        }

        return _obj;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped; an instance still held elsewhere keeps its values.
        _obj = null;

        return true;
    }

    public boolean isValidDaysList() {
        return ListUtil.isValidList(getInstance().data);
    }

    public ArrayList<RosterDay> getCheckedDays() {
        ArrayList<RosterDay> checkedList = new ArrayList<>();

        if (getInstance().isValidDaysList()) {
            for (RosterDay rsd : getInstance().data) {
                if (rsd.isChecked) {
                    checkedList.add(rsd);
                }
            }
        }

        return checkedList;
    }

    public JSONArray getConvertedDaysArray() {
        JSONArray daysArr = new JSONArray();

        // getCheckedDays already filters on isChecked and builds a fresh list on every call.
        if (ListUtil.isValidList(getInstance().getCheckedDays())) {
            for (RosterDay rsd : getInstance().getCheckedDays()) {
                if (rsd.isChecked) {
                    JSONObject jo = new JSONObject();

                    try {
                        jo.put("day", rsd.day);
                        // Converts the display time to 24-hour form, e.g. "9:30 PM" becomes
                        // "21:30".
                        jo.put("day_start", DateTimeUtil.convertTimeFormat("h:mm a",
                                "HH:mm", rsd.dayStart));
                        jo.put("day_end", DateTimeUtil.convertTimeFormat("h:mm a",
                                "HH:mm", rsd.dayEnd));

                        // The breaks key is left out entirely when the day has no valid break
                        // list.
                        if (rsd.isValidBreaksList()) {
                            JSONArray breakArr = new JSONArray();

                            for (RosterBreak rsb : rsd.breakList) {
                                JSONObject breakJo = new JSONObject();

                                breakJo.put("break_start", DateTimeUtil.convertTimeFormat("h:mm a",
                                        "HH:mm", rsb.breakStart));
                                breakJo.put("break_end", DateTimeUtil.convertTimeFormat("h:mm a",
                                        "HH:mm", rsb.breakEnd));
                                breakJo.put("day", rsb.day);

                                breakArr.put(breakJo);
                            }

                            jo.put("breaks", breakArr);
                        }

                        // The day object is added only after every put succeeds, so a day that
                        // throws is logged and skipped while later days still export.
                        daysArr.put(jo);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        return daysArr;
    }

    public void populateModelFromObject(RosterItemData rsd) {
        getInstance().title = TextUtils.getValidText(rsd.title);
        // Location is set only when both name and id are valid; otherwise any earlier selection
        // stays.
        if (TextUtils.isValidValues(rsd.locationName, rsd.locationId)) {
            getInstance().selectedLocaion = new Facility(rsd.locationId, rsd.locationName, "", "", "", "", "");
        }

        // Server dates in yyyy-MM-dd form are shown as MM/dd/yyyy.
        getInstance().startDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", rsd.startDate);
        getInstance().endDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", rsd.endDate);
        getInstance().frequency = rsd.frequency;
        getInstance().chkFax = TextUtils.getBoolFromStr(rsd.efax);
        getInstance().chkIvr = TextUtils.getBoolFromStr(rsd.ivr);

        // Server days are matched by name, ignoring case, against the existing data entries. A
        // server day with no match is dropped, and days the server omits keep their current
        // checked state and times.
        if (ListUtil.isValidList(rsd.daysList)) {
            for (RosterDay ro : rsd.daysList) {
                for (RosterDay rd : getInstance().data) {
                    if (rd.day.equalsIgnoreCase(ro.day)) {
                        rd.isChecked = true;
                        // 24-hour server time becomes display time, e.g. "14:05" becomes "2:05
                        // PM".
                        rd.dayStart = DateTimeUtil.convertTimeFormat("HH:mm", "h:mm a",
                                ro.dayStart);
                        rd.dayEnd = DateTimeUtil.convertTimeFormat("HH:mm", "h:mm a",
                                ro.dayEnd);
                        if (ro.isValidBreaksList()) {
                            // Breaks are appended to the day's existing list rather than replacing
                            // it.
                            if (rd.breakList == null) {
                                rd.breakList = new ArrayList<>();
                            }

                            for (RosterBreak ros : ro.breakList) {
                                String breakStart = DateTimeUtil.convertTimeFormat("HH:mm", "h:mm a",
                                        ros.breakStart);
                                String breakEnd = DateTimeUtil.convertTimeFormat("HH:mm", "h:mm a",
                                        ros.breakEnd);

                                // A new break is built with only the day and converted times, so
                                // id and rosterId from the server are not carried over.
                                RosterBreak rb = new RosterBreak(ros.day, breakStart, breakEnd);
                                rd.breakList.add(rb);
                            }
                        }
                    }
                }
            }
        }
    }
}
