/*
 * Fetches disclosure text by formatting the user token into the URL template and issuing a GET
 * through BaseService. The result is parsed into the VezoDisclosureListModel singleton and
 * delivered to the CallBack.
 */
package communication.services;

import android.app.Activity;

import communication.models.VezoDisclosureListModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class VezoDisclosureService extends BaseService {

    public VezoDisclosureService(Activity activity) {
        super(activity);
    }

    public void getDisclosureText(CallBack callBack, boolean showProgress) {
        String token = AppData.getUserToken();
        String url = Urls.getVezoDisclosureTextUrl();
        url = String.format(url, token);
        get(url, callBack, VezoDisclosureListModel.getInstance(), showProgress);
    }
}
