/*
 * Plays an audio or video attachment in a VideoView. It either streams a URL passed in, or
 * downloads the attachment by uuid into app-private storage and plays the local file. getInstance
 * stores the arguments, onCreate copies them into fields, and onViewCreated builds the views and
 * then picks streaming or downloading. One MediaPlayListener per playback drives the progress
 * dialog: loading and buffering show it, while preparation, render start and buffering end hide
 * it. Playback completion, a failed download or the back key on the controller all leave the
 * screen through onCustomBackPress.
 */
package util.utilities.audioPlayerWrapper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;

import fragments.BaseFragment;

import java.io.File;
import java.io.IOException;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;

public class AudioVideoPlayerFragment extends BaseFragment {

    /**
     * Milliseconds the controls stay visible once playback is prepared.
     */
    private static final int SHOW_DELAY = 5000;

    private MediaController mMediaControls;
    private VideoView mVideoView;
    private TextView mTitleTv;

    private String mUuid;
    private String mTitle;
    private String mUrl;

    private static final String BUNDLE_UUID_KEY = "bundle_uuid_key";
    private static final String BUNDLE_TITLE_KEY = "bundle_title_key";

    /**
     * The url goes under "indexKey", the key onCreate reads back; a null or empty url makes the
     * fragment download by uuid instead of streaming.
     */
    public static AudioVideoPlayerFragment getInstance(String uuid, String url, String title) {
        AudioVideoPlayerFragment frag = new AudioVideoPlayerFragment();
        Bundle b = new Bundle();
        b.putString(BUNDLE_UUID_KEY, uuid);
        b.putString("indexKey", url);
        b.putString(BUNDLE_TITLE_KEY, title);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the arguments fail this check, all three fields stay null, so onViewCreated falls
        // through to downloadFile, which returns without doing anything.
        if (isValidArgs()) {
            mUuid = getArgStr(BUNDLE_UUID_KEY);
            mTitle = getArgStr(BUNDLE_TITLE_KEY);
            mUrl = getArgStr("indexKey");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initView();
            // A usable URL is streamed directly; otherwise the attachment is fetched by uuid and
            // played from disk.
            if (TextUtils.isTextValid(mUrl)) {
                playMedia(mUrl);
            } else {
                downloadFile();
            }
        }
    }

    private void initView() {
        mTitleTv = mAQuery.id(R.id.linkedTextView).getTextView();
        mVideoView = (VideoView) mAQuery.id(R.id.video_view).getView();

        // onPrepared shows this instance, held in mMediaControls, for SHOW_DELAY milliseconds.
        mMediaControls = new MediaController(getAct());
        mMediaControls.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaControls);

        if (TextUtils.isTextValid(mTitle))
            mTitleTv.setText(mTitle);
    }

    private void downloadFile() {
        if (TextUtils.isTextValid(mUuid) && isValidAct()) {

            // The dialog stays up until the download callback or an IOException below hides it.
            handleProgressBar(true);

            String url = getFileUrl();
            // the query part carries the user token and stays out of the log
            Logger.log("media url = " + url.split("\\?")[0]);

            // The file is named after the URL's hash code, so the same URL always maps to the same
            // file and each download overwrites it; a negative hash gives a name such as "-12345".
            String dirPath = getAct().getFilesDir().getPath() + "/cs_audio/";
            String filePath = dirPath + url.hashCode();
            File dir = new File(dirPath);
            // mkdir creates only the final cs_audio directory, which is enough because it sits
            // directly under getFilesDir.
            if (!dir.exists())
                dir.mkdir();
            File file = new File(filePath);
            try {
                // createNewFile just returns false when the file already exists; on IOException
                // the dialog is hidden but the download still starts.
                file.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
                handleProgressBar(false);
            }

            Ion.with(getAct())
                    .load(url)
                    .write(file)
                    .setCallback((e, result) -> {
                        // On success the dialog is hidden and the local file plays; on any error,
                        // or a null result, the failure is logged and the screen is left.
                        if (e == null && result != null) {
                            handleProgressBar(false);
                            playMedia(result);
                        } else {
                            Logger.logException(e);
                            onCustomBackPress();
                        }
                    });

        }
    }

    private void playMedia(File file) {
        // If the file is missing or the view is not built, nothing plays, and the dialog, already
        // dismissed by the caller, stays hidden.
        if (file.exists()) {
            if (mVideoView != null) {
                mVideoView.setVideoURI(Uri.fromFile(file));

                // run code according to states
                MediaPlayListener mediaPlayListener = new MediaPlayListener(mVideoView);
                mVideoView.setOnErrorListener(mediaPlayListener);
                mVideoView.setOnCompletionListener(mediaPlayListener);
                mVideoView.setOnPreparedListener(mediaPlayListener);
                mVideoView.setOnInfoListener(mediaPlayListener);

                // This replaces the controller set in initView. While the controller has focus it
                // receives key events, so a released back key is consumed here and closes the
                // screen.
                mVideoView.setMediaController(new MediaController(getAct()) {
                    @Override
                    public boolean dispatchKeyEvent(KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            onCustomBackPress();
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Requires initView to have run, since mVideoView is used without a null check; the dialog
     * shown here is hidden by onPrepared or by a buffering or render-start info event.
     */
    private void playMedia(String url) {
        if (TextUtils.isTextValid(url)) {
            handleProgressBar(true);

            mVideoView.setVideoURI(Uri.parse(url));

            MediaPlayListener mediaPlayListener = new MediaPlayListener(mVideoView);
            mVideoView.setOnPreparedListener(mediaPlayListener);
            mVideoView.setOnErrorListener(mediaPlayListener);
            mVideoView.setOnCompletionListener(mediaPlayListener);
            mVideoView.setOnInfoListener(mediaPlayListener);

            mVideoView.setMediaController(new MediaController(getAct()) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        onCustomBackPress();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            });
        }
    }

    private String getFileUrl() {
        // The result has the form attachments base + uuid + "?token=" + user token, then passes
        // through getTimeZoneOffSet, whose return value is the URL used.
        String url = Urls.attachmentsUrl() + mUuid;
        String perAmQueryStr = "?token=" + AppData.getUserToken();
        url = BaseService.getTimeZoneOffSet(url + perAmQueryStr);
        // the query part carries the user token and stays out of the log
        Logger.log("video Url: " + url.split("\\?")[0]);
        return url;
    }

    /**
     * Each playMedia call registers one instance for all four callbacks on its VideoView.
     */
    private class MediaPlayListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnInfoListener {

        private final VideoView mVideoView;

        MediaPlayListener(VideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            onCustomBackPress();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            showLongToast("Something went wrong while playing media file. Try again");
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion and the screen stays open after the toast.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mVideoView.start();

            if (mMediaControls != null) {
                mMediaControls.show(SHOW_DELAY);
            }

            handleProgressBar(false);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Buffering start shows the dialog, while buffering end or the first rendered frame
            // hides it; these return true as handled, and any other info code returns false.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    handleProgressBar(false);
                    return true;
                }
                case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    handleProgressBar(true);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Shows the dialog with an empty message, or dismisses it.
     */
    private void handleProgressBar(boolean show) {
        if (show)
            ServiceProgressDialog.showProgressBar(getAct(), "");
        else
            ServiceProgressDialog.dismissProgressBar();
    }
}
