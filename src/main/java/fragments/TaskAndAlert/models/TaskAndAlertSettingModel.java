/*
 * Holds the task-and-alert settings response in one lazily created shared object, with Gson
 * mapping the JSON keys onto the nested Response and Data classes. The query and edit methods read
 * through getInstance() rather than this, so calling them on any object acts on the shared one.
 * The constructor registers each new object for BaseActivity's clear-data callbacks, and
 * onClearData drops the shared reference so the next getInstance() builds an empty model. Data
 * stays null until a parsed response is assigned, which is why each list or flag has an isValid
 * check.
 */
package fragments.TaskAndAlert.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.providerNote.models.NoteStatus;

import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import models.Provider;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TaskAndAlertSettingModel implements ClearAllModelsListener {

    private static TaskAndAlertSettingModel _obj;
    public Response response;

    public TaskAndAlertSettingModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    public static TaskAndAlertSettingModel getInstance() {
        if (_obj == null) {
            _obj = new TaskAndAlertSettingModel();
        }
        return _obj;
    }

    /**
     * Replaces the shared object with the given one; passing null makes the next getInstance()
     * create a fresh empty model.
     */
    public void setList(TaskAndAlertSettingModel obj) {
        _obj = obj;
    }

    /**
     * Blanks the code and message on the shared object, then drops it so later getInstance() calls
     * start from an empty response; returns true.
     */
    @Override
    public boolean onClearData() {
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * A null item, or a model without data, is ignored. A missing or empty group list is replaced
     * with a new list first. The contains check uses TandAGroupItem's equals, so an equal item is
     * not added twice, and new groups go to the front.
     */
    public void addGroupToMetaList(TandAGroupItem groupItem) {
        if (groupItem != null) {
            if (getInstance().isValidData()) {
                if (!getInstance().isValidGroups()) {
                    getInstance().response.data.groupsList = new ArrayList<>();
                }
                if (!getInstance().response.data.groupsList.contains(groupItem)) {
                    getInstance().response.data.groupsList.add(0, groupItem);
                }
            }
        }
    }

    /**
     * Removes only the first group whose id equals groupId. The break is needed because the
     * removal goes through the list rather than the iterator, so advancing the iterator afterwards
     * would fail.
     */
    public void removeGroupById(String groupId) {
        if (isValidGroups()) {
            Iterator<TandAGroupItem> iterator = getInstance().response.data.groupsList.iterator();
            while (iterator.hasNext()) {
                TandAGroupItem item = iterator.next();
                if (item.id.equals(groupId)) {
                    getInstance().response.data.groupsList.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Copies each status title in list order; data and its status list are read without checks, so
     * isValidStatuses() is the guard for them.
     */
    public ArrayList<String> getStatues() {
        ArrayList<String> list = new ArrayList<>(getInstance().response.data.status.size());
        getInstance().response.data.status.forEach(status -> list.add(status.title));
        return list;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    public boolean isTypesValid() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.type);
    }

    public boolean isValidProviders() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.providerList);
    }

    public boolean isValidGroups() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.groupsList);
    }

    public boolean isValidStatuses() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.status);
    }

    public boolean isValidPriority() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.priority);
    }

    public boolean isValidDateFilters() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.dateFilters);
    }

    /**
     * hideSMCFilters arrives as a string and is turned into a boolean by TextUtils.getBoolFromStr;
     * false when no data is loaded.
     */
    public boolean isHideSMCFilter() {
        return isValidData() && TextUtils.getBoolFromStr(getInstance().response.data.hideSMCFilters);
    }

    public boolean isValidTutorialLink() {
        return isValidData() && TextUtils.isValidValues(getInstance().response.data.tutorialLink);
    }

    public static class Data {
        public ArrayList<NoteStatus> priority;

        @SerializedName("task_group")
        public ArrayList<TandAGroupItem> groupsList;

        @SerializedName("date_filters")
        public ArrayList<NoteStatus> dateFilters;

        @SerializedName("hide_smc_filters")
        public String hideSMCFilters;

        @SerializedName("tutorial_link")
        public String tutorialLink;

        public ArrayList<NoteStatus> type;
        public ArrayList<NoteStatus> status;

        @SerializedName("provider_list")
        public ArrayList<Provider> providerList;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Data data;

    }
}
