package services;

import android.app.Activity;

import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.GlobalDevices.models.GlobalDeviceListModel;
import fragments.GlobalDevices.models.ImplantDeviceListModel;
import fragments.GlobalDevices.models.PrvNoteDevicesListModel;
import fragments.ImplantableDevices.model.DeviceLookupModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ImplantableDevicesService extends BaseService {

    public ImplantableDevicesService(Activity act) {
        super(act);
    }

    /**
     * get list of patient implantable devices
     * isActive = 1 is means active list
     * isActive = 0 is means inactive list
     */
    public void getPatientImplantableDevicesList(CallBack callBack, String pid, String eid, String requestPage, boolean isActive, boolean showDialog) {
        // The boolean is sent as 1 or 0. The response fills a separate shared model for active and
        // inactive lists, so both can be held at once.
        String url = String.format(Urls.getDeviceListUrl(), AppData.getUserToken(), pid, eid, requestPage, isActive ? 1 : 0);
        get(url, callBack, isActive ? ImplantDeviceListModel.getActiveList() : ImplantDeviceListModel.getInactiveList(), showDialog);
    }

    /**
     * get list of patient general devices
     * isActive = 1 is means active list
     * isActive = 0 is means inactive list
     */
    public void getPatientGeneralDevicesList(CallBack callBack, String pid, String eid, String page, boolean isActive, boolean showDialog) {
        //This url is used to get general devices list
        String url = String.format(Urls.getGeneralDeviceListUrl(), AppData.getUserToken(), pid, eid, page, isActive ? 1 : 0);
        get(url, callBack, isActive ? GlobalDeviceListModel.getActiveList() : GlobalDeviceListModel.getInactiveList(), showDialog);
    }

    /**
     * get list of devices for provider note
     */
    public void getDevicesForProviderNote(CallBack callBack, String pid, String rpmEncounterID, String page, boolean showDialog) {
        // The encounter here is the RPM encounter, and page selects the result page. Results fill
        // the single provider-note model.
        String url = String.format(Urls.getDevicesForProviderNote(), AppData.getUserToken(), pid, rpmEncounterID, page);
        get(url, callBack, PrvNoteDevicesListModel.getInstance(), showDialog);
    }

    /**
     * Removes a general device; the encounter is sent only when valid
     */
    public void deleteGeneralDevice(CallBack callBack, String deviceID, String rpmEncounterID, boolean showDialog) {
        String url = String.format(Urls.deleteGlobalGeneralDevice(), AppData.getUserToken());
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", deviceID);
            // The encounter key is added only when TextUtils.isValidValues accepts it. Otherwise
            // the body carries only the id.
            if (TextUtils.isValidValues(rpmEncounterID)) {
                postData.put("encounter", rpmEncounterID);
            }
        } catch (JSONException e) {
            // A JSON error is only logged. The request is still posted with whatever fields were
            // added before it.
            e.printStackTrace();
        }
        postWithJson(url, postData, callBack, GeneralModel.getInstance(), showDialog);
    }

    /**
     * Looks up a device
     */
    public void lookupDevice(CallBack callBack, String UDI, String pid, String isFromBarCode, boolean showDialog) {
        //This URL is used to Device Lookup API

        String url = String.format(Urls.LookupDevicesUrl(), AppData.getUserToken(),UDI, pid, isFromBarCode);
        get(url, callBack, DeviceLookupModel.getInstance(), showDialog);
    }

    /**
     * Saves a device
     */
    public void saveDevice(CallBack callBack, JSONObject postData, boolean showDialog) {
        // The caller builds the whole JSON body. Only the token is added, in the URL.
        String url = String.format(Urls.saveDeviceUrl(), AppData.getUserToken());
        postWithJson(url, postData, callBack, AddDevicesModel.getInstance(), showDialog);
    }

    /**
     * Marks a device with the given status
     */
    public void markDevice(String deviceID, String status, CallBack callBack, boolean showDialog) {
        // Status and device id travel as URL parameters on a GET request, not in a body.
        String url = String.format(Urls.markDeviceUrl(), AppData.getUserToken(), deviceID, status);
        get(url, callBack, GeneralModel.getInstance(), showDialog);
    }

}
