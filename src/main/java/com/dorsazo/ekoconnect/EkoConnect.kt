/*
 * Singleton entry point that keeps credentials and state in encrypted shared preferences, wraps
 * each client listener in an internal forwarding listener registered with the EDLibCore instance,
 * and exposes device, connection, livestream and mains-filter state through LiveData. The init
 * block builds the preferences, LiveData and default internal listeners. libCore stays null until
 * initEkoConnect fetches the core instance, so hardware calls made before that do nothing.
 * Scanning, connecting, streaming and livestreaming each launch an IO coroutine that first asks
 * authHelper.canPerformOperation() and otherwise calls haltSDK. Listener setters rebuild their
 * wrapper and register it at once if libCore exists; otherwise initEkoConnect registers the stored
 * wrapper later.
 */
package com.dorsazo.ekoconnect

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.core.content.edit
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import com.dorsazo.ekoconnect.audio.InternalRecordingManager
import com.dorsazo.ekoconnect.audio.LocalAudioStreamingManager
import com.dorsazo.ekoconnect.audio.RecordingManager
import com.dorsazo.ekoconnect.data.entities.AuthorizableActions
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECCore2Device
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import com.dorsazo.ekoconnect.data.entities.filtermode.ECMainsFilter
import com.dorsazo.ekoconnect.di.EkoConnectModule
import com.dorsazo.ekoconnect.eventlisteners.external.ECBatteryLevelListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceConnectListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceConnectionStateListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceScanListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceVolumeListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECFilterModeListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECLiveStreamListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECStreamListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalBatteryLevelListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalConnectionStateListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalFilterModeListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalPeripheralConnectListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalStreamListener
import com.dorsazo.ekoconnect.eventlisteners.internal.InternalVolumeListener
import com.dorsazo.ekoconnect.exception.UnauthorizedException
import com.dorsazo.ekoconnect.network.EkoConnectService
import com.dorsazo.ekoconnect.network.response.AuthorizationStatus
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import com.dorsazo.ekoconnect.repo.DeviceRepository
import com.dorsazo.ekoconnect.repo.LiveStreamRepository
import com.dorsazo.ekoconnect.utils.AuthorizationHelper
import com.dorsazo.ekoconnect.utils.ConversionUtils
import com.dorsazo.ekoconnect.utils.LiveStreamHelper
import com.dorsazo.ekoconnect.utils.StringUtils
import com.dorsazo.library.EDBLEDevice
import com.dorsazo.library.EDECGFilter
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.interfaces.EDConnectionStateListener
import com.dorsazo.library.interfaces.EDPeripheralDeviceInfoListener
import com.dorsazo.library.models.DeviceInfo

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The SDK's gateway. Clients should use this as catalyst and driver use of the SDK
 * features.
 *
 * This is an app component which should be instantiated once the application
 * context is captured.
 *
 * Norms to follow:
 * - This class should have listeners and LiveData for all SDK operations. We should
 *   store the listeners as variables and call EDLibCore setter. Then register a forwarding layer
 *   filtering internal events and notify the client
 * - Each of the heavy functions such as connecting and scanning have two methods (start and end methods)
 * - Each SDK function is responsible to check if an operation is authorized or not. If unauthorized
 *   the call halt the functionality of the SDK altogether.
 * - Since the SDK LibCore uses LiveData to track scanned devices and center device object, the SDK converts
 *   edlib central objects to eko device objects for obscuring customer from hardware
 *   implementation
 * The diagram below shows a layering and use flow for listeners and LiveData
 * ------
 *  EkoConnect (Stores listener, LiveData, forwards kotlin primitives to clients via listener, triggers checks for authentication)
 *      |
 *      ↑
 *  FWD EventListener
 *  (filters internal calls)
 *      |
 *      ↑
 * SDKListenerImpl
 * (triggers device setter methods(Updating LiveData from edlib objects, updates logs, performs internal functions for SDK operation))
 *      |
 *      ↑
 *  EDLibCore
 *  (Core interfacing functionality,listeners and connected device object (Note: Requesting device info, does not feedback Dev obj))
 *
 */
@Singleton
class EkoConnect @Inject constructor(
    context: Context
) {
    /**
     * Application context given to the constructor; also handed to connection-state wrappers and
     * the recording manager.
     */
    val context: Context
    private val sharedPrefsFile = "prefs"
    /**
     * Alias of the AES256-GCM master key from MasterKeys.getOrCreate, used as the key for both
     * EncryptedSharedPreferences.create attempts in init.
     */
    private val mainKeyAlias: String
    /**
     * Assigned in the init block's try or catch branch, so it is set once construction finishes.
     */
    internal lateinit var sharedPreferences: SharedPreferences

    /**
     * Receives one posted ECScanResult per non-null device reported during a scan.
     */
    val scannedDevicesLiveData: MutableLiveData<ECScanResult>
    /**
     * Holds the device object that the internal listeners and deviceInfoListener update in place
     * and re-post.
     */
    val connectedDeviceLiveData: MutableLiveData<ECDevice>
    val connectionStateLiveData: MutableLiveData<ECConnectionState>
    /**
     * Set by startLiveStream and cleared to null by endLiveStream and by the livestream-inactive
     * observer added in initEkoConnect.
     */
    val livestreamUrlLiveData: MutableLiveData<LiveStreamURL>
    val mainsFilterLiveData: MutableLiveData<ECMainsFilter>

    internal val authHelper: AuthorizationHelper

    /**
     * Filled by appComponent.inject(this) in init, which runs before sharedPreferences is created.
     */
    @Inject
    lateinit var deviceRepository: DeviceRepository

    @Inject
    lateinit var ekoConnectService: EkoConnectService

    private var internalConnectListener: InternalPeripheralConnectListener
    private var internalConnectionStateListener: EDConnectionStateListener
    private var internalBatteryLevelListener: InternalBatteryLevelListener
    private var internalVolumeListener: InternalVolumeListener
    /**
     * Kept so the filterModeListener setter and initEkoConnect can remove the previous wrapper
     * before adding a new one.
     */
    private var internalFilterModeListener: InternalFilterModeListener? = null
    /**
     * Replaced on every startStreaming call that passes authorization.
     */
    private var internalStreamListener: InternalStreamListener? = null

    /**
     * Null until initEkoConnect; each use goes through libCore?, so calls before then are skipped.
     */
    private var libCore: EDLibCore? = null

    /**
     * Public wrapper around _recordingManager; the two share the same internal instance.
     */
    val recordingManager: RecordingManager
    /**
     * Built in init with null core and context; initEkoConnect assigns both before recording
     * positions are loaded.
     */
    private var _recordingManager: InternalRecordingManager
    /**
     * Created in initEkoConnect and passed into each InternalStreamListener, so streams started
     * earlier receive null.
     */
    var localAudioStreamingManager: LocalAudioStreamingManager? = null

    private var liveStreamRepo: LiveStreamRepository
    /**
     * Taken from authHelper in init; userCanLivestream reads it to decide whether livestreaming is
     * allowed.
     */
    val activationStatus: MutableLiveData<AuthorizationStatus>
    val daysLeft: LiveData<Int>
    /**
     * Read when startLiveStream's coroutine calls LiveStreamHelper.connect, so it must be set
     * before starting a livestream.
     */
    var liveStreamListener: ECLiveStreamListener? = null
    var volumeListener: ECDeviceVolumeListener? = null
        set(eventListener) {
            field = eventListener
            // Wraps the new client listener together with the connected-device LiveData; before
            // initEkoConnect the wrapper is only stored, and init registers it.
            internalVolumeListener = InternalVolumeListener(connectedDeviceLiveData, volumeListener)
            libCore?.setVolumeListener(internalVolumeListener)
        }

    /**
     * An SDK-supplied scan listener. Each instruction and event is parsed and posted to corresponding LiveData's
     */
    var deviceScanListener: ECDeviceScanListener? = null

    /**
     * SDK-supplied function name which is executed when a device connection is detected by Edlib
     */
    var connectionStateListener: ECDeviceConnectionStateListener? = null
        set(value) {
            field = value
            // Uses the add call on the core rather than a setter.
            internalConnectionStateListener = InternalConnectionStateListener(context, connectionStateListener, connectionStateLiveData)
            libCore?.addConnectionStateListener(internalConnectionStateListener)
        }

    /**
     * SDK-supplied function name which is executed when a device is connected.
     */
    var connectListener: ECDeviceConnectListener? = null
        set(value) {
            field = value
            // Receives libCore as it is now, which is null before initEkoConnect; initEkoConnect
            // then builds a fresh wrapper with the real core.
            internalConnectListener = InternalPeripheralConnectListener(
                connectedDeviceLiveData, connectListener, libCore, sharedPreferences, connectionStateLiveData
            )
            libCore?.setConnectListener(internalConnectListener)
        }

    /**
     * SDK-supplied function name which is executed when an instruction relating to battery signals
     */
    var batteryLevelListener: ECBatteryLevelListener? = null
        set(value) {
            field = value
            internalBatteryLevelListener = InternalBatteryLevelListener(connectedDeviceLiveData, batteryLevelListener)
            libCore?.setBatteryListener(internalBatteryLevelListener)
        }

    /**
     * SDK-Supplied function name which is executed when an instruction relating to device filters comes in
     */
    var filterModeListener: ECFilterModeListener? = null
        set(value) {
            field = value
            // Removing the old wrapper first keeps only the latest client listener attached to the
            // core.
            internalFilterModeListener?.let { libCore?.removeFilterModeListener(it) }
            internalFilterModeListener = InternalFilterModeListener(connectedDeviceLiveData, filterModeListener)
            libCore?.addFilterModeListener(internalFilterModeListener)
        }


    /**
     * Must run on the main thread, because LiveData.observeForever at the end requires it.
     * Credentials are saved and authentication starts in the background, while the core,
     * listeners, audio streaming and recording are set up at once without waiting for the result.
     */
    fun initEkoConnect(baseURL: String, apiID: String, secret: String, installationID: String, onCompletion: ((AuthorizationStatus) -> Unit)?) {
        obtainPlatformInformation()
        // For example, a value ending in "v1" becomes "v1/"; a value already ending in '/' is left
        // unchanged.
        var baseUrl = baseURL
        // Make sure the base URL ends with a slash
        if (!baseUrl.endsWith('/')) {
            baseUrl += "/"
        }
        // Credentials and the normalized URL are written before the authentication coroutine
        // starts.
        sharedPreferences.edit {
            putString(KEY_API_ID, apiID)
            putString(KEY_API_SECRET, secret)
            putString(KEY_INSTALLATION_ID, installationID)
            putString(KEY_BASE_URL, baseUrl)
        }
        CoroutineScope(Dispatchers.IO).launch {
            Log.e(this.javaClass.simpleName, "Generated signature")
            // The second argument is the result of StringUtils.generateHashWithHmac256 over the
            // fixed integrations path and the secret.
            val response = authHelper.authenticate(
                apiID,
                StringUtils.generateHashWithHmac256("/enterprise/api/v1/integrations", secret),
                baseUrl
            )
            // When onCompletion is null, the returned hostUrl is not saved and no callback runs.
            onCompletion?.let {
                if (response.hostUrl != null) {
                    // A non-null hostUrl from the response overwrites the base URL saved a few
                    // lines above.
                    sharedPreferences.edit { putString(KEY_BASE_URL, response.hostUrl) }
                }
                // Invoked on the IO dispatcher thread, not the main thread.
                onCompletion(response)
            }
            Log.e(TAG, "API ID in prefs: ${sharedPreferences.getString(KEY_API_ID, "")}")
        }
        libCore = EDLibCore.getInstance(context)
        libCore?.setVolumeListener(internalVolumeListener)
        // Rebuilt here because the wrapper made in init was constructed with a null core.
        internalConnectListener = InternalPeripheralConnectListener(
            connectedDeviceLiveData,
            connectListener,
            libCore,
            sharedPreferences,
            connectionStateLiveData
        )
        libCore?.setConnectListener(internalConnectListener)
        libCore?.addConnectionStateListener(internalConnectionStateListener)
        libCore?.setBatteryListener(internalBatteryLevelListener)
        // Remove-then-add stops repeated initEkoConnect calls from registering the same filter
        // wrapper twice.
        internalFilterModeListener?.let { libCore?.removeFilterModeListener(it) }
        libCore?.addFilterModeListener(internalFilterModeListener)
        libCore?.addDeviceInfoListener(deviceInfoListener)
        localAudioStreamingManager = LocalAudioStreamingManager(libCore, connectedDeviceLiveData)
        // The recording manager needs both the core and the context before loadRecordingPositions
        // runs.
        _recordingManager.libCore = libCore
        _recordingManager.context = context
        recordingManager.loadRecordingPositions()
        // Seeded from the core: FiftyHz maps to FiftyHz and any other reported type maps to
        // SixtyHz.
        mainsFilterLiveData.postValue(if (libCore?.getECGMainsFilterType() == EDECGFilter.MainsFilterType.FiftyHz) ECMainsFilter.FiftyHz else ECMainsFilter.SixtyHz)

        // Each call adds another permanent observer; whenever the livestream flag turns false, the
        // URL LiveData is cleared.
        LiveStreamHelper.liveStreamActive.observeForever {
            if (it.not()) {
                livestreamUrlLiveData.postValue(null)
            }
        }
    }

    /**
     * Returns false without scanning when no last device is stored; otherwise it persists the
     * auto-connect flag and starts discovery, and the scan callback connects once it sees that
     * device.
     */
    fun startAutoConnectLastDevice(): Boolean {
        val lastDevice = deviceRepository.findLastConnectedDevice(sharedPreferences)
        if (lastDevice != null) {
            autoConnectLastDevice = true
            Log.d(TAG, "start attempt to auto-connect to last device")
            startDeviceDiscovery()
        }
        return lastDevice != null
    }

    /**
     * Always returns true; the stored flag is cleared before the scan stops.
     */
    fun stopAutoConnectLastDevice(): Boolean {
        autoConnectLastDevice = false
        stopDeviceDiscovery()
        return true
    }

    /**
     * Has no backing field; each read and write goes through deviceRepository with the shared
     * preferences.
     */
    private var autoConnectLastDevice: Boolean
        get() {
            return deviceRepository.isAutoConnectLastDevice(sharedPreferences)
        }
        set(value) {
            deviceRepository.autoConnectLastDevice(value, sharedPreferences)
        }

    /**
     * Initiates a scan for the device discovery
     *
     * @returns Job
     */
    fun startDeviceDiscovery(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "Scanning for device, calling authenticate")
            if (authHelper.canPerformOperation()) {
                val lastConnectedDevice = deviceRepository.findLastConnectedDevice(sharedPreferences)
                // Both the flag and the last device are read once at scan start, so changing them
                // mid-scan does not affect this scan.
                val autoConnectLastDevice = deviceRepository.isAutoConnectLastDevice(sharedPreferences)
                libCore?.startScanningForDevices { device: EDBLEDevice? ->
                    device?.let {
                        deviceScanListener?.foundDevice(ConversionUtils.toEkoScanResult(it))
                        val scanResult = ConversionUtils.toEkoScanResult(it)
                        // Relies on ECScanResult equality with the stored device; the scan keeps
                        // running, so connect is called for each matching report.
                        if (autoConnectLastDevice && scanResult == lastConnectedDevice) {
                            connect(scanResult)
                        }
                        scannedDevicesLiveData.postValue(scanResult)
                    }

                }
            } else {
                // Unauthorized, so any scan and connection in progress are stopped.
                haltSDK()
            }
        }
    }

    fun stopDeviceDiscovery(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            libCore?.stopScanningForDevices()
        }
    }

    /**
     * Initiates a connection to the specified device
     *
     * @param device
     * @returns Job
     */

    fun connect(device: ECScanResult): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "Connecting to device, calling authenticate")
            if (authHelper.canPerformOperation()) {
                // Uses the current internalConnectListener, which initEkoConnect or the
                // connectListener setter last built.
                libCore?.connectToDevice(ConversionUtils.toEDBLEDevice(device), internalConnectListener)
            } else {
                haltSDK()
            }
        }
    }

    fun disconnectFromDevice(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            libCore?.cancelDeviceConnection()
        }
    }

    fun startStreaming(streamListener: ECStreamListener): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "Starting to stream from device, calling authenticate")
            if (authHelper.canPerformOperation()) {
                internalStreamListener = InternalStreamListener(streamListener, localAudioStreamingManager)
                // Only CORE and CORE2 devices get the amplitude scale call; the trailing lambda
                // only logs, and streaming still starts.
                if (connectedDeviceLiveData.value?.type == ECDeviceType.CORE2 || connectedDeviceLiveData.value?.type == ECDeviceType.CORE) {
                    libCore?.setAudioAmplitudeScaleFactor(4) {
                        Log.e(TAG, "Issue scaling amplitude")
                    }
                }
                libCore?.startStreamingFromDevice(internalStreamListener)
            } else {
                haltSDK()
            }
        }
    }

    /**
     * Writes the type to the core and then posts what the core reports: SixtyHz stays SixtyHz and
     * any other reported type is posted as FiftyHz.
     */
    fun setMainsFilter(filter: ECMainsFilter) {
        libCore?.setECGMainsFilterType(filter.filterType)
        mainsFilterLiveData.postValue(if (libCore?.getECGMainsFilterType() == EDECGFilter.MainsFilterType.SixtyHz) ECMainsFilter.SixtyHz else ECMainsFilter.FiftyHz)
    }

    /**
     * postValue updates the LiveData later on the main thread, so a read right after
     * setMainsFilter may still return the old value.
     */
    fun getMainsFilter(): ECMainsFilter? {
        return mainsFilterLiveData.value
    }

    /**
     * Copies firmware, serial and RSSI from the core's device-info callback onto the connected
     * device and re-posts it; the other callbacks are ignored.
     */
    private val deviceInfoListener: EDPeripheralDeviceInfoListener = object : EDPeripheralDeviceInfoListener {
        override fun onDeviceInfoRetrieved(deviceInfo: DeviceInfo?) {
            Log.d(
                "InternalPeripheralConnectListener",
                "Received device info: FW - ${deviceInfo?.firmwareVersion} and Serial - ${deviceInfo?.serialNumber}"
            )
            // Both branches return the same object; the CORE2 branch only casts it.
            val device: ECDevice? = if (connectedDeviceLiveData.value?.type == ECDeviceType.CORE2) {
                connectedDeviceLiveData.value as ECCore2Device?
            } else {
                connectedDeviceLiveData.value
            }
            // A missing device info or firmware version becomes "NA"; the same for the serial
            // below, and RSSI falls back to 0.
            device?.firmwareVersion = deviceInfo?.firmwareVersion ?: "NA"
            with(sharedPreferences.edit()) {
                // Stores the raw firmware version, which is null when deviceInfo is null, rather
                // than the "NA" placeholder.
                putString(DEVICE_FW_KEY, deviceInfo?.firmwareVersion)
                apply()
            }
            device?.mcuSerial = deviceInfo?.serialNumber ?: "NA"
            device?.rssi = deviceInfo?.rssi ?: 0
            LiveStreamHelper.deviceType = connectedDeviceLiveData.value?.type
            // Re-posts the same mutated object so observers see the new fields.
            connectedDeviceLiveData.postValue(device)
        }

        override fun onExtendedMTUSupportDetected(isSupported: Boolean) {

        }

        override fun onFirmwareVersionRetrieved(firmwareVersion: String?) {
        }

        override fun onSerialRetrieved(serial: String?) {
        }

        override fun onHardwareRevisionRetrieved(hardwareRevision: String?) {
        }

        override fun onFirmwareUpdateSupported(supported: Boolean) {
        }

        override fun onChargingStatusRetrieved(chargingStatus: EDLibCore.EDChargingStatus?) {
        }

        override fun onDeviceTypeRetrieved(deviceType: EDLibCore.PeripheralType?) {
        }
    }

    /**
     * Stores the platform name and the hardcoded SDK version in the preferences
     */
    private fun obtainPlatformInformation() {
        // Written in the background; the stored value is "android:1.4.1".
        CoroutineScope(Dispatchers.IO).launch {
            val version = "1.4.1"
            val os = "android"
            val combined = "$os:$version"
            sharedPreferences.edit {
                putString(PLATFORM_INFORMATION, combined)
            }
        }
    }

    /**
     * Throws on the caller's thread when the activation status lacks the livestream action;
     * authorization and the URL request then run in the background.
     */
    @Throws(UnauthorizedException::class)
    fun startLiveStream() {
        if (userCanLivestream().not()) {
            throw UnauthorizedException("Livestream is unauthorized.")
        }

        // Catches failures thrown inside the coroutine, including the null-URL exception below,
        // and only logs them.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            Log.e(TAG, "Error starting livestream")
        }

        CoroutineScope(Dispatchers.IO).launch(exceptionHandler) {
            Log.e(TAG, "Starting livestream, calling authenticate")
            if (authHelper.canPerformOperation()) {
                Log.e(TAG, "Can perform livestream")
                val liveStreamURL = liveStreamRepo.getStreamURL()
                // The URL is posted before the null check, so observers can receive null when the
                // request fails.
                livestreamUrlLiveData.postValue(liveStreamURL)
                liveStreamURL ?: throw NullPointerException("Failed to start Livestream")
                // Preferences are handed to LiveStreamHelper before connect, which uses the
                // listener set on liveStreamListener.
                LiveStreamHelper.setSharedPreference(sharedPreferences)
                LiveStreamHelper.connect(liveStreamListener)
            } else {
                haltSDK()
            }
        }
    }

    fun endLiveStream() {
        CoroutineScope(Dispatchers.IO).launch {
            LiveStreamHelper.closeConnection()
            // The stream is deleted by the uuid of the last posted URL; nothing is deleted if no
            // URL was posted.
            livestreamUrlLiveData.value?.uuid?.let {
                liveStreamRepo.deleteLivestream(it)
            }
            livestreamUrlLiveData.postValue(null)
        }
    }

    private fun userCanLivestream(): Boolean {
        // Any null along the activation-status chain skips the block and returns false; otherwise
        // the result is whether the actions map has the livestream key.
        activationStatus.value?.integratee?.data?.attributes?.actions?.apply {
            return containsKey(AuthorizableActions.CREATE_LIVESTREAM.action)
        }
        return false
    }

    /**
     * Terminates any SDK operation due to unauthorized function when attempting to connect or scan
     * for new devices
     */
    private fun haltSDK() {
        libCore?.cancelDeviceConnection()
        libCore?.stopScanningForDevices()
    }

    companion object {
        const val TAG = "EkoConnect"
        internal const val KEY_API_SECRET = "com.dorsazo.api_secret"
        internal const val KEY_API_ID = "com.dorsazo.api_id"
        internal const val KEY_INSTALLATION_ID = "com.dorsazo.installation_id"
        internal const val KEY_BASE_URL = "com.dorsazo.base_url"
        const val LIVE_STREAM_URL = "com.dorsazo.live_Stream_url"
        const val CONNECTED_DEVICE_INFORMATION = "com.dorsazo.connected_device_information"
        const val PLATFORM_INFORMATION = "com.dorsazo.platform_information"
        const val DEVICE_FW_KEY = "com.dorsazo.device_firmware"

        /**
         * Rebuilt by every construction of the class in init.
         */
        var appComponent: EkoConnectComponent? = null

        @Volatile
        private var instance: EkoConnect? = null

        /**
         * Synchronized lazy creation; after the first call, the context argument is ignored.
         */
        @Synchronized
        fun getInstance(context: Context): EkoConnect {
            if (instance == null) {
                instance = EkoConnect(context)
            }
            return instance as EkoConnect
        }
    }

    /**
     * Order matters: the master key and injection come first, then preferences, which authHelper,
     * the livestream repository and the recording manager all need.
     */
    init {
        this.context = context
        mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        appComponent = DaggerEkoConnectComponent.builder()
            .ekoConnectModule(EkoConnectModule(context)).build()
        appComponent?.inject(this)

        // If the encrypted preferences cannot be opened, the XML file is deleted and created
        // again, which drops stored credentials until initEkoConnect runs again.
        try {
            sharedPreferences = EncryptedSharedPreferences
                .create(
                    sharedPrefsFile,
                    mainKeyAlias,
                    this.context.applicationContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
        } catch (exception: Exception) {
            // Builds the default shared_prefs location under the app's data directory for the file
            // named by sharedPrefsFile.
            val prefsFile = File(this.context.dataDir.toString() + "/shared_prefs/" + sharedPrefsFile + ".xml")
            Log.e(TAG, "Prefs file to be deleted: ${prefsFile.absolutePath}")
            prefsFile.delete()
            sharedPreferences = EncryptedSharedPreferences
                .create(
                    sharedPrefsFile,
                    mainKeyAlias,
                    this.context.applicationContext,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
        }

        scannedDevicesLiveData = MutableLiveData()
        connectedDeviceLiveData = MutableLiveData()
        connectionStateLiveData = MutableLiveData()
        livestreamUrlLiveData = MutableLiveData()
        authHelper = AuthorizationHelper(sharedPreferences)
        liveStreamRepo = LiveStreamRepository(sharedPreferences, this.context, authHelper)
        // Both LiveData come from authHelper, so they reflect its authorization results.
        activationStatus = authHelper.activationStatus
        daysLeft = authHelper.operationTimerDays
        mainsFilterLiveData = MutableLiveData()

        // Default wrappers carry the still-null client listeners and a null core; setters and
        // initEkoConnect replace them later.
        internalConnectListener = InternalPeripheralConnectListener(
            connectedDeviceLiveData, connectListener, null, sharedPreferences, connectionStateLiveData
        )
        internalConnectionStateListener = InternalConnectionStateListener(context, connectionStateListener, connectionStateLiveData)
        internalBatteryLevelListener = InternalBatteryLevelListener(connectedDeviceLiveData, batteryLevelListener)
        internalVolumeListener = InternalVolumeListener(connectedDeviceLiveData, volumeListener)
        // Core and context are null here; initEkoConnect fills them in.
        _recordingManager = InternalRecordingManager(sharedPreferences, null, null, connectedDeviceLiveData, authHelper)
        recordingManager = RecordingManager(_recordingManager)
        internalFilterModeListener = InternalFilterModeListener(connectedDeviceLiveData, filterModeListener)
    }
}
