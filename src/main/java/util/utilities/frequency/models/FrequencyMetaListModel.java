/*
 * Caches the frequency option lists (types, intervals, cutoffs, dose criteria) from a server
 * response in one shared object, and translates between option ids and display titles. getInstance
 * creates the shared object lazily, and the constructor registers it with BaseActivity's
 * clear-data listeners. onClearData drops it so the next call starts empty, and setList swaps in a
 * parsed object. Every check and lookup reads through getInstance() rather than this, so a call on
 * any reference sees the current shared object. A lookup returns an empty string when its list is
 * missing, fails Util.isValidList or has no match.
 */
package util.utilities.frequency.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.Util;

public class FrequencyMetaListModel implements ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the first getInstance call, and is null again after onClearData.
     */
    private static FrequencyMetaListModel instance = null;

    public boolean isServiceDataLoaded;

    public Response response;

    private FrequencyMetaListModel() {
        // Each object built by getInstance registers itself, so the fresh object created after a
        // clear is registered as well.
        BaseActivity.addClearDataListener(this);
    }

    public static FrequencyMetaListModel getInstance() {
        if (instance == null) instance = new FrequencyMetaListModel();

        return instance;
    }

    @Override
    public boolean onClearData() {
        // Only the static reference is dropped, so the next getInstance call starts from an empty
        // object with no response.
        instance = null;
        return true;
    }

    public void setList(FrequencyMetaListModel frequencyMetaListModelModel) {
        // Replaces the shared object with the given one, no matter which instance this is called
        // on.
        instance = frequencyMetaListModelModel;
    }

    public boolean isDataValid() {
        // Common guard for the list checks below: both the response and its data must be non-null.
        return getInstance().response != null && getInstance().response.data != null;
    }

    public boolean isTypesDataValid() {
        // Each of these four checks guards the lookups for one list; Util.isValidList decides
        // whether that list is usable.
        return isDataValid() && Util.isValidList(getInstance().response.data.typesList);
    }

    public boolean isIntervalsDataValid() {
        return isDataValid() && Util.isValidList(getInstance().response.data.intervalsList);
    }

    public boolean isCutoffDataValid() {
        return isDataValid() && Util.isValidList(getInstance().response.data.cutoffList);
    }

    public boolean isDoseCriteriaDataValid() {
        return isDataValid() && Util.isValidList(getInstance().response.data.doseCriteriaList);
    }

    public String getFrequencyTypeTitleFromKey(String optionId) {
        if (isTypesDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.typesList) {
                // Ids are compared ignoring case, and if ids repeat the first matching entry wins.
                if (spinnerItemModel.optionId.equalsIgnoreCase(optionId))
                    return spinnerItemModel.title;
            }
        }
        return "";
    }

    public String getFrequencyIntervalTitleFromKey(String optionId) {
        if (isIntervalsDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.intervalsList) {
                if (spinnerItemModel.optionId.equalsIgnoreCase(optionId))
                    return spinnerItemModel.title;
            }
        }
        return "";
    }

    public String getCutoffTitleFromKey(String optionId) {
        if (isCutoffDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.cutoffList) {
                if (spinnerItemModel.optionId.equalsIgnoreCase(optionId))
                    return spinnerItemModel.title;
            }
        }

        return "";
    }

    public String getCutoffKeyFromTitle(String title) {
        if (isCutoffDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.cutoffList) {
                // Reverse lookup that matches on the title, again ignoring case, and returns the
                // first matching entry's option id.
                if (spinnerItemModel.title.equalsIgnoreCase(title))
                    return spinnerItemModel.optionId;
            }
        }

        return "";
    }

    public String getFrequencyTypeKeyFromTitle(String title) {
        if (isTypesDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.typesList) {
                if (spinnerItemModel.title.equalsIgnoreCase(title))
                    return spinnerItemModel.optionId;
            }
        }
        return "";
    }

    public String getFrequencyIntervalKeyFromTitle(String title) {
        if (isIntervalsDataValid()) {
            for (SpinnerItemModel spinnerItemModel : getInstance().response.data.intervalsList) {
                if (spinnerItemModel.title.equalsIgnoreCase(title))
                    return spinnerItemModel.optionId;
            }
        }
        return "";
    }

    public String getDoseOptionTitleFromKey(String optionId) {
        // String concatenation turns a null key into the text "null", so the comparison below
        // never receives null.
        optionId = optionId + "";

        if (isDoseCriteriaDataValid()) {
            for (SpinnerItemModel spinnerItemModel : FrequencyMetaListModel.getInstance().response.data.doseCriteriaList) {
                // Entries whose id fails TextUtils.isValidValues are skipped before the
                // comparison.
                if (TextUtils.isValidValues(spinnerItemModel.optionId) &&
                        spinnerItemModel.optionId.equalsIgnoreCase(optionId)) {
                    // The title is passed through TextUtils.getValidText before it is returned.
                    return TextUtils.getValidText(spinnerItemModel.title);
                }
            }

        }
        return "";
    }

    /**
     * Top-level response envelope; the JSON "msg" field maps to message.
     */
    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public FrequencyData data;
    }

    /**
     * Payload holding the four option lists, each read from its own JSON key.
     */
    public static class FrequencyData {
        public String key;
        public String title;
        @SerializedName("intervals")
        public ArrayList<SpinnerItemModel> intervalsList;
        @SerializedName("types")
        public ArrayList<SpinnerItemModel> typesList;
        @SerializedName("cutoff")
        public ArrayList<SpinnerItemModel> cutoffList;
        @SerializedName("dose_criteria")
        public ArrayList<SpinnerItemModel> doseCriteriaList;
    }
}
