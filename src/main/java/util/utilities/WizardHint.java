/*
 * Holds fixed display strings for care-team roles and a status prefix whose trailing space belongs
 * to the constant.
 */
package util.utilities;

public class WizardHint
{
    public static final String ATTENDING_NURSE = "Attending Nurse";
    public static final String REFERRING_PROVIDER = "Referring Provider";
    public static final String RENDERING_PROVIDER = "Rendering Provider";
    public static final String BILLING_PROVIDER = "Billing Provider";
    public static final String STATUS = "Status: ";
}
