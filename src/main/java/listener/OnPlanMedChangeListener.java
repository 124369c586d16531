/*
 * Callback interface that receives an untyped data object and a boolean status.
 */
package listener;

public interface OnPlanMedChangeListener {
    void setSelectedMedication(Object data, boolean status);
}
