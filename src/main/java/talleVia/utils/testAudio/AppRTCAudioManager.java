/*
 * Switches the device into communication audio mode for a call and routes output among the
 * speaker, earpiece, wired headset and Bluetooth SCO. start saves the current mode and
 * speakerphone state, registers a receiver for headset-plug and SCO-state broadcasts, and runs a
 * first scan. Each broadcast and each selectAudioDevice call reruns updateAudioDeviceState, which
 * rebuilds the device set, applies the routing and reports to the listener. stop undoes start by
 * unregistering the receiver and restoring the saved mode and speaker state. The running flag
 * makes a repeated start or stop do nothing.
 */
package talleVia.utils.testAudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.LinkedHashSet;
import java.util.Set;

import util.utilities.Logger;

/**
 * Audio routing for a call: puts the device in communication mode, lists the outputs present
 * (speaker, earpiece, wired headset, Bluetooth), picks one and tells the listener whenever the
 * choice or the list changes (e.g. a headset is plugged in).
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE("Speaker", android.R.drawable.stat_sys_speakerphone),
        WIRED_HEADSET("Wired headset", android.R.drawable.presence_audio_online),
        EARPIECE("Earpiece", android.R.drawable.sym_action_call),
        BLUETOOTH("Bluetooth", android.R.drawable.stat_sys_data_bluetooth);

        private final String name;
        private final int resId;

        AudioDevice(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public int getResId() {
            return resId;
        }

        /**
         * The next device in declaration order, wrapping round.
         */
        public AudioDevice next() {
            // Example: with four constants, BLUETOOTH has ordinal 3, so (3 + 1) % 4 = 0 gives
            // SPEAKER_PHONE.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private AudioDevice selectedAudioDevice;
    /**
     * Insertion-ordered, so listeners see the speaker first, then the headset or earpiece, then
     * Bluetooth. The set is cleared and refilled on each scan.
     */
    private final Set<AudioDevice> audioDevices = new LinkedHashSet<>();
    /**
     * Holds MODE_INVALID until start records the real mode; because of the running guard, stop
     * only restores it after start has run.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedSpeakerOn;
    private boolean running;

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast triggers a full rescan with no user choice, so the previous
            // selection is kept if that device is still present.
            updateAudioDeviceState(null);
        }
    };

    private AppRTCAudioManager(Context context) {
        // Holding the application context means the receiver registration and the system service
        // are not tied to the caller's Activity.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) return;
        running = true;
        events = audioManagerEvents;
        // Saved before the mode switch so that stop can put both back.
        savedAudioMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        context.registerReceiver(deviceReceiver, filter);
        updateAudioDeviceState(null);
    }

    public void stop() {
        if (!running) return;
        running = false;
        try {
            context.unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        audioManager.setSpeakerphoneOn(savedSpeakerOn);
        audioManager.setMode(savedAudioMode);
        events = null;
    }

    public void selectAudioDevice(AudioDevice device) {
        // A device missing from the last scan is ignored, so the selection cannot point at absent
        // hardware.
        if (!audioDevices.contains(device)) return;
        updateAudioDeviceState(device);
    }

    public Set<AudioDevice> getAudioDevices() {
        // Returns a copy, so neither callers nor listeners can change the internal set.
        return new LinkedHashSet<>(audioDevices);
    }

    /**
     * Rebuilds the device list; keeps the user's choice if still present, else prefers a headset,
     * then Bluetooth, then the speaker (video calls).
     */
    private void updateAudioDeviceState(AudioDevice userChoice) {
        audioDevices.clear();
        boolean wiredHeadset = false;
        boolean bluetooth = false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = info.getType();
            // Wired headsets, wired headphones and USB headsets all collapse into a single
            // WIRED_HEADSET entry.
            wiredHeadset |= type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET;
            bluetooth |= type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        }
        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        if (wiredHeadset) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            audioDevices.add(AudioDevice.EARPIECE);
        }
        if (bluetooth) audioDevices.add(AudioDevice.BLUETOOTH);

        AudioDevice device = userChoice != null ? userChoice : selectedAudioDevice;
        if (device == null || !audioDevices.contains(device)) {
            // The fallback order is wired headset, then Bluetooth, then speaker, so the earpiece
            // is picked only by the user. For example, unplugging a selected headset removes it
            // from the set, and the fallback then chooses Bluetooth or the speaker.
            device = wiredHeadset ? AudioDevice.WIRED_HEADSET : bluetooth ? AudioDevice.BLUETOOTH : AudioDevice.SPEAKER_PHONE;
        }
        if (device == AudioDevice.BLUETOOTH) {
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
        // Speakerphone is switched off for every other choice, including Bluetooth and the
        // earpiece.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        // events is null before start and after stop, so at those times a scan applies the routing
        // without notifying anyone.
        if (events != null) {
            events.onAudioDeviceChanged(selectedAudioDevice, getAudioDevices());
        }
    }
}
