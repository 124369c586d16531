package util.utilities.autoCompleteTextUtil.Listeners;

import java.util.ArrayList;

import util.utilities.autoCompleteTextUtil.AutoCompleteObject;

/**
 * Receives the suggestions to show for the current search text.
 */
public interface AutoCompleteDataListener {
    void setRequiredData(ArrayList<AutoCompleteObject> suggestions);
}
