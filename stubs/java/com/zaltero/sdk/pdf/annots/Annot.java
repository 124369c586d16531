// Stand-in for the renamed PDF SDK (com.zaltero.sdk). An annotation on a page.
package com.zaltero.sdk.pdf.annots;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;

public class Annot {

    private final PDFPage mPage;
    private final RectF mRect;

    public Annot(PDFPage page, RectF rect) {
        mPage = page;
        mRect = rect;
    }

    public PDFPage getPage() throws PDFException {
        return mPage;
    }

    public RectF getRect() throws PDFException {
        return mRect;
    }
}
