/*
 * Process-wide cache of a medication interaction response, where each data entry pairs a
 * prescription with its allergy and drug interactions. getInstance lazily creates the shared
 * object, setList replaces it with a parsed response and marks that response loaded, and
 * onClearData drops it so the next getInstance starts empty. The query methods read the shared
 * instance from getInstance rather than the object they are called on, and collect interactions
 * from matching entries into a new list.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import fragments.Allergies.models.AllergyInteractions;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class MedInteractionListModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;
    /**
     * Shared instance; null until the first getInstance or setList, and null again after
     * onClearData.
     */
    private static MedInteractionListModel _obj;
    public Response response = new Response();
    public boolean isServiceDataLoaded;

    private MedInteractionListModel() {
    }

    public static MedInteractionListModel getInstance() {
        if (_obj == null)
            _obj = new MedInteractionListModel();
        return _obj;
    }

    /**
     * The passed object becomes the shared instance and gets the loaded flag; the receiver itself
     * is left as it was.
     */
    public void setList(MedInteractionListModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }

    public boolean isValidData() {
        // Checks the shared instance's dataList, not this object's.
        return ListUtil.isValidList(MedInteractionListModel.getInstance().response.dataList);
    }

    /**
     * Concatenates the allergy interactions of every entry whose prescription's drugRcopiaId
     * matches through TextUtils.areTwoStrEqIgnore, in list order; two entries for the same drug
     * holding 2 and 1 interactions give 3. Entries without a prescription are skipped, and no
     * match gives an empty list.
     */
    public ArrayList<AllergyInteractions> getAllergyInter(String drugRcopiaId) {
        ArrayList<AllergyInteractions> allergyInterList = new ArrayList<>();
        for (MedInteractionListModel.Data dataItem : MedInteractionListModel.getInstance().response.dataList) {
            if (dataItem.prescription != null &&
                    TextUtils.areTwoStrEqIgnore(dataItem.prescription.drugRcopiaId, drugRcopiaId)
                    && ListUtil.isValidList(dataItem.allergyInterList)) {
                allergyInterList.addAll(dataItem.allergyInterList);
            }
        }
        return allergyInterList;
    }

    /**
     * Like getAllergyInter but ignores the prescription, so every entry with a valid allergy list
     * contributes.
     */
    public ArrayList<AllergyInteractions> getAllergyInterAll() {
        ArrayList<AllergyInteractions> allergyInterList = new ArrayList<>();
        for (MedInteractionListModel.Data dataItem : MedInteractionListModel.getInstance().response.dataList) {
            if (ListUtil.isValidList(dataItem.allergyInterList)) {
                allergyInterList.addAll(dataItem.allergyInterList);
            }
        }
        return allergyInterList;
    }

    /**
     * Drug-interaction counterpart of getAllergyInter, matching on the same drugRcopiaId field.
     */
    public ArrayList<MedicationInteraction> getDrugInter(String drugRcopiaId) {
        ArrayList<MedicationInteraction> drugInterList = new ArrayList<>();
        for (MedInteractionListModel.Data dataItem : MedInteractionListModel.getInstance().response.dataList) {
            if (dataItem.prescription != null &&
                    TextUtils.areTwoStrEqIgnore(dataItem.prescription.drugRcopiaId, drugRcopiaId)
                    && ListUtil.isValidList(dataItem.drugInterList)) {
                drugInterList.addAll(dataItem.drugInterList);
            }
        }
        return drugInterList;
    }

    public ArrayList<MedicationInteraction> getDrugInterAll() {
        ArrayList<MedicationInteraction> drugInterList = new ArrayList<>();
        for (MedInteractionListModel.Data dataItem : MedInteractionListModel.getInstance().response.dataList) {
            if (ListUtil.isValidList(dataItem.drugInterList)) {
                drugInterList.addAll(dataItem.drugInterList);
            }
        }
        return drugInterList;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        @SerializedName("data")
        public ArrayList<MedInteractionListModel.Data> dataList;
    }

    /**
     * Private, so callers reach entries only through the query methods above.
     */
    private class Data {
        @SerializedName("Prescription")
        public MedInteractionListModel.Prescription prescription;

        @SerializedName("Allergyinteractions")
        public ArrayList<AllergyInteractions> allergyInterList;

        @SerializedName("DrugInteractions")
        public ArrayList<MedicationInteraction> drugInterList;
    }

    private class Prescription {
        @SerializedName("drug_rcopia_id")
        public String drugRcopiaId;

        @SerializedName("drug")
        public String drug;

        @SerializedName("ds_prescription_status")
        public String dsPrescStatus;

        public String ndc;
    }
}
