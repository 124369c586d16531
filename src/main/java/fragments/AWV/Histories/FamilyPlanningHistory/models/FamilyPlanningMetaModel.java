/*
 * Supplies the choices for the family-planning spinners as Options pairs of a display title and a
 * stored value. The shared instance caches the Yes/No list, while the birth-control list is
 * rebuilt on each request from the selected patient's gender. When an item is chosen,
 * AddFamilyPlanningModel.setSpinnerClickedItem stores the chosen Options value as the answer.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.models;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FamilyPlanningMetaModel extends BaseModel {
    private ArrayList<Options> optionList, birthControlList;

    private static FamilyPlanningMetaModel instance;

    public static FamilyPlanningMetaModel getInstance() {
        if (instance == null) {
            instance = new FamilyPlanningMetaModel();
        }
        return instance;
    }


    public ArrayList<Options> getSpinnerOptions() {
        // Builds the Yes/No list only when the cached list is missing or invalid, so later calls
        // return the same list object.
        if (!ListUtil.isValidArrayList(getInstance().optionList)) {
            getInstance().optionList = new ArrayList<>();
            // Title and value are the same text, so the stored answer equals what the user saw.
            getInstance().optionList.add(new Options("Yes", "Yes"));
            getInstance().optionList.add(new Options("No", "No"));
        }
        return getInstance().optionList;
    }


    public ArrayList<Options> getBirthControlOptions() {
        // A gender of "Male" in any letter case gets the eight male methods; any other gender
        // value gets the twenty-item list in the else branch.
        if (TextUtils.areTwoStringEqualIgnoreCase(AppData.getInstance().getSelectedPatient().gender, "Male")) {
            // A new list replaces the stored one on every call, so a list returned earlier is not
            // updated.
            getInstance().birthControlList = new ArrayList<>();
            getInstance().birthControlList.add(new Options("Vasectomy", "Vasectomy"));
            getInstance().birthControlList.add(new Options("Male condom", "Male condom"));
            getInstance().birthControlList.add(new Options("FAM", "FAM"));
            getInstance().birthControlList.add(new Options("Abstinence", "Abstinence"));
            getInstance().birthControlList.add(new Options("Withdrawal or other method", "Withdrawal or other method"));
            getInstance().birthControlList.add(new Options("Rely on female method(s)", "Rely on female method(s)"));
            getInstance().birthControlList.add(new Options("Partner pregnant-seeking pregnancy", "Partner pregnant-seeking pregnancy"));
            getInstance().birthControlList.add(new Options("Unknown-not reported", "Unknown-not reported"));
            return getInstance().birthControlList;

        } else {
            getInstance().birthControlList = new ArrayList<>();
            getInstance().birthControlList.add(new Options("Female sterilization", "Female sterilization"));
            getInstance().birthControlList.add(new Options("IUD or IUS", "IUD or IUS"));
            getInstance().birthControlList.add(new Options("Hormonal implant", "Hormonal implant"));
            getInstance().birthControlList.add(new Options("1-Month hormonal injection", "1-Month hormonal injection"));
            getInstance().birthControlList.add(new Options("3-Month hormonal injection", "3-Month hormonal injection"));
            getInstance().birthControlList.add(new Options("Oral contraceptive", "Oral contraceptive"));
            getInstance().birthControlList.add(new Options("Contraceptive patch", "Contraceptive patch"));
            getInstance().birthControlList.add(new Options("Vaginal ring", "Vaginal ring"));
            getInstance().birthControlList.add(new Options("Cervical cap or diaphragm", "Cervical cap or diaphragm"));
            getInstance().birthControlList.add(new Options("Contraceptive sponge", "Contraceptive sponge"));
            getInstance().birthControlList.add(new Options("Female condom", "Female condom"));
            getInstance().birthControlList.add(new Options("Spermicide (used alone)", "Spermicide (used alone)"));
            getInstance().birthControlList.add(new Options("FAM or LAM", "FAM or LAM"));
            getInstance().birthControlList.add(new Options("Abstinence", "Abstinence"));
            getInstance().birthControlList.add(new Options("Withdrawal or other method", "Withdrawal or other method"));
            getInstance().birthControlList.add(new Options("Vasectomy", "Vasectomy"));
            getInstance().birthControlList.add(new Options("Male condom", "Male condom"));
            getInstance().birthControlList.add(new Options("Pregnant-seeking pregnancy", "Pregnant-seeking pregnancy"));
            getInstance().birthControlList.add(new Options("Other reason", "Other reason"));
            getInstance().birthControlList.add(new Options("Unknown-not reported", "Unknown-not reported"));
            return getInstance().birthControlList;
        }

    }

    /**
     * Pairs the display title with the value saved as the answer.
     */
    public static class Options {
        public String title;
        public String value;

        public Options(String title, String value) {
            this.title = title;
            this.value = value;
        }

        @Override
        public String toString() {
            // Returns the title, so a view that renders an Options through toString shows its
            // title, not its value.
            return title;
        }
    }

}
