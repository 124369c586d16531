/*
 * Checks rb_b_prod_yes for true or rb_b_prod_no for false in the given RadioGroup, used as a
 * (Boolean) -> Unit.
 */
package fragments.advanceDirectives.fragments

import android.widget.RadioGroup
import org.evsarix.carecinch.R

internal class BProdRadioListener(private val radioGroup: RadioGroup) : (Boolean) -> Unit {
    override fun invoke(isChecked: Boolean) {
        radioGroup.check(if (isChecked) R.id.rb_b_prod_yes else R.id.rb_b_prod_no)
    }
}
