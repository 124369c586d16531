/*
 * Shows a consent attachment inside a WebView. newInstance packs the file UUID and type into the
 * argument bundle, and onCreate reads them back. onViewCreated binds the views, shows a progress
 * dialog, builds the attachment URL from the user token and UUID, and hands it to
 * loadPdfInWebView. Files whose extension matches the document type are wrapped in the Google Docs
 * embedded viewer URL, and other types load directly. The progress dialog opens when a page starts
 * and closes when loading reaches 100 percent or an error is reported.
 */
package fragments.CCM.EnrollmentWizard;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fragments.BaseFragment;

import java.io.File;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;

public class ViewConsentFragment extends BaseFragment implements OnPageChangeListener {


    /**
     * Argument key under which newInstance stores the attachment UUID that onCreate reads back.
     */
    public static final String KEY_UUID = "fileUUIDKey";
    // Key for get FileType from bundle
    public static final String KEY_FILE_TYPE = "fileTypeKey";
    private PDFView mPdfViewer;
    private WebView mWebView;
    // FileUUID
    public String mFileUUID = "";
    // FileType for enable Word pdf view in webView
    public String mFileType = "";
    // Save Pdf page Number for multi page pdf file.
    private int pageNumber;

    /**
     * Both values go into the argument bundle so they outlive fragment recreation and are
     * available in onCreate.
     */
    public static ViewConsentFragment newInstance(String fileUUID, String fileType) {
        ViewConsentFragment fragment = new ViewConsentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_UUID, fileUUID);
        bundle.putString(KEY_FILE_TYPE, fileType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does. The empty-string defaults are
        // overwritten here, and Bundle.getString gives null when a key is absent.
        mFileUUID = getArguments().getString(KEY_UUID);
        mFileType = getArguments().getString(KEY_FILE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are resolved from the inflated layout through AQuery. mAQuery and mSelectedPatient
        // are fields declared outside this class.
        mAQuery = new AQuery(getActivity(), view);
        mPdfViewer = (PDFView) mAQuery.id(R.id.pdfView).getView();
        mWebView = mAQuery.id(R.id.pdfWebView).getWebView();
        // This dialog is closed by MyChromeClient at 100 percent progress or by onReceivedError.
        ServiceProgressDialog.showDialog(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The URL template is filled with the user token first and the file UUID second. The
        // result is then passed through BaseService.getTimeZoneOffSet, whose return value replaces
        // it.
        String uri = String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), mFileUUID);
        uri = BaseService.getTimeZoneOffSet(uri);
        Logger.log("PDF File Url ::" + uri);
        loadPdfInWebView(uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart so it is applied again each time the fragment becomes
        // visible, using the patient captured in onViewCreated.
        setActionBarTitle("Consent Attachment", mSelectedPatient, false);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Save PageNumber
        pageNumber = page;
    }

    /**
     * Method for load pdf file from the Url.
     */
    private void downloadPdfFile() {
        String dir = getActivity().getFilesDir().getPath() + "/Fax/";
        File permissionFile = new File(dir);
        if (!permissionFile.exists()) {
            permissionFile.mkdir();
        }

        String imageUrl = dir + "sample_fax_id.pdf";
        Logger.log("IM contacts loader File Path: " + imageUrl);
        final File profileImageFile = new File(imageUrl);
        if (profileImageFile.exists()) {
            mPdfViewer.fromFile(profileImageFile).defaultPage(1).load();
        } else {
            String pdfUrl = "http://dev.example/files/recurring.pdf";
            Logger.log("PDF loader url: " + pdfUrl);
            Ion.with(getActivity())
                    .load(pdfUrl)
                    .write(profileImageFile)
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            if (e == null && file != null) {
                                mPdfViewer.fromFile(file).defaultPage(1).load();
                            }
                        }
                    });
        }
    }

    /**
     * Method for load pdf in WebView
     */
    private void loadPdfInWebView(String uri) {
        // Only the extension of mFileType is compared, ignoring case, with the document-type
        // constant.
        String fileType = TextUtils.getFileExtension(mFileType);
        if (fileType.equalsIgnoreCase(Constants.FILE_TYPE_DOCUMENT)) {
            // The attachment URL becomes the value of the viewer's url parameter, so its own & and
            // ? are percent-encoded to keep them from splitting the outer query. For example,
            // host/f?t=1&u=2 becomes host/f%3Ft=1%26u=2.
            uri = uri.replace("&", "%26");
            uri = uri.replace("?", "%3F");
            uri = "https://docs.google.com/gview?embedded=true&url=" + uri;
        }
        Logger.log("LoadWebView: " + uri);
        // JavaScript and DOM storage are enabled for the loaded page. Overview mode with a wide
        // viewport fits the page to the screen width, and the built-in controls allow pinch zoom.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, hence the SDK check.
        if (Build.VERSION.SDK_INT >= 16) {
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(uri);
        MyChromeClient myChromeClient = new MyChromeClient();
        mWebView.setWebChromeClient(myChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including pages reached through links, shows the progress
                // dialog again.
                ServiceProgressDialog.showDialog(getActivity());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error closes the dialog so it does not stay on screen after a failed load.
                ServiceProgressDialog.dismissDialog();
            }

        });
    }

    /**
     * Watches progress only: the dialog is dismissed at exactly 100, and intermediate values are
     * ignored.
     */
    public class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progress == 100) {
                ServiceProgressDialog.dismissDialog();
            }
        }
    }
}
