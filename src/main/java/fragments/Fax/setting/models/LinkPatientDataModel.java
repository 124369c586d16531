/*
 * Eagerly created single holder for the patient, document category and date picked while linking a
 * fax. The values stay until clearData resets them.
 */
package fragments.Fax.setting.models;

import models.Patient;

public class LinkPatientDataModel {

    private static LinkPatientDataModel ourInstance = new LinkPatientDataModel();

    public static LinkPatientDataModel getInstance() {
        return ourInstance;
    }

    private LinkPatientDataModel() {
    }


    public Patient selectedPatient;
    public DocumentCategoryModel.DocumentCategory selectedCategory;
    public String date;


    public void clearData() {
        selectedPatient = null;
        selectedCategory = null;
        // The date resets to an empty string, not null.
        date = "";
    }
}
