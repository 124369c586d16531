/*
 * Holds one shared set of eight patient-data sections, each with a display title, a slug and a
 * selected flag, plus four time-range options for a spinner. getInstance builds the object on
 * first use and fills both lists. Later calls reuse it until onClearData empties the lists and
 * drops the object, so the next getInstance call rebuilds them with every flag unselected. The
 * selection methods read and write the selected flags, and getSelectedDataSlugArray turns the
 * current selection into slugs in list order.
 */
package fragments.encounter.providerNote.models;

import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientDataModel implements ClearAllModelsListener {

    /**
     * Filled in a fixed order by loadPatientDataList, and that order is the order of the slugs
     * returned by getSelectedDataSlugArray.
     */
    private ArrayList<PatientData> mPatientDataList = new ArrayList<>();
    private ArrayList<SpinnerOptions> mSpinnerOptionList = new ArrayList<>();

    /**
     * Set by callers, not by this class; onClearData does not reset these, but it drops the object
     * they live on.
     */
    public SpinnerOptions selectedVitalsTime;
    public SpinnerOptions selectedLabTime;

    private static PatientDataModel instance;

    /**
     * The field is assigned before the loaders run, so the getInstance calls inside them return
     * this same object instead of recursing.
     */
    public static PatientDataModel getInstance() {

        if (instance == null) {

            instance = new PatientDataModel();

            instance.loadPatientDataList();
            instance.loadSpinnerOptions();

        }

        return instance;
    }

    private void loadPatientDataList() {

        // Keeps a second copy of the eight entries from being appended when the list already holds
        // items.
        if (getInstance().isValidPatientDataList()) {
            return;
        }

        // Each entry starts unselected, because a boolean field defaults to false.
        PatientData patientData = new PatientData();
        patientData.title = "Past Medical History";
        patientData.slug = Slugs.SLUG_PAST_MED_HIST;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Current Medications";
        patientData.slug = Slugs.SLUG_MEDICATION;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Hospitalisation History";
        patientData.slug = Slugs.SLUG_HOSPITALIZATION_HIST;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Family history";
        patientData.slug = Slugs.SLUG_FAMILY_HIST;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Social history";
        patientData.slug = Slugs.SLUG_SOCIAL_HIST;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Surgical History";
        patientData.slug = Slugs.SLUG_SURGICAL_HIST;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Recent Vitals";
        patientData.slug = Slugs.SLUG_RECENT_VITALS;
        getInstance().mPatientDataList.add(patientData);

        patientData = new PatientData();
        patientData.title = "Recent Labs";
        patientData.slug = Slugs.SLUG_RECENT_LABS;
        getInstance().mPatientDataList.add(patientData);
    }

    private void loadSpinnerOptions() {

        // Same guard as for the section list: the four options are added only when the list is
        // empty.
        if (isValidSpinnerOptionsList())
            return;

        // The order matters because getDefaultSpinnerOption returns the first entry, which makes
        // "Most Recent" the default.
        SpinnerOptions spinnerOptions = new SpinnerOptions();
        spinnerOptions.title = "Most Recent";
        spinnerOptions.value = "most recent";
        mSpinnerOptionList.add(spinnerOptions);

        spinnerOptions = new SpinnerOptions();
        spinnerOptions.title = "Last 7 days";
        spinnerOptions.value = "7 days";
        mSpinnerOptionList.add(spinnerOptions);

        spinnerOptions = new SpinnerOptions();
        spinnerOptions.title = "Last 1 month";
        spinnerOptions.value = "1 month";
        mSpinnerOptionList.add(spinnerOptions);

        spinnerOptions = new SpinnerOptions();
        spinnerOptions.title = "Last 6 months";
        spinnerOptions.value = "6 months";
        mSpinnerOptionList.add(spinnerOptions);
    }

    /**
     * Reloads the sections if they were emptied, then scans them in order and returns the first
     * entry whose slug equals the argument. A slug rejected by TextUtils.isTextValid, or one that
     * matches nothing, gives null. For example, "labs" returns the Recent Labs entry.
     */
    public PatientData getPatientDataBySlug(String patientSlug) {

        if (!isValidPatientDataList()) {
            loadPatientDataList();
        }

        if (TextUtils.isTextValid(patientSlug)) {

            for (PatientData data : getInstance().mPatientDataList) {

                if (TextUtils.areTwoStringEqual(data.slug, patientSlug)) {
                    return data;
                }
            }
        }

        return null;
    }

    private boolean isValidPatientDataList() {
        return ListUtil.isValidArrayList(getInstance().mPatientDataList);
    }

    private boolean isValidSpinnerOptionsList() {
        return ListUtil.isValidArrayList(getInstance().mSpinnerOptionList);
    }


    /**
     * Empties both lists and nulls the static reference, so the next getInstance builds a fresh
     * object with all selections cleared. References held elsewhere still point to the emptied old
     * object. Always returns true.
     */
    @Override
    public boolean onClearData() {

        if (isValidPatientDataList()) {
            getInstance().mPatientDataList.clear();
        }

        if (isValidSpinnerOptionsList()) {
            getInstance().mSpinnerOptionList.clear();
        }

        instance = null;

        return true;
    }


    /**
     * Sets every section's flag to b, and does nothing when the list is empty.
     */
    public void selectAllCheck(boolean b) {

        if (isValidPatientDataList()) {

            for (PatientData patientData : getInstance().mPatientDataList) {

                patientData.selected = b;
            }
        }
    }

    /**
     * Builds a new list on each call, so callers may change it. For example, with only Current
     * Medications and Recent Labs selected, the result is ["medications", "labs"].
     */
    public ArrayList<String> getSelectedDataSlugArray() {

        ArrayList<String> slugArray = new ArrayList<>();

        if (isValidPatientDataList()) {

            for (PatientData patientData : getInstance().mPatientDataList) {

                if (patientData.selected) {

                    slugArray.add(patientData.slug);
                }
            }
        }

        return slugArray;
    }


    /**
     * True when no section is unselected, so an empty list also counts as all selected.
     */
    public boolean isAllSelected() {

        if (isValidPatientDataList()) {

            for (PatientData patientData : getInstance().mPatientDataList) {

                if (!patientData.selected) {

                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Stops at the first selected section; an empty list gives false.
     */
    public boolean isAnyComponentSelected() {

        if (isValidPatientDataList()) {

            for (PatientData patientData : getInstance().mPatientDataList) {

                if (patientData.selected) {

                    return true;
                }
            }
        }

        return false;
    }


    public ArrayList<SpinnerOptions> getSpinnerOptionList() {
        return mSpinnerOptionList;
    }

    /**
     * Returns the first option, which is "Most Recent" after loading, or null when the option list
     * is empty.
     */
    public SpinnerOptions getDefaultSpinnerOption() {

        if (isValidSpinnerOptionsList()) {

            return getInstance().mSpinnerOptionList.get(0);
        }

        return null;
    }

    public static class PatientData {

        public String slug;
        public String title;
        public boolean selected;

    }

    public static class SpinnerOptions {

        public String title;
        public String value;

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * These strings are matched by getPatientDataBySlug and returned by getSelectedDataSlugArray.
     */
    public static class Slugs {

        public static final String SLUG_SURGICAL_HIST = "surgical_history";
        public static final String SLUG_SOCIAL_HIST = "social_history";
        public static final String SLUG_FAMILY_HIST = "family_history";
        public static final String SLUG_HOSPITALIZATION_HIST = "hospitalization_history";
        public static final String SLUG_PAST_MED_HIST = "medical_history";
        public static final String SLUG_MEDICATION = "medications";
        public static final String SLUG_RECENT_VITALS = "vital_signs";
        public static final String SLUG_RECENT_LABS = "labs";
    }

}
