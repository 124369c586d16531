/*
 * Callbacks from the vaccine search field, for a picked vaccine and for a click on the cross.
 */
package fragments.Immunization.Util;

import fragments.Immunization.models.VaccineSearchModel;

public interface VaccineSearchResponseCallback {
    void onVaccineSearchCallback(VaccineSearchModel vaccineSearchModel);
    void onCrossClick();
}
