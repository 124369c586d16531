/*
 * Holds one shared set of share-data choices: the CCM and RPM flags, a flag for each section to
 * include, the chosen lab names, and start and end date strings for the eight sections that
 * ShareDataModel lists as allowing options.
 */
package fragments.CCM.sharedData.models;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class ShDataSelectionModel implements ClearAllModelsListener, Serializable {
  private static ShDataSelectionModel obj;

  public ArrayList<String> selectedLabs = new ArrayList<>();

  public boolean isCcm;
  public boolean isRpm;
  public String labStartDate;
  public String labEndDate;
  public String scrStartDate;
  public String scrEndDate;
  public String tracStartDate;
  public String tracEndDate;
  public String psySocStartDate;
  public String psySocEndDate;
  public String vitalStartDate;
  public String vitalEndDate;
  public String radStartDate;
  public String radEndDate;
  public String immStartDate;
  public String immEndDate;
  public String immRefStartDate;
  public String immRefEndDate;
  public boolean isPatInfInsurance, isMedications, isGoals, isTrackers
      , isScreenings, isPsychoSocial, isEvents, isProblems, isAllergy
      , isRadiology, isLabs, isEducation, isContact, isBarriers
      , isImmunization, isIntervention, isVitals, isGuidelines, isImmRef;

  /**
   * This constructor is private, so instances come only from getInstance or from Java
   * deserialization, which does not run it.
   */
  private ShDataSelectionModel() {

  }

  public static ShDataSelectionModel getInstance() {
    if (obj == null) {
      obj = new ShDataSelectionModel();
    }
    return obj;
  }

  /**
   * Nulls the static reference, so the next getInstance starts with every flag false, every date
   * null and no selected labs.
   */
  @Override
  public boolean onClearData() {
    if (obj != null) {
      obj = null;
    }
    return true;
  }

  /**
   * Makes the given object, such as a deserialized copy, the shared instance that getInstance
   * returns.
   */
  public void setList(ShDataSelectionModel list) {
    obj = list;
  }


}
