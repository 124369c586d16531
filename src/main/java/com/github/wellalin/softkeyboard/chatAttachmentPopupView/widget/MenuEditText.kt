/*
 * An EditText that closes an open popup on the back key before the input method acts on it. The
 * popup comes from popupListener. Without a listener, or when the popup is hidden, the key gets
 * the default handling.
 */
package com.github.wellalin.softkeyboard.chatAttachmentPopupView.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import android.widget.PopupWindow

class MenuEditText : EditText {


    var popupListener: PopupListener? = null

    interface PopupListener {
        val popup: PopupWindow
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(context,
        attr, defStyle)

    constructor(context: Context, attr: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attr, defStyle, defStyleRes)

    /**
     * Only the back key's release triggers this. Returning true consumes it, so the keyboard stays
     * up while just the popup closes.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean = if (event?.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
        if (popupListener?.popup?.isShowing == true) {
            popupListener?.popup?.dismiss()
            true
        } else super.onKeyPreIme(keyCode, event)
    } else super.onKeyPreIme(keyCode, event)

}
