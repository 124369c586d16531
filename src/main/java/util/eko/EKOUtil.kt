/*
 * Wraps the SDK's view model in one shared instance so screens can pick a practice location,
 * connect a device and stream. initAndConnectEko is the entry point: it makes sure a location is
 * chosen, loading locations and opening a picker if needed. Then initSdk builds the view model for
 * the given fragment, starts the SDK and registers observers. Scan results, connection state, the
 * connected device and the stream URL reach callers through listener callbacks on LiveData owned
 * by the passed fragment. Scanning, connecting and streaming do nothing until initSdk has set the
 * view model.
 */
package util.eko

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import com.dorsazo.ekoconnect.eventlisteners.external.ECDeviceVolumeListener
import com.dorsazo.ekoconnect.eventlisteners.external.ECLiveStreamListenerImpl
import com.dorsazo.ekoconnect.eventlisteners.external.ECStreamListener
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import com.dorsazo.ekoconnect.viewmodel.BaseEkoConnectViewModel

import fragments.Calendar.models.LocationData
import fragments.Calendar.models.PracticeLocationModel

import interfaces.OnDoneListener

import listener.OnPassDataListener

import util.utilities.LocationUtil
import util.utilities.Logger
import util.utilities.ProviderUtil
import util.utilities.listAdapterUtil.ListUtil

class EKOUtil {
    private var viewModel: BaseEkoConnectViewModel? = null

    private var mLocListener: OnDoneListener? = null
    /**
     * Must be set through setScanDeviceListener before any scan result arrives, or delivering the
     * result throws.
     */
    private lateinit var mScanDeviceListener: OnPassDataListener
    private var mStateListener: OnPassDataListener? = null

    /**
     * The selected location and device stay in these fields across calls, so later screens reuse
     * them without asking again.
     */
    private var mSelectedLoc: LocationData? = null
    private var mSelectedDevice: ECDevice? = null

    var isDisconnecting: Boolean = false

    /**
     * A remembered location skips the picker. Otherwise the picker opens at once when location
     * data is valid, or after loadPracticeLocations finishes. dataListener later receives every
     * connection-state change.
     */
    fun initAndConnectEko(activity: Fragment, dataListener: OnPassDataListener?) {
        Logger.log("initAndConnectEko")
        if (mSelectedLoc != null) {
            invokeLocListener()
            initSdk(activity, dataListener)
        } else {
            if (PracticeLocationModel.getInstance().isValidData) {
                invokeLocDialog(activity, dataListener)
            } else {
                ProviderUtil.getInstance().loadPracticeLocations(
                    activity.activity,
                    true
                ) { invokeLocDialog(activity, dataListener) }
            }
        }
    }

    private fun invokeLocListener() {
        if (mLocListener != null) {
            mLocListener!!.performDone()
        }
    }

    /**
     * The current location, if any, is preselected. Only the first picked item is used, and an
     * empty pick changes nothing. Errors from the cast or from initialisation are logged, not
     * thrown.
     */
    private fun invokeLocDialog(activity: Fragment, dataListener: OnPassDataListener?) {
        Logger.log("invokeLocDialog")
        val selected = ArrayList<LocationData?>()
        if (mSelectedLoc != null) {
            selected.add(mSelectedLoc)
        }
        LocationUtil.loadLocationSearchDialog(
            activity,
            PracticeLocationModel.getInstance().response.data,
            selected,
            true,
            true
        ) { selectedItems ->
            try {
                if (ListUtil.isValidList(selectedItems)) {
                    mSelectedLoc = selectedItems[0] as LocationData
                    invokeLocListener()
                    initSdk(activity, dataListener)
                }
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }
    }

    fun setSateListener(dataListener: OnPassDataListener?) {
        mStateListener = dataListener
    }

    /**
     * ViewModelProvider is keyed on the fragment, so the view model lives as long as that
     * fragment. Each observer registered here stops with the fragment's lifecycle.
     */
    private fun initSdk(activity: Fragment, dataListener: OnPassDataListener?) {
        Logger.log("initSdk")
        viewModel =
            ViewModelProvider(activity).get(BaseEkoConnectViewModel::class.java)
        // Set the observers of Eko Connect
        viewModel?.deviceConnectionStateLiveData?.observe(
            activity
        ) { state: ECConnectionState? ->
            dataListener?.setSelectedData(state)
            mStateListener?.setSelectedData(state)
        }
        // The last argument joins the location id and its text with a hyphen. For example, id 12
        // with text Main gives "12-Main".
        viewModel?.initEkoConnect(
            baseUrlString,
            apiKeyString.ifBlank { "" }, apiSecretKeyString.ifBlank { "" }, mSelectedLoc?.id + "-" + mSelectedLoc
                ?.toString()
        )

        viewModel?.operationDaysLeftLiveData?.observe(
            activity
        ) { remainingDays: Int? -> }

        invokeScannedDevices(activity)
    }


    /**
     * Every scan result is forwarded unchanged, including null.
     */
    private fun invokeScannedDevices(fragment: Fragment) {
        Logger.log("invokeScannedDevices")
        // Observe for LiveData from Eko Connect to get the scanned devices
        viewModel?.scannedDevice
            ?.observe(fragment) { result: ECScanResult? ->
                mScanDeviceListener.setSelectedData(result)
            }
    }

    fun setScanDeviceListener(onPassDataListener: OnPassDataListener) {
        Logger.log("setScanDeviceListener")
        mScanDeviceListener = onPassDataListener
    }

    fun scanDevices() {
        Logger.log("scanDevices")
        viewModel?.scanForDevices()
    }

    /**
     * Completes only on a non-null device. The listener fires again on every later non-null
     * emission, and the device is cached for invokeDeviceInfo.
     */
    fun connectDevice(fragment: Fragment, onDoneListener: OnDoneListener) {
        Logger.log("connectDevice .")
        viewModel?.connectedDevice
            ?.observe(fragment) { device: ECDevice? ->
                Logger.log("Got device ")
                if (device != null) {
                    mSelectedDevice = device
                    onDoneListener.performDone()
                }
            }
    }

    fun getEkoModel(): EkoConnect? {
        return viewModel?.ekoConnect
    }

    /**
     * Despite its name, this clears the view model reference, so every view-model call here
     * becomes a no-op until initSdk runs again.
     */
    fun getEkoViewModel() {
        viewModel = null
    }

    /**
     * Takes effect only once the SDK object exists.
     */
    fun ekoConnectListener(volumeListener: ECDeviceVolumeListener) {
        if (getEkoModel() != null)
            getEkoModel()!!.volumeListener = volumeListener
    }



    /**
     * The cached device is sent at once and again on each LiveData emission. LiveData replays its
     * current value to a new active observer, so the same device may arrive twice.
     */
    fun invokeDeviceInfo(fragment: Fragment, onPassDataListener: OnPassDataListener) {
        Logger.log("invokeDeviceInfo .")
        if (mSelectedDevice != null)
            onPassDataListener.setSelectedData(mSelectedDevice)
        viewModel?.connectedDevice
            ?.observe(fragment) { device: ECDevice? ->
                Logger.log("Got device ")
                if (device != null) {
                    mSelectedDevice = device
                    onPassDataListener.setSelectedData(device)
                }
            }
    }

    /**
     * If no URL object has arrived, the listener receives null.
     */
    fun setStreamUrlListener(fragment: Fragment, onPassDataListener: OnPassDataListener) {
        Logger.log("setStreamUrlListener .")
        viewModel?.livestreamUrlLiveData
            ?.observe(fragment) { url: LiveStreamURL? ->
                onPassDataListener.setSelectedData(
                    url?.viewingURL
                )
            }
    }

    /**
     * Reads the current value without observing it. Returns null before a URL arrives or when
     * there is no view model.
     */
    fun getStreamUrl(): String? {
        Logger.log("getStreamUrl .")
        if (viewModel?.livestreamUrlLiveData?.value != null)
            return viewModel?.livestreamUrlLiveData?.value?.viewingURL
        return null
    }

    fun startStreaming(act: FragmentActivity?) {
        Logger.log("startStreaming .")
        viewModel?.startLiveStream(ECLiveStreamListenerImpl(act))
    }

    fun endStream() {
        Logger.log("endStream .")
        viewModel?.endLiveStream()
    }

    /**
     * Streams through the SDK object directly, not the view model. Only audio and filtered ECG
     * points are passed to dataCoordinator, and the other callbacks are ignored.
     */
    fun startStreamingWithListener(dataCoordinator: DataCoordinator) {
        Logger.log("startStreamingWithListener .")
        getEkoModel()?.startStreaming(object : ECStreamListener {
            override fun onDisplayableAudioDataPoints(output: ShortArray) {
                dataCoordinator.addAudioPoints(output)
            }

            override fun onFilteredECGDataPoints(output: ShortArray) {
                dataCoordinator.addECGPoints(output)
            }

            override fun onRecordingCommandReceived() {}
            override fun onPacketData(pcgVals: ShortArray?, ecgVals: ShortArray?) {}
        }
        )
    }

    /**
     * True only when the connected device is a DUO or DUO2. Returns false when there is no device
     * or no view model.
     */
    fun areValidDevices(): Boolean {
        Logger.log("areValidDevices .")
        return ((viewModel?.connectedDevice?.value?.type == ECDeviceType.DUO) ||
                (viewModel?.connectedDevice?.value?.type == ECDeviceType.DUO2))
    }

    /**
     * Throws a NullPointerException when no location has been selected.
     */
    fun getLocName(): String {
        return mSelectedLoc?.toString()!!
    }

    fun setLocListener(onDoneListener: OnDoneListener) {
        mLocListener = onDoneListener
    }

    fun disConnectDevice() {
        getEkoModel()?.disconnectFromDevice()
    }

    companion object {
        const val baseUrlString = "https://dashboard.dorsazo.com/"
        const val apiKeyString = "YOUR_EKO_API_KEY"
        const val apiSecretKeyString = "YOUR_EKO_API_SECRET"

        @JvmStatic
        val instance: EKOUtil = EKOUtil()
    }
}
