/*
 * Shows the screen for a connected Eko device and draws its live audio and ECG waveform.
 * onCreateView gets the EkoConnect instance and the waveform view, and onViewCreated then wires
 * the buttons, the view-model observers and the stream listener. The observers fill the device
 * name and battery, react to disconnection by returning to the scan screen, and keep the
 * livestream viewing URL for sharing in chat. Streamed samples go into dataCoordinator, which the
 * Choreographer frame callback drains into the waveform view on every frame between onResume and
 * onPause.
 */
package util.dorsaZo

import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.androidquery.AQuery
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECDeviceType
import com.dorsazo.ekoconnect.eventlisteners.external.ECLiveStreamListenerImpl
import com.dorsazo.ekoconnect.eventlisteners.external.ECStreamListener
import com.dorsazo.ekoconnect.viewmodel.BaseEkoConnectViewModel
import com.ibm.cloud.sdk.core.service.exception.UnauthorizedException

import communication.fragments.SendMessageContactListFragment
import communication.util.ChatUtils

import fragments.BaseFragment

import iam.thevoid.batteryview.BatteryView

import org.evsarix.carecinch.R

import util.eko.DataCoordinator
import util.eko.DynamicWaveformView
import util.eko.EKOScanFragment
import util.utilities.DialogUtil
import util.utilities.Logger
import util.utilities.TextUtils

class EkoDeviceConnectedFragment : BaseFragment() {
    /**
     * Set in onCreateView only when a context exists; while null, streaming and disconnect calls
     * do nothing.
     */
    private var ekoConnect: EkoConnect? = null
    private var ekoConnectViewModel: BaseEkoConnectViewModel? = null
    private var mDisconnectBtn: Button? = null
    private var mBatteryView: BatteryView? = null
    private var mBtnshare: Button? = null
    /**
     * Written by the livestreamUrlLiveData observer and read when the share button is tapped.
     */
    private var mLiveStreamUrl: String? = ""
    private var dynamicWaveformView: DynamicWaveformView? = null
    /**
     * Shared between the stream listener, which pushes samples in, and frameCallback, which pulls
     * them out for drawing.
     */
    private var dataCoordinator = DataCoordinator()

    override fun onResume() {
        super.onResume()
        // Starts the drawing loop; the callback then posts itself again on each frame.
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    override fun onPause() {
        // Removing the pending callback stops the self-reposting loop while the fragment is
        // paused.
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAQuery = AQuery(view)
        mDisconnectBtn = mAQuery.id(R.id.btnDisconnect).button
        mBtnshare = mAQuery.id(R.id.btn_share).button
        mBatteryView = mAQuery.id(R.id.battery_view).view as BatteryView
        mDisconnectBtn?.setOnClickListener { handleDisconnectingIntent() }
        mBtnshare?.setOnClickListener { handleShareBtnClick() }
        // ViewModelProvider(this) scopes the view model to this fragment.
        ekoConnectViewModel = ViewModelProvider(this).get(BaseEkoConnectViewModel::class.java)

        ekoConnectViewModel?.let { connectViewModel ->
            connectViewModel.connectedDevice?.observe(viewLifecycleOwner, Observer { ecDevice ->
                log("EkoDeviceConnectedFragment" + "ekoConnectViewModel?.connectedDevice")
                if (ecDevice != null) {
                    fillDeviceInfo(ecDevice)
                }
            })
        }
        // Fills the views right away from any device the view model already holds.
        ekoConnectViewModel?.connectedDevice?.value?.let { fillDeviceInfo(it) }
        ekoConnectViewModel?.deviceConnectionStateLiveData?.observe(
            viewLifecycleOwner
        ) { isDeviceConnected ->
            log("EkoDeviceConnectedFragment" + "ekoConnectViewModel?.deviceConnectionStateLiveData, "+isDeviceConnected)
            // A user-initiated disconnect only shows a toast, because handleDisconnectingIntent
            // already navigates. NOT_CONNECTED also returns to the scan screen, and all other
            // states are ignored.
            if (isDeviceConnected == ECConnectionState.USER_INITIATED_DISCONNECT) {
                showToast("Device Disconnected")
            } else if (isDeviceConnected == ECConnectionState.NOT_CONNECTED) {
                showToast("Device not available anymore")
                popupBack()
            }
        }

        // Stores the viewing URL, or null when the emitted value is null.
        ekoConnectViewModel?.livestreamUrlLiveData?.observe(
            viewLifecycleOwner, { ecLiveStreamUrl ->
                mLiveStreamUrl = ecLiveStreamUrl?.viewingURL

            }
        )

        // Starts a livestream only when TextUtils.isValidValues rejects the URL held at this
        // moment.
        if(!TextUtils.isValidValues(mLiveStreamUrl)) {
            startLiveStream()
        }


        // Each batch of samples is only queued here; drawing happens later in frameCallback.
        ekoConnect?.startStreaming(object : ECStreamListener {
            override fun onFilteredECGDataPoints(output: ShortArray) {
                dataCoordinator.addECGPoints(output)
            }

            override fun onDisplayableAudioDataPoints(output: ShortArray) {
                dataCoordinator.addAudioPoints(output)

            }

            override fun onRecordingCommandReceived() {
                TODO("Not yet implemented")
            }

            override fun onPacketData(pcmVal: ShortArray?, ecgVal: ShortArray?) {
                TODO("Not yet implemented")
            }
        })
    }

    /**
     * Only NullPointerException and UnauthorizedException are caught, each one logged and shown as
     * a toast; any other exception propagates to the caller.
     */
    private fun startLiveStream() {
        try {
            ekoConnectViewModel?.startLiveStream(ECLiveStreamListenerImpl(context))
        } catch (ex: NullPointerException) {
            Logger.logException(ex)
            showToast("Failed to start Livestream.")
        } catch (ex: UnauthorizedException) {
            Logger.logException(ex)
            showToast("Unauthorized to start Livestream.")
        }
    }


    private val frameCallback: Choreographer.FrameCallback = object : Choreographer.FrameCallback {
        // Holds the millisecond value computed on the previous frame.
        var lastTime = 0

        override fun doFrame(frameTimeNanos: Long) {
            // With no waveform view, nothing is drawn and the callback is not reposted, so the
            // loop stays stopped until the next onResume.
            dynamicWaveformView?.let {
                // Converts the frame timestamp to whole milliseconds, for example 2,500,000,000 ns
                // becomes 2500. That value sizes the sample fetches and is passed to updateTime.
                val timeSinceLastFrame = (frameTimeNanos / 1000000).toInt()
                // When the view is not ready, nothing is fetched and updateTime is skipped, but
                // lastTime is still set and the callback is still reposted.
                if (it.isReady()) {
                    val numAudioSamples = dataCoordinator.getNumAudioSamplesToFetch(timeSinceLastFrame)
                    val numECGSamples = dataCoordinator.getNumECGSamplesToFetch(timeSinceLastFrame)

                    // Audio readiness is always required.
                    var data1Source = dataCoordinator.audioSourceReady(numAudioSamples)
                    // Duo devices also stream ECG, so that source has to be ready as well
                    if (ekoConnectViewModel?.connectedDevice?.value?.type == ECDeviceType.DUO || ekoConnectViewModel?.connectedDevice?.value?.type == ECDeviceType.DUO2) {
                        data1Source = data1Source && dataCoordinator.ecgSourceReady(
                            numECGSamples
                        )
                    }
                    // Samples are fetched and the view is redrawn only when every required source
                    // has enough data. updateTime runs in both branches, so the coordinator's
                    // clock advances even on frames that draw nothing.
                    if (data1Source) {
                        dataCoordinator.fetchAudioPoints(it, numAudioSamples)
                        dataCoordinator.fetchECGPoints(it, numECGSamples)
                        it.refreshPaint()
                        it.invalidate()
                        dataCoordinator.updateTime(timeSinceLastFrame)

                    } else {
                        Log.d(TAG, "Sources not ready")
                        dataCoordinator.updateTime(timeSinceLastFrame)

                    }

                }
                lastTime = timeSinceLastFrame

                // Reposting keeps the callback running once per frame.
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }


    /**
     * Shares only when TextUtils.isAnyValidValues accepts the URL. If ChatUtils returns no
     * message, nothing happens and no error toast is shown.
     */
    private fun handleShareBtnClick() {
        if(TextUtils.isAnyValidValues(mLiveStreamUrl)) {
            val ekoLinkViaChatMessage =
                ChatUtils.getEkoLinkViaChatMessage(mLiveStreamUrl)

            ekoLinkViaChatMessage?.let {
                pushScreen(SendMessageContactListFragment.getInstance("direction_share_eko_link",
                    it)
                )
            }
        } else
            showToast("Error sharing URL.")
    }

    /**
     * Even when ekoConnect is null, this still shows the toast and goes back.
     */
    private fun handleDisconnectingIntent() {
        ekoConnect?.disconnectFromDevice()
        showToast("Device disconnected.")
        popupBack()
    }

    /**
     * Back navigation always uses EKOScanFragment's class name as the target for
     * popupUntilPassFrag.
     */
    override fun popupBack() {
        popupUntilPassFrag(EKOScanFragment::class.java.name)
    }

    /**
     * A null device leaves the views unchanged.
     */
    private fun fillDeviceInfo(ekoDevice: ECDevice?) {
        if (ekoDevice != null) {
            (mAQuery.id(R.id.tv_device_name) as AQuery).text(ekoDevice.getFormattedName())
            handleBatteryResult(ekoDevice.batteryLevel)
        }

    }

    /**
     * A level of 1 to 20 is drawn red and anything above 20 uses the primary dark color, so 20 is
     * red and 21 is not. A level of 0 or below hides the view.
     */
    private fun handleBatteryResult(battery: Int) {
        if (battery > 0) {
            showViews(mBatteryView)
            mBatteryView!!.setBatteryLevel(battery)
            if (battery > 20) {
                mBatteryView!!.infillColorRes = R.color.ColorPrimaryDark
            } else {
                mBatteryView!!.infillColorRes = com.zaltero.sdk.R.color.red
            }
        } else {
            goneViews(mBatteryView)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        context?.let {
            ekoConnect = EkoConnect.getInstance(it)
        }

        val fragmentLayout = inflater.inflate(
            R.layout.fragment_eko_connected_device,
            container, false
        )

        // The cast allows a missing view, in which case the frame callback never draws. init runs
        // once for each created view.
        dynamicWaveformView =
            fragmentLayout?.findViewById<View>(R.id.waveformView) as DynamicWaveformView?
        dynamicWaveformView?.init()

        return fragmentLayout
    }


    /**
     * Back is intercepted with a confirmation dialog; only an accepted dialog disconnects and
     * leaves the screen.
     */
    override fun onCustomBackPress() {
        DialogUtil.showConformationDialog(
            getAct(), DialogUtil.CONFIRM,
            "Are you sure you want to disconnect the device and go back?"
        ) { btnId ->
            if (DialogUtil.isAccept(btnId)) {
                handleDisconnectingIntent()
            }
        }
    }

    companion object {
        const val TAG = "EkoDeviceConnectedFragment"

        @JvmStatic
        fun newInstance(): EkoDeviceConnectedFragment = EkoDeviceConnectedFragment()

    }
}
