/*
 * A singleton that owns one MediaPlayer and the views built for it. start first releases any
 * earlier player, rebuilds the play button, seek bar and time label in the given container, and
 * then prepares the stream asynchronously; the button stays disabled until the player is prepared.
 * During playback a main-thread Runnable refreshes the seek bar and time every half second and
 * stops rescheduling once playback pauses or ends. release removes that Runnable and frees the
 * player, and runs on each new start and when the dialog form closes.
 */
package util.utilities.audioPlayerWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import services.BaseService;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Plays an uploaded audio file, streamed from the attachment URL of its uuid, with play/pause, a
 * seek bar and the elapsed time. One file plays at a time.
 */
public class AudioWife {
    /**
     * Milliseconds between progress refreshes.
     */
    private static final int UPDATE_INTERVAL = 500;
    private static AudioWife sInstance;

    /**
     * Uses the main looper so that updates touch views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private ImageButton mPlayBtn;
    private SeekBar mSeekBar;
    private TextView mTimeTv;

    /**
     * The instance is created on the first call and returned on later calls, so starting a second
     * file releases the first.
     */
    public static AudioWife getInstance() {
        if (sInstance == null) {
            sInstance = new AudioWife();
        }
        return sInstance;
    }

    /**
     * Plays the file in a small dialog; closing the dialog stops it. With showProgress the progress
     * dialog shows until the file is ready.
     */
    public void playAudioFromUuid(FragmentActivity act, String uuid, boolean showProgress) {
        // A null activity or an invalid uuid does nothing, and no dialog is shown.
        if (act == null || !TextUtils.isTextValid(uuid)) {
            return;
        }
        LinearLayout controls = new LinearLayout(act);
        // Dismissing the dialog releases the player, which stops playback.
        AlertDialog dialog = new AlertDialog.Builder(act).setView(controls)
                .setOnDismissListener(d -> release()).create();
        DialogUtil.show(dialog, act);
        start(act, controls, uuid, true, showProgress);
    }

    /**
     * Puts the player controls into the given layout; the file starts on the play button, or at
     * once with autoPlay.
     */
    public void playAudFUuidFCustV(Context context, LinearLayout playerView, String uuid, boolean autoPlay) {
        if (context == null || playerView == null || !TextUtils.isTextValid(uuid)) {
            return;
        }
        start(context, playerView, uuid, autoPlay, false);
    }

    private void start(Context context, LinearLayout container, String uuid, boolean autoPlay, boolean showProgress) {
        // Stops any earlier file first, since the fields hold only one player and one set of
        // views.
        release();
        // Old controls are removed so that repeated calls on the same container don't stack.
        container.removeAllViews();
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        mPlayBtn = new ImageButton(context);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        // Disabled until the player is prepared, so togglePlay cannot start an unprepared player.
        mPlayBtn.setEnabled(false);
        mSeekBar = new SeekBar(context);
        mTimeTv = new TextView(context);
        container.addView(mPlayBtn);
        container.addView(mSeekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        container.addView(mTimeTv);

        String url = BaseService.getTimeZoneOffSet(Urls.attachmentsUrl() + uuid + "?token=" + AppData.getUserToken());
        MediaPlayer player = new MediaPlayer();
        // Stored before setup so that release in the catch below frees this player.
        mPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(url);
        } catch (Exception e) {
            Logger.logException(e);
            release();
            return;
        }
        // The progress dialog needs an Activity; with any other Context nothing is shown.
        if (showProgress && context instanceof Activity) {
            ServiceProgressDialog.showDialog((Activity) context);
        }
        player.setOnPreparedListener(mp -> {
            if (showProgress) {
                ServiceProgressDialog.dismissDialog();
            }
            // The seek bar range is the duration in milliseconds, the same unit as
            // getCurrentPosition.
            mSeekBar.setMax(mp.getDuration());
            mPlayBtn.setEnabled(true);
            updateTime();
            if (autoPlay) {
                togglePlay();
            }
        });
        // At the end the player rewinds to 0 and shows the play icon, and the updater stops
        // because isPlaying is false.
        player.setOnCompletionListener(mp -> {
            mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
            mp.seekTo(0);
            updateTime();
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            if (showProgress) {
                ServiceProgressDialog.dismissDialog();
            }
            Logger.log("Audio play error " + what);
            return true;
        });
        mPlayBtn.setOnClickListener(v -> togglePlay());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the setProgress calls in updateTime also fire this
                // callback and are skipped through fromUser.
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo(progress);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Returns at once, and the prepared listener finishes the setup.
        player.prepareAsync();
    }

    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        } else {
            mPlayer.start();
            mPlayBtn.setImageResource(android.R.drawable.ic_media_pause);
            // Starts the refresh loop; after a pause, the next run stops rescheduling itself.
            mHandler.post(mProgressUpdater);
        }
    }

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop stops once playback is paused, finished or released.
            if (mPlayer != null && mPlayer.isPlaying()) {
                updateTime();
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        }
    };

    private void updateTime() {
        if (mPlayer == null) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        mSeekBar.setProgress(position);
        mTimeTv.setText(formatTime(position) + " / " + formatTime(mPlayer.getDuration()));
    }

    /**
     * Gives minutes and zero-padded seconds, so 125400 ms becomes 2:05.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Stops and frees the player.
     */
    public void release() {
        // Removing the callback keeps the updater from running after the player is freed.
        mHandler.removeCallbacks(mProgressUpdater);
        if (mPlayer != null) {
            try {
                // Releasing also stops playback; any exception is logged so that teardown
                // continues.
                mPlayer.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Null means there is no player, which togglePlay, updateTime and the seek listener
            // all check.
            mPlayer = null;
        }
    }
}
