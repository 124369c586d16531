/*
 * Holds the parsed review-history response as a lazily created singleton and answers questions
 * about it. Creating the instance registers it with BaseActivity, so onClearData can drop it; the
 * next getInstance then builds and registers a new one. setList swaps in another instance. The
 * validity checks always read whichever instance is current rather than the object they are called
 * on.
 */
package fragments.ReviewOfSystems.ROS.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class PatientReviewDataModel implements ClearAllModelsListener {

    public Response response = new Response();
    private static PatientReviewDataModel _instance;

    /**
     * static method to create instance of Singleton class
     */
    public static PatientReviewDataModel getInstance() {
        if (_instance == null) {
            _instance = new PatientReviewDataModel();
        }
        return _instance;
    }

    private PatientReviewDataModel() {
        BaseActivity.addClearDataListener(this);
    }

    /**
     * Replaces the singleton itself, so later getInstance calls return _obj.
     */
    public void setList(PatientReviewDataModel _obj) {
        _instance = _obj;
    }

    @Override
    public boolean onClearData() {
        _instance = null;
        return true;
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<RosReviewedData> data;
    }

    public boolean isValidData() {
        return (PatientReviewDataModel.getInstance().response.data != null && !PatientReviewDataModel.getInstance().response.data.isEmpty());
    }

    /**
     * Returns "" unless the current response has data and the given record has filled entries. In
     * that case it returns the title of the first entry, e.g. entries titled A and B give A.
     */
    public String getReviewedItemTitle(RosReviewedData rosReviewedData) {
        String titleText = "";
        if (isValidData() && rosReviewedData.rosFilledData != null && rosReviewedData.rosFilledData.size() > 0) {
            titleText = rosReviewedData.rosFilledData.get(0).title;
        }
        return  titleText;
    }

    public boolean isValidFirstItemData() {
        return isValidData() && PatientReviewDataModel.getInstance().response.data.get(0).rosFilledData != null && PatientReviewDataModel.getInstance().response.data.get(0).rosFilledData.size() > 0;
    }

    public boolean isValidChildData(ROSData rosData) {
        return isValidData() && rosData.childList != null && rosData.childList.size() > 0;
    }

    /**
     * Takes the id of the first reviewed record only, and returns "" when the list is empty or
     * that id is null.
     */
    public String getReviewId() {
        String reviewId = "";
        if (isValidData() && PatientReviewDataModel.getInstance().response.data.get(0).id != null) {
            reviewId = PatientReviewDataModel.getInstance().response.data.get(0).id;
        }
        return reviewId;
    }
}
