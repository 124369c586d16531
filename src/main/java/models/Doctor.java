/*
 * Holds one doctor record that Gson can fill from JSON and that can be serialized or
 * shallow-copied with clone.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.Logger;

public class Doctor implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    @SerializedName("user_id")
    public String userId;
    public String name;
    public String jid;
    public String specialty;

    @Override
    public Doctor clone() {
        try {
            // Object.clone copies the field references, which is enough here because every field
            // is an immutable String.
            return (Doctor) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves jid null.
     */
    public Doctor(String userId, String name, String specialty) {
        this.userId = userId;
        this.name = name;
        this.specialty = specialty;
    }

    public Doctor() {
    }
}
