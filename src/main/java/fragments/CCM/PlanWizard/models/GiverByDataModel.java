/*
 * Builds a fixed list of two "given by" choices the first time it is read, and finds an entry by
 * its slug.
 */
package fragments.CCM.PlanWizard.models;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class GiverByDataModel {
    private ArrayList<GivenBy> givenByList = new ArrayList<>();
    private static GiverByDataModel instance;

    public static GiverByDataModel getInstance() {
        if (instance == null) {
            instance = new GiverByDataModel();
        }
        return instance;
    }

    public ArrayList<GivenBy> getGivenByList() {
        // The two entries are added only while the list is not valid. Later calls return the same
        // internal list, so changes a caller makes to it persist.
        if (!ListUtil.isValidList(givenByList)) {
            GivenBy givenBy = new GivenBy();
            givenBy.title = "Patient";
            givenBy.slug = "patient";
            givenByList.add(givenBy);

            givenBy = new GivenBy();
            givenBy.title = "Support Contact";
            givenBy.slug = "support_contact";
            givenByList.add(givenBy);

        }
        return givenByList;
    }

    public GivenBy getObjectBySlug(String slug){
        // Matching ignores case, so "PATIENT" finds the patient entry. An invalid slug or no match
        // returns null.
        if (TextUtils.isValidValues(slug)){
            for (GivenBy givenBy : getGivenByList()) {
                if (givenBy.slug.equalsIgnoreCase(slug)){
                    return givenBy;
                }
            }
        }
        return null;
    }

    public class GivenBy {
        public String title = "";
        public String slug = "";

        @Override
        public String toString() {
            return title;
        }
    }
}
