/*
 * Holds one procedure line being edited on a bill: code and descriptions, units, diagnosis
 * pointers, modifiers, date of service, prescription details and charge amount, with flags kept as
 * strings. Modifiers live in a list that initMods creates on first use. The single-modifier adders
 * check against the practice-wide list from ESuperBillSettingModel and insert at the front.
 */
package fragments.ESuperBill.model;

import fragments.Dental.models.DentalModifierModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import models.Labs.ICDDataModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class CptCodeItemDataModel implements Serializable, Cloneable {
    public String cptCode;
    public String description;
    public String shortDesc;
    public String longDesc;
    public String medDesc;
    public String title;
    public String unitType;
    public String unit = "1";
    public String isEmergencyProcedure = "false";
    /**
     * Transient, so Java serialization drops the selection state.
     */
    public transient boolean isSelected;

    public CptSearchModel cptModel = new CptSearchModel();
    public boolean isSelfPay;
    public ArrayList<ICDDataModel> dxPtnList = new ArrayList<>();
    public ArrayList<DentalModifierModel> modifierList;
    public CptDosModel dos = new CptDosModel();
    public String orderingProviderId = "";
    public String lineNote = "";
    public String nonSpecificDesc = "";
    public String printInClaim = "false";
    public String ndc = "";
    public String rxUnits = "";
    public String rxUnitType = "";
    public String rxNo = "";
    public String rxDate = "";
    public String chargeAmount = "";
    public String orderingProviderName = "";

    public String getModifiers() {
        return ListUtil.getListByKey(modifierList, "id");
    }

    /**
     * Shallow copy: the copy shares modifierList, dxPtnList, dos and cptModel with the original,
     * so editing those in the copy changes the source.
     */
    @Override
    public CptCodeItemDataModel clone() {
        try {
            return (CptCodeItemDataModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isValidModifier() {
        return ListUtil.isValidList(modifierList);
    }

    public void setModifiers(DentalModifierModel modObj) {
        initMods();
        // No size limit here, unlike updateModifier.
        if (!isExistMod(modObj)){
            modifierList.add(0, modObj);
        }
    }
    public void setModifiersForCpt(ArrayList<DentalModifierModel> list) {
        initMods();
        // Appends every entry as it is, with no duplicate check or cap.
        modifierList.addAll(list);
    }

    // Checked against the practice-wide modifier list, only once this item has modifiers of its own.
    private boolean isExistMod(DentalModifierModel modObj) {
        // With an empty or missing list this returns false, so the first modifier added is never
        // treated as existing.
        if (!isValidModifier()){
            return false;
        }else {
            for (DentalModifierModel m : ESuperBillSettingModel.getInstance().getModifierList()){
                if (TextUtils.areTwoStrEqIgnore(m.id,modObj.id)){
                    return true;
                }
            }
        }
        return false;
    }

    private void initMods() {
        if (modifierList == null) {
            modifierList = new ArrayList<>();
        }
    }

    // Keeps at most four modifiers, dropping the oldest at the front when full.
    public void updateModifier(DentalModifierModel dentalModifierModel) {
        if (!isExistMod(dentalModifierModel)){
            initMods();
            // Example: [A,B,C,D] plus E removes A at index 0, then inserts E there, giving
            // [E,B,C,D].
            if (modifierList.size() == 4) {
                modifierList.remove(0);
            }
            modifierList.add(0,dentalModifierModel);
        }
    }

    public String getTitle() {
        // title wins when it is valid text, otherwise shortDesc, and the choice then goes through
        // getValidText.
        return TextUtils.getValidText(TextUtils.isTextValid(title)?title:shortDesc);
    }

    /**
     * Transient, so Java serialization drops it.
     */
    public transient int groupPos;

}
