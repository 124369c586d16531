/*
 * Gson-mapped, Serializable record for one patient color group; every field is nullable and
 * mutable, with empty-string defaults and isActive defaulting to true. Because every constructor
 * parameter has a default, the class can be built with no arguments, and toString yields only the
 * group's name.
 */
package fragments.Patients.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import util.utilities.TextUtils

data class PatColorGroup(

    @SerializedName("id")
    var id: String? ="",

    @SerializedName("practice_id")
    var practiceId: String? = "",

    @SerializedName("name")
    var name: String? = "",

    @SerializedName("color")
    var color: String? = "",

    @SerializedName("is_active")
    var isActive: Boolean? = true,

    @SerializedName("created")
    var created : String? = "",

    @SerializedName("created_by")
    var createdBy : String? = "",

    @SerializedName("updated")
    var updated : String? = "",

    @SerializedName("updated_by")
    var updatedBy : String? = "",

    @SerializedName("updated_by_name")
    var updatedByName : String? = ""

) : Serializable {
    /**
     * Replaces the data-class toString, which would list every field, so that converting a group
     * to text gives just its name, passed through TextUtils.getValidText.
     */
    override fun toString(): String {
        return TextUtils.getValidText(name)
    }
}
