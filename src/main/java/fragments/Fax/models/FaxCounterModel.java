/*
 * Holds the paged eFax counter response in a shared instance. setList installs a page and marks it
 * loaded, and appendCounterList adds later pages to the installed list. onClearData, registered by
 * each constructor with BaseActivity, drops the instance so the next getInstance starts empty.
 */
package fragments.Fax.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class FaxCounterModel implements ClearAllModelsListener{
    private static FaxCounterModel instance;

    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data = new Data();

        /**
         * Paging metadata that comes with the response.
         */
        public PaginationMetaModel meta;

    }

    public class Data {

        @SerializedName("efax_accounts")
        public ArrayList<String> eFaxAccounts = new ArrayList<>();

        @SerializedName("efax")
        public ArrayList<FaxCounter> counterList = new ArrayList<>();

    }

    public FaxCounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static FaxCounterModel getInstance() {
        if (instance == null) {
            instance = new FaxCounterModel();
        }
        return instance;
    }

    public void setList(FaxCounterModel obj) {
        instance = obj;
        instance.isServiceDataLoaded = true;
    }

    public boolean isServiceDataLoaded;
    @Override
    public boolean onClearData() {
        isServiceDataLoaded = false;
        instance = null;
        return true;
    }

    /**
     * Expects obj's response and data to be non-null. FaxCounter declares no equals, so contains
     * matches only the very same object, and counters from a separately parsed response are added.
     */
    public void appendCounterList(FaxCounterModel obj) {
        for(FaxCounter item : obj.response.data.counterList){
            if(!getInstance().response.data.counterList.contains(item)){
                getInstance().response.data.counterList.add(item);
            }
        }
    }

    /**
     * data starts as an empty Data, so these checks fail only when the list is empty or data was
     * replaced with null.
     */
    public boolean isValidFaxCounterData(){
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.counterList);
    }

    public boolean isValidAccountData(){
        return getInstance().response.data != null && ListUtil.isValidList(getInstance().response.data.eFaxAccounts);
    }
}
