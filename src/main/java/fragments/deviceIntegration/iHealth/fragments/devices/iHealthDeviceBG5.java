/*
 * Runs one blood glucose measurement on a BG5 meter and shows its progress step by step.
 * onViewCreated registers a BG5-filtered callback with iHealthDevicesManager and gets the control
 * for mDeviceMac. The NEW_STATE view update posts startMeasuring; the device's success reply to
 * the bottle setup triggers startMeasure. Each device notification becomes a numbered Message for
 * myHandler, which moves the views through strip, blood and result stages. The reading is kept in
 * finalValue, which mutes further notifications until a new measurement starts and is what the
 * save button stores.
 */
package fragments.deviceIntegration.iHealth.fragments.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.utils.JsonUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Bg5Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.deviceIntegration.iHealth.fragments.iHealthDeviceBaseFragment;
import fragments.deviceIntegration.iHealth.utils.ViewTypeEnum;
import fragments.deviceIntegration.iHealth.utils.iHealthDevicesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.progressDialog.ServiceProgressDialog;

public class iHealthDeviceBG5 extends iHealthDeviceBaseFragment {

    /**
     * Views wired to onViewClicked in onViewCreated.
     */
    private final int[] RES_IDS = new int[]{
            R.id.btnDisconnect, R.id.ihealth_btn_save
    };
    /**
     * Set to null on disconnection, which makes NEW_STATE show the reconnect prompt instead of
     * starting a measurement.
     */
    private Bg5Control mBg5Control;
    private ArcProgress mProgressResult;
    private SpinKitView mProgressSk;
    /**
     * Set by the first measure error and cleared only when its dialog is dismissed, so one error
     * dialog shows at a time.
     */
    private boolean isErrorProduced;
    /**
     * Reading from the last completed measurement; while it holds a valid value, device
     * notifications and strip-out events are ignored.
     */
    private String finalValue;
    /**
     * Receives connection changes and device notifications, and hands notification work to
     * myHandler as what-coded messages.
     */
    private final iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {

            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);

            // Dismisses the "Reconnecting Device..." dialog shown by onViewClicked, whatever the
            // new state is.
            ServiceProgressDialog.dismissProgressBar();

            // On disconnect the control is dropped, the button is set back to a connect title and
            // the user is told to power the meter on.
            if (status == iHealthDevicesManager.DEVICE_STATE_DISCONNECTED) {
                addLogInfo(getStr(R.string.connect_main_tip_disconnect));
                mBg5Control = null;
                addLogInfo(getStr(R.string.connect_main_tip_disconnect));
                setConnectionButtonTitle(true);
                enableDisconnectBtn(true);
                showDisconnectDevice("Device Disconnected");
                setUpViewsForDeviceReconnection();

            } else if (status == iHealthDevicesManager.DEVICE_STATE_CONNECTED) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTED");
                showToast("Device connected again");
                enableDisconnectBtn(true);
                setConnectionButtonTitle(false);
                initBG5Control();
                setUpViewsForDeviceReconnection();

            } else if (status == iHealthDevicesManager.DEVICE_STATE_CONNECTIONFAIL) {
                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTIONFAIL");
                showDisconnectDevice("Reconnecting Failed");
            }
        }

        // Information dialog whose dismiss listener does nothing.
        private void showDisconnectDevice(String title) {

            DialogUtil.showInformationDialog(getAct(), title, "Please press the power button for 3 seconds to turn it on and reconnect",
                    dialog -> {
                    });
        }

        @Override
        public void onUserStatus(String username, int userStatus) {

            Logger.log(TAG + "username: " + username);
            Logger.log(TAG + "userState: " + userStatus);
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message) {

            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "action: " + action);
            Logger.log(TAG + "message: " + message);

            // Once a reading is held, later events cannot replace it or change the result view.
            if (TextUtils.isValidValues(finalValue)) {
                return;
            }

            try {
                JSONObject json = new JSONObject(message);
                Message msg;
                switch (action) {
                    // Action-to-code map: battery 110, start 111, strip in 112, blood applied 113,
                    // result 114, error 105, strip out 115, bottle set 116; anything else goes as
                    // 1, which handleMessage ignores.
                    case "action_battery_bg":
                        String battery = json.getString("battery");
                        addLogInfo(TAG + " battery:" + battery);
                        msg = new Message();
                        msg.what = 110;
                        msg.obj = battery;
                        myHandler.sendMessage(msg);
                        break;
                    case "action_start_measure":
                        // A missing start_measure field counts as false, so no view change
                        // happens.
                        boolean b = JsonUtil.getBoolean(json, "start_measure", false);
                        if (b) {
                            sendMessageToHandler(111, NONE);
                        }
                        break;
                    case "action_measure_strip_in":
                        sendMessageToHandler(112, NONE);
                        break;
                    case "action_measure_get_blood":
                        sendMessageToHandler(113, NONE);
                        break;
                    // This reply to setBottleMessageWithInfo in startMeasuring is what starts the
                    // measurement, through code 116.
                    case "action_set_bottle_message_success":
                        msg = new Message();
                        msg.what = 116;
                        myHandler.sendMessage(msg);
                        break;
                    case "action_value_bg":
                        // Appending NONE turns the result field into a String, since the handler
                        // casts msg.obj to String.
                        String result = json.getString("result") + NONE;
                        sendMessageToHandler(114, result);
                        break;
                    case "action_measure_error":
                        // Further error events are dropped until the current error dialog is
                        // dismissed.
                        if (isErrorProduced) {
                            return;
                        }
                        isErrorProduced = true;
                        String description = JsonUtil.getString(json, "description", NONE);
                        addLogInfo(" ERROR_DESCRIPTION_BG:" + description);
                        sendMessageToHandler(105, description);
                        break;
                    case "action_measure_strip_out":
                        sendMessageToHandler(115, NONE);
                        break;
                    default:
                        msg = new Message();
                        msg.what = 1;
                        msg.obj = message;
                        myHandler.sendMessage(msg);
                        break;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };


    /**
     * Handles each what-code produced by the callback. Every sender puts a String or nothing in
     * obj, so the cast below holds.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Logger.log("handleMessage:" + result);
            switch (msg.what) {
                case 101:
                    addLogInfo((String) msg.obj);
                    break;
                case 105:
                    // Dismissing the error lets new errors through again and restarts the
                    // measurement via NEW_STATE.
                    DialogUtil.showInformationDialog(getAct(), "Error", result, dialog -> {
                        isErrorProduced = false;
                        updateViews(ViewTypeEnum.NEW_STATE);
                    });
                    break;
                case 110:
                    result = (String) msg.obj;
                    handleBatteryResult(result);
                    break;
                case 111:
                    updateViews(ViewTypeEnum.START_MEASUREMENT);
                    Logger.log("BG5_START_MEASURE");
                    break;
                case 112:
                    Logger.log("BG5_ON_STRIP_INSERTED");
                    updateViews(ViewTypeEnum.ON_STRIP_INSERTED);
                    break;
                case 113:
                    Logger.log("BG5_ON_BLOOD_INSERTED");
                    updateViews(ViewTypeEnum.ON_BLOOD_INSERTED);
                    break;
                case 114:
                    Logger.log("BG5_RESULT_MESSAGE");
                    // Stores the reading before switching views, so the result panel and save use
                    // the same value.
                    updateValuesInMeasurementViews(result);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;
                // Strip removed before a reading returns to the start state; after a reading the
                // result stays shown.
                case 115:
                    if (TextUtils.isValidValues(finalValue)) {
                        break;
                    }
                    updateViews(ViewTypeEnum.NEW_STATE);
                    break;
                case 116:
                    // The control may have been dropped by a disconnect between the bottle reply
                    // and this message.
                    if (mBg5Control != null) {
                        mBg5Control.startMeasure(1);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the fragment with the device name and MAC that onViewCreated and reconnect use.
     */
    public static iHealthDeviceBG5 newInstance(String deviceName, String deviceMac) {

        iHealthDeviceBG5 deviceFragment = new iHealthDeviceBG5();
        setArgumentsForDevice(deviceFragment, deviceName, deviceMac);
        return deviceFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The new-measurement item is made visible only on MEASUREMENT_COMPLETED; it discards the
        // reading and starts over.
        if (item.getItemId() == R.id.action_new) {
            finalValue = NONE;
            updateViews(ViewTypeEnum.NEW_STATE);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ihealth_device_bg5_fragment, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);
        for (int clickableId : RES_IDS) {
            mAQuery.id(clickableId).clicked(this::onViewClicked);
        }
        mProgressSk = (SpinKitView) mAQuery.id(R.id.progress_sk).getView();
        mProgressResult = (ArcProgress) mAQuery.id(R.id.bg5_result).getView();
        // The returned id is used to limit callbacks to BG5 devices.
        mClientCallbackId = iHealthDevicesManager.getInstance().
                registerClientCallback(miHealthDevicesCallback);
        iHealthDevicesManager.getInstance().
                addCallbackFilterForDeviceType(mClientCallbackId, "BG5");
        // The control is fetched before the posted NEW_STATE runs, so that state sees it non-null
        // and starts measuring.
        initBG5Control();
        mUiHandler.post(() -> {
            updateViews(ViewTypeEnum.NEW_STATE);
            setDefaultValuesForViews();
        });
    }

    /**
     * Device setup in order: hold the link, set unit and time, then send bottle info; the success
     * notification for the last call leads to startMeasure(1).
     */
    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        mBg5Control.holdLink();
        mBg5Control.setUnit(2);
        mBg5Control.setTime();
        mBg5Control.setBottleMessageWithInfo(2, 1, NONE, 100, DateTimeUtil.getCustomDate(300));
    }

    /**
     * The getBattery reply comes back as action_battery_bg and is handled as code 110.
     */
    private void initBG5Control() {
        mBg5Control = iHealthDevicesManager.getInstance().getBg5Control(mDeviceMac);
        mBg5Control.getBattery();
    }

    private void setDefaultValuesForViews() {

        mProgressResult.setProgress(0);
    }

    /**
     * After a connection change, the flow restarts only when no reading is held, so a shown result
     * survives a reconnect.
     */
    private void setUpViewsForDeviceReconnection() {
        if (!TextUtils.isValidValues(finalValue)) {
            updateViews(ViewTypeEnum.NEW_STATE);
        }
    }

    /**
     * Carries a what-code and String payload to myHandler.
     */
    private void sendMessageToHandler(int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        myHandler.sendMessage(msg);
    }

    public void onViewClicked(View view) {

        // The button's label decides its role: with the disconnect label it leaves the screen
        // (onDestroy then disconnects); otherwise it reconnects and shows a progress dialog until
        // the connection callback fires.
        switch (view.getId()) {
            case R.id.btnDisconnect:
                if (TextUtils.areTwoStringEqual(mDisconnectBtn.
                                getText().toString(),
                        getStr(R.string.function_item_button_disconnect))) {
                    addLogInfo("mBg5Control == " + (mBg5Control == null ? "null" : "valid"));
                    popupBack();
                    addLogInfo("disconnect()");
                } else {
                    iHealthDevicesManager.getInstance().connectDevice(NONE,
                            mDeviceMac, mDeviceName);
                    ServiceProgressDialog.
                            showProgressBar(getAct(), "Reconnecting Device...");
                }
                addLogInfo("disconnect()");
                break;
            case R.id.ihealth_btn_save:
                saveTrackersData();
                break;
        }
    }

    /**
     * Needs a linked patient; saves one Glucose item in mg/dL built from finalValue, then leaves
     * the screen.
     */
    private void saveTrackersData() {
        if (!isPatientLinked()) {
            return;
        }
        JSONArray items = new JSONArray();
        iHealthDevicesUtil.addTrackerItem(items, finalValue, "mg/dL", "Glucose");
        saveTrackerDataAndPopupBack(items);
    }

    /**
     * Sets which panels and buttons show for each stage of the measurement.
     */
    private void updateViews(ViewTypeEnum viewType) {
        switch (viewType) {
            // Clears the reading, hides every stage panel and the menu, then either shows the
            // reconnect hint or posts startMeasuring when a control exists.
            case NEW_STATE:
                finalValue = NONE;
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                goneView(mAQuery, R.id.ll_start_insert_strip_hs4,
                        R.id.ll_collect_blood_sample,
                        R.id.ll_bg5_result, R.id.tv_reconnect);
                if (mBg5Control == null) {
                    showView(mAQuery, R.id.tv_reconnect);
                } else {
                    mUiHandler.post(this::startMeasuring);
                }
                break;
            case START_MEASUREMENT:
                // Disconnect is disabled from the start of measuring until the result arrives.
                enableDisconnectBtn(false);
                showView(mAQuery, R.id.ll_start_insert_strip_hs4);
                goneView(mAQuery, R.id.ll_collect_blood_sample,
                        R.id.ll_bg5_result);
                break;
            case ON_STRIP_INSERTED:
                showView(mAQuery, R.id.ll_collect_blood_sample);
                goneView(mAQuery, R.id.ll_start_insert_strip_hs4,
                        R.id.ll_bg5_result);
                break;
            case ON_BLOOD_INSERTED:
                // This dialog stays up until MEASUREMENT_COMPLETED or a connection-state change
                // dismisses it.
                ServiceProgressDialog.showProgressBar(getAct(), "Calculating... \nDo not remove strip yet");
                break;
            case MEASUREMENT_COMPLETED:
                ServiceProgressDialog.dismissProgressBar();
                goneView(mAQuery, R.id.ll_start_insert_strip_hs4,
                        R.id.ll_collect_blood_sample);
                enableDisconnectBtn(true);
                showView(mAQuery, R.id.ll_bg5_result);
                // Shows the new-measurement menu item, which resets the flow.
                updateMenuVisibility(true);
                break;
            default:
                break;
        }
    }

    private void enableDisconnectBtn(boolean isEnable) {
        mDisconnectBtn.setEnabled(isEnable);
        int bgResource = isEnable ? R.drawable.bg_button_rounded
                : R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(bgResource);
    }

    /**
     * Keeps the validated text as finalValue and shows the integer value of the result on the arc.
     */
    private void updateValuesInMeasurementViews(String result) {

        finalValue = TextUtils.getValidText(result);
        mProgressResult.
                setProgress(TextUtils.
                        getIntegerValue(result));
    }


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Glucose", null, false);
    }

    /**
     * Disconnects the device if a control is held, then removes the callback.
     */
    @Override
    public void onDestroy() {
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    private void disconnectDevice() {
        if (mBg5Control != null) {
            mBg5Control.disconnect();
        }
    }
}
