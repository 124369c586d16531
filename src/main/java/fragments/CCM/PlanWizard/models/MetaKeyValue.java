/*
 * Pairs a key with the text shown for it. getNewObj builds one from both, and toString returns the
 * value, so anything that displays the object through toString shows that value.
 */
package fragments.CCM.PlanWizard.models;

import java.io.Serializable;

/**
 * A key with its display value; toString returns value.
 */
public class MetaKeyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String value;

    public static MetaKeyValue getNewObj(String key, String value) {
        MetaKeyValue obj = new MetaKeyValue();
        obj.key = key;
        obj.value = value;
        return obj;
    }

    @Override
    public String toString() {
        return value;
    }
}
