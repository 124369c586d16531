/*
 * Callback that receives the selected contraindication items as one ArrayList of
 * ContraindicationListItemModel.
 */
package fragments.Immunization.Util;

import fragments.Immunization.models.ContraindicationListItemModel;

import java.util.ArrayList;

public interface IOnContraindicationSelectionListener {
    void onDataSelected(ArrayList<ContraindicationListItemModel> selectedData);
}
