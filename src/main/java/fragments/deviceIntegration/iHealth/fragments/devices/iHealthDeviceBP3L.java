/*
 * Measures blood pressure on one BP3L cuff found by MAC. The view registers an iHealth client
 * callback limited to BP3L and takes the cuff's control. The start button begins a measurement.
 * Each notification the cuff sends is parsed into a Message and passed to myHandler, which shows
 * the live pressure, stores the final systolic, diastolic and pulse strings and moves the screen
 * between three view states. Saving turns the stored strings into a tracker array. onDestroy
 * disconnects the cuff and unregisters the callback.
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
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Bp3lControl;
import com.ihealth.communication.manager.iHealthDevicesCallback;
import com.ihealth.communication.manager.iHealthDevicesManager;

import fragments.deviceIntegration.iHealth.fragments.iHealthDeviceBaseFragment;
import fragments.deviceIntegration.iHealth.utils.ViewTypeEnum;
import fragments.deviceIntegration.iHealth.utils.iHealthDevicesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Measures blood pressure with an iHealth BP3L cuff: the cuff pressure is shown while it inflates,
 * and the systolic, diastolic and pulse result can be saved as trackers of the linked patient.
 */
public class iHealthDeviceBP3L extends iHealthDeviceBaseFragment {
    /**
     * onViewCreated gives each of these buttons onViewClicked as its click handler.
     */
    private final int[] RES_IDS = {
            R.id.btnDisconnect,
            R.id.ihealth_btn_save,
            R.id.btn_start_bp3l
    };
    /**
     * Stays null when the manager has no control for mDeviceMac. Disconnect then just pops the
     * screen, and start does nothing.
     */
    private Bp3lControl mBp3lControl;
    private SpinKitView mProgressSk;

    /**
     * Filled by myHandler from the result message and reset by the New menu action.
     * saveTrackersData sends whatever they hold at that moment.
     */
    private String finalSys, finalDia, finalPulse;

    public static iHealthDeviceBP3L newInstance(String deviceName, String deviceMac) {
        iHealthDeviceBP3L fragment = new iHealthDeviceBP3L();
        setArgumentsForDevice(fragment, deviceName, deviceMac);
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new) {
            // Clears the last result before the views return to the start state.
            finalSys = finalDia = finalPulse = NONE;
            updateViews(ViewTypeEnum.NEW_STATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.ihealth_device_bp3l_fragment, container, false);
        mAQuery = new AQuery(getActivity(), inflate);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int res_id : RES_IDS) {
            ((AQuery) mAQuery.id(res_id)).clicked(this::onViewClicked);
        }
        mProgressSk = (SpinKitView) mAQuery.id(R.id.progress_sk).getView();

        // The callback id is kept in the base field, and the filter lets only BP3L notifications
        // reach this callback.
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "BP3L");
        mBp3lControl = iHealthDevicesManager.getInstance().getBp3lControl(mDeviceMac);
        // Posted rather than called directly, so the first view state is applied after
        // onViewCreated returns.
        mUiHandler.post(() -> updateViews(ViewTypeEnum.NEW_STATE));
    }

    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.btnDisconnect) {
            if (null == mBp3lControl) {
                popupBack();
            } else {
                // Only asks the cuff to disconnect. The screen is popped later, when the callback
                // reports the disconnected state.
                mBp3lControl.disconnect();
            }
            addLogInfo("disconnect()");
        } else if (id == R.id.btn_start_bp3l) {
            if (mBp3lControl != null) {
                // The spinner appears and disconnect is disabled until a result or an error comes
                // back.
                mBp3lControl.startMeasure();
                updateViews(ViewTypeEnum.START_MEASUREMENT);
            }
        } else if (id == R.id.ihealth_btn_save) {
            saveTrackersData();
        }
    }

    private void saveTrackersData() {
        // Nothing is saved unless isPatientLinked allows it.
        if (!isPatientLinked()) {
            return;
        }
        JSONArray trackers = new JSONArray();
        iHealthDevicesUtil.addTrackerItem(trackers, finalSys, "mmHg", "Systolic");
        iHealthDevicesUtil.addTrackerItem(trackers, finalDia, "mmHg", "Diastolic");
        iHealthDevicesUtil.addTrackerItem(trackers, finalPulse, "bmp", "Heart Rate");
        saveTrackerDataAndPopupBack(trackers);
    }

    /**
     * Switches between three states: ready to start, measuring, and result shown with Save and the
     * menu visible.
     */
    private void updateViews(ViewTypeEnum type) {
        switch (type) {
            case NEW_STATE:
                mAQuery.id(R.id.tv_bp3l_pressure).text(NONE);
                mAQuery.id(R.id.tv_bp3l_result).text(NONE);
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                showView(mAQuery, R.id.btn_start_bp3l);
                goneView(mAQuery, R.id.ihealth_btn_save, R.id.ll_main_view_bp3l);
                break;
            case START_MEASUREMENT:
                if (mProgressSk != null) {
                    mProgressSk.setVisibility(View.VISIBLE);
                }
                enableDisconnectBtn(false);
                goneView(mAQuery, R.id.btn_start_bp3l, R.id.ihealth_btn_save);
                showView(mAQuery, R.id.ll_main_view_bp3l);
                break;
            case MEASUREMENT_COMPLETED:
                if (mProgressSk != null) {
                    mProgressSk.setVisibility(View.INVISIBLE);
                }
                enableDisconnectBtn(true);
                // If the fields hold 120, 80 and 72, this reads 120/80 mmHg, 72 bpm.
                mAQuery.id(R.id.tv_bp3l_result).text(finalSys + "/" + finalDia + " mmHg, " + finalPulse + " bpm");
                showView(mAQuery, R.id.ihealth_btn_save);
                updateMenuVisibility(true);
                break;
        }
    }

    private void enableDisconnectBtn(boolean value) {
        // mDisconnectBtn comes from the base fragment and is disabled while the cuff is measuring.
        mDisconnectBtn.setEnabled(value);
        mDisconnectBtn.setBackgroundResource(value ? R.drawable.bg_button_rounded : R.drawable.bg_button_rounded_disabled);
    }

    private final iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            // Any state change dismisses the progress dialog, but only a disconnect leaves the
            // screen.
            ServiceProgressDialog.dismissProgressBar();
            if (status == iHealthDevicesManager.DEVICE_STATE_DISCONNECTED) {
                addLogInfo(getStr(R.string.connect_main_tip_disconnect));
                showToast(getStr(R.string.connect_main_tip_disconnect));
                popupBack();
            }
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action, String message_) {
            // If message_ is not JSON, or a handled action lacks its key (getInt throws), the
            // exception is only logged and no Message is sent.
            Logger.log(TAG + "action: " + action + " message: " + message_);
            try {
                JSONObject message = new JSONObject(message_);
                Message m = new Message();
                switch (action) {
                    case "battery_bp":
                        m.what = BETTREY_RESULT;
                        m.obj = message_;
                        break;
                    case "online_pressure_bp":
                        m.what = PRESSURE_MESSAGE;
                        // The pressure is converted to a string here, and the handler appends the
                        // unit.
                        m.obj = message.getInt("pressure") + NONE;
                        break;
                    case "online_result_bp":
                        m.what = MEASUREMENT_COMPLETED_MESSAGE;
                        // The order sys, dia, heartRate must match the indices 0, 1 and 2 that the
                        // handler reads.
                        m.obj = new String[]{message.getInt("sys") + NONE, message.getInt("dia") + NONE,
                                message.getInt("heartRate") + NONE};
                        break;
                    case "error_bp":
                        m.what = ERROR_MESSAGE;
                        // optInt gives 0 when the error key is absent, so the text still builds.
                        m.obj = "Measurement failed (error " + message.optInt("error") + ").";
                        break;
                    default:
                        m.what = HANDLER_MESSAGE;
                        m.obj = message_;
                        break;
                }
                // Handing off to myHandler keeps the view updates on the thread whose looper the
                // handler was bound to, not the SDK's callback thread.
                myHandler.sendMessage(m);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * A Handler built with no Looper binds to the looper of the thread that constructs this
     * fragment.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE:
                    addLogInfo((String) msg.obj);
                    break;
                case BETTREY_RESULT:
                    handleBatteryResult((String) msg.obj);
                    break;
                case PRESSURE_MESSAGE:
                    mAQuery.id(R.id.tv_bp3l_pressure).text(msg.obj + " mmHg");
                    break;
                case MEASUREMENT_COMPLETED_MESSAGE:
                    String[] result = (String[]) msg.obj;
                    finalSys = result[0];
                    finalDia = result[1];
                    finalPulse = result[2];
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;
                case ERROR_MESSAGE:
                    // An error resets the texts and buttons to the start state. It leaves the
                    // stored result fields untouched.
                    updateViews(ViewTypeEnum.NEW_STATE);
                    DialogUtil.showInformationDialog(getAct(), "Error", (String) msg.obj, id -> {
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Disconnects before the callback is unregistered, so the cuff is released even though its
        // disconnect notice is no longer handled.
        if (mBp3lControl != null) {
            mBp3lControl.disconnect();
        }
        unregisterIHealthCallback();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Blood Pressure", null, false);
    }
}
