/*
 * Declares a callback that receives a list of selected strings.
 */
package util.utilities.listviewAdapterWithCross;

import java.util.ArrayList;

public interface HealthConditionListener {
    void onSelected(ArrayList<String> healthConditionList);
}
