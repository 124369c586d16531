/*
 * Caches one shared list of generic insurance option items parsed from a response with a data
 * list, a code and a "msg" message. getInstance lazily creates an empty holder, setList makes a
 * parsed holder the cached one and flags it loaded, and onClearData drops it so the next
 * getInstance starts empty. isDataValid reads the cached holder's list, and getNewDataItem builds
 * standalone items outside that list.
 */
package fragments.Demographic.models.insurances;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Model for generic insurance option data handling
 *
 */
public class InsUtilModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;


    //--------------Cached List Data
    private static InsUtilModel _obj;

    public boolean isServiceDataLoaded;

    public Response response = new Response();



    private InsUtilModel() {  }


    //--------------Cached List Data
    public static InsUtilModel getInstance() {
        if (_obj == null) {
            _obj = new InsUtilModel();
        }

        return _obj;
    }

    public void setList(InsUtilModel listObj) {
        _obj = listObj;
        listObj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    //--------------------------- Here goes the Getter/Setter etc (all link Model class)
    public boolean isDataValid() {
        return ListUtil.isValidArrayList( getInstance().response.data);
    }



    //--------------------------- Here goes the SubClass with member (all link Model class


    public static class Response {
        public ArrayList<Data> data;
        public String code;

        @SerializedName("msg")
        public String message;
    }

    /**
     * Serializable as well as Cloneable, so a single item can be written through Java
     * serialization or copied on its own.
     */
    public static class Data implements Cloneable, Serializable{

        public String id;

        @SerializedName("option_id")
        public String slug;

        public String key;

        public String title;
        public String active;
        public String notes;
        public String value;

        @Override
        public String toString() {
            // Prefers title and falls back to value only when title is null, so title null with
            // value "Yes" displays "Yes"; a non-null title is chosen even when it is empty.
            return title == null ? TextUtils.getValidText(value) : TextUtils.getValidText(title);
        }

        @Override
        public Data clone() {
            try {
                // Shallow copy; every field is a String, so reassigning fields on the copy does
                // not touch the original.
                return (Data) super.clone();

            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

    }



    //----------- Update Model of subData
    public InsUtilModel.Data getNewDataItem(String title, String id) {
        // The new item is not added to the cached list; the id argument is stored in slug, and id,
        // key, value, active and notes stay null.
        InsUtilModel.Data obj = new InsUtilModel.Data();
        obj.title = title;
        obj.slug = id;

        return obj;
    }
}
