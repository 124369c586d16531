/*
 * Text watcher that copies each edit passing TextUtils.isTextValid into the shared
 * AddInsuranceModel singleton, but only once a deductible is set there. It writes the text onto
 * that deductible and into a DeductibleValue created on first use, placing it under in-network or
 * out-of-network according to the deductible's title.
 */
package fragments.Demographic

import android.text.Editable
import fragments.Demographic.models.AddInsuranceModel
import fragments.Demographic.models.insurances.InsDeductibleModel
import fragments.Demographic.models.insurances.InsuranceModel
import listener.inputField.InputTextWatcher
import util.utilities.TextUtils

/**
 * The type Deductible watcher.
 */
class DeductibleWatcher internal constructor() : InputTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (TextUtils.isTextValid(s.toString()) && AddInsuranceModel.getInstance().deductible != null) {
            val title = AddInsuranceModel.getInstance().deductible.title
            AddInsuranceModel.getInstance().deductible.deductibleValue = s.toString()
            // Created lazily so the first edit has an object to fill; later edits reuse it.
            if (AddInsuranceModel.getInstance().deductibleValue == null)
                AddInsuranceModel.getInstance().deductibleValue = InsuranceModel.DeductibleValue()
            // Any title other than IN_NETWORK fills outOfNetwork; the other field keeps its
            // earlier value.
            if (TextUtils.areTwoStrEqIgnore(title, InsDeductibleModel.IN_NETWORK)) {
                AddInsuranceModel.getInstance().deductibleValue.inNetwork = s.toString()
            } else {
                AddInsuranceModel.getInstance().deductibleValue.outOfNetwork = s.toString()
            }
        }
    }

}
