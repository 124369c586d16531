/*
 * Plain holder for a provider's id, name, specialty and role id.
 */
package fragments.CCM.Interventions.models;

public class RadiologyProvider {

    public String id;
    public String name;
    public String speciality;
    public String roleId;

}
