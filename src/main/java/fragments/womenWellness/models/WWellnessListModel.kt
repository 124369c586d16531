/*
 * Holds a list of WWellnessData records parsed from a JSON response and shares one copy through a
 * companion-held instance. Callers store a parsed model with setList, and isValidData then reads
 * that shared copy, not the object it is called on.
 */
package fragments.womenWellness.models

import androidx.lifecycle.ViewModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import util.utilities.listAdapterUtil.ListUtil

class WWellnessListModel : ViewModel() {
    companion object {
        /**
         * Created lazily by getInstance and overwritten by setList; both work on this one field,
         * so whichever ran last decides what every caller sees.
         */
        private var instance: WWellnessListModel? = null
        fun getInstance(): WWellnessListModel {
            if (instance == null) {
                instance = WWellnessListModel()
            }
            return instance!!
        }
    }

    var response: Response? = null

    // Replaces the shared instance with the given model
    fun setList(obj: WWellnessListModel) {
        instance = obj
    }

    /**
     * Always checks the shared instance rather than this, so calling it on a model not yet passed
     * to setList says nothing about that model's own response.
     */
    fun isValidData(): Boolean {
        return if (getInstance().response != null && ListUtil.isValidArrayList(getInstance().response!!.dataList)) {
            true
        } else false
    }


    class Response {
        /**
         * The JSON key "data" maps onto dataList; when that key is absent the list keeps its empty
         * default.
         */
        @SerializedName("data")
        var dataList: ArrayList<WWellnessData> = ArrayList()

        var msg: String? = null
        var code: String? = null
    }

    class WWellnessData : Serializable {
        var id: String? = null

        @SerializedName("exam_json_data")
        var examData: ExamData? = null

        var pid: String? = null
        var comments: String? = null

        @SerializedName("is_active")
        var isActive: String? = null

        @SerializedName("practice_id")
        var practiceId: String? = null
        var created: String? = null
        var updated: String? = null

        @SerializedName("created_by")
        var createdBy: String? = null

        @SerializedName("updated_by")
        var updatedBy: String? = null

        @SerializedName("created_by_name")
        var createdByName: String? = null

        @SerializedName("updated_by_name")
        var updatedByName: String? = null

        @Transient
        var isSelected: Boolean = false

        fun isValidExamData(): Boolean {
            return examData != null
        }
    }
}
