/*
 * Stores a shared list of events, each with a title, a start date and a count with its count type.
 * The copy lives in a lazily built singleton that setList can replace and onClearData resets. The
 * constructor registers every instance with BaseActivity, so a global clear reaches this model.
 * isValidData is true only when the shared copy holds at least one event.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDMEventModel implements ClearAllModelsListener
{
    /**
     * Starts with an empty event list, so isValidData is false until data is set.
     */
    public Response response = new Response();
    private static CDMEventModel _obj;

    public CDMEventModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CDMEventModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CDMEventModel();
        }
        return _obj;
    }

    public void setList(CDMEventModel obj)
    {
        _obj = obj;
    }

    @Override
    public boolean onClearData()
    {
        _obj = null;
        return true;
    }

    public boolean isValidData()
    {
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<EventData> data = new ArrayList<>();
    }

    /**
     * Static, so events can be built without a model instance; every field, including count and
     * is_deleted, is a string.
     */
    public static class EventData
    {
        public String id;

        public String pid;

        public String title;

        public String description;

        public String start_date;

        public String count;

        public String count_type;

        public String is_deleted;

        public String created_by;

        public String created;
    }
}
