/*
 * Fetches provider lists in three ways: a URL built by ProviderUtil.getDocUrl, a Urls template
 * filled with the token, and a keyword search. Each result is passed to the inherited get.
 */
package services;

import android.app.Activity;

import models.DoctorModel;
import models.ProvidersModel;

import util.utilities.AppData;
import util.utilities.ProviderUtil;
import util.utilities.Urls;

public class DoctorService extends BaseService {
    public DoctorService(Activity context) {
        super(context);
    }

    public void getProvidersList(CallBack obj, boolean progress) {
        // getDocUrl returns the full URL, so no token formatting happens here.
        String url = ProviderUtil.getDocUrl("1", "");
        get(url, obj, DoctorModel.getInstance(), progress);
    }

    public void getProviders(CallBack obj, boolean progress) {
        String url = Urls.providersUrl();
        url = String.format(url, AppData.getUserToken());
        get(url, obj, ProvidersModel.getInstance(), progress);
    }

    /**
     * Unlike the other two methods, search takes no progress parameter and always passes true.
     * Results parse into the same DoctorModel as getProvidersList.
     */
    public void searchProvidersList(String keyword, CallBack obj) {
        String url = Urls.searchProviderUrl();
        url = String.format(url, AppData.getUserToken(), keyword);
        get(url, obj, DoctorModel.getInstance(), true);

    }
}
