package com.dorsazo.library.adpcm

import android.os.Handler
import com.dorsazo.library.EDECGFilter
import com.dorsazo.library.EDFilterCluster
import com.dorsazo.library.EDLibCore
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener

/**
 * Supplies the AD/PCM manager with what it needs from the owning peripheral: a way to send resets,
 * the audio and ECG filters, a handler, a signal quality listener and device details.
 */
interface ADPCMDependent {

    /**
     * Called by the AD/PCM manager to send an AD/PCM reset with the given sequence number
     */
    fun sendAdpcmResetFromAdpcmManager(sequenceNumber: Byte)

    /**
     * Audio filter cluster used by the AD/PCM manager
     */
    fun getAudioFilterUsedByADPCM(): EDFilterCluster

    /**
     * ECG filter used by the AD/PCM manager
     */
    fun getECGFilterUsedByADPCM(): EDECGFilter?

    /**
     * For sending signal quality data
     */
    fun getADPCMSignalQualityListener(): EDPeripheralSignalQualityListener?


    /**
     * Handler used by the AD/PCM manager
     */
    fun getADPCMHandler(): Handler?

    /**
     * Dependent class should supply peripheral type
     */
    fun getPeripheralTypeUsedByADPCM(): EDLibCore.PeripheralType

    /**
     * Dependent class should supply the firmware version
     */
    fun getFirmwareVersionUsedByADPCM(): String?


    /**
     * Connection state of the peripheral, as seen by the AD/PCM manager.
     */
    fun getADPCMConnectionState(): EDLibCore.EDLibCoreConnectionState
}
