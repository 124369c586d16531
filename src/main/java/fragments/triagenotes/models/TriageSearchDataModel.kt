/*
 * Holds the parsed triage search response in one shared companion instance and reports whether
 * each of its option lists passes ListUtil.isValidList. Gson fills Response and Data, with
 * SerializedName mapping the JSON keys msg, triage_status, provider_list and task_group, and the
 * other fields matching by name. setList swaps the shared instance. Every isValid method reads
 * that shared instance rather than the receiver, so results follow the most recent setList call.
 * Each list check first requires a non-null response and data.
 */
package fragments.triagenotes.models

import com.google.gson.annotations.SerializedName

import fragments.Calendar.models.LocationData
import fragments.TaskAndAlert.models.TandAGroupItem
import fragments.encounter.providerNote.models.NoteStatus

import listener.ClearAllModelsListener

import models.Provider

import util.utilities.listAdapterUtil.ListUtil

class TriageSearchDataModel : ClearAllModelsListener, Cloneable {

    companion object {
        @JvmStatic
        var instance: TriageSearchDataModel = TriageSearchDataModel()
    }

    /**
     * Starts as an empty Response whose data is null, so isValidData is false until a populated
     * model is installed.
     */
    var response: Response? = Response()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun setList(obj: TriageSearchDataModel) {
        // Called on any object, this changes what every caller of the validity checks sees.
        instance = obj
    }

    fun isValidData(): Boolean{
        // Checks the shared instance, not this object's own response.
        if (instance.response?.data != null) {
            return true
        }
        return false
    }

    fun isValidTriageStatus(): Boolean{
        // Example: with data present but triageStatus failing isValidList, this returns false;
        // with data null it returns false without reading the list.
        if (isValidData()){
            val triageStatus = instance.response?.data?.triageStatus
            if (ListUtil.isValidList(triageStatus)){
                return true
            }
        }
        return false
    }

    fun isValidTriageLocations(): Boolean{
        if (isValidData()){
            val locations = instance.response?.data?.locations
            if (ListUtil.isValidList(locations)){
                return true
            }
        }
        return false
    }

    fun isValidTriageProviders(): Boolean{
        if (isValidData()){
            val providerList = instance.response?.data?.providerList
            if (ListUtil.isValidList(providerList)){
                return true
            }
        }
        return false
    }

    fun isValidTriageGroup(): Boolean{
        if (isValidData()){
            val taskGroup = instance.response?.data?.taskGroup
            if (ListUtil.isValidList(taskGroup)){
                return true
            }
        }
        return false
    }

    /**
     * Reports true and leaves the shared instance as it is.
     */
    override fun onClearData(): Boolean {
        return true
    }



    data class Response(
            @SerializedName("msg")
            var message: String? = null,
            var code: String? = null,
            var data: Data? = null
    ): Cloneable {
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }
    }

    /**
     * Lists are typed non-null here, but each isValid check still runs ListUtil.isValidList before
     * the list is used.
     */
    data class Data(
            @SerializedName("triage_status")
            var triageStatus: ArrayList<NoteStatus>,
            var locations: ArrayList<LocationData>,
            @SerializedName("provider_list")
            var providerList: ArrayList<Provider>,
            @SerializedName("task_group")
            var taskGroup: ArrayList<TandAGroupItem>
    ): Cloneable {
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }
    }
}
