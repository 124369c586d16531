/*
 * Holds the patient's own income entries in a lazily created, process-wide singleton, and builds
 * the income request body. onClearData empties the list in place and drops the instance, so the
 * next getInstance call starts fresh. List access always goes through getInstance(), whichever
 * object the call is made on. Reopened registrations load their unassigned incomes through
 * populateModelForPendingReg. getJsonObjectFromIncomeList sends the uuid together with one income
 * array that merges the given entries and every family member's entries.
 */
package fragments.PatientEnrollment.fragments.familyIncome.models;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.models.AddPatEnrollmentDataModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;

import java.util.ArrayList;
import java.util.List;

import listener.ClearAllModelsListener;

import models.BaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatFamilyIncomeModel extends BaseModel implements ClearAllModelsListener {
    public boolean grossIncome;
    public InsUtilModel.Data verificationSource;
    private ArrayList<IncomeData> dataList;
    /**
     * Shared by all screens; setInstance can replace it, and onClearData sets it to null.
     */
    private static PatFamilyIncomeModel instance;

    public static PatFamilyIncomeModel getInstance() {
        if (instance == null) {
            instance = new PatFamilyIncomeModel();
        }
        return instance;
    }

    public static void setInstance(PatFamilyIncomeModel obj) {
        instance = obj;
    }

    @Override
    public boolean onClearData() {
        // The list is cleared before the instance is dropped, so anyone still holding the list,
        // such as an adapter given getDataList(), sees it empty.
        if (instance != null) {
            if (instance.dataList != null)
                instance.dataList.clear();
            instance = null;
        }
        return true;
    }

    public ArrayList<IncomeData> getDataList() {
        // This reads the singleton's list, not this object's. When ListUtil.isValidArrayList
        // rejects the list, a new one is stored and returned, so callers never get null.
        if (ListUtil.isValidArrayList(getInstance().dataList))
            return getInstance().dataList;
        getInstance().dataList = new ArrayList<>();
        return getInstance().dataList;
    }

    public void addIncomeData(IncomeData data) {
        // A null entry is ignored rather than added.
        if (data != null) {
            getDataList().add(data);
        }
    }

    public void removeIncomeData(IncomeData data) {
        getDataList().remove(data);
    }

    public void removeIncomeData(int pos) {
        // Removes by index, so a position outside the list throws IndexOutOfBoundsException.
        getDataList().remove(pos);
    }

    @Override
    public PatFamilyIncomeModel clone() throws CloneNotSupportedException {
        return super.clone(this);
    }

    /**
     * A reopened registration's income sources that no family member holds are this list's rows.
     */
    public void populateModelForPendingReg(List<PatEnrollmentFamilyIncomeData> incomeArray) {
        if (!ListUtil.isValidList(incomeArray)) {
            return;
        }
        for (PatEnrollmentFamilyIncomeData income : incomeArray) {
            // Entries with a valid pFamilyId belong to a family member and are skipped, so only
            // the patient's own incomes are loaded; the rest are added to the existing list
            // without clearing it first.
            if (TextUtils.isValidValues(income.pFamilyId)) continue;
            IncomeData data = new IncomeData();
            data.id = income.id;
            data.pid = income.pid;
            data.income = income.income;
            data.period = income.period;
            data.employer = income.employer;
            // The dates are stored in server format through getServerDate, and IncomeData's
            // getters later turn them into display format.
            data.setEffectiveFrom(DateTimeUtil.getServerDate(income.getEffectiveFrom()));
            data.setEffectiveTo(DateTimeUtil.getServerDate(income.getEffectiveTo()));
            addIncomeData(data);
        }
    }

    public JSONObject getJsonParamsFromModel() {
        // Always serializes the singleton's list, whichever object the call is made on.
        return getJsonObjectFromIncomeList(getInstance().getDataList());
    }

    public JSONObject getJsonObjectFromIncomeList(List<IncomeData> data) {
        JSONObject obj = new JSONObject();
        try {
            // The uuid comes from the shared AddPatEnrollmentDataModel, so the body is tied to the
            // enrollment currently in progress.
            obj.put("uuid", AddPatEnrollmentDataModel.getInstance().getUuid());

            JSONArray incomeArray = new JSONArray();

            if (ListUtil.isValidList(data))
                for (IncomeData incomeData : data) {
                    incomeArray.put(getIncomeObject(incomeData));
                }


            // Each family member's incomes are added after the given entries, and null members are
            // skipped; for example, two own entries and one member with one entry give an array of
            // three.
            if (ListUtil.isValidArrayList(PatEnrollmentFamilyListModel.getInstance().data)) {
                for (PatEnrollmentFamilyMemberData member : PatEnrollmentFamilyListModel.getInstance().data) {
                    if (member != null && ListUtil.isValidArrayList(member.incomeData)) {
                        for (IncomeData incomeData : member.incomeData) {
                            incomeArray.put(getIncomeObject(incomeData));
                        }
                    }
                }
            }

            // If a put throws JSONException, the error is logged and the object is returned as
            // built so far, possibly without the income array.
            obj.put("income", incomeArray);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return obj;
    }

    private JSONObject getIncomeObject(IncomeData incomeData) {
        JSONObject incomObj = new JSONObject();
        try {
            incomObj.put("fullName", incomeData.fullName);
            incomObj.put("income", incomeData.income);
            // The display-format date from the getter is converted back to server format, so a
            // date stored in server format goes out in that same format.
            incomObj.put("effective_from", DateTimeUtil.getServerDate(incomeData.getEffectiveFrom()));
            incomObj.put("effective_to", DateTimeUtil.getServerDate(incomeData.getEffectiveTo()));
            incomObj.put("period", incomeData.period);
            incomObj.put("employer", incomeData.employer);
            incomObj.put("tempId", incomeData.tempId);
            incomObj.put("id", incomeData.id);
            incomObj.put("pid", incomeData.pid);
        } catch (JSONException e) {
            // A failed put only prints the stack trace, so that entry is returned with the fields
            // it had before the failure.
            e.printStackTrace();
        }
        return incomObj;
    }
}
