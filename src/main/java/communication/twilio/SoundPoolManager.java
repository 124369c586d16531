/*
 * Singleton that plays call sounds. Ringing start and stop go to CallingUtil's ringtone. A
 * one-stream SoundPool loads the ringtone resource and backs playDisconnect. release frees the
 * pool and clears the singleton.
 */
package communication.twilio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import communication.util.CallingUtil;

import org.evsarix.carecinch.R;

import util.utilities.Logger;

public class SoundPoolManager {

    private final String TAG = "SoundPoolManager::: ";
    private static SoundPoolManager instance;
    private final Context context;
    private boolean playing = false;
    private boolean loaded = false;
    private final float volume;

    private int ringingStreamId;

    private SoundPool soundPool;
    private final int ringingSoundId;
    private int disconnectSoundId;

    private boolean playingCalled = false;

    // Constructor
    private SoundPoolManager(Context context) {
        this.context = context;

        // Fetch Current Ring Volume
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The ring-stream level as a fraction, used for both channels in playDisconnect; for
        // example, 5 of 7 gives about 0.71.
        volume = (float) currentVolume / (float) maxVolume;

        soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            loaded = true;
            // If playingCalled is set when loading finishes, ringing starts at that point and the
            // flag is cleared.
            if (playingCalled) {
                playRinging();
                playingCalled = false;
            }
        });

        // Load the sounds
        ringingSoundId = soundPool.load(context, R.raw.ringtone, 1);
    }

    /**
     * Only the context from the first call is kept. Later contexts are ignored until release
     * clears the instance.
     */
    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }

        return instance;
    }

    public void playRinging() {
        CallingUtil.getInstance().startRingTone(context);
        Logger.log(TAG + "playRinging");
    }

    public void stopRinging() {
        Logger.log(TAG + "stopRinging");
        CallingUtil.getInstance().stopRingTone(false);
    }

    public void playDisconnect() {
        if (loaded && !playing) {
            soundPool.play(disconnectSoundId, volume, volume, 1, 0, 1.0f);
            playing = false;
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.unload(ringingSoundId);
            soundPool.unload(disconnectSoundId);
            soundPool.release();
            soundPool = null;
        }
        // Clearing the instance makes the next getInstance build a new pool with a freshly read
        // volume.
        instance = null;
    }
}
