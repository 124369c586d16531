/*
 * Hands an existing PDF file to the print framework. onLayout reports a document of unknown page
 * count without laying anything out. onWrite copies the file's bytes unchanged into the
 * destination and reports all pages, whatever ranges were requested. Both methods check the
 * cancellation signal and report cancel, finish or failure through their callbacks.
 */
package fragments.Calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.utilities.Logger;

/**
 * Print adapter that hands a PDF file on disk to the print framework as it is. The context is
 * not needed for that.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

    private final String mFilePath;

    public PdfDocumentAdapter(Context context, String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("Document.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The second argument tells the framework the layout changed whenever the new attributes
        // differ from the old ones.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream input = new FileInputStream(mFilePath);
             OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8192-byte chunks until read returns no more bytes. A cancel stops the loop
            // before the next write, and the partial copy is then reported as cancelled.
            while ((count = input.read(buffer)) > 0 && !cancellationSignal.isCanceled()) {
                output.write(buffer, 0, count);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // All pages are reported because the file is copied whole, regardless of the
                // requested ranges.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (IOException e) {
            // The exception message is passed to the framework as the failure reason.
            Logger.logException(e);
            callback.onWriteFailed(e.getMessage());
        }
    }
}
