/*
 * ViewModel that hands the EkoConnect singleton's LiveData to the UI and forwards user actions to
 * it. The LiveData covers activation, scan results, connected device, connection state, mains
 * filter, days left and livestream URL. Each property holds a reference to EkoConnect's own
 * LiveData object, so values posted by EkoConnect reach this ViewModel's observers directly.
 * Methods are one-line delegations, apart from startLiveStream, which installs a listener first.
 */
package com.dorsazo.ekoconnect.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.data.entities.device.ECConnectionState
import com.dorsazo.ekoconnect.data.entities.device.ECDevice
import com.dorsazo.ekoconnect.data.entities.device.ECScanResult
import com.dorsazo.ekoconnect.data.entities.filtermode.ECMainsFilter
import com.dorsazo.ekoconnect.eventlisteners.external.ECLiveStreamListener
import com.dorsazo.ekoconnect.exception.UnauthorizedException
import com.dorsazo.ekoconnect.network.response.AuthorizationStatus
import com.dorsazo.ekoconnect.network.response.LiveStreamURL
import javax.inject.Inject

class BaseEkoConnectViewModel @Inject constructor(application: Application) :
    AndroidViewModel(application) {
    companion object {
        const val TAG = "EkoConnectViewModel"
    }
    /**
     * The properties below are read from this instance once, at construction. Reassigning
     * ekoConnect later does not rebind them.
     */
    var ekoConnect: EkoConnect = EkoConnect.getInstance(application)
    val activationStatus: LiveData<AuthorizationStatus> = ekoConnect.activationStatus
    val scannedDevice: LiveData<ECScanResult> =
        ekoConnect.scannedDevicesLiveData
    /**
     * Exposed as MutableLiveData, so anything set through this property writes into EkoConnect's
     * shared LiveData and is seen by all its observers.
     */
    val connectedDevice: MutableLiveData<ECDevice> =
        ekoConnect.connectedDeviceLiveData
    val mainsFilterLiveData: LiveData<ECMainsFilter> =
        ekoConnect.mainsFilterLiveData
    val operationDaysLeftLiveData: LiveData<Int> =
        ekoConnect.daysLeft
    val livestreamUrlLiveData: MutableLiveData<LiveStreamURL> =
        ekoConnect.livestreamUrlLiveData
    val deviceConnectionStateLiveData: MutableLiveData<ECConnectionState> =
        ekoConnect.connectionStateLiveData

    fun initEkoConnect(baseURL: String, apiID: String, secret: String, installationID: String) {
        // The fifth argument is always passed as null from here.
        ekoConnect.initEkoConnect(
            baseURL,
            apiID,
            secret,
            installationID,
            null
        )
    }

    fun scanForDevices() {
        ekoConnect.startDeviceDiscovery()
    }

    @Throws(UnauthorizedException::class)
    fun startLiveStream(liveStreamListener: ECLiveStreamListener) {
        // The listener is assigned before the start call. An UnauthorizedException from
        // startLiveStream is not caught here, so it reaches the caller, and the listener stays
        // assigned.
        ekoConnect.liveStreamListener = liveStreamListener
        ekoConnect.startLiveStream()
    }

    fun endLiveStream() {
        ekoConnect.endLiveStream()
    }

    fun setMainsFilter(filter: ECMainsFilter) {
        ekoConnect.setMainsFilter(filter)
    }


}
