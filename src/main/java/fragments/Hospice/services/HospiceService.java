/*
 * Wraps the hospice organization endpoints: each method fills a Urls template with the current
 * user token from AppData plus any query values, then passes it to BaseService with the caller's
 * callback, a model singleton for the response and a flag for the progress indicator. Reads go
 * through get. Writes send the given JSONObject body through postWithJson.
 */
package fragments.Hospice.services;

import android.app.Activity;

import fragments.Hospice.models.AddOrgModel;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.Hospice.models.HospiceOrganizationModel;
import fragments.Hospice.models.OrgHistoryModel;
import fragments.Hospice.models.StatesModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class HospiceService extends BaseService {

    public HospiceService(Activity act) {
        super(act);
    }

    /**
     * Arguments fill the template in this order: status, search text, token, county id, so the
     * token sits third here rather than first.
     */
    public void getOrganizations(String status, String searchOrg, String couty_id, CallBack callBack, boolean showThrob) {
        get(String.format(Urls.getOrganizationsUrl(), status, searchOrg, AppData.getUserToken(), couty_id), callBack, HospiceOrganizationModel.getInstance(), showThrob);
    }

    public void addOrganization(JSONObject jsonObject, CallBack callBack, boolean showThrob) {
        // Add and update both answer with the AddOrgModel singleton.
        postWithJson(String.format(Urls.getAddOrganizationUrl(), AppData.getUserToken()), jsonObject, callBack, AddOrgModel.getInstance(), showThrob);
    }

    public void getStates(CallBack callBack, boolean progress) {
        get(String.format(Urls.getStateListUrl(), AppData.getUserToken()), callBack, StatesModel.getInstance(), progress);
    }

    public void linkOrgWithPatient(JSONObject jsonObject, CallBack callBack, boolean showThrob) {
        // Linking and deactivating take only the generic GeneralModel response.
        postWithJson(String.format(Urls.getLinkOrgPatientUrl(), AppData.getUserToken()), jsonObject, callBack, GeneralModel.getInstance(), showThrob);
    }

    public void deactivateOrganization(JSONObject jsonObject, CallBack callBack, boolean showThrob) {
        postWithJson(String.format(Urls.getInactivateOrgUrl(), AppData.getUserToken()), jsonObject, callBack, GeneralModel.getInstance(), showThrob);
    }

    public void loadMetaData(CallBack callBack, boolean progress) {
        get(String.format(Urls.getDemographicMetaUrl(), AppData.getUserToken()), callBack, HospiceMetaModel.getInstance(), progress);
    }

    public void performUpdateOrg(JSONObject jsonObject, CallBack callBack, boolean showThrob) {
        postWithJson(String.format(Urls.getUpdateOrgUrl(), AppData.getUserToken()), jsonObject, callBack, AddOrgModel.getInstance(), showThrob);
    }

    /**
     * Here the token fills the first placeholder, followed by the organization id and the pid.
     */
    public void loadOrgHistory(String orgId, String pid, CallBack callBack, boolean progress) {
        get(String.format(Urls.getOrgHistoryUrl(), AppData.getUserToken(), orgId, pid), callBack, OrgHistoryModel.getInstance(), progress);
    }
}
