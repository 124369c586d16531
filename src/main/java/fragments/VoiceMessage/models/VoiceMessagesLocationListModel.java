/*
 * Holds one shared parsed response of voice message threads grouped by location. getInstance
 * creates it lazily, setList swaps in a parsed object, and onClearData drops it so the next
 * getInstance builds an empty one. Every instance registers itself with BaseActivity as a
 * clear-data listener when it is built.
 */
package fragments.VoiceMessage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

/**
 * Singleton for the practice voice message threads, grouped by location.
 */
public class VoiceMessagesLocationListModel implements ClearAllModelsListener {

    private static VoiceMessagesLocationListModel instance;

    public Response response = new Response();

    /**
     * Every construction registers, including objects built only to be passed to setList.
     */
    public VoiceMessagesLocationListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VoiceMessagesLocationListModel getInstance() {
        if (instance == null) {
            instance = new VoiceMessagesLocationListModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with obj itself, although this is an instance method.
     */
    public void setList(VoiceMessagesLocationListModel obj) {
        instance = obj;
    }

    /**
     * Checks the shared instance, not this object, and may create an empty one that then reports
     * false.
     */
    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }

    @Override
    public boolean onClearData() {
        // Drops the shared instance whichever registered object is told to clear.
        instance = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public VoiceMessagesListModel.Meta meta = new VoiceMessagesListModel.Meta();

        public ArrayList<VoiceMessageLocationItem> data = new ArrayList<>();
    }

    /**
     * A location and its threads.
     */
    public static class VoiceMessageLocationItem {
        public String name;
        public ArrayList<VoiceMessageItemModel> data = new ArrayList<>();
    }
}
