/*
 * Gson model for a form's characteristics, holding a list of modifiers and a list of CPT
 * procedures, each with a check that reports whether the list is valid according to
 * ListUtil.isValidList.
 */
package fragments.dynamicForms.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class DynamicFormCharacteristics implements Serializable {
    @SerializedName("modifiers")
    public ArrayList<DynamicFormModifiers> modifierList;

    @SerializedName("cpt")
    public ArrayList<DynamicFormsCptModel> cptProcedure;

    public boolean isCptListValid() {
        return ListUtil.isValidList(cptProcedure);
    }

    public boolean isModifiersListValid() {
        return ListUtil.isValidList(modifierList);
    }
}
