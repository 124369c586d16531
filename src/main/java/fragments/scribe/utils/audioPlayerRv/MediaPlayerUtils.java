/*
 * Manages one shared static MediaPlayer, Handler and listener for audio playback.
 * startAndPlayMediaPlayer releases any previous player, builds a fresh one on a Uri or path string
 * and prepares it. The prepared callback starts playback and schedules a runnable that reports the
 * position in milliseconds to the listener every 100 ms while playing. Completion or
 * stopMediaPlayer releases the player and calls onAudioComplete. A uuid string marks the current
 * item and is cleared on release.
 */
package fragments.scribe.utils.audioPlayerRv;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import fragments.scribe.utils.OnMediaPlayerPreparedListener;

import java.io.IOException;

import util.utilities.Logger;
import util.utilities.TextUtils;

/**
 * Class handles the Media Player initializing and releasing operation.
 */

public class MediaPlayerUtils {

    private static IMediaPlayerListener listener;
    private static MediaPlayer mediaPlayer;
    private static Handler mHandler;
    private static String uuid;

    /**
     * Lazily creates the player and a Handler bound to the calling thread's looper; methods that
     * use mHandler need this called first.
     */
    public static void getInstance() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        if (mHandler == null)
            mHandler = new Handler();
    }

    /**
     * Does nothing when no player exists. Otherwise it stops, resets and releases the player and
     * clears uuid, so the next start needs a fresh instance.
     */
    public static void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            uuid = "";
        }
    }

    public static void pauseMediaPlayer() {
        mediaPlayer.pause();
    }

    public static void playMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    /**
     * Takes a position in milliseconds and restarts position polling, which reports only while the
     * player is playing.
     */
    public static void applySeekBarValue(int selectedValue) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(selectedValue);
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    /**
     * The path must be a Uri or a String, otherwise the cast throws. prepare() runs synchronously
     * and throws IOException for an unreadable source.
     */
    public static void startAndPlayMediaPlayer(FragmentActivity context, Object path, final IMediaPlayerListener listener, OnMediaPlayerPreparedListener preparedListener) throws IOException {
        MediaPlayerUtils.listener = listener;
        getInstance();
        if (isPlaying()) {
            pauseMediaPlayer();
        }
        releaseMediaPlayer();
        getInstance();
        if(path instanceof  Uri) {
            mediaPlayer.setDataSource(context, (Uri) path);
        }else mediaPlayer.setDataSource((String) path);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnPreparedListener(mediaPlayer -> {
            mHandler.postDelayed(mRunnable, 100);
            playMediaPlayer();
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        });
        mediaPlayer.prepare();
    }


    public static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public static int getTotalDuration() {
        // Negative durations, including -1 when the duration is unknown, become 0.
        return mediaPlayer.getDuration() == -1 ? 0 : (mediaPlayer.getDuration() >= 0 ? mediaPlayer.getDuration() : 0);
    }

    /**
     * Calls onAudioComplete on the stored listener, so startAndPlayMediaPlayer must have set one
     * first.
     */
    public static void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        releaseMediaPlayer();
        uuid = "";

        listener.onAudioComplete();
    }

    public static IMediaPlayerListener getMediaPlayerListener() {
        return listener;
    }

    /**
     * Releases the player on completion, so replaying a finished clip needs
     * startAndPlayMediaPlayer again.
     */
    private static final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            releaseMediaPlayer();
            listener.onAudioComplete();
        }
    };

    private static final Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                if (isPlaying()) {
                    // Reschedules itself before notifying the listener. Once playback stops, the
                    // chain ends and only a log line is written.
                    mHandler.postDelayed(mRunnable, (long) 100);
                    listener.onAudioUpdate(mediaPlayer.getCurrentPosition());
                } else Logger.log("MediaPlayerUtils mRunnable notPlaying");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    public static String getUuid() {
        // Concatenation turns a uuid that was never set (null) into the string "null".
        return "" + uuid;
    }

    public static void setUuid(String uuid) {
        MediaPlayerUtils.uuid = uuid;
    }

    public static boolean isCurrentUuidPlaying(String uuid) {
        return TextUtils.areTwoStringEqual(getUuid(), uuid);
    }
}
