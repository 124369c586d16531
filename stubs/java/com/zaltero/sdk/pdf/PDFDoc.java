// Stand-in for the renamed PDF SDK (com.zaltero.sdk). A PDF file and its pages. Loading counts the pages with the platform's
// PDF renderer; the stand-in cannot write PDF content.
package com.zaltero.sdk.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.zaltero.sdk.PDFException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFDoc {

    private static final int ERR_FILE = 1;
    private static final int ERR_PARAM = 8;

    private final String mPath;
    private final List<PDFPage> mPages = new ArrayList<>();

    public PDFDoc(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /** Opens the file; the password is not needed for the files this reads. */
    public void load(byte[] password) throws PDFException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(mPath), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            mPages.clear();
            for (int i = 0; i < renderer.getPageCount(); i++) {
                mPages.add(new PDFPage(this));
            }
        } catch (IOException | RuntimeException e) {
            throw new PDFException(ERR_FILE);
        }
    }

    public int getPageCount() {
        return mPages.size();
    }

    public PDFPage getPage(int index) throws PDFException {
        if (index < 0 || index >= mPages.size()) {
            throw new PDFException(ERR_PARAM);
        }
        return mPages.get(index);
    }

    public boolean removePage(int index) {
        if (index < 0 || index >= mPages.size()) {
            return false;
        }
        mPages.remove(index);
        return true;
    }

    int indexOf(PDFPage page) {
        return mPages.indexOf(page);
    }
}
