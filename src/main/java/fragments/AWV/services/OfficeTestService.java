/*
 * Lists and adds AWV office tests, formatting the user token into Urls templates and passing the
 * results to BaseService's get and postWithJson.
 */
package fragments.AWV.services;

import android.app.Activity;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Urls;

public class OfficeTestService extends BaseService {

    public OfficeTestService(Activity act) {
        super(act);
    }

    /**
     * Token, pid, encounter and the tests string fill the template in that order; the caller
     * supplies the model instance.
     */
    public void getOfficeTests(String pid, String encounter, String tests,
                               Object classModelObject, CallBack dataCallBack, boolean showProgress) {
        get(String.format(Urls.getAWVOfficeTestListing(),
                AppData.getUserToken(), pid, encounter, tests), dataCallBack,
                classModelObject, showProgress);
    }

    public void addOfficeTests(JSONObject jsonObject, boolean showProgress, CallBack callBack) {
        String url = String.format(Urls.addOfficeTestUrl(), AppData.getUserToken());
        // Calls toString on jsonObject before posting, so a null body throws here.
        Logger.log("Add Office Tests Params: " + jsonObject.toString());
        postWithJson(url, jsonObject, callBack, GeneralModel.getInstance(), showProgress);
    }
}
