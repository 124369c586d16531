// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The signature module ("PSI Signature Module").
package com.zaltero.uiextensions.modules.signature;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.Module;
import com.zaltero.uiextensions.ToolHandler;

public class SignatureModule implements Module {

    private final SignatureToolHandler mToolHandler;

    public SignatureModule(PDFViewCtrl pdfViewCtrl) {
        mToolHandler = new SignatureToolHandler(pdfViewCtrl);
    }

    @Override
    public String getName() {
        return "PSI Signature Module";
    }

    public ToolHandler getToolHandler() {
        return mToolHandler;
    }
}
