/*
 * Helpers for iHealth devices. They name a device from a BLE scan record by its first service
 * UUID, pick an icon per device type, and register the SDK with a license read from the app
 * assets. They forward link lookups and link updates to iHealthDevicesService. An update stores
 * its listener on the shared instance, and updatePatientLinkCallback, named in the CallBack,
 * reports whether the reply's general code was valid. The helpers also build tracker JSON items
 * and pass device MACs on to ServiceUtil.removeServiceCalls.
 */
package fragments.deviceIntegration.iHealth.utils;

import activities.DocToMeApplication;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import androidx.fragment.app.FragmentActivity;

import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.deviceIntegration.iHealth.interfaces.iHealthDeviceLinkCheckListener;
import fragments.deviceIntegration.iHealth.models.DeviceCharacteristicModel;
import fragments.deviceIntegration.iHealth.services.iHealthDevicesService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class iHealthDevicesUtil {
    private static iHealthDevicesUtil _instance;
    /**
     * getTypeFromUuid compares these constants against an upper-cased UUID to return HS4, BP3L or
     * PO3.
     */
    public final static String WEIGHT_SCALE_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-425753563031";
    public final static String BP3L_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-425056323400";
    public final static String PO3M_SERVICE_UUID = "636F6D2E-6A69-7561-6E2E-504F56313100";

    public static iHealthDevicesUtil getInstance() {
        if (_instance == null) {
            _instance = new iHealthDevicesUtil();
        }
        return _instance;
    }

    public static String getDeviceNameFromUuid(ScanRecord result) {
        // Checks only the first service UUID. With no UUIDs the advertised name is used, and a
        // null record gives an empty string. A first UUID that matches none of the constants also
        // gives an empty string, not the advertised name.
        return result != null ?
                ListUtil.isValidList(result.getServiceUuids()) && result.getServiceUuids().get(0) != null &&
                        ((ParcelUuid) result.getServiceUuids().get(0)).getUuid() != null ?
                        getTypeFromUuid(((ParcelUuid) result.getServiceUuids().get(0)).getUuid().toString()) :
                        result.getDeviceName()
                : "";
    }


    private static String getTypeFromUuid(String uuId) {
        if (TextUtils.isValidValues(uuId)) {
            // Upper-casing first lets the lower-case text from UUID.toString match the upper-case
            // constants.
            switch (uuId.toUpperCase()) {
                case PO3M_SERVICE_UUID:
                    return "PO3";
                case BP3L_SERVICE_UUID:
                    return "BP3L";
                case WEIGHT_SCALE_SERVICE_UUID:
                    return "HS4";
            }
        }
        return "";
    }


    public static int getImageForDeviceType(String deviceType) {
        // Switching on a null String throws, so deviceType must be non-null; unknown types get the
        // default icon. PO3M and PO3 share one image, and PO3 is the name getTypeFromUuid
        // produces.
        switch (deviceType) {
            case "HS4":
                return R.drawable.icon_device_hs4;
            case "PO3M":
            case "PO3":
                return R.drawable.icon_device_po3m;
            case "BG5":
                return R.drawable.icon_device_bg5;
            case "BP3L":
                return R.drawable.icon_device_bp3l;
            default:
                return R.drawable.icon_device_default;

        }

    }


    public boolean iHealthRegisterSdk(FragmentActivity context) {
        // Returns false when there is no activity or the asset cannot be read; otherwise it
        // returns the SDK's result for the license bytes.
        if (context == null)
            return false;
        try {
            InputStream in = context.getAssets().open("org_evsarix_carecinch_android.pem");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            return iHealthDevicesManager.getInstance().sdkAuthWithLicense(buffer);
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }


    public void checkLinkedPatient(FragmentActivity context, String fromDeviceMac, boolean isLoadData, iHealthDeviceLinkCheckListener linkListener) {
        // When the activity or MAC is missing, nothing is requested and the listener never fires.
        if (context == null || !TextUtils.isValidValues(fromDeviceMac)) {
            return;
        }
        new iHealthDevicesService(context).checkLinkedPatientFromMac(fromDeviceMac, isLoadData, linkListener);
    }

    public void enablePinCodeLock(FragmentActivity context, boolean enable) {
        // The preference is saved first, then the lock screen is switched on or off to match
        // enable.
        DocToMeApplication.prefs.enableLockOutFromApp(enable);
        if (enable) {LockScreen.enableLock(context);} else {LockScreen.disableLock(context);}
    }

    public void updateDevicePatientLink(FragmentActivity context, String fromDeviceMac, String deviceName, String patId, boolean isLoadData, LoadApiListener listener) {
        // Returning early here leaves any earlier stored listener in place.
        if (context == null || !TextUtils.isValidValues(fromDeviceMac)) {
            return;
        }
        // The listener is stored on the shared instance, so a second update sent before the first
        // reply arrives replaces it and only the newer listener hears back.
        this.updateLinkPatientListener = listener;
        new iHealthDevicesService(context).updateDeviceToPatientLink(fromDeviceMac, deviceName, patId, new CallBack(this, "updatePatientLinkCallback"), isLoadData);
    }

    private LoadApiListener updateLinkPatientListener;

    public void updatePatientLinkCallback(Object callie, Object obj) {
        // The reply is stored as the shared GeneralModel before the listener receives the result
        // of ServiceUtil.isGeneralCodeValid.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        if (updateLinkPatientListener != null) {
            updateLinkPatientListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
    }

    public static void addTrackerItem(JSONArray deviceDataArray, String liveValue, String value, String units) {
        if (deviceDataArray == null) {
            deviceDataArray = new JSONArray();
        }
        try {
            // Nothing is added unless liveValue and units are both valid, and a JSON error is
            // logged without rethrowing.
            if (TextUtils.isValidValues(liveValue, units)) {
                JSONObject obj = new JSONObject();
                obj.put("title", units);
                obj.put("value", liveValue);
                obj.put("unit", value);
                deviceDataArray.put(obj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    public void removeLinkedPatCallbacks(HashSet<DeviceCharacteristicModel> devices) {
        if (ListUtil.isValidList(devices)) {
            // Each device's MAC is the same value checkLinkedPatientFromMac sends with its lookup
            // request.
            devices.stream().forEach(model -> ServiceUtil.getInstance().removeServiceCalls(model.getDeviceMac()));
        }
    }
}
