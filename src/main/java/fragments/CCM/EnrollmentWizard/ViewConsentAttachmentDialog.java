/*
 * Shows one consent attachment full screen. newInstance stores the file uuid and type in the
 * arguments, and onCreate reads them back. onCreateView then builds the attachment URL from them
 * and loads it into the WebView, opening a progress dialog before the load that the page-finished
 * callback closes. onStart turns the screen lock off; dismiss and onCancel each turn it back on.
 */
package fragments.CCM.EnrollmentWizard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Full-screen dialog that shows a consent attachment by uuid in a WebView; documents go through
 * the embedded document viewer, images load directly.
 */
public class ViewConsentAttachmentDialog extends DialogFragmentBase {

    /**
     * Read from the arguments in onCreate; they stay null if the dialog was created without
     * arguments.
     */
    private String mFileUUID;
    private String mFileType;

    public static ViewConsentAttachmentDialog newInstance(String fileUUID, String fileType) {
        ViewConsentAttachmentDialog dialog = new ViewConsentAttachmentDialog();
        Bundle bundle = new Bundle();
        // The keys are ViewConsentFragment's constants, and onCreate reads the values back with
        // the same constants.
        bundle.putString(ViewConsentFragment.KEY_UUID, fileUUID);
        bundle.putString(ViewConsentFragment.KEY_FILE_TYPE, fileType);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen, title-less theme is in place before the dialog
        // window is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            mFileUUID = getArguments().getString(ViewConsentFragment.KEY_UUID);
            mFileType = getArguments().getString(ViewConsentFragment.KEY_FILE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_view_consent_attachment, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.tv_header).text("Consent Attachment");
        mAQuery.id(R.id.img_cross).clicked(v -> dismiss());

        // String.format fills the template from Urls.getAttachmentUrl with the user token and then
        // the uuid, in that order. The formatted URL then goes through
        // BaseService.getTimeZoneOffSet.
        String uri = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), mFileUUID));
        // Only a file whose extension matches the document type goes through the embedded viewer;
        // any other type is loaded directly.
        if (TextUtils.getFileExtension(mFileType).equalsIgnoreCase(Constants.FILE_TYPE_DOCUMENT)) {
            // The attachment URL becomes a query value of the viewer URL, so its ? and & are
            // percent-encoded; otherwise they would split the viewer's own query. For example,
            // a?t=x&id=y becomes a%3Ft=x%26id=y.
            uri = "https://docs.google.com/gview?embedded=true&url=" + uri.replace("&", "%26").replace("?", "%3F");
        }
        WebView webView = mAQuery.id(R.id.pdfWebView).getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // Built-in zoom lets the user zoom in, while the wide viewport with overview mode first
        // fits the page to the screen width.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The progress dialog opened below is closed only from onPageFinished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ServiceProgressDialog.dismissDialog();
            }
        });
        // Shown before loadUrl, so it is already open when the page-finished callback closes it.
        ServiceProgressDialog.showDialog(getActivity());
        webView.loadUrl(uri);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
        // The screen lock stays off while the dialog is visible; dismiss and onCancel each
        // re-enable it, so both ways of closing restore it.
        LockScreen.disableLock(getActivity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LockScreen.enableLock(getActivity());
    }
}
