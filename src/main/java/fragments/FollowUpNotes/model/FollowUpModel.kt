/*
 * Holds the parsed follow-up notes response, whose fields map to JSON keys through Gson's
 * @SerializedName, together with one process-wide shared copy in the companion. setList swaps in a
 * newly parsed model. isValidData and onClearData both act on that shared copy and never on the
 * receiver, so calling them on any instance gives the same result. After onClearData runs,
 * isValidData sees a null list until setList is called again.
 */
package fragments.FollowUpNotes.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import listener.ClearAllModelsListener

import util.utilities.listAdapterUtil.ListUtil

class FollowUpModel : ClearAllModelsListener{

    companion object{
        /**
         * The shared model that every method reads and clears; any code can also replace it
         * directly.
         */
        @JvmStatic
        var instance = FollowUpModel()
    }

    @SerializedName("response")
    var response: Response? = Response()

    // replaces the shared instance
    fun setList(obj: FollowUpModel){
        instance = obj
    }

    fun isValidData(): Boolean{
        // The safe call passes null here once onClearData has removed the response.
        return ListUtil.isValidList(instance.response?.data)
    }

    /**
     * Drops the whole shared response rather than emptying its list, and reports success
     * unconditionally.
     */
    override fun onClearData(): Boolean {
        instance.response = null
        return true
    }

    /**
     * data starts as an empty list, so a response without that key still gives a non-null list.
     */
    data class Response (
            var msg: String? = null,
            var code: String? = null,
            var data: ArrayList<Data> = ArrayList()
    )

    class Data:Serializable {
        @SerializedName("billing_charge_id")
        var billingChargeId: String? = null

        @SerializedName("created_by_name")
        var createdByName: String? = null

        @SerializedName("created_by")
        var createdBy: String? = null

        @SerializedName("note_type")
        var noteType: String? = null

        @SerializedName("updated_by")
        var updatedBy: String? = null

        var notes: String? = null

        @SerializedName("follow_up_note_action")
        var followUpNoteAction: String? = null

        @SerializedName("note_action")
        var noteAction: Any? = null

        @SerializedName("next_follow_up_date")
        var nextFollowUpDate: Any? = null

        var id: String? = null
        var created: String? = null
        var updated: String? = null
        var pid: String? = null
    }

}
