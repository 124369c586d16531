/*
 * Caches the patient's insurance groups, each a title with a list of entries, in one shared
 * instance that setList replaces. Lookups scan every group and entry to find a plan name by plan
 * id or any self-pay entry. They also copy plan names from the group titled primary onto a
 * caller's selected insurances. Methods work on getInstance(), not on this, and onClearData drops
 * the instance.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.PlanWizard.models.InsuranceMeta;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class PatientInsuranceModel implements ClearAllModelsListener {

    private static PatientInsuranceModel instance;

    public PatientInsuranceModel() {
    }

    public static PatientInsuranceModel getInstance() {
        if (instance == null) {
            instance = new PatientInsuranceModel();
        }
        return instance;
    }

    public void setList(PatientInsuranceModel endD) {
        instance = endD;
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return true;
    }

    public Response response;


    /**
     * Fills planName on the caller's selected entries in place, copying it from entries with the
     * same id in any group titled primary (ignoring case). Ids compare exactly, entries whose id
     * is "-1" are left alone, and when several primary entries match, the last one scanned wins.
     */
    public void updateInsuranceData(ArrayList<InsuranceMeta> selectedInsuranceList) {
        if (getInstance().isValidData()) {
            for (InsuranceMeta meta : selectedInsuranceList) {
                if (!meta.id.equals("-1")) {
                    for (Data data : getInstance().response.data) {
                        if (TextUtils.areTwoStrEqIgnore(data.title, "primary") && ListUtil.isValidList(data.insurances)) {
                            for (InsuranceMeta perMeta : data.insurances) {
                                if (perMeta.id.equals(meta.id)) {
                                    meta.planName = perMeta.planName;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the plan name of the first entry, across all groups, whose planId matches ignoring
     * case. Returns an empty string when none matches.
     */
    public String getPlaneName(String planId) {
        if (getInstance().isValidData()) {
            for (Data data : getInstance().response.data) {
                if (ListUtil.isValidList(data.insurances)) {
                    for (InsuranceMeta meta : data.insurances) {
                        if (TextUtils.areTwoStrEqIgnore(meta.planId, planId)) {
                            return meta.planName;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Only reports and sets nothing: returns true as soon as any entry's selfPay passes
     * TextUtils.isValueOne, and false otherwise.
     */
    public boolean setSelfPayInsuranceData() {
        if (getInstance().isValidData()) {
            for (Data data : getInstance().response.data) {
                if (ListUtil.isValidList(data.insurances)) {
                    for (InsuranceMeta perMeta : data.insurances) {
                        if (TextUtils.isValueOne(perMeta.selfPay)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Requires a non-empty group list; each group's insurances list is checked separately inside
     * the loops.
     */
    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidList(getInstance().response.data);
    }


    // --------- Response Model --------- //
    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<Data> data;
    }

    public static class Data {
        public String title;
        @SerializedName("insurances")
        public ArrayList<InsuranceMeta> insurances;
    }

}
