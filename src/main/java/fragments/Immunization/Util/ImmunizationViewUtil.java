/*
 * Display helpers for immunization charts. One maps an immunization type string to a color
 * resource. The other packs a chart row's vaccines into columns so that no two vaccines in one
 * column share a slot.
 */
package fragments.Immunization.Util;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import fragments.Immunization.models.ChartSlotVaccines;
import fragments.Immunization.models.ChartsListItemModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

public class ImmunizationViewUtil {
    private static ImmunizationViewUtil _instance;

    public static ImmunizationViewUtil getInstance() {
        if (null == _instance) {
            _instance = new ImmunizationViewUtil();
        }
        return _instance;
    }

    /**
     * Types are tested in a fixed order (administered, recorded, schedule, refused, ordered), so
     * the first matching test wins. Any type matching none of them, unknown values included, gets
     * the recommended color.
     */
    public static int getColorForImmunizationType(FragmentActivity activity, String type) {
        int color;
        if (ImmunizationUtil.isAdministeredType(type)) {
            color = ContextCompat.getColor(activity, R.color.immunization_administered);

        } else if (ImmunizationUtil.isRecordedType(type)) {
            color = ContextCompat.getColor(activity, R.color.immunization_recorded);

        } else if (ImmunizationUtil.isScheduleType(type)) {
            color = ContextCompat.getColor(activity, R.color.immunization_schedule);

        } else if (ImmunizationUtil.isRefusedType(type)) {
            color = ContextCompat.getColor(activity, R.color.immunization_refused);

        } else if (ImmunizationUtil.isOrderedType(type)) {
            color = ContextCompat.getColor(activity, R.color.immunization_ordered);

        } else {
            color = ContextCompat.getColor(activity, R.color.immunization_recommended);
        }
        return color;
    }

    /**
     * Greedy first-fit: each vaccine joins the first column in which no vaccine shares any of its
     * slots; otherwise it opens a new column. Example: A{1,2}, B{2,3}, C{3} gives A in column 0, B
     * in column 1 because it clashes with A on slot 2, and C in column 0 because A has no slot 3,
     * so the result is [[A,C],[B]].
     */
    public ArrayList<ArrayList<ChartSlotVaccines>> generateColumnsData(ChartsListItemModel chartsListItemModel) {
        ArrayList<ChartSlotVaccines> vaccines = chartsListItemModel.vaccines;
        ArrayList<ArrayList<ChartSlotVaccines>> list = new ArrayList<>();
        for (ChartSlotVaccines vaccine : vaccines) {

            boolean isAdded = false;
            int index = 0;
            for (ArrayList<ChartSlotVaccines> vaccineArrayList : list) {

                boolean canBePlaced = true;

                // The break leaves only the slot loop; the other vaccines in the column are still
                // checked, but canBePlaced stays false.
                for (ChartSlotVaccines selectedVaccine : vaccineArrayList) {
                    for (String slot : vaccine.slots) {
                        if (selectedVaccine.slots.contains(slot)) {
                            canBePlaced = false;
                            break;
                        }
                    }
                }

                if (canBePlaced) {
                    isAdded = true;
                    break;
                }
                index++;
            }

            // When no column fits, index ends equal to list.size(), so this add is skipped and the
            // branch below opens the new column.
            if (index != -1 && index < list.size()) {
                list.get(index).add(vaccine);
            }
            if (!isAdded) {
                ArrayList<ChartSlotVaccines> newColumn = new ArrayList<>();
                newColumn.add(vaccine);
                list.add(newColumn);
            }
        }
        return list;
    }
}
