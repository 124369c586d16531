/*
 * One section of the grouped calendar list: title, id, date, the entries under it and a badge
 * count. clone is shallow, so a copy shares its childItemData list with the source.
 */
package fragments.Calendar.oakmed.models;

import fragments.Calendar.AppointmentUtil;

import java.io.Serializable;
import java.util.ArrayList;

import models.Provider;

import util.utilities.listAdapterUtil.ListUtil;

public class OakMedRecycleSection implements Cloneable, Serializable {
    public String groupTitle, id, date;
    public ArrayList<OakMedProvider> childItemData;

    public int badgeCount;

    @Override
    public OakMedRecycleSection clone() {
        try {
            return (OakMedRecycleSection) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * True when any child's provider id equals, ignoring case, the id of a provider in
     * SchSearchModel.getInstance().providers, or when AppointmentUtil.isUnAssignedPro accepts the
     * pair; false when either list fails isValidList.
     */
    public boolean containPro() {
        if (ListUtil.isValidList(SchSearchModel.getInstance().providers)) {
            for (Provider p : SchSearchModel.getInstance().providers) {
                if (ListUtil.isValidList(childItemData)) {
                    for (OakMedProvider p1 : childItemData) {
                        if (AppointmentUtil.isUnAssignedPro(p1.getProviderId(), p.id) || p.id.equalsIgnoreCase(p1.getProviderId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
