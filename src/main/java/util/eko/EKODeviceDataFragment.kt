/*
 * Shows details of a connected EKO device, drives a live waveform from streamed audio and ECG
 * samples, and routes local audio playback to a preferred output device. onCreateView binds the
 * views, and onViewCreated then registers the EKOUtil listeners, wires the switches and button,
 * starts streaming into dataCoordinator and begins two self-repeating loops. A Choreographer frame
 * callback pulls samples from dataCoordinator into dynamicWaveformView on every frame. A Handler
 * loop checks every two seconds that the audio stream is running and re-applies the output device
 * if it is not. audioOutputDevices is kept current by an AudioDeviceCallback and feeds
 * setPreferredAudioOutputDevice, while confirming the back-press dialog or destroying the view
 * stops the frame loop and disconnects the device.
 */
package util.eko

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorsazo.ekoconnect.audio.LocalAudioStreamingManager
import com.dorsazo.ekoconnect.data.entities.device.ECCore2Device
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.filtermode.Core2FilterMode
import com.dorsazo.ekoconnect.data.entities.filtermode.DuoFilterMode
import com.google.android.material.switchmaterial.SwitchMaterial
import com.ibm.cloud.sdk.core.service.exception.UnauthorizedException
import communication.fragments.SendMessageContactListFragment
import communication.util.ChatUtils
import fragments.BaseFragment
import java.util.Comparator
import java.util.stream.Collectors
import org.evsarix.carecinch.R
import util.utilities.DialogUtil
import util.utilities.Logger

class EKODeviceDataFragment : BaseFragment() {

    private var nameTextView: TextView? = null
    private var addressTextView: TextView? = null
    private var batteryTextView: TextView? = null
    private var signalTextView: TextView? = null
    private var firmwareTextView: TextView? = null
    private var serialTextView: TextView? = null
    private var ancSwitch: TextView? = null
    private var ancTitleTextView: TextView? = null
    private var mainsSwitch: SwitchMaterial? = null
    private var deviceFilterSpinner: TextView? = null
    private var liveStreamSwitch: com.google.android.material.switchmaterial.SwitchMaterial? = null
    private var audioSwitch: com.google.android.material.switchmaterial.SwitchMaterial? = null
    private var dynamicWaveformView: DynamicWaveformView? = null
    private var volumeSeekBar: ProgressBar? = null
    private var copyUrlButton: Button? = null
    private lateinit var copyUrlString: String
    private var audioStreamingManager: LocalAudioStreamingManager? = null
    private var audioManager: AudioManager? = null
    private var createRecordingButton: Button? = null
    /**
     * Shared state: the same instance is handed to startStreamingWithListener and read by
     * frameCallback on every frame.
     */
    private var dataCoordinator = DataCoordinator()
    /**
     * Holds only sink devices other than the built-in earpiece. It is a read-only List in a var,
     * so += and -= build a new list and reassign it rather than changing it in place.
     */
    private var audioOutputDevices: List<AudioDeviceInfo> = listOf()

    /**
     * Does nothing for a null device. A missing name or address shows "--", and battery and signal
     * get units appended, e.g. batteryLevel 85 and rssi -60 show "85 %" and "-60 dBm".
     */
    private fun fillDeviceInfo(ecDevice: ECDevice?) {
        if (ecDevice != null) {
            Logger.log(ecDevice)
            nameTextView?.text = ecDevice.name ?: "--"
            addressTextView?.text = ecDevice.address ?: "--"
            batteryTextView?.text = "" + ecDevice.batteryLevel + " %"
            signalTextView?.text = "" + ecDevice.rssi + " dBm"
            firmwareTextView?.text = ecDevice.firmwareVersion
            serialTextView?.text = ecDevice.serialNumber
            volumeSeekBar?.max = ecDevice.maxVolume
            volumeSeekBar?.progress = ecDevice.volume

            // A Core2 device shows the ANC controls and hides mainsSwitch as INVISIBLE, which
            // keeps its space; any other device hides the ANC controls and removes mainsSwitch
            // with GONE. Each branch looks up the display name in its own filter-mode enum.
            if (ecDevice is ECCore2Device) {
                ancSwitch?.visibility = View.VISIBLE
                ancTitleTextView?.visibility = View.VISIBLE
                mainsSwitch?.visibility = View.INVISIBLE
                Logger.log("ANC enabled: " + ecDevice.automaticNoiseCancellationEnabled)
                // Linear search for the entry whose numericValue equals the device's filterMode;
                // when filterMode is null or nothing matches, the spinner keeps whatever text it
                // already had.
                for (item in Core2FilterMode.values()) {
                    if (item.numericValue == ecDevice.filterMode?.toInt()) {
                        deviceFilterSpinner?.text = item.name
                        break
                    }
                }
            } else {
                ancSwitch?.visibility = View.INVISIBLE
                ancTitleTextView?.visibility = View.INVISIBLE
                mainsSwitch?.visibility = View.GONE
                for (item in DuoFilterMode.values()) {
                    if (item.numericValue == ecDevice.filterMode?.toInt()) {
                        deviceFilterSpinner?.text = item.name
                        break
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * startAudioChecker and stopAudioChecker both act on this one instance.
     */
    private val audioCheckHandler = Handler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.fragment_eko_detail, container, false)
        nameTextView = v.findViewById(R.id.deviceNameTextView)
        addressTextView = v.findViewById(R.id.connectedAddressTextView)
        batteryTextView = v.findViewById(R.id.batteryTextView)
        signalTextView = v.findViewById(R.id.signalTextView)
        firmwareTextView = v.findViewById(R.id.firmwareVerTextView)
        serialTextView = v.findViewById(R.id.serialTextView)
        volumeSeekBar = v.findViewById(R.id.volumeSeekbar)
        ancSwitch = v.findViewById(R.id.ancSwitch)
        ancTitleTextView = v.findViewById(R.id.ancTitle)
        audioSwitch = v.findViewById(R.id.playAudioSwitch)
        dynamicWaveformView = v.findViewById(R.id.waveformView)
        // init runs once right after inflation; the frame loop feeds the view only after it
        // reports isReady.
        dynamicWaveformView?.init()

        createRecordingButton = v.findViewById(R.id.btn_create_recording)
        copyUrlButton = v.findViewById(R.id.btn_sharing)
        liveStreamSwitch = v.findViewById(R.id.livestreamButton)
        mainsSwitch = v.findViewById(R.id.mainsSwitch)
        deviceFilterSpinner = v.findViewById(R.id.filterModeSpinner)
        return v
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The value handed back must be an ECDevice, since it is cast before fillDeviceInfo shows
        // it.
        EKOUtil.instance.invokeDeviceInfo(this@EKODeviceDataFragment) {
            fillDeviceInfo(it as ECDevice)
        }

        // Three cases for a non-null result: a non-blank URL while the switch is on is stored and
        // enables the copy button; a non-blank URL while the switch is off only turns the switch
        // on; a blank URL disables sharing and turns the switch off. Setting isChecked here runs
        // the switch listener below, which acts only when the switch state and the current stream
        // URL disagree.
        EKOUtil.instance.setStreamUrlListener(this@EKODeviceDataFragment) { result ->
            if (result != null) {
                val url = result.toString()
                if (!url.isBlank() && liveStreamSwitch?.isChecked == true) {
                    Logger.log("Viewer Service URL::$url")
                    copyUrlString = url
                    copyUrlButton?.isEnabled = true
                } else if (!url.isBlank()) {
                    liveStreamSwitch?.isChecked = true
                } else {
                    copyUrlButton?.isEnabled = false
                    liveStreamSwitch?.isChecked = false
                }
            }
        }

        // copyUrlString is assigned only in the branch of the stream URL listener that also
        // enables this button. A null chat message leaves the screen unchanged.
        copyUrlButton?.setOnClickListener{
            val msg = ChatUtils.getEkoLinkViaChatMessage(copyUrlString)
            if (msg != null) {
                pushScreen(SendMessageContactListFragment.getInstance(
                        "direction_share_eko_link", msg))
            }
        }

        // A toggle acts only on a mismatch: checking with no URL starts a stream, unchecking with
        // a URL ends it and disables sharing, and the other two combinations do nothing. A
        // NullPointerException or UnauthorizedException from starting, or any Exception from
        // ending, becomes a toast and the switch stays where the user put it.
        liveStreamSwitch?.setOnCheckedChangeListener{buttonView, isChecked ->
            val url = EKOUtil.instance.getStreamUrl()
            if (isChecked && (url == null || url.isBlank())) {
                try {
                    EKOUtil.instance.startStreaming(act)
                } catch (ne: NullPointerException) {
                    ne.printStackTrace()
                    showToast("Failed to start Livestream.")
                } catch (ue: UnauthorizedException) {
                    showToast("Unauthorized to start Livestream.")
                }
            } else if (!isChecked && url != null && !url.isBlank()) {
                try {
                    EKOUtil.instance.endStream()
                    copyUrlButton?.isEnabled = false
                } catch (e: java.lang.Exception) {
                    showToast("Failed to close Livestream.")
                }
            }
        }

        // The manager may be null; then the audio switch and the checker's retries have nothing to
        // act on.
        audioStreamingManager = EKOUtil.instance.getEkoModel()?.localAudioStreamingManager
        audioStreamingManager?.initialize()
        EKOUtil.instance.startStreamingWithListener(dataCoordinator)
        // Reset before the listener is attached, so this does not start or stop audio.
        audioSwitch?.isChecked = false
        audioSwitch?.setOnCheckedChangeListener{buttonView, isChecked ->
            if (isChecked) {
                audioStreamingManager?.startAudio()
            } else {
                audioStreamingManager?.stopAudio()
            }
        }

        // Null when the fragment has no context, which skips output-device tracking entirely.
        audioManager = context?.let { ContextCompat.getSystemService(it, AudioManager::class.java) }
        // Per the AudioManager contract, registration reports already connected devices through
        // onAudioDevicesAdded, and the null handler delivers callbacks on the main looper.
        audioManager?.registerAudioDeviceCallback(
            object : AudioDeviceCallback() {
                override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
                    var hasAddedOutput = false
                    for (device in addedDevices) {
                        // Only output devices are tracked and the earpiece is never a candidate;
                        // the preference is recomputed only when at least one such device was
                        // added.
                        if (device.isSink && device.type != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                            Logger.log("* * audio device added: " + device.productName + ", ID: " + device.id)
                            audioOutputDevices += device
                            hasAddedOutput = true
                        }
                    }
                    if (hasAddedOutput) {
                        setPreferredAudioOutputDevice()
                    }
                }

                override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
                    // Each -= assigns a new list, so the inner loop keeps iterating the snapshot
                    // it started with. The preference is re-applied after every removal event,
                    // even if no tracked device matched.
                    for (removedDevice in removedDevices) {
                        for (existingDevice in audioOutputDevices) {
                            if (existingDevice.id == removedDevice.id) {
                                Logger.log("* * audio device removed: " + removedDevice.productName + ", ID: " + removedDevice.id)
                                audioOutputDevices -= existingDevice
                            }
                        }
                    }
                    setPreferredAudioOutputDevice()
                }
            },
            null)

        startAudioChecker()
        // One post is enough, because frameCallback re-posts itself each frame until it is
        // removed.
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    override fun onStart() {
        super.onStart()
        setActionBarTitle("EKO Device", null, false)
    }

    /**
     * Frame time is converted to whole milliseconds, e.g. 5,000,250,000 ns becomes 5000, and
     * passed to dataCoordinator to size how many samples to pull.
     */
    private val frameCallback = object : Choreographer.FrameCallback {
        private var lastTime = 0
        override fun doFrame(nanoTime: Long) {
            dynamicWaveformView?.let{ waveformView->
                val now: Int = (nanoTime / 1000000).toInt()
                if (waveformView.isReady) {
                    val audioSamplesToFetch: Int = dataCoordinator.getNumAudioSamplesToFetch(now)
                    var ecgSamplesToFetch: Int = dataCoordinator.getNumECGSamplesToFetch(now)
                    // Prevent unneeded updates if audio/ECG source is not ready yet. ("wait for your data...")
                    var audioWasReady = dataCoordinator.audioSourceReady(audioSamplesToFetch)
                    val eko = EKOUtil.instance
                    if (eko.areValidDevices()) {
                        audioWasReady = audioWasReady && dataCoordinator.ecgSourceReady(ecgSamplesToFetch)
                    }
                    if (audioWasReady) {
                        dataCoordinator.fetchAudioPoints(waveformView, audioSamplesToFetch)
                        dataCoordinator.fetchECGPoints(waveformView, ecgSamplesToFetch)
                        waveformView.refreshPaint()
                        waveformView.invalidate()
                        dataCoordinator.updateTime(now)
                    } else {
                        dataCoordinator.updateTime(now)
                    }
                }
                // Removing before posting keeps at most one pending registration. If
                // dynamicWaveformView is null the let block is skipped, nothing is re-posted and
                // the loop stops.
                lastTime = now
                Choreographer.getInstance().removeFrameCallback(this)
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    /**
     * Sorts by descending type constant and routes to the first device that is a USB headset,
     * Bluetooth A2DP, wired headphones or headset, or built-in speaker; other types are skipped
     * and an empty list changes nothing. The platform constants are 22, 8, 4 and 3, and 2, so with
     * a speaker and A2DP headphones connected the headphones win.
     */
    private fun setPreferredAudioOutputDevice() {
        val audioDeviceInfoList = audioOutputDevices.stream()
                                        .sorted(Comparator.comparing(
                                            { t: AudioDeviceInfo -> t.type }).reversed())
                                        .collect(Collectors.toList())
        for (audioDeviceInfo in audioDeviceInfoList) {
            if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                Logger.log("* * setting audio output device to USB headset, " + audioDeviceInfo.productName)
                specifyAudioOutputDevice(audioDeviceInfo.id)
                break
            } else if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                Logger.log("* * setting audio output device to BT headphones, " + audioDeviceInfo.productName)
                specifyAudioOutputDevice(audioDeviceInfo.id)
                break
            } else if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || audioDeviceInfo.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                Logger.log("* * setting audio output device to wired headphones / headset, " + audioDeviceInfo.productName)
                specifyAudioOutputDevice(audioDeviceInfo.id)
                break
            } else if (audioDeviceInfo.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                Logger.log("* * setting audio output device to builtin speaker, " + audioDeviceInfo.productName)
                specifyAudioOutputDevice(audioDeviceInfo.id)
                break
            }
        }
    }

    /**
     * Pausing the checker around the change means the next stream check runs a full two seconds
     * after the new device is set.
     */
    private fun specifyAudioOutputDevice(id: Int) {
        stopAudioChecker()
        audioStreamingManager?.audioDevice = id
        startAudioChecker()
    }

    /**
     * The first run comes 2000 ms after the call and then repeats every 2000 ms;
     * removeCallbacks(this) keeps one pending copy. Each call starts its own loop, which is why
     * specifyAudioOutputDevice stops the old one first.
     */
    private fun startAudioChecker() {
        audioCheckHandler.postDelayed(object : Runnable {
            override fun run() {
                checkAudio()
                audioCheckHandler.removeCallbacks(this)
                audioCheckHandler.postDelayed(this, 2000)
            }
        }, 2000)
    }

    /**
     * Clears every runnable and message on audioCheckHandler, ending all checker loops.
     */
    private fun stopAudioChecker() {
        audioCheckHandler.removeCallbacksAndMessages(null)
    }

    /**
     * A missing manager or an unstarted stream counts as hung; re-applying the device also
     * restarts the checker when a candidate exists.
     */
    private fun checkAudio() {
        if (audioStreamingManager == null || !audioStreamingManager!!.isStreamStarted()) {
            Logger.log("* * audio hung?")
            setPreferredAudioOutputDevice() // attempt to resubmit audio
        }
    }

    /**
     * Nothing happens until the dialog's action runs; the frame loop is removed before
     * disconnecting, and isDisconnecting is set before popping back.
     */
    override fun onCustomBackPress() {
        DialogUtil.showInformationDialog(act, "Alert!",
            "Device will be disconnected. You have to connect it again") {
                Choreographer.getInstance().removeFrameCallback(frameCallback)
                EKOUtil.instance.disConnectDevice()
                EKOUtil.instance.isDisconnecting = true
                popupUntilPassFrag(EKODeviceDataFragment::javaClass.name)
            }
    }

    /**
     * Errors from removing the callback or disconnecting are logged and swallowed so
     * super.onDestroyView still runs.
     */
    override fun onDestroyView() {
        try {
            Choreographer.getInstance().removeFrameCallback(frameCallback)
            EKOUtil.instance.disConnectDevice()
        } catch (e: Exception) {
            Logger.logException(e)
        }
        super.onDestroyView()
    }

    /**
     * newInstance passes no arguments; everything shown comes from EKOUtil once the view is
     * created.
     */
    companion object {
        const val TAG = "DeviceDataFragment"
        @JvmStatic
        fun newInstance() = EKODeviceDataFragment()
    }
}
