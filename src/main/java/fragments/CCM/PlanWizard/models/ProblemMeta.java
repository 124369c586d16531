/*
 * Plain string holder; toString returns title, or null when title is unset.
 */
package fragments.CCM.PlanWizard.models;

public class ProblemMeta {
    public String title, id, active,notes;

    @Override
    public String toString() {
        return title;
    }
}
