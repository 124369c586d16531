/*
 * Keeps one shared copy of the patient preferences response: a data object with data-sharing and
 * immunization settings, plus a "meta" list of reminder-recall options. The isValid methods check
 * the chain from the shared instance downward before the lookups walk it. Besides the parsed data,
 * the model owns a fixed two-entry list of data-protection choices that is built on demand.
 * getProtectionDataObjectByOptionId searches only that list, so it returns null until
 * getDataProtectionSpList has filled it on the shared instance.
 */
package fragments.Demographic.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DemographicPreferencesModel extends BaseModel {

    private static DemographicPreferencesModel instance;
    public Response response;
    /**
     * Not filled from JSON; getDataProtectionSpList builds it lazily, and it is lost whenever
     * setList installs another object.
     */
    private ArrayList<DataProtectionIndicator> dataProtectionSpList;

    public static DemographicPreferencesModel getInstance() {
        if (instance == null) {
            instance = new DemographicPreferencesModel();
        }
        return instance;
    }

    /**
     * Swaps the shared instance for obj; the new object is not marked loaded, and its protection
     * list starts empty.
     */
    public void setList(DemographicPreferencesModel obj) {
        instance = obj;
    }

    public boolean isValidData() {
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isValidPrefData() {
        return isValidData() && getInstance().response.data.prefData != null;
    }

    public boolean isValidReminderList() {
        // Builds on isValidData, so response.data is known to be non-null before the list is
        // checked.
        return isValidData() && ListUtil.isValidArrayList(getInstance().response.data.reminderRecallList);
    }

    public class Response {

        @SerializedName("msg")
        public String message;
        public String code;
        public Data data;

    }

    public class Data {

        @SerializedName("meta")
        public ArrayList<ReminderRecall> reminderRecallList;

        @SerializedName("data")
        public PrefData prefData;

        /**
         * Starts the list empty so that a constructed Data never holds a null list; a "meta" key
         * in the JSON replaces it.
         */
        public Data() {
            reminderRecallList = new ArrayList<>();
        }
    }

    public class PrefData {

        public String pid;
        @SerializedName("immunization_effective_date")
        public String immunizationEffectiveDate;
        @SerializedName("share_data_effective_date")
        public String shareDataEffectiveDate;
        @SerializedName("registry_active_date")
        public String registryActiveDate;
        @SerializedName("immunization_reminder")
        public String immunizationReminder;
        @SerializedName("share_data")
        public String shareData;
    }


    public static class DataProtectionIndicator {

        public String title;
        public String message;
        public String optionId;


        @Override
        public String toString() {
            return title;
        }

        public DataProtectionIndicator(String title, String message, String optionId) {
            this.title = title;
            this.message = message;
            this.optionId = optionId;
        }
    }

    public static class ReminderRecall {

        public String id;

        @SerializedName("parent_id")
        public String parentId;

        @SerializedName("option_id")
        public String optionId;

        public String title;
        public String notes;
        public String active;

        @Override
        public String toString() {
            return title;
        }
    }

    public ArrayList<DataProtectionIndicator> getDataProtectionSpList() {
        // The list is rebuilt only when ListUtil judges it not valid, so repeated calls return the
        // same list object.
        if (!ListUtil.isValidArrayList(dataProtectionSpList)) {
            dataProtectionSpList = new ArrayList<>();
            // Option "0" means do not share, and option "1" below means sharing is allowed; these
            // ids are what the lookup matches.
            dataProtectionSpList.add(new DataProtectionIndicator("Yes, do not share the data",

                    "Client (or guardian) has indicated that the information shall be protected. (Do not share data)", "0"));

            dataProtectionSpList.add(new DataProtectionIndicator("No, share the data",
                    "It is not necessary to protect data from other clinicians. Client (or guardian) has indicated that the information does not need to be protected. (Sharing is OK)", "1"));
        }
        return dataProtectionSpList;
    }

    public DataProtectionIndicator getProtectionDataObjectByOptionId(String optionId) {

        // Reads the shared instance's list, not this one's; for example, after
        // getDataProtectionSpList has run on the shared instance, "1" returns the "No, share the
        // data" entry and any id other than "0" or "1" returns null.
        if (TextUtils.isValidValues(optionId) && ListUtil.isValidArrayList(getInstance().dataProtectionSpList)) {
            for (DataProtectionIndicator indicator : getInstance().dataProtectionSpList) {
                if (TextUtils.areTwoStringEqual(indicator.optionId, optionId)) {
                    return indicator;
                }
            }
        }
        return null;
    }

    public ReminderRecall getReminderRecallObjectByOptionId(String optionId) {
        if (TextUtils.isValidValues(optionId) && isValidReminderList()) {
            // Returns the first entry whose optionId equals the argument, or null when the id is
            // not valid, the list is not valid, or nothing matches.
            for (ReminderRecall reminderRecall : getInstance().response.data.reminderRecallList) {
                if (TextUtils.areTwoStringEqual(reminderRecall.optionId, optionId)) {
                    return reminderRecall;
                }
            }
        }
        return null;
    }

}
