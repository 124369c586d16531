/*
 * Shows one image from a URL in a full-screen dialog with pinch-zoom. newInstance stores the URL
 * in the fragment arguments, and onCreate reads it back. onCreateView starts a spinner and asks
 * Glide to load the image into a PhotoView, hiding the spinner once the image is ready. The screen
 * lock is turned off in onStart and turned back on in dismiss or onCancel, so the two calls must
 * stay paired.
 */
package fragments.CareStream;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;

public class ImageDialogFragment extends DialogFragment{

    private AQuery aq;
    private String url;
    private CircleProgressView mCircleProgressView;

    /**
     * Passing the URL through arguments rather than a field lets the system rebuild the fragment
     * with it intact.
     */
    public static ImageDialogFragment newInstance(String url) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called in onCreate, before the dialog is created, for the full-screen theme to
        // take effect.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            url = getArguments().getString("url");
            Logger.log("Care Stream image url: " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_image_dialog, container, false);
        // AQuery is bound to the inflated view, so the later id lookups search only this layout.
        aq = new AQuery(getActivity(), view);

        // Progress
        mCircleProgressView = (CircleProgressView) aq.id(R.id.circleView).getView();
        mCircleProgressView.setShowTextWhileSpinning(false);
        // The spinner runs without text until Glide reports the image as ready.
        mCircleProgressView.spin();
        mCircleProgressView.setSpinSpeed(5f);
        mCircleProgressView.setVisibility(View.VISIBLE);

        PhotoView mImageView = (PhotoView) aq.id(R.id.photo_view).getView();

        try {


            // A failed load shows the contact placeholder drawable. DiskCacheStrategy.ALL caches
            // both the source and the decoded image, so reopening the same URL can skip the
            // network.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.male_contact_picture_circle)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide
                    .with(getActivity())
                    .load(url)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to apply the error drawable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // image loaded, hide the progress view
                            aq.id(R.id.circleView).visibility(View.GONE);
                            // Returning false lets Glide put the drawable into the PhotoView
                            // itself.
                            return false;
                        }
                    })
                    .into(mImageView);
        } catch (Exception e) {
            Logger.logException(e);
        }
        aq.id(R.id.btnImageDialogCross).clicked(v -> dismiss());
        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
        // Disabled here and restored in dismiss and onCancel, which covers both the close button
        // and a back-press cancel.
        LockScreen.disableLock(getActivity());
    }

    @Override
    public void dismiss(){
        super.dismiss();
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onCancel(final DialogInterface dialog){
        super.onCancel(dialog);
        LockScreen.enableLock(getActivity());

    }
}
