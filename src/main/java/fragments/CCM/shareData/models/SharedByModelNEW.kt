/*
 * Carries a sharer's first, middle and last name. clone makes a shallow field copy through
 * Object.clone and rethrows its checked exception as a RuntimeException.
 */
package fragments.CCM.shareData.models

import java.io.Serializable

class SharedByModelNEW : Serializable, Cloneable {
    var fname: String? = null
    var mname: String? = null
    var lname: String? = null

    public override fun clone(): SharedByModelNEW {
        try {
            return super.clone() as SharedByModelNEW
        } catch (e: CloneNotSupportedException) {
            throw RuntimeException(e)
        }
    }
}
