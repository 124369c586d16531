/*
 * Callback that receives all chosen reaction options together in one list.
 */
package fragments.Immunization.Util;

import fragments.Immunization.models.ImmunizationOptionsModel;

import java.util.ArrayList;

public interface ReactionsSelectedListener {
    void onItemsSelected(ArrayList<ImmunizationOptionsModel> selectedOptions);
}
