/*
 * Builds the tab list for the patient-summary histories pager. Each entry pairs a title and a
 * position with a history list fragment created in "SUMMARY_PAGER" mode, with its options menu
 * turned off. Six tabs are always added. An OBGYN tab follows for female patients when AppData's
 * isHisFreeText is false, and a Family Planning tab is added when the practice configuration
 * enables it. A lazily created singleton serves the list, and each call builds new fragment
 * instances.
 */
package fragments.Patients.histories;

import androidx.fragment.app.Fragment;

import fragments.AWV.Histories.FamilyHistory.FamilyHistoryListFragment;
import fragments.AWV.Histories.FamilyPlanningHistory.FamilyPlanningHistoryFragment;
import fragments.AWV.Histories.MedicalHistory.MedHistoryProblemListFragment;
import fragments.AWV.Histories.OBGynHistory.fragments.OBGynHistoryListFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.HospitalHistoryListFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.SurgicalHistoryListFragment;
import fragments.AWV.Histories.SocialHistory.SocialHistoryListFragment;
import fragments.AWV.Histories.dynamicHistory.DynamicHistoriesListFragment;

import java.util.ArrayList;

import models.PracticeConfigModel;

import util.utilities.AppData;
import util.utilities.TextUtils;

public class HistoriesPagerDataModel {

    /**
     * Created on the first getInstance call; it holds no other state, so the singleton only gives
     * callers a shared entry point.
     */
    private static HistoriesPagerDataModel instance;


    /**
     * Plain holder whose public fields getPagerData fills directly for each tab.
     */
    public static class PagerData {
        public String title;
        public int position;
        public Fragment fragment;
    }

    public static HistoriesPagerDataModel getInstance() {
        if (instance == null) instance = new HistoriesPagerDataModel();
        return instance;
    }

    /**
     * Returns 6, 7 or 8 entries. For example, a female patient with free-text histories off and
     * family planning on gets 8 entries, and a male patient with family planning off gets 6. Every
     * call creates new fragments, so a list must not be shared between two pagers.
     */
    public ArrayList<PagerData> getPagerData() {
        ArrayList<PagerData> lsData = new ArrayList<>();

        PagerData dynData = new PagerData();
        dynData.title = "Dynamic";
        dynData.position = 0;
        dynData.fragment = DynamicHistoriesListFragment.newInstance("SUMMARY_PAGER");
        // Turns the menu off for each embedded list so that the tab fragments add no items to the
        // hosting screen's options menu; the same is done for every tab below.
        dynData.fragment.setHasOptionsMenu(false);
        lsData.add(dynData);


        PagerData famData = new PagerData();
        famData.title = "Family";
        famData.position = 1;
        famData.fragment = FamilyHistoryListFragment.newInstance("SUMMARY_PAGER");
        famData.fragment.setHasOptionsMenu(false);
        lsData.add(famData);

        PagerData medData = new PagerData();
        medData.title = "Medical";
        medData.position = 2;
        medData.fragment = MedHistoryProblemListFragment.getInstance("SUMMARY_PAGER");
        medData.fragment.setHasOptionsMenu(false);
        lsData.add(medData);

        PagerData socialData = new PagerData();
        socialData.title = "Social";
        socialData.position = 3;
        socialData.fragment = SocialHistoryListFragment.newInstance("SUMMARY_PAGER");
        socialData.fragment.setHasOptionsMenu(false);
        lsData.add(socialData);

        PagerData surgicalData = new PagerData();
        surgicalData.title = "Surgical";
        surgicalData.position = 4;
        surgicalData.fragment = SurgicalHistoryListFragment.newInstance("SUMMARY_PAGER");
        surgicalData.fragment.setHasOptionsMenu(false);
        lsData.add(surgicalData);

        PagerData hosData = new PagerData();
        hosData.title = "Hospitalization";
        hosData.position = 5;
        hosData.fragment=HospitalHistoryListFragment.newInstance("SUMMARY_PAGER");
        hosData.fragment.setHasOptionsMenu(false);
        lsData.add(hosData);


        // OBGYN is added only when free-text histories are off and the selected patient's gender
        // equals "female" ignoring case, so "Female" also matches. A selected patient must be set
        // when this branch runs, because its gender field is read.
        if(!AppData.getInstance().isHisFreeText()) {
            if (TextUtils.areTwoStrEqIgnore(AppData.getInstance().getSelectedPatient().gender, "female")) {
                PagerData obgynData = new PagerData();
                obgynData.title = "OBGYN";
                obgynData.position = 5;
                obgynData.fragment = OBGynHistoryListFragment.getInstance("SUMMARY_PAGER");
                obgynData.fragment.setHasOptionsMenu(false);
                lsData.add(obgynData);
            }
        }
        // This check is independent of gender and of the free-text flag. The entry is appended
        // last, so it lands at list index 6, or at index 7 when OBGYN was added.
        if(PracticeConfigModel.getInstance().isFamilyPlanning()) {
            PagerData obgynData = new PagerData();
            obgynData.title = "Family Planning";
            obgynData.position = 5;
            obgynData.fragment = FamilyPlanningHistoryFragment.getInstance("SUMMARY_PAGER");
            obgynData.fragment.setHasOptionsMenu(false);
            lsData.add(obgynData);
        }


        return lsData;
    }
}
