/*
 * Requests review-of-systems and physical-exam data for a patient or encounter. Reads fill ROS,
 * review-list, reviewed-ROS or PE-list models, or a model the caller supplies. Writes go out as
 * string forms or, for physical exam saves, as a JSON body. Every URL starts from a Urls template
 * formatted with the user token.
 */
package services;

import android.app.Activity;

import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamListModel;
import fragments.ReviewOfSystems.ROS.model.PatientReviewDataModel;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;

import java.util.HashMap;

import models.GeneralModel;
import models.PatientReviewListModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientReviewService extends BaseService {

    public PatientReviewService(Activity act) {
        super(act);
    }

    /**
     * Template slots run token, id, encounter, is_ros, and is_ros is passed through as text.
     */
    public void getPatientReviewData(String id, String encounter, String is_ros, CallBack callback, boolean prog) {
        get(String.format(Urls.patientReviewDataUrl(), AppData.getUserToken(), id, encounter, is_ros), callback,
                ROSDataModel.getInstance(), prog);
    }

    public void getPatientReviewList(String id, String encounter_id, CallBack callback, boolean prog) {
        get(String.format(Urls.getPatientROSUrl(), AppData.getUserToken(), id, encounter_id), callback,
                PatientReviewListModel.getInstance(), prog);
    }

    public void saveReviewData(HashMap<String, String> map, CallBack callBack, boolean prog) {
        post(String.format(Urls.patientReviewSaveUrl(), AppData.getUserToken()), map, callBack,
                GeneralModel.getInstance(), prog);
    }

    /**
     * The caller passes in the reply model instead of a fixed singleton, so this endpoint can fill
     * whichever PE model the caller needs. The template order is token, systemId, then pid.
     */
    public void getPESystemList(String pid, String systemId, String typeId, Object obj,CallBack callback, boolean prog) {
        String urlString = String.format(Urls.getPESystemUrl(), AppData.getUserToken(), systemId, pid);
        // The id query parameter is appended only when TextUtils.isValidValues accepts typeId;
        // otherwise the URL stays as formatted.
        if (TextUtils.isValidValues(typeId)) {
            urlString = urlString + "&id=" + typeId;
        }
        get(urlString,
                callback, obj, prog);
    }

    /**
     * This is the only JSON body in this class; the other writes send string form maps.
     */
    public void performPESaveCall(JSONObject params, CallBack callback, boolean prog) {
        postWithJson(String.format(Urls.getSavePEUrl(), AppData.getUserToken()), params, callback,
                GeneralModel.getInstance(), prog);
    }

    public void getPEListing(String pid, String encounter_id, CallBack callBack, boolean prog) {
        get(String.format(Urls.getPEListUrl(), AppData.getUserToken(), pid), callBack,
                PhysicalExamListModel.getInstance(), prog);
    }

    /**
     * Keyed by encounter and is_ros only, with no patient id, and the reply fills
     * PatientReviewDataModel rather than ROSDataModel.
     */
    public void getReviewedROSOnly( String enc_id, String is_ros, CallBack callBack, boolean prog) {
        get(String.format(Urls.onlyReviewedROSUrl(), AppData.getUserToken(), enc_id, is_ros), callBack,
                PatientReviewDataModel.getInstance(), prog);
    }

    /**
     * The ROS record id travels as the form field ros_id, with the token in the URL.
     */
    public void deleteRos(String id, CallBack callBack, boolean prog) {
        String urlString=String.format(Urls.deleteROSUrl(),AppData.getUserToken());
        HashMap<String, String> map = new HashMap<>();
        map.put("ros_id", id);
        post(urlString, map, callBack, GeneralModel.getInstance(), prog);
    }
}
