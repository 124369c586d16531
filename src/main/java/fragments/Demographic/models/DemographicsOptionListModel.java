/*
 * Builds the list of demographics menu options. Entries gated by permissions in GlobalACLModel
 * come first, followed by three entries that always appear. One list object is kept and refilled
 * on every call.
 */
package fragments.Demographic.models;

import fragments.ACL.GlobalACLModel;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;

public class DemographicsOptionListModel {

    private static DemographicsOptionListModel instance;
    /**
     * Reused across calls, so a caller holding an earlier return value sees it refilled by the
     * next call.
     */
    private ArrayList<DemographicsOptionData> mDemographicsOptionDataList = new ArrayList<>();

    public static DemographicsOptionListModel getInstance() {
        if (instance == null) {
            instance = new DemographicsOptionListModel();
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getInstance starts with an empty list.
     */
    public void clearModelData () {
        instance = null;
    }

    public ArrayList<DemographicsOptionData> getDemographicsOptionDataList(boolean isPatientActive) {
        // Clearing first keeps options from repeating across calls.
        mDemographicsOptionDataList.clear();


        // Each gated entry requires the demographics ACL to be present and its view flag to equal
        // 1.
        if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().insuranceView == 1) {

            mDemographicsOptionDataList.add(new DemographicsOptionData("Insurances", "default"));
        }

        if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().contactView == 1) {

            mDemographicsOptionDataList.add(new DemographicsOptionData("Support Contacts", "default"));
        }
        if (GlobalACLModel.getInstance().getDemographics() != null && GlobalACLModel.getInstance().getDemographics().consentView == 1) {
            mDemographicsOptionDataList.add(new DemographicsOptionData("Consents", "default"));
        }

        if(GlobalACLModel.getInstance().isCareGiverView())
            mDemographicsOptionDataList.add(new DemographicsOptionData("Care Givers", "default"));

        // Example: an active patient with no ACL flags set gets Mark Inactive in red, then Active
        // Inactive History and Preferences; an inactive patient gets Mark Active in default
        // instead.
        String title = isPatientActive ? "Mark Inactive" : "Mark Active";
        String color = isPatientActive ? "red" : "default";
        mDemographicsOptionDataList.add(new DemographicsOptionData(title, color));
        mDemographicsOptionDataList.add(new DemographicsOptionData("Active Inactive History", "default"));
        mDemographicsOptionDataList.add(new DemographicsOptionData("Preferences", "default"));

        return mDemographicsOptionDataList;
    }

    public boolean isValidOptionList () {
        // Reflects only the most recent build of the list.
        return ListUtil.isValidList(mDemographicsOptionDataList);
    }
}
