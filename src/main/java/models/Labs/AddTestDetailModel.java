/*
 * Holds the detail fields for a single test on one shared, lazily created instance. Each isValid
 * method reports whether one field has been filled in. Because the class implements
 * ClearAllModelsListener, onClearData can reset the instance to an empty one.
 */
package models.Labs;

import fragments.CCM.problems.models.ProblemData;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Labs.models.LabQuestionModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddTestDetailModel implements ClearAllModelsListener{

    /**
     * The option-type checks test only presence, so any chosen LabOption counts as valid.
     */
    public boolean isValidDiet(){
        return diet != null;
    }
    public boolean isValidCollectedAt(){
        return collectedAt != null;
    }
    public boolean isValidUrgency(){
        return urgency != null;
    }
    public boolean isValidSpecimen(){
        return specimen != null;
    }
    public boolean isValidUnite(){
        return unite != null;
    }
    public boolean isValidVolume(){
        // The value is trimmed first, so a volume made only of whitespace is invalid. The two
        // instruction checks below follow the same rule.
        return volume != null && !volume.trim().isEmpty();
    }

    public boolean isValidPatientInstructions(){
        return patientInstructions != null && !patientInstructions.trim().isEmpty();
    }

    public boolean isValidTestInstructions(){
        return testInstructions != null && !testInstructions.trim().isEmpty();
    }

    public boolean isValidSelectedHealthCond(){
        return ListUtil.isValidList(selectedHealthCond);
    }

    public boolean isValidSpecimenDate() {
        return TextUtils.isTextValid(specimenDate);
    }

    /**
     * The constructor is public here, so code can build other instances apart from this shared
     * one.
     */
    private static AddTestDetailModel _instance;

    public static AddTestDetailModel getInstance(){
        if( _instance == null ){
            _instance = new AddTestDetailModel();
        }
        return _instance;
    }

    public LabSettingsModel.LabOption diet;
    public LabSettingsModel.LabOption collectedAt;
    public LabSettingsModel.LabOption urgency;
    public String volume;
    public LabSettingsModel.LabOption specimen;
    public LabSettingsModel.LabOption unite;
    public String patientInstructions;
    public String testInstructions;
    public ArrayList<LabQuestionModel> questions;
    public ArrayList<ProblemData> selectedHealthCond;
    public String specimenDate;

    @Override
    public boolean onClearData() {
        // Clearing replaces the shared instance with a blank one. It always returns true.
        _instance = null;
        _instance = new AddTestDetailModel();
        return true;
    }
}
