// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The tool that is current when no other is: a long press on the page
// opens a menu (sign, date, text, pen) whose choices go to the listeners the app sets here.
package com.zaltero.uiextensions.modules.textselect;

import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.LongTabMenuClickListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnAnnotEditListener;

public class BlankSelectToolHandler implements ToolHandler {

    private static OnAnnotEditListener sOnAnnotEditListener;
    private static BaseBottomMenuItemListener sInkBottomMenuItemListener;
    private static BaseMenuEventListener sTextBottomMenuItemListener;
    private static BaseBottomMenuItemListener sSignBottomMenuItemListener;
    private static BaseMenuEventListener sSignMenuEventListener;
    private static LongTabMenuClickListener sLongTabMenuClickListener;
    private boolean mMenuShown;

    public static void setOnAnnotEditListener(OnAnnotEditListener listener) {
        sOnAnnotEditListener = listener;
    }

    public static void setInkBottomMenuItemListener(BaseBottomMenuItemListener listener) {
        sInkBottomMenuItemListener = listener;
    }

    public static void setTextBottomMenuItemListener(BaseMenuEventListener listener) {
        sTextBottomMenuItemListener = listener;
    }

    public static void setSignBottomMenuItemListener(BaseBottomMenuItemListener bottomMenuItemListener,
                                                     BaseMenuEventListener menuEventListener) {
        sSignBottomMenuItemListener = bottomMenuItemListener;
        sSignMenuEventListener = menuEventListener;
    }

    public static void setLongTabMenuClickListener(LongTabMenuClickListener listener) {
        sLongTabMenuClickListener = listener;
    }

    @Override
    public String getType() {
        return "BlankSelect Tool";
    }

    /** Closes the long-press menu if it is open. */
    public void dismissMenu() {
        mMenuShown = false;
    }
}
