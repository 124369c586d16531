/*
 * Callback that receives the chosen schedule unit as a plain string.
 */
package fragments.Immunization.Util;

public interface ScheduleUnitSelectedListener {
    void onUnitSelected(String unit);
}
