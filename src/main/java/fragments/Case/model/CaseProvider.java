/*
 * Plain serializable provider record whose toString yields the name and whose clone makes a
 * shallow field-by-field copy through Object.clone.
 */
package fragments.Case.model;

import java.io.Serializable;

public class CaseProvider implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String speciality;
    public String roleId;

    public CaseProvider() {
    }

    public String toString() {
        return name;
    }

    @Override
    public CaseProvider clone() {
        try {
            return (CaseProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
