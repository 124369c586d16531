/*
 * Holds the shared in-progress values for a test result: status, comments, date/time, remarks,
 * assignee, result rows, accession number, files and one attachment. Each isValid* method tells
 * the caller whether one field is ready to use. The private constructor means getInstance is the
 * only way to get the object, and onClear swaps in a fresh empty one so later reads start from
 * nulls.
 */
package models.Labs;

import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.CCM.Interventions.radiology.ResultRemarks;

import java.util.ArrayList;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class TestResultDataModel {
    /**
     * A LabOption, so its key is the value that counts as chosen; see isValidStatus.
     */
    public LabSettingsModel.LabOption status;
    public String comments;
    public String dateTime;
    public ArrayList<ResultRemarks> remarks;
    private static TestResultDataModel _instance;
    public RadiologyProvider assignTo;
    public ArrayList<LabTestResult> results;
    public String accessionNumber;
    public ArrayList<ResultFile> resultFiles;
    /**
     * fileId, fileName and mimeType describe a single attachment, separate from the resultFiles
     * list.
     */
    public String fileId;
    public String fileName;
    public String mimeType;

    public static TestResultDataModel getInstance() {
        if (_instance == null) _instance = new TestResultDataModel();
        return _instance;
    }

    public boolean isValidStatus() {
        return status != null && status.key != null;
    }

    public boolean isValidResults() {
        return ListUtil.isValidArrayList(results);
    }

    public boolean isValidAccessionNumber() {
        // Only a null check, so an empty accession number counts as valid.
        return accessionNumber != null;
    }

    public boolean isValidRemarks() {
        return ListUtil.isValidArrayList(remarks);
    }

    public boolean isValidComments() {
        // Accepts an empty string, unlike isValidDateTime, which also requires
        // TextUtils.isTextValid.
        return comments != null;
    }

    public boolean isValidDateTime() {
        return dateTime != null && TextUtils.isTextValid(dateTime);
    }

    public boolean isValidAssignTo() {
        // Rejects a missing assignee, a null id and the id "0". For example, an assignee with id
        // "0" returns false, while id "15" returns true.
        return assignTo != null && assignTo.id != null &&
                !assignTo.id.equalsIgnoreCase("0");
    }

    public boolean isValidResultFiles() {
        return ListUtil.isValidArrayList(resultFiles);
    }

    public boolean isValidAttachment() {
        return fileId != null && TextUtils.isTextValid(fileId);
    }

    private TestResultDataModel() {
    }

    public void onClear() {
        _instance = null;
        // Resets every field at once by replacing the whole object.
        _instance = new TestResultDataModel();
    }
}
