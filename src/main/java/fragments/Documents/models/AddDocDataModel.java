/*
 * Holds the add-document form state in an eagerly created singleton: a date, assignees, documents
 * and a create-task flag, defaulting to the current date, empty lists and false.
 */
package fragments.Documents.models;

import java.util.ArrayList;

import models.Document;
import models.Provider;

import util.utilities.DateTimeUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class AddDocDataModel {

    public String date;
    public ArrayList<Provider> assignToList;
    public ArrayList<Document> documentsList;

    public boolean createTask;

    private static AddDocDataModel instance = new AddDocDataModel();

    private AddDocDataModel(){
        date = DateTimeUtil.getCurrentDate(true);
        assignToList = new ArrayList<>();
        documentsList = new ArrayList<>();
        createTask = false;
    }

    public static AddDocDataModel getInstance(){
        return instance;
    }

    /**
     * Swaps in a fresh default instance, so any code still holding the old reference keeps seeing
     * the old data.
     */
    public void onClearData(){
        instance = null;
        instance = new AddDocDataModel();
    }

    /**
     * Reads the singleton's list, not this object's.
     */
    public boolean isValidAssignTo() {
        return ListUtil.isValidList(getInstance().assignToList);
    }
}
