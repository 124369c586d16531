/*
 * Opens the shared search dialog for visit types and rooms, copies facility and location lists,
 * and compares a default visit type with an autocomplete field. The visit and room loaders differ
 * only in the title string resource. Their shorter overloads pass a null dismiss listener. Each
 * copy helper returns a new list of element clones, so edits to the copies leave the source
 * objects alone.
 */
package util.utilities.volley;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import fragments.Calendar.models.Facility;
import fragments.Calendar.models.LocationData;
import fragments.encounter.models.EncType;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import listener.OnMultiSearchSelectionListener;

import org.evsarix.carecinch.R;

import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class VisitTypeUtil {

    public static void loadVisitTypeSearchDialog(Fragment fragment, ArrayList<?> data
            , ArrayList<?> visitSelectedIds, boolean isSingleSelection
            , boolean isFastScroll, OnMultiSearchSelectionListener onMultiSearchSelectionListener) {
        // Same as the full overload, with no dismiss callback.
        loadVisitTypeSearchDialog(fragment, data, visitSelectedIds, isSingleSelection, isFastScroll, onMultiSearchSelectionListener, null);
    }
    public static void loadVisitTypeSearchDialog(Fragment fragment, ArrayList<?> data
            , ArrayList<?> visitSelectedIds, boolean isSingleSelection
            , boolean isFastScroll, OnMultiSearchSelectionListener onMultiSearchSelectionListener
            , OnDoneListener onDismissListener) {
        // SearchUtil builds the dialog; the previously selected ids and the single-selection mode
        // are passed through unchanged.
        SearchUtil.getInstance().loadSearchDialog(fragment, data, fragment.getString(R.string.visitType), visitSelectedIds, isSingleSelection
                , isFastScroll, false, onMultiSearchSelectionListener, onDismissListener);
    }

    public static void loadRoomSearchDialog(Fragment fragment, ArrayList<?> data
            , ArrayList<?> roomSelectedIds, boolean isSingleSelection
            , boolean isFastScroll, OnMultiSearchSelectionListener onMultiSearchSelectionListener) {
        loadRoomSearchDialog(fragment, data, roomSelectedIds, isSingleSelection, isFastScroll, onMultiSearchSelectionListener, null);
    }

    public static void loadRoomSearchDialog(Fragment fragment, ArrayList<?> data
            , ArrayList<?> roomSelectedIds, boolean isSingleSelection
            , boolean isFastScroll, OnMultiSearchSelectionListener onMultiSearchSelectionListener
            , OnDoneListener onDismissListener) {
        // The only difference from the visit-type loader is the R.string.roomType title.
        SearchUtil.getInstance().loadSearchDialog(fragment, data, fragment.getString(R.string.roomType), roomSelectedIds, isSingleSelection
                , isFastScroll, false, onMultiSearchSelectionListener, onDismissListener);
    }


    public static ArrayList<?> getClonedData(ArrayList<Facility> data) {
        ArrayList<Facility> clonedData = new ArrayList<>();
        // A list that ListUtil.isValidList rejects gives an empty list, never null.
        if (ListUtil.isValidList(data)) {
            for (Facility p : data) {
                // An element is skipped when the copy list already holds an object equal to it
                // under Facility.equals, so duplicate removal depends on how a clone compares with
                // its source.
                if (!clonedData.contains(p)) {
                    clonedData.add((Facility) p.clone());
                }
            }
        }
        return clonedData;
    }

    public static ArrayList<?> getClonedVisitData(ArrayList<LocationData> data) {
        ArrayList<LocationData> clonedData = new ArrayList<>();
        if (ListUtil.isValidList(data)) {
            for (LocationData p : data) {
                // Same skip rule as getClonedData, applied to LocationData.equals.
                if (!clonedData.contains(p)) {
                    clonedData.add((LocationData) p.clone());
                }
            }
        }
        return clonedData;
    }


    public static ArrayList<LocationData> getClonedVisitObj(List<?> data) {
        ArrayList<LocationData> clonedData = new ArrayList<>();
        if (ListUtil.isValidList(data)) {
            // Requires data to be an ArrayList of LocationData; any other List implementation
            // fails this cast with ClassCastException.
            for (LocationData p : (ArrayList<LocationData>) data) {
                if (!clonedData.contains(p)) {
                    clonedData.add((LocationData) p.clone());
                }
            }
        }
        return clonedData;
    }

    public static boolean isVisitEmpty(EncType defaultVisitType
            , AutoCompleteTextView visitTypeAutoComp) {
        // True only when a default exists and the field is blank. A default with text "" gives
        // true; a null default gives false whatever the text.
        return (defaultVisitType != null && visitTypeAutoComp.getText().length() == 0);
    }

    public static boolean isVisitTypeChanged(EncType defaultVisitType, AutoCompleteTextView visitTypeAutoComp) {
        // Case-insensitive comparison with the default's toString(), so "Follow Up" against
        // "follow up" counts as unchanged. Empty text is never a change; isVisitEmpty covers that
        // case.
        return (defaultVisitType != null && visitTypeAutoComp.getText().length() > 0
                && !visitTypeAutoComp.getText().toString().equalsIgnoreCase(defaultVisitType.toString()));
    }

}
