/*
 * Process-wide holder for the plan wizard's current, saved, next and previous steps and a
 * position. It is created lazily by getInstance, and onClear discards it.
 */
package fragments.CCM.PlanWizard.models;

public class PlanWizardDataModel
{
    private static PlanWizardDataModel ourInstance = new PlanWizardDataModel();

    public String current;
    public String lastSaved;
    public String next;
    public String previous;
    public int currentPosition = 0;
    public boolean setPosition = false;

    public static PlanWizardDataModel getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new PlanWizardDataModel();
        }
        return ourInstance;
    }

    private PlanWizardDataModel() {
    }

    /**
     * This only nulls the static reference, so the next getInstance builds a fresh model at
     * position 0 with setPosition false, while earlier-held references keep the old values.
     */
    public void onClear() {
        ourInstance = null;
    }
}
