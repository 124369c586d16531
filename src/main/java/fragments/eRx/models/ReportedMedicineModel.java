/*
 * Process-wide, lazily created holder for a list of reported medicines. getInstance creates it,
 * setList installs a parsed model, and onClearData discards it so that the next access starts
 * empty. Each medicine carries several drug identifiers, a display name, and its schedule in both
 * raw and formatted form.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ReportedMedicineModel implements Serializable, ClearAllModelsListener {
    private static ReportedMedicineModel _obj;
    private static final long serialVersionUID = 1L;

    public Response response = new Response();

    private ReportedMedicineModel() {

    }

    public static ReportedMedicineModel getInstance() {
        if (_obj == null) {
            _obj = new ReportedMedicineModel();
        }
        return _obj;
    }

    public void setList(ReportedMedicineModel obj) {
        _obj = obj;

    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        /**
         * Starts as an empty list, so a fresh singleton can be iterated without a null check.
         */
        public ArrayList<ReportedMedicine> data = new ArrayList<>();

    }

    /**
     * Static, so Gson can build each entry with the implicit no-argument constructor. That means
     * field initializers such as isPast run for every entry.
     */
    public static class ReportedMedicine {

        @SerializedName("RxCUI")
        public String rxCUI;

        @SerializedName("LexiCompSynonymId")
        public String synonymId;

        @SerializedName("LexiCompDrugId")
        public String drugId;

        @SerializedName("RxNorm")
        public String rxNorm;

        @SerializedName("DisplayName")
        public String displayName;

        @SerializedName("Schedule")
        public String schedule;

        /**
         * The raw schedule and its formatted text come from separate keys and may differ.
         */
        @SerializedName("FormatedSchedule")
        public String scheduleStr;

        /**
         * It has no SerializedName, so Gson reads it from the key "isPast". It keeps 0 when that
         * key is absent.
         */
        public int isPast = 0;
    }
}
