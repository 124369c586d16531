/*
 * Singleton form state for adding or editing one hospitalization entry, holding the record fields,
 * CPT procedures and ICD codes in a nested HospitalHistoryData. The helper methods all read
 * through getInstance() instead of this, so a call on an older reference acts on the current
 * singleton, or on a fresh one after clearing. onClearData and clearModel drop the singleton, and
 * the next getInstance call builds a new one with empty procedure and code lists.
 */
package fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddHospitalHModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    private static AddHospitalHModel instance;
    public String id;
    public String historyType;
    public String dateTime;
    public boolean unremarkable;
    public String overallComments;
    public boolean isFormEdit = false;
    public boolean isNew = false;

    /**
     * HospitalHistoryData here is an inner, non-static class, so each instance holds a reference
     * to its outer model.
     */
    public HospitalHistoryData hospitalData = new HospitalHistoryData();

    private AddHospitalHModel() {
    }

    public static AddHospitalHModel getInstance() {
        if (instance == null)
            instance = new AddHospitalHModel();
        return instance;
    }

    /**
     * Checks the current singleton's data, not this object's.
     */
    public boolean isValidData() {
        return getInstance().hospitalData != null;
    }

    @Override
    public boolean onClearData() {
        // Nulls the data on this object before dropping the singleton. The next getInstance still
        // starts with a new, non-null HospitalHistoryData.
        hospitalData = null;
        instance = null;
        return true;
    }

    public void clearModel() {
        instance = null;
    }

    /**
     * Returns false as soon as a stored procedure has the same cptCode, ignoring case, so "abc"
     * matches "ABC". With no stored procedures it returns true.
     */
    public boolean isCptNotAlreadyExist(CptSearchModel mCptModel) {
        if (getInstance().isValidProcedures()) {
            for (CptSearchModel mModel : getInstance().hospitalData.cptProcedure)
                if (mModel.cptCode.equalsIgnoreCase(mCptModel.cptCode))
                    return false;
        }
        return true;
    }

    public boolean isValidProcedures() {
        return getInstance().hospitalData.cptProcedure != null && !getInstance().hospitalData.cptProcedure.isEmpty();
    }

    public boolean isValidIcdCodes() {
        // Valid only when a single history ICD code object is set and its code text passes
        // TextUtils.isValidValues.
        return getInstance().hospitalData.historyIcdCode != null && TextUtils.isValidValues(getInstance().hospitalData.historyIcdCode.code);
    }

    public void addIcdCode(final IcdCodeSearchModel mIcdCodeModel) {
        // Duplicates are judged here by IcdCodeSearchModel.equals, while isIcdCodeAlreadyAdded
        // compares ids ignoring case.
        if (!getInstance().hospitalData.icdCodeList.contains(mIcdCodeModel))
            getInstance().hospitalData.icdCodeList.add(mIcdCodeModel);
    }

    public void removeIcdCode(int index) {
        // The list is left alone when it is empty. An index outside a non-empty list still makes
        // ArrayList throw IndexOutOfBoundsException.
        if (isIcdCodeListValid())
            getInstance().hospitalData.icdCodeList.remove(index);
    }

    public void removeIcdCode(final IcdCodeSearchModel mIcdCodeModel) {
        if (isIcdCodeListValid() && getInstance().hospitalData.icdCodeList.contains(mIcdCodeModel))
            getInstance().hospitalData.icdCodeList.remove(mIcdCodeModel);
    }

    /**
     * Returns true when any stored code's id matches the given id ignoring case, and false for an
     * empty or null list.
     */
    public boolean isIcdCodeAlreadyAdded(final IcdCodeSearchModel mIcdCodeModel) {
        if (isIcdCodeListValid())
            for (IcdCodeSearchModel model : getInstance().hospitalData.icdCodeList)
                if (model.id.equalsIgnoreCase(mIcdCodeModel.id))
                    return true;
        return false;
    }

    public boolean isIcdCodeListValid() {
        return getInstance().hospitalData.icdCodeList != null && !getInstance().hospitalData.icdCodeList.isEmpty();
    }

    public class HospitalHistoryData implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String historyId;
        public String reviewedByProvider;
        public String location;
        public String admission;
        public String discharge;
        public String lengthOfStayVal;
        public String lengthOfStayUnit;
        public String reason;
        public String comments;
        public boolean addMoreChecked;

        public ArrayList<CptSearchModel> cptProcedure = new ArrayList<>();
        public ArrayList<IcdCodeSearchModel> icdCodeList = new ArrayList<>();
        public IcdCodeSearchModel historyIcdCode;
    }
}
