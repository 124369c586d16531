/*
 * Holds the triage-notes list response parsed from JSON, plus one shared copy of it in the
 * companion object. Member functions on any object read and write that shared instance rather than
 * their own response field: setList installs a page, appendList merges later pages into it,
 * isValidData checks it and onClearData empties it. setDataListing splits one note's selected
 * users into group and individual entries on TriageNotesSearchModel's shared lists, and
 * setAssignToDataIcon builds a display string from them. The nested data classes mirror the JSON,
 * with SerializedName mapping snake_case keys.
 */
package fragments.triagenotes.models

import com.google.gson.annotations.SerializedName

import fragments.Fax.models.PaginationMetaModel
import fragments.TaskAndAlert.models.TandAGroupItem

import java.io.Serializable

import kotlin.jvm.JvmStatic

import listener.ClearAllModelsListener

import models.Provider

import util.utilities.listAdapterUtil.ListUtil

class TriageNotesDataModel : ClearAllModelsListener{

    /**
     * A parsed object's own response; the helper methods work on instance.response, so this field
     * matters once the object is handed to setList or appendList.
     */
    @SerializedName("response")
    var response: TriageNotesDataModel.Response? = Response()

    /**
     * Replaces the shared instance wholesale with obj, so any pages appended to the previous
     * instance are dropped.
     */
    fun setList(obj: TriageNotesDataModel) {
        instance = obj
    }

    /**
     * Entries are appended and neither target list is cleared here, so calling this twice for the
     * same note adds its users twice.
     */
    fun setDataListing(mData: TriageNotesDataModel.Data) {
        if (ListUtil.isValidList(mData.selectedUsers)) {
            for (obj in mData.selectedUsers) {
                // A user whose userArray ListUtil.isValidList accepts is treated as a group and
                // becomes a TandAGroupItem with only id and title. Every other user becomes a
                // Provider that also carries the first and last name.
                if (ListUtil.isValidList(obj.userArray)) {
                    // This local shadows the parameter mData for the rest of the branch.
                    val mData = TandAGroupItem()
                    mData.id = obj.id
                    mData.title = obj.name
                    TriageNotesSearchModel.instance.mAssignedGroupList.add(mData)
                } else {
                    var mStr = Provider()
                    mStr.id = obj.id
                    mStr.title = obj.name
                    mStr.firstName = obj.fname
                    mStr.lastName = obj.lname
                    TriageNotesSearchModel.instance.mAssignToListAddUpdate.add(mStr)
                }
            }
        }
    }

    // Comma-separated names of the selected users
    fun setAssignToDataIcon(mData: TriageNotesDataModel.Data): String {
        if (ListUtil.isValidList(mData.selectedUsers)) {
            var mStr = ""
            for (obj in mData.selectedUsers) {
                if (obj != null) {
                    mStr += obj.name + ", "
                }
            }
            // Cuts off the trailing ", " left by the loop. For names Ann and Bo the string "Ann,
            // Bo, " has its last comma at index 7, so substring(0, 7) gives "Ann, Bo".
            mStr = mStr.substring(0, mStr.lastIndexOf(","))
            return mStr
        }
        return ""
    }

    /**
     * Reads the shared instance, not this object, so the result is the same whichever object it is
     * called on.
     */
    val isValidData: Boolean
        get() = ListUtil.isValidList(instance.response?.data)


    /**
     * Sets the shared response to null rather than to an empty Response, so reads through
     * instance.response?.data see null until setList installs a new object. It always reports
     * true.
     */
    override fun onClearData(): Boolean {
        instance.response = null
        return true
    }

    /**
     * Merges model's notes into the shared list and skips any item already equal to one there.
     * Because Data is a data class, equality compares every property, so a note whose fields
     * changed is added again beside its old copy.
     */
    fun appendList(model: TriageNotesDataModel) {
        // Requires model.response to be non-null, and the check below needs instance.response
        // non-null too; otherwise !! throws NullPointerException.
        for (obj in model.response?.data!!) {
            if (!instance.response?.data?.contains(obj)!!) {
                instance.response?.data?.add(obj)
            }
        }
    }

    /**
     * data defaults to an empty list, so isValidData and appendList have a list to work with
     * before any page arrives.
     */
    data class Response(

    var msg: String? = null,
    var code: String? = null,
    var data: ArrayList<Data> = ArrayList(),
    var meta: PaginationMetaModel = PaginationMetaModel()
    )

    /**
     * Properties without SerializedName are read from JSON keys matching their own names, so dob
     * and DOB come from two distinct keys.
     */
    data class Data(
        var name: String? = null,
        var age: String? = null,
        @SerializedName("full_name")
        var fullName: String? = null,
        @SerializedName("sex")
        var gender: String? = null,
        @SerializedName("provider_name")
        var providerName: String? = null,
        var id: String,
        @SerializedName("practice_id")
        var practiceId: String? = null,
        @SerializedName("note_type")
        var noteType: String? = null,
        var notes: String? = null,
        var status: String,
        var assign_to: String,
        var group_id: String,
        var review_remarks: String,
        var deleted: Boolean? = null,
        var auto_complete_all: Boolean,
        @SerializedName("reviewed_on")
        var reviewedOn: String? = null,
        @SerializedName("reviewed_by")
        var reviewedBy: String? = null,
        @SerializedName("completed_on")
        var completedOn: String? = null,
        @SerializedName("completed_by")
        var completedBy: String? = null,
        @SerializedName("created_by")
        var createdBy: String? = null,
        var created: String,
        @SerializedName("updated_by")
        var updatedBy: String? = null,
        var updated: String? = null,
        @SerializedName("selected_users")
        var selectedUsers: ArrayList<TriageNotesDataModel.SelectedUser>,
        @SerializedName("created_by_name")
        var createdByName: String? = null,
        @SerializedName("updated_by_name")
        var updatedByName: String? = null,
        var fname: String? = null,
        var lname: String? = null,
        var mname: String? = null,
        var title: String? = null,
        var suffix: String? = null,
        var dob: String? = null,
        var DOB: String? = null,
        var mrn: String? = null,
        var pid: String? = null,
        var file: String? = null,
        @SerializedName("medicare_id")
        var medicareId: String? = null,
        @SerializedName("referring_id")
        var referringId: String? = null,
        var street: String? = null,
        var city: String? = null,
        var state: String? = null,
        @SerializedName("postal_code")
        var postalCode: String? = null,
        @SerializedName("user_task_status")
        var userTaskStatus: String? = null,

        @SerializedName("phone_cell")
        var phoneCell: String? = null,
        @SerializedName("phone_home")
        var phoneHome: String? = null,
        @SerializedName("phone_home_ext")
        var phoneHomeExt: String? = null,
        @SerializedName("phone_biz")
        var phoneBiz: String? = null,
        @SerializedName("phone_biz_ext")
        var phoneBizExt: String? = null,
        var fax: String? = null,
        @SerializedName("patient_location_id")
        var patientLocationId: String? = null,
        @SerializedName("provider_id")
        var providerId: String? = null,
        @SerializedName("inactivate_datetime")
        var inactivateDatetime: String? = null,
        @SerializedName("inactive_comments")
        var inactiveComments: String? = null,
        @SerializedName("inactive_reason")
        var inactiveReason: String? = null,
        @SerializedName("is_active")
        var isActive: Boolean? = null,
        @SerializedName("patient_admission_discharge")
        var patientAdmissionDischarge: String? = null,
        @SerializedName("deceased_date")
        var deceasedDate: String? = null,
        @SerializedName("is_homeless_status")
        var isHomelessStatus: Boolean,
        var room: String,
        @SerializedName("patient_location")
        var patientLocation: String,
        @SerializedName("pro_fname")
        var proFname: String,
        @SerializedName("pro_lname")
        var proLname: String,
        @SerializedName("pro_mname")
        var proMname: String,
        @SerializedName("pro_title")
        var proTitle: String,
        @SerializedName("pro_suffix")
        var proSuffix: String,
        @SerializedName("pro_specialty")
        var proSpecialty: String,
        @SerializedName("resolved")

        var resolved: ArrayList<TriageNotesDataModel.Resolved>
    ): Serializable




    /**
     * One completion entry of a note: when it was completed and the name of whoever completed it.
     */
    data class Resolved(
        @SerializedName("completed_on")

        var completedOn: String,
        @SerializedName("completed_by_name")

        var completeByName: String
    )

    /**
     * setDataListing checks userArray to decide between a group and a single user, and name feeds
     * both that method and setAssignToDataIcon.
     */
    data class SelectedUser(
        val fname: String? = null,
        val lname: String? = null,
        val username: String? = null,
        val phone: String? = null,
        val fax: String? = null,
        val id: String,
        val name: String,
        @SerializedName("user_type")
        val userType: Long? = null,

        @SerializedName("user_type_name")
        val userTypeName: String? = null,
        val title: String? = null,
        @SerializedName("user_id")
        val userID: String? = null,
        @SerializedName("practice_id")


        val practiceID: String? = null,
        val active: Boolean? = null,
        val created: String? = null,
        val updated: String? = null,
        @SerializedName("created_by")


        val createdBy: String? = null,
        @SerializedName("updated_by")
        val updatedBy: String? = null,
        @SerializedName("user_array")
        val userArray: ArrayList<TriageNotesDataModel.UserArray>,
        val type: String? = null

    )

    /**
     * One member listed inside a group-type selected user, with its specialty and user type.
     */
    data class UserArray(
        val id: String,
        @SerializedName("speciality_id")
        val specialityID: String,
        val title: String,
        val fname: String,
        val mname: String,
        val lname: String,
        val suffix: String,

        @SerializedName("speciality_title")
        val specialityTitle: String,
        val name: String,
        @SerializedName("user_type")
        val userType: Long,
        @SerializedName("user_type_name")


        val userTypeName: String
    )

    /**
     * The paging fields keep counts and page numbers as strings. Response.meta is typed
     * PaginationMetaModel, not this class.
     */
    data class Meta(
        var page: String? = null,
        var current: String? = null,
        var count: String? = null,
        var prevPage: Boolean? = null,
        var nextPage: Boolean? = null,

        var pageCount: String? = null,
        var order: String? = null,
        var limit: String? = null,

        var options: ArrayList<String> = ArrayList(),
        var paramType: String? = null,
        var queryScope: String? = null
    )

    companion object {
        // One object shared by every caller; @JvmStatic also exposes getInstance and setInstance
        // as static methods to Java callers.
        @JvmStatic
        var instance = TriageNotesDataModel()
    }
}
