/*
 * Remembers the room the user selected in a static instance; the private constructor registers it
 * with BaseActivity so that onClearData forgets the selection.
 */
package talleVia.models;

import activities.BaseActivity;

import listener.ClearAllModelsListener;

public class RoomDataModel implements ClearAllModelsListener {
    private static RoomDataModel _obj;
    public RoomItemModel selectedRoom;

    private RoomDataModel() {
        //Means observer is need
        BaseActivity.addClearDataListener(this);
    }

    public static RoomDataModel getInstance() {
        if (_obj == null) {
            _obj = new RoomDataModel();
        }
        return _obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance, not this object.
     */
    public boolean isValidSelectedRoom() {
        return getInstance().selectedRoom != null;
    }
}
