/*
 * Keeps a shared list of id and title type options as a singleton. getInstance creates it lazily,
 * setList replaces it, and onClearData resets it when BaseActivity calls its clear-data listeners.
 * Unlike most models here, Response holds the list directly in data, with no Data wrapper.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class CCMTypesModel implements Serializable, ClearAllModelsListener
{

    public Response response = new Response();

    private static CCMTypesModel _obj;

    /**
     * Public, so other code can build instances; each one still registers with BaseActivity.
     */
    public CCMTypesModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMTypesModel getInstance()
    {
        if (_obj == null)
        {
            _obj = new CCMTypesModel();
        }
        return _obj;
    }

    public void setList(CCMTypesModel obj)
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
     * Delegates to ListUtil.isValidList on the shared copy's data list.
     */
    public boolean isValidData()
    {
        return ListUtil.isValidList(getInstance().response.data);
    }

    public class Response implements Serializable
    {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<TypeData> data = new ArrayList<>();
    }

    public static class TypeData implements Serializable
    {
        public String id;
        public String title;

        /**
         * Returns the title, so anything that renders the item through toString shows its title; a
         * null title yields null.
         */
        @Override
        public String toString()
        {
            return title;
        }
    }

}
