/*
 * Callback that passes an SDK Annot together with an EditText to the listener.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.widget.EditText;

import com.zaltero.sdk.pdf.annots.Annot;

public interface OnAnnotEditListener {
    void onEditAnnot(Annot annot, EditText editText);
}
