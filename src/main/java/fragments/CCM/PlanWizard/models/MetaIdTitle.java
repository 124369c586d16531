package fragments.CCM.PlanWizard.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * An id with its title; toString returns title. Two items are equal when their ids are.
 */
public class MetaIdTitle implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetaIdTitle && Objects.equals(id, ((MetaIdTitle) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public MetaIdTitle clone() {
        try {
            return (MetaIdTitle) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
