/*
 * Tracks which weekdays are selected for a day picker, all kept in one shared instance.
 * populateDaysList fills the Mon–Sun entries, and setSelectedDays marks entries from a
 * comma-separated string. getSelectedDaysValue turns the marked entries back into a lowercase
 * list. Every method works on the instance returned by getInstance, not on this. clearInstance
 * discards that instance, so the next getInstance starts with an empty list that must be populated
 * again.
 */
package fragments.Calendar.models;

import java.util.ArrayList;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FlowLayoutDaysModel {

    private FlowLayoutDaysModel() {
    }

    public static FlowLayoutDaysModel getInstance() {
        if (instance == null) {
            instance = new FlowLayoutDaysModel();
        }
        return instance;
    }

    /**
     * Public and mutable, so it can also be reset directly; getInstance then recreates it lazily.
     */
    public static FlowLayoutDaysModel instance = null;


    public void clearInstance() {
        instance = null;
    }

    public static String DAY_MON = "Mon";
    public static String DAY_TUE = "Tue";
    public static String DAY_WED = "Wed";
    public static String DAY_THU = "Thu";
    public static String DAY_FRI = "Fri";
    public static String DAY_SAT = "Sat";
    public static String DAY_SUN = "Sun";
    public ArrayList<Day> daysList = new ArrayList<>();

    /**
     * Appends rather than replaces: a second call on the same instance leaves fourteen entries.
     * Every entry starts unselected.
     */
    public void populateDaysList() {
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_MON, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_TUE, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_WED, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_THU, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_FRI, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_SAT, false));
        FlowLayoutDaysModel.getInstance().daysList.add(new Day(DAY_SUN, false));
    }

    /**
     * Only ever sets flags to true, so days already selected stay selected. Matching ignores case
     * but does not trim. For example, "mon,wed" marks Mon and Wed, while "mon, wed" marks only
     * Mon. Nothing happens if the list has not been populated.
     */
    public void setSelectedDays(String selectedDays) {
        if (TextUtils.isValidValues(selectedDays)) {
            String[] daysArray = selectedDays.split(",");
            if (daysArray != null && daysArray.length > 0 && isValidDaysList()) {
                for (String day : daysArray) {
                    for (Day flowLayoutDay : FlowLayoutDaysModel.getInstance().daysList) {
                        if (day.equalsIgnoreCase(flowLayoutDay.title)) {
                            flowLayoutDay.selected = true;
                        }

                    }
                }

            }
        }
    }

    /**
     * With Mon and Fri selected, this appends "mon" and "fri", each followed by Constants.COMMA,
     * and TextUtils then strips the trailing separator.
     */
    public String getSelectedDaysValue() {
        StringBuilder daysBuilder = new StringBuilder("");
        for (Day flowLayoutDay : FlowLayoutDaysModel.getInstance().daysList) {
            if (flowLayoutDay.selected)
                daysBuilder.append(flowLayoutDay.title.toLowerCase()).append(Constants.COMMA);
        }
        return TextUtils.removeCommaFromEnd(daysBuilder.toString());
    }

    private boolean isValidDaysList() {
        return ListUtil.isValidList(FlowLayoutDaysModel.getInstance().daysList);
    }

    public class Day {
        public String title;
        public boolean selected;

        public Day(String title, boolean selected) {
            this.title = title;
            this.selected = selected;
        }

    }
}
