/*
 * Serializable caregiver record whose fields Gson fills, with @SerializedName mapping snake_case
 * JSON keys onto camelCase fields. Most setters are private, so values normally arrive only
 * through deserialization. Several getters run the stored text through TextUtils.getValidText on
 * every read instead of storing a cleaned copy. The status text and the approval check are both
 * derived from the raw status value.
 */
package models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import util.utilities.TextUtils

class CareGiver : Serializable {
    var id: String? = null
        get() = "" + field
        private set
    @SerializedName("patient_user_id")
    private var patientUserId: String? = null
    var fname: String? = null
        private set
    var lname: String? = null
        private set
    @SerializedName("full_name")
    var fullName: String? = null
    var street: String? = null
        private set
    var city: String? = null
        get() = TextUtils.getValidText(field)
        private set
    var state: String? = null
        get() = TextUtils.getValidText(field)
        private set
    var phone: String? = null
        private set
    var email: String? = null
        get() = TextUtils.getValidText(field)
        private set
    var relation: String? = null
        get() = TextUtils.getValidText(field)
        private set
    private var patient: String? = null
    // Raw status as received; the public status is the formatted form
    @SerializedName("status")
    private var statusValue: String? = null
    /**
     * Has no backing field, so it is recomputed on each read: the raw status is passed through
     * getFormatText and then has its first letter capitalized.
     */
    val status: String?
        get() = TextUtils.makeFirstLetterCapital(TextUtils.getFormatText(statusValue))
    var approved: String? = null
    @SerializedName("user_id")
    var userId: String? = null
    var pid: String? = null
        get() = TextUtils.getValidText(field)
        private set
    @SerializedName("practice_id")
    private var practiceId: String? = null
    @SerializedName("is_deleted")
    private var isDeleted: String? = null
    @SerializedName("created_by")
    private var createdBy: String? = null
    @SerializedName("updated_by")
    private var updatedBy: String? = null
    var created: String? = null
        get() = TextUtils.getValidText(field)
        private set
    private var updated: String? = null
    @SerializedName("reject_reason")
    private var rejectReason: String? = null
    @SerializedName("user_name")
    var userName: String? = null
    private var user: String? = null
    @SerializedName("caregiver_unread_count")
    var unreadCount: Int? = null

    /**
     * Built only from street via getValidText; city and state are not part of it.
     */
    val address: String?
        get() = TextUtils.getValidText(street)

    /**
     * True only when both approved and the raw statusValue convert to true through getBoolFromStr;
     * the formatted status property is not consulted.
     */
    fun isApproved(): Boolean {
        return TextUtils.getBoolFromStr(approved) && TextUtils.getBoolFromStr(statusValue)
    }
}
