/*
 * Keeps one shared copy of a response that carries a list of patient eligibility history entries,
 * with the same lazy getInstance, setList replacement and onClearData reset as the single-entry
 * model.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import listener.ClearAllModelsListener
import models.BaseModel

class PatEigibHistListModel : BaseModel(), ClearAllModelsListener {
    var response: Response? = null

    class Response  : BaseModel() {
        var msg: String? = null
        var code: String? = null
        var data: EligHistories? = null

    }

    class EligHistories {
        /**
         * The list starts empty, so isValidData can call isNotEmpty without a null check when this
         * key is absent from the JSON.
         */
        @SerializedName("patient_eligibilities_history")
        var eligHistList: ArrayList<PatEligibHistory> = ArrayList()
    }

    companion object {
        private var instance: PatEigibHistListModel? = null
        fun getInstance(): PatEigibHistListModel {
            if (instance == null) instance = PatEigibHistListModel()
            return instance as PatEigibHistListModel
        }
    }

    fun setList(obj: PatEigibHistListModel) {
        PatEigibHistListModel.instance = obj
    }
    /**
     * Returns true only if an instance existed; afterwards getInstance creates a fresh one whose
     * response is null.
     */
    override fun onClearData(): Boolean {
        if (instance != null) {
            instance = null
            return true
        }
        return false
    }

    /**
     * Checks the shared instance and passes only when response and data exist and the list has at
     * least one entry, so an empty list counts as invalid.
     */
    fun isValidData():Boolean{
        if (getInstance().response!= null){
            if (getInstance().response!!.data != null && getInstance().response!!.data!!.eligHistList.isNotEmpty()){
                return true
            }
        }
        return false
    }
}
