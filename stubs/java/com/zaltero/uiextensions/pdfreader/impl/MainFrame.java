// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The reader's frame around the PDF view, with its bottom menu.
package com.zaltero.uiextensions.pdfreader.impl;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseBottomMenuItemListener;

public class MainFrame {

    private final FrameLayout mContentView;
    private BaseBottomMenuItemListener mBottomMenuItemListener;

    public MainFrame(Context context, PDFViewCtrl pdfViewCtrl) {
        mContentView = new FrameLayout(context);
        mContentView.addView(pdfViewCtrl);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setBaseBottomMenuItemListener(BaseBottomMenuItemListener listener) {
        mBottomMenuItemListener = listener;
    }

    /** Lays the frame out again after a configuration change. */
    public void updateSettingBar() {
        mContentView.requestLayout();
    }
}
