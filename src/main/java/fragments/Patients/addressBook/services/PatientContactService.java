/*
 * Wraps the patient-contact, call-log and contact-lookup endpoints. Each method fills a Urls
 * template with the user token first, then any id, and hands the request to BaseService get or
 * post. It passes the caller's CallBack, the model to fill, and showProgress unchanged. Most
 * methods target a shared model singleton; getTwilioCallLogs fills the model the caller gives it.
 */
package fragments.Patients.addressBook.services;

import android.app.Activity;

import fragments.Fax.models.PhoneDetailModel;
import fragments.Patients.addressBook.models.PatientContactsListModel;
import fragments.TwilioDialer.models.TwilioCallLogsModel;

import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class PatientContactService extends BaseService
{
    public PatientContactService(Activity act)
    {
        super(act);
    }

    public void getPatientContactList(String pid, CallBack callBack, boolean showProgress)
    {
        get(String.format(Urls.getPatientContactsListUrl(), AppData.getUserToken(), pid), callBack,
                PatientContactsListModel.getInstance(), showProgress);
    }

    public void savePatientContact(JSONObject params, CallBack callBack, boolean showProgress)
    {
        postWithJson(String.format(Urls.savePatientContactUrl(), AppData.getUserToken()), params, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void deletePatientContact(String pid, String addressId, CallBack callBack, boolean showProgress)
    {
        // The patient pid goes into the URL, while the contact id is sent in the POST body under
        // the key "id".
        String uri = String.format(Urls.deletePatientContactUrl(), AppData.getUserToken(), pid);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", addressId);
        post(uri, map, callBack, GeneralModel.getInstance(), showProgress);
    }

    public void getTwilioCallLogs(TwilioCallLogsModel model, CallBack callBack, boolean showProgress)
    {
        String url = String.format(Urls.getTwilioCallLogsUrl(), AppData.getUserToken());
        // The patient pid is added as an extra query parameter only when a valid one is stored.
        // Without it, call logs are requested with the token alone.
        if (TextUtils.isTextValid(AppData.getInstance().getPatPid()))
            url = url + "&pid=" + AppData.getInstance().getPatPid();
        get(url, callBack, model, showProgress);
    }

    public void getContactDetailByPhone(String phone, CallBack callBack, boolean showProgress)
    {
        get(String.format(Urls.getContactInfoByPhone(), AppData.getUserToken(), phone), callBack, PhoneDetailModel.getInstance(), showProgress);
    }

    public void getContactDetailByClient(String client, CallBack callBack, boolean showProgress)
    {
        get(String.format(Urls.getContactInfoByClient(), AppData.getUserToken(), client), callBack, PhoneDetailModel.getInstance(), showProgress);
    }
}
