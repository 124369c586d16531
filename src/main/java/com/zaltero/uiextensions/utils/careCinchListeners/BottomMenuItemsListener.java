/*
 * Show and hide callbacks with nested click interfaces. The nested interfaces do not extend the
 * outer one, so BaseBottomMenuItemListener covers only showMenu and hideMenu.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

public interface BottomMenuItemsListener {

    void showMenu(Object data);
    void hideMenu();

     interface InkBottomMenuClick {
        void inkDoneItemClick();
        void onInkEraseItemClick();
        void inkMoreToolsItemClick();
        void onInkLineItemClick();

        void inkPropertyBarItemClick();
    }
    public interface SignatureBottomMenuClick {
        void signListItemClick();
    }


}
