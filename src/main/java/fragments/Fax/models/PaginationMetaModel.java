/*
 * Pagination metadata from list responses, with totals, page position, an unread count and a
 * department list. It can be cloned.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import fragments.IVR.Model.IVRDept;

import java.util.ArrayList;

public class PaginationMetaModel implements Cloneable {

    public int total;
    public int current;
    public String page;
    public int count;
    public int limit;
    @SerializedName("unread_count")
    public int noteUnreadCount;
    /**
     * Falls back to total when count is zero: count 0 and total 25 gives 25.
     */
    public int getCount() {
        if (count == 0){
            return total;
        }
        return count;
    }

    @SerializedName(("depts"))
    public ArrayList<IVRDept> departments;

    /**
     * Object.clone is shallow, so the clone shares the same departments list with the original.
     */
    @Override
    public PaginationMetaModel clone() {
        try {
            return (PaginationMetaModel) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e); // Can never happen
        }
    }

}
