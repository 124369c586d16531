/*
 * Serializable pair of an entity id and its entity type, with no behaviour.
 */
package fragments.CCM.PlanWizard.models;

import java.io.Serializable;

public class LinkInterventionModel implements Serializable {
    private static final long serialVersionUID = 1;
    public String entityId;
    public String entityType;
}
