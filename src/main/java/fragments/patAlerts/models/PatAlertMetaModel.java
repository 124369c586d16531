/*
 * Holds alert metadata, namely the alert type tree and the priority list, as a shared instance
 * that is cleared when BaseActivity broadcasts a clear-data event. Each constructed instance
 * registers itself as a listener. isValidAlertTypes and isValidPriorityList build on isValidData,
 * so a list is read only when data exists, and getTypeById searches the types. toString on
 * AlertType, TypeAlert and AlertPriority returns just name or value.
 */
package fragments.patAlerts.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.listAdapterUtil.ListUtil;

public class PatAlertMetaModel extends BaseModel implements ClearAllModelsListener {
    private static PatAlertMetaModel _obj;

    public PatAlertMetaModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static PatAlertMetaModel getInstance() {
        if (_obj == null)
            _obj = new PatAlertMetaModel();
        return _obj;
    }

    public void setList(PatAlertMetaModel obj) {
        _obj = null;
        _obj = obj;
    }

    public Response response = new Response();

    @Override
    public boolean onClearData() {
        // Resets and drops the shared instance so the next getInstance starts fresh; _obj must be
        // non-null here.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data;

    }

    public static class Data {
        @SerializedName("alert_type")
        public ArrayList<AlertType> alertTypes;
        @SerializedName("priority")
        public ArrayList<AlertPriority> priorityList;
    }

    public static class AlertType {
        public String id;
        @SerializedName("is_default")
        public boolean isDefault;
        public String name;
        /**
         * The JSON key "children" holds this type's sub-types as TypeAlert entries.
         */
        @SerializedName("children")
        public ArrayList<TypeAlert> typeAlerts;
        public String parent;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class TypeAlert {
        public String id;
        @SerializedName("is_default")
        public boolean isDefault;
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class AlertPriority {
        public String id;
        public String value;
        @SerializedName("color_code")
        public String colorCode;

        @Override
        public String toString() {
            return value;
        }

    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    /**
     * The && short-circuits, so alertTypes is read only when data is non-null; response itself
     * must still be set.
     */
    public boolean isValidAlertTypes() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.alertTypes);
    }

    public boolean isValidPriorityList() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.priorityList);
    }

    /**
     * Scans every entry with no early exit, so when ids repeat the last match wins: two types with
     * id "3" return the second. It returns null when nothing matches or the list is invalid, and
     * Objects.equals lets a null typeId match an entry whose id is null.
     */
    public AlertType getTypeById(String typeId) {
        // A one-slot array is used because the lambda can capture only effectively final locals,
        // yet it must record the match.
        final AlertType[] _model = {null};
        if (isValidAlertTypes()) {
            getInstance().response.data.alertTypes.forEach(alertType -> {
                if (Objects.equals(alertType.id, typeId)) {
                    _model[0] = alertType;
                }
            });
        }
        return _model[0];
    }
}
