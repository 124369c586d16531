/*
 * Runs an automatic recording session as a state machine. Each reading passed to
 * registerSignalQuality is a raw probability and an HR quality flag, judged by the chosen trigger
 * type. A session starts with startAutoRecordingSession, waits for on-body contact and fills a
 * probability buffer over several windows. When the buffer average meets a threshold, or a
 * 15-second timeout fires, it runs a 3-second countdown and starts an EDRecordStreamManager
 * recording. Every state change goes through triggerAutoRecordState, which alone notifies the
 * listener; four CountDownTimers also move the state on their own, and after a recording the
 * manager sits in intermission, where repeated low readings lead to the off-body states. The
 * optional EDLibCore and ADPCMManager, set through their setters, supply the connection, ANC
 * control and prefixed audio.
 */
package com.dorsazo.library.utils

import android.os.CountDownTimer

import androidx.lifecycle.MutableLiveData

import com.dorsazo.library.ADPCMManager
import com.dorsazo.library.DuoADPCMManager
import com.dorsazo.library.EDBLEDeviceType
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.EDRecordStreamManager
import com.dorsazo.library.interfaces.EDAutoRecordManagerListener
import com.dorsazo.library.interfaces.EDBaseRecordListener

import java.io.File

import kotlin.math.ceil

/**
 * Constructing the manager runs initialize, so it starts in initialized and the listener's
 * onInitialized fires once right away.
 */
class EDAutoRecordManager (peripheralType: EDLibCore.PeripheralType, recordType: AutoRecordingType, listener: EDAutoRecordManagerListener) {

    val recordingNotification = MutableLiveData<Map<String, String>>()
    enum class AutoRecordState {
        notInitialized,
        initialized,
        windowingStart,
        windowingInProgress,
        recordingCountdown,
        startedRecording,
        intermission,
        deviceOffBody,
        deviceOnBody,
        preparingToRecord,
        preparingForOffBody,
        poorSignal,
        timeout
    }

    companion object {
        //AutoRecord
        const val COUNTDOWN_SECONDS = 3
        const val TIMEOUT_SECONDS = 15L
        const val FIFTEEN_SECONDS_IN_ECG_SAMPLES = 7500
        const val FIFTEEN_SECONDS_IN_AUDIO_SAMPLES = 60000
        const val POOR_SIGNAL_TIMEOUT_SECONDS = 7L
        const val NUM_WINDOWS_TO_START_RECORDING = 5
        const val AUTO_RECORD_OFF_BODY_TIMER = 2L
        const val NUMBER_RECORDINGS_IN_EXAM = 4
        /**
         * A reading at or above this marks the device on body for the TF and hrAndTF triggers. It
         * equals the windowing-reset threshold, so a reading that counts as on body never also
         * resets the window.
         */
        const val AUTO_RECORD_DEVICE_ON_BODY_PROB = 0.05f
        const val HR_SQI_GOOD = 1
        const val HR_SQI_BAD = 0
        const val AUTO_RECORD_RESET_WINDOWING_PROB = 0.05f
        /**
         * During intermission, a reading below this counts toward off body. A reading of 0.07
         * therefore counts as on body while windowing, yet as low in intermission.
         */
        const val AUTO_RECORD_DEVICE_OFF_BODY_PROB = 0.1f
        /**
         * The average of the buffered probabilities must reach this to start the countdown. For
         * example, 0.3, 0.5, 0.5 and 0.5 average 0.45 and pass.
         */
        const val AUTO_RECORD_THRESHOLD_AVG_PROB = 0.44f
    }

    var recordingTime = 15000L
    var backgroundRecordingTime = 300f
    /**
     * Counts completed in-progress windows and only grows in this class. Once it reaches 3, each
     * later window goes to the threshold check.
     */
    var idx = 0
    /**
     * Reset to 0 when the countdown ends, then raised once per reading while recording.
     */
    var sampleCount = 0
    var type = recordType
    /**
     * Consecutive low readings seen in intermission. Both counters are cleared whenever a
     * recording ends, fails or loses data.
     */
    var lowSQICount = 0
    var lowHrSQICount = 0
    var countdown = COUNTDOWN_SECONDS
    /**
     * Whole seconds left in the countdown, passed to onRecordingCountdown.
     */
    var secondsLeft = 0
    var autoRecordListener = listener
    /**
     * Set once contact is detected in windowingStart and cleared only when the off-body timer
     * finishes. While it is true, the on-body check and its timers are skipped.
     */
    var onBody = false
    var perType = peripheralType
    private var adpcmMgr: ADPCMManager? = null
    var recorder: EDRecordStreamManager? = null
    var backgroundRecorder: EDRecordStreamManager? = null
    var rawProbabilityBuffer: RingBuffer<Float> = RingBuffer()
    var countdownTimer: CountDownTimer? = null
    var timeoutTimer: CountDownTimer? = null
    var poorSignalTimer: CountDownTimer? = null
    var offBodyTimer: CountDownTimer? = null
    private var lib: EDLibCore? = null
    var performCountdown = true
    /**
     * True when the countdown came from the average threshold, false when the timeout forced it.
     * It selects the GOOD or BAD prefixer.
     */
    var didGetGoodSignal = false

    /**
     * Holds the ANC value saved just before adjustANCIfNecessary switches ANC off.
     */
    var previousANC = false

    var autoRecordState: AutoRecordState? = null

    init {
        initialize()
    }

    /**
     * Ignores null, so a core that is already set can't be cleared through this setter.
     */
    fun setLibCore(libCore: EDLibCore?) {
        libCore?.let {
            this.lib = it
        }
    }

    fun setADPCMManager(adpcmManager: ADPCMManager?) {
        adpcmManager?.let {
            this.adpcmMgr = it
        }
    }

    /**
     * Cancels the timeout so it can't start another countdown later, for example during
     * intermission. Then it builds a recorder for recordingTime and hands it to the ADPCM manager.
     * Returns false only when a core is attached but not connected.
     */
    private fun startRecording(): Boolean {
        timeoutTimer?.cancel()

        lib?.let {
            if (!it.isConnectedToDevice()) {
                return false
            }

            recorder = EDRecordStreamManager(it.getContext(), perType, recordingTime, object : EDBaseRecordListener {
                override fun onRecordTimeEnd(
                    audioFilteredFile: File?,
                    ecgFilteredFile: File?,
                    audioRawFile: File?,
                    ecgRawFile: File?,
                    upsampledFile: File?,
                ) {
                    // Every end of a recording (finish, error or data loss) clears both low
                    // counters and returns to intermission before notifying, so off-body counting
                    // starts fresh.
                    lowSQICount = 0
                    lowHrSQICount = 0
                    triggerAutoRecordState(AutoRecordState.intermission)

                    // Duo peripherals record ECG as well, so their notification also carries the
                    // two ECG file paths.
                    if (perType == EDLibCore.PeripheralType.EkoDuo || perType == EDLibCore.PeripheralType.EkoDuo1_5) {
                        autoRecordListener?.onRecordingNotification(mapOf("pcg_filtered" to audioFilteredFile!!.absolutePath, "pcg_unfiltered" to audioRawFile!!.absolutePath, "ecg_filtered" to ecgFilteredFile!!.absolutePath, "ecg_unfiltered" to ecgRawFile!!.absolutePath,"msg" to "Recording complete, idx=$idx"))
                    } else {
                        autoRecordListener?.onRecordingNotification(mapOf("pcg_filtered" to audioFilteredFile!!.absolutePath, "pcg_unfiltered" to audioRawFile!!.absolutePath, "msg" to "Recording complete, idx=$idx"))
                    }
                }

                override fun onError(e: Exception?) {
                    lowSQICount = 0
                    lowHrSQICount = 0
                    triggerAutoRecordState(AutoRecordState.intermission)
                    autoRecordListener?.onRecordingNotification(mapOf("msg" to "Recording aborted", "reason" to e.toString()))
                }

                override fun onDataLoss(
                    audioTempFile: File?,
                    ecgTempFile: File?,
                    audioRawFile: File?,
                    ecgRawFile: File?,
                    upsampledFile: File?,
                ) {
                    lowSQICount = 0
                    lowHrSQICount = 0
                    triggerAutoRecordState(AutoRecordState.intermission)

                    if (perType == EDLibCore.PeripheralType.EkoDuo || perType == EDLibCore.PeripheralType.EkoDuo1_5) {
                        autoRecordListener?.onRecordingNotification(
                            mapOf(
                                "pcg_filtered" to audioTempFile!!.absolutePath,
                                "pcg_unfiltered" to audioRawFile!!.absolutePath,
                                "ecg_filtered" to ecgTempFile!!.absolutePath,
                                "ecg_unfiltered" to ecgRawFile!!.absolutePath,
                                "msg" to "Recording experienced data loss, idx=$idx"
                            )
                        )
                    } else {
                        autoRecordListener?.onRecordingNotification(
                            mapOf(
                                "pcg_filtered" to audioTempFile!!.absolutePath,
                                "pcg_unfiltered" to audioRawFile!!.absolutePath,
                                "msg" to "Recording experienced data loss, idx=$idx"
                            )
                        )
                    }
                }
            })

            autoRecordListener?.onRecordingNotification(mapOf("msg" to "Recording started"))

            adpcmMgr?.let { adpcmMgr ->
                val prepend = getPrefixSelector()
                // The selector is read before stopPrefixingForAutoRecord, so the recorder gets the
                // prefixer chosen by how the countdown was reached.
                adpcmMgr.setRecordingManager(recorder, prepend)
                adpcmMgr.stopPrefixingForAutoRecord()
            }
        }

        return true
    }

    /**
     * Duo managers take no prefix. Otherwise, a countdown reached through the threshold uses GOOD
     * and one forced by the timeout uses BAD.
     */
    private fun getPrefixSelector() = if (adpcmMgr is DuoADPCMManager) {
        ADPCMManager.PrependRecordingPrefixerSelection.NONE
    } else if (didGetGoodSignal) {
        ADPCMManager.PrependRecordingPrefixerSelection.GOOD
    } else {
        ADPCMManager.PrependRecordingPrefixerSelection.BAD
    }

    private fun stopRecording() {
        recorder?.stop()
    }

    /**
     * Stops all four timers and any recording, empties the buffer and restores the countdown
     * length.
     */
    private fun initialize() {
        // Forcing notInitialized first lets the next call pass the changed-state check, so
        // onInitialized fires even when the state was already initialized.
        autoRecordState = AutoRecordState.notInitialized
        triggerAutoRecordState(AutoRecordState.initialized)
        countdownTimer?.cancel()
        timeoutTimer?.cancel()
        poorSignalTimer?.cancel()
        offBodyTimer?.cancel()
        stopRecording()
        rawProbabilityBuffer.clear()
        countdown = COUNTDOWN_SECONDS
    }

    /**
     * Has an effect only while windowing or counting down. It then cancels all four timers and
     * returns to windowingStart without clearing the buffer.
     */
    fun reset() {
        if (autoRecordState == AutoRecordState.windowingInProgress || autoRecordState == AutoRecordState.recordingCountdown) {
            countdownTimer?.cancel()
            timeoutTimer?.cancel()
            poorSignalTimer?.cancel()
            offBodyTimer?.cancel()
            triggerAutoRecordState(AutoRecordState.windowingStart)
        }
    }

    fun startAutoRecordingSession() {
        // Ignored unless the manager is in initialized, so a running session is not restarted.
        if (autoRecordState == AutoRecordState.initialized) {
            adjustANCIfNecessary()
            adpcmMgr?.let { adpcmMgr ->
                // Start from empty prefixers; Duo managers are left untouched here.
                if (adpcmMgr !is DuoADPCMManager) {
                    adpcmMgr.clearAutoRecordPrefixers()
                    adpcmMgr.startPrefixingForAutoRecord()
                }
            }

            triggerAutoRecordState(AutoRecordState.windowingStart)
        }
    }

    /**
     * Returns to initialized through initialize, which notifies onInitialized. It then applies the
     * ANC check again and stops prefixing.
     */
    fun stopAutoRecordingSession() {
        initialize()
        adjustANCIfNecessary()
        adpcmMgr?.stopPrefixingForAutoRecord()
    }

    /**
     * Applies to every device except a CORE2 whose firmware is at or above the given version: it
     * saves the current ANC into previousANC and turns ANC off. With no core or no connected
     * device it does nothing.
     */
    private fun adjustANCIfNecessary() {
        lib?.let { core ->
            core.getCurrentConnectedDevice()?.let { device ->
                when (device.getType()) {
                    EDBLEDeviceType.CORE2 -> {
                        lib?.let {
                            it.getDeviceInfo()
                                ?.let { info -> info.firmwareVersion }
                                ?.let { firmwareVersion ->
                                    if (!StringUtil.isFirmwareNewerOrEqual(
                                            firmwareVersion,
                                            "1.6.0"
                                        )
                                    ) {
                                        lib?.let {
                                            previousANC = it.getANC()
                                            it.setANC(false)
                                        }
                                    }
                                }
                        }
                    }
                    else -> {
                        lib?.let {
                            previousANC = it.getANC()
                            it.setANC(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls the handler only when a state is set.
     */
    fun getState(handler: (AutoRecordState) -> Unit) {
        autoRecordState?.let { handler.invoke(it) }
    }

    /**
     * Averages every buffered value; triggerType does not change the result.
     */
    fun calculateAvgProb(triggerType: AutoRecordTriggerType): Float {
        val avgProb: Float = rawProbabilityBuffer.contents().average().toFloat()

        return avgProb
    }

    private fun triggerAutoRecordState(newState: AutoRecordState) {
        // Only a real change to a new state is stored and reported, so calling it again with the
        // current state does nothing. For example, the recordingCountdown set on each tick reaches
        // the listener only on the first tick.
        if (autoRecordState != null && autoRecordState != newState) {
            autoRecordState = newState
            autoRecordListener?.let {
                when (autoRecordState) {
                    AutoRecordState.windowingInProgress -> it.onWindowingInProgress()
                    AutoRecordState.recordingCountdown -> it.onRecordingCountdown(secondsLeft)
                    AutoRecordState.initialized -> it.onInitialized()
                    AutoRecordState.windowingStart -> it.onWindowingStart()
                    AutoRecordState.startedRecording -> {
                        // Reports the recording time still to capture: with 15000 and a prefixed
                        // time of 4000, the listener gets 11000. This runs before startRecording
                        // calls stopPrefixingForAutoRecord.
                        val elapsed = adpcmMgr?.getPrefixedTime(getPrefixSelector()) ?: 0L
                        it.onStartedRecording(recordingTime - elapsed)
                    }
                    AutoRecordState.intermission -> it.onIntermission()
                    AutoRecordState.deviceOnBody -> it.onDeviceOnBody()
                    AutoRecordState.deviceOffBody -> it.onDeviceOffBody()
                    AutoRecordState.preparingToRecord -> it.onPreparingToRecord()
                    AutoRecordState.preparingForOffBody -> it.onPreparingForOffBody()
                    AutoRecordState.poorSignal -> it.onPoorSignal()
                    AutoRecordState.timeout -> it.onTimeout()
                    else -> {}
                }
            }
        }
    }

    private fun startCountdownTimer() {
        countdownTimer?.cancel()
        secondsLeft = COUNTDOWN_SECONDS
        // Runs 3000 ms with 1000 ms ticks.
        countdownTimer = object: CountDownTimer((COUNTDOWN_SECONDS * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Stops itself once the state has moved on, such as after reset or during off-body
                // handling.
                if (autoRecordState != AutoRecordState.preparingToRecord && autoRecordState != AutoRecordState.recordingCountdown) {
                    cancel()
                } else {
                    // Rounds up to whole seconds: 2999 ms gives ceil(2.999) = 3, and multiplying
                    // by 1000 then dividing by 1000 keeps 3.
                    secondsLeft = (ceil(millisUntilFinished/1000.0).times(1000).div(1000)).toInt()
                    triggerAutoRecordState(AutoRecordState.recordingCountdown)
                }
            }

            // Clears the buffer and sample count, and sets startedRecording before startRecording
            // so the listener's remaining time uses the prefix as it stands.
            override fun onFinish() {
                rawProbabilityBuffer.clear()
                sampleCount = 0
                triggerAutoRecordState(AutoRecordState.startedRecording)
                startRecording()
            }
        }.start()
    }

    private fun startTimeoutTimer() {
        timeoutTimer?.cancel()
        timeoutTimer = object : CountDownTimer((TIMEOUT_SECONDS * 1000), 1000) {
            override fun onFinish() {
                // Fires 15 s after on-body detection. If neither a countdown nor a recording has
                // begun by then, a countdown starts anyway with didGetGoodSignal false, so the BAD
                // prefixer is used.
                if (autoRecordState != AutoRecordState.startedRecording && autoRecordState != AutoRecordState.preparingToRecord) {
                    didGetGoodSignal = false
                    triggerAutoRecordState(AutoRecordState.preparingToRecord)
                    startCountdownTimer()
                }
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    private fun startPoorSignalTimer() {
        poorSignalTimer?.cancel()
        poorSignalTimer = object : CountDownTimer(POOR_SIGNAL_TIMEOUT_SECONDS * 1000, 1000) {
            override fun onFinish() {
                // After 7 s without reaching the threshold, the buffer is emptied and the state
                // becomes poorSignal. Readings are ignored in that state, so the 15 s timeout is
                // what then starts the countdown.
                rawProbabilityBuffer.clear()
                triggerAutoRecordState(AutoRecordState.poorSignal)
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    private fun startDeviceOffBodyTimer() {
        offBodyTimer?.cancel()
        // Enters preparingForOffBody at once. Readings are ignored in that state, so after 2 s the
        // state becomes deviceOffBody and onBody is cleared.
        triggerAutoRecordState(AutoRecordState.preparingForOffBody)
        offBodyTimer = object : CountDownTimer(AUTO_RECORD_OFF_BODY_TIMER * 1000, 1000) {
            override fun onFinish() {
                triggerAutoRecordState(AutoRecordState.deviceOffBody)
                onBody = false
            }

            override fun onTick(millisUntilFinished: Long) {}
        }.start()
    }

    /**
     * When the reading shows contact for the trigger type, it returns true, enters deviceOnBody
     * and restarts prefixing on non-Duo managers. Otherwise it returns false and leaves the state
     * unchanged.
     */
    private fun checkDeviceOnBody(
        triggerType: AutoRecordTriggerType,
        rawProbability: Float,
        hrSQI: Int
    ): Boolean {
        // NOTE - this function must be kept inline with the logic in method
        // shouldResetWindowing, otherwise we may have a situation where "windowing start" results in a
        // "device on body" but then right after a "reset windowing" results.
        when (triggerType) {
            AutoRecordTriggerType.hrAndTF -> {
                if (rawProbability >= AUTO_RECORD_DEVICE_ON_BODY_PROB) {
                    triggerAutoRecordState(AutoRecordState.deviceOnBody)
                    adpcmMgr?.let { adpcmMgr ->
                        if (adpcmMgr !is DuoADPCMManager) {
                            adpcmMgr.startPrefixingForAutoRecord()
                        }
                    }
                    return true
                }
            }
            // The hr trigger ignores the probability and uses only the HR quality flag.
            AutoRecordTriggerType.hr -> {
                if (hrSQI == HR_SQI_GOOD) {
                    triggerAutoRecordState(AutoRecordState.deviceOnBody)
                    adpcmMgr?.let { adpcmMgr ->
                        if (adpcmMgr !is DuoADPCMManager) {
                            adpcmMgr.startPrefixingForAutoRecord()
                        }
                    }
                    return true
                }
            }
            AutoRecordTriggerType.TF -> {
                if (rawProbability >= AUTO_RECORD_DEVICE_ON_BODY_PROB) {
                    triggerAutoRecordState(AutoRecordState.deviceOnBody)
                    adpcmMgr?.let { adpcmMgr ->
                        if (adpcmMgr !is DuoADPCMManager) {
                            adpcmMgr.startPrefixingForAutoRecord()
                        }
                    }
                    return true
                }
            }
            else -> {}
        }
        return false
    }

    /**
     * Its only caller passes the fields themselves, so the first two assignments keep their
     * values.
     */
    private fun checkDeviceOffBody(triggerType: AutoRecordTriggerType, rawProbability: Float, hrSQI: Int, lowSQIC: Int, lowHrSQIC: Int) {
        lowSQICount = lowSQIC
        lowHrSQICount = lowHrSQIC


        // Counts consecutive low readings; any reading at or above the limit resets the count.
        if (rawProbability < AUTO_RECORD_DEVICE_OFF_BODY_PROB) {
            lowSQICount++
        } else {
            lowSQICount = 0
        }

        if (hrSQI == HR_SQI_BAD) {
            lowHrSQICount++
        } else {
            lowHrSQICount = 0
        }

        // A device is judged off body on the third consecutive low reading: hrAndTF and hr watch
        // only the HR count, TF only the probability count. For example, HR flags 0, 0, 0 give
        // counts 1, 2, 3, and the third starts the off-body timer and clears the prefixers.
        when(triggerType) {
            AutoRecordTriggerType.hrAndTF -> {
                if (lowHrSQICount > 2) {
                    startDeviceOffBodyTimer()
                    adpcmMgr?.clearAutoRecordPrefixers()
                } else {
                    // Otherwise it stays in intermission, which reports nothing because the state
                    // does not change.
                    triggerAutoRecordState(AutoRecordState.intermission)
                }
            }
            AutoRecordTriggerType.hr -> {
                if (lowHrSQICount > 2) {
                    startDeviceOffBodyTimer()
                    adpcmMgr?.clearAutoRecordPrefixers()
                } else {
                    triggerAutoRecordState(AutoRecordState.intermission)
                }
            }
            AutoRecordTriggerType.TF -> {
                if (lowSQICount > 2) {
                    startDeviceOffBodyTimer()
                    adpcmMgr?.clearAutoRecordPrefixers()
                } else {
                    triggerAutoRecordState(AutoRecordState.intermission)
                }
            }
        }

    }

    /**
     * Returns whether the data in the current window should be discarded because the
     * measured signal has gone below the windowing reset threshold.
     */
    private fun shouldResetWindowing(triggerType: AutoRecordTriggerType, rawProbability: Float, hrSQI: Int) = when (triggerType) {
        // For TF/hr + TF, we use the windowing reset threshold to determine the device is
        // no longer ready for autorecord
        AutoRecordTriggerType.hrAndTF,
        AutoRecordTriggerType.TF -> rawProbability < AUTO_RECORD_RESET_WINDOWING_PROB

        // For just hr, the TF value never resets the window
        AutoRecordTriggerType.hr -> false
    }

    /**
     * hrAndTF and TF compare the buffer average with the threshold; hr needs only the latest HR
     * flag to be good.
     */
    fun shouldTriggerAutoRecord(triggerType: AutoRecordTriggerType, avgRawTFProbability: Float, hrSQI: Int) = when (triggerType) {
        AutoRecordTriggerType.hrAndTF -> avgRawTFProbability >= AUTO_RECORD_THRESHOLD_AVG_PROB
        AutoRecordTriggerType.hr -> hrSQI == HR_SQI_GOOD
        AutoRecordTriggerType.TF -> avgRawTFProbability >= AUTO_RECORD_THRESHOLD_AVG_PROB
    }

    /**
     * Receives each reading, and what it does depends on the current state. States not handled
     * below ignore the reading.
     */
    fun registerSignalQuality(rawProbability: Float, hrSQI: Int, triggerType: AutoRecordTriggerType) {
        when (autoRecordState) {
            AutoRecordState.windowingInProgress -> {
                // A reading below the reset threshold discards the buffer and restarts windowing,
                // which reports windowingStart again.
                if (shouldResetWindowing(triggerType, rawProbability, hrSQI)) {
                    rawProbabilityBuffer.clear()
                    triggerAutoRecordState(AutoRecordState.windowingStart)
                } else {
                    rawProbabilityBuffer.enqueue(rawProbability)
                    // The first three in-progress windows only fill the buffer: idx 0, 1, 2 become
                    // 1, 2, 3. From idx 3 on, each window goes to the threshold check.
                    if (idx + 1 < 4) {
                        idx += 1
                        triggerAutoRecordState(AutoRecordState.windowingInProgress)
                    } else if (shouldTriggerAutoRecord(triggerType, calculateAvgProb(triggerType), hrSQI)) {
                        // Marks the signal as good so the GOOD prefixer is chosen when recording
                        // starts.
                        didGetGoodSignal = true
                        triggerAutoRecordState(AutoRecordState.preparingToRecord)

                        // Cancelling both timers keeps them from starting a second countdown or
                        // reporting poor signal during this one.
                        timeoutTimer?.cancel()
                        poorSignalTimer?.cancel()
                        rawProbabilityBuffer.clear()
                        startCountdownTimer()
                    } else {
                        triggerAutoRecordState(AutoRecordState.windowingInProgress)
                    }
                }
            }
            AutoRecordState.windowingStart -> {
                // The on-body check runs only until contact is found. With TF and a reading of
                // 0.3, the state goes to deviceOnBody and then back to windowingStart, which
                // reports again. The 15 s timeout and 7 s poor-signal timers then start.
                if (!onBody) {
                    onBody = checkDeviceOnBody(triggerType, rawProbability, hrSQI)
                    if (onBody) {
                        triggerAutoRecordState(AutoRecordState.windowingStart)
                        startTimeoutTimer()
                        startPoorSignalTimer()
                    }
                }
                // Whether or not contact was found, a reading at or above the reset threshold is
                // buffered and windowing moves on. For the hr trigger this holds for every
                // reading, so windowing can begin before contact and without the timers.
                if (!shouldResetWindowing(triggerType, rawProbability, hrSQI)) {
                    rawProbabilityBuffer.enqueue(rawProbability)
                    triggerAutoRecordState(AutoRecordState.windowingInProgress)
                }
            }
            // Each reading during recording only adds to sampleCount; the repeated
            // startedRecording does not notify.
            AutoRecordState.startedRecording -> {
                when (type) {
                    AutoRecordingType.typeECG,
                    AutoRecordingType.typePCG -> {
                        sampleCount++
                        triggerAutoRecordState(AutoRecordState.startedRecording)
                    }
                }
            }
            // Readings after a recording feed the off-body check.
            AutoRecordState.intermission -> checkDeviceOffBody(triggerType, rawProbability, hrSQI, lowSQICount, lowHrSQICount)
            else -> {}
        }
    }

}
