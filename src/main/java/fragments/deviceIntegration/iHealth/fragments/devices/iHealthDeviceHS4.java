/*
 * Runs a weight measurement on an iHealth HS4 scale and lets the user save the final weight as a
 * tracker entry. When the view is created, it registers an SDK callback limited to HS4 devices,
 * looks up the scale's control by MAC address and starts online measuring. SDK events reach
 * onDeviceNotify, which parses their JSON and forwards the values as Message codes to myHandler.
 * myHandler then updates the live and result text and moves the screen through NEW_STATE,
 * START_MEASUREMENT and MEASUREMENT_COMPLETED. The shared flags finalWeight, isCalculating and
 * isErrorProduced decide which events are acted on.
 */
package fragments.deviceIntegration.iHealth.fragments.devices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.utils.JsonUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Hs4Control;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.deviceIntegration.iHealth.fragments.iHealthDeviceBaseFragment;
import fragments.deviceIntegration.iHealth.utils.ViewTypeEnum;
import fragments.deviceIntegration.iHealth.utils.iHealthDevicesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;

public class iHealthDeviceHS4 extends iHealthDeviceBaseFragment {

    private static final String DEFAULT_WEIGHT = "00:0 kg";
    private TextView mTvLiveWeight, mTvResult;
    private SpinKitView mProgress;


    /**
     * isCalculating is set by the first heavy-enough live reading and cleared by a result, an
     * error or a disconnect, so START_MEASUREMENT runs once per weighing; isErrorProduced keeps
     * repeated error events from queuing more than one error dialog.
     */
    private boolean isCalculating, isErrorProduced;
    /**
     * Holds the completed weight as text; while TextUtils.isValidValues accepts it, onDeviceNotify
     * drops every device event.
     */
    private String finalWeight;
    /**
     * Becomes null when the scale disconnects and is fetched again on reconnection; updateViews
     * checks it to choose between restarting measurement and telling the user to reconnect.
     */
    private Hs4Control mHs4Control;


    /**
     * Both buttons are routed to onViewClicked, which tells them apart by id.
     */
    private int[] RES_IDS = {
            R.id.btnDisconnect, R.id.ihealth_btn_save
    };

    public static iHealthDeviceHS4 newInstance(String deviceName, String deviceMac) {
        iHealthDeviceHS4 fragment = new iHealthDeviceHS4();
        setArgumentsForDevice(fragment, deviceName, deviceMac);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId()) {
            case R.id.action_new:

                // finalWeight must be reset before NEW_STATE, otherwise onDeviceNotify would keep
                // ignoring the readings of the new measurement.
                finalWeight = NONE;
                updateViews(ViewTypeEnum.NEW_STATE);
                success = true;

                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View customContentView = inflater.inflate(R.layout.ihealth_device_hs4_fragment, container, false);
        // onViewCreated and updateViews use this AQuery to find views, so it has to be bound to
        // the inflated layout here.
        mAQuery = new AQuery(getActivity(), customContentView);
        return customContentView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Logger.log("Device Name: " + mDeviceName + "Device Mac: " + mDeviceMac);

        mTvLiveWeight = getTV(mAQuery, R.id.tv_weight_live);
        mTvResult = getTV(mAQuery, R.id.tv_weight_result);

        for (int i : RES_IDS)
            mAQuery.id(i).clicked(this::onViewClicked);

        mProgress = (SpinKitView) mAQuery.id(R.id.progress_hs4).getView();

        // registering call back
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);

        // Restricts the registered callback to HS4 events, so miHealthDevicesCallback does not
        // receive notifications from other device types.
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "HS4");

        initHS4Control();

        // Posting defers the first measurement and the view reset until the current message on the
        // handler's thread finishes; NEW_STATE itself posts another startMeasuring when a control
        // is present.
        mUiHandler.post(()-> {

            startMeasuring();
            updateViews(ViewTypeEnum.NEW_STATE);
            setDefaultValuesForViews();
        });
    }

    private void startMeasuring() {

        Logger.log(TAG + "startMeasuring");

        // Starts online measuring for the current user; the app's user id string is converted to
        // an int by Util.getIntegerValue.
        mHs4Control.measureOnline(1, Util.getIntegerValue(AppData.getUserId()));
    }

    //-------------------------- Init Measurement -------------------------------

    private void initHS4Control() {
        mHs4Control = iHealthDevicesManager.getInstance().getHs4Control(mDeviceMac);
    }

    //--------------------------- UI Update Manager --------------------------------

    private void setDefaultValuesForViews() {

        mTvResult.setText(DEFAULT_WEIGHT);
        mTvLiveWeight.setText(DEFAULT_WEIGHT);
    }

    /**
     * In case of if the device is disconnected midway and we connected the device again
     */
    private void setUpViewsForDeviceReconnection() {

        // Resets the screen only when no valid weight has been recorded, so a finished but unsaved
        // result stays visible across a disconnect and reconnect.
        if (!TextUtils.isValidValues(finalWeight))
            updateViews(ViewTypeEnum.NEW_STATE);
    }

    private void showDisconnectDevice(String title) {

        DialogUtil.showInformationDialog(getAct(), title, "Please step on the device to turn it on and reconnect",
                i -> {
                });
    }

    /**
     * On View Clicked
     *
     * @param view View instance
     */
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.ihealth_btn_save:

                saveTrackersData();

                break;
            case R.id.btnDisconnect:

                // The button label shows which mode it is in: setConnectionButtonTitle switches it
                // to the reconnect label on disconnect and back when the device connects.
                if (TextUtils.areTwoStringEqual(mDisconnectBtn.getText().toString(), getStr(R.string.function_item_button_disconnect))) {


                    addLogInfo("mHs4Control == " + (mHs4Control == null ? "null" : "valid"));

                    // Leaves the screen; the scale itself is disconnected in onDestroy.
                    popupBack();
                    addLogInfo("disconnect()");
                } else {

                    // The progress dialog shown next is dismissed by
                    // onDeviceConnectionStateChange, which closes it on any connection status.
                    iHealthDevicesManager.getInstance().connectDevice(NONE, mDeviceMac, mDeviceName);

                    ServiceProgressDialog.showProgressBar(getAct(), "Reconnecting Device...");
                }

                break;
        }
    }

    /**
     * Save tracker data
     */
    private void saveTrackersData() {

        // Nothing is saved and the screen stays open when no patient is linked.
        if (!isPatientLinked())
            return;

        JSONArray trackerData = new JSONArray();

        // Builds a single-item array holding finalWeight with unit kg and label Weight.
        iHealthDevicesUtil.addTrackerItem(trackerData, finalWeight, "kg", "Weight");
        saveTrackerDataAndPopupBack(trackerData);
    }

    /**
     * Update views [hide, show..] etc
     *
     * @param typeEnum
     */
    private void updateViews(ViewTypeEnum typeEnum) {

        switch (typeEnum) {
            case NEW_STATE:

                enableDisconnectBtn(true);
                updateMenuVisibility(false);

                showView(mAQuery, R.id.ll_start_btn_hs4, R.id.btn_start_measurement);
                mAQuery.id(R.id.ll_measurements_hs4).invisible();
                goneView(mAQuery, R.id.ihealth_btn_save, R.id.ll_main_view_hs4);
                mAQuery.id(R.id.tv_stand_on_scale).text(getString(R.string.hs4_stand_on_machine));

                // Clearing the flag here lets the next error_hs event show a dialog again; the
                // error case in myHandler also passes through this state.
                isErrorProduced = false;

                // The control is null after a disconnect. The start button is hidden and the user
                // is asked to wake and reconnect the scale instead of measuring.
                if (mHs4Control == null) {

                    goneView(mAQuery, R.id.btn_start_measurement);
                    mAQuery.id(R.id.tv_stand_on_scale).text("Please step on the device to turn it on and reconnect");

                }
                // this is except of the case where we hit reconnect but still device is not connected

                else {
                    mUiHandler.post(()-> {

                        startMeasuring();

                    });

                }

                break;
            case START_MEASUREMENT:

                // Disabled while weighing so the screen cannot be left or reconnected in the
                // middle of a reading.
                enableDisconnectBtn(false);

                goneView(mAQuery, R.id.ll_start_btn_hs4);

                mAQuery.id(R.id.ll_measurements_hs4).invisible();
                showView(mAQuery, R.id.ll_main_view_hs4, R.id.ll_weight_calculating);

                break;
            case MEASUREMENT_COMPLETED:

                enableDisconnectBtn(true);

                goneView(mAQuery, R.id.ll_weight_calculating);

                showView(mAQuery, R.id.ihealth_btn_save, R.id.ll_measurements_hs4);

                updateMenuVisibility(true);

                break;
        }
    }

    /**
     * Disable Disconnect Device Button
     *
     * @param shouldEnable True: Enable Disconnect Button else false
     */
    private void enableDisconnectBtn(boolean shouldEnable) {

        mDisconnectBtn.setEnabled(shouldEnable);

        int colorId = shouldEnable ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(colorId);
    }

    /**
     * Update Values in measurement views..
     *
     * @param weight: Weight to be update
     */
    private void updateValuesInMeasurementViews(final String weight) {

        try {
            // Setting finalWeight here freezes further device events until a new measurement
            // resets it.
            finalWeight = weight; // update final values
            mTvResult.setText(weight + SPACE + "kg");

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {

        // The device is disconnected before the callback is unregistered.
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }

    private void disconnectDevice() {

        if (mHs4Control != null)
            mHs4Control.disconnect();
    }

    /**
     * Our Handler that will handle UI Updates
     */
    Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String message = (String) msg.obj;

            switch (msg.what) {

                case 101: // log message
                    addLogInfo((String) msg.obj);
                    break;
                case 107: // measurement completed
                    Logger.log("MEASUREMENT_COMPLETED_MESSAGE " + message);

                    // Records and shows the final weight before switching to
                    // MEASUREMENT_COMPLETED, which reveals the result and the save button.
                    updateValuesInMeasurementViews(message);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);

                    break;
                case 106: // live weight
                    Logger.log("HS4_LIVE_WEIGHT_MESSAGE " + message);
                    // For example, a live reading of 68.4 is shown as 68.4, then SPACE, then kg.
                    mTvLiveWeight.setText(message + SPACE + "kg");

                    break;
                case 105: // error
                    // Returns the screen to NEW_STATE before the dialog opens. That clears
                    // isErrorProduced and, while the control is present, restarts measuring.
                    updateViews(ViewTypeEnum.NEW_STATE);

                    DialogUtil.showInformationDialog(getAct(), "Error", message, (i -> {
                    }));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * iHealth Device Callback Message
     */
    private iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status,
                                                  int errorID) {

            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);

            // Called for every status so the reconnecting progress dialog never stays open.
            ServiceProgressDialog.dismissProgressBar();

            if (status == 2) { // disconnected

                // Dropping the control makes a later NEW_STATE show the reconnect prompt instead
                // of calling measureOnline on a dead connection.
                mHs4Control = null;
                addLogInfo(getStr(R.string.connect_main_tip_disconnect));

                isCalculating = false;

                // show reconnect
                setConnectionButtonTitle(true);
                enableDisconnectBtn(true);

                showDisconnectDevice("Device Disconnected");

                setUpViewsForDeviceReconnection();

            } else if (status == 1) { // connected

                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTED");

                showToast("Device connected again");

                enableDisconnectBtn(true);
                setConnectionButtonTitle(false);
                // Reconnection gives a fresh control for the same MAC, which must be fetched
                // before setUpViewsForDeviceReconnection may restart measuring.
                initHS4Control();
                setUpViewsForDeviceReconnection();

            } else if (status == 3) { // connection failed

                Logger.log("iHealthDevicesManager.DEVICE_STATE_CONNECTIONFAIL");
                showDisconnectDevice("Reconnecting Failed");
            }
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

            // Once a result has been recorded, all further readings, results and errors are
            // ignored until the menu's new action clears finalWeight.
            if (TextUtils.isValidValues(finalWeight)) // return if measurement has already been calculated
                return;

            try {

                JSONObject mJSONObject = new JSONObject(message);

                switch (action) {

                    case "battery_hs":

                        try {

                            int battery = mJSONObject.getInt("battery");
                            // update ui on ui thread
                            Message msg = new Message();
                            msg.what = 101;
                            msg.obj = "battery:" + battery;
                            myHandler.sendMessage(msg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case "live_data_hs":

                        Logger.log("ACTION_LIVEDATA_HS");

                        // A missing value field reads as 0.0.
                        float m_weight = (float) JsonUtil.getDoubleDirect(mJSONObject, "value", 0.0);

                        // Readings below 5.00 do not start a weighing. For example, a reading of
                        // 3.2 leaves the screen unchanged, while a following 68.4 sets
                        // isCalculating and switches to START_MEASUREMENT once; later readings
                        // only update the live text.
                        if (!isCalculating && m_weight >= 5.00f) {
                            isCalculating = true;
                            updateViews(ViewTypeEnum.START_MEASUREMENT);
                        }

                        Logger.log(TAG + " weight:" + m_weight);
                        Message msg = new Message();
                        msg.what = 106;
                        // Concatenating with NONE turns the float into its text form; for example,
                        // 68.4f becomes "68.4" followed by NONE.
                        msg.obj = m_weight + NONE;

                        myHandler.sendMessage(msg);
                        break;

                    case "online_result_hs":

                        // Clearing the flag lets the next weighing trigger START_MEASUREMENT
                        // again.
                        isCalculating = false;

                        float weight = (float) JsonUtil.getDoubleDirect(mJSONObject, "value", 0.0);
                        msg = new Message();
                        msg.what = 107;
                        msg.obj = weight + NONE;

                        myHandler.sendMessage(msg);
                        break;

                    case "error_hs":

                        isCalculating = false;

                        // When two errors arrive before myHandler handles the first one, only the
                        // first queues a dialog. Handling it clears the flag again through
                        // NEW_STATE.
                        if (isErrorProduced) { // check if error has already been produced or not

                            return;
                        }

                        isErrorProduced = true;

                        // The text falls back to NONE when the description field is absent.
                        String errorInfo = JsonUtil.getString(mJSONObject, "error_description", NONE);
                        Log.d(TAG, "ACTION_ERROR_HS:" + errorInfo);

                        msg = new Message();
                        msg.what = 105;
                        msg.obj = errorInfo;

                        myHandler.sendMessage(msg);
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

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title is applied each time the fragment becomes visible.
        setActionBarTitle("Measure Weight", null, false);
    }

}
