// Stand-in for the speech SDK's AudioManagerUtils: whether a telephone or VoIP call holds the audio.
package com.ixnotec.speechanywhere.internal.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtils {

    /** False without a context. */
    public static boolean isTelephoneCallActive(Context context) {
        if (context == null) return false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
