// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The typewriter tool, which places text where the user taps. The
// stand-in cannot write annotations into a PDF: it keeps the tool's settings and the tapped point only.
package com.zaltero.uiextensions.annots.freetext.typewriter;

import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.utils.careCinchListeners.OnMyAppEventCallbackListener;

public class TypewriterToolHandler implements ToolHandler {

    private final PDFViewCtrl mPdfViewCtrl;
    private OnMyAppEventCallbackListener mListener;
    private boolean mEnableMultiBox;
    private float mFontSize = 14f;
    private PointF mInsertPoint;

    public TypewriterToolHandler(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }

    @Override
    public String getType() {
        return "Typewriter Tool";
    }

    public void setOnMyAppEventCallbackListener(OnMyAppEventCallbackListener listener) {
        mListener = listener;
    }

    public void setEnableMultiBox(boolean enable) {
        mEnableMultiBox = enable;
    }

    public boolean isEnableMultiBox() {
        return mEnableMultiBox;
    }

    public float getFontSize() {
        return mFontSize;
    }

    void setFontSize(float fontSize) {
        mFontSize = fontSize;
    }

    /** Marks where the next text goes on the page. */
    public void addEdt(int pageIndex, PointF point) {
        mInsertPoint = new PointF(point.x, point.y);
    }

    public boolean onSingleTapOrLongPress(int pageIndex, PointF point) {
        addEdt(pageIndex, point);
        return mPdfViewCtrl.isPageVisible(pageIndex);
    }

    /** Would add a free-text annotation; the stand-in has no PDF writer, so nothing is added. */
    public void createFTAnnot(String text, RectF rect, float fontSize) {
    }
}
