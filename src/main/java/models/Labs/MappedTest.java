/*
 * A Serializable, Cloneable reference to a mapped lab test (type, id, code and short description).
 * Its clone copies each field.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MappedTest implements Serializable, Cloneable {
    public String type;
    public String id;
    public String code;
    @SerializedName("short_desc")
    public String shortDesc;

    @Override
    public MappedTest clone() {
        try {
            // Because the class implements Cloneable, super.clone does not throw here; the catch
            // only turns the checked exception into an unchecked one. The copy shares the same
            // String objects, which cannot change.
            return (MappedTest) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
