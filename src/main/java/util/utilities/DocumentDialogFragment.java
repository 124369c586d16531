/*
 * Shows a downloaded document full-screen inside a dialog. The title comes from the arguments. The
 * download URL is built from the user token and the uuid, or replaced by an ACOG report URL when
 * the direction asks for one. When the download reports a file, the Zaltero reader view is
 * initialised from the preview path and added to the layout. The lock screen is turned off in
 * onStart and turned back on by both dismiss() and onCancel(). Whatever the download outcome, a
 * dismissal of the shared progress dialog is posted afterwards.
 */
package util.utilities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.OBGynHistory.Util.OBGynUtil;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;
import fragments.OBGynae.OBGynaeUtil;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Full-screen dialog that downloads a document by uuid and shows it in the Zaltero reader view. The
 * device lock is turned off while it is visible.
 */
public class DocumentDialogFragment extends DialogFragmentBase{

    /**
     * Argument key for the header text; newInstance stores it and onCreate reads it back.
     */
    public static final String BUNDLE_TITLE_KEY = "bundle_title_key";
    /**
     * Compared by OBGynaeUtil.isFromACOGReport to switch the download to the ACOG report URL.
     */
    private String mDirection;
    private LinearLayout mainPdfView;
    private String uuid;
    private EFaxService mEFaxService;
    private String mTitleText;

    static {
        // Runs once, when the class is first initialised, so the native library is loaded before
        // any instance starts the reader.
        System.loadLibrary("rdk");
    }

    public static DocumentDialogFragment newInstance(String direction, String uuid, String titleText) {
        DocumentDialogFragment dialogFragment = new DocumentDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ZalteRoUtils.BUNDLE_UUID_KEY, uuid);
        // This literal key must stay identical to the one read in onCreate, or mDirection will be
        // null.
        bundle.putString("pdfDirectKey", direction);
        bundle.putString(BUNDLE_TITLE_KEY, titleText);
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; the fullscreen theme removes the title bar and
        // status bar.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Must run before initViews calls initZalteRoLibrary on the same singleton.
        ZalteroEditorUtil.getInstance().onCreate();

        // Without arguments all three fields stay null, and the header falls back to the default
        // title.
        if (getArguments() != null) {
            uuid = getArguments().getString(ZalteRoUtils.BUNDLE_UUID_KEY);
            mDirection = getArguments().getString("pdfDirectKey");
            mTitleText = getArguments().getString(BUNDLE_TITLE_KEY);
        }

        mEFaxService = new EFaxService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_document_dialog, container, false);
        mAQuery = new AQuery(getActivity(), view);
        // An invalid or missing title shows "eFax Document".
        String title = TextUtils.isValidValues(mTitleText) ? mTitleText : "eFax Document";
        mAQuery.id(R.id.tv_header).text(title);
        mAQuery.id(R.id.img_cross).clicked( v -> dismiss());
        // Starts a new download every time the view is created; savedInstanceState is passed on to
        // the reader library.
        downLoadPdfFile(savedInstanceState);
        return view;
    }

    private void downLoadPdfFile(final Bundle savedInstanceState) {

        String url = "";
        boolean showPdf = true;
        // The attachment URL template takes the user token first and the uuid second; BaseService
        // then adds the time zone offset.
        url = String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), uuid);
        url = BaseService.getTimeZoneOffSet(url);
        // For ACOG reports the whole URL is replaced with one built from the selected patient's
        // pid, and the progress dialog is not shown.
        if (OBGynaeUtil.isFromACOGReport(mDirection)) {
            url = OBGynUtil.getInstance().getACOGRepUrl(mSelectedPatient.pid);
            showPdf = false;
        }

        if (showPdf) {
            mUiHandler.post(() -> ServiceProgressDialog.showDialogNotCancelable(getActivity()));
        }


        // The callback's first argument shadows the uuid field and carries a message. Null with a
        // file means success and builds the reader; non-null is shown as a toast.
        ZalteRoUtils.downloadPdfFile(getAct(), url, true, (uuid, downloadPdf) -> {
            if (uuid == null && downloadPdf != null) {
                initViews(savedInstanceState);
            } else if (uuid != null) {
                showToast(uuid + "");
            }
            // Posted on every outcome, even when no dialog was shown because of the ACOG path.
            mUiHandler.post(() -> ServiceProgressDialog.dismissDialog());
        });
    }

    private void initViews(Bundle savedInstanceState) {

        mainPdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();

        // Skips reader setup when the activity is no longer valid, since the library needs it.
        if (isValidAct()) {

            String path = ZalteRoUtils.getPdfFilePreviewPath(getAct());
            ZalteroEditorUtil.getInstance().initZalteRoLibrary(getActivity(), path, savedInstanceState, null);
            final View view = ZalteroEditorUtil.getInstance().getPdfReaderView();

            if (view != null) {
                // The reader view is attached 300 ms later through the UI handler, not right away.
                mUiHandler.postDelayed(() -> mainPdfView.addView(view),300);
            }
            // Leaves the reader in view-only mode.
            ZalteroEditorUtil.getInstance().disableToolbars();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
        LockScreen.disableLock(getActivity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The lock is restored after the dialog is closed through this method, for example by the
        // cross button.
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside touch cancels through the dialog without calling this class's
        // dismiss(), so the lock is restored here as well.
        LockScreen.enableLock(getActivity());
    }
}
