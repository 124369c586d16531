/*
 * ViewModel that registers itself as EkoConnect's stream listener when created. It republishes
 * displayable audio points and filtered ECG points as LiveData for the UI. Raw packet data and
 * recording commands are received but ignored.
 */
package com.dorsazo.ekoconnect.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dorsazo.ekoconnect.EkoConnect
import com.dorsazo.ekoconnect.eventlisteners.external.ECStreamListener
import javax.inject.Inject

class BaseECAudioViewModel @Inject constructor(application: Application) : AndroidViewModel(application), ECStreamListener {

    val ekoConnect = EkoConnect.getInstance(application)
    val filteredAudioDataPointLiveData = MutableLiveData<ShortArray>()
    val filteredECGDataPointLiveData = MutableLiveData<ShortArray>()

    init {
        // Registration happens during construction, so callbacks can arrive before any observer
        // attaches. The LiveData fields keep only the latest array.
        ekoConnect.startStreaming(this)
    }

    override fun onPacketData(pcgVals: ShortArray?, ecgVals: ShortArray?) {
        //Nothing for now here
    }

    override fun onDisplayableAudioDataPoints(output: ShortArray) {
        // postValue can be called from any thread. Several posts made before the main thread runs
        // are coalesced, so observers may see only the last array.
        filteredAudioDataPointLiveData.postValue(output)
    }

    override fun onFilteredECGDataPoints(output: ShortArray) {
        filteredECGDataPointLiveData.postValue(output)
    }

    override fun onRecordingCommandReceived() {
        //nothing for now here
    }
}
