package com.dorsazo.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dorsazo.library.adpcm.ADPCMDependent;
import com.dorsazo.library.device.EDCore2Device;
import com.dorsazo.library.device.EDCoreDevice;
import com.dorsazo.library.device.EDDevice;
import com.dorsazo.library.device.EDDuo2Device;
import com.dorsazo.library.device.EDDuoDevice;
import com.dorsazo.library.device.EDStateManager;
import com.dorsazo.library.device.mock.MockEDCore2Device;
import com.dorsazo.library.device.mock.MockEDDuoDevice;
import com.dorsazo.library.di.DaggerEkoSdkComponent;
import com.dorsazo.library.di.EkoSdkComponent;
import com.dorsazo.library.interfaces.EDAudioAmplitudeScaleFactorListener;
import com.dorsazo.library.interfaces.EDAutoRecordManagerListener;
import com.dorsazo.library.interfaces.EDBaseRecordListener;
import com.dorsazo.library.interfaces.EDConnectionStateListener;
import com.dorsazo.library.interfaces.EDMTUSizeListener;
import com.dorsazo.library.interfaces.EDOTAUpdateListener;
import com.dorsazo.library.interfaces.EDPeripheralBatteryLevelListener;
import com.dorsazo.library.interfaces.EDPeripheralBondingListener;
import com.dorsazo.library.interfaces.EDPeripheralConnectListener;
import com.dorsazo.library.interfaces.EDPeripheralDeviceInfoListener;
import com.dorsazo.library.interfaces.EDPeripheralFilterModeListener;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.interfaces.EDPeripheralScanListener;
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener;
import com.dorsazo.library.interfaces.EDPeripheralVolumeListener;
import com.dorsazo.library.interfaces.EDStartRecordingListener;
import com.dorsazo.library.interfaces.EDStopRecordingListener;
import com.dorsazo.library.models.DeviceInfo;
import com.dorsazo.library.ota.EDOTAManager;
import com.dorsazo.library.utils.AutoRecordTriggerType;
import com.dorsazo.library.utils.AutoRecordingType;
import com.dorsazo.library.utils.EDAutoRecordManager;
import com.dorsazo.library.utils.SignalQualityAlgorithmManager;
import com.dorsazo.library.utils.TestingUtils;
import com.welie.blessed.BluetoothCentralManager;
import com.welie.blessed.BluetoothCentralManagerCallback;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.BluetoothPeripheralCallback;
import com.welie.blessed.ConnectionPriority;
import com.welie.blessed.GattStatus;
import com.welie.blessed.HciStatus;
import com.welie.blessed.ScanFailure;
import com.welie.blessed.WriteType;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Implements ADPCMDependent so that the ADPCM managers it creates can call back for connection
 * state, the shared handler, the audio and ECG filters, the peripheral type and the firmware
 * version (see the overrides at the end of the class).
 */
public class EDLibCore implements ADPCMDependent {
    /* ************************************************************************************************
     * private fields */
    private static final String PREFS_FILE_NAME = "com.dorsazo.library.EDLibCore";
    /**
     * Keys in the PREFS_FILE_NAME SharedPreferences. onConnectedPeripheral writes all three after
     * connecting to a device of known, non-DFU type; connectToLastConnectedDevice reads them back;
     * forgetDevice removes them.
     */
    private static final String LAST_CONNECTED_DEVICE = "lastConnectedDeviceAddress";
    private static final String LAST_CONNECTED_DEVICE_NAME = "lastConnectedDeviceName";
    private static final String LAST_CONNECTED_DEVICE_TYPE = "lastConnectedDeviceType";
    /**
     * Singleton slot, assigned once inside the synchronized getInstance; volatile so that a thread
     * reading it sees a fully constructed instance.
     */
    private static volatile EDLibCore mInstance;

    public static final short oneMillivoltECGSignalAmplitude = 9400;

    /**
     * The toUpperCase calls on these strings make no difference: UUID.fromString parses hex digits
     * in either case, so the UUID that results compares equal to one built from the lowercase
     * form. This service and its single characteristic serve both the original Core and the Duo
     * types.
     */
    public static final UUID CORE_DUO_SVC_UUID =
            UUID.fromString("5bf6e500-9999-11e3-a116-0002a5d5c51b".toUpperCase());

    /**
     * Carries traffic in both directions: notifications bring ADPCM audio packets with status
     * bits, and setDuoFilterMode, setDeviceVolumeLevel and sendADPCMReset write their commands to
     * it.
     */
    public static final UUID CORE_DUO_CHAR_UUID =
            UUID.fromString("ba9c5360-9999-11e3-966f-0002a5d5c51b".toUpperCase());

    public static final String TAG = "EDLibCore";

    /* Core 2 specific */
    public static final UUID CORE2_DATA_SVC_UUID = UUID.fromString("F1DE0EF3-6E8F-4FA6-B538-5BD318BDBCCB");
    /**
     * Core 2 audio characteristic. Its notifications take the same packet path in
     * onCharacteristicUpdate as CORE_DUO_CHAR_UUID, and a confirmed notify subscription on it is
     * what reports connectedToDevice for CORE2.
     */
    public static final UUID CORE2_ADPCM_CHAR_UUID = UUID.fromString("C320D257-D7BE-46AC-9A37-7A4EDFA84BCE");
    public static final UUID CORE2_PCM_CHAR_UUID = UUID.fromString("C2148E84-CB1F-4A05-9ED0-832A1E9FB336".toUpperCase());
    /**
     * One-byte volume level. It is read after services are discovered and by readDeviceInfo, and
     * setDeviceVolumeLevel writes it with response.
     */
    public static final UUID CORE2_VOLUME_CHAR_UUID = UUID.fromString("34696772-1597-429D-A2E3-5C036F9F39DE".toUpperCase());
    public static final UUID CORE2_HEARTBEAT_TYPE_CHAR_UUID = UUID.fromString("611CA734-3C3D-4FF7-B908-3587E127DB41".toUpperCase());
    /**
     * Any update on this characteristic sets recordingTriggered, whatever its value;
     * writeDeviceRecordingState writes 1 or 0 to it when a recording starts or ends.
     */
    public static final UUID CORE2_RECORDING_STATE_CHAR_UUID = UUID.fromString("CD54FB7B-61A4-40A4-A34A-E6CFEAE11AA6".toUpperCase());
    /**
     * startRecording writes the recording length in seconds here, narrowed to a single byte.
     */
    public static final UUID CORE2_RECORDING_DURATION_CHAR_UUID = UUID.fromString("8CED7DE2-6D15-4E8C-932D-C2BE048146DA".toUpperCase());
    public static final UUID CORE2_PAIRING_FAILURE_CHAR_UUID = UUID.fromString("40B90C02-9306-4DCF-94BD-4CC71515026A".toUpperCase());
    /**
     * One byte holding the EDCore2FilterMode integer (0 to 2). setCore2FilterMode writes it with
     * response, so onCharacteristicWrite can pass the confirmed value on to the filter-mode
     * listeners.
     */
    public static final UUID CORE2_FILTER_SETTING_CHAR_UUID = UUID.fromString("75F0A9DA-183D-4CE6-BC9B-334812D40A1E".toUpperCase());
    /**
     * One byte; any value above zero is taken as active noise cancellation switched on, both when
     * it is read and when it is written.
     */
    public static final UUID CORE2_ANC_ENABLE_CHAR_UUID = UUID.fromString("E6EA3564-D144-4DD3-A884-C9AAA3BFCC19".toUpperCase());
    /**
     * Same UUID values as BTS_SERVICE_UUID and BATTERY_LEVEL_CHARACTERISTIC_UUID below; the first
     * byte of a read is used directly as the battery level.
     */
    public static final UUID CORE2_BATTERY_LEVELS_SVC_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb".toUpperCase());
    public static final UUID CORE2_BATTERY_LEVELS_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb".toUpperCase());

    /**
     * Read after service discovery when the DFU start service is present. A first byte of 1 maps
     * to Charging, any other byte to NotCharging, and an empty value to NotAvailable.
     */
    public static final UUID CORE2_DFU_START_CHARGER_CONNECTED = UUID.fromString("580B41EC-243F-42D6-A922-8CD6DEF5F941");

    /**
     * DUO_1_5_DEVICE_ID and DUO_1_5_SVC_ID parse to the same UUID value; the service form is one
     * of the filters in a normal scan.
     */
    public static final UUID DUO_1_5_DEVICE_ID = UUID.fromString("128C9930-5AD6-41FD-BE20-19BE7E82602E".toUpperCase());
    public static final UUID DUO_1_5_SVC_ID = UUID.fromString("128C9930-5AD6-41FD-BE20-19BE7E82602E");
    /**
     * Included in both normal and DFU-only scans; it also hosts DUO_15_DFU_DEVICE_INFO_CHAR_UUID,
     * which internalPrepareToReadDuo15DFUDeviceInfo queries.
     */
    public static final UUID DUO_1_5_DFU_SVC_ID = UUID.fromString("7BB44072-14F7-42C2-B0DE-2A340909B180");


    /**
     * Same value as CORE2_BOOTLOADER_SVC_UUID. While an OTA update is running,
     * startScanningForDevices filters on this service alone.
     */
    public static final UUID EKO_BOOTLOADER_SVC_UUID =
            UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b".toUpperCase());

    /**
     * Same value as CORE2_BOOTLOADER_CHAR_UUID; doOTAUpdate looks it up on bootloader-mode devices
     * to choose otaManager.start over prepare.
     */
    public static final UUID CORE2_DFU_CHAR_UUID =
            UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b".toUpperCase());

    /**
     * Service holding CORE2_DFU_START_CHARGER_CONNECTED; when it is absent after discovery, no
     * charging status is reported for a Core 2.
     */
    public static final UUID CORE2_DFU_START_SVC_UUID =
            UUID.fromString("C2D4F30F-E149-43F5-B1B5-B31E7C2EF5D4");

    public static final UUID CORE2_DFU_START_CHAR_UUID =
            UUID.fromString("31DDCAB1-2788-4AF0-B019-9307CEBFAF53");


    /**
     * Notifications on this characteristic are not decoded here; bootloaderCharacteriasticChanged
     * rebroadcasts them as an Intent.
     */
    public static final UUID CORE2_BOOTLOADER_SVC_UUID = UUID.fromString("00060000-F8CE-11E4-ABF4-0002A5D5C51B");
    public static final UUID CORE2_BOOTLOADER_CHAR_UUID = UUID.fromString("00060001-F8CE-11E4-ABF4-0002A5D5C51B");


    /* Device Info */
    public static final UUID DEVICE_INFO_SVC_UUID =
            UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * String value read after discovery for the Core 2 types and both Duo types;
     * onCharacteristicUpdate strips non-ASCII and control characters from it before storing it.
     */
    public static final UUID FIRMWARE_VERSION_CHAR_UUID =
            UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public static final UUID MANUFACTURER_NAME_CHARACTERISTIC_UUID =
            UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");

    public static final UUID MODEL_NUMBER_CHARACTERISTIC_UUID =
            UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

    public static final UUID SERIAL_NUMBER_CHAR_UUID =
            UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    public static final UUID HARDWARE_REV_CHAR_UUID =
            UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");

    /**
     * Multiplexed characteristic: a one-byte write picks parameter 0 (serial), 1 (firmware) or 2
     * (hardware), and the read that follows returns that ID byte followed by a UTF-8 string.
     */
    public static final UUID DUO_15_DFU_DEVICE_INFO_CHAR_UUID = UUID.fromString("7BB44072-14F7-42C2-B0DE-2A340909B181");


    /* Current Time Service */
    public static final UUID CTS_SERVICE_UUID =
            UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");

    public static final UUID CURRENT_TIME_CHARACTERISTIC_UUID =
            UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");

    /* Battery Service */
    public static final UUID BTS_SERVICE_UUID =
            UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

    public static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID =
            UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * Upper limits that setDeviceVolumeLevel clamps to. They are public and not final, so callers
     * can change them at run time.
     */
    public static int VolumeMaxCore = 6;
    public static int VolumeMaxDuo = 11;
    public static int VolumeMaxCore2 = 6;


    /**
     * Context from the first getInstance call; the contexts passed in later calls are ignored.
     */
    private Context mContext;
    /**
     * Created once per instance; the inject call in the constructor fills deviceStateManager.
     */
    public EkoSdkComponent component;
    /**
     * Set by startRecording and set back to null when the recording ends, fails, loses data or is
     * stopped; while a recording runs it is non-null together with isRecording.
     */
    private EDRecordStreamManager mRecordManager;
    /**
     * Reset to false at the start of each onCharacteristicUpdate. A packet's record bit, the Core
     * volume double-change gesture or a Core 2 recording-state update sets it, and when it is true
     * at the end of that callback, onRecordingCommandReceived fires.
     */
    private boolean recordingTriggered = false;
    /**
     * Gesture state for the original Core: the time of the last volume change and the levels
     * reached after the two previous changes. It is compared against in onCharacteristicUpdate to
     * detect a quick back-and-forth change.
     */
    private long quickRecordActivationNanoTime = -1;
    private int quickRecordLastVolumeLevel = -1;
    private int quickRecordLastLastVolumeLevel = -1;
    /**
     * Created lazily by getFilter and shared with the ADPCM managers; public, so callers can also
     * read it directly before it exists, when it is still null.
     */
    public EDFilterCluster mEDFilterCluster;
    private EDECGFilter mEDECGFilter;
    /**
     * A new manager is made by each doOTAUpdate. Its isOTA state is consulted on disconnect (to
     * cancel), when choosing scan filters, and to route write responses.
     */
    private EDOTAManager otaManager;
    private EDOTAUpdateListener mOTAUpdateListener;
    /**
     * Only one connection-state listener is held; addConnectionStateListener replaces whatever was
     * there.
     */
    private EDConnectionStateListener mConnectionStateListener = null;
    private EDPeripheralBatteryLevelListener mBatteryLevelListener;
    private EDPeripheralVolumeListener mVolumeLevelListener;
    private EDMTUSizeListener mMTUSizeListener;
    private EDPeripheralOutputDataPointListener mOutputDataListener;
    private EDPeripheralSignalQualityListener mSignalQualityListener;
    /**
     * Receives connected, failed and disconnected events. connectToDevice,
     * connectToLastConnectedDevice and setConnectListener replace it.
     */
    private EDPeripheralConnectListener connectListener;
    private EDAutoRecordManagerListener mAutoRecordListener;

    /**
     * Every device-info event goes to each listener in this list. It is initialised here and never
     * reassigned, so it is never null; duplicates are allowed because addDeviceInfoListener does
     * not check for them.
     */
    private ArrayList<EDPeripheralDeviceInfoListener> deviceInfoListeners = new ArrayList<>();
    private ArrayList<EDPeripheralFilterModeListener> mFilterModeListeners;
    private EDPeripheralBondingListener edPeripheralBondingListener;
    // Next parameter to read from the Duo 1.5 DFU device info characteristic
    private byte duo15DFUDISParameterToAskFor = 0;

    /**
     * Four-bit counter (0 to 15) that setDeviceVolumeLevel ORs into the first byte of each volume
     * command. Filter and codec reset commands use the ADPCM manager's own sequence number
     * instead.
     */
    private int mSequenceNumber;

    /**
     * Background HandlerThreads started in the constructor. sqiHandler runs the start, stop and
     * signal-quality calls of the auto-recording manager one at a time, away from the caller's
     * thread.
     */
    private HandlerThread heartRateHandlerThread;
    private Handler heartRateHandler;
    private HandlerThread sqiHandlerThread;
    private Handler sqiHandler;

    /**
     * Latest decoded values from notifications or reads; -1 means nothing has been received yet.
     * Change detection compares against the values stored on `peripheral`, not against these
     * fields.
     */
    private int batteryLevel = -1;
    private int volumeLevel = -1;
    private int lastBatteryLevel = -1;
    private int lastVolumeLevel = -1;
    private int filterMode = -1;
    private int lastFilterMode = -1;
    /**
     * Set by startStreamingFromDevice and cleared by stopStreamingFromDevice; startRecording
     * refuses to run while it is false.
     */
    private boolean isListening = false;
    private boolean isRecording = false;
    /**
     * True by default. When setExtendedMTUSupport turns it off, onConnectedPeripheral skips the
     * 512-byte MTU request.
     */
    private boolean isExtendedMTUSupported = true;

    /**
     * Created on demand by startAutoRecording, and set back to null on the sqi thread by
     * stopAutoRecording.
     */
    private EDAutoRecordManager autoRecordManager = null;
    private FileOutputStream rawBLEDuo = null;
    private DataOutputStream osw = null;
    /**
     * Gets one value for each address first seen in a scan whose type is known, and for each
     * emulator mock device.
     */
    public MutableLiveData<EDDevice> scannedDeviceLiveData = new MutableLiveData<>();
    public MutableLiveData<EDDevice> connectedDeviceLiveData = new MutableLiveData<EDDevice>();
    /**
     * One-shot flag: when it is set before a DFU-type device's services are discovered, a 10 s
     * connection timer is created and the flag is cleared.
     */
    public boolean appSetDFU = false;

    /**
     * Injected by component.inject in the constructor; it holds the LiveData the UI observes for
     * firmware, serial, hardware, charging, MTU, type and connection state.
     */
    @Inject
    EDStateManager deviceStateManager;

    /**
     * Mutable record filled from reads and name parsing. onDisconnectedPeripheral replaces it with
     * a fresh object, so values from a previous device do not carry over.
     */
    @Deprecated
    private DeviceInfo deviceInfo;


    /* ************************************************************************************************
     * object creation */
    private EDLibCore(final Context context) {
        // Private, so instances come only from getInstance.
        this.mContext = context;
        // Injection must run before anything reads deviceStateManager, which initCentral's
        // callbacks and later methods do.
        component = DaggerEkoSdkComponent.create();
        component.inject(this);
        mFilterModeListeners = new ArrayList<>();

        // initCentral hands bluetoothCentralCallback to the central manager. That field, like
        // `handler`, is a field initialiser, and Java runs field initialisers before the
        // constructor body, so both are already set here.
        initCentral();
        mSequenceNumber = 0;
        // getLooper is called only after start; on a started HandlerThread it waits until the
        // looper exists.
        this.heartRateHandlerThread = new HandlerThread("heartRateHandlerThread");
        heartRateHandlerThread.start();
        this.heartRateHandler = new Handler(heartRateHandlerThread.getLooper());
        this.sqiHandlerThread = new HandlerThread("signalQualityHandlerThread");
        sqiHandlerThread.start();
        this.sqiHandler = new Handler(sqiHandlerThread.getLooper());
        deviceInfo = new DeviceInfo();

    }

    /**
     * Synchronized lazy singleton. Only the first caller's context is kept, and EDPrefs.init runs
     * once, right after construction.
     */
    public static synchronized EDLibCore getInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new EDLibCore(context);
            EDPrefs.init(context);
        }
        return mInstance;
    }


    /* ************************************************************************************************
     * SDK Initialization functions (public) */

    public Context getContext() {
        return mContext;
    }

    /**
     * This method checks the necessary device permissions, ACCESS_COARSE_LOCATION (to be able to scan
     * for BLE devices) and WRITE_EXTERNAL_STORAGE.
     *
     * @param ctx Context from the calling activity
     * @return True if not all the permissions needed by the library are enabled.
     */
    public boolean hasManifestPermissions(Context ctx) {
        return (ctx.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ctx.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * This method requests the permissions needed for the SDK to properly run,
     * ACCESS_COARSE_LOCATION and WRITE_EXTERNAL_STORAGE, if they are not all granted yet.
     *
     * @param activity Activity object that hold the context
     */
    public void requestPermission(final Activity activity) {

        // Both permissions are requested together under request code 652, which
        // onRequestPermissionsResult checks for.
        if (hasManifestPermissions(activity)) {

            activity.requestPermissions(new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    652);
        }
    }

    /**
     * Callback to the result of the OS permission request dispatch
     *
     * @param requestCode  The request code passed to the permission request
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either
     *                     {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the first grant result is checked.
        if (requestCode == 652) {
            // bleEnabled is the flag that isReady reports; the storage permission's result, at
            // index 1, has no effect on it.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EDLibConstants.bleEnabled = true;
            } else {
                EDLibConstants.bleEnabled = false;
            }
        }
    }

    /**
     * Handles the result of the enable-Bluetooth request that enableBluetooth starts with code
     * 6546. Any other code returns false, so the caller can pass it on to its own handling.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 6546)
            return false;
        if (resultCode == Activity.RESULT_OK)
            EDLibConstants.bleEnabled = true;
        else
            EDLibConstants.bleEnabled = false;
        return EDLibConstants.bleEnabled;
    }

    /**
     * This method checks the device requirements and returns true if the device is supported for the library to run on.
     *
     * @return True if the device supports Bluetooth Low Energy
     */
    public boolean isSupported() {
        // Use this check to determine whether BLE is supported on the device. Then
        // you can selectively disable BLE-related features.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        // Get a reference to the BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which is the case checked next.
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            return false;
        }

        // A supported device sets bleEnabled to true even when Bluetooth is switched off at the
        // moment; isBluetoothEnabled is the check for the on/off state.
        EDLibConstants.bleEnabled = true;
        return true;
    }

    /**
     * This method returns the device info object associated with the device that is currently
     * connected to the mobile application.
     *
     * @return The device info object from the associated device.
     */
    @Deprecated
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public EDStateManager getDeviceStateManager() {
        return deviceStateManager;
    }

    public void setOTAUpdateListener(EDOTAUpdateListener otaListener) {
        mOTAUpdateListener = otaListener;
    }

    public EDOTAUpdateListener getOTAUpdateListener() {
        return mOTAUpdateListener;
    }

    /**
     * Held in connectionState: connectToDevice moves NotConnected to Connecting, processConnected
     * moves it to Connected, and disconnects and timeouts move it back to NotConnected.
     * cancelDeviceConnection sets UserInitiatedDisconnect, and since the connect methods refuse to
     * run unless the state is NotConnected, a new connection waits until the disconnect callback
     * resets it.
     */
    public enum EDLibCoreConnectionState {
        NotConnected,
        Connecting,
        Connected, UserInitiatedDisconnect, FailedConnection
    }

    /**
     * An ENUM that indicates the Core 2 filter mode
     */
    public enum EDCore2FilterMode {
        EDFilterModeCore2NotReportedOrApplicable,

        EDFilterModeCore2Wide,
        EDFilterModeCore2Cardiac,
        EDFilterModeCore2Pulmonary;

        /**
         * Maps the Core 2 characteristic byte: 0 to Wide, 1 to Cardiac, 2 to Pulmonary, and
         * anything else, including -1 before any report, to NotReportedOrApplicable.
         */
        public static EDCore2FilterMode core2FilterModeFromInt(int filterMode) {
            switch (filterMode) {
                case 0:
                    return EDFilterModeCore2Wide;
                case 1:
                    return EDFilterModeCore2Cardiac;
                case 2:
                    return EDFilterModeCore2Pulmonary;
                default:
                    return EDFilterModeCore2NotReportedOrApplicable;
            }
        }

        /**
         * Inverse of core2FilterModeFromInt. NotReportedOrApplicable maps to -1, which
         * setCore2FilterMode would write as the byte 0xFF.
         */
        public static int modeFromFilterMode(EDCore2FilterMode filterMode) {
            switch (filterMode) {
                case EDFilterModeCore2Wide:
                    return 0;
                case EDFilterModeCore2Cardiac:
                    return 1;
                case EDFilterModeCore2Pulmonary:
                    return 2;
                case EDFilterModeCore2NotReportedOrApplicable:
                    return -1;
            }
            return -1;
        }
    }

    /**
     * An ENUM that indicates the Duo filter mode
     */
    public enum EDDuoFilterMode {
        EDFilterModeDuoNotReportedOrApplicable,

        EDFilterModeDuoDiaphragm,
        EDFilterModeDuoBell,
        EDFilterModeDuoMidrange,
        EDFilterModeDuoExtended;

        /**
         * The Duo mode sits in bits 4 and 5 of the packet's second byte (mask 0b110000), so the
         * only values are 0x00, 0x10, 0x20 and 0x30. For example, byte 0xA5 & 0x30 gives 0x20,
         * which maps to Midrange.
         */
        public static EDDuoFilterMode duoFilterModeFromInt(int filterMode) {
            switch (filterMode) {
                case 0x00:
                    return EDFilterModeDuoDiaphragm;
                case 0x10:
                    return EDFilterModeDuoBell;
                case 0x20:
                    return EDFilterModeDuoMidrange;
                case 0x30:
                    return EDFilterModeDuoExtended;
            }
            return EDFilterModeDuoNotReportedOrApplicable;
        }

        /**
         * Decimal forms of the same bit values (0x10 = 16 and so on). NotReportedOrApplicable
         * gives -1, which setDuoFilterMode refuses to send.
         */
        public static int modeFromFilterMode(EDDuoFilterMode filterMode) {
            switch (filterMode) {
                case EDFilterModeDuoDiaphragm:
                    return 0;
                case EDFilterModeDuoBell:
                    return 16;
                case EDFilterModeDuoMidrange:
                    return 32;
                case EDFilterModeDuoExtended:
                    return 48;
            }
            return -1;
        }
    }

    public enum EDChargingStatus {
        Charging,
        NotCharging,
        NotAvailable,
        Unknown
    }

    /* Audio qualities */
    public enum EDSignalQuality {
        EDSignalQualityGood,
        EDSignalQualityWeak,
        EDSignalQualityUnknown
    }

    /**
     * Public counterpart of the internal EDBLEDeviceType, computed by getPeripheralType.
     * noPeripheralPaired covers having no device, an UNKNOWN type, and any type that is not
     * listed.
     */
    public enum PeripheralType {
        EkoCore,
        EkoDuo,
        EkoCore2,
        EkoCore2DFU,
        EkoDuo1_5,
        EkoDuo1_5_DFU,
        noPeripheralPaired
    }

    /**
     * Removes the stored last-device entries so that connectToLastConnectedDevice returns without
     * connecting. It neither disconnects nor unbonds the device.
     */
    public void forgetDevice() {

        SharedPreferences pairedPrefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
        SharedPreferences.Editor spe = pairedPrefs.edit();
        spe.remove(LAST_CONNECTED_DEVICE);
        spe.remove(LAST_CONNECTED_DEVICE_NAME);
        spe.remove(LAST_CONNECTED_DEVICE_TYPE);
        spe.apply();

        android.util.Log.v(TAG, "forgetDevice() ok");
    }

    /**
     * This method disconnects for the device that is presently connected to the application.
     * There is no callback for this action. Use listeners to assert connection state.
     */
    public void cancelDeviceConnection() {
        // Posted to `handler` so it runs in order with the BLE callbacks, which change
        // connectionState there too. It does nothing unless the state is Connected.
        handler.post(() -> {
            if (connectionState != EDLibCoreConnectionState.Connected) {
                return;
            }
            // An emulator session has no real link, so the state goes straight to NotConnected.
            if (TestingUtils.INSTANCE.isProbablyRunningOnEmulator()) {
                connectionState = EDLibCoreConnectionState.NotConnected;
            } else {
                if (bluetoothPeripheral != null) {
                    central.cancelConnection(bluetoothPeripheral);
                }
                // UserInitiatedDisconnect sends onDisconnectedPeripheral down its else branch,
                // which clears device and bluetoothPeripheral and does not attempt an
                // auto-reconnect.
                connectionState = EDLibCoreConnectionState.UserInitiatedDisconnect;
            }
            notifyConnectionState();
        });
    }

    /**
     * Link object for the peripheral being connected or already connected. onConnectedPeripheral
     * sets it; a connection failure or a disconnect without auto-reconnect sets it back to null.
     */
    private BluetoothPeripheral bluetoothPeripheral;
    /**
     * SDK-side state of the connected device (volume, battery, filter, ANC), created in
     * processConnected and set to null when a new scan starts. Listeners fire only when a decoded
     * value differs from the one stored here.
     */
    private EDPeripheral peripheral;
    private BluetoothCentralManager central;
    /**
     * Until connected, this is the EDBLEDevice passed to the connect call; processConnected makes
     * it the same object as `peripheral`. getPeripheralType looks up its address in typeMap.
     */
    private EDBLEDevice device;
    /**
     * Bound to the Looper of the thread that first calls getInstance. Connection state changes,
     * discovery handling and timeouts are posted here so they run one after another.
     */
    public final Handler handler = new Handler();
    private EDLibCoreConnectionState connectionState = EDLibCoreConnectionState.NotConnected;
    /**
     * Codec state for the current connection. onServicesDiscovered creates it, or, for DUO_1_5,
     * the firmware-version read does; it is set to null on disconnect, which also ends the stats
     * logging loop.
     */
    private ADPCMManager adpcmManager;
    /**
     * All three maps are keyed by MAC address. bluetoothPeripheralMap is cleared at the start of
     * each scan, while typeMap and deviceMap are never cleared, so types seen earlier stay known
     * across scans.
     */
    private Map<String, BluetoothPeripheral> bluetoothPeripheralMap = new HashMap<>();
    private Map<String, EDBLEDeviceType> typeMap = new HashMap<>();
    private Map<String, EDDevice> deviceMap = new HashMap<>();
    /**
     * scanFor appends to this list and stopScanningForDevices replaces it with an empty one; each
     * listener hears about each new device of known type.
     */
    private List<EDPeripheralScanListener> scanListeners = new ArrayList<>();
    /**
     * Starts as true. onMtuChanged sets it to false 3 s later, so the next audio notification
     * publishes its length once to adpcmPayloadSize.
     */
    private boolean sentADPCMPayloadSize = true;
    private final MutableLiveData<Integer> _adpcmPayloadSize = new MutableLiveData<>();
    public LiveData<Integer> adpcmPayloadSize = _adpcmPayloadSize;
    /**
     * Connection watchdog created by createConnectionTimerForPeripheralType. Each characteristic
     * update restarts it, and when it expires the link is cancelled.
     */
    private CountDownTimer mConnectionTimer;
    /**
     * Read when an established link drops unexpectedly, to decide whether the central should
     * reconnect on its own.
     */
    private boolean shouldAutoReconnect = false;

    /**
     * Receives central-manager events from the com.welie.blessed library; each handler posts its
     * state changes onto `handler`.
     */
    private final BluetoothCentralManagerCallback bluetoothCentralCallback = new BluetoothCentralManagerCallback() {

        @Override
        public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
            super.onConnectedPeripheral(peripheral);

            handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // Starts the RSSI polling loop: onReadRemoteRssi schedules another
                             // read 2 s after each result.
                             bluetoothPeripheral = peripheral;
                             peripheral.readRemoteRssi();

                             String name;

                             // When the peripheral reports no name, the name of the EDBLEDevice
                             // passed to the connect call is used instead.
                             if (peripheral.getName() != null && !peripheral.getName().isEmpty()) {
                                 name = peripheral.getName();
                             } else {
                                 name = device.name;
                             }

                             // The state becomes Connected here, before services are discovered,
                             // so isConnectedToDevice is already true before connectedToDevice is
                             // called.
                             processConnected(name, peripheral.getAddress());
                             if (isExtendedMTUSupported) {
                                 peripheral.requestMtu(512);
                             }

                             // Copies the firmware version that processConnected has just parsed
                             // from the device name.
                             deviceStateManager.getEkoPeripheral().setFirmwareVersion(deviceInfo.getFirmwareVersion());


                             final EDBLEDeviceType type = typeMap.get(peripheral.getAddress());

                             // Other bonded devices whose names match
                             // EDBLEConstants.EKO_DEVICE_NAMES are unbonded, and this one is kept;
                             // the helper does nothing when this device's own name does not match.
                             BluetoothDevice bluetoothDevice = ((BluetoothManager) mContext.getSystemService(
                                     mContext.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(bluetoothPeripheral.getAddress());

                             unbondAllDorsaZoExcludingEkoDevice(bluetoothDevice);

                             // DFU and unknown types are not stored as the last device, so
                             // connectToLastConnectedDevice never reconnects to a device in
                             // bootloader mode.
                             if (type == EDBLEDeviceType.UNKNOWN || type == EDBLEDeviceType.CORE2_DFU || type == EDBLEDeviceType.DUO_1_5_DFU)
                                 return;

                             SharedPreferences pairedPrefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
                             SharedPreferences.Editor spe = pairedPrefs.edit();
                             spe.putString(LAST_CONNECTED_DEVICE, peripheral.getAddress());
                             spe.putString(LAST_CONNECTED_DEVICE_NAME, peripheral.getName());
                             spe.putInt(LAST_CONNECTED_DEVICE_TYPE, type.getIntValue());
                             spe.apply();
                         }
                     }
            );
        }

        @Override
        public void onConnectionFailed(BluetoothPeripheral peripheral, final HciStatus status) {
            super.onConnectionFailed(peripheral, status);

            // Stops the watchdog at once, so it cannot cancel a link that has already failed.
            cancelConnectionTimer();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Failed to connect to " + peripheral.getAddress());
                    connectionState = EDLibCoreConnectionState.NotConnected;
                    notifyConnectionState();
                    // The EDPeripheral reported here uses the type from fromIntValue(0) and an
                    // RSSI of 0 rather than the scanned device's values.
                    connectListener.failedToConnectToDevice("Connection Failed", new EDPeripheral(peripheral.getName(), peripheral.getAddress(), EDBLEDeviceType.fromIntValue(0), 0), "statue=" + status);
                    bluetoothPeripheral = null;
                    device = null;
                    deviceStateManager.clear();
                }
            });
        }

        @Override
        public void onDisconnectedPeripheral(final BluetoothPeripheral peripheral, final HciStatus status) {
            super.onDisconnectedPeripheral(peripheral, status);
            // Replaced at once, outside the posted block, so cached values such as the serial and
            // firmware checked by internalPrepareToReadDuo15DFUDeviceInfo do not carry over to the
            // next device.
            deviceInfo = new DeviceInfo();
            cancelConnectionTimer();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    final EDBLEDeviceType type = typeMap.get(peripheral.getAddress());
                    // Clears the old manager's rendering flag before the manager is dropped at the
                    // end of this block.
                    if (adpcmManager != null)
                        adpcmManager.isRendering = false;
                    boolean wasUpdating = false;
                    // A link lost during an OTA update cancels the update, and wasUpdating forces
                    // the else branch, so no auto-reconnect is attempted and the device fields are
                    // cleared.
                    if (otaManager != null && otaManager.isOTA()) {
                        otaManager.cancelOTA();
                        wasUpdating = true;
                    }

                    // An established link dropped without user action: device and
                    // bluetoothPeripheral are kept, so getPeripheralType keeps working while an
                    // auto-reconnect may be pending.
                    if (connectionState == EDLibCoreConnectionState.Connected && !wasUpdating) {
                        connectionState = EDLibCoreConnectionState.NotConnected;
                        notifyConnectionState();

                        EDPeripheral edPeripheral = new EDPeripheral(peripheral.getName(), peripheral.getAddress(),
                                EDBLEDeviceType.fromIntValue(0), 0);


                        Log.i(TAG, "calling deviceDidDisconnect() 1 - connectListener " + connectListener);
                        if (connectListener != null) {
                            connectListener.deviceDidDisconnect(edPeripheral, "");

                        }


                        if (shouldAutoReconnect) {
                            Log.e(TAG, "We are gonna attempt to reconnect to this peripheral");
                            // autoConnectPeripheral leaves the reconnection to the central; when
                            // it succeeds, onConnectedPeripheral runs again with the same
                            // callbacks.
                            central.autoConnectPeripheral(peripheral, peripheralCallback);
                        } else {
                            Log.e(TAG, "We aren't gonna reconnect to this peripheral");
                        }
                    } else {
                        connectionState = EDLibCoreConnectionState.NotConnected;
                        notifyConnectionState();

                        // When no device is recorded, getSafeDevice rebuilds one from typeMap and
                        // the peripheral, so the listener still receives the disconnecting device.
                        EDBLEDevice safeDevice = getSafeDevice(device, peripheral);
                        Log.i(TAG, "calling deviceDidDisconnect() - connectListener 2 " + connectListener);
                        Log.i(TAG, "calling deviceDidDisconnect() - safe device: " + safeDevice);

                        if (safeDevice != null && connectListener != null) {
                            connectListener.deviceDidDisconnect(new EDPeripheral(safeDevice), "");
                        }

                        bluetoothPeripheral = null;
                        device = null;
                    }


                    // Clears the LiveData state in both branches, whether or not a reconnect
                    // follows.
                    deviceStateManager.clear();

                    // Removes the Duo manager's device-info listener from deviceInfoListeners
                    // before the manager is dropped, so the old manager stops getting device-info
                    // events.
                    if (adpcmManager instanceof DuoADPCMManager) {
                        removeDeviceInfoListener(((DuoADPCMManager) adpcmManager).getDeviceInfoListener());
                    }
                    adpcmManager = null;
                }
            });
        }

        @Override
        public void onDiscoveredPeripheral(final BluetoothPeripheral peripheral, final ScanResult scanResult) {
            super.onDiscoveredPeripheral(peripheral, scanResult);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first sighting of an address in a scan is handled, because scanFor
                    // clears the map; the RSSI reported is therefore the one from that first
                    // advertisement.
                    if (!bluetoothPeripheralMap.containsKey(peripheral.getAddress())) {
                        bluetoothPeripheralMap.put(peripheral.getAddress(), peripheral);
                        // The type is decided from the advertisement and recorded for every
                        // address, UNKNOWN included; later lookups through typeMap depend on this
                        // entry.
                        EDBLEDeviceType type = EDBLEDeviceType.from(peripheral, scanResult);
                        typeMap.put(peripheral.getAddress(), type);
                        String deviceName = "";

                        Log.e(TAG, "Added to map:" + peripheral.getAddress() + " with type " + type + " uh DFU");
                        // UNKNOWN devices are kept in the maps but are never turned into an
                        // EDDevice or reported to listeners or LiveData.
                        if (type != EDBLEDeviceType.UNKNOWN) {
                            deviceName = peripheral.getName();
                            if (type == EDBLEDeviceType.CORE2_DFU) {
                                deviceName = deviceName + " (Update required)";
                            }
                            EDBLEDevice edbleDevice = new EDBLEDevice(deviceName, peripheral.getAddress(),
                                    type.getIntValue(), scanResult.getRssi());

                            EDDevice edDevice;
                            // Chooses the type-specific wrapper; the DFU types use the plain
                            // EDDevice.
                            switch (type) {
                                case DUO:
                                    edDevice = new EDDuoDevice(EDLibCore.this, peripheral, central);
                                    break;
                                case DUO_1_5:
                                    edDevice = new EDDuo2Device(EDLibCore.this, peripheral, central);
                                    break;
                                case CORE:
                                    edDevice = new EDCoreDevice(EDLibCore.this, peripheral, central);
                                    break;
                                case CORE2:
                                    edDevice = new EDCore2Device(EDLibCore.this, peripheral, central);
                                    break;
                                default:
                                    edDevice = new EDDevice(EDLibCore.this, peripheral, central);
                                    break;

                            }

                            Log.e(TAG, "Device Type: " + type);
                            // Name and address come from the scan result's BluetoothDevice, not
                            // from the peripheral object.
                            edDevice.setName(scanResult.getDevice().getName());
                            edDevice.setType(type);
                            edDevice.setAddress(scanResult.getDevice().getAddress());
                            edDevice.setDevice(edbleDevice);

                            scannedDeviceLiveData.postValue(edDevice);
                            deviceMap.put(peripheral.getAddress(), edDevice);
                        }
                        // The EDBLEDevice is rebuilt for each listener, so each listener gets its
                        // own instance holding the same values.
                        for (EDPeripheralScanListener scanListener : scanListeners) {
                            if (type != EDBLEDeviceType.UNKNOWN) {
                                deviceName = peripheral.getName();
                                if (type == EDBLEDeviceType.CORE2_DFU) {
                                    deviceName = deviceName + " (Update required)";
                                }
                                EDBLEDevice edbleDevice = new EDBLEDevice(deviceName, peripheral.getAddress(),
                                        type.getIntValue(), scanResult.getRssi());

                                scanListener.foundDevice(edbleDevice);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onScanFailed(ScanFailure errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    /**
     * Per-peripheral GATT events for any peripheral connected with this callback. Unlike the
     * central callbacks, these bodies run without posting to `handler`, except for a few listener
     * calls and retries.
     */
    private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback() {

        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            super.onServicesDiscovered(peripheral);

            // The default for types without a charger characteristic; those types report
            // NotAvailable straight away.
            EDChargingStatus chargingStatus = EDChargingStatus.NotAvailable;

            EDBLEDeviceType type = getTypeFor(peripheral.getAddress());

            Log.d(TAG, "services discovered for bluetoothPeripheral " + peripheral.getAddress() + " type=" + type);

            EDDevice edDevice = deviceMap.get(peripheral.getAddress());
            // The data listener comes from the EDDevice built at scan time, so the new ADPCM
            // manager can feed it directly.
            EDPeripheralOutputDataPointListener outputDataPointListener = null;
            if (edDevice != null)
                outputDataPointListener = edDevice.getDataListener();

            switch (type) {
                case DUO:
                    // A DUO gets its manager here; a DUO_1_5 gets its manager later, when its
                    // firmware version is read in onCharacteristicUpdate.
                    if (adpcmManager == null) {
                        adpcmManager = new DuoADPCMManager(EDLibCore.this, EDLibCore.this, outputDataPointListener);
                        resetFilters();
                        startADPCMStatsLogger();
                    }

                    sendChargingStatus(chargingStatus);
                // There is no break above, so DUO runs on into this case as well, sharing the
                // priority request, the 6 s EkoDuo timer, the device-info reads and the notify
                // setup; a DUO therefore reports its charging status twice.
                case DUO_1_5:
                    /* For Duo, request a connection priority change to HIGH */
                    peripheral.requestConnectionPriority(ConnectionPriority.HIGH);
                    createConnectionTimerForPeripheralType(PeripheralType.EkoDuo);
                    if (peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID) != null) {
                        Timber.d("Requesting Duo device info");

                        BluetoothGattCharacteristic firmwareVersion = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.FIRMWARE_VERSION_CHAR_UUID);
                        if (firmwareVersion != null) {
                            peripheral.readCharacteristic(firmwareVersion);
                        }

                        BluetoothGattCharacteristic serialNumber = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.SERIAL_NUMBER_CHAR_UUID);
                        if (serialNumber != null) {
                            peripheral.readCharacteristic(serialNumber);
                        }

                        BluetoothGattCharacteristic revision = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.HARDWARE_REV_CHAR_UUID);
                        if (revision != null) {
                            peripheral.readCharacteristic(revision);
                        } else {
                            // With no hardware revision characteristic, "N/A" is reported at once
                            // and the whole deviceInfo is pushed to the listeners, in place of the
                            // read result.
                            deviceInfo.setHardwareRevision("N/A");
                            deviceStateManager.getHardwareVersionLiveData().postValue("N/A");

                            if (deviceInfoListeners != null) {
                                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                    listener.onDeviceInfoRetrieved(deviceInfo);
                                }
                            }
                        }
                    }

                    // Subscribing here leads to onNotificationStateUpdate, where the confirmation
                    // on CORE_DUO_CHAR_UUID reports connectedToDevice.
                    if (peripheral.getService(EDLibCore.CORE_DUO_SVC_UUID) != null) {
                        setupNotifyCharacteristicsForType(peripheral, type);
                    }
                    sendChargingStatus(chargingStatus);
                    break;
                case CORE:
                    if (adpcmManager == null) {
                        // A new manager is created only when none exists, so a manager kept across
                        // an auto-reconnect is reused together with its filters.
                        adpcmManager = new CoreADPCMManager(EDLibCore.this, EDLibCore.this, outputDataPointListener);
                        resetFilters();
                        startADPCMStatsLogger();
                    }

            /* For Core, request a connection priority change to HIGH */
                    peripheral.requestConnectionPriority(ConnectionPriority.HIGH);
                    createConnectionTimerForPeripheralType(PeripheralType.EkoCore);
                    if (peripheral.getService(EDLibCore.CORE_DUO_SVC_UUID) != null) {

                        setupNotifyCharacteristicsForType(peripheral, type);
                    }
                    sendChargingStatus(chargingStatus);
                    break;
                case CORE2:
                    if (adpcmManager == null) {
                        adpcmManager = new Core2ADPCMManager(EDLibCore.this, EDLibCore.this, outputDataPointListener);
                        resetFilters();
                        startADPCMStatsLogger();
                    }
                    // Core 2 uses a 10 s timer and, unlike the other types, makes no connection
                    // priority request.
                    createConnectionTimerForPeripheralType(PeripheralType.EkoCore2);

                    if (peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID) != null) {
                        Log.d(TAG, "requesting core2 device info");
                        peripheral.readCharacteristic(peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.FIRMWARE_VERSION_CHAR_UUID));
                    }

                    // Notify subscriptions come first, followed by the first volume and ANC reads;
                    // the read results return through onCharacteristicUpdate.
                    if (peripheral.getService(EDLibCore.CORE2_DATA_SVC_UUID) != null) {

                        setupNotifyCharacteristicsForType(peripheral, type);

                        peripheral.readCharacteristic(peripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_VOLUME_CHAR_UUID));
                        peripheral.readCharacteristic(peripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_ANC_ENABLE_CHAR_UUID));
                    }

                    if (peripheral.getService(EDLibCore.CORE2_BATTERY_LEVELS_SVC_UUID) != null) {
                        peripheral.readCharacteristic(
                                peripheral.getCharacteristic(
                                        EDLibCore.CORE2_BATTERY_LEVELS_SVC_UUID, EDLibCore.CORE2_BATTERY_LEVELS_CHAR_UUID
                                ));
                    }

                    // The serial number is read when present; otherwise "N/A" is posted and sent
                    // to the listeners right away.
                    if (peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID) != null) {
                        BluetoothGattCharacteristic serial = peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID, EDLibCore.SERIAL_NUMBER_CHAR_UUID);
                        if (serial != null) {
                            peripheral.readCharacteristic(serial);
                        } else {
                            deviceInfo.setSerialNumber("N/A");
                            deviceStateManager.getSerialNumberLiveData().postValue("N/A");

                            if (deviceInfoListeners != null) {
                                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                    listener.onSerialRetrieved("N/A");
                                }
                            }
                        }
                    }

                    // Charging status comes from a read when the characteristic exists, and
                    // NotAvailable is sent at once otherwise; if the whole service is missing,
                    // nothing is sent.
                    if (peripheral.getService(EDLibCore.CORE2_DFU_START_SVC_UUID) != null) {
                        BluetoothGattCharacteristic isCharging = peripheral.getCharacteristic(EDLibCore.CORE2_DFU_START_SVC_UUID, EDLibCore.CORE2_DFU_START_CHARGER_CONNECTED);
                        if (isCharging != null) {
                            peripheral.readCharacteristic(isCharging);
                        } else {
                            sendChargingStatus(chargingStatus);
                        }
                    }
                    break;
                // Reads the bootloader's firmware version. There is no break, so CORE2_DFU
                // continues into the DUO_1_5_DFU setup below.
                case CORE2_DFU:
                    if (peripheral.getService(EDLibCore.DEVICE_INFO_SVC_UUID) != null) {
                        Log.d(TAG, "Requesting Bootloader firmware info");
                        peripheral.readCharacteristic(
                                peripheral.getCharacteristic(EDLibCore.DEVICE_INFO_SVC_UUID,
                                        EDLibCore.FIRMWARE_VERSION_CHAR_UUID)
                        );
                    }
                case DUO_1_5_DFU:
                    // For the DFU types, the success of this subscription is what reports
                    // connectedToDevice in onNotificationStateUpdate.
                    if (peripheral.getService(EDLibCore.CORE2_BOOTLOADER_SVC_UUID) != null) {
                        setupNotifyCharacteristicsForType(peripheral, type);
                    }
                    if (appSetDFU) {
                        createConnectionTimerForPeripheralType(PeripheralType.EkoDuo1_5_DFU);
                        appSetDFU = false;
                    }
                    /* Request a connection priority change to HIGH */
                    peripheral.requestConnectionPriority(ConnectionPriority.HIGH);
                    // request max MTU size for Android BLE stack
                    peripheral.requestMtu(512);
                    break;
            }
        }

        // Sends one charging status to the LiveData, to deviceInfo and to each device-info
        // listener.
        private void sendChargingStatus(EDChargingStatus chargingStatus) {
            deviceStateManager.getChargingStatusLiveData().postValue(chargingStatus);
            Timber.i("... setting device info charging status to " + chargingStatus);
            deviceInfo.setChargingStatus(chargingStatus);

            if (deviceInfoListeners != null) {
                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                    listener.onChargingStatusRetrieved(chargingStatus);
                }
            }
        }

        // Each pair holds the characteristic first and its service second. Characteristics missing
        // from the peripheral are skipped without any report.
        private void setupNotifyCharacteristicsForType(BluetoothPeripheral peripheral, EDBLEDeviceType type) {
            type.getNotifyCharacteristics().forEach(uuidUUIDPair -> {
                final UUID characteristic = uuidUUIDPair.first;
                final UUID serviceId = uuidUUIDPair.second;
                Timber.i("subscribing to notifications on %s", characteristic);

                BluetoothGattCharacteristic gattCharacteristic = peripheral.getCharacteristic(serviceId, characteristic);
                if (gattCharacteristic != null) {
                    peripheral.setNotify(gattCharacteristic, true);
                }
            });
        }

        // These setters do nothing when no SDK peripheral exists, for example after a scan has
        // reset it.
        private void safeSetPeripheralVolumeLevel(int volumeLevel) {
            if (peripheral != null) peripheral.setVolumeLevel(volumeLevel);
        }

        private void safeSetPeripheralBatteryLevel(int batteryLevel) {
            if (peripheral != null) peripheral.setBatteryLevel(batteryLevel);
        }

        private void safeSetPeripheralFilterMode(int filterMode) {
            if (peripheral != null) peripheral.setFilterMode(filterMode);
        }

        // Prefers the recorded device; otherwise it builds one from the link's name, address and
        // typeMap entry, with RSSI 0.
        private EDPeripheral createSafeEDPeripheral(EDBLEDevice safeDevice, BluetoothPeripheral peripheral) {
            if (safeDevice != null)
                return new EDPeripheral(safeDevice);
            String address = peripheral.getAddress();
            return new EDPeripheral(peripheral.getName(), address, typeMap.get(address), 0);
        }

        @Override
        public void onNotificationStateUpdate(final BluetoothPeripheral peripheral, final BluetoothGattCharacteristic characteristic, final GattStatus status) {
            super.onNotificationStateUpdate(peripheral, characteristic, status);
            EDBLEDeviceType type = getTypeFor(peripheral.getAddress());
            if (status == GattStatus.SUCCESS) {
                // A confirmed subscription counts as connection complete only for the audio
                // characteristic of CORE, DUO, DUO_1_5 and CORE2; other characteristics only log.
                if (peripheral.isNotifying(characteristic)) {
                    Log.i(TAG, "SUCCESS: Notify set to 'on' for " + characteristic.getUuid() + " type=" + type);
                    final EDBLEDevice safeDevice = getSafeDevice(device, peripheral);

                    switch (type) {
                        case DUO:
                        case DUO_1_5:
                        case CORE:
                            // Comparing lowercase strings gives the same result as UUID equality
                            // here.
                            if (characteristic.getUuid().toString().toLowerCase().equals(EDLibCore.CORE_DUO_CHAR_UUID.toString().toLowerCase())) {
                                Log.i(TAG, "calling connectedToDevice() - connectListener " + connectListener);
                                if (connectListener != null) {
                                    connectListener.connectedToDevice(createSafeEDPeripheral(safeDevice, bluetoothPeripheral));
                                    // Restarts the timer created in onServicesDiscovered. Because
                                    // onCharacteristicUpdate cancels and restarts it on every
                                    // update, it works as an inactivity watchdog that cancels the
                                    // link after 6 s or 10 s without updates.
                                    startConnectionTimer();
                                } else {
                                    Log.d(TAG, "onNotificationStateUpdate, connectListener is null - OG Core / Duo disconnected?");
                                }
                            }
                            break;
                        case DUO_1_5_DFU:
                        // For bootloader-mode devices, any confirmed subscription reports the
                        // connection, and no watchdog is started.
                        case CORE2_DFU:
                            Log.i(TAG, "calling connectedToDevice() - connectListener " + connectListener);
                            if (connectListener != null) {
                                connectListener.connectedToDevice(createSafeEDPeripheral(safeDevice, bluetoothPeripheral));
                            } else {
                                Log.d(TAG, "onNotificationStateUpdate, connectListener is null - Core2 DFU disconnected?");
                            }
                            break;
                        case CORE2:
                            if (characteristic.getUuid().toString().toLowerCase().equals(EDLibCore.CORE2_ADPCM_CHAR_UUID.toString().toLowerCase())) {
                                Log.i(TAG, "calling connectedToDevice() - connectListener " + connectListener);
                                if (connectListener != null) {
                                    connectListener.connectedToDevice(createSafeEDPeripheral(safeDevice, bluetoothPeripheral));
                                    startConnectionTimer();
                                } else {
                                    Log.d(TAG, "onNotificationStateUpdate, connectListener is null - Core2 disconnected?");
                                }
                            }
                            break;
                        case UNKNOWN:
                            break;
                    }
                } else {
                    Log.i(TAG, "SUCCESS: Notify set to 'off' for " + characteristic.getUuid());
                }
            } else {
                Log.e(TAG, "ERROR: Changing notification state failed for " + characteristic.getUuid());

                // Failed subscriptions are retried only for non-DFU types, and only for the type's
                // own notify characteristics.
                switch (type) {
                    case DUO:
                    case DUO_1_5:
                    case CORE:
                    case CORE2:
                        type.getNotifyCharacteristics().forEach(uuidUUIDPair -> {
                            final UUID characteristicUuid = uuidUUIDPair.first;
                            if (characteristic.getUuid().equals(characteristicUuid)) {
                                Log.i(TAG, "retrying subscribe in 1s to notifications on " + characteristicUuid);
                                // Each failure callback schedules one more attempt 1 s later, so a
                                // characteristic that keeps failing keeps being retried.
                                handler.postDelayed(() -> {
                                    peripheral.setNotify(characteristic, true);
                                }, 1000);
                            }
                        });
                        break;
                }

            }
        }

        @Override
        public void onCharacteristicUpdate(final BluetoothPeripheral peripheral, final byte[] value, final BluetoothGattCharacteristic characteristic, GattStatus status) {
            super.onCharacteristicUpdate(peripheral, value, characteristic, status);
            // Cancelling then starting makes the CountDownTimer begin its full period again, so
            // any update from the device pushes the watchdog deadline back.
            cancelConnectionTimer();
            startConnectionTimer();

            final UUID uuid = characteristic.getUuid();

            final EDBLEDeviceType type = getTypeFor(peripheral.getAddress());

            // Cleared for each update; the code below sets it again only when this update carries
            // a record request.
            recordingTriggered = false;

            if (uuid.equals(EDLibCore.CORE2_BOOTLOADER_CHAR_UUID)) {
                bootloaderCharacteriasticChanged(value, characteristic);
            } else if (uuid.equals(EDLibCore.CORE2_ADPCM_CHAR_UUID) || uuid.equals(EDLibCore.CORE_DUO_CHAR_UUID)) {
                int packetLengthBytes;
                if (adpcmManager == null) return;
                // Publishes the notification length once after each MTU change, so observers learn
                // how many bytes one notification carries.
                if (!sentADPCMPayloadSize) {
                    _adpcmPayloadSize.postValue(value.length);
                    sentADPCMPayloadSize = true;
                }

                packetLengthBytes = adpcmManager.getPacketLength();

                // A notification may carry several fixed-size packets. For example, a 60-byte
                // value with a 20-byte packet length gives 3 packets; leftover bytes too few for a
                // full packet are dropped.
                final int numECGPackets = value.length / packetLengthBytes;

                for (int i = 0; i < numECGPackets; i++) {
                    ADPCMPacket recordedPacket = new ADPCMPacket(Arrays.copyOfRange(value, i * packetLengthBytes, i * packetLengthBytes + packetLengthBytes));

                    if (adpcmManager == null) return;
                    adpcmManager.receivePacket(recordedPacket, peripheral);

                    switch (type) {
                        case DUO:
                        case DUO_1_5:
                            // Bit 7 of byte 1 decides what the rest of byte 1 means: when set,
                            // volume is in bits 0 to 3 and filter mode in bits 4 and 5; when
                            // clear, battery is in bits 0 to 6. For example, 0x95 gives volume 5
                            // and filter 0x10 (Bell), and 0x4B gives battery 75.
                            if (((recordedPacket.bytes[1] & 0x80) >> 7) == 1) {
                                volumeLevel = recordedPacket.bytes[1] & 0b1111;

                                // The stored volume is updated only when a volume listener is
                                // registered, and the listener is called directly on this thread.
                                if (EDLibCore.this.peripheral != null && mVolumeLevelListener != null) {
                                    if (volumeLevel != EDLibCore.this.peripheral.getVolumeLevel()) {
                                        safeSetPeripheralVolumeLevel(volumeLevel);
                                        mVolumeLevelListener.deviceUpdatedVolumeLevel(volumeLevel);
                                    }
                                }

                                filterMode = recordedPacket.bytes[1] & 0b110000;
                                EDDuoFilterMode duoFilterMode = EDDuoFilterMode.duoFilterModeFromInt(filterMode);
                                if (EDLibCore.this.peripheral != null && mFilterModeListeners != null) {
                                    if (filterMode != EDLibCore.this.peripheral.getFilterMode()) {
                                        safeSetPeripheralFilterMode(filterMode);
                                        // Filter-mode listeners, unlike the volume listener, are
                                        // called through `handler`.
                                        handler.post(() -> {
                                            for (EDPeripheralFilterModeListener listener : mFilterModeListeners) {
                                                if (listener != null) {
                                                    listener.deviceUpdatedFilterMode(duoFilterMode);
                                                } else {
                                                    Timber.w("FilterModeListener is null");
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                batteryLevel = recordedPacket.bytes[1] & 0b01111111;

                                if (EDLibCore.this.peripheral != null && batteryLevel != EDLibCore.this.peripheral.getBatteryLevel()) {
                                    Timber.d("battery: %s", batteryLevel);

                                    safeSetPeripheralBatteryLevel(batteryLevel);
                                    if (mBatteryLevelListener != null) {
                                        handler.post(() -> mBatteryLevelListener.deviceUpdatedBatteryLevel(batteryLevel));
                                    }
                                }
                            }

                            // Bit 5 of byte 0 is the device's record request; for example, a first
                            // byte of 0x20 sets recordingTriggered.
                            if (((recordedPacket.bytes[0] >> 5) & 1) == 1) {
                                recordingTriggered = true;
                            }
                            break;

                        case CORE:
                            // Original Core layout: volume in bits 0 to 2 of byte 1, battery in
                            // bits 0 to 6 of byte 0. For example, bytes {0x55, 0x03} give battery
                            // 85 and volume 3.
                            volumeLevel = recordedPacket.bytes[1] & 0b0111;
                            batteryLevel = recordedPacket.bytes[0] & 0b01111111;
                            // Takes the level stored before this packet, so the gesture check
                            // below can see whether it changed.
                            lastVolumeLevel = EDLibCore.this.peripheral.getVolumeLevel();

                            if (EDLibCore.this.peripheral != null && mVolumeLevelListener != null) {
                                if (volumeLevel != EDLibCore.this.peripheral.getVolumeLevel()) {
                                    safeSetPeripheralVolumeLevel(volumeLevel);
                                    mVolumeLevelListener.deviceUpdatedVolumeLevel(volumeLevel);
                                }
                            }

                            if (EDLibCore.this.peripheral != null) {
                                if (batteryLevel != EDLibCore.this.peripheral.getBatteryLevel()) {
                                    safeSetPeripheralBatteryLevel(batteryLevel);
                                    if (mBatteryLevelListener != null) {
                                        handler.post(() -> mBatteryLevelListener.deviceUpdatedBatteryLevel(batteryLevel));
                                    }
                                }
                            }

                            // Quick-record gesture. With levels recorded as 4 and then 3, a change
                            // back to 4 within 300 ms of the change to 3 finds
                            // quickRecordLastLastVolumeLevel == 4 and triggers recording. The
                            // first changes after connecting only fill in the history.
                            if (volumeLevel != lastVolumeLevel && lastVolumeLevel != -1) {
                                if (quickRecordLastLastVolumeLevel == volumeLevel) {
                                    long currentNanoTime = System.nanoTime();
                                    long delta = currentNanoTime - quickRecordActivationNanoTime;
                                    // 300,000,000 ns is 300 ms.
                                    if (delta <= 300000000) {
                                        recordingTriggered = true;
                                    }
                                }
                                quickRecordActivationNanoTime = System.nanoTime();
                                quickRecordLastLastVolumeLevel = quickRecordLastVolumeLevel;
                                quickRecordLastVolumeLevel = volumeLevel;
                            }
                            break;
                        case CORE2:
                        case UNKNOWN:
                            break;
                    }
                }
            } else {
                // Core 2 status reads are single bytes used as they are; the battery listener here
                // is called directly, not through `handler`.
                if (uuid.equals(EDLibCore.CORE2_BATTERY_LEVELS_CHAR_UUID)) {
                    batteryLevel = value[0];
                    safeSetPeripheralBatteryLevel(batteryLevel);
                    if (mBatteryLevelListener != null) {
                        mBatteryLevelListener.deviceUpdatedBatteryLevel(batteryLevel);
                    }
                } else if (uuid.equals(EDLibCore.CORE2_VOLUME_CHAR_UUID)) {
                    volumeLevel = value[0];
                    safeSetPeripheralVolumeLevel(volumeLevel);
                    if (mVolumeLevelListener != null) {
                        mVolumeLevelListener.deviceUpdatedVolumeLevel(volumeLevel);
                    }
                } else if (uuid.equals(EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID)) {
                    filterMode = value[0];
                    safeSetPeripheralFilterMode(filterMode);
                    for (EDPeripheralFilterModeListener listener : mFilterModeListeners) {
                        if (listener != null) {
                            listener.deviceUpdatedFilterMode(EDCore2FilterMode.core2FilterModeFromInt(filterMode));
                        }
                    }
                } else if (uuid.equals(EDLibCore.CORE2_ANC_ENABLE_CHAR_UUID)) {
                    // Any value above zero means ANC is on. The stored state and each filter-mode
                    // listener are updated.
                    Byte ancStatusUpdate = value[0];
                    Log.d(TAG, "Updating ANC status to " + ancStatusUpdate);
                    EDLibCore.this.peripheral.setActiveNoiseCancellationEnabled(ancStatusUpdate > 0);
                    for (EDPeripheralFilterModeListener listener : mFilterModeListeners) {
                        if (listener != null) {
                            listener.deviceUpdatedANC(ancStatusUpdate > 0);
                        }
                    }
                } else if (uuid.equals(EDLibCore.CORE2_RECORDING_STATE_CHAR_UUID)) {
                    // Any value triggers recording; the byte itself is not examined.
                    recordingTriggered = true;
                } else if (uuid.equals(EDLibCore.FIRMWARE_VERSION_CHAR_UUID)) {
                    Timber.i("... getting device info");
                    // Removes non-ASCII characters, then control characters other than CR, LF and
                    // tab, then trims. For example, "1.2.3" followed by a NUL byte becomes
                    // "1.2.3".
                    String n = characteristic.getStringValue(0);
                    if (n != null) {
                        n = n.replaceAll("[^\\x00-\\x7F]", "");
                        n = n.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "").trim();
                        deviceInfo.setFirmwareVersion(n);
                        deviceStateManager.getEkoPeripheral().setFirmwareVersion(n);

                        deviceStateManager.getFirmwareVersionLiveData().postValue(n);

                        /* If it's a Duo 1.5, then instantiate the ADPCMManager */
                        if (type.equals(EDBLEDeviceType.DUO_1_5)) {
                            adpcmManager = new DuoADPCMManager(EDLibCore.this, EDLibCore.this, null);
                            resetFilters();
                            startADPCMStatsLogger();
                        }
                        Log.v(TAG, "Got device info and deviceInfoListener is " + deviceInfoListeners);
                        Timber.i("... read device info %s", deviceInfo);

                        if (deviceInfoListeners != null) {
                            // Only the Core 2 types get onDeviceInfoRetrieved here; every type
                            // gets the firmware-version callback below.
                            switch (type) {
                                case CORE2:
                                case CORE2_DFU:
                                    Log.i(TAG, "Updating listeners of received firmware version.");
                                    for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                        listener.onDeviceInfoRetrieved(deviceInfo);
                                    }
                                    break;
                                case DUO_1_5_DFU:
                                case DUO_1_5:
                                    break;
                                case DUO:
                                    break;
                                case CORE:
                                    break;
                            }

                            updateFirmwareVersionRetrievedCallback();
                        }

                    } else {
                        Timber.e("... could not read device info");
                    }
                } else if (uuid.equals(EDLibCore.HARDWARE_REV_CHAR_UUID)) {
                    Timber.i("... setting device info hw rev");
                    String n = characteristic.getStringValue(0);
                    if (n != null) {
                        // Only control characters are stripped here; the value is not trimmed,
                        // unlike the firmware version.
                        n = n.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
                        deviceInfo.setHardwareRevision(n);
                        deviceStateManager.getHardwareVersionLiveData().postValue(n);

                        if (deviceInfoListeners != null) {
                            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                listener.onDeviceInfoRetrieved(deviceInfo);
                                listener.onHardwareRevisionRetrieved(deviceInfo.getHardwareRevision());
                            }
                        }
                    }
                } else if (uuid.equals(EDLibCore.SERIAL_NUMBER_CHAR_UUID)) {
                    Timber.i("... setting device info serial #");
                    String n = characteristic.getStringValue(0);
                    if (n != null) {
                        n = n.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");
                        deviceInfo.setSerialNumber(n);
                        deviceStateManager.getSerialNumberLiveData().postValue(n);

                        if (deviceInfoListeners != null) {
                            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                listener.onSerialRetrieved(deviceInfo.getSerialNumber());
                            }
                        }
                    }
                } else if (uuid.equals(EDLibCore.DUO_15_DFU_DEVICE_INFO_CHAR_UUID)) {
                    Timber.i("... getting Duo 1.5 DFU device info");
                    byte[] rawValue = characteristic.getValue();
                    if (rawValue == null) {
                        return;
                    }
                    String n;
                    /* The first byte specifies the characteristic's parameter ID; the subsequent
                     *  bytes are potentially null-terminated UTF-8 string data */
                    ByteBuffer buffer = ByteBuffer.wrap(rawValue, 1, rawValue.length - 1);
                    byte[] strData = new byte[rawValue.length - 1];
                    buffer.get(strData);
                    n = new String(strData, StandardCharsets.UTF_8);
                    n = n.replaceAll("[\\p{Cntrl}&&[^\r\n\t]]", "");

                    switch (rawValue[0]) {
                        case 0:
                            Timber.i("... setting DFU device info serial # to " + n);
                            deviceInfo.setSerialNumber(n);
                            deviceStateManager.getSerialNumberLiveData().postValue(n);

                            if (deviceInfoListeners != null) {
                                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                    listener.onDeviceInfoRetrieved(deviceInfo);
                                    listener.onSerialRetrieved(deviceInfo.getSerialNumber());
                                }
                            }

                            // Chains the next request: once the serial arrives, firmware (1) is
                            // asked for, then hardware (2), after which the index goes back to 0
                            // and the chain ends.
                            duo15DFUDISParameterToAskFor = 1;
                            readDeviceInfo();
                            break;
                        case 1:
                            Timber.i("... setting DFU device info fw rev to " + n);
                            deviceInfo.setFirmwareVersion(n);
                            deviceStateManager.getFirmwareVersionLiveData().postValue(n);

                            if (deviceInfoListeners != null) {
                                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                    listener.onDeviceInfoRetrieved(deviceInfo);
                                    listener.onFirmwareVersionRetrieved(deviceInfo.getFirmwareVersion());
                                }
                            }

                            duo15DFUDISParameterToAskFor = 2;
                            readDeviceInfo();
                            break;
                        case 2:
                            Timber.i("... setting DFU device info hw rev to " + n);
                            deviceInfo.setHardwareRevision(n);
                            deviceStateManager.getHardwareVersionLiveData().postValue(n);

                            if (deviceInfoListeners != null) {
                                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                    listener.onDeviceInfoRetrieved(deviceInfo);
                                    listener.onHardwareRevisionRetrieved(deviceInfo.getHardwareRevision());
                                }
                            }

                            duo15DFUDISParameterToAskFor = 0;
                            break;
                        default:
                            Timber.e("... parameter ID byte from Duo15 DIS has unexpected value %s, ignoring", rawValue[0]);
                            break;
                    }
                } else if (uuid.equals(EDLibCore.CORE2_DFU_START_CHARGER_CONNECTED)) {
                    byte[] data = characteristic.getValue();
                    EDChargingStatus chargingStatus = EDChargingStatus.Unknown;
                    if (data != null && data.length > 0) {
                        if (data[0] == 1) {
                            chargingStatus = EDChargingStatus.Charging;
                        } else {
                            chargingStatus = EDChargingStatus.NotCharging;
                        }
                    } else {
                        chargingStatus = EDChargingStatus.NotAvailable;
                    }
                    deviceStateManager.getChargingStatusLiveData().postValue(chargingStatus);
                    Timber.i("... setting device info charging status to " + chargingStatus);
                    deviceInfo.setChargingStatus(chargingStatus);

                    if (deviceInfoListeners != null) {
                        for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                            listener.onChargingStatusRetrieved(chargingStatus);
                        }
                    }
                }
            }
            // Fires once per update, however many packets in it carried a record request.
            if (recordingTriggered) {
                if (mOutputDataListener != null)
                    mOutputDataListener.onRecordingCommandReceived();
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
            super.onCharacteristicWrite(peripheral, value, characteristic, status);

            Log.d(TAG, "characteristic " + characteristic.getUuid() + " written, status " + status);

            // During an OTA update, each successful write response moves the OTA manager's command
            // sequence forward.
            if (otaManager != null && otaManager.isOTA() && status == GattStatus.SUCCESS) {
                otaManager.processCommandResponse(characteristic);
            }

            // The state is taken from the value that was written once the write is confirmed, so
            // listeners hear of the change without a new read.
            if (characteristic.getUuid().equals(CORE2_ANC_ENABLE_CHAR_UUID)) {
                boolean status1 = value[0] > 0;
                Log.d(TAG, "Wrote ANC status " + status1);
                EDLibCore.this.peripheral.setActiveNoiseCancellationEnabled(status1);
                for (EDPeripheralFilterModeListener listener : mFilterModeListeners) {
                    if (listener != null) {
                        listener.deviceUpdatedANC(status1);
                    }
                }
            }

            if (characteristic.getUuid().equals(CORE2_FILTER_SETTING_CHAR_UUID)) {
                safeSetPeripheralFilterMode(value[0]);
                filterMode = value[0];
                for (EDPeripheralFilterModeListener listener : mFilterModeListeners) {
                    if (listener != null) {
                        listener.deviceUpdatedFilterMode(EDCore2FilterMode.core2FilterModeFromInt(value[0]));
                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothPeripheral peripheral, byte[] value, BluetoothGattDescriptor descriptor, GattStatus status) {
            super.onDescriptorRead(peripheral, value, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattDescriptor descriptor, GattStatus status) {
            super.onDescriptorWrite(peripheral, value, descriptor, status);
        }

        // The four bonding events are passed on unchanged to the single bonding listener, when one
        // is set.
        @Override
        public void onBondingStarted(BluetoothPeripheral peripheral) {
            super.onBondingStarted(peripheral);
            if (edPeripheralBondingListener != null)
                edPeripheralBondingListener.onBondingStarted();
        }

        @Override
        public void onBondingSucceeded(BluetoothPeripheral peripheral) {
            super.onBondingSucceeded(peripheral);
            if (edPeripheralBondingListener != null)
                edPeripheralBondingListener.onBondingSucceeded();
        }

        @Override
        public void onBondingFailed(BluetoothPeripheral peripheral) {
            super.onBondingFailed(peripheral);
            if (edPeripheralBondingListener != null)
                edPeripheralBondingListener.onBondingFailed();
        }

        @Override
        public void onBondLost(BluetoothPeripheral peripheral) {
            super.onBondLost(peripheral);
            if (edPeripheralBondingListener != null)
                edPeripheralBondingListener.onBondLost();
        }

        @Override
        public void onReadRemoteRssi(final BluetoothPeripheral peripheral, int rssi, GattStatus status) {
            super.onReadRemoteRssi(peripheral, rssi, status);
            Log.d(TAG, String.format("%s RSSI update : %d", peripheral.getName(), rssi));
            deviceInfo.setRssi(rssi);

            // Each RSSI result pushes the whole deviceInfo to every listener, roughly every 2 s
            // while the polling loop runs.
            deviceInfoListeners.forEach(edPeripheralDeviceInfoListener -> {
                edPeripheralDeviceInfoListener.onDeviceInfoRetrieved(deviceInfo);
            });
            handler.postDelayed(() -> peripheral.readRemoteRssi(), 2000);
        }

        @Override
        public void onMtuChanged(BluetoothPeripheral peripheral, int mtu, GattStatus status) {
            super.onMtuChanged(peripheral, mtu, status);
            // The payload-size flag is cleared only after 3 s, so the length published later
            // reflects notifications sent at the new MTU.
            final int THREE_SECONDS = 1000 * 3;
            handler.postDelayed(() -> {
                sentADPCMPayloadSize = false;
            }, THREE_SECONDS);
            if (mMTUSizeListener != null) {
                mMTUSizeListener.onMTUSizeUpdate(mtu);
            }
            // An MTU above 23 bytes, the default BLE ATT MTU, counts as extended support.
            deviceInfo.setSupportsExtendedMTU(mtu > 23);
            if (deviceStateManager.getEkoPeripheral() != null) {
                deviceStateManager.getEkoPeripheral().setSupportsExtendedMTU(mtu > 23);

            }

            deviceStateManager.getExtendedMTUSupportedLiveData().postValue(mtu > 23);
            if ((status == GattStatus.SUCCESS) && (deviceInfoListeners != null)) {
                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                    listener.onExtendedMTUSupportDetected(deviceInfo.getSupportsExtendedMTU());
                }
            }
            // The negotiated MTU is saved on every change, whatever the status.
            EDPrefs.save("PREF_MTU_NEGOTIATED", mtu);
        }
    };


    /* ************************************************************************************************
     * functions that require SDK Initialization */

    private void initCentral() {
        // Also called after a connection timeout closes the old central, to replace it with a new
        // one. The new Handler is bound to the Looper of the calling thread.
        this.central = new BluetoothCentralManager(mContext, bluetoothCentralCallback, new Handler());
    }

    /**
     * This method initiates the update to the firmware on the newer devices available.
     *
     * @param updateFile File that provides the content to be used for the update
     */

    public void startOTAUpdate(File updateFile) {
        // Ignored while an update is already running; otherwise doOTAUpdate decides by peripheral
        // type whether to start at all.
        String path = updateFile.getAbsolutePath();

        // execute firmware update if there is no update already in progress and update package is provided
        if (!TextUtils.isEmpty(path) && !isPerformingOTAUpdate()) {
            doOTAUpdate(updateFile);
        }
    }

    /**
     * This method helps ensure once the ota update has already initiated it won't be executed twice concurrently.
     *
     * @return True if there is an update in progress and false otherwise
     */
    public boolean isPerformingOTAUpdate() {
        if (otaManager != null)
            return otaManager.isOTA();

        return false;
    }

    /**
     * This method initiates the update to the firmware on the newer devices available.
     *
     * @param updateFile File that provides the content to be used for the update
     */
    private void doOTAUpdate(File updateFile) {
        // get OTA characteristic for newer devices
        PeripheralType peripheralType = getPeripheralType();
        BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
        // Devices already in bootloader mode start at once on the DFU characteristic. Core 2 and
        // Duo 1.5 in normal mode leave the characteristic null and go through otaManager.prepare
        // instead.
        if (peripheralType == PeripheralType.EkoCore2DFU || peripheralType == PeripheralType.EkoDuo1_5_DFU) {
            bluetoothGattCharacteristic = bluetoothPeripheral.getCharacteristic(EKO_BOOTLOADER_SVC_UUID, CORE2_DFU_CHAR_UUID);
        } else if (peripheralType == PeripheralType.EkoCore2 || peripheralType == PeripheralType.EkoDuo1_5) {
            bluetoothGattCharacteristic = null;
        } else {
            // OTA update is not supported for older devices
            Log.e(TAG, "PeripheralType " + peripheralType + " does not support firmware update");
            return;
        }

        // A new manager replaces any earlier one; the listener set through setOTAUpdateListener is
        // passed in as it stands at this moment.
        otaManager = new EDOTAManager(mContext, updateFile, central, this, mOTAUpdateListener);
        Log.e(TAG, "OTA Characteristic " + bluetoothGattCharacteristic);

        if (bluetoothGattCharacteristic != null)
            otaManager.start(bluetoothPeripheral);
        else
            otaManager.prepare(bluetoothPeripheral);
    }


    /**
     * Packs the notification bytes and UUID and instance IDs into a Bundle and broadcasts them.
     * Core 2 types use the action string ACTION_OTA_DATA_AVAILABLE_V1, and all other types the
     * com.cysmart one.
     */
    private void bootloaderCharacteriasticChanged(byte[] value, BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "- - - bootloader characteristic changed with value of length " + value.length);
        Bundle args = new Bundle();
        args.putByteArray("EXTRA_BYTE_VALUE", value);
        args.putString("EXTRA_BYTE_UUID_VALUE", characteristic.getUuid().toString());
        args.putInt("EXTRA_BYTE_INSTANCE_VALUE", characteristic.getInstanceId());
        args.putString("EXTRA_BYTE_SERVICE_UUID_VALUE", characteristic.getService().getUuid().toString());
        args.putInt("EXTRA_BYTE_SERVICE_INSTANCE_VALUE", characteristic.getService().getInstanceId());

        Intent intent;

        if (getPeripheralType().equals(PeripheralType.EkoCore2) || getPeripheralType().equals(PeripheralType.EkoCore2DFU)) {
            intent = new Intent("ACTION_OTA_DATA_AVAILABLE_V1");
        } else {
            intent = new Intent("com.cysmart.bluetooth.le.ACTION_OTA_DATA_AVAILABLE");
        }

        intent.putExtras(args);
        mContext.sendBroadcast(intent);
    }

    /**
     * Computed on each call from typeMap, using the address of `device`. When device is null, for
     * example after a timeout or after a disconnect without auto-reconnect, the result is
     * noPeripheralPaired, and most commands then do nothing.
     */
    public PeripheralType getPeripheralType() {
        PeripheralType ret;

        if (device != null) {
            EDBLEDeviceType type = typeMap.get(device.getAddress());
            switch (type) {
                case DUO:
                    ret = PeripheralType.EkoDuo;
                    break;
                case DUO_1_5:
                    ret = PeripheralType.EkoDuo1_5;
                    break;
                case DUO_1_5_DFU:
                    ret = PeripheralType.EkoDuo1_5_DFU;
                    break;
                case CORE:
                    ret = PeripheralType.EkoCore;
                    break;
                case CORE2:
                    ret = PeripheralType.EkoCore2;
                    break;
                case CORE2_DFU:
                    ret = PeripheralType.EkoCore2DFU;
                    break;
                case UNKNOWN:
                default:
                    ret = PeripheralType.noPeripheralPaired;
            }
        } else {
            ret = PeripheralType.noPeripheralPaired;
        }

        return ret;
    }

    /**
     * This method needs to be extended to support an implementation of the Interface {@link EDPeripheralBatteryLevelListener}
     * to be notified about the battery value changes.
     *
     * @param batteryListener listener that handles the actions to map the device battery level changes
     */
    public void setBatteryListener(EDPeripheralBatteryLevelListener batteryListener) {
        mBatteryLevelListener = batteryListener;
    }

    /**
     * This method removes the current battery listener from the SDK.
     */
    public void removeBatteryListener() {
        mBatteryLevelListener = null;
    }

    /**
     * This method needs to be extended to support an implementation of the Interface
     * {@link com.dorsazo.library.interfaces.EDPeripheralVolumeListener} to be notified about the volume value changes.
     *
     * @param volumeListener Implements the methods necessary for being notified about the volume level changes
     */
    public void setVolumeListener(EDPeripheralVolumeListener volumeListener) {
        mVolumeLevelListener = volumeListener;
    }

    /**
     * Command byte = 0x40 | mode | sequence. For example, Bell (16) with sequence 3 gives 0x53,
     * sent as {0x53, 0} without response, after which the ADPCM manager's sequence advances.
     * NotReportedOrApplicable (-1) is not sent.
     */
    public void setDuoFilterMode(EDDuoFilterMode duoFilterMode) {
        if (this.peripheral != null &&
                (getPeripheralType() == PeripheralType.EkoDuo ||
                        getPeripheralType() == PeripheralType.EkoDuo1_5)) {
            BluetoothGattCharacteristic coreDuoRemoteChar = bluetoothPeripheral.getCharacteristic(EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.CORE_DUO_CHAR_UUID);
            byte command, payload;
            int filterMode;
            filterMode = EDDuoFilterMode.modeFromFilterMode(duoFilterMode);
            if (filterMode == 0 || filterMode == 16 || filterMode == 32 || filterMode == 48) {
                command = 0x40;
                payload = (byte) (command | filterMode);
                byte[] value = new byte[]{payload, 0};
                value[0] = (byte) (value[0] | adpcmManager.getSequenceNumber());
                adpcmManager.incSequenceNumber();
                if (coreDuoRemoteChar != null) {
                    bluetoothPeripheral.writeCharacteristic(coreDuoRemoteChar, value, WriteType.WITHOUT_RESPONSE);
                }
            }
        }
    }

    /**
     * Written with response, so the new mode reaches the stored state and the listeners through
     * onCharacteristicWrite.
     */
    public void setCore2FilterMode(EDCore2FilterMode core2FilterModee) {
        if (this.peripheral != null &&
                (getPeripheralType() == PeripheralType.EkoCore2)) {
            BluetoothGattCharacteristic filterModeChar = bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_FILTER_SETTING_CHAR_UUID);
            int filterMode;
            filterMode = EDCore2FilterMode.modeFromFilterMode(core2FilterModee);
            if (filterModeChar != null) {
                bluetoothPeripheral.writeCharacteristic(filterModeChar, new byte[]{(byte) filterMode}, WriteType.WITH_RESPONSE);
            }
        }
    }

    /**
     * The flag is persisted through EDPrefs; both filters are reset so that state built up under
     * the old setting does not carry into new samples.
     */
    public void setAudioFiltering(boolean shouldFilterAudio) {
        EDPrefs.save(EDBLEConstants.get(EDBLEConstants.PREFS_FILTER_ENABLED), shouldFilterAudio);

        getFilter().reset();
        getECGFilter().reset();
    }

    /**
     * A null listener throws; a factor of zero or less is reported through the listener and leaves
     * the filter unchanged.
     */
    public void setAudioAmplitudeScaleFactor(int factor, EDAudioAmplitudeScaleFactorListener listener) {
        if (listener == null) {
            throw new RuntimeException("EDAudioAmplitudeScaleFactorListener can`t be null");
        }
        if (factor <= 0) {
            listener.onInvalidScaleFactor();
            return;
        }

        getFilter().setAudioAmplitudeScaleFactor(factor);
    }

    public int getAudioAmplitudeScaleFactor() {
        return getFilter().getAudioAmplitudeScaleFactor();
    }

    /**
     * @return A EDPeripheral object copy of the {@link EDPeripheral} instance that contains the current connected device values
     */
    public EDPeripheral getCurrentConnectedDevice() {
        // Returns a new EDPeripheral built from the current device, or null when there is none.
        return (device != null) ? new EDPeripheral(device) : null;
    }

    public String getLastConnectedDeviceAddress() {
        SharedPreferences pairedPrefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
        return pairedPrefs.getString(LAST_CONNECTED_DEVICE, null);
    }

    public String getLastConnectedTime() {
        return null;
    }


    /**
     * Reads device info from the peripheral, either serial, or firmware version etc
     */
    private void internalPrepareToReadDuo15DFUDeviceInfo(final byte parameterToRead) {
        // Selects one parameter of the DFU info characteristic and reads it. A value already
        // cached in deviceInfo is sent to the listeners instead, and then nothing is written, so
        // onCharacteristicUpdate does not advance duo15DFUDISParameterToAskFor and the chain stops
        // there.
        BluetoothGattCharacteristic dis = bluetoothPeripheral.getCharacteristic(EDLibCore.DUO_1_5_DFU_SVC_ID, EDLibCore.DUO_15_DFU_DEVICE_INFO_CHAR_UUID);
        if (dis != null) {
            byte[] characteristicValue = null;

            switch (parameterToRead) {
                case 0:
                    if (deviceInfo.getSerialNumber() != null) {
                        Log.i(TAG, ". . . fetching serial # from Duo15 DFU cached deviceInfo");
                        if (deviceInfoListeners != null) {
                            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                listener.onDeviceInfoRetrieved(deviceInfo);
                                listener.onSerialRetrieved(deviceInfo.getSerialNumber());
                            }
                        }
                        return;
                    }
                    characteristicValue = new byte[]{0x0};
                    Log.i(TAG, ". . . fetching serial # from Duo15 DFU DIS, parameter ID " + parameterToRead);
                    break;
                case 1:
                    if (deviceInfo.getFirmwareVersion() != null) {
                        Log.i(TAG, ". . . fetching bootloader fw version from Duo15 DFU cached deviceInfo");
                        if (deviceInfoListeners != null) {
                            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                listener.onDeviceInfoRetrieved(deviceInfo);
                                listener.onFirmwareVersionRetrieved(deviceInfo.getFirmwareVersion());
                            }
                        }
                        return;
                    }
                    characteristicValue = new byte[]{0x1};
                    Log.i(TAG, ". . . fetching bootloader fw version # from Duo15 DFU DIS, parameter ID " + parameterToRead);
                    break;
                case 2:
                    if (deviceInfo.getHardwareRevision() != null) {
                        Log.i(TAG, ". . . fetching bootloader hw / chip version from Duo15 DFU cached deviceInfo");
                        if (deviceInfoListeners != null) {
                            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                                listener.onDeviceInfoRetrieved(deviceInfo);
                                listener.onHardwareRevisionRetrieved(deviceInfo.getHardwareRevision());
                            }
                        }
                        return;
                    }
                    characteristicValue = new byte[]{0x2};
                    Log.i(TAG, ". . . fetching hw / chip version from Duo15 DFU DIS, parameter ID " + parameterToRead);
                    break;
                default:
                    Log.e(TAG, "Duo15 DFU DIS parameter ID " + parameterToRead + " out of range, ignoring");
                    return;
            }
            bluetoothPeripheral.writeCharacteristic(dis, characteristicValue, WriteType.WITH_RESPONSE);
            /* We write to the characteristic first to select which parameter to read, i.e.
             * device serial # vs firmware rev # vs hardware rev # - then read from it */
            bluetoothPeripheral.readCharacteristic(dis);
        } else {
            Log.e(TAG, "trying to read DFU DIS parameter " + parameterToRead + " but DFU DIS characteristic not found");
        }
    }

    public void readDeviceInfo() {
        if (TestingUtils.INSTANCE.isProbablyRunningOnEmulator()) {
            return;
        }

        Log.e(TAG, "Getting device info");

        PeripheralType peripheralType = getPeripheralType();
        // A Duo 1.5 in DFU mode reads only the current step of its parameter chain; the later
        // steps follow from onCharacteristicUpdate.
        if (peripheralType == PeripheralType.EkoDuo1_5_DFU) {
            internalPrepareToReadDuo15DFUDeviceInfo(duo15DFUDISParameterToAskFor);
            return;
        }

        // Core 2 types re-read firmware, filter, battery, volume and ANC; the results come back
        // through onCharacteristicUpdate.
        if (peripheralType == PeripheralType.EkoCore2 || peripheralType == PeripheralType.EkoCore2DFU) {
            BluetoothGattCharacteristic fwVerCharacteristic = bluetoothPeripheral.getCharacteristic(DEVICE_INFO_SVC_UUID, FIRMWARE_VERSION_CHAR_UUID);

            BluetoothGattCharacteristic volumeChar = bluetoothPeripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_VOLUME_CHAR_UUID);
            BluetoothGattCharacteristic batteryChar = bluetoothPeripheral.getCharacteristic(CORE2_BATTERY_LEVELS_SVC_UUID, CORE2_BATTERY_LEVELS_CHAR_UUID);
            BluetoothGattCharacteristic filterModeChar = bluetoothPeripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_FILTER_SETTING_CHAR_UUID);
            BluetoothGattCharacteristic ancChar = bluetoothPeripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_ANC_ENABLE_CHAR_UUID);

            if (fwVerCharacteristic != null) {
                bluetoothPeripheral.readCharacteristic(fwVerCharacteristic);
            }

            if (filterModeChar != null) {
                bluetoothPeripheral.readCharacteristic(filterModeChar);
            }

            if (batteryChar != null) {
                bluetoothPeripheral.readCharacteristic(batteryChar);
            }

            if (volumeChar != null) {
                bluetoothPeripheral.readCharacteristic(volumeChar);
            }

            if (ancChar != null) {
                bluetoothPeripheral.readCharacteristic(ancChar);
            }
        } else {
            try {
                // Other types take the firmware version from the text after the first lowercase
                // "v" in the name; for example, "ABC v1.4" gives "1.4". A null peripheral or name
                // throws inside the try and is only logged.
                String n = peripheral.getName();

                int pos = n.indexOf("v");

                if (pos >= 0) {
                    deviceInfo.setFirmwareVersion(n.substring(pos + 1));
                    deviceStateManager.getFirmwareVersionLiveData().postValue((n.substring(pos + 1)));
                }

                if (deviceInfoListeners != null) {
                    for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                        if (listener != null) {
                            listener.onDeviceInfoRetrieved(deviceInfo);
                        }
                    }

                    updateFirmwareVersionRetrievedCallback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Serial and hardware revision are read for every type except the Duo 1.5 in DFU mode,
        // which returned earlier; missing characteristics produce "N/A" at once. A link must
        // exist, since bluetoothPeripheral is not null-checked.
        BluetoothGattCharacteristic serialNumberChar = bluetoothPeripheral.getCharacteristic(DEVICE_INFO_SVC_UUID, SERIAL_NUMBER_CHAR_UUID);
        BluetoothGattCharacteristic hwRevisionChar = bluetoothPeripheral.getCharacteristic(DEVICE_INFO_SVC_UUID, HARDWARE_REV_CHAR_UUID);

        if (serialNumberChar != null) {
            bluetoothPeripheral.readCharacteristic(serialNumberChar);
        } else {
            deviceStateManager.getSerialNumberLiveData().postValue("N/A");

            if (deviceInfoListeners != null) {
                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                    listener.onSerialRetrieved("N/A");
                }

                updateFirmwareVersionRetrievedCallback();
            }
        }

        if (hwRevisionChar != null) {
            bluetoothPeripheral.readCharacteristic(hwRevisionChar);
        } else {
            deviceStateManager.getHardwareVersionLiveData().postValue("N/A");

            if (deviceInfoListeners != null) {
                for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                    listener.onHardwareRevisionRetrieved("N/A");
                }

                updateFirmwareVersionRetrievedCallback();
            }
        }
    }

    /**
     * Sends the firmware version to each listener; when a device is known, firmware updates are
     * reported as supported for all types except CORE and DUO.
     */
    private void updateFirmwareVersionRetrievedCallback() {
        if (deviceInfoListeners != null) {
            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                listener.onFirmwareVersionRetrieved(deviceInfo.getFirmwareVersion());

                if (device != null) {
                    listener.onFirmwareUpdateSupported(device.type != EDBLEDeviceType.CORE && device.type != EDBLEDeviceType.DUO);
                }
            }
        }
    }

    /**
     * Clears the data listener only while listening; the ADPCM manager keeps the listener it was
     * given.
     */
    public void stopStreamingFromDevice() {
        if (isListening) {
            isListening = false;
            mOutputDataListener = null;
        }
    }

    public void addFilterModeListener(EDPeripheralFilterModeListener listener) {
        mFilterModeListeners.add(listener);
    }

    public boolean removeFilterModeListener(EDPeripheralFilterModeListener listener) {
        return mFilterModeListeners.remove(listener);
    }

    /**
     * Reports -1 when no SDK peripheral exists.
     */
    public int getVolumeLevel() {
        if (peripheral != null) {
            return peripheral.getVolumeLevel();
        }
        return -1;
    }

    /**
     * With no SDK peripheral this returns Cardiac, whereas getDuoFilterMode returns
     * NotReportedOrApplicable in the same case.
     */
    public EDCore2FilterMode getCore2FilterMode() {
        EDCore2FilterMode eDFilterModeCore2CardiacEnum = EDCore2FilterMode.EDFilterModeCore2Cardiac;
        if (peripheral != null) {
            eDFilterModeCore2CardiacEnum = EDCore2FilterMode.core2FilterModeFromInt(peripheral.getFilterMode());
        }
        return eDFilterModeCore2CardiacEnum;
    }

    public boolean getANC() {
        boolean enabled = false;
        if (peripheral != null) {
            enabled = peripheral.getActiveNoiseCancellationEnabled();
        }

        Log.d(TAG, "* * getANC() ret: " + enabled + " peripheral " + peripheral);

        return enabled;
    }

    /**
     * Only a Core 2 with a live link is written to. The stored state changes only when
     * onCharacteristicWrite confirms the write.
     */
    public void setANC(boolean enabled) {
        if (this.bluetoothPeripheral != null &&
                (getPeripheralType() == PeripheralType.EkoCore2)) {
            BluetoothGattCharacteristic ancChar = bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_ANC_ENABLE_CHAR_UUID);
            if (ancChar != null) {
                byte ancStatus = 0;
                if (enabled) {
                    ancStatus = 1;
                }

                byte[] value = new byte[]{(byte) ancStatus};
                Log.v(TAG, "Setting ANC state to " + ancStatus);
                bluetoothPeripheral.writeCharacteristic(ancChar, value, WriteType.WITH_RESPONSE);
            }
        }
    }

    public EDDuoFilterMode getDuoFilterMode() {
        EDDuoFilterMode eDFilterModeDuoNotReportedOrApplicableEnum = EDDuoFilterMode.EDFilterModeDuoNotReportedOrApplicable;
        if (peripheral != null) {
            eDFilterModeDuoNotReportedOrApplicableEnum = EDDuoFilterMode.duoFilterModeFromInt(peripheral.getFilterMode());
        }
        return eDFilterModeDuoNotReportedOrApplicableEnum;
    }

    public boolean shouldFlipECG(boolean isDownSlope) {
        return getECGFilter().shouldInvertECG(isDownSlope);
    }

    /**
     * Returns null until an ADPCM manager exists, that is, until services have been discovered on
     * a connection.
     */
    public EDECGFilter.MainsFilterType getECGMainsFilterType() {
        EDECGFilter.MainsFilterType type = null;
        if (adpcmManager != null) {
            EDECGFilter ecgf = getECGFilter();
            if (ecgf != null) {
                type = ecgf.mainsFilterType;
            }
        }
        return type;
    }

    public void setECGMainsFilterType(EDECGFilter.MainsFilterType mainsFilterType) {
        if (adpcmManager != null) {
            EDECGFilter ecgf = getECGFilter();
            if (ecgf != null) {
                ecgf.setMainsFilterType(mainsFilterType);
            }
        }
    }

    /**
     * Starts the system enable-Bluetooth request under code 6546; onActivityResult sets bleEnabled
     * from its result.
     */
    public void enableBluetooth(final Activity activity) {
        if (isBluetoothEnabled(activity)) {
            EDLibConstants.bleEnabled = true;
            return;
        }
        EDLibConstants.bleEnabled = false;

        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 6546);
    }

    public boolean isBluetoothEnabled(Activity activity) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        return mBluetoothAdapter.isEnabled();
    }

    public boolean isReady() {
        return EDLibConstants.bleEnabled;
    }

    /**
     * Returned as a float; -1 means no SDK peripheral.
     */
    public float getBatteryLevel() {
        if (peripheral != null) {
            return peripheral.getBatteryLevel();
        }
        return -1;
    }

    /**
     * The volume is clamped to the type's maximum, for example 9 becomes 6 on a Core. Types
     * without a case, including noPeripheralPaired and the DFU types, keep a maximum of 0, so any
     * request for them becomes 0.
     */
    public boolean setDeviceVolumeLevel(int volume, EDPeripheralVolumeListener listener) {
        PeripheralType peripheralType = getPeripheralType();

        // Check the volume levels of the peripheral and correct it in case it`s the case
        int maxVolume = 0;
        WriteType writeType = WriteType.WITH_RESPONSE;

        switch (peripheralType) {
            case noPeripheralPaired:
                break;
            case EkoCore:
                maxVolume = VolumeMaxCore;
                writeType = WriteType.WITHOUT_RESPONSE;
                break;
            case EkoDuo:
            case EkoDuo1_5:
                maxVolume = VolumeMaxDuo;
                writeType = WriteType.WITHOUT_RESPONSE;
                break;
            case EkoCore2:
                maxVolume = VolumeMaxCore2;
                break;
        }

        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }

        // Check the peripheral type and writes the volume to it
        BluetoothGattCharacteristic characteristic = null;
        byte[] value = null;
        // Every type other than EkoCore2 builds the 4-byte Core/Duo command here.
        if (peripheralType != PeripheralType.EkoCore2) {
            value = new byte[4];
            value[0] = 0x0;
            // Bit 7 marks the byte as a volume command, matching the notification layout. For
            // example, volume 5 with sequence 2 is sent as {0x02, 0x85, 0, 0}.
            volume += 0x80;
            value[1] = (byte) (volume & 0xFF);
            value[2] = 0x0;
            value[3] = 0x0;

            value[0] = (byte) (value[0] | mSequenceNumber);
            incSequenceNumber();

            characteristic = bluetoothPeripheral.getCharacteristic(CORE_DUO_SVC_UUID, CORE_DUO_CHAR_UUID);
        } else {
            value = new byte[]{(byte) volume};
            characteristic = bluetoothPeripheral.getCharacteristic(CORE2_DATA_SVC_UUID, CORE2_VOLUME_CHAR_UUID);
        }

        // Write
        return bluetoothPeripheral.writeCharacteristic(characteristic, value, writeType);
    }

    public void setCompressorGain(float mGain) {
        AudioInterface.getInstance().setCompressorGain(mGain);
        Log.i(TAG, "setting compressor gain to " + mGain);
    }


    public void setConnectListener(EDPeripheralConnectListener listener) {
        connectListener = listener;
    }

    public EDPeripheralConnectListener getConnectListener() {
        return connectListener;
    }

    public void setSignalQualityListener(EDPeripheralSignalQualityListener listener) {
        mSignalQualityListener = listener;
    }

    public void setAutoRecordListener(EDAutoRecordManagerListener listener) {
        mAutoRecordListener = listener;
    }

    /**
     * The auto-record manager is built with the peripheral type and the ADPCM manager as they are
     * at this moment; a later call reuses it until stopAutoRecording clears it.
     */
    public void startAutoRecording() {
        if (autoRecordManager == null) {
            autoRecordManager = new EDAutoRecordManager(this.getPeripheralType(), AutoRecordingType.typePCG, mAutoRecordListener);
            autoRecordManager.setLibCore(this);
            autoRecordManager.setADPCMManager(adpcmManager);
        }
        Log.d(TAG, "AR: starting");
        sqiHandler.post(() -> {
            this.autoRecordManager.startAutoRecordingSession();
        });
    }

    /**
     * Stop runs on the sqi thread, which then sets the manager to null so the next start builds a
     * new one.
     */
    public void stopAutoRecording() {
        Log.d(TAG, "AR: stopping");
        sqiHandler.post(() -> {
            this.autoRecordManager.stopAutoRecordingSession();
            autoRecordManager = null;
        });
    }

    /**
     * Signal-quality values are dropped when no auto-recording session exists at the moment the
     * posted task runs.
     */
    public void registerSQI(float sqi) {
        sqiHandler.post(() -> {
            if (autoRecordManager != null) {
                autoRecordManager.registerSignalQuality(sqi, AudioInterface.getInstance().getHeartRateSQI() ? 1 : 0, AutoRecordTriggerType.hrAndTF);
            }
        });
    }

    /**
     * On an emulator, two mock devices are reported after 100 ms and 1 s and registered in typeMap
     * so later type lookups work; no real scan starts.
     */
    public void startScanningForDevices(EDPeripheralScanListener scanListener) {
        if (TestingUtils.INSTANCE.isProbablyRunningOnEmulator()) {
            handler.postDelayed(() -> {
                EDDevice core2 = new MockEDCore2Device(this, null, central);
                scannedDeviceLiveData.postValue(core2);
                EDBLEDeviceType type = core2.getType();

                EDBLEDevice edbleDevice = new EDBLEDevice(core2.getName(), core2.getAddress(),
                        type.getIntValue(), 0);

                typeMap.put(core2.getAddress(), type);
                scanListener.foundDevice(edbleDevice);
            }, 100);

            handler.postDelayed(() -> {
                EDDevice core2 = new MockEDDuoDevice(this, null, central);
                scannedDeviceLiveData.postValue(core2);
                EDBLEDeviceType type = core2.getType();

                EDBLEDevice edbleDevice = new EDBLEDevice(core2.getName(), core2.getAddress(),
                        type.getIntValue(), 0);

                typeMap.put(core2.getAddress(), type);
                scanListener.foundDevice(edbleDevice);
            }, 1000);
        } else {
            handler.post(() -> {
                // During an OTA update, only bootloader devices are scanned for; otherwise all
                // five device services are used as filters.
                UUID[] services = (otaManager != null && otaManager.isOTA()) ? new UUID[]{EDLibCore.EKO_BOOTLOADER_SVC_UUID} : new UUID[]{EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.EKO_BOOTLOADER_SVC_UUID, EDLibCore.DUO_1_5_SVC_ID, EDLibCore.DUO_1_5_DFU_SVC_ID};
                scanFor(services, scanListener);
            });
        }
    }

    public void startScanningForDFUDevices(EDPeripheralScanListener scanListener) {
        handler.post(() -> {
            UUID[] services = new UUID[]{EDLibCore.EKO_BOOTLOADER_SVC_UUID, EDLibCore.DUO_1_5_DFU_SVC_ID};
            Log.e(TAG, "Now scanning for DFU devices");
            scanFor(services, scanListener);
        });
    }

    /**
     * Clearing the peripheral map makes devices seen earlier report again. Each call adds its
     * listener, so repeated scans without stopping add the same listener more than once.
     */
    private void scanFor(UUID[] services, EDPeripheralScanListener scanListener) {
        Log.d(TAG, "startScanningForDevices");
        bluetoothPeripheralMap.clear();
        scanListeners.add(scanListener);
        central.startPairingPopupHack();
        central.scanForPeripheralsWithServices(services);

        // Starting a scan abandons any current or pending connection: the link is cancelled and
        // peripheral and device are set to null, while connectionState is left for the disconnect
        // callback to update.
        if (peripheral != null) {
            Log.i(TAG, "cancelling pending auto-reconnect");
            if (bluetoothPeripheral != null) {
                central.cancelConnection(bluetoothPeripheral);
            }

            peripheral = null;
            device = null;
        }
    }

    /**
     * Posted, so it runs after work already queued; it also removes every scan listener.
     */
    public void stopScanningForDevices() {
        handler.post(() -> {
            Log.d(TAG, "stopScanningForDevices");
            central.stopScan();
            scanListeners = new ArrayList<>();
        });
    }

    public void connectToDevice(EDBLEDevice device, EDPeripheralConnectListener listener) {
        handler.post(() -> {
                    Log.d(TAG, "connectToDevice: address" + device.getAddress() + " type=" + device.getType());
                    // Only one connection at a time: any state other than NotConnected, including
                    // UserInitiatedDisconnect, makes this call return.
                    if (connectionState != EDLibCoreConnectionState.NotConnected) {
                        Log.e(TAG, "Aborting connect. Connection state=" + connectionState);
                        return;
                    }
                    if (TestingUtils.INSTANCE.isProbablyRunningOnEmulator()) {
                        this.connectListener = listener;
                        processConnected(device.name, device.address);
                    } else {
                        // The device must have been seen in the current scan, since scanFor clears
                        // this map; otherwise the call only logs.
                        BluetoothPeripheral bluetoothPeripheral = bluetoothPeripheralMap.get(device.getAddress());
                        if (bluetoothPeripheral == null) {
                            Log.e(TAG, "Didn't find bluetoothPeripheral with address " + device.getAddress() + " in map");
                        } else {
                            if (this.bluetoothPeripheral != null) {
                                central.cancelConnection(this.bluetoothPeripheral);
                            }
                            // stopScanningForDevices posts its own task, so the scan stops after
                            // this runnable has finished.
                            stopScanningForDevices();
                            this.connectListener = listener;
                            central.connectPeripheral(bluetoothPeripheral, peripheralCallback);
                            connectionState = EDLibCoreConnectionState.Connecting;
                            notifyConnectionState();
                            this.device = device;
                            // Five-second connect timeout. If the state is still Connecting, the
                            // link is cancelled, cancelled again on the peripheral 1 s later, the
                            // central is closed and replaced, and the listener gets
                            // failedToConnectToDevice.
                            handler.postDelayed(() -> {
                                if (connectionState == EDLibCoreConnectionState.Connecting) {
                                    Log.d(TAG, "Resetting connection state from Connecting -> NotConnected");
                                    if (bluetoothPeripheral != null) {
                                        bluetoothPeripheral.clearServicesCache();
                                        central.cancelConnection(bluetoothPeripheral);
                                        handler.postDelayed(() -> {
                                            bluetoothPeripheral.cancelConnection();
                                        }, 1000);
                                    }

                                    central.close();
                                    initCentral();
                                    listener.failedToConnectToDevice("Timeout", new EDPeripheral(this.device), "Timeout connecting to device");
                                    this.device = null;
                                    connectionState = EDLibCoreConnectionState.NotConnected;
                                    notifyConnectionState();
                                }
                            }, 5000);
                        }
                    }
                }
        );
    }

    public boolean isConnectingToDevice() {
        return connectionState == EDLibCoreConnectionState.Connecting;
    }

    public boolean isConnectedToDevice() {
        return connectionState == EDLibCoreConnectionState.Connected;
    }

    /**
     * Needs a discovered ADPCM manager and a Connected state; otherwise it returns false and
     * nothing changes.
     */
    public boolean startStreamingFromDevice(EDPeripheralOutputDataPointListener listener) {
        if ((adpcmManager == null) || !isConnectedToDevice()) {
            return false;
        }

        isListening = true;
        mOutputDataListener = listener;
        adpcmManager.setOutputDataPointListener(listener);
        // A codec reset (mode 0) is sent only when the manager is not already rendering.
        if (!adpcmManager.isRendering) {
            Log.d(TAG, "* * not rendering, sending codec reset");
            sendADPCMReset((byte) 0);
        } else {
            Log.d(TAG, "* * already rendering, not sending codec reset");
        }
        return true;
    }

    public EDPeripheralOutputDataPointListener getOutputDataListener() {
        return mOutputDataListener;
    }

    public void setOutputDataListener(EDPeripheralOutputDataPointListener listener) {
        mOutputDataListener = listener;
    }

    public EDPeripheralSignalQualityListener getSignalQualityListener() {
        return mSignalQualityListener;
    }

    public EDPeripheralVolumeListener getVolumeLevelListener() {
        return mVolumeLevelListener;
    }

    public EDPeripheralBatteryLevelListener getBatteryLevelListener() {
        return mBatteryLevelListener;
    }

    /**
     * Requires an ADPCM manager; none exists before services are discovered or after a disconnect.
     */
    public void stopStreamingAudioToConnectedDevice() {
        adpcmManager.stopStreaming();
    }

    public void connectToLastConnectedDevice(EDPeripheralConnectListener listener) {
        handler.post(() -> {
            if (connectionState != EDLibCoreConnectionState.NotConnected)
                return;

            SharedPreferences pairedPrefs = mContext.getSharedPreferences(PREFS_FILE_NAME, 0);
            String addr = pairedPrefs.getString(LAST_CONNECTED_DEVICE, null);
            EDBLEDeviceType type = EDBLEDeviceType.fromIntValue(pairedPrefs.getInt(LAST_CONNECTED_DEVICE_TYPE, -1));

            // Returns without connecting when no address is stored or the stored type maps to
            // UNKNOWN.
            if (addr == null || type == EDBLEDeviceType.UNKNOWN)
                return;

            // The central gives a peripheral object for the stored address without a scan, so a
            // device absent from the last scan can still be connected.
            BluetoothPeripheral bluetoothPeripheral = central.getPeripheral(addr);

            if (bluetoothPeripheral != null) {
                bluetoothPeripheralMap.put(addr, bluetoothPeripheral);
                typeMap.put(addr, type);
                central.connectPeripheral(bluetoothPeripheral, peripheralCallback);
                String deviceName;

                if (bluetoothPeripheral.getName() != null && !bluetoothPeripheral.getName().isEmpty()) {
                    deviceName = bluetoothPeripheral.getName();
                } else {
                    // When the peripheral reports no name, the stored name is used, or "Eko
                    // Device" when none was stored.
                    deviceName = pairedPrefs.getString(LAST_CONNECTED_DEVICE_NAME, "Eko Device");
                }

                EDBLEDevice device = new EDBLEDevice(deviceName, addr, type.getIntValue(), 0);
                Log.d(TAG, " connectToLastConnectedDevice: address" + device.getAddress() + " type=" + device.getType() + " with name: " + device.name);
                this.connectListener = listener;
                central.connectPeripheral(bluetoothPeripheral, peripheralCallback);
                connectionState = EDLibCoreConnectionState.Connecting;
                notifyConnectionState();
                this.device = device;

                // Same five-second timeout as connectToDevice. When no device is recorded, the
                // failure reports an EDPeripheral built from the peripheral, or null.
                handler.postDelayed(() -> {
                    if (connectionState == EDLibCoreConnectionState.Connecting) {
                        Log.d(TAG, "Resetting connection state from Connecting -> NotConnected");
                        if (bluetoothPeripheral != null) {
                            bluetoothPeripheral.clearServicesCache();
                            central.cancelConnection(bluetoothPeripheral);

                            handler.postDelayed(() -> {
                                bluetoothPeripheral.cancelConnection();
                            }, 1000);
                        }

                        central.close();
                        initCentral();
                        EDBLEDevice safeDevice = this.device;

                        listener.failedToConnectToDevice("Timeout",
                                safeDevice != null ? new EDPeripheral(safeDevice) :
                                        (bluetoothPeripheral != null ? new EDPeripheral(bluetoothPeripheral.getName(), bluetoothPeripheral.getAddress(), EDBLEDeviceType.fromIntValue(0), 0) : null),
                                "Timeout connecting to device");
                        this.device = null;
                        connectionState = EDLibCoreConnectionState.NotConnected;
                        notifyConnectionState();
                    }
                }, 5000);
            }
        });
    }

    /* ********************************************************************************************
     * Audio Recording / streaming data storage related functions */

    public void startRecording(final float recordingTimeInSeconds, final EDStartRecordingListener ekoStartRecordingListener) {
        // Checks run in order: listener present, positive time, not streaming audio to the device
        // (which needs an ADPCM manager), and listening to the stream.
        if (ekoStartRecordingListener == null) {
            throw new RuntimeException("EDStartRecordingListener is not attached");
        }
        if (recordingTimeInSeconds <= 0) {
            ekoStartRecordingListener.onInvalidInputTime();
            return;
        }
        if (adpcmManager.isStreaming) {
            ekoStartRecordingListener.recordedAudioCurrentlyStreamingToDevice();
            return;
        }
        if (!isListening) {
            ekoStartRecordingListener.noStreamFromDevice();
            return;
        }

        // Only a Core 2 has the duration characteristic. The seconds are truncated and narrowed to
        // a byte, so 30.7 is sent as 30 and 300 as 44; the device is then told to start recording.
        BluetoothGattCharacteristic recordingDuration = this.bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_RECORDING_DURATION_CHAR_UUID);
        byte[] data;
        if (recordingDuration != null) {
            data = new byte[]{(Float.valueOf(recordingTimeInSeconds)).byteValue()};
            this.bluetoothPeripheral.writeCharacteristic(recordingDuration, data, WriteType.WITH_RESPONSE);
            writeDeviceRecordingState(true);
        }

        isRecording = true;
        // The recorder takes its length in milliseconds; each of its three callbacks clears the
        // recording state and writes the stop state to the device.
        mRecordManager = new EDRecordStreamManager(mContext, getPeripheralType(), recordingTimeInSeconds * 1000,
                new EDBaseRecordListener() {
                    @Override
                    public void onRecordTimeEnd(File audioFile, File ecgFile, File audioRawFile, File ecgRawFile, File audioUpsampledFile) {
                        isRecording = false;
                        mRecordManager = null;
                        ekoStartRecordingListener.onRecordTimeEnd(
                                audioFile,
                                ecgFile,
                                audioRawFile,
                                ecgRawFile,
                                audioUpsampledFile
                        );

                        writeDeviceRecordingState(false);
                    }

                    @Override
                    public void onError(Exception e) {
                        isRecording = false;
                        mRecordManager = null;
                        ekoStartRecordingListener.onError(e);
                        writeDeviceRecordingState(false);
                    }

                    @Override
                    public void onDataLoss(File audioFile, File ecgFile, File audioRawFile, File ecgRawFile, File audioUpsampledFile) {
                        isRecording = false;
                        mRecordManager = null;
                        ekoStartRecordingListener.onDataLoss(audioFile, ecgFile, audioRawFile, ecgRawFile, audioUpsampledFile);
                        writeDeviceRecordingState(false);
                    }
                });
        // Attaching the recorder to the ADPCM manager is what routes decoded packets into the
        // recording files.
        adpcmManager.setRecordingManager(mRecordManager, ADPCMManager.PrependRecordingPrefixerSelection.NONE);

    }

    /**
     * Returns false when there is no link or no recording-state characteristic, which is the case
     * on types other than Core 2.
     */
    private boolean writeDeviceRecordingState(boolean startRecording) {
        if (bluetoothPeripheral == null) {
            return false;
        }

        BluetoothGattCharacteristic recordingState = this.bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_RECORDING_STATE_CHAR_UUID);
        if (recordingState != null) {
            byte[] data = new byte[]{(byte) (startRecording ? 0x01 : 0x00)};
            return this.bluetoothPeripheral.writeCharacteristic(recordingState, data, WriteType.WITH_RESPONSE);
        }
        return false;
    }

    /**
     * Checks run in order: a recording exists, then a valid audio file, then, for Duo types only,
     * a valid ECG file; each failure is reported and leaves the recording running.
     */
    public void stopRecording(EDStopRecordingListener stopRecordingListener) {
        if (!isRecording || mRecordManager == null) {
            if (stopRecordingListener != null)
                stopRecordingListener.onNoRecordsFound();
            return;
        }

        if (!mRecordManager.isAudioRecordFileValid()) {
            if (stopRecordingListener != null)
                stopRecordingListener.onWavFileInvalid();
            return;
        }

        if ((getPeripheralType() == PeripheralType.EkoDuo | getPeripheralType() == PeripheralType.EkoDuo1_5) && !mRecordManager.isECGRecordFileValid()) {
            if (stopRecordingListener != null)
                stopRecordingListener.onWavFileInvalid();
            return;
        }

        isRecording = false;
        // With a null listener, as streamAudioToConnectedDevice passes, the recorder is not
        // stopped, only dropped, after isRecording is cleared.
        if (stopRecordingListener != null) {
            mRecordManager.stop();
            stopRecordingListener.onSuccess(mRecordManager.getTempAudioRecordingFile(),
                    mRecordManager.getTempECGRecordingFile(),
                    mRecordManager.getRawAudioRecordingFile(),
                    mRecordManager.getRawEcgRecordingFile(),
                    mRecordManager.getUpsampledAudioRecordingFile()
            );
        }
        mRecordManager = null;
    }

    /**
     * This method gets the audio filter being used for when the application gets notified about data changes coming from the connected device.
     *
     * @return EDFilterCluster object instance for filtering data according to the settings
     */
    public EDFilterCluster getFilter() {
        // Created on first use and shared with the ADPCM managers through
        // getAudioFilterUsedByADPCM.
        if (mEDFilterCluster == null) {
            mEDFilterCluster = new EDFilterCluster(4000, 30, 800);
        }
        return mEDFilterCluster;
    }

    public EDECGFilter getECGFilter() {
        if (mEDECGFilter == null) {
            mEDECGFilter = new EDECGFilter();
        }
        return mEDECGFilter;
    }

    public void initializeAudioEngine() {
        AudioInterface.getInstance().initialize();
    }

    public void startAudio() {
        AudioInterface.getInstance().startAudio();
    }

    public boolean isStreamStarted() {
        return AudioInterface.getInstance().isStreamStarted();
    }

    /**
     * Each sample is multiplied by 12.5 (25 / 2.0), cast to short, then low-pass filtered; for
     * example, 1000 becomes 12500 before filtering. Products outside the short range wrap when
     * they are cast.
     */
    public short[] boostAudio(short[] input) {
        int scaleFactor = 25;
        short[] mutable = new short[input.length];
        for (int i = 0; i < input.length; ++i) {
            short value = (short) (input[i] * (scaleFactor / 2.0));
            value = (short) getFilter().filterSampleLowPassOnly((short) value);


            int accurate = value;
            if (accurate > 32767) accurate = 32767;
            if (accurate < -32768) accurate = -32768;
            mutable[i] = (short) accurate;
        }

        return mutable;
    }

    /**
     * Each input sample becomes two output samples, so n samples in give 2n samples out.
     */
    public short[] upsampleAudioTo8Khz(short[] audioSamples) {
        short[] mutable = new short[audioSamples.length * 2];
        for (int i = 0; i < audioSamples.length; ++i) {
            short[] oneSamplePair = new short[2];
            short sample = audioSamples[i];
            AudioInterface.getInstance().upsampleTo8khzShorts(sample, oneSamplePair);
            mutable[i * 2] = oneSamplePair[0];
            mutable[i * 2 + 1] = oneSamplePair[1];
        }
        return mutable;
    }

    public boolean feedAudio(short[] samples) {
        return AudioInterface.getInstance().feedAudio(samples);
    }

    public void feedHR(short[] samples) {
        AudioInterface.getInstance().feedHeartRateAlgorithm(samples);
    }
    public void setAudioDevice(int audioDevice){
        AudioInterface.getInstance().setAudioDevice(audioDevice);
    }
    public void setSampleMultiplier(float multiplier){
        AudioInterface.getInstance().setUpsampleMultiplier(multiplier);
    }
    public boolean isStreamingToConnectedDevice() {
        return (adpcmManager != null) ?
                adpcmManager.isStreaming : false;
    }

    /**
     * Any recording running is stopped first. A Core 2 and an ADPCM manager that is already
     * streaming are left alone. The start offset is truncated to whole seconds.
     */
    public void streamAudioToConnectedDevice(File audioData, float timeStartAdditionalStreamingInSeconds) {
        PeripheralType type = getPeripheralType();
        if (isRecording) {
            stopRecording(null);
        }
        if (type == PeripheralType.EkoCore2) {
            return;
        }

        if (adpcmManager != null) {
            if (adpcmManager.isStreaming) {
                return;
            }
            EDLibFileStreamer.getInstance().setFileToStream(audioData);
            EDLibFileStreamer.getInstance().setMode(1);
            try {
                adpcmManager.primeDeviceAudioPlayback(bluetoothPeripheral, (int) timeStartAdditionalStreamingInSeconds);
            } catch (Exception e) {
                Log.e(TAG, audioData.getAbsolutePath(), e);
            }
            Log.e("Streaming_END", "test2");

        }
    }

    /***********************************************************************************************
     * private functions */

    public final void sendADPCMReset(final byte mode) {
        // Posted to `handler`; it does nothing without a link or an ADPCM manager.
        handler.post(() -> {
            if (this.bluetoothPeripheral == null) {
                return;
            }

            if (adpcmManager != null) {
                // Decoders are reinitialised only when rendering has stopped, so a reset during
                // rendering keeps their state.
                if (!adpcmManager.isRendering) {
                    adpcmManager.initializeDecoders();
                }
                BluetoothGattCharacteristic characteristic = null;
                // The packet is built before the sequence advances, so it carries the current
                // number. The original Core does not advance the sequence; DFU types and a missing
                // device return without writing.
                byte[] data = adpcmManager.createCodecResetPacket(mode);

                switch (getPeripheralType()) {
                    case EkoCore:
                        characteristic = this.bluetoothPeripheral.getCharacteristic(EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.CORE_DUO_CHAR_UUID);
                        break;
                    case EkoDuo:
                    case EkoDuo1_5:
                        characteristic = this.bluetoothPeripheral.getCharacteristic(EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.CORE_DUO_CHAR_UUID);
                        adpcmManager.incSequenceNumber();
                        break;
                    case EkoCore2:
                        characteristic = this.bluetoothPeripheral.getCharacteristic(EDLibCore.CORE2_DATA_SVC_UUID, EDLibCore.CORE2_ADPCM_CHAR_UUID);
                        adpcmManager.incSequenceNumber();
                        break;
                    default:
                        return;
                }

                if (characteristic == null) {
                    return;
                }

                bluetoothPeripheral.writeCharacteristic(characteristic, data, WriteType.WITHOUT_RESPONSE);
            }
        });
    }

    // Logs the ADPCM stats every two seconds while an ADPCM manager exists
    private void startADPCMStatsLogger() {
        // Each call starts its own chain of 2 s ticks; a chain ends on its first tick after
        // adpcmManager becomes null.
        handler.postDelayed(() -> {
            if (adpcmManager != null) {
                Log.d(TAG, "ADPCM stats: " + adpcmManager.getStats());
                startADPCMStatsLogger();
            }
        }, 2000);
    }

    /**
     * Wraps from 15 back to 0, keeping the value within the four bits it is ORed into.
     */
    private void incSequenceNumber() {
        mSequenceNumber++;
        mSequenceNumber %= 16;
    }

    /**
     * Creates a timer for keeping safe control of a connection either failed or successfully established.
     * Any previous timer is cancelled and replaced.
     *
     * @param peripheralType type of the connected peripheral, which decides the timeout length
     */
    private void createConnectionTimerForPeripheralType(PeripheralType peripheralType) {
        // Any timer already running is cancelled, so only one watchdog exists at a time.
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
            mConnectionTimer = null;
        }

        // 6 s for the original Core and both Duo types, 10 s for Core 2 and the Duo 1.5 in DFU
        // mode.
        int millsInFuture = 0;
        switch (peripheralType) {
            case noPeripheralPaired:
                break;
            case EkoCore:
            case EkoDuo:
            case EkoDuo1_5:
                millsInFuture = 6000;
                break;
            case EkoCore2:
            case EkoDuo1_5_DFU:
                millsInFuture = 10000;
                break;
        }

        Log.i(TAG, "Creating connection timer for " + peripheralType);
        // Ticks every 1001 ms but does nothing on a tick; only expiry matters.
        mConnectionTimer = new CountDownTimer(millsInFuture, 1001) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "Connection Timeout");
                if (bluetoothPeripheral != null) {
                    // Expiry cancels the link; the disconnect callback that follows resets state
                    // and may start an auto-reconnect.
                    mConnectionTimer.cancel();
                    bluetoothPeripheral.cancelConnection();
                }
            }
        };

        mConnectionTimer.start();
    }

    private void cancelConnectionTimer() {
        if (mConnectionTimer != null) {
            mConnectionTimer.cancel();
        }
    }

    /**
     * Calling start on a cancelled timer begins the full period again; this does nothing before
     * the first timer has been created.
     */
    private void startConnectionTimer() {
        if (mConnectionTimer != null) {
            mConnectionTimer.start();
        }
    }

    /**
     * Counts bonded devices whose names match the known name list; it returns 0 while the adapter
     * is off.
     */
    private int getNumberOfBondedDorsaZo() {
        int devicesCounter = 0;
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(mContext.BLUETOOTH_SERVICE)).getAdapter();
        boolean adapterEnabled = bluetoothAdapter.isEnabled();

        if (adapterEnabled) {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                if (isEkoDevice(deviceName)) devicesCounter++;
            }
        }

        return devicesCounter;
    }


    /**
     * Matches when the lowercased name contains any entry of EDBLEConstants.EKO_DEVICE_NAMES, so
     * entries must be lowercase to match; a null name returns false.
     */
    public boolean isEkoDevice(String name) {
        if (name == null) return false;
        for (String ekoDeviceName : EDBLEConstants.EKO_DEVICE_NAMES) {
            if (name.toLowerCase().contains(ekoDeviceName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Takes effect at the next connection, when onConnectedPeripheral decides whether to request a
     * 512-byte MTU.
     */
    public void setExtendedMTUSupport(boolean isSupported) {
        Log.i(TAG, "Extended MTU support for this Android device is " + isSupported);
        this.isExtendedMTUSupported = isSupported;
    }

    /**
     * Changes the status for SQI algorithm
     *
     * @param useAudio  updates the status of SQI to check for Audio PCG
     * @param useHeart updates the status of SQI to check for ECG
     */

    public void setSignalQualityEnabled(boolean useAudio, boolean useHeart) {
        // Each call installs a new signal-quality manager in AudioInterface, replacing the
        // previous one.
        AudioInterface.getInstance().setSignalQualityAlgorithmManager(new SignalQualityAlgorithmManager(this, useAudio, useHeart));
    }

    public void feedSQI(short[] audio, short[] heart) {
        AudioInterface.getInstance().feedSignalQualityAlgorithm(audio, heart);
    }

    /**
     * Returns without unbonding anything when the kept device's name does not match or the adapter
     * is off; the kept device is skipped by comparing addresses.
     */
    private void unbondAllDorsaZoExcludingEkoDevice(BluetoothDevice excludeDevice) {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(mContext.BLUETOOTH_SERVICE)).getAdapter();

        if (excludeDevice.getName() != null && isEkoDevice(excludeDevice.getName())) {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : pairedDevices) {

                    if (device == null ||
                            (excludeDevice.getAddress() != null && (device.getAddress() != null) && (excludeDevice.getAddress().equals(device.getAddress()))))
                        continue;

                    if (device.getName() != null && isEkoDevice(device.getName())) {
                        unbondDevice(device);
                    }
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Unbonds every bonded device whose name matches, with no exception for any device.
     */
    private void unbondAllDorsaZo() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) mContext.getSystemService(mContext.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : pairedDevices) {
            if (device.getName() != null && isEkoDevice(device.getName())) {
                unbondDevice(device);
            }
        }
    }

    /**
     * removeBond is a hidden BluetoothDevice method, so it is reached through reflection; any
     * failure is only logged.
     */
    private void unbondDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Called from onConnectedPeripheral and from the emulator path of connectToDevice. It rebuilds
     * the SDK peripheral and device, fills in the type and firmware, and sets the state to
     * Connected.
     */
    private void processConnected(String name, String address) {
        EDBLEDeviceType type = typeMap.get(address);
        Log.i(TAG, "Connected to " + address + " type=" + type);
        // peripheral and device become the same object, with RSSI 0, and deviceStateManager is
        // given it too.
        peripheral = new EDPeripheral(name, address, type, 0);
        this.device = peripheral;
        deviceStateManager.setEkoPeripheral(peripheral);

        // On an emulator, a mock device and a matching ADPCM manager are created, and
        // connectedToDevice is reported at once, since there are no notify confirmations to wait
        // for.
        if (TestingUtils.INSTANCE.isProbablyRunningOnEmulator()) {
            if (type == EDBLEDeviceType.CORE2) {
                MockEDCore2Device mockEDCore2Device = new MockEDCore2Device(this,
                        null,
                        this.central
                );
                deviceMap.put(mockEDCore2Device.getAddress(), mockEDCore2Device);

                adpcmManager = new Core2ADPCMManager(this, mockEDCore2Device, null);
                mockEDCore2Device.connect();

            } else if (type == EDBLEDeviceType.DUO_1_5 || type == EDBLEDeviceType.DUO) {
                MockEDDuoDevice mockEDDuoDevice = new MockEDDuoDevice(
                        this,
                        null,
                        this.central
                );
                deviceMap.put(mockEDDuoDevice.getAddress(), mockEDDuoDevice);

                adpcmManager = new DuoADPCMManager(this, mockEDDuoDevice, null);
                mockEDDuoDevice.connect();
            }
            connectListener.connectedToDevice(this.peripheral);
        }

        deviceInfo.setType(getPeripheralType());


        // The firmware comes from splitting the name on "v"; for example, "Core v2.3" splits into
        // ["Core ", "2.3"] and gives "2.3", and a name with no "v" gives null. The emulator uses
        // "3.13" for deviceInfo, but the LiveData still gets the value parsed from the name.
        String[] values = name != null ? name.split("v") : new String[0];
        String firmwareVersion = TestingUtils.INSTANCE.isProbablyRunningOnEmulator() ? "3.13" : values.length > 1 ? values[1] : null;
        deviceInfo.setFirmwareVersion(firmwareVersion);

        deviceStateManager.getFirmwareVersionLiveData().postValue(values.length > 1 ? values[1] : null);
        deviceStateManager.getPeripheralTypeLiveData().postValue(getPeripheralType());

        if (deviceInfoListeners != null) {
            for (EDPeripheralDeviceInfoListener listener : deviceInfoListeners) {
                // Core 2 and Duo 1.5 listeners get onDeviceInfoRetrieved later, from the
                // characteristic reads, rather than here.
                if (type != EDBLEDeviceType.CORE2 && type != EDBLEDeviceType.DUO_1_5)
                    listener.onDeviceInfoRetrieved(deviceInfo);

                listener.onDeviceTypeRetrieved(deviceInfo.getType());
            }

            updateFirmwareVersionRetrievedCallback();
        }
        Log.i(TAG, "Connected to " + name + " with FW ver: " + deviceInfo.getFirmwareVersion());
        // Connected is published to LiveData and to the state listener before notifications are
        // enabled, so it comes before connectedToDevice.
        connectionState = EDLibCoreConnectionState.Connected;
        deviceStateManager.getConnectionStateLiveData().postValue(EDLibCoreConnectionState.Connected);
        notifyConnectionState();
    }

    /**
     * Returns null for addresses never seen in a scan or a reconnect.
     */
    private EDBLEDeviceType getTypeFor(String address) {
        EDBLEDeviceType type = this.typeMap.get(address);
        if (type != null) {
            return type;
        }
        return null;
    }

    /**
     * Uses the given device when there is one; otherwise it builds one from the peripheral and its
     * typeMap entry, with RSSI 0.
     */
    private EDBLEDevice getSafeDevice(EDBLEDevice safeDevice, BluetoothPeripheral peripheral) {
        if (safeDevice == null) {
            EDBLEDeviceType type = typeMap.get(peripheral.getAddress());

            safeDevice = new EDBLEDevice(peripheral.getName(), peripheral.getAddress(), type.getIntValue(), 0);
        }
        return safeDevice;
    }


    /**
     * Called whenever a new ADPCM manager is created, so filter and audio engine state from a
     * previous stream does not leak into the new one.
     */
    private void resetFilters() {
        getFilter().reset();
        getECGFilter().reset();
        AudioInterface.getInstance().resetAudio();
    }

    /**
     * Read only when an established link drops, so changing it affects the next unexpected
     * disconnect.
     */
    public void setShouldAutoReconnect(final boolean shouldAutoReconnect) {
        Log.e(TAG, "Should autoreconnect: " + shouldAutoReconnect);
        this.shouldAutoReconnect = shouldAutoReconnect;
    }

    public EDLibCoreConnectionState getCurrentConnectionState() {
        return connectionState;
    }

    public void addConnectionStateListener(EDConnectionStateListener listener) {
        mConnectionStateListener = listener;
    }

    private void notifyConnectionState() {
        if (mConnectionStateListener != null) {
            mConnectionStateListener.onConnectionStateChanged(connectionState);
        }
    }


    public void setDeviceBondingListener(EDPeripheralBondingListener listener) {
        this.edPeripheralBondingListener = listener;
    }

    public void setRecordingFlag(boolean shouldRecord) {
        return;
    }

    /**
     * These methods change the shared listener list used by every device-info callback above;
     * remove drops one matching entry.
     */
    public void removeDeviceInfoListener(EDPeripheralDeviceInfoListener deviceInfoListener) {
        deviceInfoListeners.remove(deviceInfoListener);
    }

    public void removeDeviceInfoListeners() {
        deviceInfoListeners.clear();
    }

    public void addDeviceInfoListener(EDPeripheralDeviceInfoListener deviceInfoListener) {
        deviceInfoListeners.add(deviceInfoListener);
    }

    /**
     * ADPCMDependent bridge: the ADPCM managers reach the library's state through these methods
     * instead of holding their own copies.
     */
    @Override
    public EDLibCoreConnectionState getADPCMConnectionState() {
        return getCurrentConnectionState();
    }

    @Override
    public EDPeripheralSignalQualityListener getADPCMSignalQualityListener() {
        return mSignalQualityListener;
    }

    @Override
    public Handler getADPCMHandler() {
        return handler;
    }

    @Override
    public PeripheralType getPeripheralTypeUsedByADPCM() {
        return getPeripheralType();
    }

    @Override
    public void sendAdpcmResetFromAdpcmManager(byte seqNum) {
        sendADPCMReset(seqNum);
    }

    @Override
    public EDFilterCluster getAudioFilterUsedByADPCM() {
        return getFilter();
    }

    @Override
    public EDECGFilter getECGFilterUsedByADPCM() {
        return getECGFilter();
    }

    @Override
    public String getFirmwareVersionUsedByADPCM() {
        return deviceInfo.getFirmwareVersion();
    }

    /**
     * Only one MTU listener is held; onMtuChanged calls it with each new MTU size.
     */
    public void setMTUSizeListener(EDMTUSizeListener listener) {
        mMTUSizeListener = listener;
    }

    public void removeMTUSizeListener() {
        mMTUSizeListener = null;
    }
}
