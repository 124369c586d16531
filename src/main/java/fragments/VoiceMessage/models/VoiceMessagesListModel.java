/*
 * Keeps two shared lists of voice message threads, one for the provider and one for the practice
 * locations, each created lazily by its own getter. Each new page is added to the matching shared
 * list through append, which skips any thread that list already holds; setProviderList replaces
 * only the provider list. onClearData on any instance drops both lists. The instance methods act
 * on the static lists, not on the object they are called on.
 */
package fragments.VoiceMessage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

/**
 * Voice message threads, kept as two shared lists: the provider's own threads and the practice
 * (location) threads.
 */
public class VoiceMessagesListModel implements ClearAllModelsListener {

    private static VoiceMessagesListModel providerInstance;
    private static VoiceMessagesListModel locationInstance;

    public Response response = new Response();

    /**
     * Every instance registers, including parsed pages, so one clear call may reach onClearData
     * more than once; each call only nulls the two lists.
     */
    public VoiceMessagesListModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VoiceMessagesListModel getProviderInstance() {
        if (providerInstance == null) {
            providerInstance = new VoiceMessagesListModel();
        }
        return providerInstance;
    }

    public static VoiceMessagesListModel getLocationInstance() {
        if (locationInstance == null) {
            locationInstance = new VoiceMessagesListModel();
        }
        return locationInstance;
    }

    public void setProviderList(VoiceMessagesListModel obj) {
        providerInstance = obj;
    }

    public void appendProviderList(VoiceMessagesListModel obj) {
        append(getProviderInstance(), obj);
    }

    public void appendPracticeLocationList(VoiceMessagesListModel obj) {
        append(getLocationInstance(), obj);
    }

    /**
     * Rows keep from's order and go to the end of to's list; each contains is a linear scan of
     * to's list.
     */
    private static void append(VoiceMessagesListModel to, VoiceMessagesListModel from) {
        for (VoiceMessageItemModel item : from.response.data) {
            if (!to.response.data.contains(item)) {
                to.response.data.add(item);
            }
        }
    }

    @Override
    public boolean onClearData() {
        // Both lists are static, so one instance's call clears the provider and the location lists
        // together.
        providerInstance = null;
        locationInstance = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        public Meta meta = new Meta();

        /**
         * Starts empty so append and contains work on a fresh instance before any page loads.
         */
        public ArrayList<VoiceMessageItemModel> data = new ArrayList<>();
    }

    /**
     * showUserTab 0 means the user has no provider tab, only the practice one.
     */
    public static class Meta {
        public String page;
        public int limit;
        public int userTotal;
        public int practiceTotal;
        public int showUserTab;
    }
}
