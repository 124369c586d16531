// Stand-in for the speech SDK's BluetoothHandler: follows the Bluetooth headset and its SCO audio link, and routes the
// microphone through the headset on request.
package com.ixnotec.speechanywhere.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Headset and SCO broadcasts update one shared state, which startBluetooth and stopBluetooth check
 * before changing the audio route. Every change, including pingBluetooth, goes to the listener,
 * and a SCO link that drops falls back to AVAILABLE or NOT_AVAILABLE by asking the adapter again.
 */
public class BluetoothHandler {

    public enum BluetoothState {
        NOT_AVAILABLE, AVAILABLE, CONNECTED
    }

    public interface BluetoothStateListener {
        /** justConnected: a headset has just come, so its audio may be started. */
        void onBluetoothStateChanged(BluetoothState state, boolean justConnected);
    }

    private final Context _context;
    private final AudioManager _audioManager;
    private BluetoothStateListener _listener;
    private BluetoothState _state;

    private final BroadcastReceiver _receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    setState(BluetoothState.AVAILABLE, true);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    setState(BluetoothState.NOT_AVAILABLE, false);
                }
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    setState(BluetoothState.CONNECTED, false);
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    setState(headsetConnected() ? BluetoothState.AVAILABLE : BluetoothState.NOT_AVAILABLE, false);
                }
            }
        }
    };

    public BluetoothHandler(Context context) {
        _context = context;
        _audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        _state = headsetConnected() ? BluetoothState.AVAILABLE : BluetoothState.NOT_AVAILABLE;
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(_receiver, filter);
    }

    private static boolean headsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // Without the Bluetooth permission the headset is not used.
            return false;
        }
    }

    private void setState(BluetoothState state, boolean justConnected) {
        _state = state;
        if (_listener != null) {
            _listener.onBluetoothStateChanged(state, justConnected);
        }
    }

    public void setListener(BluetoothStateListener listener) {
        _listener = listener;
    }

    /** Routes the microphone through the headset. */
    public void startBluetooth() {
        if (_state == BluetoothState.AVAILABLE) {
            _audioManager.startBluetoothSco();
            _audioManager.setBluetoothScoOn(true);
        }
    }

    public void stopBluetooth() {
        if (_state == BluetoothState.CONNECTED) {
            _audioManager.setBluetoothScoOn(false);
            _audioManager.stopBluetoothSco();
        }
    }

    /** Tells the listener the state as it is now. */
    public void pingBluetooth() {
        setState(_state, false);
    }

    public void unregister() {
        stopBluetooth();
        _listener = null;
        _context.unregisterReceiver(_receiver);
    }
}
