// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The pen tool, which draws or erases ink.
package com.zaltero.uiextensions.annots.ink;

import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;

public class InkToolHandler implements ToolHandler {

    private BaseBottomMenuItemListener mBottomMenuItemListener;
    private boolean mEraser;

    @Override
    public String getType() {
        return "Ink Tool";
    }

    public void setBaseBottomMenuItemListener(BaseBottomMenuItemListener listener) {
        mBottomMenuItemListener = listener;
    }

    /** True while the pen erases instead of drawing. */
    public boolean isCurrentToolTypeEraser() {
        return mEraser;
    }
}
