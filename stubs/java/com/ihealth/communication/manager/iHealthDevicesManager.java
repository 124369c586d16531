// Stand-in for com.ihealth.communication.manager.iHealthDevicesManager (iHealth device SDK). This build has no iHealth
// SDK and reaches no device: a discovery finishes having found none, a connection attempt fails, no device control
// is ever available, and the SDK licence is never accepted.
package com.ihealth.communication.manager;

import android.os.Handler;
import android.os.Looper;

import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.control.Bp3lControl;
import com.ihealth.communication.control.Hs4Control;
import com.ihealth.communication.control.Po3Control;

import java.util.HashMap;
import java.util.Map;

public class iHealthDevicesManager {

    public static final int DEVICE_STATE_CONNECTED = 1;
    public static final int DEVICE_STATE_DISCONNECTED = 2;
    public static final int DEVICE_STATE_CONNECTIONFAIL = 3;

    private static iHealthDevicesManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, iHealthDevicesCallback> callbacks = new HashMap<>();
    private int nextCallbackId = 1;

    public static synchronized iHealthDevicesManager getInstance() {
        if (instance == null) instance = new iHealthDevicesManager();
        return instance;
    }

    /** Registers a client and returns the id that names it in the other calls. */
    public int registerClientCallback(iHealthDevicesCallback callback) {
        callbacks.put(nextCallbackId, callback);
        return nextCallbackId++;
    }

    public void unRegisterClientCallback(int callbackId) {
        callbacks.remove(callbackId);
    }

    /** Device types a client wants to hear about; with no device reachable nothing is ever filtered. */
    public void addCallbackFilterForDeviceType(int callbackId, String deviceType) {
    }

    /** Looks for devices of the type; no device is reachable, so the clients hear that the scan finished. */
    public void startDiscovery(DiscoveryTypeEnum type) {
        mainHandler.post(() -> {
            for (iHealthDevicesCallback callback : callbacks.values().toArray(new iHealthDevicesCallback[0])) {
                callback.onScanFinish();
            }
        });
    }

    public void stopDiscovery() {
    }

    /** Returns false: the device cannot be reached. */
    public boolean connectDevice(String userName, String mac, String deviceType) {
        return false;
    }

    /** Null: no BG5 is connected. */
    public Bg5Control getBg5Control(String mac) {
        return null;
    }

    /** Null: no BP3L is connected. */
    public Bp3lControl getBp3lControl(String mac) {
        return null;
    }

    /** Null: no HS4 is connected. */
    public Hs4Control getHs4Control(String mac) {
        return null;
    }

    /** Null: no PO3 is connected. */
    public Po3Control getPo3Control(String mac) {
        return null;
    }

    /** The SDK checks the licence file it is given; without the SDK no licence can be checked, so none is accepted. */
    public boolean sdkAuthWithLicense(byte[] licence) {
        return false;
    }
}
