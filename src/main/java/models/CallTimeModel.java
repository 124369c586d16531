/*
 * Holds a shared response whose data is a single string. The copy lives in a lazy singleton that
 * setList replaces and onClearData resets after BaseActivity calls the listener registered in the
 * constructor.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class CallTimeModel implements ClearAllModelsListener
{

    public Response response = new Response();

    private static CallTimeModel _obj;

    public CallTimeModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CallTimeModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CallTimeModel();
        }

        return _obj;
    }

    public void setList(CallTimeModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData()
    {
        _obj = null;
        return true;
    }

    /**
     * Static and flat: code, message read from msg, and data as plain text with no nested type.
     */
    public static class Response
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public String data;
    }

}
