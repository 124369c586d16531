/*
 * Shows a web page for a link stored in the fragment arguments. It sets up a web view with
 * JavaScript, DOM storage, pinch zoom without on-screen buttons, and wide-viewport pages fitted to
 * the screen. The view loads getPageUrl applied to the stored link, and subclasses override that
 * method to wrap the link. A progress dialog appears when a page starts and is dismissed when it
 * finishes, fails, or when the view is destroyed.
 */
package fragments.Documents;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Opens the web link attached to a document in a web view.
 */
public class DocumentUrlViewFragment extends BaseFragment {

    private static final String URL_KEY = "url";

    public static DocumentUrlViewFragment getInstance(String url) {
        DocumentUrlViewFragment fragment = new DocumentUrlViewFragment();
        fragment.setArguments(getUrlArgs(url));
        return fragment;
    }

    /**
     * Protected and static so subclass factories build the same arguments, which keeps the URL_KEY
     * lookup in onCreateView working for them.
     */
    protected static Bundle getUrlArgs(String url) {
        Bundle args = new Bundle();
        args.putString(URL_KEY, url);
        return args;
    }

    /**
     * The address the web view loads for the given link.
     */
    protected String getPageUrl(String url) {
        // Returns the link unchanged; subclasses override this to load a different address.
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_openurl, container, false);
        mAQuery = new AQuery(getAct(), view);
        WebView webView = mAQuery.id(R.id.openLinkWebView).getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // onPageStarted fires for each navigation, so the dialog can be shown more than once while
        // one link loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ServiceProgressDialog.showDialog(getAct());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ServiceProgressDialog.dismissDialog();
            }

            // Dismisses the dialog so it does not stay up when loading fails.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServiceProgressDialog.dismissDialog();
            }
        });
        webView.loadUrl(getPageUrl(getArgStr(URL_KEY)));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog that is still showing if the user leaves before the page has finished
        // loading.
        ServiceProgressDialog.dismissDialog();
        super.onDestroyView();
    }
}
