/*
 * Contract for devices whose ANC state is held as a flag, observable LiveData and setter.
 */
package com.dorsazo.library.device.functionality

import androidx.lifecycle.MutableLiveData

interface ANCEnabledDevice {
    var ancLiveData: MutableLiveData<Boolean?>
    fun setANCEnabled(enabled: Boolean)
    var ancEnabled: Boolean
}
