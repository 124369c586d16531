/*
 * Holds process-wide state for the selected room as a lazily created singleton: the chosen
 * RoomItemModel, two flags and a list of unread vezo ids. The constructor registers the instance
 * with BaseActivity's clear-data listeners, and onClearData drops it, so the next getInstance call
 * starts with no room and no unread ids. The getters turn fields of the selected room into strings
 * and give an empty string when no room is selected.
 */
package garvavo.room;

import activities.BaseActivity;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import talleVia.models.RoomItemModel;

import util.utilities.AppData;
import util.utilities.TextUtils;

public class RoomDataModel implements ClearAllModelsListener
{
    private static RoomDataModel _obj;
    public RoomItemModel selectedRoom;
    public boolean isPagerNotify = false, sessionSelection = false;
    private ArrayList<String> mUnreadVIds = new ArrayList<>();

    private RoomDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static RoomDataModel getInstance() {
        if (_obj == null) {
            _obj = new RoomDataModel();
        }
        return _obj;
    }

    public boolean isValidSelectedRoom() {
        return getInstance().selectedRoom != null;
    }

    public boolean isSelectedRoomSame(RoomItemModel obj) {
        return obj != null && RoomDataModel.getInstance().isValidSelectedRoom() && TextUtils.areTwoStringEqual(RoomDataModel.getInstance().selectedRoom.id, obj.id);
    }

    public String getGarvaVoRoomId() {
        return isValidSelectedRoom() ? selectedRoom.garvavo_room_id + "" : "";
    }

    public String getRoomVezoId() {
        return isValidSelectedRoom() ? selectedRoom.vezoId + "" : "";
    }

    public boolean selectedRoomIsOwner() {
        return isValidSelectedRoom() && TextUtils.areTwoStringEqualIgnoreCase(RoomDataModel.getInstance().selectedRoom.userRole, "owner");
    }

    public String getRoomVisitKey() {
        return isValidSelectedRoom() ? selectedRoom.visitKey + "" : "";
    }

    public String getRoomUserId() {
        return isValidSelectedRoom() ? selectedRoom.user_id + "" : "";
    }

    public void unreadVezoId(String vId) {
        // Ignores an id already present, so each id is held once and one removeVId call clears it
        // fully.
        if (!mUnreadVIds.contains(vId)) {
            mUnreadVIds.add(vId);
        }
    }

    public void removeVId(String vId) {
        mUnreadVIds.remove(vId);
    }

    public boolean isExistVId(String vId) {
        return mUnreadVIds.contains(vId);
    }

    public boolean isUserOwner() {
        // True only when the room's user_id equals the logged-in user's id and the room's role is
        // owner, ignoring case. With no selected room the id is empty and the role check fails.
        return TextUtils.areTwoStringEqual(AppData.getUserId(), getRoomUserId()) && selectedRoomIsOwner();
    }

}
