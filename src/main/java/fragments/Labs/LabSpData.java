/*
 * Wraps one spinner entry, as an item plus a numeric type code, and lets the type decide how the
 * item is titled and where a selection is stored in the shared lab-order and test-result models.
 */
package fragments.Labs;

import models.Labs.AddLabOrderDataModel;
import models.Labs.LabSettingsModel;
import models.Labs.TestResultDataModel;

public class LabSpData {
    private static final long serialVersionUID = 1L;

    public Object item;
    public int type;

    @Override
    public String toString() {
        return getTitle(item, type);
    }

    /**
     * Types 3 and 1 cast the item before calling toString, so an item of the wrong class throws
     * ClassCastException. A null item throws for every type.
     */
    public static String getTitle(Object item, int type) {
        String title = item.toString();
        if (type == 3) {
            title = ((LabSettingsModel.Lab) item).toString();
        } else if (type == 1) {
            title = ((LabSettingsModel.LabOption) item).toString();
        }
        return title;
    }

    /**
     * Type 3 stores the item as the order's lab and type 9 as the test result's status; other
     * types change nothing.
     */
    public static void setEncDataType(LabSpData data) {

        Object obj = data.item;
        int type = data.type;
        if (type == 3) {
            AddLabOrderDataModel.getInstance().lab = (LabSettingsModel.Lab) obj;
        } else if (type == 9) {
            TestResultDataModel.getInstance().status = ((LabSettingsModel.LabOption) obj);
        }
    }
}
