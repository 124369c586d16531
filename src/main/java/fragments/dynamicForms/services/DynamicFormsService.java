/*
 * Requests the dynamic forms list for a given age from the server.
 */
package fragments.dynamicForms.services;

import android.app.Activity;

import fragments.dynamicForms.services.models.DynamicFormListModel;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class DynamicFormsService extends BaseService {

    public DynamicFormsService(Activity activity) {
        super(activity);
    }

    public void getDynamicFormsList(String age, CallBack callBack, boolean showProgress) {
        // The URL template is filled with the user token first and the age second. The inherited
        // get receives that URL together with the shared DynamicFormListModel instance.
        String url = String.format(Urls.getDynamicFormsListUrl(), AppData.getUserToken(), age);
        get(url, callBack, DynamicFormListModel.getInstance(), showProgress);
    }

}
