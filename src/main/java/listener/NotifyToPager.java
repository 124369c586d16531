/*
 * Callback interface with one no-argument update method.
 */
package listener;

public interface NotifyToPager {
    void onUpdatePager();

}
