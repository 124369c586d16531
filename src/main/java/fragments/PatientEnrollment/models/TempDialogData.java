/*
 * Holds a serializable, cloneable title whose id starts equal to the title and whose toString
 * returns the title, so converting it to text shows exactly the title.
 */
package fragments.PatientEnrollment.models;

import java.io.Serializable;

public class TempDialogData implements Serializable, Cloneable {
    public String title, id;
    public TempDialogData(String title) {
        this.title = title;
        this.id = title;
    }

    @Override
    public String toString() {
        return title;

    }

    @Override
    public TempDialogData clone() {
        try {
            return (TempDialogData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Should never happen
        }
    }
}
