package fragments.CCM.PlanWizard.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key with its title; toString returns title. Two items are equal when their keys are.
 */
public class MetaKeyTitle implements Serializable {
    private static final long serialVersionUID = 1L;
    public String key;
    public String title;

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaKeyTitle && Objects.equals(key, ((MetaKeyTitle) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
