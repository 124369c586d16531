/*
 * Callback that receives the chosen lot number as a LotNumberSearchModel.
 */
package fragments.Immunization.Util;

import fragments.Immunization.models.LotNumberSearchModel;

public interface LotNumberSelectListener {
    void onLotNumberSelected(LotNumberSearchModel selectedLotModel);
}
