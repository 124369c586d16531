// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Edits text box annotations and reports edits to the app's listeners.
package com.zaltero.uiextensions.annots.freetext.textbox;

import com.zaltero.uiextensions.AnnotHandler;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

public class TextBoxAnnotHandler implements AnnotHandler {

    private OnAnnotEditListener mOnAnnotEditListener;
    private BaseMenuEventListener mBaseMenuEventListener;

    public void setOnAnnotEditListener(OnAnnotEditListener listener) {
        mOnAnnotEditListener = listener;
    }

    public void setOnBaseMenuEventListener(BaseMenuEventListener listener) {
        mBaseMenuEventListener = listener;
    }
}
