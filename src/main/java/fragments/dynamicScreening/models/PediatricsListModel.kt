/*
 * Holds one shared pediatric screening response whose nested Response, Data, Development and
 * Question classes are filled by Gson through their serialized names. The companion keeps a single
 * process-wide instance: getInstance creates an empty one on demand, setList swaps in a parsed
 * object, and onClearData drops it. The validity checks and getValidData read that shared instance
 * instead of the receiver, so calling them on any object gives the same answer.
 */
package fragments.dynamicScreening.models

import com.google.gson.annotations.SerializedName
import listener.ClearAllModelsListener
import models.BaseModel
import util.utilities.Logger
import util.utilities.TextUtils
import util.utilities.listAdapterUtil.ListUtil
import java.io.Serializable

class PediatricsListModel : BaseModel(), ClearAllModelsListener {

    var response: PediatricsListModel.Response? = null

    /*-------- Singleton------------*/
    companion object {

        /**
         * Shared by all objects of this class; null until first requested or after onClearData.
         */
        private var instance: fragments.dynamicScreening.models.PediatricsListModel? = null

        /**
         * After a clear, the next call yields a fresh model with no response, so the validity
         * checks turn false.
         */
        fun getInstance(): fragments.dynamicScreening.models.PediatricsListModel {

            if (instance == null)
                instance =
                    fragments.dynamicScreening.models.PediatricsListModel()

            return instance!!
        }

    }

    /**
     * Replaces the shared instance no matter which object this is called on; the argument becomes
     * what getInstance returns.
     */
    fun setList(obj: fragments.dynamicScreening.models.PediatricsListModel)  {
        instance = obj
    }

    /**
     * Returns true only when an instance existed and was released, false if it was already
     * cleared.
     */
    override fun onClearData(): Boolean {
        val status: Boolean
        if (instance != null) {
            instance = null
            status = true
        } else
            status = false

        return status
    }

    fun getValidData() : ArrayList<fragments.dynamicScreening.models.PediatricsListModel.Development>
    {
        var devList : ArrayList<fragments.dynamicScreening.models.PediatricsListModel.Development> = ArrayList()

        // Returns an empty list when the shared response or its data is missing.
        if(getInstance().isValidData()) {
            for (devData in getInstance().response!!.data!!.developmentList) {
                // Skips an entry only when TextUtils.isValueZero reports both counts as zero: pass
                // 0 and fail 0 is dropped, while pass 0 and fail 2 is kept.
                if (TextUtils.isValueZero(devData.passCount) && TextUtils.isValueZero(devData.failCount)) {
                } else {
                    devList.add(devData)
                }
            }
        }
        return devList;
    }

    fun isValidData() =
        (getInstance().response!= null && getInstance().response!!.data != null)

    /**
     * Both list checks first require response and data to exist, so the non-null assertions before
     * ListUtil cannot fail.
     */
    fun isValidDevList() =
        (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.developmentList))

    fun isValidScreeningList() =
        (isValidData() && ListUtil.isValidArrayList(getInstance().response!!.data!!.screeningList))


    class Response(): BaseModel()   {

        var code : String ?= null

        var msg : String ?= null

        var data: Data? = null

    }

    class Data(): BaseModel()   {

        @SerializedName("development")
        var developmentList: ArrayList<Development> = ArrayList()

        @SerializedName("screens")
        var screeningList: ArrayList<DynamicScreeningFormItemModel> = ArrayList()

    }

    class Development(): BaseModel(){

        var id: String ?= null

        var pid : String ?= null

        var type: String ?= null

        var age: String ?= null

        @SerializedName("pass_count")
        var passCount: String ?= null

        @SerializedName("fail_count")
        var failCount: String ?= null

        var comments : String ?= null

        var created: String ?= null

        var updated: String ?= null

        @SerializedName("questions_count")
        var questionsCount : String ?= null

        @SerializedName("practice_id")
        var practiceId : String ?= null

        @SerializedName("final_status")
        var finalStatus : String ?= null

        @SerializedName("created_by")
        var createdBy: String ?= null

        @SerializedName("updated_by")
        var updatedBy: String ?= null

        @SerializedName("created_by_name")
        var createdByName: String ?= null

        @SerializedName("updated_by_name")
        var updatedByName: String ?= null

        @SerializedName("encounter_id")
        var encounterId: String ?= null

        @SerializedName("questions")
        var questions : ArrayList<Question> = ArrayList()

        var selected: Boolean = false

        fun isValidQuesList() = ListUtil.isValidArrayList(questions)

    }

    class Question(): BaseModel() , Cloneable{

        var  key : String ?= null
        var  value : String ?= null
        var  comments : String ?= null

        override fun clone(): Question {

            try {

                // Copies this question through BaseModel's clone, using its Serializable form; any
                // exception is logged.
                return super<BaseModel>.clone(this as Serializable) as Question

            }catch (e:Exception){
                Logger.logException(e)
            }

            return null!!
        }

    }

}
