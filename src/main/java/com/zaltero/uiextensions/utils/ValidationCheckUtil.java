/*
 * Null and emptiness checks used as guards before SDK and UI objects are dereferenced. Most
 * methods only test one reference for null. The PDFViewCtrl variants chain their checks with
 * short-circuit && so the view control is confirmed non-null before its UI extensions manager is
 * fetched, cast and then probed for a document manager. getDocMangFromPdf does the same lookup
 * with no checks at all.
 */
package com.zaltero.uiextensions.utils;

import android.content.Context;
import android.graphics.Paint;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.pdf.PDFDoc;
import com.zaltero.uiextensions.DocumentManager;
import com.zaltero.uiextensions.UIExtensionsManager;
import com.zaltero.uiextensions.annots.freetext.FtTextUtil;
import com.zaltero.uiextensions.config.Config;
import com.zaltero.uiextensions.controls.propertybar.AnnotMenu;
import com.zaltero.uiextensions.controls.toolbar.IBaseItem;
import com.zaltero.uiextensions.controls.toolbar.PropertyCircleItem;

import java.util.ArrayList;

public class ValidationCheckUtil {

    /**
     * True only for a non-null list with at least one element, so an empty list counts as invalid.
     */
    public static boolean isValidArrayList(ArrayList<?> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isValidAnnotMenu(AnnotMenu annotMenu) {
        if (annotMenu != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidConfig(Config config) {
        if (config != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires both the config and its modules field to be non-null. isValidConfig runs first, so
     * config.modules is never read from a null config.
     */
    public static boolean isValidConfMod(Config config) {
        if (isValidConfig(config) && config.modules != null ) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidContext(Context context) {
        if (context != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the UI extensions manager twice. The cast to UIExtensionsManager succeeds on null,
     * but a manager of another type throws ClassCastException instead of returning false.
     */
    public static boolean isValidDocMangForPdf(PDFViewCtrl pdfViewCtrl) {
        if (isValidPdfViewCtrl(pdfViewCtrl) && isValidUiExtensionsManager((UIExtensionsManager) pdfViewCtrl.getUIExtensionsManager()) &&
                isValidDocMang(((UIExtensionsManager) pdfViewCtrl.getUIExtensionsManager()).getDocumentManager())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same chain as isValidDocMangForPdf, stopping before the document manager check.
     */
    public static boolean isValidUIMangForPdf(PDFViewCtrl pdfViewCtrl) {
        if (isValidPdfViewCtrl(pdfViewCtrl) && isValidUiExtensionsManager((UIExtensionsManager) pdfViewCtrl.getUIExtensionsManager())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Has no null checks: a null pdfViewCtrl or a null manager throws NullPointerException.
     * Passing isValidDocMangForPdf first guarantees a non-null result.
     */
    public static DocumentManager getDocMangFromPdf(PDFViewCtrl pdfViewCtrl){
        return ((UIExtensionsManager) pdfViewCtrl.getUIExtensionsManager()).getDocumentManager();
    }

    public static boolean isValidDocMang(DocumentManager docMang) {
        if (docMang != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidFontMetrics(Paint.FontMetrics fMetrics) {
        if (fMetrics != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidFTextUtil(FtTextUtil FtTextUtil) {
        if (FtTextUtil != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidIBaseItem(IBaseItem iBaseItem) {
        if (iBaseItem != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPdfDoc(PDFDoc pdfDoc) {
        if (pdfDoc != null) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isValidPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        if (pdfViewCtrl != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidPropertyCircleItem(PropertyCircleItem propertyCircleItem) {
        if (propertyCircleItem != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidUiExtensionsManager(UIExtensionsManager uiExtensionsManager) {
        if (uiExtensionsManager != null) {
            return true;
        } else {
            return false;
        }
    }
}
