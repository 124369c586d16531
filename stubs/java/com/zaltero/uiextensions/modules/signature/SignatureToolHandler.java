// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The signature tool, which places the user's signature on the page. The
// stand-in cannot write a signature into a PDF: it keeps the settings and the sign areas the app gives it.
package com.zaltero.uiextensions.modules.signature;

import android.graphics.PointF;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.uiextensions.ToolHandler;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignAreaData;
import com.zaltero.uiextensions.utils.careCinchListeners.ApiCallListener;
import com.zaltero.uiextensions.utils.careCinchListeners.BaseMenuEventListener;
import com.zaltero.uiextensions.utils.careCinchListeners.OnMyAppEventCallbackListener;

import java.util.ArrayList;

public class SignatureToolHandler implements ToolHandler {

    private final PDFViewCtrl mPdfViewCtrl;
    private BaseMenuEventListener mBaseMenuEventListener;
    private OnMyAppEventCallbackListener mListener;
    private ApiCallListener mApiCallListener;
    private boolean mCustomSign;
    private ArrayList<CareCinchSignAreaData> mSignAreas = new ArrayList<>();
    private String mFirstName;
    private String mLastName;

    public SignatureToolHandler(PDFViewCtrl pdfViewCtrl) {
        mPdfViewCtrl = pdfViewCtrl;
    }

    @Override
    public String getType() {
        return "PSI Signature";
    }

    public void setBaseMenuEventListener(BaseMenuEventListener listener) {
        mBaseMenuEventListener = listener;
    }

    public void setOnMyAppEventCallbackListener(OnMyAppEventCallbackListener listener) {
        mListener = listener;
    }

    public void setApiCallListener(ApiCallListener listener) {
        mApiCallListener = listener;
    }

    /** The areas the signer has to sign, and the signer's name. */
    public void setSignAreaData(boolean customSign, ArrayList<CareCinchSignAreaData> signAreas, String firstName,
                                String lastName) {
        mCustomSign = customSign;
        mSignAreas = signAreas == null ? new ArrayList<>() : signAreas;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public boolean onSingleTapConfirmed(int pageIndex, PointF point, boolean fromApp) {
        return mPdfViewCtrl.isPageVisible(pageIndex);
    }

    /** Would place the default signature at the point; the stand-in has no PDF writer, so nothing is placed. */
    public void addSignature(int pageIndex, PointF point, boolean fromApp) {
    }

    /** True when no sign area is left unsigned; the stand-in signs none, so only an empty list counts. */
    public boolean areAllSignDone() {
        return mSignAreas.isEmpty();
    }
}
