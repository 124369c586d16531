/*
 * Serializable, cloneable encounter type option whose toString returns type. clone makes a
 * field-by-field copy, and getClonedData builds a list of such copies.
 */
package fragments.encounter.models;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class EncType implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public String type;
    public String slug;
    public boolean awv;
    public String color;
    public String time_slot;

    /**
     * The first argument becomes slug and the second becomes type.
     */
    public EncType(String designation,String cptCode) {
        this.slug = designation;
        this.type = cptCode;
    }
    @Override
    public String toString() {
        return type;
    }

    /**
     * Object.clone copies each field, so String fields are shared. Because the class implements
     * Cloneable, the checked exception is only wrapped in a RuntimeException.
     */
    @Override
    public EncType clone() {
        try {
            // call clone in Object.
            return (EncType) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new list holding clones in input order, so setting fields on the returned items
     * leaves the originals alone; null or empty input gives an empty list.
     */
    public static ArrayList<EncType> getClonedData(ArrayList<EncType> instance) {
        ArrayList<EncType> selectedTypeList = new ArrayList<>();
        if (ListUtil.isValidList(instance)) {
            for (EncType encType : instance) {
                if (!selectedTypeList.contains(encType)) {
                    selectedTypeList.add(encType.clone());
                }
            }
        }
        return selectedTypeList;
    }
}
