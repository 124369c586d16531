// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). Edits ink (pen) annotations.
package com.zaltero.uiextensions.annots.ink;

import com.zaltero.uiextensions.AnnotHandler;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;

public class InkAnnotHandler implements AnnotHandler {

    private BaseMenuEventListener mBaseMenuEventListener;

    public void setBaseMenuEventListener(BaseMenuEventListener listener) {
        mBaseMenuEventListener = listener;
    }
}
