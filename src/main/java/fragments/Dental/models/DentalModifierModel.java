/*
 * A dental modifier option whose toString shows its name, or the getValidText result when the name
 * is missing.
 */
package fragments.Dental.models;

import models.BaseModel;

import util.utilities.TextUtils;

public class DentalModifierModel extends BaseModel {

    public String id;
    public String name;


    @Override
    public String toString() {

        String str = "";
        str = TextUtils.getValidText(name);
        return str;
    }

    @Override
    public DentalModifierModel clone() {
        return super.clone(this);
    }
}
