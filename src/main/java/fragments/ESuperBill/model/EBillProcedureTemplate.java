/*
 * Describes a saved procedure template as parsed by Gson from JSON. It also turns its own modifier
 * entries into the DentalModifierModel shape that EBillProcedure uses. The template's list arrives
 * under the key modifiersArr.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import fragments.Dental.models.DentalModifierModel;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class EBillProcedureTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("charge_amount")
    public String chargeAmount;

    /**
     * Builds a new list on each call, so editing the result leaves modifierList unchanged. Each
     * template modifier's id is copied to id and its description to name. If ListUtil.isValidList
     * rejects modifierList, a new empty list is returned instead of null.
     */
    public ArrayList<DentalModifierModel> getModiFireList() {
        if (ListUtil.isValidList(modifierList)) {
            ArrayList<DentalModifierModel> tempList = new ArrayList<>();
            for (EBillModifierTemplate item : modifierList) {
                DentalModifierModel dentalModifier = new DentalModifierModel();
                dentalModifier.id = item.id;
                dentalModifier.name = item.description;
                tempList.add(dentalModifier);
            }
            return tempList;
        }
        return new ArrayList<>();
    }

    /**
     * This JSON key is camelCase, unlike the snake_case keys around it and unlike EBillProcedure's
     * modifiers_arr.
     */
    @SerializedName("modifiersArr")
    public ArrayList<EBillModifierTemplate> modifierList;

    @SerializedName("unit_type")
    public String unitType;

    public String id;

    public String modifiers;

    @SerializedName("cpt_code")
    public CptSearchModel cptCode;

    public String unit;
}
