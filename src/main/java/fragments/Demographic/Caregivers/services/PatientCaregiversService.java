/*
 * Builds request URLs and JSON bodies for a patient's caregiver operations and hands them to the
 * inherited get and postWithJson helpers. Each call passes a model singleton for the parsed
 * response and a CallBack that receives it. Every URL template is filled first with the current
 * user token from AppData, then with the method's own arguments. saveCareGiver reads all its
 * values from the AddCareGiverDataModel singleton, so that model must be filled before the call. A
 * failure while building a JSON body is only logged, and the request is still sent with the fields
 * added so far.
 */
package fragments.Demographic.Caregivers.services;

import android.app.Activity;

import fragments.Demographic.Caregivers.models.AddCareGiverDataModel;
import fragments.Demographic.Caregivers.models.CareGiverAccessListModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.models.PatCaregiversListModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientCaregiversService extends BaseService {

    public PatientCaregiversService(Activity act) {
        super(act);
    }

    public void getCaregiversList(String pid, CallBack callBack, boolean isShowProgress) {
        // The template takes the token first and the patient id second, so the argument order must
        // match its placeholders.
        String url = String.format(Urls.getPatCaregiversListUrl(),
                AppData.getUserToken(), pid);
        get(url, callBack, PatCaregiversListModel.getInstance(), isShowProgress);
    }

    public void getCaregiversAccessList(String pid, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getCaregiversAccessListUrl(), AppData.getUserToken(), pid);
        get(url, callBack, CareGiverAccessListModel.getInstance(), isShowProgress);
    }


    public void deleteCaregiver(String id, CallBack callBack, boolean isShowProgress) {
        // Only the token goes into the URL; the request id travels in the JSON body under
        // "request_id".
        String url = String.format(Urls.getPatCaregiversDeleteUrl(), AppData.getUserToken());
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("request_id", id);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // If the put above threw, this still posts, with a body that has no request_id.
        postWithJson(url, jObj, callBack, GeneralModel.getInstance(), isShowProgress);

    }

    public void saveCareGiver(String pid, CallBack callBack, boolean isShowProgress) {
        String url = String.format(Urls.getAddCaregiversAccessListUrl(), AppData.getUserToken());
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pid", pid);
            jObj.put("fname", AddCareGiverDataModel.getInstance().getFirstName());
            jObj.put("lname", AddCareGiverDataModel.getInstance().getLastName());
            jObj.put("email", AddCareGiverDataModel.getInstance().getEmail());
            jObj.put("phone", AddCareGiverDataModel.getInstance().getPhone());
            jObj.put("relation", AddCareGiverDataModel.getInstance().getRelationTitle());
            jObj.put("street", AddCareGiverDataModel.getInstance().getAddress());
            jObj.put("city", AddCareGiverDataModel.getInstance().getCity());
            jObj.put("state", AddCareGiverDataModel.getInstance().getStateTitle());
            // The access rights are nested as the model's JSON value under "access_right" rather
            // than as flat fields.
            jObj.put("access_right", AddCareGiverDataModel.getInstance().getAccessListJson());
            // An id key is sent only when the model holds a valid id; otherwise the body has no id
            // key at all.
            if (TextUtils.isValidValues(AddCareGiverDataModel.getInstance().id))
                jObj.put("id", AddCareGiverDataModel.getInstance().id);

        } catch (Exception e) {
            // Any exception here, including one from a model getter, stops the remaining puts, and
            // the post below still goes out with the fields added before it.
            Logger.logException(e);
        }
        postWithJson(url, jObj, callBack, GeneralModel.getInstance(), isShowProgress);
    }


    public void checkEmailExisting(String firstName, String lastName,
                                   String email, String username, boolean isForPatient,
                                   CallBack callBack,
                                   boolean isShowProgress) {
        // Only the email is URL-encoded; first name, last name and username go into the template
        // as passed.
        email = BaseService.encodeUrlString(email);
        String url = String.format(Urls.getCheckExistingCaregiversUrl(), AppData.getUserToken(),
                firstName, lastName, email, username);
        // The flag is joined with "&", which relies on the formatted URL already having a query
        // string.
        if (isForPatient)
            url = url + "&patient_portal_access=1";
        get(url, callBack, ExistingCareGiverListModel.getInstance(), isShowProgress);
    }

}
