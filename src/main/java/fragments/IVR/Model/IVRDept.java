/*
 * Gson-mapped department record; toString returns its name so string conversion shows the name,
 * and clone gives a shallow copy.
 */
package fragments.IVR.Model;

import com.google.gson.annotations.SerializedName;

public class IVRDept implements Cloneable{

    @SerializedName("dept_id")
    public String deptId;

    public String id;

    public String name;

    @Override
    public String toString() {
        return name;
    }

    @Override
    public IVRDept clone() {
        try {
            return (IVRDept)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
