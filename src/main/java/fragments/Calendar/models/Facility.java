/*
 * Serializable, cloneable facility record. toString returns the name, so any view that renders it
 * through toString shows only the name.
 */
package fragments.Calendar.models;

import java.io.Serializable;

public class Facility implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String street;
    public String state;
    public String phone;
    public String email;
    public String facility_npi;

    /**
     * Parameter order differs from field order: phone comes before street and state.
     */
    public Facility(String id, String name, String phone, String street, String state, String email, String facility_npi) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.street = street;
        this.state = state;
        this.email = email;
        this.facility_npi = facility_npi;
    }

    @Override
    public Facility clone() {
        try {
            return (Facility) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Facility() {

    }

    @Override
    public String toString() {
        return name;
    }
}
