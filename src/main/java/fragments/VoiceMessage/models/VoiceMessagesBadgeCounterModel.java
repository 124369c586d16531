/*
 * Keeps the provider and practice unread totals, read from a response's meta, in one shared
 * instance. setModel replaces it and onClearData drops it. isValidData and getTotalCount both read
 * getInstance rather than this object, and getTotalCount sums the two totals.
 */
package fragments.VoiceMessage.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

/**
 * Singleton for the unread voice message totals that the badge service reads from the meta of
 * the voice message count response.
 */
public class VoiceMessagesBadgeCounterModel implements ClearAllModelsListener {

    private static VoiceMessagesBadgeCounterModel instance;

    public Response response = new Response();

    public VoiceMessagesBadgeCounterModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static VoiceMessagesBadgeCounterModel getInstance() {
        if (instance == null) {
            instance = new VoiceMessagesBadgeCounterModel();
        }
        return instance;
    }

    public void setModel(VoiceMessagesBadgeCounterModel obj) {
        instance = obj;
    }

    public boolean isValidData() {
        // Because meta starts as an empty Meta, a fresh or cleared instance passes with both
        // totals 0; it fails only when a parsed response leaves response or meta null.
        return getInstance().response != null && getInstance().response.meta != null;
    }

    /**
     * The provider (user) and practice unread totals together.
     */
    public int getTotalCount() {
        // userUnreadTotal 3 and practiceUnreadTotal 5 give 8. meta is read without a null check,
        // so call isValidData first.
        return getInstance().response.meta.userUnreadTotal + getInstance().response.meta.practiceUnreadTotal;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public static class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;

        /**
         * Starting with an empty Meta makes getTotalCount return 0 before any response is set.
         */
        public Meta meta = new Meta();
    }

    public static class Meta {
        public int userUnreadTotal;
        public int practiceUnreadTotal;
    }
}
