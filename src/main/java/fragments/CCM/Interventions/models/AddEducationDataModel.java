/*
 * Holds the in-progress form for adding education items as one shared instance: the patient, the
 * ordering provider, the date and the selected search results. onClear replaces the shared
 * instance with a fresh one, so callers must fetch it again through getInstance after clearing.
 */
package fragments.CCM.Interventions.models;

import java.util.ArrayList;

import util.utilities.TextUtils;

public class AddEducationDataModel {

    private static AddEducationDataModel ourInstance = new AddEducationDataModel();

    public String id = "";
    public String pid;
    public String providerId;
    public String providerName;
    public String providerSpecialty = "";
    public String dateTime;
    public ArrayList<SearchEducation> mAddEducationList;

    public static AddEducationDataModel getInstance() {
        return ourInstance;
    }

    private AddEducationDataModel() {

    }

    /**
     * True only when at least one education item is selected; a null list counts as empty.
     */
    public boolean isValidEducation() {

        return (mAddEducationList != null && mAddEducationList.size() > 0);
    }

    public void onClear() {
        if (mAddEducationList != null)
            mAddEducationList.clear();

        ourInstance = null;
        ourInstance = new AddEducationDataModel();
    }

    /**
     * Reads providerId from whatever instance getInstance returns now, which may not be this
     * object.
     */
    public boolean isValidOrderingProvider() {
        return TextUtils.isValidValues(AddEducationDataModel.getInstance().providerId);
    }
}
