/*
 * Callback with no arguments, raised once an immunization has been deleted.
 */
package fragments.Immunization.Util;

public interface DeleteImmunizationListener {
    void onImmunizationDeleted();
}
