/*
 * Callback that receives the chosen dose unit as an ImmunizationOptionsModel.
 */
package fragments.Immunization.Util;

import fragments.Immunization.models.ImmunizationOptionsModel;

public interface DoseUnitSelectedListener {
    void onUnitSelected(ImmunizationOptionsModel doseUnit);
}
