/*
 * Empty implementations of the five AppMenuListener methods. The nested SignatureMenuClick,
 * PenMenuClick and TypewriterMenuClick interfaces are not covered and need their own implementers.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.Bitmap;

public class BaseMenuEventListener implements AppMenuListener {
    @Override
    public void showMenu(Object data){}
    @Override
    public void hideMenu(){}
    @Override
    public void showTopMenuBar(){ }
    @Override
    public void hideTopMenuBar(){ }
    @Override
    public void onBitmapCheck(Bitmap bitmap) { }
}
