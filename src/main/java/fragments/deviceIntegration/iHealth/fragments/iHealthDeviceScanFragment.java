/*
 * Finds nearby iHealth measuring devices over Bluetooth, lists each one with any patient linked to
 * it, and opens a device screen once the user connects one. After the view is created, a scan
 * starts following a short delay. It passes through Bluetooth permission, the Bluetooth-on prompt,
 * location permission and the GPS check before startDiscoveryAfterPermissions runs scanLeDevice. A
 * filtered Android LE scan runs for SCAN_PERIOD, then iHealth SDK discovery takes over; both feed
 * onDeviceFound, which drops repeated MACs through filterDevices and stores new devices in the
 * shared search model before rebuilding the list. The Bluetooth receiver and SDK callback
 * registered in onViewCreated are released in onDestroyView.
 */
package fragments.deviceIntegration.iHealth.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.ihealth.communication.manager.DiscoveryTypeEnum;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.BaseFragment;
import fragments.deviceIntegration.iHealth.fragments.devices.iHealthDeviceBG5;
import fragments.deviceIntegration.iHealth.fragments.devices.iHealthDeviceBP3L;
import fragments.deviceIntegration.iHealth.fragments.devices.iHealthDeviceHS4;
import fragments.deviceIntegration.iHealth.fragments.devices.iHealthDevicePO3;
import fragments.deviceIntegration.iHealth.interfaces.BluetoothStateListener;
import fragments.deviceIntegration.iHealth.interfaces.iHealthNewDeviceCheckListener;
import fragments.deviceIntegration.iHealth.models.DeviceCharacteristicModel;
import fragments.deviceIntegration.iHealth.models.iHealthDeviceSearchDataModel;
import fragments.deviceIntegration.iHealth.models.iHealthLinkDeviceData;
import fragments.deviceIntegration.iHealth.models.iHealthSelectDeviceModel;
import fragments.deviceIntegration.iHealth.utils.GpsStatusDetector;
import fragments.deviceIntegration.iHealth.utils.iHealthDevicesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.PermissionUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * Implements the GPS detector callback so the outcome of the location check decides whether
 * scanning goes ahead.
 */
public class iHealthDeviceScanFragment extends BaseFragment implements GpsStatusDetector.GpsStatusDetectorCallBack {
    private static final String TAG = "iHealthDeviceScanFragment::: ";
    private static final String NO_DEVICES_TEXT = "";
    /**
     * The menu item's title doubles as the scan state: onOptionsItemSelected compares it with
     * START_SCAN to choose between starting and stopping.
     */
    private static final String START_SCAN = "Scan Now";
    private static final String STOP_SCAN = "Stop Scan";

    /**
     * Message codes that myHandler switches on; onScanDevice and onDeviceConnectionStateChange set
     * them on the messages they send.
     */
    private static final int HANDLER_SCAN = 101;
    private static final int HANDLER_CONNECTED = 102;
    private static final int HANDLER_DISCONNECT = 103;
    private static final int HANDLER_CONNECT_FAIL = 104;
    private static final int HANDLER_RECONNECT = 105;
    private static final int HANDLER_USER_STATUE = 106;

    /**
     * Bundle keys shared by the SDK callback and myHandler to pass a device's MAC and type.
     */
    private static final String MAC = "mac";
    private static final String TYPE = "type";
    /**
     * Milliseconds the filtered LE scan runs before scanLeDevice's delayed task stops it and
     * starts SDK discovery; 10000 ms is ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Id returned when miHealthDevicesCallback is registered, needed to unregister it in
     * onDestroyView.
     */
    private int callbackId;
    /**
     * Despite the name this holds the LE scanner, not the adapter; it stays null until
     * initBluetooth obtains one.
     */
    private BluetoothLeScanner mBTAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter<DeviceCharacteristicModel> mAdapter;
    /**
     * Device the user tapped Connect on; openDeviceFragment copies it into the selection model,
     * and declining the Bluetooth prompt clears it.
     */
    private DeviceCharacteristicModel mSelectedDevice;
    private MenuItem menuScanDevice;
    private GpsStatusDetector gpsStatusDetector;
    /**
     * Models already reported in the current scan; recreated by scanLeDevice and checked by MAC in
     * bridgeDeviceType, so a device seen by both the LE scan and SDK discovery is listed once.
     */
    private HashSet<DeviceCharacteristicModel> filterDevices;
    /**
     * True while a Connect tap is being handled; it keeps the Bluetooth STATE_ON broadcast from
     * restarting the scan flow.
     */
    private boolean isForDeviceConnect;

    public static iHealthDeviceScanFragment newInstance() {
        iHealthDeviceScanFragment fragment = new iHealthDeviceScanFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared search model before any view of this screen is built.
        iHealthDeviceSearchDataModel.getInstance().onClear();
        gpsStatusDetector = new GpsStatusDetector(getAct(), this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_ihealth_scan, menu);
        // Kept so updateScanText and onOptionsItemSelected can read and change its title; until
        // this runs updateScanText does nothing.
        menuScanDevice = menu.findItem(R.id.action_scan_device);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan_device) {
            // A title of 'Scan Now' starts the whole permission and scan chain; any other title
            // stops both the LE scan and SDK discovery.
            if (TextUtils.areTwoStringEqual(menuScanDevice.getTitle().toString(), START_SCAN)) {
                updateScanText(true);
                startDeviceScan();
            } else {
                updateScanText(false);
                // Hands the devices found so far to iHealthDevicesUtil to remove their
                // linked-patient callbacks before the scans are stopped.
                iHealthDevicesUtil.getInstance().removeLinkedPatCallbacks(filterDevices);
                stopLeScan();
                if (isValidDeviceManager())
                    iHealthDevicesManager.getInstance().stopDiscovery();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls stopScan only when no Bluetooth permission request is needed, the adapter is on and a
     * scanner was obtained; otherwise it returns without doing anything.
     */
    private void stopLeScan() {
        if (!PermissionUtil.isBluetoothPermissionRequired(getAct())) {
            if (isBluetoothEnable() && mBTAdapter != null) {
                mBTAdapter.stopScan(leScanCallback);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ihealth_scan_device_fragment, container, false);
        mAQuery = new AQuery(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        initBluetooth();
        initProgressView();
        // The SDK callback is registered before the first scan is posted, so discovery and
        // connection events can reach myHandler.
        if (isValidDeviceManager())
            callbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        setDevicesRecyclerAdapter();

        // Listen for Bluetooth adapter state changes.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Unregistered in onDestroyView; its STATE_ON case lets a scan continue after the user
        // agrees to turn Bluetooth on.
        getAct().registerReceiver(mBluetoothReceiver, filter);

//      start the discovery after delay
        mUiHandler.postDelayed(this::startDeviceScan, 400);
    }

    /**
     * Caches the LE scanner once obtained; scanLeDevice calls this again, so a scanner can still
     * be fetched if the first call ran while Bluetooth was off and returned null.
     */
    private void initBluetooth() {
        if (mBTAdapter == null)
            mBTAdapter = (BluetoothAdapter.getDefaultAdapter()).getBluetoothLeScanner();
    }

    /**
     * Configures the circular spinner to spin at speed 5 without text, but leaves it hidden.
     */
    private void initProgressView() {
        CircleProgressView view = (CircleProgressView) mAQuery.id(R.id.circleView).getView();
        view.setShowTextWhileSpinning(false);
        view.spin();
        view.setSpinSpeed(5);
        view.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the adapter from the shared search model on every call instead of updating the old
     * one. With no valid devices the adapter is null, so the list shows nothing and its title is
     * hidden.
     */
    private void setDevicesRecyclerAdapter() {
        mAdapter = null;
        if (iHealthDeviceSearchDataModel.getInstance().isValidDevices()) {
            mAdapter = new RecyclerViewAdapter<DeviceCharacteristicModel>(iHealthDeviceSearchDataModel.getInstance().getDevices()) {

                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getActivity(), R.layout.list_item_scan_ihealth_device, parent);
                    return new DevicesViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, DeviceCharacteristicModel itemData) {
                    DevicesViewHolder viewHolder = (DevicesViewHolder) holder;
                    viewHolder.tvMac.setText(itemData.getDeviceDisplayNameMac());
                    viewHolder.imgDevice.setImageResource(iHealthDevicesUtil.getImageForDeviceType(itemData.getDeviceName()));

                    // Patient details are shown only when the device has valid link data;
                    // otherwise the block is hidden so a reused row does not keep another device's
                    // patient.
                    if (itemData.isValidLinkedData()) {
                        showViews(viewHolder.llPatientInfo);
                        populateLinkedPatient(viewHolder.llPatientInfo, itemData.getLinkData());
                    } else
                        goneViews(viewHolder.llPatientInfo);

                    // Listeners are set on each bind because holders are reused for different
                    // devices.
                    viewHolder.btnConnect.setOnClickListener(view -> onDeviceItemClick(itemData));
                    // Returning false when no patient is linked leaves the long press unconsumed;
                    // otherwise an option dialog offers to unlink the patient.
                    viewHolder.itemView.setOnLongClickListener(view -> {
                        if (itemData.getLinkData() == null)
                            return false;
                        DialogUtil.showOptionDialog(getAct(), NONE, new String[]{"Unlink Patient"}, (which) -> {
                            if (DialogUtil.isAccept(which))
                                unlinkPatient(itemData);
                        });
                        return true;
                    });
                }
            };
        }

        mRecyclerView.setAdapter(mAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);

        if (mAdapter == null)
            goneView(mAQuery, R.id.tvListTitle);
        else
            showView(mAQuery, R.id.tvListTitle);
    }

    /**
     * Fills the patient block from the link data; it does nothing when either argument is null and
     * hides the block when the patient is not valid.
     */
    private void populateLinkedPatient(LinearLayout ll_patient_info, iHealthLinkDeviceData data) {
        if (ll_patient_info != null && data != null) {
            if (data.isValidPatient()) {
                AQuery traverse = new AQuery(ll_patient_info);
                traverse.id(R.id.tvSearchedPatientName).text(data.getPatient().getName());

                String sex = NONE;
                if (TextUtils.isValidValues(data.getPatient().gender)) {
                    sex = data.getPatient().gender;
                }

                // Builds the detail line from sex and DOB. With sex 'F' and DOB '1990-03-07' it
                // becomes 'F, 03/07/1990 (N)', N being the age from getAgeFromDob. With empty sex
                // only getDisplayDateF's date and the age appear, and without a DOB just the sex.
                String desc = sex;
                if (TextUtils.isValidValues(data.getPatient().DOB)) {
                    desc = sex.isEmpty() ? DateTimeUtil.getDisplayDateF(data.getPatient().DOB) : sex + ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", data.getPatient().DOB);
                    desc += " ("+DateTimeUtil.getAgeFromDob(data.getPatient().DOB, "yyyy-MM-dd")+")";
                }
                traverse.id(R.id.tvSearchedPatientDetails).text(desc);
                // The remove icon is hidden in this list; unlinking goes through the long-press
                // dialog instead.
                traverse.id(R.id.imgRemovePatient).gone();
                BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(data.getPatient().pid), traverse.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
            } else
                goneViews(ll_patient_info);
        }
    }

    /**
     * Asks iHealthDevicesUtil to update this device's patient link with NONE and the flag true.
     * The local link is cleared and the list refreshed only on success, while the general message
     * toast is shown either way.
     */
    private void unlinkPatient(DeviceCharacteristicModel data) {
        iHealthDevicesUtil.getInstance().updateDevicePatientLink(getAct(), data.getDeviceMac(), data.getDeviceName(), NONE, true, unlinked -> {
            if (unlinked) {
                data.setLinkedData(null);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
            showToast(Constants.getGeneralMsg());
        });
    }

    @Override
    public void onGpsSettingStatus(boolean enabled) {
        Logger.log("onGpsSettingStatus::: " + enabled);
        iHealthDevicesUtil.getInstance().enablePinCodeLock(getActivity(), true);
        if (enabled)
            startDiscoveryAfterPermissions();
    }

    @Override
    public void onGpsAlertCanceledByUser() {
        Logger.log("onGpsAlertCanceledByUser");
        showToast("Please turn on the Location Service to search devices.");
        updateScanText(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the request and result codes to the GPS detector created in onCreate.
        if (gpsStatusDetector != null)
            gpsStatusDetector.checkOnActivityResult(requestCode, resultCode);
    }

    /**
     * First step of the scan chain: asks for Bluetooth permissions when required and runs
     * scanningDevices only once they are allowed; a denial only shows the permission-disabled
     * message.
     */
    public void startDeviceScan() {
        if (!PermissionUtil.isBluetoothPermissionRequired(getAct())) {
            scanningDevices();
        } else {
            PermissionUtil.showBluetoothPermissions(getAct(), new PermissionUtil.BluetoothPermissionListener() {
                @Override
                public void onPermissionAllow() {
                    scanningDevices();
                }

                @Override
                public void onPermissionDenied() {
                    PermissionUtil.onPermissionDisabled(getAct(), PermissionUtil.getPermissionDeniedMsg(PermissionUtil.Permissions.BLUETOOTH));
                }
            });
        }
    }

    /**
     * Marks the flow as a scan so the STATE_ON broadcast may resume it, then moves on to location
     * permissions only when Bluetooth is already on.
     */
    private void scanningDevices() {
        isForDeviceConnect = false;
        bluetoothBridge((enabled) -> {
            if (enabled) {
                iHealthDevicesUtil.getInstance().enablePinCodeLock(getAct(), false); // disable Pin lock
                checkLocationPermissions();
            }
        });
    }

    /**
     * Reports true only when Bluetooth is already on. Otherwise it asks the user: accepting calls
     * enable() but still reports false, since the adapter is not on yet, and a scan resumes from
     * mBluetoothReceiver's STATE_ON case. Declining clears the selected device and reports false.
     */
    private void bluetoothBridge(BluetoothStateListener listener) {
        // This local adapter shadows the mBTAdapter scanner field within the method.
        BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBTAdapter.isEnabled()) {
            if (listener != null)
                listener.bluetoothStatus(true);
        } else {
            DialogUtil.showConformationDialog(getAct(), "Bluetooth Required",
                    "Turn on Bluetooth to Allow to Connect to \"iHealth\" accessories",
                    (which) -> {
                        if (DialogUtil.isAccept(which)) {
                            mBTAdapter.enable();
                            if (listener != null)
                                listener.bluetoothStatus(false);
                        } else {
                            iHealthDeviceScanFragment.this.mSelectedDevice = null;
                            showToast("Can't connect to any device because Bluetooth is off.");
                            if (listener != null)
                                listener.bluetoothStatus(false);
                        }
                    });
        }
    }

    /**
     * True shows the shared progress dialog, false dismisses it.
     */
    private void showProgressDialog(boolean status) {
        if (status)
            ServiceProgressDialog.showDialog(getAct());
        else
            ServiceProgressDialog.dismissDialog();
    }

    /**
     * Broadcast Receiver that detects Bluetooth adapter state changes
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logger.log(TAG + "Bluetooth has been turned off");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logger.log(TAG + "Bluetooth is turning off;");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logger.log(TAG + "// Bluetooth has been on");
                        // Continues the scan flow once Bluetooth comes on, unless it was turned on
                        // for a connect, in which case the user has to tap Connect again.
                        if (!isForDeviceConnect) {
                            checkLocationPermissions();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logger.log(TAG + "// Bluetooth is turning on");
                        break;
                }
            }
        }
    };

    /**
     * Reached from the SDK's onScanFinish; resets the title and picks the empty-list text by
     * whether any device was stored.
     */
    private void onDiscoveryFinished() {
        Logger.log(TAG + "onDiscoveryFinished");
        updateScanText(false);
        Util.setListViewEmptyViewText(mAQuery, iHealthDeviceSearchDataModel.getInstance().isValidDevices() ? NONE : NO_DEVICES_TEXT);
    }

    /**
     * Guards each SDK manager call in this class against a missing manager instance.
     */
    private boolean isValidDeviceManager() {
        return iHealthDevicesManager.getInstance() != null;
    }

    /**
     * Entry point for both scan sources. A new MAC starts an asynchronous linked-patient lookup,
     * and only when it answers is the device, with its link data, added to the shared model and
     * the list rebuilt. Synchronized so calls from the LE callback and myHandler cannot check and
     * add to filterDevices at once.
     */
    private synchronized void onDeviceFound(DeviceCharacteristicModel deviceModel) {
        if (deviceModel == null)
            return;

        bridgeDeviceType(deviceModel, (isNew) -> {
            if (isNew) {
                Logger.log("Unique Device Found::: name: " + deviceModel.getDeviceName() + ", mac: " + deviceModel.getDeviceMac());
                iHealthDevicesUtil.getInstance().checkLinkedPatient(getAct(), deviceModel.getDeviceMac(), false, data -> {
                    // The lookup can answer after the screen has gone, so the result is dropped
                    // then.
                    if (isNotValidAct())
                        return;

                    deviceModel.setLinkedData(data);
                    iHealthDeviceSearchDataModel.getInstance().addDevice(deviceModel);
                    setDevicesRecyclerAdapter();
                    Util.setListViewEmptyViewText(mAQuery, NONE);
                });
            }
        });
    }

    /**
     * SDK callbacks either log and forward to myHandler (scan results and connection changes) or
     * reset the scan UI directly (error and finish).
     */
    private final iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onScanDevice(String mac, String deviceType, int rssi, Map manufactorData) {
            Logger.log(TAG + "onScanDevice - mac:" + mac + " - deviceType:" + deviceType
                    + " - rssi:" + rssi
                    + " - manufactorData:" + manufactorData);
            Bundle bd = new Bundle();
            bd.putString(MAC, mac);
            bd.putString(TYPE, deviceType);
            bd.putInt("rssi", rssi);
            // Scan results are posted through myHandler, so onDeviceFound runs on the handler's
            // thread rather than inside the SDK callback.
            Message msg = new Message();
            msg.what = HANDLER_SCAN;
            msg.setData(bd);
            myHandler.sendMessage(msg);
            if (manufactorData != null) {
                Logger.log(TAG + "onScanDevice mac suffix = " + manufactorData.get("scale_wifi_mac_suffix"));
            }
        }

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID, Map manufactorData) {
            Logger.log(TAG + "mac:" + mac + " deviceType:" + deviceType +
                    " status:" + status + " errorid:" + errorID
                    + " -manufactorData:" + manufactorData);

            Bundle bd = new Bundle();
            bd.putString(MAC, mac);
            bd.putString(TYPE, deviceType);

            // A status outside 1 to 4 leaves what at its default of 0, which no case in myHandler
            // handles, so such a message has no effect.
            Message msg = new Message();
            // 1 connected, 2 disconnected, 3 connection failed, 4 reconnecting
            if (status == 1) {
                msg.what = HANDLER_CONNECTED;
            } else if (status == 2) {
                msg.what = HANDLER_DISCONNECT;
            } else if (status == 3) {
                msg.what = HANDLER_CONNECT_FAIL;
            } else if (status == 4) {
                msg.what = HANDLER_RECONNECT;
            }

            msg.setData(bd);
            myHandler.sendMessage(msg);
        }

        @Override
        public void onScanError(String errorInfo, long reconnectTime) {
            Logger.log(TAG + "onScanError");
            Logger.log(TAG + errorInfo);
            Logger.log(TAG + "please wait for " + reconnectTime + " ms");

            updateScanText(false);
            Util.setListViewEmptyViewText(mAQuery, iHealthDeviceSearchDataModel.getInstance().isValidDevices() ? NONE : NO_DEVICES_TEXT);
        }

        @Override
        public void onScanFinish() {
            super.onScanFinish();
            Logger.log(TAG + "onScanFinish");
            iHealthDeviceScanFragment.this.onDiscoveryFinished();
        }
    };


    /**
     * Copies the tapped device into the selection model, plus its patient when the link data holds
     * a valid one. The patient is first cleared to null so an earlier one is not kept. Then it
     * pushes the screen for the type; any type other than BG5, HS4, PO3 or BP3L opens nothing.
     */
    public void openDeviceFragment(String mac, String type) {
        if (mSelectedDevice != null) {
            iHealthSelectDeviceModel.getInstance().setSelectDevice(mSelectedDevice);
            iHealthSelectDeviceModel.getInstance().setLinkedPatient(null);
            if (mSelectedDevice.isValidLinkedData() && mSelectedDevice.getLinkData().isValidPatient()) {
                iHealthSelectDeviceModel.getInstance().setLinkedPatient(mSelectedDevice.getLinkData().getPatient());
            }
        }

        switch (type) {
            case "BG5":
                pushScreen(iHealthDeviceBG5.newInstance(type, mac));
                break;
            case "HS4":
                pushScreen(iHealthDeviceHS4.newInstance(type, mac));
                break;
            case "PO3":
                pushScreen(iHealthDevicePO3.newInstance(type, mac));
                break;
            case "BP3L":
                pushScreen(iHealthDeviceBP3L.newInstance(type, mac));
                break;
        }
    }

    /**
     * Marks the flow as a connect so the STATE_ON broadcast won't start a scan, and connects only
     * when Bluetooth is already on; the progress dialog stays up until myHandler gets a connection
     * result.
     */
    private void onDeviceItemClick(DeviceCharacteristicModel device) {
        isForDeviceConnect = true;
        mSelectedDevice = device;
        bluetoothBridge(enabled -> {
            if (enabled) {
                showProgressDialog(true);
                connectDevice(device);
            }
        });
    }

    private void connectDevice(DeviceCharacteristicModel device) {
        if (device == null)
            return;
        if (isValidDeviceManager()) {
            // On a false return the dialog is dismissed here with the authorization-failure
            // message.
            boolean connect = iHealthDevicesManager.getInstance().connectDevice(NONE, device.getDeviceMac(), device.getDeviceName());
            if (!connect) {
                showToast(iHealthDeviceScanFragment.this.getStr(R.string.authorization_fail));
                showProgressDialog(false);
            }
        }
    }

    private DiscoveryTypeEnum getDiscoveryTypeEnum(String deviceName) {
        for (DiscoveryTypeEnum dte : DiscoveryTypeEnum.values()) {
            if (deviceName.equals(dte.name()))
                return dte;
        }
        return null;
    }

    /**
     * Receives the messages built by miHealthDevicesCallback. The no-argument constructor ties it
     * to the Looper of the thread that constructs the fragment.
     */
    private final Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_SCAN:
                    Bundle bd = msg.getData();
                    String mac = bd.getString(MAC);
                    String deviceType = bd.getString(TYPE);
                    DeviceCharacteristicModel model = new DeviceCharacteristicModel();
                    model.setDeviceName(deviceType);
                    model.setDeviceMac(mac);
                    onDeviceFound(model);
                    break;
                case HANDLER_CONNECTED:
                    bd = msg.getData();
                    String macResult = bd.getString(MAC);
                    String deviceTypeResult = bd.getString(TYPE);
                    // SDK discovery is stopped as soon as a device connects, before its screen
                    // opens.
                    if (isValidDeviceManager())
                        iHealthDevicesManager.getInstance().stopDiscovery();

                    openDeviceFragment(macResult, deviceTypeResult);
                    showProgressDialog(false);
                    showToast(getStr(R.string.connect_main_tip_connected));
                    break;
                case HANDLER_DISCONNECT:
                    showProgressDialog(false);
                    showToast(getStr(R.string.connect_main_tip_disconnect));
                    break;
                case HANDLER_CONNECT_FAIL:
                    showProgressDialog(false);
                    showToast(getStr(R.string.connect_main_tip_connect_fail));
                    break;
                // Reconnecting shows the progress dialog again; a later connected, disconnect or
                // fail message dismisses it.
                case HANDLER_RECONNECT:
                    showProgressDialog(true);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Releases the receiver and SDK callback registered in onViewCreated before the view is
        // torn down.
        getAct().unregisterReceiver(mBluetoothReceiver);
        if (isValidDeviceManager())
            iHealthDevicesManager.getInstance().unRegisterClientCallback(callbackId);
        super.onDestroyView();
    }


    /**
     * Requests coarse and fine location through TedPermission. A grant runs the GPS check on the
     * detector that was given this fragment as its callback in onCreate. A denial is only logged,
     * and the scan chain stops there.
     */
    public void checkLocationPermissions() {
        Logger.log(TAG + "startDiscovery");
        if (isValidAct()) {
            TedPermission.with(getAct())
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Logger.log(TAG + "TedPermission onPermissionGranted");
                            if (gpsStatusDetector != null)
                                gpsStatusDetector.checkGpsStatus();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Logger.log(TAG + "TedPermission onPermissionDenied");
                        }
                    })
                    .setGotoSettingButton(true)
                    .setGotoSettingButtonText("Go to Setting")
                    .setDeniedMessage("If you reject permission, you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .check();
        }
    }

    /**
     * Final step before scanning: shows 'Stop Scan', clears the stored devices and rebuilds the
     * now-empty list, then starts the LE scan.
     */
    private void startDiscoveryAfterPermissions() {
        updateScanText(true);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        iHealthDeviceSearchDataModel.getInstance().clearDevices();
        setDevicesRecyclerAdapter();
        scanLeDevice();
        Logger.log("startDiscoveryAfterPermissions() ");
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Scan Devices", null, false);
    }


    /**
     * Each result becomes a model whose name is derived from the scan record and whose MAC is the
     * device address; it then goes through onDeviceFound like SDK results.
     */
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result != null && result.getDevice() != null) {
                DeviceCharacteristicModel model = new DeviceCharacteristicModel();
                model.setDeviceName(iHealthDevicesUtil.getDeviceNameFromUuid(result.getScanRecord()));
                model.setDeviceMac(result.getDevice().getAddress());
                onDeviceFound(model);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed LE scan is only logged; the title keeps 'Stop Scan' and SDK discovery still
            // starts after SCAN_PERIOD.
            super.onScanFailed(errorCode);
            Logger.log("onScanResult::: onScanFailed");
        }
    };


    /**
     * Reports a device as new when no stored model has the same MAC, adding it to filterDevices in
     * that case. Example: the first result for a MAC finds no match, is added and reported new; a
     * later LE or SDK result with that MAC matches and is reported not new. Both MACs must be
     * valid values to count as a match.
     */
    private void bridgeDeviceType(DeviceCharacteristicModel deviceModel, iHealthNewDeviceCheckListener listener) {
        boolean flag = false;

        if (ListUtil.isValidList(filterDevices)){
            flag = filterDevices.stream().anyMatch(model ->
                TextUtils.isValidValues(model.getDeviceMac(), deviceModel.getDeviceMac()) && TextUtils.areTwoStringEqual(model.getDeviceMac(), deviceModel.getDeviceMac()));
        }

        if (!flag)
            filterDevices.add(deviceModel);

        if (listener!= null) listener.isDeviceNew(!flag);
    }


    /**
     * Resets filterDevices for this scan, then schedules the hand-off before starting the LE scan:
     * after SCAN_PERIOD the LE scan stops and SDK discovery starts for DiscoveryTypeEnum.BG5.
     */
    private void scanLeDevice() {
        initBluetooth();
        filterDevices = new HashSet<>();

        List<ScanFilter> filter = new ArrayList<>();
        // Service UUIDs used to filter supported devices
        filter.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("636F6D2E-6A69-7561-6E2E-425753563031")).build());
        filter.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("636F6D2E-6A69-7561-6E2E-425056323400")).build());
        filter.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("636F6D2E-6A69-7561-6E2E-504F56313100")).build());


        // After the scan period, stop the LE scan and start the iHealth discovery
        mUiHandler.postDelayed(() -> {
            stopLeScan();
            if (isValidDeviceManager())
                iHealthDevicesManager.getInstance().startDiscovery(DiscoveryTypeEnum.BG5);
        }, SCAN_PERIOD);

        // Low latency with a report delay of 0 delivers each result as soon as it is found instead
        // of in batches.
        ScanSettings.Builder settings = new ScanSettings.Builder();
        settings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        settings.setReportDelay(0);
        mBTAdapter.startScan(filter, settings.build(), leScanCallback);
        updateScanText(true);
    }

    /**
     * True shows 'Stop Scan' because a scan is running, false shows 'Scan Now'; nothing happens
     * before the menu exists.
     */
    private void updateScanText(boolean isStop) {
        if (menuScanDevice != null)
            menuScanDevice.setTitle(isStop ? STOP_SCAN : START_SCAN);
    }

    private boolean isBluetoothEnable() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }


    /**
     * Row views for one found device, looked up once per inflated row and filled in onBindData.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMac;
        public Button btnConnect;
        public LinearLayout llPatientInfo;
        public ImageView imgDevice;

        public DevicesViewHolder(View view) {
            super(view);
            tvMac = ListItemUtil.getTV(view, R.id.tvMac);
            btnConnect = ListItemUtil.getBtn(view, R.id.btn_connect);
            llPatientInfo = ListItemUtil.getLinearLayout(view, R.id.ll_patient_info);
            imgDevice = ListItemUtil.getImgV(view, R.id.img_device);
        }
    }

}
