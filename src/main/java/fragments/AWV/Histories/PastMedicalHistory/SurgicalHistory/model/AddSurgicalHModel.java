/*
 * Holds the single SurgicalHistory being edited in a lazily created singleton, with checks on its
 * CPT procedures and ICD-10 code. Every check reads through getInstance, and clearing drops the
 * instance so the next access starts with a fresh empty record.
 */
package fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model;

import fragments.ESuperBill.model.CptSearchModel;

import java.io.Serializable;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddSurgicalHModel implements Serializable, ClearAllModelsListener {
    private static AddSurgicalHModel instance;
    private static final long serialVersionUID = 1L;
    public SurgicalHistory surgicalData;

    private AddSurgicalHModel() {
        surgicalData = new SurgicalHistory();
    }

    public static AddSurgicalHModel getInstance() {
        if (instance == null) {
            instance = new AddSurgicalHModel();
        }
        return instance;
    }

    public boolean isValidData() {
        return getInstance().surgicalData != null;
    }

    /**
     * Compares CPT codes case-insensitively; returns true when no procedures exist yet, and false
     * as soon as any code matches.
     */
    public boolean isCptNotAlreadyExist(CptSearchModel obj) {
        if (getInstance().isValidProcedures()) {
            for (CptSearchModel data : getInstance().surgicalData.cptProcedure) {
                if (data.cptCode.equalsIgnoreCase(obj.cptCode))
                    return false;
            }
        }
        return true;
    }

    public boolean isValidProcedures() {
        // Null and empty procedure lists both count as absent.
        return getInstance().surgicalData.cptProcedure != null && !getInstance().surgicalData.cptProcedure.isEmpty();
    }

    public boolean isValidIcdCodes() {
        // Needs both an ICD object and a valid code on it; the constructor leaves icd10Code null,
        // so a new record starts invalid.
        return getInstance().surgicalData.icd10Code != null
                && TextUtils.isValidValues(getInstance().surgicalData.icd10Code.code);
    }

    @Override
    public boolean onClearData() {
        surgicalData = null;
        instance = null;
        return true;
    }

    public void clearModel() {
        instance = null;
    }
}
