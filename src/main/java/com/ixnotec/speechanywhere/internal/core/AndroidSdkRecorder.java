/*
 * Connects a native recording core to Android audio capture. The constructor builds a
 * RawAudioRecorder at 16 kHz, whose callbacks OnRawAudioData and OnRecorderError pass straight on
 * to the AndroidSdkCore. The private start, stop and device-name methods check the microphone
 * permission, drive that recorder and report state changes to the same core. The isRecording flag
 * pairs each successful start with one stopped notification. Device naming reads the audio route
 * and, when Bluetooth SCO is on, the headset profile proxy delivered through mProfileListener.
 */
package com.ixnotec.speechanywhere.internal.core;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.ixnotec.speechanywhere.internal.SessionImplementation;

import java.util.List;

public class AndroidSdkRecorder {
    public AndroidSdkRecorder(AndroidSdkCore recorder)
    {
        _androidSdkCore = recorder;
        initializeRecorder();
        mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
    }

    public void OnRawAudioData(short[] audioData)
    {
        _androidSdkCore.OnRawAudioData(audioData);
    }

    public void OnRecorderError(){
        _androidSdkCore.OnRecorderError();
    }

    public long getNative() {
        return _native;
    }

    private void initializeRecorder(){
        _recorder = new RawAudioRecorder(this, SAMPLE_RATE_IN_HZ);
    }

    // Returns 0 on success, 1 when the permission is missing, 2 when recording could not be started
    private short startRecorder(){
        // When the permission is missing, the session is also told to stop recording on error
        // before 1 is returned, and OnRecordingStarted is not called.
        if (!hasRecordingPermission())
        {
            SessionImplementation.getSessionImplementationInstance().stopRecordingOnError();
            return 1;
        }
        _androidSdkCore.Info("Android", "startRecorder()", "AndroidSdkRecorder", "startRecorder");
        // OnRecordingStarted fires only when startRecording returns true; a false result leaves
        // isRecording false and yields 2.
        isRecording = _recorder.startRecording();
        if(isRecording)_androidSdkCore.OnRecordingStarted();
        return isRecording ? (short) 0 : (short) 2;
    }

    private void stopRecorder(){
        _androidSdkCore.Info("Android", "stopRecorder()", "AndroidSdkRecorder", "stopRecorder");
        // The recorder is told to stop on every call, but OnRecordingStopped fires only after a
        // successful start, so a second stop in a row sends no second notification.
        _recorder.stopRecording();
        if(isRecording)
        {
            _androidSdkCore.OnRecordingStopped();
            isRecording = false;
        }
    }
    BluetoothAdapter mBluetoothAdapter;
    BluetoothHeadset mBluetoothHeadset;
    private String getAudioDeviceName(){
        _androidSdkCore.Info("Android", "getAudioDeviceName()", "AndroidSdkRecorder", "getAudioDeviceName");
        Context ctx = SessionImplementation.getSessionImplementationInstance().getApplicationContext();
        if( ctx != null)
        {
            // When SCO is off, or there is no application context, the name falls back to
            // "MobileMic".
            AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (manager.isBluetoothScoOn())
            {
                String sDeviceName = "BluetoothMic;Profile=HEADSET;";
                // getProfileProxy hands the proxy back through mProfileListener rather than
                // returning it, so the check below sees whatever headset proxy that listener has
                // stored by now, which may be null.
                mBluetoothAdapter.getProfileProxy(ctx, mProfileListener, BluetoothProfile.HEADSET);
                if (mBluetoothHeadset != null)
                {
                    List<BluetoothDevice> mDevices = mBluetoothHeadset.getDevicesMatchingConnectionStates(new int[] {
                            BluetoothProfile.STATE_CONNECTED
                    });
                    // Only the first connected headset is described; getType() 2 and device class
                    // 1028 would give
                    // "BluetoothMic;Profile=HEADSET;deviceType=2;deviceClass=1028;", and with none
                    // connected the name stays "BluetoothMic;Profile=HEADSET;".
                    if (mDevices.size() > 0)
                    {
                        BluetoothDevice mBluetoothDevice = mDevices.get(0);
                        sDeviceName += "deviceType=" + mBluetoothDevice.getType() + ";";
                        sDeviceName += "deviceClass=" + mBluetoothDevice.getBluetoothClass().getDeviceClass() + ";";
                    }
                }
                mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
                return sDeviceName;
            }
        }
        return "MobileMic";
    }

    /**
     * Keeps mBluetoothHeadset in step with the headset profile service: set on connect, cleared on
     * disconnect, with other profiles ignored.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            }
        }
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };

    private boolean hasRecordingPermission(){
        Context ctx = SessionImplementation.getSessionImplementationInstance().getApplicationContext();
        // Stays 0 if the package lookup fails, which on API 23 and later sends the check down the
        // PermissionChecker branch, where no runtime request is made.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Below API 23 the permission is granted at install time, so true is returned without a
        // check; on 23 and later an app targeting 23 or later gets a runtime request when denied,
        // while an older-target app only gets false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            //use SelfPermission for SDK >= 23 (M)
            if(targetSdkVersion >= Build.VERSION_CODES.M){
                if (ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    SessionImplementation.getSessionImplementationInstance().requestAndroidPermission(Manifest.permission.RECORD_AUDIO);
                    return false;
                }
            }else if(PermissionChecker.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO)!= PermissionChecker.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

//   *************************************   Variables  ***************************************

    private boolean isRecording = false;
    AndroidSdkCore _androidSdkCore;

    private static final int SAMPLE_RATE_IN_HZ = 16000;

    private RawAudioRecorder _recorder;

    /**
     * Field initializer, so initializeNative runs when the object is created, before the
     * constructor body assigns _androidSdkCore.
     */
    final long _native = initializeNative();

    private native long initializeNative();
}
