/*
 * Holds the draft of one procedure result in a single shared instance created when the class
 * loads. The draft covers health conditions, result text, notes, date, provider, files, remarks,
 * status and attachments. The isValid methods check single fields before use. onClear replaces the
 * instance with a blank one, so callers must fetch getInstance again to see the cleared state.
 */
package fragments.ProcedureOrders.model;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.problems.models.ProblemData;
import fragments.Inbox.FileAttachmentModel;

import java.util.ArrayList;

public class AddProcedureResultModel {


    private static AddProcedureResultModel ourInstance = new AddProcedureResultModel();

    public ArrayList<ProblemData> selectedHealthCond;
    public String result;
    public String notes;
    /**
     * Gson reads and writes this field under the key result_date.
     */
    @SerializedName("result_date")
    public String resultDate;
    public RadiologyProvider assignedTo = new RadiologyProvider();
    public ArrayList<ResultFile> files;
    public ArrayList<ResultRemarks> remarks;
    public MetaKeyValue status;
    public String radiologyDate;
    public String id;
    public String testId;


    public ArrayList<FileAttachmentModel> mAttachmentList = new ArrayList<>();


    private AddProcedureResultModel() {

    }

    public boolean isValidHealthConditions() {
        return selectedHealthCond != null && !selectedHealthCond.isEmpty();
    }

    /**
     * Any non-null key passes, even an empty one.
     */
    public boolean isValidStatus() {
        return status != null && status.key != null;
    }

    /**
     * Checks the same assignedTo field as isValidAssignTo, with the same rule: only a non-null id
     * is needed.
     */
    public boolean isValidRenderingProvider() {
        return assignedTo != null && assignedTo.id != null;
    }

    public boolean isValidAssignTo() {
        return assignedTo != null && assignedTo.id != null;
    }

    public boolean isValidDate() {
        return resultDate != null && !resultDate.isEmpty();
    }

    public static AddProcedureResultModel getInstance() {
        return ourInstance;
    }

    public void onClear() {
        ourInstance = null;
        ourInstance = new AddProcedureResultModel();
    }
}
