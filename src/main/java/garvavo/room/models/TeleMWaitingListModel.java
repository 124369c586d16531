/*
 * Holds the cached waiting-room response as a process-wide singleton, filled by deserialising a
 * service reply and swapped in through setList. Every lookup reads the current singleton's
 * provider list, not the receiving instance. That list is filtered by guest list or matched by
 * visit key. Each instance registers itself for the app-wide clear-data broadcast, which drops the
 * singleton so the next getInstance call starts empty.
 */
package garvavo.room.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TeleMWaitingListModel implements ClearAllModelsListener {
    /**
     * Shared instance; null after a clear, then lazily rebuilt by getInstance.
     */
    private static TeleMWaitingListModel _obj;
    public boolean isServiceDataLoaded;
    public Response response;

    public TeleMWaitingListModel() {
        response =new Response();
        // Registration happens per construction, so every rebuilt instance can be cleared again.
        BaseActivity.addClearDataListener(this);
    }

    public static TeleMWaitingListModel getInstance() {
        if (_obj == null) {
            _obj = new TeleMWaitingListModel();
        }
        return _obj;
    }

    /**
     * Replaces the singleton with a freshly parsed object and marks it as loaded.
     */
    public void setList(TeleMWaitingListModel obj) {
        _obj = obj;
        _obj.isServiceDataLoaded = true;
    }


    @Override
    public boolean onClearData() {
        // Only the receiving instance's flag is reset; nulling the field makes the next
        // getInstance build an empty model.
        isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public class Response {
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<TeleMProvider> data;

        public Response(){
            data = new ArrayList<>();
        }


    }



    /**
     * Returns only providers whose guest list passes ListUtil.isValidList; the elements are the
     * same objects held in the cached data.
     */
    public ArrayList<TeleMProvider> getUsers() {
        ArrayList<TeleMProvider> users = new ArrayList<TeleMProvider>();
        for (TeleMProvider user : TeleMWaitingListModel.getInstance().response.data) {
            if (ListUtil.isValidList(user.guestList))
                users.add(user);
        }
        return users;
    }

    /**
     * Concatenates the guest lists of every provider matching the visit key, so duplicate keys
     * merge their participants; returns an empty list when no data is cached.
     */
    public ArrayList<TeleMProvider.WaitingUser> getParticipants(String visitKey) {
        ArrayList<TeleMProvider.WaitingUser> participants = new ArrayList<TeleMProvider.WaitingUser>();

        if (TeleMWaitingListModel.getInstance().isValidData()) {
            for (TeleMProvider user : TeleMWaitingListModel.getInstance().response.data) {
                if (ListUtil.isValidList(user.guestList) && TextUtils.areTwoStringEqual(user.visitKey, visitKey)) {
                    for (TeleMProvider.WaitingUser participant : user.guestList) {

                        participants.add(participant);

                    }
                }
            }
        }

        return participants;
    }

    /**
     * Returns the first matching provider's notes that pass TextUtils.isTextValid, or an empty
     * string when nothing matches.
     */
    public String getVisitNotes(String visitKey) {
        if (TeleMWaitingListModel.getInstance().isValidData()) {
            for (TeleMProvider user : TeleMWaitingListModel.getInstance().response.data) {
                if (TextUtils.isTextValid(user.visitNotes) && TextUtils.areTwoStringEqual(user.visitKey, visitKey)) {
                        return user.visitNotes;
                }
            }
        }

        return "";
    }

    /**
     * Flags only the first matching provider among those with guests; because getUsers shares
     * references, the flag lands in the cached data.
     */
    public void updateChat(String visitKey) {
        ArrayList<TeleMProvider> users = getUsers();
        for (TeleMProvider user : users) {
                if (TextUtils.areTwoStringEqual(visitKey, user.visitKey)) {
                    user.isNewMsg = true;
                    break;
                }
            }
    }


    public boolean isValidData() {
        return ListUtil.isValidList(TeleMWaitingListModel.getInstance().response.data);
    }
}
