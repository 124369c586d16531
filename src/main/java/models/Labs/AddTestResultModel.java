/*
 * Holds the values entered for one test result on a shared, lazily created instance. The validity
 * checks cover the test, result, range, flag, unit and notes. The instance is reset through
 * ClearAllModelsListener.onClearData.
 */
package models.Labs;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;

public class AddTestResultModel implements ClearAllModelsListener{

    private static AddTestResultModel _instance;

    public static AddTestResultModel getInstance(){
        if( _instance == null ){
            _instance = new AddTestResultModel();
        }
        return _instance;
    }

    public LabObservation test;
    public String result;
    public String rangeMin;
    public String rangeMax;
    public LabSettingsModel.LabOption flag;
    public LabSettingsModel.LabOption unite;
    public String fileId;
    public String fileName;
    public String notes;

    public boolean isValidFlag(){
        return flag != null ;
    }

    public boolean isValidUnite(){
        return unite != null;
    }

    public boolean isValidTest(){
        // A test object without an id is treated as not chosen.
        return test != null && test.id != null;
    }
    public boolean isValidResult(){
        return result != null && !result.trim().isEmpty();
    }

    public boolean isValidRange(){
        // Both bounds must be present. A single min or max makes the range invalid, although each
        // bound can still be checked on its own.
        return isValidMinRange() && isValidMaxRange();
    }

    public boolean isValidMinRange(){
        return TextUtils.isTextValid(rangeMin);
    }

    public boolean isValidMaxRange(){
        return TextUtils.isTextValid(rangeMax);
    }

    @Override
    public boolean onClearData() {
        // Replaces the shared instance with an empty one, so later getInstance() calls see no
        // test, result or range. It always returns true.
        _instance = null;
        _instance = new AddTestResultModel();
        return true;
    }

    public boolean isValidNotes() {
        // Any non-null note is accepted, including an empty one. This differs from result, which
        // must be non-blank after trimming.
        return notes != null;
    }
}
