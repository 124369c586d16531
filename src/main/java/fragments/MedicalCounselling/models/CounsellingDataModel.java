/*
 * Holds one shared Gson-mapped counselling response (message, code, list of counselling items, and
 * meta carrying the counselling id) and offers validity checks and lookups on it. Callers install
 * a parsed instance with setList and read it through getInstance, which recreates an empty one if
 * onClearData has nulled it. The position-based checks all read the shared instance's data list.
 * The overloads taking a CounselingData look only at the item passed in.
 */
package fragments.MedicalCounselling.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.SearchEducation;

import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class CounsellingDataModel implements ClearAllModelsListener {

    /**
     * Created eagerly; setList replaces it, onClear resets it to an empty model and onClearData
     * nulls it.
     */
    private static CounsellingDataModel instance = new CounsellingDataModel();
    public Response response = new Response();

    public class Response {
        @SerializedName("msg")
        public String message;
        public ArrayList<CounselingData> data;
        public CounselingMeta meta;
        public String code;
        public boolean isEditing = false;    // To check is data editing or saving new
    }

    public class CounselingMeta {
        @SerializedName("counseling_id")
        public String counselingId;
    }

    public static class FormOptions {

        public String id;

        public String title;

        @SerializedName("is_selected")
        public String isSelected;
    }

    public static class CounselingData {
        private static final long serialVersionUID = 1L;

        public String id;
        public String title;
        public String notes;

        public String type;
        public String gender;

        public String formOptionValue;

        public String html;
        public String created;

        @SerializedName("radio_options")
        public ArrayList<FormOptions> radioOptions;

        @SerializedName("recommended_educations")
        public ArrayList<SearchEducation> recommendedEducations;
    }

    public static CounsellingDataModel getInstance() {
        if (instance == null)
            instance = new CounsellingDataModel();
        return instance;
    }

    private CounsellingDataModel() {
    }

    public void setList(CounsellingDataModel _obj) {
        CounsellingDataModel.instance = _obj;
    }

    /**
     * Unlike onClearData, this leaves a fresh empty instance in place at once.
     */
    public void onClear() {
        instance = null;
        instance = new CounsellingDataModel();
    }

    @Override
    public boolean onClearData() {
        // Leaves the instance null; the next getInstance call recreates an empty one.
        instance = null;
        return true;
    }

    /**
     * True only when the data list exists (it may be empty) and meta carries a counselling id that
     * TextUtils accepts.
     */
    public boolean isValidCounselingId() {
        return (getInstance().response.data != null
                && getInstance().response.meta != null
                && TextUtils.isValidValues(getInstance().response.meta.counselingId));
    }

    public boolean isValidData() {
        return (getInstance() != null && getInstance().response.data != null
                && !getInstance().response.data.isEmpty());
    }

    /**
     * Despite its name, this tests the formOptionValue of the item at the given position; position
     * must lie within the data list or get throws.
     */
    public boolean isValidRadioOptions(int position) {
        return (isValidData()
                && TextUtils.isValidValues(getInstance().response.data.get(position).formOptionValue));
    }

    public boolean isValidEducation(int position) {
        return (isValidData()
                && getInstance().response.data.get(position).recommendedEducations != null
                && !getInstance().response.data.get(position).recommendedEducations.isEmpty());
    }

    public boolean isValidEducation(CounselingData counselingData) {
        return (counselingData.recommendedEducations != null
                && !counselingData.recommendedEducations.isEmpty());
    }

    public boolean isValidRadioOptions(CounselingData counselingData) {
        return (counselingData.radioOptions != null && !counselingData.radioOptions.isEmpty());
    }

    /**
     * Returns the matching option's own id, so the stored casing wins: selOption "abc" against an
     * option id "ABC" yields "ABC". Returns an empty string when nothing matches or the checks
     * fail.
     */
    public String getSelectedOptionId(String selOption, int position) {
        if (isValidData() && isValidRadioOptions(position)) {
            for (FormOptions formOptions :
                    getInstance().response.data.get(position).radioOptions) {
                if(selOption.equalsIgnoreCase(formOptions.id)) {
                    return formOptions.id;
                }
            }
        }
        return "";
    }

    /**
     * Returns the title of the first option whose isSelected is "1" or "true" in any case, and an
     * empty string otherwise; later selected options are ignored.
     */
    public String getSelectedOptionValue(CounselingData counselingData) {
        if(isValidRadioOptions(counselingData)) {
            for (FormOptions formOptions :
                    counselingData.radioOptions) {
                if(formOptions.isSelected.equalsIgnoreCase("1") ||
                        formOptions.isSelected.equalsIgnoreCase("true")) {
                    return formOptions.title;
                }
            }
        }
        return "";
    }
}
