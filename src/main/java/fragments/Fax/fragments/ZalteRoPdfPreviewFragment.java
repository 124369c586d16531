/*
 * Downloads a PDF by file uuid, or an ACOG report for ACOG directions, and shows it in an embedded
 * native PDF viewer wrapped by ZalteroEditorUtil. The direction string from the arguments decides
 * almost everything: which URL is built, the action bar title, which menu items appear, and
 * whether the top menu button is hidden on entry or shown again on back. The viewer is only set up
 * after the download succeeds, and every fragment lifecycle callback and activity result is
 * forwarded to ZalteroEditorUtil while the activity is valid. Menu actions open document reviews,
 * add a review comment, print the PDF layout, or start a fax compose for sharing.
 */
package fragments.Fax.fragments;

import activities.BaseActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.BaseFragment;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Case.CaseUtil;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.Documents.DocReviewsListFragment;
import fragments.Documents.DocumentUrlViewFragment;
import fragments.Documents.DocumentsUtil;
import fragments.Documents.models.DocReviewsModel;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.NuanceCommentsFragment;
import fragments.OBGynae.OBGynaeUtil;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.encounter.EncounterUtil;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.GlobalMenuUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.progressDialog.ServiceProgressDialog;

public class ZalteRoPdfPreviewFragment extends BaseFragment {

    /**
     * Argument key for the optional title; an empty title falls back to "eFax Document" in
     * onStart.
     */
    public static final String BUNDLE_TITLE_KEY = "bundle_title_key";

    private LinearLayout mainPdfView;
    private MenuItem mDocReviewsMenuItem;
    private MenuItem mDocAddReviewMenuItem;
    private MenuItem mPrintMenu;

    private String mDirection;
    private String uuid;
    private String mDocUrl;
    private String mTitleText;
    private TextView tvDocUrl;
    private MenuItem mShareMenuItem;
    /**
     * When true, only the print item is shown and the direction-based menu clearing is skipped.
     */
    private boolean mForcePrintOptOnly;

    /**
     * The direction is stored under "pdfDirectKey", which onCreate reads back; the URL key is read
     * with an empty default.
     */
    public static ZalteRoPdfPreviewFragment newInstance(String navDir, String fileUid, String docUrl, String titleText) {
        ZalteRoPdfPreviewFragment zalteRoPdfFragment = new ZalteRoPdfPreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ZalteRoUtils.BUNDLE_UUID_KEY, fileUid);
        arguments.putString(ZalteRoUtils.BUNDLE_URL_KEY, docUrl);
        arguments.putString("pdfDirectKey", navDir);
        arguments.putString(BUNDLE_TITLE_KEY, titleText);
        zalteRoPdfFragment.setArguments(arguments);
        return zalteRoPdfFragment;
    }


    private ZalteRoPdfPreviewFragment() {
    }

    static {
        // Runs once when the class is first initialised, so the native library is loaded before
        // any instance or ZalteroEditorUtil call in this class. A load failure shows up as an error
        // at class initialisation.
        System.loadLibrary("rdk");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // The letter direction always gets an empty menu, even when print-only is forced.
        if (TextUtils.areTwoStrEqIgnore(mDirection, "LetterDirection")) {
            return;
        }
        // Directions listed in isMenuClearRequired get no menu unless print-only is forced.
        if (!mForcePrintOptOnly && isMenuClearRequired()) return;
        inflater.inflate(R.menu.zaltero_pdf_preview_menu, menu);
        mShareMenuItem = menu.findItem(R.id.ic_action_share_doc);
        mDocReviewsMenuItem = menu.findItem(R.id.ic_action_doc_reviews);
        mDocAddReviewMenuItem = menu.findItem(R.id.ic_action_doc_add_review);
        mPrintMenu = menu.findItem(R.id.ic_action_print);
        if (mShareMenuItem != null) {
            mShareMenuItem.setVisible(false);
            // Share is offered for document CCM-menu or global-menu directions only while
            // ShareDocumentModel allows sharing; every other direction gets it only for the
            // immunization directions.
            if ((CCMUtils.isFromDOCCCMMenu(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection)) &&
                    ShareDocumentModel.getInstance().canShare) {
                mShareMenuItem.setVisible(true);
            } else {
                mShareMenuItem.setVisible(ImmunizationUtil.isDirectionImmunization(mDirection) ||
                        ImmunizationUtil.isDirectionChartsImmunization(mDirection));
            }
        }
        if (mDocReviewsMenuItem != null && mDocAddReviewMenuItem != null) {
            mDocReviewsMenuItem.setVisible(false);
            mDocReviewsMenuItem.setVisible(false);
            // Review items appear for document CCM-menu, global-menu and task-and-alert
            // directions.
            if (CCMUtils.isFromDOCCCMMenu(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection) ||
                    TaskAndAlertUtil.isDirectionTaskAndAlert(mDirection)) {
                mDocReviewsMenuItem.setVisible(true);
                mDocAddReviewMenuItem.setVisible(true);
            }
        }
        // Applied last so it overrides the visibility chosen above.
        if (mForcePrintOptOnly) {
            mPrintMenu.setVisible(true);
            mDocAddReviewMenuItem.setVisible(false);
            mDocReviewsMenuItem.setVisible(false);
            mShareMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reviews and share items return true here; add-review and print break out and still
        // reach the superclass call.
        switch (item.getItemId()) {
            case R.id.ic_action_doc_reviews:
                DocReviewsModel.getInstance().onClearData();
                pushScreen(DocReviewsListFragment.getInstance(DocumentsUtil.getInstance().getSelectedDocId()));
                return true;

            case R.id.ic_action_doc_add_review:
                pushScreen(NuanceCommentsFragment.getInstance("Review Comments", "",
                        NuanceUtil.NuanceEnum.DOC_REIVEWS_COMMENTS));
                break;

            case R.id.ic_action_print:
                Util.creatLinearVPrintJob(mainPdfView);
                break;

            // Immunization directions clear the fax attachment list and pass this file's uuid and
            // direction; other directions mark the document as shared and pass NONE for both.
            case R.id.ic_action_share_doc:
                ShareDocumentModel.getInstance().documentShared = false;
                if (ImmunizationUtil.isDirectionImmunization(mDirection) || ImmunizationUtil.isDirectionChartsImmunization(mDirection)) {
                    SendFaxFragment.mAttachmentList.clear();
                    FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, uuid, mDirection);
                } else {
                    ShareDocumentModel.getInstance().documentShared = true;
                    FaxUtil.invokeSendFax(getAct(), "COMPOSE", null, NONE, NONE);
                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The editor is told about creation before the arguments are read, independent of whether
        // any arguments exist.
        ZalteroEditorUtil.getInstance().onCreate();
        if (getArguments() != null) {
            uuid = getArguments().getString(ZalteRoUtils.BUNDLE_UUID_KEY);
            mDirection = getArguments().getString("pdfDirectKey");
            mTitleText = getArguments().getString(BUNDLE_TITLE_KEY);
            mDocUrl = getArguments().getString(ZalteRoUtils.BUNDLE_URL_KEY, "");
        }
        // The patient is read from AppData, not from the arguments; onCustomBackPress and the ACOG
        // URL depend on it.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The top menu button hidden here may be shown again in onCustomBackPress.
        if (CCMUtils.isFromDOCCCMMenu(mDirection) || isFromPreviewFax() || !isValidPat())
            NavToolBar.getInstance().hideTopMenuButton();
        if (OBGynaeUtil.isFromACOGReport(mDirection)) {
            CaseUtil.setAddCaseFragLive(true);
        }
    }

    /**
     * True only for the eFax preview direction, which also hides the menu and skips restoring the
     * top menu button.
     */
    private boolean isFromPreviewFax() {
        return TextUtils.isValidDir(mDirection, "direction_preview_efax");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zaltero_pdf_preview_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        tvDocUrl = mAQuery.id(R.id.tv_doc_url).getTextView();
        downLoadPdfFile(savedInstanceState);
        setDocUrlView();
    }

    private void setDocUrlView() {
        if (TextUtils.isValidValues(mDocUrl)) {
            mAQuery.id(R.id.ll_doc_url).visible();
            tvDocUrl.setText(mDocUrl);
            // On each tap the direct filter parameter is appended to the stored URL itself before
            // opening it in DocumentUrlViewFragment.
            tvDocUrl.setOnClickListener(v -> {
                if (isValidAct()) {

                    mDocUrl = mDocUrl + DMessageUtil.getDirectFilterParam(mDirection);
                    BaseActivity.replaceFragmentByTag(getAct(), DocumentUrlViewFragment.getInstance(mDocUrl));
                }
            });
        }
    }

    private void downLoadPdfFile(final Bundle savedInstanceState) {
        // The attachment URL is filled with the user token and the uuid, the direct filter
        // parameter is appended, and the result is passed through BaseService.getTimeZoneOffSet.
        String url = String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), uuid);
        url = BaseService.getTimeZoneOffSet(url + DMessageUtil.getDirectFilterParam(mDirection));
        boolean showProgressDialog = true;
        // ACOG reports replace that URL completely with the report URL for the selected patient's
        // pid and load without a progress dialog.
        if (OBGynaeUtil.isFromACOGReport(mDirection)) {
            url = OBGynUtil.getInstance().getACOGRepUrl(mSelectedPatient.pid);
            showProgressDialog = false;
        }
        if (showProgressDialog) {
            ServiceProgressDialog.showDialogNotCancelable(getActivity());
        }
        // The viewer is built only when there is no error and a response; an error is shown as a
        // long toast, and the dialog is dismissed in every case.
        ZalteRoUtils.downloadPdfFile(getAct(), url, true, (errorMSg, response) -> {
            if (errorMSg == null && response != null) {
                initViews(savedInstanceState);
            } else if (errorMSg != null) {
                showLongToast("" + errorMSg);
            }
            ServiceProgressDialog.dismissDialog();
        });
    }

    private void initViews(Bundle savedInstanceState) {
        mainPdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();
        if (isValidAct()) {
            // Reads the local path where ZalteRoUtils stores the downloaded preview, so this must
            // run after the download callback.
            String pdfFilePath = ZalteRoUtils.getPdfFilePreviewPath(getAct());
            ZalteroEditorUtil.getInstance().initZalteRoLibrary(getActivity(), pdfFilePath,
                    savedInstanceState, null);
            View pdfView = ZalteroEditorUtil.getInstance().getPdfReaderView();
            if (pdfView != null) {
                // The reader view is added 300 ms later through mUiHandler; a null view leaves the
                // container empty.
                mUiHandler.postDelayed(() -> mainPdfView.addView(pdfView), 300);
            }
            ZalteroEditorUtil.getInstance().disableToolbars();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String title;
        // The title text wins when valid; otherwise "eFax Document" is used.
        if (TextUtils.isValidValues(mTitleText)) {
            title = mTitleText;
        } else {
            title = "eFax Document";
        }
        // Only the first matching branch sets a title; immunization and patient-enrollment
        // directions use the raw title text without the fallback, and a direction matching none of
        // them sets no title here.
        if (!TextUtils.isTextValid(mDirection)) {
            setActionBarTitle(title, null, false);
        } else if (mSelectedPatient != null && (CCMUtils.isFromDOCCCMMenu(mDirection) || GlobalMenuUtil.isFromGlobalMenu(mDirection))) {
            setActionBarTitle(title, mSelectedPatient, false);
        } else if (ImmunizationUtil.isDirectionImmunization(mDirection) || ImmunizationUtil.isDirectionChartsImmunization(mDirection)) {
            setActionBarTitle(mTitleText, null, false);
        } else if (OBGynaeUtil.isFromACOGReport(mDirection)) {
            setActionBarSubTitleOnly(title);
        } else if (PatientEnrollmentUtil.isDirectionPatEnr(mDirection)) {
            setActionBarTitle(mTitleText, null, false);
        }
        //setting title for provider note
        else if (EncounterUtil.isFromProviderNote(mDirection)) {
            setActionBarTitle(title, mSelectedPatient, false);
        }
        if (isValidAct()) {
            // Forwarded after the title is set, as are the other lifecycle calls below, each only
            // while the activity is valid.
            ZalteroEditorUtil.getInstance().onStart(getAct());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onPause(getAct());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onResume(getAct());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onStop(getAct());
        }

    }

    @Override
    public void onDestroy() {
        // The editor is destroyed before the superclass call, while the activity reference is
        // still checked.
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onDestroy(getAct());
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onActivityResult(getAct(), requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isValidAct()) {
            ZalteroEditorUtil.getInstance().onConfigurationChanged(getAct(), newConfig);
        }
    }

    @Override
    public void onCustomBackPress() {
        // The CCM top menu button comes back only for directions outside task-and-alert, eFax
        // preview, OB/Gyn, self-enrollment and share-data, and only with a valid patient.
        if (!TaskAndAlertUtil.isDirectionTaskAndAlert(mDirection) && !isFromPreviewFax() && !OBGynaeUtil.isFromOBGynae(mDirection)
                && isValidPat() &&
                !TextUtils.areTwoStringEqual(mDirection, "direction_pat_self_enr") &&
                !ShDataUtilNEW.Companion.isFromShareData(mDirection))
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_CCM);
        // For document CCM-menu or global-menu directions, any documents picked for sharing are
        // cleared on the way out.
        if (TextUtils.isValidValues(mDirection) && (CCMUtils.isFromDOCCCMMenu(mDirection)
                || GlobalMenuUtil.isFromGlobalMenu(mDirection)) &&
                ShareDocumentModel.getInstance().isValidList()) {
            ShareDocumentModel.getInstance().selectedDocList.clear();
        }
        super.onCustomBackPress();
    }

    /**
     * Directions for which onCreateOptionsMenu shows no items unless print-only is forced.
     */
    private boolean isMenuClearRequired() {
        return TaskAndAlertUtil.isDirectionTaskAndAlert(mDirection) ||
                TextUtils.isValidDir(mDirection, "DIRECTION_REFERRAL") || isFromPreviewFax() ||
                EncounterUtil.isFromProviderNote(mDirection) || TextUtils.areTwoStrEqIgnore(mDirection,
                "direction_direct_messages") || DMessageUtil.isFromDM(mDirection) ||
                TextUtils.areTwoStrEqIgnore(mDirection, "direction_practice_efax_num")
                || TextUtils.areTwoStrEqIgnore(mDirection, "direction_chat") || OBGynaeUtil.isFromACOGReport(mDirection)
                || PatientEnrollmentUtil.isDirectionPatEnr(mDirection) || ShDataUtilNEW.Companion.isFromShareData(mDirection);
    }

    /**
     * Read in onCreateOptionsMenu, so it takes effect the next time the menu is created.
     */
    public void setForcePrintOptOnly(boolean forcePrintOptOnly) {
        mForcePrintOptOnly = forcePrintOptOnly;
    }
}
