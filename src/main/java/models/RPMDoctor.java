/*
 * A small serializable doctor record with name, specialty, chat id and user id. It can be built
 * directly or parsed from JSON under the user_id key.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.Logger;

public class RPMDoctor implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String name, specialty, jid;
    @SerializedName("user_id")
    public String userId;

    /**
     * The failure is logged before being rethrown unchecked; the clone copies each String field by
     * reference.
     */
    public RPMDoctor clone() {
        RPMDoctor rpmDoctor = null;
        try {
            rpmDoctor = (RPMDoctor) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.logException(e);
            throw new RuntimeException(e);
        }
        return rpmDoctor;
    }

    public RPMDoctor(String id, String _name, String spec) {
        userId = id;
        name = _name;
        specialty = spec;
    }

    public RPMDoctor() {
    }
}
