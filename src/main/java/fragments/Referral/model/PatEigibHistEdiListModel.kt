/*
 * Keeps one shared copy of a patient eligibility history response. getInstance creates it lazily,
 * setList swaps in another object, onClearData drops it, and isValidData checks the shared copy
 * for a data section.
 */
package fragments.Referral.model

import com.example.example.PatEligibHistEdi
import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener
import models.BaseModel

class PatEigibHistEdiListModel : BaseModel(), ClearAllModelsListener {
    var response: Response? = null

    class Response  : BaseModel() {
        var msg: String? = null
        var code: String? = null
        var data: EligHistories? = null
    }

    class EligHistories {
        @SerializedName("patient_eligibilities_history")
        var eligHist: PatEligibHistEdi? = null
    }

    companion object {
        private var instance: PatEigibHistEdiListModel? = null
        fun getInstance(): PatEigibHistEdiListModel {
            if (instance == null) instance = PatEigibHistEdiListModel()
            return instance as PatEigibHistEdiListModel
        }
    }

    fun setList(obj: PatEigibHistEdiListModel) {
        // Replaces the shared instance with obj itself, so later getInstance calls return that
        // object.
        PatEigibHistEdiListModel.instance = obj
    }
    /**
     * Returns true only if an instance existed; the next getInstance call then builds an empty
     * one.
     */
    override fun onClearData(): Boolean {
        if (instance != null) {
            instance = null
            return true
        }
        return false
    }

    /**
     * Reads the shared instance, not this object, and passes once response and data are non-null,
     * even when eligHist is null.
     */
    fun isValidData():Boolean{
        if (getInstance().response!= null){
            if (getInstance().response!!.data != null){
                return true
            }
        }
        return false
    }
}
