/*
 * Menu visibility and bitmap hooks, plus three nested click interfaces for signature, pen and
 * typewriter menus. BaseMenuEventListener gives empty defaults for the outer methods only.
 */
package com.zaltero.uiextensions.utils.careCinchListeners;

import android.graphics.Bitmap;

public interface AppMenuListener {

    void showMenu(Object data);
    void hideMenu();
    void showTopMenuBar();
    void hideTopMenuBar();

    void onBitmapCheck(Bitmap bitmap);

    interface SignatureMenuClick {
        void onAddSignature();
        void onDeleteClick();
    }

    interface PenMenuClick {
        void onDeleteClick();
        void onAppearanceClick();
    }

    interface TypewriterMenuClick {
        void onEditClick();
        void onAppearanceClick();
        void onDeleteClick();
    }


}
