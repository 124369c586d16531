/*
 * Callback interface that receives a list of selected items of any type.
 */
package listener;

import java.util.List;

public interface OnMultiSearchSelectionListener {
    void onItemSelected(List<?> selectedItems);
}
