/*
 * Callback receiving a List of Strings through onDoneClick, returning nothing.
 */
package interfaces;

import java.util.List;

public interface MultiSelectionDialogDoneListener {
    void onDoneClick(List<String> updatedSelectedItemsList);
}
