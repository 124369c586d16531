// Stand-in for the renamed PDF SDK (com.zaltero.sdk). The SDK's checked error.
package com.zaltero.sdk;

public class PDFException extends Exception {

    private final int mErrorCode;

    public PDFException(int errorCode) {
        super("PDF error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getLastError() {
        return mErrorCode;
    }
}
