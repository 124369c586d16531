/*
 * Plays a video in a full-screen dialog by downloading it first to app storage and then handing
 * the local file to an ExoPlayer view. onCreate resolves the final URL: an id flagged as a uuid is
 * first turned into an attachment URL, and both kinds then pass through
 * BaseService.getTimeZoneOffSet. onCreateView downloads the file asynchronously with Ion, then
 * hides the spinner and starts playback. dismiss and onDestroyView stop the player and release
 * animations, and the screen lock is disabled in onStart and re-enabled on every close path.
 */
package fragments.CareStream;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import at.grabner.circleprogress.CircleProgressView;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;
import com.potyvideo.library.AndExoPlayerView;

import java.io.File;
import java.io.IOException;

import org.evsarix.carecinch.R;

import services.ActivityFeedService;
import services.BaseService;

import util.utilities.DialogUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;

public class VideoDialogFragment extends DialogFragment{

    private AQuery aq;
    private String url;
    private CircleProgressView mCircleProgressView;
    private boolean isUuid;
    private AndExoPlayerView mExoPlayerView;

    /**
     * The "uuid" flag tells onCreate whether the url argument is an attachment id to resolve or a
     * ready URL.
     */
    public static VideoDialogFragment newInstance(String url, boolean isUuid) {
        VideoDialogFragment fragment = new VideoDialogFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("uuid", isUuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            url = getArguments().getString("url");
            this.isUuid = getArguments().getBoolean("uuid");
            // A uuid is first converted with ActivityFeedService.getVideoAttachmentUrl. Both
            // branches then apply getTimeZoneOffSet, so every URL passes through that step.
            if (this.isUuid){
                url = new ActivityFeedService(getActivity()).getVideoAttachmentUrl(url);
                url = BaseService.getTimeZoneOffSet(url);
            } else{
                url = BaseService.getTimeZoneOffSet(url);
            }
            Logger.log("Video URL: " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_dialog, container, false);
        aq = new AQuery(getActivity(), view);

        mExoPlayerView = (AndExoPlayerView) view.findViewById(R.id.andExoPlayerView);

        // Progress
        mCircleProgressView = (CircleProgressView) aq.id(R.id.circleView).getView();
        mCircleProgressView.setShowTextWhileSpinning(false);
        mCircleProgressView.spin();
        mCircleProgressView.setSpinSpeed(5f);
        mCircleProgressView.setVisibility(View.VISIBLE);


        if (getActivity() != null) {
            //Creating Folder in App
            String filePath = getActivity().getFilesDir().getPath() + "/video/";
            File outputDir = new File(filePath);
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }

            //Creating Video file
            String filePathWithFileName = filePath + url.hashCode();
            File videoFile = new File(filePathWithFileName + ".mp4");
            // Any earlier copy is deleted and an empty file created, so every opening downloads
            // the video again.
            if (videoFile.exists()) {
                videoFile.delete();
            }
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
                mCircleProgressView.setVisibility(View.GONE);
            }

            Logger.log("Downloading Video...");

            // Ion writes the response body into videoFile on a background thread. The callback
            // receives either an exception or the written file.
            Ion.with(getActivity())
                    .load(url)
                    .write(videoFile)
                    .setCallback((e, file) -> {
                        if (e == null && file != null) {
                            Logger.log("Video Downloaded... Now Playing");
                            // The spinner is hidden only after a successful download, just before
                            // playback starts.
                            hideProgress();
                            playVideo(file);
                        } else {
                            Logger.log("Video Download Error...");
                        }
                    });

        }
        aq.id(R.id.btnImageDialogCross).clicked(v -> dismiss());
        return view;
    }


    private void hideProgress() {
        mCircleProgressView.setVisibility(View.GONE);
        mCircleProgressView.stopSpinning();
        mCircleProgressView.clearAnimation();
    }

    private void playVideo(File media) {
        // The player reads the downloaded file from its absolute path, not from the network URL.
        mExoPlayerView.setSource(media.getAbsolutePath());
    }

    @Override
    public void onStart(){
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
        LockScreen.disableLock(getActivity());
    }

    @Override
    public void dismiss(){
        super.dismiss();
        // Stops the player when the dialog is closed explicitly.
        clearResources();
        LockScreen.enableLock(getActivity());
    }

    private void clearResources(){
        // The null checks let clearResources run even if the views were never created.
        if (mExoPlayerView != null){
            mExoPlayerView.stopPlayer();
            mExoPlayerView.clearAnimation();
        }
        if (mCircleProgressView != null){
            mCircleProgressView.clearAnimation();
        }

    }

    @Override
    public void onCancel(final DialogInterface dialog){
        super.onCancel(dialog);
        LockScreen.enableLock(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Also stops the player when the view is torn down without a dismiss() call, for example
        // on a configuration change.
        clearResources();
        super.onDestroyView();
        LockScreen.enableLock(getActivity());
    }
}
