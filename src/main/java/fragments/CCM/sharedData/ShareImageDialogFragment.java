/*
 * Shows one bitmap full screen in a dialog. newInstance stores the bitmap in the arguments as a
 * Parcelable, and onCreateView puts it on the photo view; the cross closes the dialog. onStart
 * turns the screen lock off, and dismiss and onCancel each turn it back on.
 */
package fragments.CCM.sharedData;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LockScreen;

/**
 * Full-screen dialog showing an attached image at full size.
 */
public class ShareImageDialogFragment extends DialogFragmentBase {

    private static final String BITMAP_KEY = "bitmap_key";

    public static ShareImageDialogFragment newInstance(Bitmap bitmap) {
        ShareImageDialogFragment fragment = new ShareImageDialogFragment();
        Bundle args = new Bundle();
        // The bitmap is kept in the arguments Bundle, so it is still there when the fragment is
        // recreated.
        args.putParcelable(BITMAP_KEY, bitmap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the full-screen theme applies before the dialog window is created.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_image_dialog, container, false);
        mAQuery = new AQuery(getActivity(), view);
        // Without arguments the photo view is left empty, and only the cross is wired.
        if (getArguments() != null) {
            mAQuery.id(R.id.photo_view).image((Bitmap) getArguments().getParcelable(BITMAP_KEY));
        }
        mAQuery.id(R.id.img_cross).clicked(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog window through DialogUtil each time the dialog starts.
        DialogUtil.setDialogFragmentLayout(getDialog());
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
