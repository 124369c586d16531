/*
 * Holds one message response and nulls it when app data is cleared; unlike the other models it
 * keeps no shared instance.
 */
package models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class GCMModel implements ClearAllModelsListener {
    public Response response;

    public GCMModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        response = null;
        return true;
    }

    public class Response {
        public String msg;
    }
}
