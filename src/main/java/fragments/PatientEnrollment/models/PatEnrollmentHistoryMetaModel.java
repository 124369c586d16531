/*
 * Holds the metadata the enrollment history screens pick from: race, ethnicity, medical and family
 * history items, insurance plans, relations, contact relationships and tobacco, alcohol and drug
 * options. One lazily created instance is shared, and each new object registers itself with
 * BaseActivity as a clear-data listener, so a global clear drops it. Accessors read through
 * getInstance() and fall back to new empty lists when the response, its data or the requested list
 * is missing. getSpinnerData maps a PatEnrHistoryEnum value to one social-history list and turns
 * it into spinner items.
 */
package fragments.PatientEnrollment.models;

import activities.BaseActivity;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.fragments.PatEnrollmentHistoryFragment;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class PatEnrollmentHistoryMetaModel extends BaseModel implements ClearAllModelsListener {

    /**
     * Shared instance returned by getInstance(); setList replaces it and onClearData sets it to
     * null.
     */
    private static PatEnrollmentHistoryMetaModel _obj;

    public Response response;

    /**
     * The response starts empty with null data, so isDataValid() is false until a loaded model
     * replaces this one.
     */
    public PatEnrollmentHistoryMetaModel() {
        response = new Response();

        // Each construction registers the new object, including one made only to be passed to
        // setList.
        BaseActivity.addClearDataListener(this);
    }

    public static PatEnrollmentHistoryMetaModel getInstance() {
        if (_obj == null) {
            _obj = new PatEnrollmentHistoryMetaModel();
        }

        return _obj;
    }

    /**
     * Installs the given model as the shared instance; every accessor reads through getInstance(),
     * so this becomes the data source.
     */
    public void setList(PatEnrollmentHistoryMetaModel list) {
        _obj = list;
    }

    @Override
    public boolean onClearData() {
        // Code and message are blanked on the current object before the reference is dropped, so
        // any holder of the old object sees empty strings. The shared instance must exist when
        // this runs, because _obj is read directly.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    public boolean isDataValid() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    /**
     * Reads response.data without a null check, so callers must first confirm isDataValid() or
     * isValidSocialHistory(). For example, AlcoholType returns spinner items built from
     * socialHistory.alcohol.type. A missing category, an empty list or an unlisted enum value
     * falls through to an empty list.
     */
    public ArrayList<SpinnerItem> getSpinnerData(PatEnrollmentHistoryFragment.PatEnrHistoryEnum type) {

        PatEnrSocialHistory socialHistory = getInstance().response.data.socialHistory;
        if (socialHistory == null) return new ArrayList<>();

        switch (type) {
            case TobaccoStatus:
                if (socialHistory.tobacco != null &&
                        ListUtil.isValidList(socialHistory.tobacco.status)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.tobacco.status);
                }
                break;
            case TobaccoType:
                if (socialHistory.tobacco != null &&
                        ListUtil.isValidList(socialHistory.tobacco.type)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.tobacco.type);
                }
                break;
            case TobaccoFrequency:
                if (socialHistory.tobacco != null &&
                        ListUtil.isValidList(socialHistory.tobacco.frequency)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.tobacco.frequency);
                }
                break;
            case AlcoholStatus:
                if (socialHistory.alcohol != null &&
                        ListUtil.isValidList(socialHistory.alcohol.status)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.alcohol.status);
                }
                break;
            case AlcoholType:
                if (socialHistory.alcohol != null &&
                        ListUtil.isValidList(socialHistory.alcohol.type)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.alcohol.type);
                }
                break;

            case AlcoholFrequency:
                if (socialHistory.alcohol != null &&
                        ListUtil.isValidList(socialHistory.alcohol.frequency)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.alcohol.frequency);
                }
                break;

            case DrugsStatus:
                if (socialHistory.drugs != null &&
                        ListUtil.isValidList(socialHistory.drugs.status)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.drugs.status);
                }
                break;
            case DrugsType:
                if (socialHistory.drugs != null &&
                        ListUtil.isValidList(socialHistory.drugs.type)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.drugs.type);
                }
                break;
            case DrugsFrequency:
                if (socialHistory.drugs != null &&
                        ListUtil.isValidList(socialHistory.drugs.frequency)) {

                    return SpinnerUtil.getSpinnerData(socialHistory.drugs.frequency);
                }
                break;
        }

        return new ArrayList<>();
    }

    /**
     * This method and the three getters below return the live list from the response, not a copy,
     * so changes to the result change the shared metadata.
     */
    public ArrayList<MedFamHistoryModel> getMedicalHistoryData() {
        if (getInstance().isValidMedicalHistory()) {
            return getInstance().response.data.medicalHistory;
        }

        return new ArrayList<>();
    }

    public ArrayList<MedFamHistoryModel> getFamilyHistoryData() {
        if (getInstance().isValidFamilyHistory()) {
            return getInstance().response.data.familyHistory;
        }

        return new ArrayList<>();
    }

    public ArrayList<String> getRelations() {
        if (getInstance().isValidRelations()) {
            return getInstance().response.data.relations;
        }

        return new ArrayList<>();
    }

    public ArrayList<PatEnrInsuranceMetaItem> getInsurances() {
        if (getInstance().isValidInsuranceList()) {
            return getInstance().response.data.insurances;
        }

        return new ArrayList<>();
    }

    /**
     * Builds one AutoCompleteObject per insurance, copying planName into name along with id and
     * planType. The result is an empty list when there are no insurances.
     */
    public ArrayList<AutoCompleteObject> getInsurancesForAutoComplete() {
        ArrayList<AutoCompleteObject> listData = new ArrayList<>();

        if (getInstance().isValidInsuranceList()) {
            for (PatEnrInsuranceMetaItem item : getInsurances()) {
                AutoCompleteObject obj = AutoCompleteObject.getAutoCompleteObj();
                obj.name = item.planName;
                obj.id = item.id;
                obj.planType = item.planType;

                listData.add(obj);
            }
        }

        return listData;
    }

    /**
     * The validity checks below all require isDataValid() first, so a missing response or data
     * yields false rather than an exception.
     */
    public boolean isRaceValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.raceSorted);
    }

    public boolean isEthnicityValid() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.ethnicitySorted);
    }

    public boolean isValidInsuranceList() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.insurances);
    }

    public boolean isValidMedicalHistory() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.medicalHistory);
    }

    public boolean isValidFamilyHistory() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.familyHistory);
    }

    public boolean isValidRelations() {
        return isDataValid() && ListUtil.isValidList(getInstance().response.data.relations);
    }

    public boolean isValidSocialHistory() {
        return isDataValid() && getInstance().response.data.socialHistory != null;
    }

    public boolean isValidContactRelationships() {
        return isDataValid() && ListUtil.isValidArrayList(getInstance().response.data.contactRelationships);
    }

    /**
     * Top-level JSON envelope; the message is read from the "msg" key.
     */
    public static class Response {

        public String code;

        @SerializedName("msg")
        public String message;

        public HistoryMeta data;
    }

    /**
     * Payload of the metadata response; each list maps the snake_case JSON key named in its
     * annotation.
     */
    public static class HistoryMeta {

        @SerializedName("race_sorted")
        public ArrayList<InsUtilModel.Data> raceSorted;

        @SerializedName("ethnicity_sorted")
        public ArrayList<InsUtilModel.Data> ethnicitySorted;
        @SerializedName("medical_history")
        public ArrayList<MedFamHistoryModel> medicalHistory;
        @SerializedName("family_history")
        public ArrayList<MedFamHistoryModel> familyHistory;
        @SerializedName("insurances")
        public ArrayList<PatEnrInsuranceMetaItem> insurances;
        @SerializedName("relations")
        public ArrayList<String> relations;
        @SerializedName("social_history")
        public PatEnrSocialHistory socialHistory;
        @SerializedName("contact_relationship")
        public ArrayList<InsUtilModel.Data> contactRelationships;
    }

    /**
     * Groups the option lists for the three substance categories that getSpinnerData reads.
     */
    public static class PatEnrSocialHistory {
        @SerializedName("tobacco")
        public PatEnrSocialHistoryItem tobacco;
        @SerializedName("alcohol")
        public PatEnrSocialHistoryItem alcohol;
        @SerializedName("drugs")
        public PatEnrSocialHistoryItem drugs;
    }

    /**
     * Option lists for one category, each feeding one spinner through SpinnerUtil.getSpinnerData.
     */
    public static class PatEnrSocialHistoryItem {
        @SerializedName("status")
        public ArrayList<String> status;
        @SerializedName("type")
        public ArrayList<String> type;
        @SerializedName("frequency")
        public ArrayList<String> frequency;
    }

    /**
     * A title and value pair used for medical and family history entries. clone() copies both
     * String references through Object.clone.
     */
    public static class MedFamHistoryModel implements Cloneable {
        public String title;
        public String value;

        @Override
        public MedFamHistoryModel clone() {
            try {
                return (MedFamHistoryModel) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e); // won't happen
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MedFamHistoryModel that = (MedFamHistoryModel) o;
            return TextUtils.areTwoStringEqual(title, that.title) &&
                    TextUtils.areTwoStringEqual(value, that.value);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields that equals compares.
            return Objects.hashCode(title, value);
        }
    }
}
