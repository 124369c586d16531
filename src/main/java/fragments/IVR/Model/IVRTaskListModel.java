/*
 * Process-wide holder for the paged IVR task list response, its pagination meta with departments,
 * and the active list filter. getInstance creates the shared object on first use, and every new
 * instance registers with BaseActivity's clear-data listeners. onClearData blanks code and
 * message, drops the filter and nulls the shared reference, so the next getInstance starts fresh.
 * Most methods go through getInstance rather than this, so they act on the shared object whichever
 * instance they are called on.
 */
package fragments.IVR.Model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class IVRTaskListModel implements ClearAllModelsListener {
    private static IVRTaskListModel _obj;
    public Response response = new Response();
    public IvrListFilter ivrListFilter;
    public IVRTaskListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static IVRTaskListModel getInstance() {
        if (_obj == null) {
            _obj = new IVRTaskListModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared instance with obj, so later getInstance calls return it.
     */
    public void setList(IVRTaskListModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj.ivrListFilter =  null;
        _obj = null;
        return true;
    }

    public boolean isValidData(){
        return ListUtil.isValidArrayList(getInstance().response.data);
    }

    /**
     * Adds each record from obj that is not already present. List.contains relies on
     * IVRModel.equals, which IVRModel does not override, so only the same object reference counts
     * as present.
     */
    public void appendList(IVRTaskListModel obj){
        for(IVRModel data: obj.response.data){
            if(!getInstance().response.data.contains(data))
                getInstance().response.data.add(data);
        }
    }

    /**
     * Builds a new filter on each call, so fields not passed here, such as deptIds, return to
     * their defaults.
     */
    public void setListFilter(int page, boolean isAssignToMeChecked,  String searchFilter,
                              String sortFilter, String sortingFilterType, String searchNumber){
        getInstance().ivrListFilter = null;
        getInstance().ivrListFilter = new IvrListFilter();
        getInstance().ivrListFilter.page = page;
        getInstance().ivrListFilter.isAssignToMeChecked =  isAssignToMeChecked;
        getInstance().ivrListFilter.searchFilter = searchFilter;
        getInstance().ivrListFilter.sortFilter = sortFilter;
        getInstance().ivrListFilter.sortingFilterType = sortingFilterType;
        getInstance().ivrListFilter.searchNumber = searchNumber;

    }

    public boolean isValidDepts(){
        return isValidMeta() && ListUtil.isValidList(getInstance().response.meta.departments);
    }
    /**
     * With isList true, returns the names joined by ListUtil.getListByKey. Otherwise three
     * departments give "3 Departments", and a single department gives its name. Missing meta or an
     * empty department list gives "".
     */
    public String getDepts(boolean isList){
        if(isValidDepts()){
            String result = ListUtil.getListByKey(getInstance().response.meta.departments,"name");
            if(isList){
                return result;
            }else if(getDepCount()>1){
                return getDepCount()+" Departments";
            }else {
                return getInstance().response.meta.departments.get(0).name;
            }
        }else {
            return  "";
        }
    }

    /**
     * Returns 0 when meta is missing; otherwise returns ListUtil's count of the departments list.
     */
    public int getDepCount(){
        if(isValidMeta()){
            return ListUtil.getListCount(getInstance().response.meta.departments);
        }else {
            return 0;
        }
    }

    private boolean isValidMeta(){
        return getInstance().response.meta != null;
    }

    public static class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<IVRModel> data;

        public PaginationMetaModel meta;

    }

}
