/*
 * No-op implementation of BottomMenuItemsListener, so a subclass overrides only showMenu or
 * hideMenu as it needs.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

public class BaseBottomMenuItemListener implements BottomMenuItemsListener {
    @Override
    public void showMenu(Object data){}
    @Override
    public void hideMenu(){}
}
