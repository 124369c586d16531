/*
 * Callback that receives two lists, one of checked and one of unchecked objects.
 */
package listener;

import java.util.List;

public interface MultiSelectionSearchListener {

    void onItemSelected(List<?> checkedObj, List<?> uncheckedObj);
}
