/*
 * Plain record for one patient alert, with type, priority, creation and inactivation details; no
 * field carries @SerializedName, so the JSON keys must match the field names exactly.
 */
package fragments.patAlerts.models;

import models.BaseModel;

public class PatAlert extends BaseModel {

    public String alert_id;
    public String alert_name;
    public String type_id;
    public String type_name;
    public String priority_id;
    public String priority_value;
    public String priority_color_code;
    public String comments;
    public String created_on;
    public int created_id;
    public String created_name;
    public String inactived_on;
    public int inactived_id;
    public String inactived_name;
    public boolean active;

    public boolean isChecked;
    public String pid;
    public String id;
    public String practice_id;
    public boolean is_active;

    /**
     * Narrows the return type to PatAlert and hands the copying to BaseModel.clone(this).
     */
    @Override
    public PatAlert clone() {
        return super.clone(this);
    }
}
