package fragments.Vitals.models;

import java.io.Serializable;

import util.utilities.TextUtils;

/**
 * One option of a vitals meta list (position, cuff size, method, source ...); spinners show its
 * title.
 */
public class VitalMetaItemObject implements Serializable {

    public String option_id;
    public String title;

    public VitalMetaItemObject(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }
}
