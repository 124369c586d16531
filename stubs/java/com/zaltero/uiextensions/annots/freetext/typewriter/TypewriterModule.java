// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The typewriter module ("Typewriter Module").
package com.zaltero.uiextensions.annots.freetext.typewriter;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.AnnotHandler;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.ToolHandler;

public class TypewriterModule implements Module {

    /** The property code of the font size in onValueChanged. */
    private static final long PROPERTY_FONTSIZE = 16L;

    private final TypewriterToolHandler mToolHandler;
    private final TypewriterAnnotHandler mAnnotHandler = new TypewriterAnnotHandler();
    private String mAnnotationText;

    public TypewriterModule(PDFViewCtrl pdfViewCtrl) {
        mToolHandler = new TypewriterToolHandler(pdfViewCtrl);
    }

    @Override
    public String getName() {
        return "Typewriter Module";
    }

    public ToolHandler getToolHandler() {
        return mToolHandler;
    }

    public AnnotHandler getAnnotHandler() {
        return mAnnotHandler;
    }

    /** A property of the tool changed in the property bar. */
    public void onValueChanged(long property, float value) {
        if (property == PROPERTY_FONTSIZE) {
            mToolHandler.setFontSize(value);
        }
    }

    /** The text of the annotation being edited. */
    public void setAnnotationText(String text) {
        mAnnotationText = text;
    }
}
