/*
 * Serializable provider record with id, name, role id and speciality.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import java.io.Serializable;

public class CaseProvider implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String roleId;
    public String speciality;

    public CaseProvider() {
    }
}
