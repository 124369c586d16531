/*
 * Serializable location choice with id and name; CaseEncDataModel counts it as valid only when its
 * id passes isValidValues.
 */
package fragments.encounter.models;

import java.io.Serializable;

import util.utilities.TextUtils;

public class EncLocation implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String name;

    /**
     * Returns name through TextUtils.getValidText rather than directly.
     */
    @Override
    public String toString() {
        return TextUtils.getValidText(name);
    }
}
