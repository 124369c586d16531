// Stand-in for the renamed PDF SDK (com.zaltero.sdk). One page of a PDFDoc, with its rotation in quarter turns (0-3).
package com.zaltero.sdk.pdf;

import com.zaltero.sdk.PDFException;

public class PDFPage {

    private final PDFDoc mDoc;
    private int mRotation;

    PDFPage(PDFDoc doc) {
        mDoc = doc;
    }

    public int getIndex() throws PDFException {
        return mDoc.indexOf(this);
    }

    public int getRotation() throws PDFException {
        return mRotation;
    }

    public void setRotation(int rotation) throws PDFException {
        mRotation = rotation;
    }
}
