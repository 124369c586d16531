/*
 * After each edit, copies the field's text into startDate of the item at the fixed position in the
 * shared ShareDataModelNEW list.
 */
package fragments.CCM.shareData.fragments

import android.text.Editable

import fragments.CCM.shareData.models.ShareDataModelNEW

import listener.inputField.InputTextWatcher

class ShareDataStartDateWatcher(private val position: Int) : InputTextWatcher() {
    override fun afterTextChanged(s: Editable) {
        ShareDataModelNEW.getInstance()!!.dataList[position].startDate = s.toString()
    }
}
