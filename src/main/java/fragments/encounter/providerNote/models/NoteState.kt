/*
 * Holds the lock state of one note item as parsed by Gson, with the nested LockedBy and
 * LockedByName types telling who holds the lock. The derived lockedByName and userToken properties
 * give an empty string when no locker is set. This lets callers compare or show them without null
 * checks.
 */
package fragments.encounter.providerNote.models

import com.google.gson.annotations.SerializedName

import models.BaseModel

import util.utilities.ProviderUtil

class NoteState : BaseModel(), Cloneable {

    var id = ""
    var locked = false

    @SerializedName("locked_by")
    var lockedBy: LockedBy? = null

    var text = ""

    @SerializedName("updated_at")
    var updatedAt = ""

    public override fun clone() = super<BaseModel>.clone(this) as NoteState

    val lockedByName: String
        get() = if (lockedBy?.lockedByName != null) lockedBy?.lockedByName.toString() else ""

    /**
     * Tests token but returns userToken, and both read the same field, so the result is the
     * locker's token or empty when there is no locker.
     */
    val userToken: String
        get() = if (lockedBy?.token != null) lockedBy?.userToken.toString() else ""

    class LockedByName {
        var title = ""

        @SerializedName("fname")
        var firstName = ""

        @SerializedName("lname")
        var lastName = ""

        override fun toString() = ProviderUtil.getFullName(title, firstName, "", lastName, "")
    }

    class LockedBy {
        var id = ""
        val userToken: String
            get() = token

        @SerializedName("name")
        lateinit var lockedByName: LockedByName
        var token = ""
    }
}
