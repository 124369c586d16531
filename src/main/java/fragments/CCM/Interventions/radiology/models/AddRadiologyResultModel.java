/*
 * Holds the form state for adding a radiology result in one shared instance, with checks for
 * whether each required field has been filled in. Screens read and write its public fields through
 * getInstance(). onClear() swaps in a fresh instance, so a reference fetched before the clear
 * still points at the old data.
 */
package fragments.CCM.Interventions.radiology.models;

import com.google.gson.annotations.SerializedName;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.ResultRemarks;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.problems.models.ProblemData;
import fragments.Inbox.FileAttachmentModel;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AddRadiologyResultModel {

    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static AddRadiologyResultModel ourInstance = new AddRadiologyResultModel();

    public ArrayList<ResultRemarks> remarks;
    public ArrayList<FileAttachmentModel> mAttachmentList;
    public ArrayList<ProblemData> selectedHealthCond;
    public String notes;
    public MetaKeyValue status;
    public RadiologyProvider assignedTo;
    public String accNumber;
    public String result;
    public String testId;
    public String id;
    public String testNotes;
    @SerializedName("result_date")
    public String resultDate;

    public String radiologyDate;

    /**
     * Starts with an empty attachment list and an empty provider, so assignedTo is not null on a
     * fresh instance and the checks below depend on its id.
     */
    private AddRadiologyResultModel() {
        mAttachmentList = new ArrayList<>();
        assignedTo = new RadiologyProvider();
    }

    public static AddRadiologyResultModel getInstance() {
        return ourInstance;
    }

    public boolean isValidHealthConditions() {
        return selectedHealthCond != null && !selectedHealthCond.isEmpty();
    }

    public boolean isValidStatus() {
        return status != null && status.key != null;
    }

    /**
     * Applies the same test as isValidAssignTo: the assigned provider must exist and have a
     * non-null id.
     */
    public boolean isValidRenderingProvider() {
        return assignedTo != null && assignedTo.id != null;
    }

    public boolean isValidAssignTo() {
        return assignedTo != null && assignedTo.id != null;
    }

    /**
     * An empty string counts as missing; a string of spaces passes.
     */
    public boolean isValidDate() {
        return resultDate != null && !resultDate.isEmpty();
    }

    public boolean isValidAccNumber() {

        return TextUtils.isValidValues(accNumber);
    }

    /**
     * Can be called on any instance but resets the static one, so callers must call getInstance()
     * again to see the cleared state.
     */
    public void onClear() {
        ourInstance = null;
        ourInstance = new AddRadiologyResultModel();
    }
}
