/*
 * Holds the connected peripheral and its details as LiveData so observers can follow connection
 * changes. Assigning ekoPeripheral copies its fields out to the separate LiveData values. clear
 * resets the peripheral, its type and the connection state together.
 */
package com.dorsazo.library.device

import androidx.lifecycle.MutableLiveData
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.EDPeripheral
import javax.inject.Inject

/**
 * Class to manage state of various variables relating to connected peripheral
 */
class EDStateManager @Inject constructor() {
    // 1 Connected Peripheral
    val ekoPeripheralLiveData = MutableLiveData<EDPeripheral>()
    /**
     * The initial null does not run the setter. Each later assignment reads the peripheral's
     * fields once and posts them; null gives null details and false for extended MTU.
     */
    var ekoPeripheral: EDPeripheral? = null
        set(value) {
            field = value
            ekoPeripheralLiveData.postValue(value)
            firmwareVersionLiveData.postValue(value?.firmwareVersion)
            hardwareVersionLiveData.postValue(value?.hardwareRevision)
            serialNumberLiveData.postValue(value?.serialNumber)
            extendedMTUSupportedLiveData.postValue(value?.supportsExtendedMTU ?: false)
            chargingStatusLiveData.postValue(value?.chargingStatus)
        }

    // 2 Connection State
    val connectionStateLiveData = MutableLiveData(EDLibCore.EDLibCoreConnectionState.NotConnected)

    // 3 Firmware Version
    val firmwareVersionLiveData = MutableLiveData<String>()

    // 4 Hardware Version
    val hardwareVersionLiveData = MutableLiveData<String>()

    // 5 Peripheral Type
    val peripheralTypeLiveData = MutableLiveData<EDLibCore.PeripheralType>()

    // 6 Serial Number
    val serialNumberLiveData = MutableLiveData<String>()

    val extendedMTUSupportedLiveData = MutableLiveData<Boolean>()

    val chargingStatusLiveData = MutableLiveData<EDLibCore.EDChargingStatus>()

    fun clear() {
        ekoPeripheral = null
        // Posted asynchronously, so isOTAEnabled may still see the old type until the main thread
        // delivers the update.
        peripheralTypeLiveData.postValue(null)
        connectionStateLiveData.postValue(EDLibCore.EDLibCoreConnectionState.NotConnected)
    }

    /**
     * Reads the current type: null, EkoCore, EkoDuo and noPeripheralPaired give false, and any
     * other type gives true.
     */
    fun isOTAEnabled(): Boolean {
        if (peripheralTypeLiveData.value == null) {
            return false
        } else if (peripheralTypeLiveData.value == EDLibCore.PeripheralType.EkoCore || peripheralTypeLiveData.value == EDLibCore.PeripheralType.EkoDuo || peripheralTypeLiveData.value == EDLibCore.PeripheralType.noPeripheralPaired) {
            return false
        }
        return true
    }
}
