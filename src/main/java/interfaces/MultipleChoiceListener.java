/*
 * Callback receiving an ArrayList of Integer indexes through onSelection.
 */
package interfaces;

import java.util.ArrayList;

public interface MultipleChoiceListener {
    void onSelection(ArrayList<Integer> selectedIndex);
}
