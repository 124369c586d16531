/*
 * Makes the network calls for iHealth devices: a lookup of which patient a device MAC is linked
 * to, an update of that link, and a post of tracker readings. The lookup parses the reply itself
 * and, when a listener is given, reports through it on every path. It passes null on an empty
 * reply, a parse error or a failed call. The other two calls post JSON through postWithJson,
 * passing the shared GeneralModel and the given CallBack.
 */
package fragments.deviceIntegration.iHealth.services;

import android.app.Activity;

import fragments.deviceIntegration.iHealth.interfaces.iHealthDeviceLinkCheckListener;
import fragments.deviceIntegration.iHealth.models.iHealthLinkedPatToDeviceModel;

import models.GeneralModel;

import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceResponseAsStringListener;
import util.utilities.volley.ServiceUtil;

public class iHealthDevicesService extends BaseService {
    private final Activity context;

    public iHealthDevicesService(Activity context) {
        super(context);
        this.context = context;
    }

    public void checkLinkedPatientFromMac(final String mac, boolean isLoadData, final iHealthDeviceLinkCheckListener listener) {
        // The token and MAC fill the URL template, and the result is then passed through
        // BaseService.getTimeZoneOffSet.
        String url = BaseService.getTimeZoneOffSet(String.format(Urls.getLinkedPatientToMacUrl(), AppData.getUserToken(), mac));
        Logger.log("checkLinkedPatientFromMac::: " + mac);
        // The dialog is shown only when there is an activity and isLoadData is set, while the
        // dismissals below check only isLoadData.
        if (context != null && isLoadData) {
            ServiceProgressDialog.showDialog(context);
        }
        // The MAC goes with the URL; iHealthDevicesUtil.removeLinkedPatCallbacks later passes the
        // same MAC to ServiceUtil.removeServiceCalls.
        ServiceUtil.getInstance().callServiceAsString(url, mac, new ServiceResponseAsStringListener() {
            @Override
            public void setSuccessResult(String res) {
                Logger.log("checkLinkedPatientFromMac Response::: " + "\n" + res);
                if (TextUtils.isValidValues(res)) {
                    try {
                        // Gson builds the wrapper through its no-argument constructor, so the
                        // wrapper also registers as a clear-data listener; only its data field is
                        // handed on.
                        iHealthLinkedPatToDeviceModel obj = GsonUtil.getGson().fromJson(res, iHealthLinkedPatToDeviceModel.class);
                        if (listener != null) {
                            listener.deviceLinked(obj.getData());
                        }
                    } catch (Exception e) {
                        // A malformed reply is logged and reported as having no link, the same as
                        // an empty reply.
                        Logger.logException(e);
                        if (listener != null) {
                            listener.deviceLinked(null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.deviceLinked(null);
                    }
                }
                // The dialog closes only after the listener has run.
                if (isLoadData) {
                    ServiceProgressDialog.dismissDialog();
                }
            }

            @Override
            public void setErrorResult(String res) {
                Logger.log("checkLinkedPatientFromMac Response::: ERROR::" + "\n" + res);
                // A failed request is also reported as null, so the listener cannot tell it apart
                // from an unlinked device.
                if (listener != null) {
                    listener.deviceLinked(null);
                }
                if (isLoadData) {
                    ServiceProgressDialog.dismissDialog();
                }
            }
        });
    }

    public void updateDeviceToPatientLink(final String mac, final String deviceName, final String patId, CallBack callBack, boolean isLoadData) {
        // Only the token goes into this URL; the MAC, device name and patient id travel in the
        // JSON body.
        String url = String.format(Urls.getUpdateDeviceLinkToPatientUrl(), AppData.getUserToken());
        JSONObject params = new JSONObject();
        try {
            params.put("pid", patId);
            params.put("device_mac", mac);
            params.put("device_name", deviceName);
        } catch (Exception e) {
            Logger.logException(e);
        }
        postWithJson(url, params, callBack, GeneralModel.getInstance(), isLoadData);
    }


    public void logPatientTracker(JSONObject jsonObject, CallBack callBack, boolean isLoadData) {
        Logger.log("Tracker Object: " + jsonObject);
        // The caller builds the whole tracker body, and this URL takes no token.
        postWithJson(Urls.addPatientTracker(), jsonObject, callBack, GeneralModel.getInstance(), isLoadData);
    }


}
