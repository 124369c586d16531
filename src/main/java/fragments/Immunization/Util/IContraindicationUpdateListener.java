/*
 * Callback with no arguments, raised when contraindication data has been updated.
 */
package fragments.Immunization.Util;

public interface IContraindicationUpdateListener {
    void onDataUpdated();
}
