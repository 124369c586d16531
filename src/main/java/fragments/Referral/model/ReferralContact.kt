/*
 * Carries one contact attempt logged against a referral: who made it and when, the notes, a status
 * code and title, and any booked appointment, plus audit fields. Gson fills each property from the
 * snake_case key named in its SerializedName, and keys missing from the JSON leave the property
 * null.
 */
package fragments.Referral.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Serializable
 * holds because each field is a String or a Boolean.
 */
data class ReferralContact(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("user_type")
    var userType: String? = null,

    @SerializedName("user_id")
    var userId: String? = null,

    @SerializedName("referral_type")
    var referralType: String? = null,

    @SerializedName("contacted_by")
    var contactedBy: String? = null,

    @SerializedName("contact_notes")
    var contactNotes: String? = null,

    @SerializedName("practice_id")
    var practiceId: String? = null,

    @SerializedName("contact_status")
    var contactStatus: String? = null,

    @SerializedName("appointment_id")
    var appointmentId: String? = null,

    @SerializedName("is_deleted")
    var isDeleted: Boolean? = null,

    @SerializedName("created_by")
    var createdBy: String? = null,

    @SerializedName("updated_by")
    var updatedBy: String? = null,

    @SerializedName("created")
    var created: String? = null,

    @SerializedName("updated")
    var updated: String? = null,

    @SerializedName("referral_id")
    var referralId: String? = null,

    @SerializedName("contact_by_name")
    var contactByName: String? = null,

    @SerializedName("contact_status_title")
    var contactStatusTitle: String? = null,

    @SerializedName("start_time")
    var startTime: String? = null,

    @SerializedName("appointment_booked_with")
    var appointmentBookedWith: String? = null
) : Serializable
