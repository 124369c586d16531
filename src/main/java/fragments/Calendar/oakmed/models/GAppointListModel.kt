/*
 * Maps a JSON appointment-list response with Gson and keeps one shared copy in the companion's
 * instance. setList replaces that shared copy. Every getter, appendList and onClearData act on
 * instance rather than on the receiver, so any GAppointListModel object reports the same state.
 * appendList merges another page of results into the shared data list.
 */
package fragments.Calendar.oakmed.models

import com.google.gson.annotations.SerializedName

import fragments.Calendar.models.Appointment
import fragments.encounter.models.EncType
import fragments.encounter.models.EncounterData

import java.io.Serializable
import java.util.ArrayList

import listener.ClearAllModelsListener

import models.Labs.LabSettingsModel
import models.Patient
import models.Provider

import util.utilities.listAdapterUtil.ListUtil

class GAppointListModel : ClearAllModelsListener {
    @SerializedName("response")
    var response: Response? = Response()

    fun setList(obj: GAppointListModel) {
        instance = obj
    }

    val isValidData: Boolean
        get() = ListUtil.isValidList(instance.response?.data)

    val isValidMeta: Boolean
        get() = instance.response?.meta != null

    /**
     * Returns the shared list itself, so changes made through it reach instance; the empty
     * fallback is a new list and is not stored.
     */
    val dataList: ArrayList<Data>
        get() = if (instance.response != null && instance.response!!.data != null)
            instance.response!!.data!!
        else
            ArrayList()

    override fun onClearData(): Boolean {
        instance.response = null
        return true
    }

    /**
     * Adds each item of model's data that is not already present, compared by Data's generated
     * equals over all seven fields. If instance has no response or data list, as after
     * onClearData, the !! throws NullPointerException, so setList must come first.
     */
    fun appendList(model: GAppointListModel) {
        if (ListUtil.isValidList(model.response?.data)) {
            for (item in model.response?.data!!) {
                if (!instance.response?.data?.contains(item)!!) {
                    instance.response?.data?.add(item)
                }
            }
        }
    }

    class Meta : Cloneable {

        var page: Int? = null

        var current: Int = 0
        var count: Int = 0
        var pageCount: Int? = null
        var limit: Int = 0

        public override fun clone(): Meta {
            try {
                return super.clone() as Meta
            } catch (e: CloneNotSupportedException) {
                throw RuntimeException(e)
            }
        }
    }

    data class Response(
            var msg: String? = null,
            var code: String? = null,
            var data: ArrayList<Data>? = null,
            var meta: Meta = Meta()
    )

    data class Data(
            @SerializedName("Appointment")
            var appointmentData: Appointment? = null,
            @SerializedName("FormEncounter")
            var encounterData: EncounterData? = null,
            @SerializedName("Provider")
            var providerData: Provider? = null,
            @SerializedName("Patient")
            var patient: Patient? = null,
            @SerializedName("Location")
            var locationData: LabSettingsModel.Location? = null,
            @SerializedName("VisitType")
            var visitTypeData: EncType? = null,
            @SerializedName("Charge")
            var chargeData: Charge? = null,
            @SerializedName("AppointmentStatus")
            var appointStatus: AppointmentStatus? = null) : Serializable

    data class Charge(
            var status: String)

    companion object {

        @JvmStatic
        var instance = GAppointListModel()
    }
}
