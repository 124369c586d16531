/*
 * Holds one guest provider's id, name, phone and email as public fields, and can be serialized or
 * copied with clone.
 */
package talleVia.models;

import java.io.Serializable;

/**
 * A provider invited to a telemedicine session as an internal guest.
 */
public class TeleMProvider implements Serializable, Cloneable {
    public String id;
    public String name;
    public String phone;
    public String email;

    public TeleMProvider(String id, String name, String phone, String email) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    @Override
    public TeleMProvider clone() {
        try {
            // super.clone copies the four String references, which is enough because Strings are
            // immutable; the class is Cloneable, so the catch cannot run.
            return (TeleMProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
