/*
 * Key and value pair whose equality and hash use only the key, while toString shows the value.
 * getNewObj builds a filled instance in one call.
 */
package fragments.CCM.PlanWizard.models;

import java.io.Serializable;
import java.util.Objects;

public class CcmConsentValue implements Serializable {
    private static final long serialVersionUID = 1;
    public String val;
    public String key;

    @Override
    public String toString() {
        return val;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CcmConsentValue)) return false;
        CcmConsentValue that = (CcmConsentValue) o;
        // Only key decides equality. Two values with key "a" and different val are equal, so a
        // HashSet keeps just the first one added.
        return Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    public static CcmConsentValue getNewObj(String key, String val) {
        CcmConsentValue value = new CcmConsentValue();
        value.val = val;
        value.key = key;
        return value;
    }
}
