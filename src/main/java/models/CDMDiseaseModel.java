/*
 * Keeps a shared list of diseases, each with a selection flag, under the lazy singleton pattern.
 * getInstance creates the copy, setList replaces it, and onClearData nulls it through the
 * BaseActivity listener registered in the constructor. isValidData reads the shared copy and
 * passes only for a present, non-empty list.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CDMDiseaseModel implements ClearAllModelsListener
{
    public Response response = new Response();
    private static CDMDiseaseModel _obj;

    public CDMDiseaseModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CDMDiseaseModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CDMDiseaseModel();
        }
        return _obj;
    }

    public void setList(CDMDiseaseModel obj)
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
     * Reads the shared copy rather than this object.
     */
    public boolean isValidData()
    {
        return (getInstance().response.data != null && !getInstance().response.data.isEmpty());
    }

    public class Response
    {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<CdmDisease> data = new ArrayList<>();
    }

    public class CdmDisease
    {
        public String id;

        public String name;

        /**
         * A single string here, not a list of tracker objects.
         */
        public String trackers;

        public String updated;

        public String created;

        /**
         * Selection flag, false by default.
         */
        public boolean isChecked;
    }

}
