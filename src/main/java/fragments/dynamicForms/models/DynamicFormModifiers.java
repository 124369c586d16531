/*
 * Plain name-and-id modifier choice whose toString gives the name, so lists of it display names
 * directly.
 */
package fragments.dynamicForms.models;

import models.BaseModel;

import util.utilities.TextUtils;

public class DynamicFormModifiers extends BaseModel {
    public String name;

    public String id;

    @Override
    public String toString() {
        return TextUtils.getValidText(name);
    }
}
