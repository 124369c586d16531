/*
 * Passes a chosen color group to observers of colorGroup. updColorGroup uses setValue, so it must
 * run on the main thread, and passing null delivers null.
 */
package fragments.Patients.models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PatGroupSelectViewModel : ViewModel() {

    private val mColorGroup = MutableLiveData<PatColorGroup>()

    val colorGroup: LiveData<PatColorGroup>
        get() = mColorGroup

    fun updColorGroup(colorGrp: PatColorGroup?){
        mColorGroup.setValue(colorGrp)
    }
}
