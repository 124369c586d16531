/*
 * Holds the list of billing periods for the month screen in one static instance, which getInstance
 * creates lazily and setList replaces with a parsed reply. onClearData resets it to null. Its
 * inner types are Serializable, so a single period can be handed to the detail screen.
 */
package fragments.RemoteMonitoring.rpmBilling.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class RPMBillingMonthModel implements ClearAllModelsListener
{
    private static RPMBillingMonthModel instance;

    public Response response = new Response();

    public static RPMBillingMonthModel getInstance()
    {
        if (instance == null)
            instance = new RPMBillingMonthModel();

        return instance;
    }

    /**
     * Replaces the shared instance instead of copying into it, so later reads go through
     * getInstance.
     */
    public void setList(RPMBillingMonthModel list)
    {
        instance = list;
    }

    @Override
    public boolean onClearData()
    {
        instance = null;
        return true;
    }

    public boolean isMonthListValid()
    {
        // Reads the shared instance, not this, and is false when the list is null or invalid.
        return ListUtil.isValidArrayList(getInstance().response.billingMonthList);
    }

    public class Response implements Serializable
    {
        public String code;
        public String message;
        /**
         * The reply's "data" array fills this list; an empty or null status on an item marks it as
         * the current period on the list screen.
         */
        @SerializedName("data")
        public ArrayList<Data> billingMonthList = new ArrayList<>();
    }

    public class Data implements Serializable
    {
        public String id;
        public String provider;
        @SerializedName("from_date")
        public String fromDate;
        @SerializedName("to_date")
        public String toDate;
        public String status;
    }
}
