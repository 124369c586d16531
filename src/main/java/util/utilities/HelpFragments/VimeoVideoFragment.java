/*
 * Plays a Vimeo video inside a fragment, given its page URL and an optional title passed as
 * arguments. onCreate reads both arguments, and onViewCreated sets up the player and asks
 * VimeoExtractor to resolve the URL into streams. On success the 540p stream is set as the player
 * source, and autoplay starts it. On failure a dialog is shown and the fragment pops itself. The
 * lifecycle methods pause the player, stop it when the view is destroyed and release it when the
 * fragment is destroyed.
 */
package util.utilities.HelpFragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class VimeoVideoFragment extends BaseFragment {
    private String url;
    public static final String URL_BUNDLE_KEY = "url_bundle_key";
    public static final String TITLE_BUNDLE_KEY = "title_bundle_key";
    private String mTitle;
    private BetterVideoPlayer mVideoPlayer;

    public VimeoVideoFragment() {

    }

    /**
     * Puts both values in the argument bundle rather than in fields, so Android can restore them
     * when it recreates the fragment.
     */
    public static VimeoVideoFragment newInstance(String video_url, String title) {
        VimeoVideoFragment fragment = new VimeoVideoFragment();
        Bundle args = new Bundle();
        args.putString(URL_BUNDLE_KEY, video_url);
        args.putString(TITLE_BUNDLE_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, url and mTitle stay null, and onStart falls back to the "Tutorial"
        // title.
        if (getArguments() != null) {
            url = getArguments().getString(URL_BUNDLE_KEY);
            mTitle = getArguments().getString(TITLE_BUNDLE_KEY);
            Logger.log("Video URL: " + url);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vimeo_video_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mAQuery = new AQuery(getActivity(), v);
        mVideoPlayer = (BetterVideoPlayer) mAQuery.id(R.id.player).getView();
        // Autoplay is set before any source exists, so playback starts as soon as playVideo
        // supplies the stream.
        mVideoPlayer.enableSwipeGestures();
        mVideoPlayer.hideToolbar();
        mVideoPlayer.setAutoPlay(true);

        // Both callbacks post their UI work through mUiHandler, so the player and the dialog are
        // touched on the handler's thread whatever thread the extractor calls back on.
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                playVideo(video);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.log(throwable.getMessage());
                mUiHandler.post(() -> {
                    // The dialog has an empty title, and dismissing it calls onCustomBackPress,
                    // which pops this fragment.
                    DialogUtil.showInformationDialog(getActivity(), "", "Error downloading video. Please try later.", which -> {
                        onCustomBackPress();
                    });
                    Logger.log("Video Download Error...");
                });
            }
        });

    }

    private void playVideo(VimeoVideo video) {
        mUiHandler.post(() -> {
            // Only the "540p" entry of the stream map is played; other qualities returned by the
            // extractor are ignored.
            Uri uri = Uri.parse(video.getStreams().get("540p"));
            mVideoPlayer.setSource(uri);
        });
    }



    @Override
    public void onStart() {
        super.onStart();
        // Uses the passed title when TextUtils.isValidValues accepts it, otherwise "Tutorial".
        setActionBarTitle(TextUtils.isValidValues(mTitle) ? mTitle : "Tutorial", null, false);
    }

    @Override
    public void onDestroyView() {
        // mVideoPlayer is assigned only in onViewCreated, so it may still be null here.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only while playing.
        if (mVideoPlayer != null && mVideoPlayer.isPlaying()) {
            mVideoPlayer.pause();
        }
    }

    @Override
    public void onCustomBackPress() {
        popupBack();
    }
}
