/*
 * Holds the doctor and nurse ids chosen for a patient's care team in a lazily created singleton;
 * onClearData drops it, so the next getInstance starts with both ids null.
 */
package fragments.Demographic.Caregivers.models;

import listener.ClearAllModelsListener;

public class PatientCareTeamSelectionModel implements ClearAllModelsListener {

  private static PatientCareTeamSelectionModel _instance;
  public String doctorId;
  public String nurseId;

  private PatientCareTeamSelectionModel() {
  }

  public static PatientCareTeamSelectionModel getInstance() {
    if (_instance == null) {
      _instance = new PatientCareTeamSelectionModel();
    }
    return _instance;
  }

  @Override
  public boolean onClearData() {
    _instance = null;
    return true;
  }
}
