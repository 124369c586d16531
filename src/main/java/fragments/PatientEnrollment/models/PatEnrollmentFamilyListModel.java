/*
 * Holds the family members in one static instance, with tempId serving as each member's identity.
 * addItem() replaces any member that has the same tempId, populateModelForPendingReg() installs a
 * given list as the data, and setSelfAsMember() makes sure a "self" member exists and carries the
 * profile's name and street fields. A newly created self member reuses the tempId of a valid self
 * income row, which ties it to that row in PatEnrollmentFamilyIncomeListModel.
 */
package fragments.PatientEnrollment.models;

import fragments.Demographic.models.insurances.InsUtilModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentFamilyListModel implements Serializable, ClearAllModelsListener {

    public static PatEnrollmentFamilyListModel _obj;
    public static final long serialVersionUID = 1L;

    public ArrayList<PatEnrollmentFamilyMemberData> data = new ArrayList<>();

    public static PatEnrollmentFamilyListModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentFamilyListModel();
        }
        return _obj;
    }

    public void setList(PatEnrollmentFamilyListModel _obj) {
        PatEnrollmentFamilyListModel._obj = _obj;
    }

    @Override
    public boolean onClearData() {
        this._obj = null;
        return true;
    }

    /**
     * The old copy is removed from the static instance's list, so on that instance re-adding moves
     * a member to the end: with [A, B, C], adding B again gives [A, C, B].
     */
    public void addItem(PatEnrollmentFamilyMemberData data) {
        getInstance().deleteItem(data); //remove same object if added again
        this.data.add(data);
    }

    /**
     * position counts after the removal and must lie between 0 and the reduced size, or List.add
     * throws IndexOutOfBoundsException.
     */
    public void addItem(int position, PatEnrollmentFamilyMemberData data) {
        getInstance().deleteItem(data); //remove same object if added again
        this.data.add(position, data);
    }


    public void addItems(List<PatEnrollmentFamilyMemberData> data) {
        for (PatEnrollmentFamilyMemberData fragItem :
                data) {
            addItem(fragItem);
        }
    }

    public void deleteItem(PatEnrollmentFamilyMemberData item) {
        data.removeIf(data -> TextUtils.areTwoStrEqIgnore(item.tempId, data.tempId));
    }

    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().data);
    }

    /**
     * A list rejected by ListUtil.isValidList leaves the current members untouched; otherwise the
     * given list itself becomes the data.
     */
    public void populateModelForPendingReg(ArrayList<PatEnrollmentFamilyMemberData> familyList) {
        if (!ListUtil.isValidList(familyList)) {
            return;
        }
        getInstance().data = familyList;
    }

    /**
     * SET SELF RELATION AS FAMILY MEMBER AUTO
     */
    public void setSelfAsMember() {
        if (data == null) {
            data = new ArrayList<>();
        }
        // Only the first member whose relation is "self" is used, and an existing one is updated
        // in place rather than added again.
        PatEnrollmentFamilyMemberData selfFam = data.stream().filter(data1 -> TextUtils.areTwoStrEqIgnore(data1.familyRelation, "self")).
                findFirst().orElse(null);
        boolean isExist = true;
        if (selfFam == null) {
            isExist = false;
            selfFam = new PatEnrollmentFamilyMemberData();

            if (PatEnrollmentFamilyIncomeListModel.getInstance().isDataValid()) {
                // The loop does not stop at a match, so when several valid self rows exist, the
                // last one's tempId wins.
                for (PatEnrollmentFamilyIncomeData income :
                        PatEnrollmentFamilyIncomeListModel.getInstance().getValidData()) {
                    if (income.isSelf() || (TextUtils.areTwoStrEqIgnore(income.pFamilyId, PatEnrollmentFamilyIncomeListModel.SELF_SLUG) && TextUtils.isValidValues(income.tempId))) {
                        selfFam.tempId = income.tempId;
                    }
                }
            }
        }

        InsUtilModel.Data selfModel = new InsUtilModel.Data();
        selfModel.id = PatEnrollmentFamilyIncomeListModel.SELF_SLUG;
        selfModel.title = "Self";

        selfFam.setSelectedRelation(selfModel);

        // Name and street fields are copied from the profile on every call, overwriting what an
        // existing self member held.
        AddPatEnrollmentProfileModel profModel = AddPatEnrollmentProfileModel.getInstance();
        selfFam.fName = profModel.fname;
        selfFam.mName = profModel.mname;
        selfFam.lName = profModel.lname;
        selfFam.fullName = profModel.fullName;
        selfFam.street = profModel.street;
        selfFam.street2 = profModel.street2;

        if (!isExist) {
            data.add(0, selfFam);
        }
    }
}
