// Stand-in for the renamed PDF SDK (com.zaltero.sdk). A free-text (typewriter or text box) annotation.
package com.zaltero.sdk.pdf.annots;

import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;

public class FreeText extends Annot {

    private final DefaultAppearance mDefaultAppearance = new DefaultAppearance();

    public FreeText(PDFPage page, RectF rect) {
        super(page, rect);
    }

    public DefaultAppearance getDefaultAppearance() throws PDFException {
        return mDefaultAppearance;
    }
}
