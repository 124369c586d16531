/*
 * Serializable id/name record whose toString returns the name; the JSON key send_orders fills
 * sendOrders.
 */
package fragments.CCM.PlanWizard.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetaIdName implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;

    @SerializedName("send_orders")
    public boolean sendOrders;

    @Override
    public String toString()
    {
        return name;
    }
}
