/*
 * Serializable case record whose toString gives the reason, the text shown in "Case:" filter
 * labels.
 */
package fragments.encounter.models;

import java.io.Serializable;

public class PatientsCase implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return reason;
    }

    public String id, reason;
}
