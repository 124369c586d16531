/*
 * Keeps problems parsed from dictation in one shared, process-wide instance, read from JSON
 * through Gson as Response, then Data, then InnerDataObject holding the problem list and a speech
 * id. getInstance creates an empty instance on first use; setList installs a loaded object in its
 * place, and onClearData drops it so the next getInstance starts empty again. The accessors all
 * read through getInstance(), so they see the current shared instance no matter which object they
 * are called on.
 */
package fragments.CCM.problems.ImportProblemsViaDictation.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ImportParsedProblemsModel implements Serializable, ClearAllModelsListener {

    private static final long serialVersionUID = 1L;
    /**
     * The shared instance; it is replaced by setList and set to null by onClearData.
     */
    private static ImportParsedProblemsModel _obj;

    private boolean isNoteParsed = false;

    public boolean isServiceDataLoaded;

    public Response response;

    /**
     * Every instance made through this constructor registers itself with BaseActivity to be told
     * when all models are cleared.
     */
    public ImportParsedProblemsModel() {
        response = new Response();

        BaseActivity.addClearDataListener(this);
    }

    public static ImportParsedProblemsModel getInstance() {
        if (_obj == null) {
            _obj = new ImportParsedProblemsModel();
        }
        return _obj;
    }

    /**
     * Called on any instance, it makes obj the shared one and marks it as loaded.
     */
    public void setList(ImportParsedProblemsModel obj) {
        _obj = obj;
        obj.isServiceDataLoaded = true;
    }

    @Override
    public boolean onClearData() {
        // The outgoing instance is marked not loaded before the reference is dropped, so code
        // still holding it can see that its data is stale.
        _obj.isServiceDataLoaded = false;
        _obj = null;
        return true;
    }


/*************************************Model Implementation*************************************/

    public class Response {
        public String msg, code;
        public Data data;
    }

    public class Data {
        public InnerDataObject data;
        public String error;
    }

    public class InnerDataObject {
        @SerializedName("problem_list")
        public ArrayList<ProblemData> problemsList;

        @SerializedName("speech_id")
        public String speechId;
    }

    /*************************************End of Model Implementation*************************************/

    public ProblemData getProblem(int position) {
        // Returns null when the data is invalid or the position is past the end; with 3 problems,
        // position 3 gives null.
        if (getInstance().isValidData() && position < getInstance().response.data.data.problemsList.size()) {
            return getInstance().response.data.data.problemsList.get(position);
        }

        return null;
    }

    /**
     * Marks every parsed problem as checked, and does nothing when there is no valid data.
     */
    public void tickAllChecks() {
        if (getInstance().isValidData()) {
            for (ProblemData problemData : getInstance().response.data.data.problemsList) {
                problemData.isChecked = true;
            }
        }
    }

    /**
     * Returns an empty string instead of null when there is no valid speech id.
     */
    public String getSpeechId() {
        if (getInstance().isValidSpeechId()) {
            return getInstance().response.data.data.speechId;
        }
        return "";
    }

    public boolean isValidData() {
        // Every level of the nested response must be present and the problem list must pass
        // ListUtil's validity check.
        return getInstance().response.data != null && getInstance().response.data.data != null && ListUtil.isValidList(getInstance().response.data.data.problemsList);
    }

    public boolean isValidSpeechId() {
        return getInstance().response.data != null && getInstance().response.data.data != null && TextUtils.isValidValues(getInstance().response.data.data.speechId);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The flag is kept on the shared instance, so it is reset when onClearData drops that
     * instance.
     */
    public boolean isNoteParsed() {
        return getInstance().isNoteParsed;
    }

    public void setNoteParsed(boolean isProcessed) {
        getInstance().isNoteParsed = isProcessed;
    }
}
