/*
 * Holds the income rows entered for the family in one static instance and keeps them in step with
 * the family member list. addItem() and addItems() reconcile each member against the existing
 * rows, refreshing matched rows and appending new ones, while deleteItem() removes rows by tempId.
 * getJsonParamsFromModel() sends the valid rows, or a single household total when grossIncome is
 * set, and getWrappedDataForRv() groups rows by tempId for display. Several methods use the list
 * of the instance they are called on, while isDataValid, populateModelForPendingReg and the JSON
 * builders read the static instance.
 */
package fragments.PatientEnrollment.models;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import listener.ClearAllModelsListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatEnrollmentFamilyIncomeListModel implements Serializable, ClearAllModelsListener {

    private static final String TAG = PatEnrollmentFamilyIncomeListModel.class.getName();
    public static PatEnrollmentFamilyIncomeListModel _obj;
    public static final long serialVersionUID = 1L;

    /**
     * Household total fields, used by the JSON builder only when grossIncome is true; the two
     * dates pass through DateTimeUtil.getServerDate when sent.
     */
    public String memberCount = "";
    public String totalIncome = "";
    public String effectiveFrom = "";
    public String effectiveTo = "";
    public InsUtilModel.Data mSelectedPeriod;
    public boolean grossIncome;
    public String verificationDate;
    public InsUtilModel.Data verificationSource;
    public ArrayList<PatEnrollmentFamilyIncomeData> data = new ArrayList<>();

    public static PatEnrollmentFamilyIncomeListModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentFamilyIncomeListModel();
        }
        return _obj;
    }

    public void setList(PatEnrollmentFamilyIncomeListModel _obj) {
        PatEnrollmentFamilyIncomeListModel._obj = _obj;
    }

    public static final String SELF_SLUG = "self";

    /**
     * Though written through this, the assignment clears the static field, so the shared instance
     * is dropped whichever object receives the call.
     */
    @Override
    public boolean onClearData() {
        this._obj = null;
        return true;
    }

    /**
     * For each existing row, a row with an id matches when its pFamilyId equals the member's id,
     * or when the member is self and the row's pid equals its pFamilyId; any other row matches on
     * an equal tempId. Matched rows get their name and tempId refreshed, and each row that does
     * not match makes its own call with null, which may queue a new row. With an empty list, a
     * single call with null queues the member's first row.
     */
    public void addItem(PatEnrollmentFamilyMemberData fragItem) {
        ArrayList<PatEnrollmentFamilyIncomeData> newData = new ArrayList<>();
        PatEnrollmentFamilyIncomeData foundIncome;
        if (ListUtil.isValidList(data)) {
            for (PatEnrollmentFamilyIncomeData incData : data) {
                if (incData.id != null && (TextUtils.areTwoStrEqIgnore(fragItem.id, incData.pFamilyId) ||
                        fragItem.isSelf() && TextUtils.areTwoStrEqIgnore(incData.pid, incData.pFamilyId))) {
                    foundIncome = incData;
                    updateFieldsFromFoundIncome(fragItem, foundIncome, newData);
                } else {
                    if (TextUtils.areTwoStrEqIgnore(fragItem.tempId, incData.tempId)) {
                        foundIncome = incData;
                        updateFieldsFromFoundIncome(fragItem, foundIncome, newData);
                    } else {
                        updateFieldsFromFoundIncome(fragItem, null, newData);
                    }
                }
            }
        } else {
            updateFieldsFromFoundIncome(fragItem, null, newData);
        }

        // New rows are collected separately and appended after the loop, because adding to data
        // while the for-each walks it would throw ConcurrentModificationException.
        if (ListUtil.isValidList(newData)) {
            data.addAll(newData);
        }
    }

    /**
     * With no matching row, a new one is made unless the member is self and data already holds a
     * row that is self by relation or by a pFamilyId of "self". The new row takes the member's
     * tempId, name and relation, and its pFamilyId becomes "self" for the patient or the member's
     * tempId otherwise. A matched row only has fullName and tempId refreshed, so its income fields
     * stay as entered.
     */
    private void updateFieldsFromFoundIncome(PatEnrollmentFamilyMemberData fragItem, PatEnrollmentFamilyIncomeData foundIncome, ArrayList<PatEnrollmentFamilyIncomeData> newData) {
        if (foundIncome == null) {
            // only one income entry may belong to the patient (self)
            if (!(fragItem.isSelf()
                    && data.stream().anyMatch(data -> data.isSelf() || TextUtils.areTwoStrEqIgnore(data.pFamilyId, SELF_SLUG)))) {
                foundIncome = new PatEnrollmentFamilyIncomeData();
                foundIncome.tempId = fragItem.tempId;
                foundIncome.fullName = fragItem.fullName();
                foundIncome.relation = fragItem.familyRelation;
                foundIncome.pFamilyId = fragItem.isSelf() ? SELF_SLUG : fragItem.tempId;
                newData.add(foundIncome);
            }
        } else {
            foundIncome.fullName = fragItem.fullName();
            foundIncome.tempId = fragItem.tempId;
        }
    }

    public void addItems(List<PatEnrollmentFamilyMemberData> data) {
        Logger.log(TAG + "addItems start");
        if (ListUtil.isValidList(data)) {
            for (PatEnrollmentFamilyMemberData fragItem :
                    data) {
                addItem(fragItem);
            }
        }
        Logger.log(TAG + "addItems end");
    }

    /**
     * Removes every row carrying the item's tempId, so all of one member's rows go together.
     */
    public void deleteItem(PatEnrollmentFamilyIncomeData item) {
        data.removeIf(data -> TextUtils.areTwoStrEqIgnore(item.tempId, data.tempId));
    }

    public boolean isAnyVisible() {
        return data.stream().anyMatch(data -> data.isVisible);
    }

    public void hideAll() {
        data.forEach(data -> data.isVisible = false);
    }

    public List<PatEnrollmentFamilyIncomeData> getValidData() {
        return data.stream().filter(PatEnrollmentFamilyIncomeData::isDataValid).collect(Collectors.toList());
    }

    public boolean isDataValid() {
        return ListUtil.isValidArrayList(getInstance().data);
    }

    /**
     * Does nothing when the income array fails ListUtil.isValidList; otherwise that array itself
     * becomes the static instance's data, and the family members are then reconciled against it
     * through addItems().
     */
    public void populateModelForPendingReg(ArrayList<PatEnrollmentFamilyMemberData> familyList, ArrayList<PatEnrollmentFamilyIncomeData> incomeArray) {
        if (!ListUtil.isValidList(incomeArray)) {
            return;
        }
        getInstance().data = incomeArray;

        addItems(familyList);
    }

    public JSONObject getJsonParamsFromModel() {
        return getJsonObjectFromIncomeList(getInstance().getValidData());
    }

    /**
     * Always sends uuid, gross_income and an income array. With grossIncome set, the array holds
     * one entry built from the static instance's totals, its period id and the pid from
     * PatientEnrollmentUtil, and list is ignored; otherwise each row in list becomes one entry. A
     * JSONException is logged, and the object built so far is returned.
     */
    public JSONObject getJsonObjectFromIncomeList(List<PatEnrollmentFamilyIncomeData> list) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());

            jsonObject.put("gross_income", PatEnrollmentFamilyIncomeListModel.getInstance().grossIncome);
            JSONArray jsonArray = new JSONArray();

            if (PatEnrollmentFamilyIncomeListModel.getInstance().grossIncome) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("income", PatEnrollmentFamilyIncomeListModel.getInstance().totalIncome);
                jsonObject1.put("effective_from", DateTimeUtil.getServerDate(PatEnrollmentFamilyIncomeListModel.getInstance().effectiveFrom));
                jsonObject1.put("effective_to", DateTimeUtil.getServerDate(PatEnrollmentFamilyIncomeListModel.getInstance().effectiveTo));
                if (PatEnrollmentFamilyIncomeListModel.getInstance().mSelectedPeriod != null) {
                    jsonObject1.put("period", PatEnrollmentFamilyIncomeListModel.getInstance().mSelectedPeriod.id);
                }
                jsonObject1.put("pid", PatientEnrollmentUtil.getInstance().mSelectedPid);

                jsonArray.put(jsonObject1);
            } else if (ListUtil.isValidList(list)) {
                for (PatEnrollmentFamilyIncomeData data :
                        list) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("fullName", data.fullName);
                    jsonObject1.put("income", data.income);
                    // The getters give display dates, which getServerDate turns back into server
                    // form; org.json drops a key whose value is null, so a row without an id is
                    // sent with no id key.
                    jsonObject1.put("effective_from", DateTimeUtil.getServerDate(data.getEffectiveFrom()));
                    jsonObject1.put("effective_to", DateTimeUtil.getServerDate(data.getEffectiveTo()));
                    jsonObject1.put("period", data.period);
                    jsonObject1.put("employer", data.employer);
                    jsonObject1.put("tempId", data.tempId);
                    jsonObject1.put("patient_family_id", data.pFamilyId);
                    jsonObject1.put("id", data.id);
                    jsonObject1.put("pid", data.pid);

                    jsonArray.put(jsonObject1);
                }
            }
            jsonObject.put("income", jsonArray);
        } catch (JSONException ex) {
            Logger.logException(ex);
        }
        return jsonObject;
    }

    public ArrayList<TempPatIncomeForRv> getWrappedDataForRv() {
        return getWrappedDataForRv(getInstance().data);
    }

    /**
     * Groups rows by tempId in first-seen order: the first row with a given tempId starts a
     * wrapper, and later rows with it are appended to that wrapper's dataList. Rows with tempIds
     * A, B, A give two wrappers, and the third row goes to A's.
     */
    public static ArrayList<TempPatIncomeForRv> getWrappedDataForRv(ArrayList<PatEnrollmentFamilyIncomeData> data) {
        ArrayList<TempPatIncomeForRv> wrappedList = new ArrayList<>();
        if (ListUtil.isValidList(data)) {
            for (PatEnrollmentFamilyIncomeData incomeDatum : data) {
                if (ListUtil.isValidList(wrappedList) && wrappedList.stream().anyMatch(wrap -> TextUtils.areTwoStrEqIgnore(incomeDatum.tempId, wrap.tempId))) {
                    TempPatIncomeForRv parentObj = null;
                    for (TempPatIncomeForRv wrap : wrappedList) {
                        if (TextUtils.areTwoStrEqIgnore(incomeDatum.tempId, wrap.tempId)) {
                            parentObj = wrap;
                            break;
                        }
                    }

                    if (parentObj != null) {
                        parentObj.dataList.add(incomeDatum);
                    }
                } else {
                    wrappedList.add(new TempPatIncomeForRv(incomeDatum));
                }
            }
        }
        return wrappedList;
    }
}
