// Stand-in for com.budiyev.android.codescanner.CodeScanner: the barcode and QR scanner behind a CodeScannerView. This
// build has no camera preview or decoder: the preview never starts, so no code is ever decoded and the decode
// callback is never called.
package com.budiyev.android.codescanner;

import android.content.Context;

public class CodeScanner {

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
    }

    /** Camera zoom; with no camera there is nothing to zoom. */
    public void setZoom(int zoom) {
    }

    /** Would start the camera preview and decoding; no camera is available here. */
    public void startPreview() {
    }

    public void releaseResources() {
    }
}
