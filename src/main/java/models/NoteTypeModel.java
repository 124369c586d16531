/*
 * Holds the list of note types, each an id and a name, shared through a lazily created instance
 * that setList replaces and onClearData drops.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class NoteTypeModel implements ClearAllModelsListener {

    private static NoteTypeModel _instance;
    public Response response = new Response();

    public static NoteTypeModel getInstance() {
        if (null == _instance) {
            _instance = new NoteTypeModel();
        }
        return _instance;
    }

    private NoteTypeModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Static, unlike the other models' setList, so it can install a parsed object without first
     * creating an instance.
     */
    public static void setList(NoteTypeModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    /***********************************************
     * Response Data
     ***********************************************/

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;
        /**
         * Starts as an empty list, so a fresh instance reads as having no types.
         */
        public ArrayList<Data> data = new ArrayList<Data>();
    } // Response Class Ends

    public class Data {
        public String id;
        public String name;
    } // Data Class Ends

}//NoteTypeModel Class Ends
