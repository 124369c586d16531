/*
 * Requests tracker metadata through BaseService's GET, with the user's token inserted into the
 * tracker-meta URL template, and passes along the model, callback and progress flag.
 */
package fragments.GlobalDevices.services;

import android.app.Activity;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.Urls;

public class GlobalDeviceServices extends BaseService {

	public GlobalDeviceServices(Activity act) {
		super(act);
	}

    public void getGlobalDeviceMeta(Object model, CallBack obj, boolean showProgress) {
        get(String.format(Urls.getTrackerMeta(), AppData.getUserToken()), obj, model, showProgress);
    }
}
