/*
 * A Gson-mapped pair of a share transaction and its sharer, read from the ShareDataTransaction and
 * SharedBy keys.
 */
package fragments.CCM.shareData.models

import com.google.gson.annotations.SerializedName
import fragments.CCM.sharedData.models.ShDataTransactionModel as ShDataTransactionModelNEW
import java.io.Serializable

class ShDataModelNEW : Serializable, Cloneable {

    @SerializedName("ShareDataTransaction")
    var shDataTransactionModel: ShDataTransactionModelNEW? = null

    @SerializedName("SharedBy")
    var sharedByModel: SharedByModelNEW? = null

    /**
     * Object.clone gives a shallow copy, so the clone shares the same transaction and sharer
     * objects; the catch only wraps the checked exception.
     */
    public override fun clone(): ShDataModelNEW {
        try {
            return super.clone() as ShDataModelNEW
        } catch (e: CloneNotSupportedException) {
            throw RuntimeException(e)
        }
    }
}
