/*
 * Requests the frequency metadata list. It puts the current user token into the URL template with
 * String.format and passes the caller's callback, tag and alert flag to the inherited get call.
 */
package util.utilities.frequency.services;

import android.app.Activity;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class FrequencyMetaService extends BaseService {
    public FrequencyMetaService(Activity activity) {
        super(activity);
    }

    public void getFrequencyMetaListData(Object tagObj, CallBack callBack, boolean showErrorAlert) {
        get(String.format(Urls.getFrequencyMetaList(), AppData.getUserToken()), callBack, tagObj, showErrorAlert);
    }
}
