/*
 * Opens the location search dialog through SearchUtil and copies lists of facility, location and
 * note-status objects, skipping entries equal to one already copied. Each copy method returns a
 * new list, or an empty list when ListUtil.isValidList rejects the input. It also compares a
 * location text field with a selected LocationData to tell whether the user cleared or changed it.
 */
package util.utilities;

import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import fragments.Calendar.models.Facility;
import fragments.Calendar.models.LocationData;
import fragments.encounter.providerNote.models.NoteStatus;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import listener.OnMultiSearchSelectionListener;

import org.evsarix.carecinch.R;

import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class LocationUtil {


    /**
     * Same as the other overload, with no dismiss listener.
     */
    public static void loadLocationSearchDialog(final Fragment fragment,
                                                ArrayList<?> data,
                                                final ArrayList<?> updatedData,
                                                boolean multipleSelection,
                                                boolean fastScroll,
                                                final OnMultiSearchSelectionListener onMultiSearchSelectionChanged){

        loadLocationSearchDialog(fragment, data, updatedData, multipleSelection, fastScroll, onMultiSearchSelectionChanged, null);
    }


    public static void loadLocationSearchDialog(Fragment fragment,
                                                ArrayList<?> data,
                                                final ArrayList<?> updatedData,
                                                boolean multipleSelection,
                                                boolean fastScroll,
                                                final OnMultiSearchSelectionListener onMultiSearchSelectionChanged,
                                                final OnDoneListener dismissListener){

        // The dialog title comes from the location string resource; the other arguments are passed
        // straight through.
        SearchUtil.getInstance().loadSearchDialog(fragment,
                data,
                fragment.getString(R.string.location),
                updatedData,
                multipleSelection,
                fastScroll,
                false,
                onMultiSearchSelectionChanged,
                dismissListener);
    }


    /**
     * Skips an element when equals matches a clone already in the list, so duplicates are dropped
     * only if Facility.equals compares contents rather than identity. For example, [a, a] yields a
     * single clone of a when that clone equals a.
     */
    public static ArrayList<Facility> getClonedData(List<Facility> Locations) {
        if (ListUtil.isValidList(Locations)) {

            final ArrayList<Facility> list = new ArrayList<>(Locations.size());

            for (final Facility obj : Locations) {
                if (!list.contains(obj)) {
                    list.add(obj.clone());
                }
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    public static ArrayList<LocationData> getClonedLocationData(ArrayList<LocationData> Locations) {
        if (ListUtil.isValidList(Locations)) {

            final ArrayList<LocationData> list = new ArrayList<>(Locations.size());

            for (final LocationData obj : Locations) {
                if (!list.contains(obj)) {
                    list.add(obj.clone());
                }
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Adds the original NoteStatus objects rather than clones, so the new list shares its elements
     * with the input.
     */
    public static ArrayList<NoteStatus> getClonedTriageNotesStatusData(ArrayList<NoteStatus> Locations) {
        if (ListUtil.isValidList(Locations)) {

            final ArrayList<NoteStatus> list = new ArrayList<>(Locations.size());

            for (final NoteStatus obj : Locations) {
                if (!list.contains(obj)) {
                    list.add(obj);
                }
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Casts the list to ArrayList<LocationData>, so callers must pass an ArrayList whose elements
     * are all LocationData, otherwise a ClassCastException is thrown.
     */
    public static ArrayList<LocationData> getClonedLocationObj(final List<?> Locations) {
        if(ListUtil.isValidList(Locations)) {
            final ArrayList<LocationData> list = new ArrayList<>(Locations.size());

            for (final LocationData obj : (ArrayList<LocationData>) Locations) {
                if (!list.contains(obj)) {
                    list.add(obj.clone());
                }
            }

            return list;
        }else
            return new ArrayList<>(0);
    }

    /**
     * True when a location had been chosen but the text field is now empty; location must be
     * non-null.
     */
    public static boolean isLocationEmpty(LocationData updatedLocationData , AutoCompleteTextView location) {
        return updatedLocationData != null &&
                location.getText().length() == 0;
    }

    /**
     * True when a location is selected and the field holds non-empty text that differs, ignoring
     * case, from selectedLocation.toString().
     */
    public static boolean isLocationChanged(LocationData selectedLocation , AutoCompleteTextView location) {
        return selectedLocation != null &&
                location.getText().length() > 0 &&
                !(location.getText().toString().equalsIgnoreCase(selectedLocation.toString()));
    }

    /**
     * Applies the same copying rule as getClonedData, but takes an ArrayList.
     */
    public static ArrayList<Facility> getClonedFacilityData(ArrayList<Facility> Locations) {
        if (ListUtil.isValidList(Locations)) {

            final ArrayList<Facility> list = new ArrayList<>(Locations.size());

            for (final Facility obj : Locations) {
                if (!list.contains(obj)) {
                    list.add(obj.clone());
                }
            }
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }


}
