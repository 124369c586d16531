/*
 * Holds one parsed voice reply as a lazily created shared instance whose nested classes map JSON
 * keys through Gson's SerializedName, such as "msg" to message and "given-name" to givenName.
 * Creating the instance registers it with BaseActivity as a clear-data listener, and onClearData
 * drops the shared reference so the next getInstance builds a fresh one.
 */
package evvoVan.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class BotVoiceModel implements ClearAllModelsListener
{

    private static BotVoiceModel obj = null;
    public Response response = new Response();

    private BotVoiceModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static BotVoiceModel getInstance()
    {
        if (obj == null)
        {
            obj = new BotVoiceModel();
            return obj;
        }
        return obj;
    }

    /**
     * Replaces the shared instance that later getInstance calls return, since obj is static.
     */
    public void setList(BotVoiceModel obj)
    {
        this.obj = obj;
    }

    /**
     * This will clear the stored data
     *
     * @return always true
     */
    @Override
    public boolean onClearData()
    {
        // Only the static reference is cleared; code still holding the old instance keeps its
        // data.
        obj = null;
        return true;
    }

    public class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public Data data = new Data();
    }

    public class Data
    {
       @SerializedName("parameters")
        public AIParams aiParams = new AIParams();

        @SerializedName("service_obj")
        public ServiceObject serviceObject = new ServiceObject();
    }

    public class ServiceObject
    {

        public String url;
        public String method;

        /**
         * Declared as Object so Gson accepts whatever JSON shape "params" holds.
         */
        @SerializedName("params")
        public Object formData;
    }

    public class AIParams
    {

        public String command;
        public String time;
        @SerializedName("given-name")
        public String givenName;

        public String patientName;

        /**
         * Inside AIParams the "parameters" key fills date; it is separate from the "parameters"
         * key in Data.
         */
        @SerializedName("parameters")
        public String date;

        @SerializedName("data-time")
        public String dateTime;

        public String navModule;

    }

    public class Duration
    {
        public String amount;
        public String unit;
    }

}
