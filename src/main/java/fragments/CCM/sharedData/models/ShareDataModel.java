/*
 * Defines the sections a user can choose to share, with their display titles, and keeps one shared
 * list of ShareData rows built from them. initDataList fills that list once and derives each row's
 * request parameter from its title, while isAllowedOption decides which titles take the ~1 suffix.
 * Rows carry the selection, the all-or-range choice, dates and labs until clearModel empties the
 * list and drops the instance.
 */
package fragments.CCM.sharedData.models;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class ShareDataModel {
  private static ShareDataModel instance;

  public static String CCM_SUMMARY_KEY = "ccm_summary";
  public static final String PATIENT_INFORMATION_INSURANCES = "Patient Information & Insurances";
  public static final String MEDICATIONS_TITLE = "Medications";
  public static final String GOALS_TITLE = "Goals";
  public static final String GUIDELINES_TITLE = "Guidelines";
  public static final String TRACKERS_TITLE = "Trackers";
  public static final String SCREENINGS_TITLE = "Screenings";
  public static final String PSYCHO_SOCIAL_TITLE = "Psycho_social";
  public static final String EVENTS_TITLE = "Events";
  public static final String PROBLEMS_TITLE = "Problems";
  public static final String ALLERGY_TITLE = "Allergy";
  public static final String RADIOLOGY_TITLE = "Radiology";
  public static final String LABS_TITLE = "Labs";
  public static final String EDUCATION_TITLE = "Education";
  public static final String CONTACT_TITLE = "Contact";
  public static final String BARRIERS_TITLE = "Barriers";
  public static final String INTERVENTIONS_TITLE = "Interventions";
  public static final String IMMUNIZATION_TITLE = "Immunization";
  public static final String IMMUNIZATION_REF_TITLE = "Immunization Refusal";
  public static final String VITALS_TITLE = "Vitals";
  public static final String CCM_SUMMARY_TITLE = "CCM Summary";

  /**
   * isAllowedOption matches these titles exactly and case-sensitively, and only they get the ~1
   * suffix in their parameter value.
   */
  private static final String[] ALLOW_OPTIONS_TITLES = new String[]{LABS_TITLE, TRACKERS_TITLE
      , SCREENINGS_TITLE , PSYCHO_SOCIAL_TITLE, VITALS_TITLE, IMMUNIZATION_TITLE
      , IMMUNIZATION_REF_TITLE, RADIOLOGY_TITLE};

  /**
   * The order here fixes the order of rows in dataList.
   */
  private final String[] dataTitles = new String[]
      {
          PATIENT_INFORMATION_INSURANCES,
          MEDICATIONS_TITLE,
          GOALS_TITLE,
          GUIDELINES_TITLE,
          TRACKERS_TITLE,
          SCREENINGS_TITLE,
          PSYCHO_SOCIAL_TITLE,
          EVENTS_TITLE,
          PROBLEMS_TITLE,
          ALLERGY_TITLE,
          RADIOLOGY_TITLE,
          LABS_TITLE,
          EDUCATION_TITLE,
          CONTACT_TITLE,
          BARRIERS_TITLE,
          INTERVENTIONS_TITLE,
          IMMUNIZATION_TITLE,
          IMMUNIZATION_REF_TITLE,
          VITALS_TITLE,
          CCM_SUMMARY_TITLE
      };

  public boolean isCcm;
  public boolean isRpm;

  public ArrayList<ShareData> dataList = new ArrayList<>();

  /**
   * Returns the array itself, so writes into it change the titles that a later initDataList uses.
   */
  public String[] getShareDataTitleList() {
    return dataTitles;
  }

  public static ShareDataModel getInstance() {
    if (instance == null) {
      instance = new ShareDataModel();
    }
    return instance;
  }

  /**
   * Runs only while the list is empty, so repeat calls add no duplicates. Each title is
   * lowercased, with ~1 added for allowed options: Labs becomes labs~1, Medications becomes
   * medications, and Patient Information & Insurances keeps its spaces and ampersand as patient
   * information & insurances.
   */
  public void initDataList() {
    if (getInstance().dataList.isEmpty()) {
      for (String dataTitle : dataTitles) {
        ShareData data = new ShareData();
        data.dataTitle = dataTitle;
        if (isAllowedOption(dataTitle)) {
          data.paramValue = dataTitle.toLowerCase() + "~1";
        } else {
          data.paramValue = dataTitle.toLowerCase();
        }
        getInstance().dataList.add(data);
      }
    }
  }

  /**
   * Empties the list before dropping the instance, so code still holding the old instance or its
   * list sees it empty.
   */
  public static void clearModel() {
    if (instance != null) {
      instance.dataList.clear();
      instance = null;
    }
  }

  /**
   * Returns false without scanning when the input fails TextUtils.isValidValues.
   */
  public boolean isAllowedOption(String strOption) {
    if (TextUtils.isValidValues(strOption)) {
      for (String allowedOption : ALLOW_OPTIONS_TITLES) {
        if (allowedOption.equals(strOption)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * isAll starts true, while the other flag starts false and the strings start null.
   */
  public static class ShareData {
    public String dataTitle;
    public String paramValue;
    public boolean isSelected;
    public boolean isAll = true;
    public String startDate;
    public String endDate;
    public String labs;
  }
}
