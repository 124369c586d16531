/*
 * Runs a PO3 pulse oximeter measurement screen on top of the iHealth SDK and saves the final blood
 * oxygen and pulse readings. onViewCreated binds the gauges, registers a callback filtered to the
 * PO3 device type, fetches the control for the stored MAC and queues the first measurement. Device
 * notifications reach miHealthDevicesCallback as JSON, are parsed there and sent as numbered
 * Messages to myHandler, whose handleMessage moves the screen between the new, measuring and
 * completed states through updateViews. The result strings finalSpo2 and finalPulse are shared
 * between that flow, the notification gate and the save button; onDestroy disconnects the device
 * and unregisters the callback.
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

import com.androidquery.AQuery;
import com.zaltero.uiextensions.utils.JsonUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ihealth.communication.control.Po3Control;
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
import util.utilities.TextUtils;
import util.utilities.progressDialog.ServiceProgressDialog;

public class iHealthDevicePO3 extends iHealthDeviceBaseFragment {
/**
 * Each id listed here gets onViewClicked as its click listener in onViewCreated, so a new button
 * handled there must also be added here.
 */
private final int[] RES_IDS = {
                R.id.btnDisconnect,
                R.id.ihealth_btn_save
        };
    private Po3Control mPo3Control;
    private SpinKitView mProgressSk;
    private ArcProgress mProgressSpo2;
    private ArcProgress mProgressPulse;

    /**
     * Final readings kept as strings; onDeviceNotify drops every notification while both hold
     * valid values, and only the new-measurement menu action or updateValuesInMeasurementViews
     * clears them back to NONE.
     */
    private String finalSpo2;
    private String finalPulse;

    /**
     * The name and MAC go into the fragment arguments; mDeviceMac later selects which Po3Control
     * initPO3Control fetches.
     */
    public static iHealthDevicePO3 newInstance(String deviceName, String deviceMac) {
        iHealthDevicePO3 fragment = new iHealthDevicePO3();
        setArgumentsForDevice(fragment,deviceName,deviceMac);
        return fragment;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Clearing both results reopens the notification gate in onDeviceNotify before NEW_STATE
        // queues a fresh measurement.
        if (itemId == R.id.action_new) {
            finalSpo2 =NONE;
            finalPulse =NONE;
            updateViews(ViewTypeEnum.NEW_STATE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate=inflater.inflate(R.layout.ihealth_device_po3_fragment, container,false);
        mAQuery = new AQuery(getActivity(), inflate);
        return inflate;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("Device Name: " + mDeviceName + "" + "Device Mac: "+ mDeviceMac);
            for (int res_id: RES_IDS) {
                ((AQuery)mAQuery.id(res_id)).clicked(this::onViewClicked);
            }
        mProgressSk =(SpinKitView) mAQuery.id(R.id.progress_sk).getView();
        mProgressSpo2 =(ArcProgress) mAQuery.id(R.id.po3_spo2).getView();
        mProgressPulse =(ArcProgress) mAQuery.id(R.id.progress_po3_pulse).getView();
        // Gauge sizes are percentages of the screen via mViewScaler: the SpO2 gauge takes 20% of
        // height and 35% of width, the pulse gauge 16% and 30%.
        setHeightWidthProgress(mProgressSpo2,20,35);
        setHeightWidthProgress(mProgressPulse,16,30);

        // The callback is registered before the posted startMeasuring runs, so notifications from
        // that measurement reach miHealthDevicesCallback; the filter limits them to the PO3 device
        // type.
        mClientCallbackId = iHealthDevicesManager.getInstance().registerClientCallback(miHealthDevicesCallback);
        iHealthDevicesManager.getInstance().addCallbackFilterForDeviceType(mClientCallbackId, "PO3");

        initPO3Control();
        // Posting defers the first measurement until the view setup finishes; NEW_STATE also
        // queues another startMeasuring call of its own.
        mUiHandler.post(()->{
            startMeasuring();
            updateViews(ViewTypeEnum.NEW_STATE);
            setDefaultValuesForViews();
        });
    }
    private void setHeightWidthProgress(ArcProgress progressView,int heightInPercentage, int widthInPercentage){
        if(progressView != null){
            progressView.getLayoutParams().height = mViewScaler.getPixelsFromPercentageOfHeight(heightInPercentage);
            progressView.getLayoutParams().width = mViewScaler.getPixelsFromPercentageOfWidth(widthInPercentage);
            progressView.requestLayout();
        }
    }
    private void startMeasuring() {
        Logger.log(TAG + "startMeasuring");
        if(isValidPoControl()){
            mPo3Control.startMeasure();
        }
    }
    private void initPO3Control() {
        // The control can be null if the manager holds none for this MAC, which is why
        // startMeasuring, disconnectDevice and onViewClicked each check it before use.
        mPo3Control = iHealthDevicesManager.getInstance().getPo3Control(mDeviceMac);
    }
    private void setDefaultValuesForViews() {
        if(isValidProgressSP()){
            mProgressSpo2.setProgress(0);
        }
        if(isValidProgressPls()){
            mProgressPulse.setProgress(0);
        }
    }

    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.btnDisconnect) {
            // Without a control the screen closes at once; otherwise the screen closes later, when
            // the connection callback reports status 2.
            if (null == mPo3Control) {
                popupBack();
            } else {
                mPo3Control.disconnect();
            }
            addLogInfo("disconnect()");
        } else if (id == R.id.ihealth_btn_save) {
            saveTrackersData();
        }
    }

    private void saveTrackersData() {
        // With no linked patient nothing is built or saved and the screen stays open.
        if(!isPatientLinked()){
            return;
        }

        JSONArray trackers=new JSONArray();
        iHealthDevicesUtil.addTrackerItem(trackers, finalPulse,"bmp","Heart Rate");
        iHealthDevicesUtil.addTrackerItem(trackers, finalSpo2,"%","Blood Oxygen");
        saveTrackerDataAndPopupBack(trackers);
    }


    /**
     * NEW_STATE resets the gauges, shows the start prompt and queues a measurement;
     * START_MEASUREMENT shows the spinner and disables Disconnect while samples arrive;
     * MEASUREMENT_COMPLETED hides the spinner, re-enables Disconnect and shows Save and the menu.
     */
    private void updateViews(ViewTypeEnum type){
        switch(type){
            case NEW_STATE:
                setDefaultValuesForViews();
                enableDisconnectBtn(true);
                updateMenuVisibility(false);
                showView(mAQuery, R.id.ll_start_btn_po3);
                goneView(mAQuery, R.id.ihealth_btn_save,R.id.ll_main_view_po3);
                mUiHandler.post(this::startMeasuring);
                break;
            case START_MEASUREMENT:
                showViews(mProgressSk);
                enableDisconnectBtn(false);
                goneView(mAQuery,R.id.ll_start_btn_po3,R.id.ihealth_btn_save);
                showView(mAQuery,R.id.ll_main_view_po3,R.id.tv_po3_end);
                break;
            case MEASUREMENT_COMPLETED:
                if(isValidProgressSk()){
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the
                    // rest of the view does not shift.
                    mProgressSk.setVisibility(View.INVISIBLE);
                }
                enableDisconnectBtn(true);
                goneView(mAQuery,R.id.tv_po3_end);
                showView(mAQuery,R.id.ihealth_btn_save);
                updateMenuVisibility(true);
                break;
        }
    }
    private void enableDisconnectBtn(boolean value){
        // The button and its background drawable change together so a disabled Disconnect also
        // looks disabled.
        mDisconnectBtn.setEnabled(value);
        int res=value?R.drawable.bg_button_rounded:R.drawable.bg_button_rounded_disabled;
        mDisconnectBtn.setBackgroundResource(res);
    }

    /**
     * Used for both live and final samples; the raw integers go straight to the gauges.
     */
    private void updateValuesInProgress(Po3Data data) {
        if(data==null){
            return;
        }
        if(isValidProgressSP()){
            mProgressSpo2.setProgress(data.spo2);
        }
        if(isValidProgressPls()){
            mProgressPulse.setProgress(data.pulse);
        }
    }
    /**
     * Both fields are reset first, so null data leaves them at NONE and the notification gate
     * stays open; otherwise the integers become strings by concatenation with NONE.
     */
    private void updateValuesInMeasurementViews(Po3Data data) {
        finalSpo2 =NONE;
        finalPulse =NONE;

        if(data==null){
            return;
        }

        try {
            finalSpo2 =(data.spo2 + NONE);
            finalPulse =(data.pulse + NONE);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
    }


    private final iHealthDevicesCallback miHealthDevicesCallback = new iHealthDevicesCallback() {

        @Override
        public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "status: " + status);

            // The progress dialog is dismissed on every state change, not only on disconnect.
            ServiceProgressDialog.dismissProgressBar();

            // 2 = disconnected
            if (status == 2) {
                addLogInfo(getStr(R.string.connect_main_tip_disconnect));
                showToast(getStr(R.string.connect_main_tip_disconnect));
                popupBack();
            }
        }

        @Override
        public void onDeviceNotify(String mac, String deviceType, String action_, String message_) {
            Logger.log(TAG + "mac: " + mac);
            Logger.log(TAG + "deviceType: " + deviceType);
            Logger.log(TAG + "action: " + action_);
            Logger.log(TAG + "message: " + message_);

            // Once a result has been stored, later samples cannot overwrite it until a new
            // measurement is started from the menu.
            if(TextUtils.isValidValues(finalSpo2,finalPulse)){
                return;
            }

            // Each action becomes a Message code for myHandler: 110 battery, 108 live sample, 109
            // final result, 105 error, 1 anything else; codes 110 and 1 match no case there. Bad
            // JSON or a missing key is caught and logged, and no Message is sent.
            try {
                JSONObject message = new JSONObject(message_);
                switch (action_) {
                    case "battery_po":
                        int bat = message.getInt("battery");
                        addLogInfo(TAG + " battery:" + bat);
                        Message m = new Message();
                        m.what = 110;
                        m.obj = message_;
                        myHandler.sendMessage(m);
                        break;
                    case "liveData_po":
                        int n = message.getInt("bloodoxygen");
                        int n1 = message.getInt("heartrate");
                        Message mLiveData = new Message();
                        mLiveData.what = 108;
                        mLiveData.obj = new Po3Data(n,n1);
                        myHandler.sendMessage(mLiveData);
                        break;
                    case "resultData_po":
                        int n2 = message.getInt("bloodoxygen");
                        int n3 = message.getInt("heartrate");
                        Message mResultData = new Message();
                        mResultData.what = 109;
                        mResultData.obj = new Po3Data(n2,n3);
                        myHandler.sendMessage(mResultData);
                        break;
                    case "error_po":
                        // A missing description falls back to NONE so the error dialog still
                        // opens.
                        String description = JsonUtil.getString(message, "description",NONE);
                        Log.d(TAG, " ACTION_ERROR_PO:" + description);
                        Message mError = new Message();
                        mError.what = 105;
                        mError.obj = description;
                        myHandler.sendMessage(mError);
                        break;
                    default:
                        Message mDefault = new Message();
                        mDefault.what = 1;
                        mDefault.obj = message_;
                        myHandler.sendMessage(mDefault);
                        break;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onUserStatus(String username, int userStatus) {
            Logger.log(TAG + "username: " + username);
            Logger.log(TAG + "userState: " + userStatus);
        }
    };

    /**
     * All screen updates driven by device notifications run here, keyed on the codes chosen in
     * onDeviceNotify.
     */
    private final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 101:
                    addLogInfo((String) msg.obj);
                    break;
                case 105:
                    // An error returns the screen to NEW_STATE, which queues a new measurement,
                    // then shows the description in a dialog whose button does nothing extra.
                    updateViews(ViewTypeEnum.NEW_STATE);
                    DialogUtil.showInformationDialog(getAct(),"Error", (String) msg.obj,id ->{
                    });
                    break;
                case 108:
                    // START_MEASUREMENT is reapplied on every live sample, so the first sample
                    // switches the screen from the start prompt to the gauges.
                    updateViews(ViewTypeEnum.START_MEASUREMENT);
                    Po3Data data = (Po3Data) msg.obj;
                    Logger.log("PO3_LIVE_DATA_MESSAGE " + data);
                    updateValuesInProgress(data);
                    break;
                case 109:
                    // The final sample updates the gauges, stores the result strings (closing the
                    // notification gate) and enables Save through MEASUREMENT_COMPLETED.
                    Po3Data data2 = (Po3Data) msg.obj;
                    Logger.log("PO3_RESULT_MESSAGE " + data2.toString());
                    updateValuesInProgress(data2);
                    updateValuesInMeasurementViews(data2);
                    updateViews(ViewTypeEnum.MEASUREMENT_COMPLETED);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    private void disconnectDevice() {
        if(isValidPoControl()) {
            mPo3Control.disconnect();
        }
    }
    @Override
    public void onDestroy() {
        // The device is disconnected while the callback is still registered, then the callback is
        // removed before the base class tears down.
        disconnectDevice();
        unregisterIHealthCallback();
        super.onDestroy();
    }
    private boolean isValidPoControl(){
        return mPo3Control!=null;
    }
    private boolean isValidProgressSk(){
        return mProgressSk!=null;
    }
    private boolean isValidProgressSP(){
        return mProgressSpo2!=null;
    }
    private boolean isValidProgressPls(){
        return mProgressPulse!=null;
    }
    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Measure Blood Oxygen",null,false);
    }
    /**
     * Holds one SpO2 and pulse pair carried in Message.obj from the callback to myHandler;
     * toString feeds the log lines there.
     */
    public static class Po3Data{
        int spo2;
        int pulse;
        public Po3Data(int spo2, int pulse){
            this.spo2 = spo2;
            this.pulse = pulse;
        }
        @Override
        public String toString() {
            return "spo2: "+spo2+", pulse: "+ pulse;
        }
    }

}
