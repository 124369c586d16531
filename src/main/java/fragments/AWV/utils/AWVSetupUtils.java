/*
 * Holds the ordered list of AWV stepper slugs and turns a stored care plan direction from the
 * application preferences into a position in such a list. StepperSlug supplies the slug strings,
 * KEYS fixes their order, and slugKeys exposes that order as a list. setNotificationDirection
 * reads the preference through DocToMeApplication.prefs and matches it against the list it is
 * given. It then empties the preference, so a later call without a new direction returns -1.
 */
package fragments.AWV.utils;

import activities.DocToMeApplication;

import java.util.Arrays;
import java.util.List;

public class AWVSetupUtils {

    /**
     * This order defines the step indices, from SELF_ASSESSMENT at 0 to FINISH at 10;
     * StepperSlug.ROS_AND_PE is left out, so it has no index.
     */
    private static final String[] KEYS = {StepperSlug.SELF_ASSESSMENT,
            StepperSlug.PROVIDER_AND_SUPPLIERS,
            StepperSlug.OFFICE_TEST,
            StepperSlug.MEDICAL_AND_FAMILY_HISTORY,
            StepperSlug.MINI_COG,
            StepperSlug.ASSESSMENT,
            StepperSlug.INTERVENTIONS,
            StepperSlug.PREVENTIVE_SERVICE_PLAN,
            StepperSlug.COUNSELING,
            StepperSlug.ADVANCE_DIRECTIVE,
            StepperSlug.FINISH};
    /**
     * Arrays.asList gives a fixed-size view backed by KEYS, so add or remove throws, while set
     * writes through to KEYS.
     */
    public static final List<String> slugKeys = Arrays.asList(KEYS);


    // Returns the index of the step named by the stored care plan direction (or -1) and clears that direction.
    public static int setNotificationDirection(List<String> slugKeys) {
        int direction = -1;
        if (!DocToMeApplication.prefs.getCarePlanDirection().isEmpty()) {
            String[] notification = DocToMeApplication.prefs.getCarePlanDirection().split("_");
            if (notification.length > 0) {
                // A direction without an underscore is used whole; otherwise only the second
                // segment is used, so "a_b_c" tries "b".
                String tempSlug = notification[0];
                if (notification.length > 1) {
                    tempSlug = notification[1];
                }
                for (String key : slugKeys) {
                    // The first key in list order that equals the slug ignoring case, or contains
                    // it, wins; with the static slugKeys, "x_mini" gives "mini", which is inside
                    // mini_cog at index 4.
                    if (key.equalsIgnoreCase(tempSlug) || key.contains(tempSlug)) {
                        direction = slugKeys.indexOf(key);
                        break;
                    }
                }

            }
            // The preference is cleared even when nothing matched, so this call consumes the
            // stored direction.
            DocToMeApplication.prefs.setCarePlanDirection("");
        }
        return direction;
    }


    /**
     * These fields are public and not final; KEYS takes their values when the class is
     * initialised, so reassigning one later does not change slugKeys.
     */
    public static class StepperSlug {
        public static String SELF_ASSESSMENT = "patient_self_assessment";
        public static String PROVIDER_AND_SUPPLIERS = "provider_and_suppliers";
        public static String OFFICE_TEST = "office_test";
        public static String MEDICAL_AND_FAMILY_HISTORY = "medical_and_family_history";
        public static String ROS_AND_PE = "ros_and_pe";
        public static String MINI_COG = "mini_cog";
        public static String ASSESSMENT = "assessment";
        public static String INTERVENTIONS = "interventions";
        public static String PREVENTIVE_SERVICE_PLAN = "preventive_service_plan";
        public static String COUNSELING = "counseling";
        public static String ADVANCE_DIRECTIVE = "advance_directive";
        public static String FINISH = "finish";
    }


}
