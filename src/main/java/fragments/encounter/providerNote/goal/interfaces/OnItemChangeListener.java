/*
 * Callback for goal-row checkbox changes and long presses.
 */
package fragments.encounter.providerNote.goal.interfaces;

public interface OnItemChangeListener {
    void onItemChecked(String id, boolean isChecked);

    void onItemLongClickListener(Object dto);

}
