package fragments.CCM.EnrollmentWizard;

/**
 * This class is given for providers enum values
 *
 */
public enum ProviderTypeEnum {
    /**
     * Provider roles; the constant names are kept exactly as spelled.
     */
    RENDERING_PROVIDER,
    REFFERING_PROVIDER,
    BILLING_PROVIDER,
    ATTENDING_NURSE
}
