/*
 * Holds one lazily created shared instance whose response carries a code, a message and a single
 * SignData. setList replaces the shared instance, and clearData drops it, so the next getInstance
 * call builds a fresh one with an empty SignData.
 */
package com.zaltero.uiextensions.modules.signature.carecinchModels;

public class CareCinchAddSignModel {
    public Response response = new Response();
    private static CareCinchAddSignModel instance;
    private boolean dataLoaded = false;

    public static CareCinchAddSignModel getInstance() {

        if (instance == null) {
            instance = new CareCinchAddSignModel();

        }

        return instance;
    }


    public void setList(CareCinchAddSignModel list) {
        instance = list;
    }

    public boolean isDataLoaded() {
        return getInstance().dataLoaded;
    }

    public void clearData() {
        instance = null;
    }

    public class Response {
        public String code;
        public String msg;
        public SignData data = new SignData();
    }
}
