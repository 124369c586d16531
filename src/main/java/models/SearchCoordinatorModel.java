/*
 * Holds care-coordinator search results as a singleton whose list starts empty. setList swaps in a
 * parsed reply, and the clear-data broadcast discards it.
 */
package models;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SearchCoordinatorModel implements ClearAllModelsListener {
    private static SearchCoordinatorModel _instance;
    public Response response;

    /**
     * The constructor is package-private, so only code in models can build extra instances, and
     * each one also registers for clearing.
     */
    SearchCoordinatorModel() {
        response = new Response();
        BaseActivity.addClearDataListener(SearchCoordinatorModel.this);
    }

    public static SearchCoordinatorModel getInstance() {
        if (_instance == null) {
            _instance = new SearchCoordinatorModel();
        }
        return _instance;
    }

    public void setList(SearchCoordinatorModel searchCoordinatorModel) {
        _instance = searchCoordinatorModel;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        public String code, msg;
        public ArrayList<CareCoordinator> data;

        public Response()
        {
            data = new ArrayList<>();
        }
    }
}
