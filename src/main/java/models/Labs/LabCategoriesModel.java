/*
 * Keeps the lab category response in a single static instance that starts empty and is later
 * replaced by setList. isServiceDataLoaded marks whether the server data has arrived, and
 * onClearData drops the cached instance.
 */
package models.Labs;

import com.google.gson.annotations.SerializedName;

import fragments.charts.models.LabCategory;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class LabCategoriesModel implements Serializable,ClearAllModelsListener{

    private static final long serialVersionUID = 1L;
    
    public Response response = new Response();
    
    public class Response implements Serializable{

        private static final long serialVersionUID = 1L;

        @SerializedName("data")
        public ArrayList<LabCategory> data;
        
        @SerializedName("msg")
        public String message;
        
        @SerializedName("code")
        public String code;
    }
    
    private static LabCategoriesModel _obj; 

    public static LabCategoriesModel getInstance(){
        if( _obj == null ){
            _obj = new LabCategoriesModel();
        }
        return _obj;
    }
    
    /**
     * Although this is an instance method, it replaces the static instance with obj and flags obj
     * as loaded. obj must be non-null.
     */
    public void setList(LabCategoriesModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    public boolean isServiceDataLoaded = false;

    @Override
    public boolean onClearData() {
        // The current instance is dereferenced before it is released, so it must exist at this
        // point. The next getInstance() builds an empty, unloaded instance.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }
}
