/*
 * Describes one advance directive record as read by Gson, with SerializedName mapping the server's
 * snake_case keys onto shorter property names. Every field is nullable, so a missing key stays
 * null. Treatment choices are Booleans and most other values are strings. attached_documents is
 * kept as Any because the code expects it either as a String or as structured data, and
 * getAttachList turns the structured form into a typed attachment list.
 */
package fragments.advanceDirectives.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import fragments.advanceDirectives.AdvDirectUtil

import org.json.JSONArray

class AdvanceDirective {

    var id: String? = null
    var pid: String? = null

    @SerializedName("practice_id")
    var practId: String? = null
    var updated: String? = null

    @SerializedName("updated_by")
    var updatedBy: String? = null
    var created: String? = null

    @SerializedName("created_by")
    var createdBy: String? = null
    var active: String? = null

    @SerializedName("code_status")
    var codeStatus: String? = null
    var comments: String? = null

    @SerializedName("date_reviewed")
    var dateReviewed: String? = null

    @SerializedName("effective_date_directive")
    var effcDateDirect: String? = null
    var intubation: Boolean? = null

    @SerializedName("reviewed_by")
    var reviewedBy: String? = null
    var antibiotics: Boolean? = null

    @SerializedName("iv_fluid")
    var ivFluid: Boolean? = null

    @SerializedName("family_member_name_prefix")
    var prefix: String? = null

    @SerializedName("family_member_first_name")
    var fName: String? = null

    @SerializedName("family_member_last_name")
    var lName: String? = null

    @SerializedName("family_member_relationship")
    var relation: String? = null

    @SerializedName("life_support")
    var lifeSupport: Boolean? = null

    @SerializedName("other_directives")
    var otherDirective: String? = null

    @SerializedName("blood_products")
    var bloodProducts: Boolean? = null

    @SerializedName("living_will")
    var livingWill: Boolean? = null

    @SerializedName("living_will_uuid")
    var livingWillUuid: String? = null

    @SerializedName("reviewed_detailed_document")
    var revDetilDoc: Boolean? = null

    @SerializedName("reviewed_status")
    var reviewStatus: String? = null

    @SerializedName("attached_documents")
    var attachedDoc: Any? = null

    @SerializedName("verified_by")
    var verifiedBy: String? = null

    fun getAttachList(): ArrayList<AttachmentModel>{
        var list = ArrayList<AttachmentModel>()
        // A String value gives an empty list; any other value is written back to JSON with the
        // exclusion strategy from AdvDirectUtil and read again as a list of AttachmentModel.
        if(attachedDoc !is String){
            val gson: Gson =
                GsonBuilder().setExclusionStrategies(AdvDirectUtil.getInstance().excludeUiFields())
                    .create()
            // JSONArray accepts only a JSON array, so a value that serializes to an object or
            // another shape throws a JSONException here.
            val data = JSONArray(gson.toJson(attachedDoc))
            val covertedList: ArrayList<AttachmentModel> = Gson().fromJson(
                data.toString(),
                object : TypeToken<List<AttachmentModel>>() {}.type
            )
            list = covertedList
        }
        return list
    }

}
