/*
 * Holds the string keys that name care-plan wizard steps and plan-summary sections. It also has
 * static helpers that build display names for support contacts, external providers and suppliers,
 * and that pack summary rows into PlanSummarySection objects.
 */
package fragments.CCM;

import fragments.CCM.models.PlanSummarySection;
import fragments.CCM.support.model.SupplierListModel;
import fragments.CCM.support.model.SupportExternalProviderModel;
import fragments.CCM.support.model.SupportListModel;

import java.util.Arrays;
import java.util.List;

import util.utilities.TextUtils;
import util.utilities.Util;

public class CCMPlanUtil {

    public static String COMPLETE = "complete";
    /**
     * The step slugs in order; they are exposed as slugKeys.
     */
    private static final String[] KEYS = {
        "problems", "allergies", "medications", "goals", "barriers", "interventions",
        "support", "trackers", "screenings", "psycho_social", "events", "guidelines", "finish"};

    public static final String BUNDLE_INTERVENTION_DIRECTION_KEY = "BUNDLE_INTERVENTION_DIRECTION_KEY";

    public static final String KEY_IS_FROM_WIZARD = "FROM_WIZARD";

    /**
     * Arrays.asList returns a fixed-size list backed by KEYS, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> slugKeys = Arrays.asList(KEYS);

    /**
     * "Support " + "contact" evaluates to "Support contact", which matches
     * SUMMARY_KEYS.CONTACT_SUPPORT. That key appears twice, so summaryKeys.indexOf returns its
     * first position.
     */
    private static final String[] PLAN_SUMMARY_KEYS = {
        "problems", "allergies", "medications",
        "goals", "barriers", "labs",
        "radiology", "education", "other (Interventions)",
        "Support " + "contact", "Support " + "provider", "Support " + "contact",
        "trackers", "screenings", "psycho/Social", "events",
        "guidelines"
    };

    public final static class SUMMARY_KEYS {
        public final static String PROBLEMS = "problems";
        public final static String ALLERGIES = "allergies";
        public final static String MEDICATIONS = "medications";
        public final static String LABS = "labs";
        public final static String RADIOLOGY = "radiology";
        public final static String INTERVENTIONS = "interventions";
        public final static String BARRIERS = "barriers";
        public final static String GOALS = "goals";
        public final static String EDUCATION = "education";
        public final static String CONTACT_SUPPORT = "Support contact";
        public final static String OTHER_SUPPORT = "Support provider";
        public final static String TRACKERS = "trackers";
        public final static String SCREENINGS = "screenings";
        public final static String PSYCHO_SOCIAL_KEY = "psycho_social";
        public final static String PSYCHO_SOCIAL = "psycho/Social";
        public final static String EVENTS = "events";
        public final static String GUIDELINES = "guidelines";
        public final static String FINISH = "finish";
        public final static String COMPLETE = "complete";
        public final static String SUPPORT = "support";
        public final static String SUPPLIER_SUPPORT = "Support supplier";
        public final static String CARE_TEAM = "Care Team";
        public final static String OTHER = "other (Interventions)";
    }

    public static final List<String> summaryKeys = Arrays.asList(PLAN_SUMMARY_KEYS);

    /**
     * Values are assigned by position: the first becomes title, the second subTitle and the third
     * threeTitle, while a fourth or later overwrites title. Example: ("A","B","C","D") ends with
     * title "D". With no values, only dataItem is set.
     */
    public static PlanSummarySection populateSummarySection(Object item, String... value) {
        PlanSummarySection section = new PlanSummarySection();
        section.dataItem = item;
        int counter = 0;
        for (String str : value) {
            if (counter == 1) {
                section.subTitle = str;
            } else if (counter == 2) {
                section.threeTitle = str;
            } else {
                section.title = str;
            }
            counter++;
        }
        return section;
    }

    /**
     * Each non-empty part is followed by Util.SPACE, and suffix is appended last as it is; for
     * example, title "Dr", fName "A" and lName "B" with the rest empty give "Dr" + SPACE + "A" +
     * SPACE + "B" + SPACE.
     */
    public static String getContactSupportName(SupportListModel.Contact contact) {
        String supportName;
        String title = TextUtils.getFormatText(contact.title);
        String fName = TextUtils.getFormatText(contact.fName);
        String mName = TextUtils.getFormatText(contact.mName);
        String lName = TextUtils.getFormatText(contact.lName);
        String suffix = TextUtils.getFormatText(contact.suffix);

        supportName = (title.isEmpty() ? "" : title + Util.SPACE) +
            (fName.isEmpty() ? "" : fName + Util.SPACE) +
            (mName.isEmpty() ? "" : mName + Util.SPACE) +
            (lName.isEmpty() ? "" : lName + Util.SPACE) + suffix;

        return supportName;
    }

    /**
     * Follows the same pattern without middle name or suffix; lName is appended last with no
     * separator after it.
     */
    public static String getOtherProviderName(SupportExternalProviderModel.ProviderModel data) {
        String externalName;
        String title = TextUtils.getFormatText(data.title);
        String fName = TextUtils.getFormatText(data.fName);
        String lName = TextUtils.getFormatText(data.lName);

        externalName = (title.isEmpty() ? "" : title + Util.SPACE) +
            (fName.isEmpty() ? "" : fName + Util.SPACE) +
            lName;

        return externalName;
    }

    public static String getSupplierSupportName(SupplierListModel.Supplier data) {
        String supplierName;
        String name = TextUtils.getFormatText(data.name);

        // A non-empty name gets a trailing Util.SPACE; an empty name yields "".
        supplierName = name.isEmpty() ? "" : name + Util.SPACE;

        return supplierName;
    }

}
