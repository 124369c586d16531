/*
 * Shared helpers for the support screens: one assembles the providers, contacts and suppliers
 * sections of the AWV summary, and one picks the word used for providers based on the navigation
 * direction.
 */
package fragments.CCM.support;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.models.AWVSummaryDataModel;
import fragments.AWV.wizard.models.AWVSummaryModel;
import fragments.AWV.wizard.models.AWVSummarySection;

public class SupportUtil {

    public static final String DIRECTION_CCM_WIZARD = "ccm_direction";
    public static final String ASSIGN_POA_MSG = "Are you sure you want make <b>%s</b> contact as Power Of Attorney?";
    public static final String DIRECTION_NORMAL = "normal_direction";

    /**
     * Appends three sections in fixed order (Providers, Contacts, Suppliers) to the given model
     * and returns that same object. Each section is added every time; when the summary's data for
     * it is not valid, its dataItem list stays empty.
     */
    public static AWVSummaryDataModel getAWVSummaryData(AWVSummaryDataModel awvSummaryDataModel) {
        AWVSummarySection awvSummarySection = new AWVSummarySection();
        awvSummarySection.title = AWVUtil.SubTitles.PROVIDERS;
        if (AWVSummaryModel.getInstance().isValidExternalProviders())
            awvSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.externalProviders);
        awvSummaryDataModel.sectionData.add(awvSummarySection);

        awvSummarySection = new AWVSummarySection();
        awvSummarySection.title = AWVUtil.SubTitles.CONTACTS;
        if (AWVSummaryModel.getInstance().isValidContacts())
            awvSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.contacts);
        awvSummaryDataModel.sectionData.add(awvSummarySection);

        awvSummarySection = new AWVSummarySection();
        awvSummarySection.title = AWVUtil.SubTitles.SUPPLIERS;
        if (AWVSummaryModel.getInstance().isValidSuppliers())
            awvSummarySection.dataItem.add(AWVSummaryModel.getInstance().response.data.suppliers);
        awvSummaryDataModel.sectionData.add(awvSummarySection);
        return awvSummaryDataModel;
    }

    /**
     * Returns "Specialist" in the AWV wizard and "Provider" otherwise; the fragments lower-case it
     * for the empty-list message and substitute it into option and delete texts.
     */
    public static String getTitle(String mNavigationDirection) {
        return AWVUtil.isAWVWizard(mNavigationDirection) ?
                "Specialist" :
                "Provider";
    }
}
