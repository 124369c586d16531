/*
 * Shows one document inside an embedded WebView and builds an options menu for reviews and sharing
 * based on the navigation direction. newInstance puts the id, URL, direction and an optional MIME
 * type into the arguments, and onCreate reads them into fields. onViewCreated shows a progress
 * dialog and then calls setUpTempClient, which builds the attachment URL and starts the load. The
 * WebViewClient closes the dialog when the page finishes or fails. A passed document URL is shown
 * as a tappable link that opens DocumentUrlViewFragment. On back press, the shared
 * ShareDocumentModel selection is cleared when the fragment was opened from the CCM documents menu
 * or the global menu.
 */
package fragments.Documents;

import activities.BaseActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import fragments.BaseFragment;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.Documents.models.DocReviewsModel;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.utils.FaxUtil;
import fragments.NuanceCommentsFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.encounter.EncounterUtil;

import im.delight.android.webview.AdvancedWebView;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.GlobalMenuUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;

public class DocumentDetailsFragment extends BaseFragment implements OnPageChangeListener {

    /**
     * Filled from the arguments and formatted into the attachment URL. It stays null if no id was
     * passed.
     */
    private String mSelectedId;
    private String mDirection = "";
    private String mDocUrl = "";
    /**
     * Bundle.getString with a default returns the empty string for both a missing and a null
     * value, so contains can be called on this without a null check.
     */
    private String mimeType = "";

    private static String DOCUMENT_ID_KEY = "documentIdKey";
    private static String BUNDLE_DOC_URL_KEY = "BUNDLE_DOC_URL_KEY";
    private static String BUNDLE_DOC_MIME = "BUNDLE_DOC_MIME";

    private TextView tvDocUrl;
    private AdvancedWebView mWebView;
    private int pageNumber;

    public DocumentDetailsFragment() {
    }

    /**
     * This form stores no MIME type, so mimeType stays empty and the document is always routed
     * through the Google Docs viewer.
     */
    public static DocumentDetailsFragment newInstance(String id, String url, String direction) {
        DocumentDetailsFragment fragment = new DocumentDetailsFragment();
        fragment.setArguments(getDefaultArgs(id, url, direction));
        return fragment;
    }

    public static DocumentDetailsFragment newInstance(String id, String url, String direction, String mime) {
        DocumentDetailsFragment fragment = new DocumentDetailsFragment();
        Bundle bundle = getDefaultArgs(id, url, direction);
        bundle.putString(BUNDLE_DOC_MIME, mime);
        fragment.setArguments(bundle);
        return fragment;
    }

    private static Bundle getDefaultArgs(String id, String url, String direction) {
        Bundle bundle = new Bundle();
        bundle.putString(DOCUMENT_ID_KEY, id);
        bundle.putString(BUNDLE_DOC_URL_KEY, url);
        // The direction uses the literal key "direction_key", which onCreate reads back and
        // DocumentsParentFragment also uses.
        bundle.putString("direction_key", direction);
        return bundle;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments, so opening from an excluded direction leaves the
        // menu empty.
        menu.clear();
        // The document menu is inflated only when the fragment was not opened from task-and-alert,
        // direct messages, provider notes or chat.
        if (!TaskAndAlertUtil.isDirectionTaskAndAlert(mDirection) && !DMessageUtil.isFromDMessage(mDirection) &&
                !TextUtils.areTwoStrEqIgnore(mDirection, "direction_direct_messages") && !EncounterUtil.isFromProviderNote(mDirection) && !TextUtils.areTwoStrEqIgnore(mDirection, "direction_chat")) {
            inflater.inflate(R.menu.doc_detail_menu, menu);
            MenuItem menuItemReview = menu.findItem(R.id.ic_action_doc_reviews);
            MenuItem menuItemAddReview = menu.findItem(R.id.ic_action_doc_add_review);
            MenuItem menuItemShare = menu.findItem(R.id.ic_action_share_doc);

            // Both review items start hidden. Task-and-alert directions are already excluded by
            // the outer check, so they become visible only for the CCM documents menu or the
            // global menu.
            if(menuItemReview != null && menuItemAddReview != null){
                menuItemReview.setVisible(false);
                menuItemAddReview.setVisible(false);
                if (CCMUtils.isFromDOCCCMMenu(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection) || TaskAndAlertUtil.isDirectionTaskAndAlert(mDirection)) {
                    menuItemReview.setVisible(true);
                    menuItemAddReview.setVisible(true);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.ic_action_doc_add_review:
                BaseActivity.replaceFragmentByTag(getAct(), NuanceCommentsFragment.getInstance(
                        "Review Comments", "", NuanceUtil.NuanceEnum.DOC_REIVEWS_COMMENTS));
                break;

            case R.id.ic_action_doc_reviews:
                // Clears the old reviews before the list opens, because DocReviewsListFragment
                // first draws whatever the singleton holds. The id comes from DocumentsUtil, not
                // from mSelectedId.
                DocReviewsModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(getAct(), DocReviewsListFragment.getInstance(
                        DocumentsUtil.getInstance().getSelectedDocId()));

                break;

            case R.id.ic_action_share_doc:
                // Sets the shared flag before starting the fax compose flow.
                ShareDocumentModel.getInstance().documentShared =  true;
                FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
                break;

        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSelectedId = getArguments().getString(DOCUMENT_ID_KEY);
            mDirection = getArguments().getString("direction_key", "");
            mDocUrl = getArguments().getString(BUNDLE_DOC_URL_KEY, "");
            mimeType = getArguments().getString(BUNDLE_DOC_MIME, "");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_documentdetail, container, false);
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Keeps this fragment instance across configuration changes, together with the loaded
        // arguments.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), rootView);
        tvDocUrl = mAQuery.id(R.id.tv_doc_url).getTextView();

        mWebView = (AdvancedWebView) mAQuery.id(R.id.tempWebView).getView();

        // The dialog is shown before the load starts and is closed only in onPageFinished or
        // onReceivedError.
        ServiceProgressDialog.showDialog(getActivity());

        setUpTempClient();
        setDocUrlView();
    }

    private void setDocUrlView() {
        // The link row stays in its layout state unless a URL was passed.
        if (TextUtils.isValidValues(mDocUrl)) {
            mAQuery.id(R.id.ll_doc_url).visible();
            tvDocUrl.setText(mDocUrl);

            tvDocUrl.setOnClickListener(view -> {
                if (isValidAct()) {
                    mDocUrl += DMessageUtil.getDirectFilterParam(mDirection);
                    BaseActivity.replaceFragmentByTag(getAct(), DocumentUrlViewFragment.getInstance(mDocUrl));
                }
            });
        }
    }

    private void setUpTempClient() {

        // Formats the attachment URL template with the user token and document id, adds the
        // direct-message filter parameter, and then applies the time zone offset.
        String url = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), mSelectedId)
                + DMessageUtil.getDirectFilterParam(mDirection));
        Logger.log("Url_mime : " + mimeType);

        // Non-image documents are shown through the Google Docs viewer
        if (!mimeType.contains(Constants.IMAGE)) {
            // The whole attachment URL is encoded so it travels intact as the url query parameter
            // of the viewer.
            url = "https://drive.google.com/gview?embedded=true&url="
                    + BaseService.encodeUrlString(url);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Built-in zoom, overview mode and a wide viewport let a full page fit the screen and
        // still be zoomed.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ServiceProgressDialog.dismissDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServiceProgressDialog.dismissDialog();
            }
        });

        // Loading starts only after the client is set, so this load gets the finish and error
        // callbacks.
        mWebView.loadUrl(url);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the top menu button every time the fragment becomes visible.
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Records the page reported through the PDF view's page change listener.
        pageNumber = page;
    }

    @Override
    public void onCustomBackPress() {
        // Clears the shared selection only when the direction is non-empty, comes from the CCM
        // documents or global menu, and both list checks pass. Normal back handling follows in
        // every case.
        if (TextUtils.isValidValues(mDirection) && (CCMUtils.isFromDOCCCMMenu(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection)) &&
                ListUtil.isValidArrayList(ShareDocumentModel.getInstance().selectedDocList) && ShareDocumentModel.getInstance().isValidList()) {
            ShareDocumentModel.getInstance().selectedDocList.clear();
        }
        super.onCustomBackPress();
    }
}
