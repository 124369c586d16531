/*
 * Builds the import-data request URLs and issues GET calls through the inherited BaseService, each
 * paired with the singleton model it targets. Every URL template is filled with the user token
 * first and then the request's own arguments.
 */
package fragments.ImportData.models;

import activities.DocToMeApplication;

import android.app.Activity;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class ImportDataService extends BaseService {

    public ImportDataService(Activity ctx) {
        super(ctx);
    }

    public void getDevicesList(String pid, boolean isShowProgressBar, CallBack obj) {
        String url = Urls.getDevicesUrl();
        // The format arguments follow the template's order: user token, then patient id.
        url = String.format(url, AppData.getUserToken(), pid);
        get(url, obj, DevicesModel.getInstance(), isShowProgressBar);
    }

    public void loadHumanApiConstants(CallBack callBack) {
        // The request is only made when the stored constants have no app key; otherwise no request
        // is sent and the callback is not invoked.
        if (DocToMeApplication.prefs.getHumanApiConstant().appKey == null) {
            String url = String.format(Urls.getHumanApiConstantUrl(), AppData.getUserToken());
            get(url, callBack, HumanApiConstantsModel.getInstance(), false);
        }
    }

    public void getDeviceDetail(String type, String pid, boolean isShowProgressBar, CallBack obj) {
        String url = Urls.getDeviceDetails();
        // The arguments go in as token, data type, then patient id.
        url = String.format(url, AppData.getUserToken(), type, pid);
        get(url, obj, DevicesDetailModel.getInstance(), isShowProgressBar);
    }

    public void loadHospitalData(String provider, String pid, CallBack callBack, boolean isShowProgress) {
        // Here the patient id comes before the provider, which differs from the order of the
        // method's parameters.
        String url = String.format(Urls.getHospitalsUrl(), AppData.getUserToken(),pid, provider);
        get(url, callBack, HospitalModel.getInstance(), isShowProgress);
    }
}
