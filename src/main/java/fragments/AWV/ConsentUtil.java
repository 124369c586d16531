/*
 * Groups validation messages for consent and contact forms with two helpers: one opens the
 * enrollment consent screen, and the other converts consent category types into id and name pairs
 * for list use.
 */
package fragments.AWV;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.EnrollmentWizard.EnrollmentConsentFragment;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.Demographic.Consent.models.ConsentCategoryModel;

import java.util.ArrayList;

import util.utilities.NavigationDirections;
import util.utilities.listAdapterUtil.ListUtil;

public class ConsentUtil {

    public static final String CONTACT_NAME = "Please provide contact name";
    public static final String CONTACT_TYPE = "Please select contact by";
    public static final String CONTACT_RELATIONSHIP = "Please select relationship";
    public static final String MOBILE_NUMBER_MSG = "Please provide valid mobile number";
    public static final String PHONE_NUMBER_MSG = "Please provide valid phone number";
    public static final String WORK_NUMBER_MSG = "Please provide valid work number";
    public static final String FAX_NUMBER_MSG = "Please provide valid Fax number";
    public static final String EMAIL_MSG = "Please provide valid email";
    public static final String ZIP_CODE_MSG = "Please provide valid Zip code";
    /**
     * Unlike the surrounding constants, this is a country code value and not a user-facing prompt.
     */
    public static final String COUNTRY = "US";

    public static final String GIVEN_BY = "Please select given by";
    public static final String OBTAINED_BY = "Please select obtained by provider";
    public static final String EXPIRY_DATE_MSG = "Effective date can't be after Expiry date.";
    public static final String DESCRIPTION_MSG = "Please provide consent description.";
    public static final String STATUS_MSG = "Please select status.";
    public static final String TYPE_MSG = "Please select type.";
    public static final String EFFECTIVE_DATE_MSG = "Please provide effective date.";

    /**
     * Builds the consent fragment from the given navigation directions and isObGyn flag, then
     * hands it to BaseActivity to replace the current fragment on the given activity.
     */
    public static void invokeConsent(FragmentActivity act, NavigationDirections directions, boolean isObGyn) {
        EnrollmentConsentFragment enrollmentConsentFragment = EnrollmentConsentFragment.newInstance(directions, isObGyn);
        BaseActivity.replaceFragmentByTag(act, enrollmentConsentFragment);
    }

    /**
     * Copies only the id and name of each category type into a new MetaIdName, keeping input
     * order, so two types give two entries. When ListUtil.isValidList rejects the input, the loop
     * is skipped and an empty list is returned, never null, so callers can iterate the result
     * directly.
     */
    public static ArrayList<MetaIdName> getMappMetIdNames(ArrayList<ConsentCategoryModel.CatType> catTypes) {
        ArrayList<MetaIdName> metaIdNames = new ArrayList<>();

        if (ListUtil.isValidList(catTypes)) {
            for (ConsentCategoryModel.CatType catType : catTypes) {
                MetaIdName metaIdName = new MetaIdName();
                metaIdName.id = catType.id;
                metaIdName.name = catType.name;
                metaIdNames.add(metaIdName);
            }
        }

        return metaIdNames;
    }
}
