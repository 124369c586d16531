/*
 * One row of a summary section: titles, an answer, and attachment or consent-type details.
 */
package fragments.CCM.EnrollmentWizard.models;

public class SummaryChildItem {
    public String title;
    public String subTitle, belowSubTitle;
    public String bottomTitle;
    public String answer, attachmentId, consentType;
}
