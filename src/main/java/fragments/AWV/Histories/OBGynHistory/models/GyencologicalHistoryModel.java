/*
 * Holds the gynecological part of the OB/GYN history in a singleton shaped like the other history
 * models. It also maps the reply into Gynecological, which mixes plain strings, RadioFieldObj
 * values (positive, negative, comments), SubDataObj values (date, value, comments) and a
 * gynecologist list. The validity checks read the singleton through getInstance.
 * Gynecological.isEmpty combines the per-field isEmpty checks to decide whether the whole record
 * carries any content.
 */
package fragments.AWV.Histories.OBGynHistory.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class GyencologicalHistoryModel extends BaseModel implements ClearAllModelsListener {
    /**
     * Public, unlike in the sibling models, so other code can read or replace the singleton
     * without calling getInstance or setList.
     */
    public static GyencologicalHistoryModel instance = null;
    public boolean isDataLoaded = false;
    public Response response;

    //Singleton instance
    public static GyencologicalHistoryModel getInstance() {
        if (instance == null) instance = new GyencologicalHistoryModel();
        return instance;
    }

    /**
     * The given model becomes the singleton and is the one flagged as loaded. It must be non-null.
     */
    public void setList(GyencologicalHistoryModel model) {
        instance = model;
        model.isDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        instance.isDataLoaded = false;
        instance = null;
        return true;
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * Checks only the response and data levels; a null gynecological object still passes here.
     */
    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    /**
     * getGynecologicalObj runs only after isValidData succeeds, thanks to short-circuit
     * evaluation, so its dereference of response.data cannot fail.
     */
    public boolean isValidGynecologicalData() {
        return isValidData() && getGynecologicalObj() != null;
    }

    /**
     * Assumes the singleton's response and data are non-null, so call it only after isValidData
     * holds.
     */
    private Gynecological getGynecologicalObj() {
        return getInstance().response.data.gynecological;
    }

    public static class Response extends BaseModel {
        public String code;
        public String message;
        public Data data;
    }

    public static class Data extends BaseModel {

        public Gynecological gynecological;
        /**
         * The JSON key is spelled "perview" and lands in preview.
         */
        @SerializedName("perview")
        public String preview;
    }

    public static class Gynecological extends BaseModel {
        public String id;

        public String pid;

        public String comments;

        public String hrt;

        public String updated;

        public String created;

        @SerializedName("history_of_hpv")
        public RadioFieldObj historyOfHpv;

        @SerializedName("ovarian_cysts")
        public RadioFieldObj ovarianCysts;

        @SerializedName("history_id")
        public String historyId;

        @SerializedName("genital_herpes")
        public RadioFieldObj genitalHerpes;

        @SerializedName("breastfeeding")
        public RadioFieldObj breastfeeding;

        @SerializedName("last_hpv_test")
        public SubDataObj lastHpvTest;

        @SerializedName("last_pap_smear")
        public SubDataObj lastPapSmear;

        @SerializedName("last_mammogram")
        public SubDataObj lastMammogram;

        @SerializedName("last_dexa")
        public SubDataObj lastDexa;

        @SerializedName("last_colonoscopy")
        public SubDataObj lastColonoscopy;

        @SerializedName("last_colposcopy")
        public SubDataObj lastColposcopy;

        @SerializedName("last_leep")
        public SubDataObj lastLeep;

        @SerializedName("birth_control_method")
        public SubDataObj birthControlMethod;

        public RadioFieldObj dysmenorrhea;
        public RadioFieldObj fibroids;

        @SerializedName("created_by")
        public String createdBy;

        @SerializedName("updated_by")
        public String updatedBy;

        @SerializedName("uterine_anomaly")
        public RadioFieldObj uterineAnomaly;

        @SerializedName("history_breast_issues")
        public RadioFieldObj historyBreastIssues;

        @SerializedName("last_hpv_vaccines_series")
        public String lastHpvVaccinesSeries;

        @SerializedName("reason_for_no_bcm")
        public String reasonForNoBcm;

        /**
         * Filled from the "gynecologists" key. It starts as an empty list, so a newly constructed
         * object holds a non-null list.
         */
        @SerializedName("gynecologists")
        public ArrayList<Gynecologist> gynecologistArrayList = new ArrayList<>();

        /**
         * Reads the singleton's gynecological list rather than this object's list. Once
         * isValidData holds, it expects the singleton's gynecological object to be present.
         */
        public boolean isValidGynecologistList() {
            return getInstance().isValidData() && ListUtil.isValidArrayList(getInstance().response.data.gynecological.gynecologistArrayList);
        }

        /**
         * An entry counts when it is non-null and at least one of name or phone has a valid value.
         * For example, a null name with a filled phone still counts.
         */
        public boolean isGynecologistItemValid(Gynecologist list) {
            return list != null && TextUtils.isAnyValidValues(list.name, list.phone);
        }

        /**
         * True only when hrt, reasonForNoBcm, lastHpvVaccinesSeries and comments all lack values,
         * all 16 nested objects are non-null and empty, and the singleton's gynecologist list is
         * not valid. A missing object counts as content: a null lastDexa alone makes this return
         * false.
         */
        public boolean isEmpty() {
            return !TextUtils.isAnyValidValues(hrt, reasonForNoBcm, lastHpvVaccinesSeries, comments) &&
                    (lastHpvTest != null && lastHpvTest.isEmpty() &&
                            lastPapSmear != null && lastPapSmear.isEmpty() &&
                            lastMammogram != null && lastMammogram.isEmpty() &&
                            lastDexa != null && lastDexa.isEmpty() &&
                            lastColonoscopy != null && lastColonoscopy.isEmpty() &&
                            lastColposcopy != null && lastColposcopy.isEmpty() &&
                            lastLeep != null && lastLeep.isEmpty() &&
                            birthControlMethod != null && birthControlMethod.isEmpty() &&
                            dysmenorrhea != null && dysmenorrhea.isEmpty() &&
                            fibroids != null && fibroids.isEmpty() &&
                            ovarianCysts != null && ovarianCysts.isEmpty() &&
                            uterineAnomaly != null && uterineAnomaly.isEmpty() &&
                            genitalHerpes != null && genitalHerpes.isEmpty() &&
                            historyOfHpv != null && historyOfHpv.isEmpty() &&
                            historyBreastIssues != null && historyBreastIssues.isEmpty() &&
                            breastfeeding != null && breastfeeding.isEmpty() &&
                            !isValidGynecologistList());
        }

    }

    public static class SubDataObj {
        public String date;
        public String value;
        public String comments;

        /**
         * Empty when none of date, value or comments has a valid value.
         */
        public boolean isEmpty() {
            return !TextUtils.isAnyValidValues(date, value, comments);
        }
    }


    public static class RadioFieldObj {
        public String positive;
        public String negative;
        public String comments;

        /**
         * Empty when none of comments, negative or positive has a valid value.
         */
        public boolean isEmpty() {
            return !TextUtils.isAnyValidValues(comments, negative, positive);
        }
    }

}
