/*
 * Builds file paths for fax PDFs under a hidden folder in the app's private files directory,
 * downloads a PDF into that folder with PRDownloader and accepts it only if it opens with at least
 * one page, and converts between zero-based page indexes and 1-based page numbers. The path
 * getters all build on getDirectoryPath, and downloadPdfFile writes to the main or preview path
 * they return. One static list, shared by every caller in the process, holds page indexes from a
 * thumbnail selection between load and clear calls.
 */
package fragments.Fax.utils;

import androidx.fragment.app.FragmentActivity;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.zaltero.uiextensions.modules.thumbnail.ThumbnailItem;
import com.itextpdf.text.pdf.PdfReader;

import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.listeners.FileDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ZalteRoUtils {

    public static final String ZALTERO_TAG = ZalteRoPdfFragment.class.getName();
    /**
     * These names are public and not final, so assigning one changes every path built afterwards;
     * the getters read them on each call.
     */
    public static String PDF_FOLDER_NAME = "fax";
    public static String PDF_PREVIEW_NAME = "";
    public static String PDF_FILE_NAME = "sample_pdf_file";
    public static String PDF_MOD_FILE_NAME = "modified_pdf";
    public static final String PDF_ERROR_MSG = "Failed to load PDF document.";
    public static String PDF_FILE_EXT = ".pdf";
    public static String EXTRA_FILE_UUID = "EXTRA_FILE_UUID";
    public static String BUNDLE_FAX_KEY = "BUNDLE_FAX_KEY";
    public static String BUNDLE_THUMBNAIL_VIEW = "BUNDLE_THUMBNAIL_VIEW";
    public static String BUNDLE_UUID_KEY = "UUID_KEY";
    public static String BUNDLE_ENTITY_KEY = "ENTITY_KEY";
    public static String BUNDLE_URL_KEY = "BUNDLE_URL_KEY";
    public static String BUNDLE_PARAM_KEY = "PARAM_KEY";
    public static String BUNDLE_FAX_TYPE_KEY = "FAX_TYPE_KEY ";
    public static String BUNDLE_NAV_DIRECTION = "BUNDLE_NAV_DIRECTION ";

    /**
     * The list object is never replaced, only filled and cleared, and getThumbnailIndexList hands
     * out this same instance, so a change made by one caller is seen by all.
     */
    private static final ArrayList<Integer> mThumbnailIndexList = new ArrayList<>();
    public static String DIRECTION_SEND_AND_LINK = "sendAndLink";
    public static String DIRECT_LINK_AND_SCHEDULE = "linkAndSchedule";
    public static String DIRECT_LINK_DIRECTION = "directLinkPatient";

    public static boolean isRepliedFSign = false;


    /**
     * Gives the folder with a trailing slash, e.g. files dir /data/x/files gives
     * /data/x/files/.fax/, and the main PDF path then is /data/x/files/.fax/sample_pdf_file.pdf; a
     * null activity gives an empty string here and in each file-path getter.
     */
    public static String getDirectoryPath(FragmentActivity act) {
        return act != null ? act.getFilesDir().getPath() + "/." + PDF_FOLDER_NAME + "/" : "";
    }

    public static String getPdfFilePath(FragmentActivity act) {
        return act != null ? getDirectoryPath(act) + PDF_FILE_NAME + PDF_FILE_EXT : "";
    }

    public static String getPdfFilePreviewPath(FragmentActivity act) {
        return act != null ? getDirectoryPath(act) + PDF_PREVIEW_NAME + PDF_FILE_EXT : "";
    }

    public static String getModifiedPdfFilePath(FragmentActivity act) {
        return act != null ? getDirectoryPath(act) + PDF_MOD_FILE_NAME + PDF_FILE_EXT : "";
    }

    /**
     * Checks only the main PDF path, not the preview or modified file, and only that the file
     * exists, not that it parses; a null activity counts as missing.
     */
    public static boolean isPdfExists(FragmentActivity act) {
        boolean isExists = false;
        if (act != null) {
            String url = getPdfFilePath(act);
            File pdfFile = new File(url);
            isExists = pdfFile.exists();
        }
        return isExists;
    }

    /**
     * Appends each item's zero-based index without clearing first, so call clearThumbnailIndexList
     * before loading a new selection or old indexes stay in front; a list rejected by
     * Util.isValidList adds nothing.
     */
    public static void loadSelectedThumbnailIndexList(ArrayList<ThumbnailItem> selectedThumbnailItem) {
        if (Util.isValidList(selectedThumbnailItem)) {
            for (ThumbnailItem item : selectedThumbnailItem) {
                mThumbnailIndexList.add(item.getIndex());
            }
        }
    }

    public static ArrayList<Integer> getThumbnailIndexList() {
        return mThumbnailIndexList;
    }

    public static void clearThumbnailIndexList() {
        if (mThumbnailIndexList != null) {
            mThumbnailIndexList.clear();
        }
    }

    /**
     * Returns true when the file can be opened as a PDF with at least one page.
     */
    private static boolean findTextInPDF(final String pdfPath) {
        PdfReader pdfReader = null;
        boolean isValid = false;
        try {
            // A missing or unparsable file throws here and is caught below, leaving isValid false;
            // the finally block closes the reader only when this constructor succeeded.
            pdfReader = new PdfReader(pdfPath);
            if (pdfReader.getNumberOfPages() > 0) {
                isValid = true;
            }
        } catch (Exception ex) {
            // unreadable file is reported as invalid
        } finally {
            if (pdfReader != null) {
                pdfReader.close();
            }
        }
        return isValid;
    }


    public static void downloadPdfFile(final FragmentActivity act,
                                       final String fileUrl,
                                       boolean isPreview,
                                       final FileDownloadListener listened) {
        // A null activity, or a folder that cannot be created, ends the call without any listener
        // callback.
        if (act == null) return;
        String dirPath = getDirectoryPath(act);
        File dir = new File(dirPath);
        if (!dir.exists())
            if (!dir.mkdirs()) return;
        String filePath;
        if (isPreview) {
            filePath = getPdfFilePreviewPath(act);
        } else {
            filePath = getPdfFilePath(act);
        }
        final File pdfFile = new File(filePath);
        // Any old file at the target is deleted first; a failed delete is only logged and the
        // download still goes ahead.
        if (pdfFile.exists()) {
            boolean isPdfDeleted = pdfFile.delete();
            Logger.log("file deleted: " + isPdfDeleted);
        }
        // PRDownloader takes folder and file name separately, so the name is cut after the last
        // slash, e.g. .../.fax/sample_pdf_file.pdf gives sample_pdf_file.pdf.
        int index = filePath.lastIndexOf("/") + 1;
        String name = filePath.substring(index);
        Logger.log("File Download url: " + fileUrl);
        PRDownloader.download(fileUrl, dirPath, name)
                .build()
                .setOnStartOrResumeListener(() -> Logger.log("setOnStartOrResumeListener"))
                .setOnPauseListener(() -> Logger.log("setOnPauseListener"))
                .setOnCancelListener(() -> Logger.log("setOnCancelListener"))
                .setOnProgressListener(Logger::logFile)
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // A finished download is still opened as a PDF: if it has no readable
                        // pages the listener gets PDF_ERROR_MSG and a null file, otherwise a null
                        // message and the file.
                        boolean isValidPdfFile = findTextInPDF(pdfFile.getAbsolutePath());
                        if (isValidPdfFile) {
                            if (listened != null) {
                                listened.onCompleteDownLoad(null, pdfFile);
                            }
                        } else {
                            if (listened != null) {
                                listened.onCompleteDownLoad(PDF_ERROR_MSG, null);
                            }
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // A null listener or null error is dropped silently; otherwise the server
                        // error message is passed as the failure text with a null file.
                        if (listened == null || error == null) {
                            return;
                        }
                        Logger.log(error.getServerErrorMessage());
                        listened.onCompleteDownLoad(error.getServerErrorMessage(), null);
                    }

                });
    }

    /**
     * Turns each item's zero-based index into a 1-based page number joined by commas, e.g. indexes
     * 0, 1, 4 give "1,2,5"; a separator is added only once allPages passes
     * TextUtils.isValidValues, so the first number goes in bare, and an invalid list gives an
     * empty string.
     */
    public static String getAttachedPagesString(ArrayList<ThumbnailItem> selectedThumbnailItem) {
        String allPages = "";
        if (Util.isValidList(selectedThumbnailItem)) {
            for (ThumbnailItem item : selectedThumbnailItem) {
                int page = (item.getIndex() + 1);
                if (!TextUtils.isValidValues(allPages)) {
                    allPages = allPages + page;
                } else {
                    allPages = allPages + "," + page;
                }
            }
        }
        return allPages;
    }

    /**
     * The same 1-based, comma-separated page list for plain zero-based page indexes, such as the
     * pages picked for rotation. Example: 0, 2 give "1,3".
     */
    public static String getAttachedPagesString(List<Integer> pageIndexes) {
        String allPages = "";
        if (Util.isValidList(pageIndexes)) {
            for (Integer index : pageIndexes) {
                allPages = TextUtils.isValidValues(allPages) ? allPages + "," + (index + 1) : allPages + (index + 1);
            }
        }
        return allPages;
    }

    /**
     * Reverse of getAttachedPagesString: reads 1-based page numbers as strings and returns
     * zero-based indexes, e.g. "1", "3" give [0, 2]; values that come out below 1 are dropped, and
     * an invalid list gives a new empty list rather than null.
     */
    public static ArrayList<Integer> getPreSelectedIndexList(List<String> mThumbnailHashesPageIndex) {
        ArrayList<Integer> list;
        if (ListUtil.isValidList(mThumbnailHashesPageIndex)) {
            list = new ArrayList<>(mThumbnailHashesPageIndex.size());
            for (String item : mThumbnailHashesPageIndex) {
                int intValue = TextUtils.getIntegerValue(item);
                int pos = intValue - 1;
                if (pos >= 0) {
                    list.add(pos);
                }
            }
        } else {
            list = new ArrayList<>(0);
        }
        return list;
    }
}
