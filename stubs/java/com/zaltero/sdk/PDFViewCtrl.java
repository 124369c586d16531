// Stand-in for the renamed PDF SDK (com.zaltero.sdk): the view that shows a PDFDoc. The SDK only runs after
// Library.initialize accepts a licence, which this build never has, so the app never creates one; it holds the
// document and the current page, shows pages unscaled (display, page view and PDF coordinates coincide) and
// cannot write PDF content.
package com.zaltero.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zaltero.sdk.pdf.PDFDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDFViewCtrl extends FrameLayout {

    public interface ITouchEventListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /** The UI layer that drives this view (com.zaltero.uiextensions.UIExtensionsManager). */
    public interface UIExtensionsManager {
    }

    private final List<ITouchEventListener> mTouchEventListeners = new ArrayList<>();
    private UIExtensionsManager mUIExtensionsManager;
    private PDFDoc mDoc;
    private int mCurrentPage;

    public PDFViewCtrl(Context context) {
        super(context);
    }

    public void setUIExtensionsManager(UIExtensionsManager manager) {
        mUIExtensionsManager = manager;
    }

    public UIExtensionsManager getUIExtensionsManager() {
        return mUIExtensionsManager;
    }

    public void setDoc(PDFDoc doc) {
        mDoc = doc;
        mCurrentPage = 0;
    }

    public PDFDoc getDoc() {
        return mDoc;
    }

    public int getPageCount() {
        return mDoc == null ? 0 : mDoc.getPageCount();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean gotoPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            return false;
        }
        mCurrentPage = pageIndex;
        invalidate();
        return true;
    }

    public boolean isPageVisible(int pageIndex) {
        return mDoc != null && pageIndex == mCurrentPage;
    }

    public void updatePagesLayout() {
        requestLayout();
        invalidate();
    }

    public void registerTouchEventListener(ITouchEventListener listener) {
        mTouchEventListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (ITouchEventListener listener : mTouchEventListeners) {
            if (listener.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Removes pages from the document, highest index first; false when an index is not a page. */
    public boolean removePages(int[] pageIndexes) {
        if (mDoc == null) {
            return false;
        }
        int[] sorted = pageIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (!mDoc.removePage(sorted[i])) {
                return false;
            }
        }
        mCurrentPage = Math.max(0, Math.min(mCurrentPage, mDoc.getPageCount() - 1));
        updatePagesLayout();
        return true;
    }

    /** The stand-in cannot write PDF content, so nothing is saved. */
    public boolean saveDoc(String path, int flags) {
        return false;
    }

    public boolean convertDisplayViewPtToPageViewPt(PointF displayPt, PointF pageViewPt, int pageIndex) {
        pageViewPt.set(displayPt);
        return isPageVisible(pageIndex);
    }

    public boolean convertPdfRectToPageViewRect(RectF pdfRect, RectF pageViewRect, int pageIndex) {
        pageViewRect.set(pdfRect);
        return isPageVisible(pageIndex);
    }

    public boolean convertPageViewRectToDisplayViewRect(RectF pageViewRect, RectF displayRect, int pageIndex) {
        displayRect.set(pageViewRect);
        return isPageVisible(pageIndex);
    }
}
