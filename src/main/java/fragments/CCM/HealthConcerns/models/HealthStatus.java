/*
 * A key/value option for a health or concern status. toString returns value, so the value is the
 * text wherever the option is turned into a string. getClonedData returns a new list of copies.
 */
package fragments.CCM.HealthConcerns.models;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class HealthStatus implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    public String key;
    public String value;

    public HealthStatus() {
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public HealthStatus clone() {
        try {
            return (HealthStatus) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an empty list when the input list is invalid. Each copy is shallow, sharing the
     * immutable key and value strings with its original.
     */
    public static ArrayList<?> getClonedData(ArrayList<HealthStatus> objList) {
        ArrayList<HealthStatus> tempObjList = new ArrayList<>();
        if (ListUtil.isValidList(objList)) {
            for (HealthStatus obj : objList) {
                if (!tempObjList.contains(obj)) {
                    tempObjList.add(obj.clone());
                }
            }
        }
        return tempObjList;
    }
}
