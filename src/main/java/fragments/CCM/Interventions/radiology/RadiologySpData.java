/*
 * Wraps a chosen option as an untyped item plus a type code: type 1 holds a MetaIdName and type 5
 * a MetaKeyValue. toString and getTitle return that item's own toString, or an empty string for
 * any other type. setEncDataType stores the item in the order model as radiologyPractice for type
 * 1 or billTo for type 5.
 */
package fragments.CCM.Interventions.radiology;

import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.io.Serializable;

public class RadiologySpData implements Serializable {
    private static final long serialVersionUID = 1L;
    public Object item;
    public int type = 0;

    @Override
    public String toString() {
        String title = "";
        title = getTitle(item, type);
        return title;
    }

    /**
     * The casts assume the item matches its type code; a mismatch throws ClassCastException.
     */
    public static String getTitle(Object item, int type) {
        String title = "";
        if (type == 1) {
            title = ((MetaIdName) item).toString();
        } else if (type == 5) {
            title = ((MetaKeyValue) item).toString();
        }
        return title;
    }

    public static void setEncDataType(RadiologySpData radiologySpData) {
        Object item = radiologySpData.item;
        int type = radiologySpData.type;
        if (type == 1) {
            AddRadiologyDataModel.getInstance().radiologyPractice = (MetaIdName) item;
        } else if (type == 5) {
            AddRadiologyDataModel.getInstance().billTo = (MetaKeyValue) item;
        }
    }
}
