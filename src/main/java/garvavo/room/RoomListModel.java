/*
 * Caches the user's room list as a lazily created singleton whose Response is filled by Gson, with
 * the JSON msg key mapped to message. setList swaps in a whole new instance. onClearData, reached
 * through BaseActivity's clear-data listeners, drops it, so the next getInstance starts with an
 * empty Response. The lookup methods read through getInstance() rather than this, so they always
 * see the current instance.
 */
package garvavo.room;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import talleVia.models.RoomItemModel;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class RoomListModel implements ClearAllModelsListener
{
    private static RoomListModel _obj;
    public Response response;
    public boolean refreshModel = false;

    private RoomListModel() {
        response = new Response();
        BaseActivity.addClearDataListener(this);
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public static RoomListModel getInstance() {
        if (_obj == null) {
            _obj = new RoomListModel();
        }
        return _obj;
    }

    public void setList(RoomListModel object) {
        _obj = object;
    }

    public boolean isValidData() {
        return RoomListModel.getInstance().response.data != null && ListUtil.isValidList(RoomListModel.getInstance().response.data);
    }

    public RoomItemModel getRoomObj() {
        // Prefers the first room whose role is owner, ignoring case. Without one it falls back to
        // the first room, and it returns null when there is no valid data.
        if (getInstance().isValidData()) {
            for (RoomItemModel obj : getInstance().response.data) {
                if (TextUtils.areTwoStrEqIgnore(obj.userRole, "owner")) {
                    return obj;
                }
            }
            return getInstance().response.data.get(0);
        }
        return null;
    }

    public boolean hasOwnerObj() {
        if (getInstance().isValidData()) {
            for (RoomItemModel obj : getInstance().response.data) {
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.userRole, "owner")) {
                    return true;
                }
            }
        }
        return false;
    }

    public RoomItemModel getRoomObjByVezoId(String vId) {
        if (getInstance().isValidData()) {
            for (RoomItemModel obj : getInstance().response.data) {
                // Matches vezoId ignoring case and returns the first hit, or null.
                if (TextUtils.areTwoStringEqualIgnoreCase(obj.vezoId, vId)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public boolean hasOneObj() {
        // True only when there is exactly one room.
        return getInstance().isValidData() && AdapterUtil.getItemCount(getInstance().response.data) == 1;
    }

    public static class Response
    {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<RoomItemModel> data;
    }

}
