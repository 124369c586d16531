/*
 * Shows either a remote page or a passed HTML string in a WebView, with optional print and
 * referral actions in the options menu. onCreate reads the factory arguments, and onCreateView
 * picks HTML mode when an HTML string is present, otherwise URL mode. In URL mode, directions
 * accepted by ReferralUtil.isFromRefTCMPrvNote swap the passed URL for a generated CCD URL unless
 * an attachment URL was given. The WebViewClient keeps mIsPageLoaded in step with the progress
 * dialog, and printing waits for that flag. Back presses and menu actions pop the back stack to a
 * target chosen from the direction string, and referral actions record receipts and save through
 * ReferralUtil's shared state.
 */
package fragments.FeedOrders;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Referral.AddReferralsFragment;
import fragments.Referral.ReferralUtil;
import fragments.Referral.ReferralsEMessageFragment;
import fragments.Referral.model.AddReferralsModel;
import fragments.Referral.model.ReferralCCResponseModel;
import fragments.eRx.ImportMedicationFromDictation.ImportedMedListFragment;
import fragments.encounter.EncounterUtil;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;

public class OpenUrlFragment extends BaseFragment
{

    private static final String PRINT_OPTION_KEY = "print_option_key";
    private static final String REF_OPTION_KEY = "referral_option_key";
    /**
     * Encoding and MIME type are used only by loadWebViewFHtml when it hands the HTML string to
     * the WebView.
     */
    private static final String ENCODING = "UTF-8";
    private static final String MIME_TYPE = "text/html";
    private WebView mWebview;
    /**
     * mUrl holds the argument URL at first, but getRefCCDFileUrl overwrites it with each generated
     * view or download URL.
     */
    private String mUrl, mHtmlStr;
    private String mNavigationDirection;
    private boolean mShowPrintOption;

    private MenuItem mMenuPrint, mMenuDownload, mMenuSave, mMenuEMsg;
    /**
     * Gates printing: it is false while a page loads and true once loading finishes, fails, or the
     * HTML string is handed over.
     */
    private boolean mIsPageLoaded;
    private boolean mRefOpt;

    /**
     * URL-mode factory; it stores no HTML under "key", and the referral flag is stored only here.
     */
    public static OpenUrlFragment newInstance(String direction, String url, boolean showPrintOption, boolean showRefOpt)
    {
        OpenUrlFragment fragment = new OpenUrlFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean(PRINT_OPTION_KEY, showPrintOption);
        args.putBoolean(REF_OPTION_KEY, showRefOpt);
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * HTML-mode factory; it stores no "url" and no referral flag.
     */
    public static OpenUrlFragment newInstanceFHtml(String direction, String htmlStr, boolean showPrintOption)
    {
        OpenUrlFragment fragment = new OpenUrlFragment();
        Bundle args = new Bundle();
        args.putString("key", htmlStr);
        args.putBoolean(PRINT_OPTION_KEY, showPrintOption);
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * True when a usable URL came in the arguments, marking a referral attachment as opposed to a
     * CCD URL built by getRefCCDFileUrl.
     */
    private boolean mIsFromRefAttachment = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Taken from the global AppData selection; the title and the referral save calls read this
        // patient.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // When the arguments are not valid, every field keeps its default, so the fragment falls
        // into URL mode with no options.
        if (isValidArgs())
        {
            mNavigationDirection = getArgDirStr();
            mUrl = getArgStr("url");
            mIsFromRefAttachment = TextUtils.isTextValid(mUrl);
            mShowPrintOption = getArgBool(PRINT_OPTION_KEY);
            mRefOpt = getArgBool(REF_OPTION_KEY);
            mHtmlStr = getArgStr("key");
        }

        Logger.log("Order Web URL ====== " + mUrl);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_openurl, container, false);
        mAQuery = new AQuery(getAct(), view);
        mWebview = mAQuery.id(R.id.openLinkWebView).getWebView();

        // Without this call Android never runs onCreateOptionsMenu, so the referral items also
        // need the print flag to be set.
        if (mShowPrintOption) setHasOptionsMenu(true);
        // An HTML string takes precedence, so a fragment given both an HTML string and a URL
        // renders the HTML.
        if (TextUtils.isTextValid(mHtmlStr))
        {
            loadWebViewFHtml();
        } else
        {
            LoadWebView();
        }

        return view;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // The title is set only in URL mode for referral directions with a patient; for an
        // attachment the second call replaces the CCD title with the file name.
        if (!TextUtils.isTextValid(mHtmlStr) && isValidAct() && ReferralUtil.isFromRefTCMPrvNote(mNavigationDirection)
                && mSelectedPatient != null)
        {
            setTitleBarBelowText("CCD" + DASH + mSelectedPatient.getPatientFullName());
            if (mIsFromRefAttachment) setTitleBarBelowText(ReferralUtil.FILE_NAME);
        }

        // The listener is static on BaseActivity; onResume sets it again and onDestroyView clears
        // it, so back presses reach this fragment only while its view exists.
        BaseActivity.setOnCustomBackPressListener(this);
        NavToolBar.getInstance().hideTopMenuButton();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        BaseActivity.setOnCustomBackPressListener(this);
    }

    /**
     * JavaScript, zoom (without on-screen controls), overview fitting, DOM storage and
     * file/content access are enabled, while file URLs may not reach other files or origins.
     */
    private void LoadWebView()
    {
        Logger.log("LoadWebView: " + mUrl);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setAllowContentAccess(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setDomStorageEnabled(true);

        // A passed attachment URL loads as-is. Other referral directions load the generated CCD
        // view URL, and all remaining directions load the passed URL.
        if (ReferralUtil.isFromRefTCMPrvNote(mNavigationDirection) && mIsFromRefAttachment)
        {
            mWebview.loadUrl(mUrl);
        } else
        {
            String url = ReferralUtil.isFromRefTCMPrvNote(mNavigationDirection) ? getRefCCDFileUrl(false) : mUrl;
            mWebview.loadUrl(url);
        }

        // The Chrome client also dismisses the progress dialog at 100% progress, in addition to
        // onPageFinished.
        MyChromeClient client = new MyChromeClient();
        mWebview.setWebChromeClient(client);

        mWebview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The link is loaded in this same WebView and the flag is reset, so printing waits
                // for the new page's onPageFinished.
                view.loadUrl(url);
                mIsPageLoaded = false;
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Show loader on url load
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                ServiceProgressDialog.showDialog(getAct());
                mIsPageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                ServiceProgressDialog.dismissDialog();
                mIsPageLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Setting the flag on error as well keeps the print action from staying blocked;
                // it then prints whatever the view shows.
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServiceProgressDialog.dismissDialog();
                mIsPageLoaded = true;
            }

        });
    }

    @Override
    public void onCustomBackPress()
    {
        // With the print option on, the destination depends on the mode and direction, checked in
        // this order: HTML mode, "directReviewScreen", referral or patient-pager directions,
        // "approveAndPrint", provider note, then the patient pager. The pro-note check, where
        // present, can take over first.
        if (mShowPrintOption)
        {
            if (TextUtils.isTextValid(mHtmlStr))
            {
                if (handleForProNote()) return;
                // The toast text is the direction string itself.
                showToast(mNavigationDirection);
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);

            } else if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "directReviewScreen"))
            {
                if (handleForProNote()) return;
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);

            } else if (ReferralUtil.isFromRefTCM(mNavigationDirection) || PatientUtil.isDirectionPatientPager(mNavigationDirection))
            {
                // The static fromCCD flag is set before returning so that AddReferralsFragment can
                // tell it came back from the CCD view.
                ReferralUtil.fromCCD = true;
                Util.popupUntilPassingFragment(getAct(), AddReferralsFragment.class.getName());
            } else if (TextUtils.areTwoStringEqual(mNavigationDirection, "approveAndPrint"))
            {
                if (handleForProNote()) return;
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            } else if (EncounterUtil.isFromProviderNote(mNavigationDirection))
            {
                // Marks the approval as done before returning to the imported-medication screen.
                ERXUtils.isPerformedApprove = true;
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_IMPORT_MED);
            } else
            {
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            }
        }

        else
        {
            if (handleForProNote()) return;
            // Without the print option, the base class handles the back press unless the pro-note
            // case takes over.
            super.onCustomBackPress();
        }


    }


    /**
     * Returns true after popping back to ImportedMedListFragment, but only when an encounter id is
     * set and that fragment is on the stack. Callers return at once, so no second navigation
     * happens.
     */
    private boolean handleForProNote()
    {
        if (!EncounterUtil.encounterId.isEmpty() && Util.isFragInStack(getAct(), ImportedMedListFragment.class.getName()))
        {
            ERXUtils.isPerformedApprove = true;
            Util.popupUntilPassingFragment(getAct(), ImportedMedListFragment.class.getName());
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView()
    {
        BaseActivity.setOnCustomBackPressListener(null);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first keeps items inflated by other menus from showing beside this menu.
        menu.clear();
        inflater.inflate(R.menu.url_activity_menu, menu);
        mMenuPrint = menu.findItem(R.id.action_print);


        // The referral items are looked up only under this flag, so their fields stay null
        // otherwise; onPrepareOptionsMenu reads them under the same flag.
        if (mRefOpt)
        {
            mMenuSave = menu.findItem(R.id.action_save);
            mMenuSave.setVisible(true);
            mMenuDownload = menu.findItem(R.id.action_download);
            mMenuDownload.setVisible(true);
            mMenuEMsg = menu.findItem(R.id.action_e_msg);
            mMenuEMsg.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_print:
                // In URL mode for referral directions, printing first records a "print" CCD action
                // and a receipt and saves the referral. The print job then starts in every case.
                if (!TextUtils.isTextValid(mHtmlStr) && ReferralUtil.isFromRefTCMPrvNote(mNavigationDirection))
                {
                    ReferralUtil.addCCDActions("Print".toLowerCase(), NONE);
                    ReferralUtil.addReceiptRecord(mIsFromRefAttachment, mNavigationDirection);
                    ReferralUtil.getInstance().callSaveReferrals(getAct(), mSelectedPatient.pid, mNavigationDirection, null);
                }

                createWebPrintJob(mWebview);
                return true;

            case R.id.action_download:
                // Blocked only when both the referral id and the reason are invalid. For example,
                // an invalid id with reason "abc" still proceeds to the download.
                if (!AddReferralsModel.getInstance().isValidId() && !TextUtils.isTextValid(AddReferralsModel.getInstance().reason))
                {
                    String msg = "Fill all mandatory fields for Referral before performing any action on Summary of Care";
                    showToast(msg);
                } else
                {
                    // The dialog cannot be cancelled; the download callback in downloadCCDFile
                    // dismisses it.
                    ServiceProgressDialog.showDialogNotCancelable(getAct());
                    downloadCCDFile();
                }
                return true;

            case R.id.action_save:
                // Saving records no CCD action. After the save completes, the callback pops back
                // to AddReferralsFragment.
                ReferralUtil.addCCDActions(NONE, NONE);
                ReferralUtil.addReceiptRecord(mIsFromRefAttachment, mNavigationDirection);
                ReferralUtil.getInstance().callSaveReferrals(getAct(), mSelectedPatient.pid, mNavigationDirection,
                        () -> Util.popupUntilPassingFragment(getAct(), AddReferralsFragment.class.getName()));
                return true;

            case R.id.action_e_msg:
                // An e-message needs a valid referral reason; the receipt is recorded before the
                // message screen replaces this one.
                if (AddReferralsModel.getInstance().isValidReason())
                {
                    ReferralUtil.addReceiptRecord(mIsFromRefAttachment, mNavigationDirection);
                    BaseActivity.replaceFragmentByTag(getAct(), ReferralsEMessageFragment.newInstance(mNavigationDirection));
                } else
                {
                    String msg = "Fill all mandatory fields for Referral before performing any action on Summary of Care";
                    showToast(msg);
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        if (mShowPrintOption)
        {
            // Print visibility follows the print flag on every menu refresh.
            if (mMenuPrint != null) mMenuPrint.setVisible(true);
        } else if (mMenuPrint != null) mMenuPrint.setVisible(false);

        // Referral option
        if (mRefOpt)
        {
            // All referral items are hidden first, and only referral directions turn them back on
            // through ReferralUtil's rules. Save stays hidden for attachments even when
            // showSaveButton allows it.
            mMenuSave.setVisible(false);
            mMenuDownload.setVisible(false);
            mMenuEMsg.setVisible(false);
            if (ReferralUtil.isFromRefTCMPrvNote(mNavigationDirection))
            {
                mMenuDownload.setVisible(ReferralUtil.showPrintDownloadOption());
                mMenuPrint.setVisible(ReferralUtil.showPrintDownloadOption());
                if (ReferralUtil.showSaveButton()) mMenuSave.setVisible(!mIsFromRefAttachment);
                mMenuEMsg.setVisible(ReferralUtil.showEMsgButton());
            }
        }
    }


    private void createWebPrintJob(WebView webView)
    {

        // Printing before the page has loaded only shows a "Loading..." toast.
        if (webView != null && mIsPageLoaded)
        {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getAct()
                    .getSystemService(Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(
                    "Medication - " + DateTimeUtil.getCurrentDate(true));

            // Create a print job with name and adapter instance
            if (printManager != null)
            {
                String jobName = "Document Print";
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }

        } else
        {
            ToastUtil.getInstance().showToastMsg(getAct(), "Loading...");
        }
    }


    /**
     * Builds the CCD URL for viewing or, when isDownload is true, for downloading. When the
     * response model has no UUID it uses ReferralUtil.FILE_UUID, and it stores the result in mUrl
     * as well as returning it.
     */
    private String getRefCCDFileUrl(boolean isDownload)
    {
        String fileId = ReferralCCResponseModel.getInstance().getRefCcdUuid();
        if (!TextUtils.isTextValid(fileId))
        {
            fileId = ReferralUtil.FILE_UUID;
        }

        mUrl = isDownload ? Urls.downloadCCDFile() : Urls.getAttachmentUrl();

        // The template from Urls is formatted with the user token first and the file id second,
        // then passed through BaseService.getTimeZoneOffSet.
        mUrl = String.format(mUrl, AppData.getUserToken(), fileId);
        mUrl = BaseService.getTimeZoneOffSet(mUrl);
        return mUrl;
    }


    private void downloadCCDFile()
    {
        // The download URL replaces mUrl. When the file arrives, the callback dismisses the
        // dialog, records a "download" action and a receipt, saves, and pops back to
        // AddReferralsFragment.
        String ccdLink = getRefCCDFileUrl(true);
        ReferralUtil.downloadPdfFile(getAct(), ccdLink, (path, file) ->
        {
            ServiceProgressDialog.dismissDialog();
            ReferralUtil.addCCDActions("download", NONE);
            ReferralUtil.addReceiptRecord(mIsFromRefAttachment, mNavigationDirection);
            ReferralUtil.getInstance().callSaveReferrals(getAct(), mSelectedPatient.pid, mNavigationDirection,
                    () -> Util.popupUntilPassingFragment(getAct(), AddReferralsFragment.class.getName()));
        });
    }


    ////// Handling for HTML ///////////////////

    private void loadWebViewFHtml()
    {
        // No WebViewClient is set in HTML mode, so the flag is set right after handing over the
        // data, and printing may start before rendering completes.
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.loadDataWithBaseURL(NONE, mHtmlStr, MIME_TYPE, ENCODING, NONE);
        mIsPageLoaded = true;
    }


    /**
     * Static, so it holds no reference to the fragment; it only closes the shared progress dialog
     * once progress reaches 100.
     */
    public static class MyChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (newProgress == 100)
            {
                ServiceProgressDialog.dismissDialog();
            }
        }
    }


}
