/*
 * Callback passing either an insurance id with a source string, or a position.
 */
package interfaces;

public interface DemographicsSubMenuListener {
    void passInsuranceDetailId(int insuranceId, String from);
    void passSubMenuItemPos(int position);
}
