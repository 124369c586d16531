/*
 * Builds JSON bodies and token-bearing URLs for the invitation and credential endpoints and passes
 * them to BaseService's postWithJson or get, together with the model singleton that should hold
 * the reply. Each URL format string takes the user token first and, for the GET calls, an id
 * second. If putting a field throws, the exception is logged and the request is still sent with
 * the fields set so far. Doctor and nurse ids are added only when TextUtils.isTextValid accepts
 * them; createUser reads them from PatientCareTeamSelectionModel, while invitePatient takes them
 * as arguments.
 */
package fragments.Patients.PatientInvite.Util.services;

import android.app.Activity;

import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.ESuperBill.model.ProvSpecialityModel;
import fragments.Patients.PatientInvite.Util.models.CreateUserResponseModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientInvitationService extends BaseService {
    public PatientInvitationService(Activity act) {
        super(act);
    }

    /**
     * API CALL - POST
     * To call "create user" API for creating user credential.
     */
    public void createUser(String pid, String user, String password, final CallBack callBack, boolean progress) {
        final String url = String.format(Urls.getCreateUserUrl(), AppData.getUserToken());
        JSONObject object = new JSONObject();
        try {
            object.put("username", user);
            // The same password fills both fields, so the confirmation always matches.
            object.put("confirm_password", password);
            object.put("password", password);
            object.put("pid", pid);
            // An optional id is left out of the body entirely rather than sent empty.
            if (TextUtils.isTextValid(PatientCareTeamSelectionModel.getInstance().doctorId)) {
                object.put("notify_doctor", PatientCareTeamSelectionModel.getInstance().doctorId);
            }
            if (TextUtils.isTextValid(PatientCareTeamSelectionModel.getInstance().nurseId)) {
                object.put("notify_nurse", PatientCareTeamSelectionModel.getInstance().nurseId);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The reply goes into the CreateUserResponseModel singleton, where callers read it through
        // getInstance() once the callback runs.
        postWithJson(url, object, callBack, CreateUserResponseModel.getInstance(), progress);
    }

    public void sendEmailToUserForCredential(String email, String pid, String userName, String password, String phone, final CallBack callBack, boolean progress) {
        // Posts the email, credentials, phone and pid to the credential-sharing endpoint, with the
        // reply going into GeneralModel.
        final String url = String.format(Urls.getShareUserCredentialEmailUrl(), AppData.getUserToken());
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("username", userName);
            object.put("password", password);
            object.put("phone", phone);
            object.put("pid", pid);
        } catch (Exception e) {
            Logger.logException(e);
        }
        postWithJson(url, object, callBack, GeneralModel.getInstance(), progress);
    }

    public void invitePatient(String pid, String email, String phone, String idology, String providerId, String nurseId, String enableDisable, CallBack callback, boolean progress) {
        final String url = String.format(Urls.invitePatientUrl(), getUserToken());
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
            object.put("email", email);
            object.put("phone", phone);
            // idology and enableDisable are sent exactly as given, under "idology" and
            // "enable_inpatient".
            object.put("idology", idology);
            object.put("enable_inpatient", enableDisable);
            if (TextUtils.isTextValid(providerId)) {
                // getValidText is applied only after isTextValid has accepted the id.
                object.put("notify_doctor", TextUtils.getValidText(providerId));
            }
            if (TextUtils.isTextValid(nurseId)) {
                object.put("notify_nurse", TextUtils.getValidText(nurseId));
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        postWithJson(url, object, callback, GeneralModel.getInstance(), progress);
    }

    /***
     * To cancel an invitation by its id.
     */
    public void cancelInviteFromId(String inviteId, String reason, CallBack callback, boolean progress) {
        // Posts the invite id and cancel reason, with the reply going into GeneralModel.
        String url = String.format(Urls.getCancelCaregInviteUrl(), getUserToken());
        JSONObject object = new JSONObject();
        try {
            object.put("invite_id", inviteId);
            object.put("cancel_reason", reason);
        } catch (Exception e) {
            Logger.logException(e);
        }
        postWithJson(url, object, callback, GeneralModel.getInstance(), progress);
    }

    public void getNotifyUsers(String pid, String reason, CallBack callback, boolean progress) {
        // The pid is the second format argument, after the token, and the reply is parsed into
        // GeneralModel.
        String url = String.format(Urls.inviteNotifyUsersUrl(), getUserToken(), pid);
        get(url, callback, GeneralModel.getInstance(), progress);
    }

    /**
     * API CALL - GET
     * To get Speciality from Provider id Api.
     */
    public void getSpeciality(String providerId, CallBack callBack, boolean progress) {
        // The provider id is the second format argument, and the reply fills the
        // ProvSpecialityModel singleton.
        String url = String.format(Urls.getSpecialityUrl(), AppData.getUserToken(), providerId);
        get(url, callBack, ProvSpecialityModel.getInstance(), progress);
    }

}
