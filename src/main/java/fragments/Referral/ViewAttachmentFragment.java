/*
 * Builds an attachment URL from the user token and the uuid argument. It downloads the file
 * through ZalteRoUtils behind a non-cancelable progress dialog. On success it mounts the shared
 * ZalteroEditorUtil reader view inside the pdf_view container and turns the toolbars off.
 * ZalteroEditorUtil.onCreate runs in onCreate, before any reader setup. mAQuery is built in
 * onCreateView because showPdf finds the container through it.
 */
package fragments.Referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.utils.ZalteRoUtils;
import fragments.Fax.utils.pdfZalteroUtil.ZalteroEditorUtil;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Shows a referral attachment: the file of the uuid is downloaded and opened in the PDF reader.
 */
public class ViewAttachmentFragment extends BaseFragment {

    private String mUuid;

    public static ViewAttachmentFragment newInstance(String uuid) {
        ViewAttachmentFragment fragment = new ViewAttachmentFragment();
        Bundle args = new Bundle();
        args.putString(ZalteRoUtils.BUNDLE_UUID_KEY, uuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZalteroEditorUtil.getInstance().onCreate();
        mUuid = getArgStr(ZalteRoUtils.BUNDLE_UUID_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_attachment, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The format string takes the token first and the uuid second; the formatted URL then
        // passes through getTimeZoneOffSet.
        String url = BaseService.getTimeZoneOffSet(String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), mUuid));
        mUiHandler.post(() -> ServiceProgressDialog.showDialogNotCancelable(getActivity()));
        // Success needs both a null error and a non-null file; a null error with a null file shows
        // neither the reader nor a toast, but the dialog is still dismissed.
        ZalteRoUtils.downloadPdfFile(getAct(), url, true, (error, downloadPdf) -> {
            if (error == null && downloadPdf != null) {
                showPdf(savedInstanceState);
            } else if (error != null) {
                showToast(error + "");
            }
            mUiHandler.post(() -> ServiceProgressDialog.dismissDialog());
        });
    }

    private void showPdf(Bundle savedInstanceState) {
        // The download can finish after the fragment has lost its activity, so showPdf stops when
        // isValidAct fails.
        if (!isValidAct()) {
            return;
        }
        LinearLayout pdfView = (LinearLayout) mAQuery.id(R.id.pdf_view).getView();
        // The reader opens the file at ZalteRoUtils' preview path, not a value taken from the
        // download callback.
        ZalteroEditorUtil.getInstance().initZalteRoLibrary(getActivity(), ZalteRoUtils.getPdfFilePreviewPath(getAct()),
                savedInstanceState, null);
        View readerView = ZalteroEditorUtil.getInstance().getPdfReaderView();
        // With no reader view nothing is added, but the toolbars are still disabled below.
        if (readerView != null) {
            pdfView.addView(readerView);
        }
        ZalteroEditorUtil.getInstance().disableToolbars();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Attachment", null, false);
    }
}
